/*
 * Tests VideoEncoder against Robolectric's codec list. It checks when isSupported refuses a
 * device, which AVC encoder and colour format the scan picks and stores in RecorderSettings, and
 * the layout in which each frame reaches the codec. addAvcEncoder registers fake encoders;
 * encode() runs one encoder over two frames and returns the codec's first input.
 */
package cn.milalia.recorder.media;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaFormat;

import cn.milalia.core.biz.RecorderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

	private static final int I420 = COLOR_FormatYUV420Planar;
	private static final int NV12 = COLOR_FormatYUV420SemiPlanar;
	/** A 4x4 frame: Y 0-15, then U 16-19 and V 20-23 as I420, or U/V pairs as NV12. */
	private static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same file RecorderSettings writes, read directly because RecorderSettings has no getter
	 * for the encoder name.
	 */
	private final SharedPreferences stored = context.getSharedPreferences("recorder", Context.MODE_PRIVATE);
	private final List<byte[]> codecInput = new ArrayList<>();
	/**
	 * Gathers "size:type" from every encode() call in a test, so the last assertion counts them
	 * all together.
	 */
	private final List<String> outputs = new ArrayList<>();

	/** Gives the device an AVC encoder that takes these colour formats. */
	static void addAvcEncoder(String name, int... colorFormats) {
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240))
						.setIsEncoder(true).setColorFormats(colorFormats).build())
				.build());
	}

	@Test
	public void listedDeviceIsRefusedWithoutScan() {
		addAvcEncoder("OMX.nv12", NV12);
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G9300");
		// A listed manufacturer and model is refused before any scan, so the stored format stays
		// 0.
		assertFalse(VideoEncoder.isSupported(context));
		assertEquals(0, RecorderSettings.getInstance(context).getColorFormat());
		// The model match is case-sensitive: the lowercase model is accepted.
		ShadowBuild.setModel("sm-g9300");
		assertTrue(VideoEncoder.isSupported(context));
	}

	@Test
	public void detectionPrefersTopazThenNv12ThenI420AndStoresTheEncoder() {
		String[] names = {"OMX.i420", "OMX.nv12", "OMX.IMG.TOPAZ.VIDEO.Encoder"};
		int[] formats = {I420, NV12, NV12};
		for (int i = 0; i < names.length; i++) {
			ShadowMediaCodecList.reset();
			for (int j = 0; j <= i; j++) {
				// Only the second name lists NV12; the Topaz encoder lists I420 alone, yet round
				// three expects NV12 and its name, so Topaz is chosen by name.
				addAvcEncoder(names[j], j == 1 ? NV12 : I420);
			}
			// A stored format of 0 forces a fresh scan each round.
			RecorderSettings.getInstance(context).setColorFormat(0);
			assertTrue(VideoEncoder.isSupported(context));
			assertEquals(formats[i], RecorderSettings.getInstance(context).getColorFormat());
			assertEquals(names[i], stored.getString("encoder_name", null));
		}
	}

	@Test
	public void noAvcEncoderIsStoredAsUnsupportedAndAStoredFormatSkipsTheScan() {
		assertFalse(VideoEncoder.isSupported(context));
		assertEquals(-1, RecorderSettings.getInstance(context).getColorFormat());
		// No encoder is registered, so the true result can only come from the stored format, with
		// no scan.
		RecorderSettings.getInstance(context).setColorFormat(I420);
		assertTrue(VideoEncoder.isSupported(context));
	}

	/** Encodes FRAME on an encoder of the given colour format and returns what the codec received. */
	private byte[] encode(int encoderFormat, int srcFormat, boolean flip, boolean aligned) throws Throwable {
		codecInput.clear();
		// The stored format sets the layout the codec is fed; isSupported then uses it without
		// scanning.
		RecorderSettings.getInstance(context).setColorFormat(encoderFormat);
		VideoEncoder.isSupported(context);
		// 24-byte buffers fit one 4x4 frame: 16 luma, 4 U and 4 V bytes.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(24, 24, (in, out) -> {
			byte[] bytes = new byte[in.remaining()];
			in.get(bytes);
			codecInput.add(bytes);
			out.put(bytes);
		}));
		VideoEncoder encoder = new VideoEncoder(context);
		encoder.setSize(4, 4);
		if (flip) {
			encoder.enableFlip();
		}
		if (aligned) {
			encoder.enableAlignedInput();
		}
		encoder.start();
		// The first drain meets the output format change, so the first frame's output comes with the second.
		for (int i = 0; i < 2; i++) {
			encoder.encodeFrame(ByteBuffer.wrap(FRAME), srcFormat, 0, (buffer, size, presentationTimeUs, type) -> outputs.add(size + ":" + type));
		}
		encoder.stop();
		encoder.release();
		return codecInput.get(0);
	}

	@Test
	public void framesReachTheCodecInItsFormat() throws Throwable {
		assertArrayEquals(FRAME, encode(I420, I420, false, false));
		// I420 to NV12 interleaves U 16-19 with V 20-23 pair by pair.
		byte[] nv12 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 17, 21, 18, 22, 19, 23};
		assertArrayEquals(nv12, encode(NV12, I420, false, false));
		// Flipping reverses the four luma rows and the two chroma rows, so the second row's pairs
		// 18,22 and 19,23 come first.
		byte[] flipped = {12, 13, 14, 15, 8, 9, 10, 11, 4, 5, 6, 7, 0, 1, 2, 3, 18, 22, 19, 23, 16, 20, 17, 21};
		assertArrayEquals(flipped, encode(NV12, I420, true, false));
		assertArrayEquals(FRAME, encode(NV12, NV12, false, true));
		// Four encode() calls of two frames each give eight outputs of 24 bytes, type 0 (plain
		// frame).
		assertEquals(Collections.nCopies(8, "24:0"), outputs);
	}
}

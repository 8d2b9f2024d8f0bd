/*
 * Drives VideoEncoder end to end on a Robolectric device: it registers one AVC encoder that takes
 * NV12 and makes the codec copy each input to its output. It then configures and starts the
 * encoder, feeds five blank I420 frames, and stops and releases it, printing every output
 * reported.
 */
package cn.milalia.recorder.media;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

import android.content.Context;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Example of the recorder's use of VideoEncoder, with Robolectric playing a device that has one AVC
 * encoder (its codec copies each frame to its output). Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderExample {

	@Test
	public void encodeFrames() throws Throwable {
		Context context = RuntimeEnvironment.getApplication();
		int width = 320;
		int height = 240;
		// A 320x240 4:2:0 frame is 76800 luma bytes plus two 160x120 chroma planes of 19200,
		// 115200 in all; both codec buffers hold one frame.
		int frameSize = width * height * 3 / 2;
		VideoEncoderTest.addAvcEncoder("OMX.example.avc.encoder", COLOR_FormatYUV420SemiPlanar);
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frameSize, frameSize,
				(in, out) -> out.put(in)));
		System.out.println("isSupported: " + VideoEncoder.isSupported(context));

		VideoEncoder encoder = new VideoEncoder(context);
		encoder.setSize(width, height);
		encoder.setBitrate(1000000);
		encoder.setFrameRate(25);
		encoder.setIFrameInterval(1);
		encoder.start();
		// Microseconds; all five frames are given this same timestamp.
		long startTime = System.nanoTime() / 1000;
		for (int i = 0; i < 5; i++) {
			encoder.encodeFrame(ByteBuffer.allocate(frameSize), COLOR_FormatYUV420Planar, startTime,
					(buffer, size, presentationTimeUs, type) -> System.out.println(
							"onVideo size=" + size + " pts=" + presentationTimeUs + " type=" + type));
		}
		encoder.stop();
		encoder.release();
	}
}

/*
 * Checks whether this device can hardware-encode H.264 video and, if it can, feeds raw YUV frames
 * through an Android MediaCodec AVC encoder, passing each encoded buffer to a MediaOutput.
 * isSupported picks an input colour format (planar I420 or semi-planar NV12), caches it in
 * RecorderSettings together with an encoder name, and stores it in a static field. The caller sets
 * size, bitrate, frame rate and key-frame interval, then calls start, then encodeFrame once per
 * frame, and finally stop and release. encodeFrame converts each frame with YUVConverter into the
 * chosen format before queuing it.
 */
package cn.milalia.recorder.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import cn.milalia.core.biz.RecorderLogger;
import cn.milalia.core.biz.RecorderSettings;
import cn.milalia.recorder.MediaOutput;

import com.mob.tools.utils.DeviceHelper;

import java.nio.ByteBuffer;

public class VideoEncoder {

	/**
	 * 禁用MediaCodec编码的设备（制造商::型号）
	 */
	private final static String[] unsupportedDevices = new String[] {
			"samsung::SM-N9108V",
			"samsung::SM-G9006V",
			"samsung::SM-N9006",
			"samsung::SM-G5308W",
			"samsung::SM-G9300",
			"Xiaomi::Redmi 3X",
			"samsung::SCH-P709",
			"samsung::GT-S7572",
			"huawei::mt2-l01",
			"coolpad::8297-t01",
			"smartisan::sm801",
			"samsung::SM-N9009",
			"samsung::SM-N9109W",
			"samsung::sm-j3109",
			"samsung::gt-i8262d"
	};

	/**
	 * Shared by every instance: isSupported sets it, and encodeFrame uses it to choose the
	 * conversion, so isSupported must run in this process before frames are encoded.
	 */
	private static int colorFormat;

	private Context appContext;
	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;

	private int width;
	private int height;
	private int bitrate;
	private int iFrameInterval;
	private int frameRate;
	private boolean flipped;
	private boolean alignedInput;

	/**
	 * Returns false below Jelly Bean without touching colorFormat. A listed device gets -1 without
	 * persisting it. Otherwise a stored value of 0 means detection has not run yet. A detected -1
	 * is also stored, and since -1 is not 0, later calls reuse it instead of scanning again.
	 */
	static boolean isSupported(Context context) {
		boolean supported = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			String model = DeviceHelper.getInstance(context).getModel();
			String code = DeviceHelper.getInstance(context).getManufacturer() + "::" + model;
			for (String md : unsupportedDevices) {
				if (md.equals(code)) {
					colorFormat = -1;
					return false;
				}
			}
			colorFormat = RecorderSettings.getInstance(context).getColorFormat();
			if (colorFormat == 0) {
				colorFormat = detectColorFormat(context);
				RecorderSettings.getInstance(context).setColorFormat(colorFormat);
			}
			supported = colorFormat != -1;
		}
		return supported;
	}

	/**
	 * Scans every encoder that lists the AVC type. The Topaz encoder wins outright and is not
	 * scanned further. Otherwise NV12 is preferred over I420. For each format the last matching
	 * encoder in list order wins. With no match it returns -1 and saves no encoder name.
	 */
	private static int detectColorFormat(Context context) {
		int targetColorFormat = -1;

		boolean hasI420 = false;
		boolean hasNv12 = false;
		boolean useTopaz = false;
		String i420EncoderName = null;
		String nv12EncoderName = null;

		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			// 获取支持的编码器
			MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!mediaCodecInfo.isEncoder()) {
				continue;
			}
			String encoderName = mediaCodecInfo.getName();

			if ("OMX.IMG.TOPAZ.VIDEO.Encoder".equals(encoderName)) {
				useTopaz = true;
				continue;
			}

			String[] types = mediaCodecInfo.getSupportedTypes();
			for (String type : types) {
				if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
					continue;
				}

				int[] colors = null;
				try {
					MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(type);
					colors = capabilities.colorFormats;
				} catch (Throwable e) {
					RecorderLogger.getInstance().w(e);
				}

				if (colors == null || colors.length <= 0) {
					continue;
				}

				for (int color : colors) {
					if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						RecorderLogger.getInstance().d("found i420(19) encoder: " + encoderName);
						hasI420 = true;
						i420EncoderName = encoderName;
					} else if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						RecorderLogger.getInstance().d("found Nv12(21) encoder: " + encoderName);
						hasNv12 = true;
						nv12EncoderName = encoderName;
					}
				}
			}
		}

		if (useTopaz) {
			targetColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			RecorderSettings.getInstance(context).setEncoderName("OMX.IMG.TOPAZ.VIDEO.Encoder");
		} else if (hasNv12) {
			targetColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			RecorderSettings.getInstance(context).setEncoderName(nv12EncoderName);
		} else if (hasI420) {
			targetColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
			RecorderSettings.getInstance(context).setEncoderName(i420EncoderName);
		}

		return targetColorFormat;
	}

	public VideoEncoder(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setIFrameInterval(int iFrameInterval) {
		this.iFrameInterval = iFrameInterval;
	}

	public void enableFlip() {
		this.flipped = true;
	}

	public void enableAlignedInput() {
		this.alignedInput = true;
	}

	/**
	 * The size, rate and interval setters must be called first, because their fields start at 0.
	 * The colour format is read from RecorderSettings, which isSupported fills.
	 */
	public void start() throws Throwable {
		int colorFormat = RecorderSettings.getInstance(appContext).getColorFormat();
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
		mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
		codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		bufferInfo = new MediaCodec.BufferInfo();
	}

	public void encodeFrame(ByteBuffer buffer, int srcColorFormat, final long startTime, MediaOutput mediaOutput) throws Throwable {
		// startTime must be in microseconds of the System.nanoTime clock. For example, nanoTime
		// 5,000,000,000 gives 5,000,000 µs, and with startTime 4,000,000 the pts is 1,000,000 (one
		// second).
		long pts = System.nanoTime() / 1000 - startTime;

		// 推入待编码的frame
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		// Timeout -1 blocks until an input buffer is free, so this call can stall the calling
		// thread.
		int inputBufferId = codec.dequeueInputBuffer(-1);
		if (inputBufferId >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferId];
			inputBuffer.position(0);
			// The aligned path also passes the source colour format to the converter. Either path
			// passes -height when flip is enabled.
			if (alignedInput) {
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					YUVConverter.toI420(buffer, inputBuffer, width, flipped ? -height : height, srcColorFormat);
				} else {
					YUVConverter.toNV12(buffer, inputBuffer, width, flipped ? -height : height, srcColorFormat);
				}
			} else {
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					YUVConverter.toI420(buffer, inputBuffer, width, flipped ? -height : height);
				} else {
					YUVConverter.toNV12(buffer, inputBuffer, width, flipped ? -height : height);
				}
			}
			codec.queueInputBuffer(inputBufferId, 0, inputBuffer.limit(), pts, 0);
		}

		// 取已编码的Frame
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();
		// Timeout 0 polls without waiting. The loop drains every output that is ready now, and
		// later frames pick up anything still pending.
		int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 0);
		while (outputBufferId >= 0) {
			ByteBuffer outputBuffer = outputBuffers[outputBufferId];
			if (outputBuffer != null) {
				// 0: 普通帧, 1: 关键帧, 2: 编码配置数据
				int type = 0;
				// The key-frame flag is tested first, so a buffer carrying both flags is reported
				// as type 1.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
					type = 1;
				} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
					type = 2;
				}
				mediaOutput.onVideo(outputBuffer, bufferInfo.size, bufferInfo.presentationTimeUs, type);
			}
			// Each dequeued buffer is released even when null, so the codec gets it back.
			codec.releaseOutputBuffer(outputBufferId, false);
			outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	public void stop() {
		codec.stop();
	}

	public void release() {
		codec.release();
	}

}

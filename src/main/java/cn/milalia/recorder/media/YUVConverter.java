package cn.milalia.recorder.media;

import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

/**
 * Copies a raw YUV 4:2:0 frame into an encoder's input buffer: toI420() writes I420 (Y, then U,
 * then V), toNV12() writes NV12 (Y, then U and V interleaved). The four-argument forms read an I420
 * source; the others read NV12 when srcColorFormat is COLOR_FormatYUV420SemiPlanar, else I420. A
 * negative height flips the frame vertically. The output starts at position 0 and the limit ends at
 * its last byte.
 */
class YUVConverter {

	private static final int SEMI_PLANAR = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

	static void toI420(ByteBuffer src, ByteBuffer dst, int width, int height) {
		convert(src, dst, width, height, false, false);
	}

	static void toI420(ByteBuffer src, ByteBuffer dst, int width, int height, int srcColorFormat) {
		convert(src, dst, width, height, srcColorFormat == SEMI_PLANAR, false);
	}

	static void toNV12(ByteBuffer src, ByteBuffer dst, int width, int height) {
		convert(src, dst, width, height, false, true);
	}

	static void toNV12(ByteBuffer src, ByteBuffer dst, int width, int height, int srcColorFormat) {
		convert(src, dst, width, height, srcColorFormat == SEMI_PLANAR, true);
	}

	private static void convert(ByteBuffer src, ByteBuffer dst, int width, int height, boolean srcNv12, boolean dstNv12) {
		boolean flip = height < 0;
		height = Math.abs(height);
		int ySize = width * height;
		int chromaWidth = width / 2;
		int chromaHeight = height / 2;
		dst.clear();
		for (int row = 0; row < height; row++) {
			int from = (flip ? height - 1 - row : row) * width;
			for (int x = 0; x < width; x++) {
				dst.put(row * width + x, src.get(from + x));
			}
		}
		for (int row = 0; row < chromaHeight; row++) {
			int from = flip ? chromaHeight - 1 - row : row;
			for (int x = 0; x < chromaWidth; x++) {
				for (int plane = 0; plane < 2; plane++) {
					dst.put(chromaIndex(dstNv12, ySize, chromaWidth, chromaHeight, row, x, plane),
							src.get(chromaIndex(srcNv12, ySize, chromaWidth, chromaHeight, from, x, plane)));
				}
			}
		}
		dst.limit(ySize + 2 * chromaWidth * chromaHeight);
	}

	/** Where a chroma sample stands: plane 0 is U, 1 is V. */
	private static int chromaIndex(boolean nv12, int ySize, int chromaWidth, int chromaHeight, int row, int x, int plane) {
		if (nv12) {
			return ySize + row * chromaWidth * 2 + x * 2 + plane;
		}
		return ySize + plane * chromaWidth * chromaHeight + row * chromaWidth + x;
	}
}

package cn.milalia.recorder;

import java.nio.ByteBuffer;

/**
 * Receives the encoders' output. Type 0 is a frame, 1 a key frame, 2 codec configuration data.
 */
public interface MediaOutput {

	void onVideo(ByteBuffer buffer, int size, long presentationTimeUs, int type);
}

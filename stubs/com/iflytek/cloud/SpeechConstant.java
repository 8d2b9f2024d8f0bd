/*
 * Only the keys MainActivity sets; the SDK's class has many more.
 */
package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's parameter keys that MainActivity sets. */
public class SpeechConstant {

	public static final String DOMAIN = "domain";
	public static final String ACCENT = "accent";
	public static final String LANGUAGE = "language";
	public static final String TEXT_ENCODING = "text_encoding";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
	public static final String AUDIO_FORMAT = "audio_format";
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
}

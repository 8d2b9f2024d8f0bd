package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK's recognizer: no speech cloud is reached. It keeps the
 * parameters and the session's listener, where the cloud's replies would go.
 */
public class SpeechRecognizer {

	private final Map<String, String> parameters = new HashMap<>();
	private RecognizerListener listener;

	/** Returns null, as the SDK does, when no SpeechUtility was created; else reports onInit(0). */
	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		if (SpeechUtility.utility == null) {
			return null;
		}
		SpeechRecognizer recognizer = new SpeechRecognizer();
		initListener.onInit(0);
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		return 0;
	}
}

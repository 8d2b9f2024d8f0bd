package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's utility, which no registry serves: it only records that the
 * SDK was set up, as SpeechRecognizer needs.
 */
public class SpeechUtility {

	static SpeechUtility utility;

	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		return utility;
	}
}

/*
 * Reads and writes the encoder's colour format and name in the app's private preferences file
 * "recorder"; getInstance builds a new wrapper on each call, all over the same file.
 */
package cn.milalia.core.biz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's settings, kept in the app's SharedPreferences: the encoder's colour format (0 until
 * detected) and name.
 */
public class RecorderSettings {

	private static final String COLOR_FORMAT = "color_format";
	private static final String ENCODER_NAME = "encoder_name";

	private final SharedPreferences preferences;

	private RecorderSettings(Context context) {
		preferences = context.getSharedPreferences("recorder", Context.MODE_PRIVATE);
	}

	public static RecorderSettings getInstance(Context context) {
		return new RecorderSettings(context.getApplicationContext());
	}

	public int getColorFormat() {
		return preferences.getInt(COLOR_FORMAT, 0);
	}

	public void setColorFormat(int colorFormat) {
		// apply() saves in the background, but a later getColorFormat already reads the new value.
		preferences.edit().putInt(COLOR_FORMAT, colorFormat).apply();
	}

	public void setEncoderName(String encoderName) {
		preferences.edit().putString(ENCODER_NAME, encoderName).apply();
	}
}

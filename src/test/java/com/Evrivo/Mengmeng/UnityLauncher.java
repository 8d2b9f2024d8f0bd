package com.Evrivo.Mengmeng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: launches MainActivity under Robolectric, which plays Android, with the log (and so
 * what the app sends to Unity) on stdout. Then, as Unity's AndroidJavaObject.Call does, it calls the
 * public method named first in -Dcall with the rest of that comma-separated value as String
 * arguments, and prints what it returned and the intent the activity started. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityLauncher {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] call = System.getProperty("call", "").split(",", -1);
		if (!call[0].isEmpty()) {
			Class<?>[] types = new Class<?>[call.length - 1];
			Arrays.fill(types, String.class);
			Object result = MainActivity.class.getMethod(call[0], types).invoke(activity, (Object[]) Arrays.copyOfRange(call, 1, call.length));
			if (result != null) {
				System.out.println(call[0] + " returned " + result);
			}
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("started: " + started);
	}
}

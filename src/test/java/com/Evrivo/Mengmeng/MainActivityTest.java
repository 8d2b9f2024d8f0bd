/*
 * Launches MainActivity before each test and checks what it sends to Unity, read back from the
 * "Unity" log tag that UnityPlayer writes. It also checks the intents the activity starts for
 * settings, image picking, APK install and a QR scan run through CaptureActivity. Finally, it
 * checks the installation id file and the phone-number string built from that id.
 */
package com.Evrivo.Mengmeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.karics.library.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		// Resets MainActivity's static sID before each launch, so a value left by an earlier test
		// in the same JVM does not carry over.
		ReflectionHelpers.setStaticField(MainActivity.class, "sID", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The messages logged under a tag; under "Unity", what the app has sent to Unity as "object.method: message". */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		// Robolectric's ShadowLog keeps each log call of the current test in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private Intent nextStarted() {
		// Takes the oldest started intent not yet taken, or null if none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchReportsInitToUnity() {
		// A bare launch sends exactly one message to Unity.
		assertEquals(Collections.singletonList("Ksound.evrivo: mInitListener"), logs("Unity"));
	}

	@Test
	public void speechSessionSendsStatusLastResultAndErrors() {
		activity.StartActivity1();
		// StartActivity1 must set VAD_BOS to "4000"; the recognizer's parameters and listener are
		// read by reflection, then driven by hand.
		assertEquals("4000", ((Map<?, ?>) ReflectionHelpers.getField(activity.mIat, "parameters")).get(SpeechConstant.VAD_BOS));
		RecognizerListener listener = ReflectionHelpers.getField(activity.mIat, "listener");
		listener.onResult(new RecognizerResult("partial"), false);
		listener.onResult(new RecognizerResult("last"), true);
		listener.onError(new SpeechError());
		// The partial and last results reach Unity as one message, "partiallast", only once the
		// last arrives; the error sends its own message.
		assertEquals(Arrays.asList("Ksound.evrivo: mInitListener", "Ksound.evrivo: 初始化ok0",
				"Ksound.evrivo: partiallast", "Ksound.evrivo: 发生错误"), logs("Unity"));
	}

	@Test
	public void openWeixinGameIsDeclinedBySdkWithoutWeixin() {
		// The Weixin SDK logs under its own tag; with no Weixin app the request fails the
		// signature check, and the log still shows the app id passed in.
		activity.OpenWeixinGame("wx0123456789", "gh_0123456789", "pages/index");
		List<String> sdk = logs("MicroMsg.SDK.WXApiImplV10");
		assertTrue(sdk.contains("<init>, appId = wx0123456789, checkSignature = true, launchMode = 2"));
		assertTrue(sdk.contains("sendReq failed for wechat app signature check failed"));
	}

	@Test
	public void tvFoo1OpensSettings() {
		activity.TvFoo1();
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void openPhotoFooAsksForAnImage() {
		activity.openPhotoFoo();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void installApkViewsThePackageFile() {
		activity.installApk("/sdcard/update.apk");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void scanSendsTheDecodedTextToUnity() throws Exception {
		activity.onClickFoo();
		// The scan is started for a result; its intent is then used to launch CaptureActivity
		// here.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A uniform frame holds no code, so the capture screen keeps running.
		Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(controller.get().isFinishing());

		// A QR code of the preview size is drawn into the luma plane, with dark modules at 16 and
		// light ones at 235; chroma is left at 200.
		BitMatrix code = new QRCodeWriter().encode("https://example.com/a", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A cancelled result comes first and must send nothing; only the capture screen's own
		// result with the text reaches Unity.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(scan, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
		assertEquals(Arrays.asList("Ksound.evrivo: mInitListener", "Androide.saomiaoFoo: https://example.com/a"), logs("Unity"));
	}

	@Test
	public void idIsWrittenOnceAndKept() throws Exception {
		String id = MainActivity.id(activity);
		assertEquals(id, MainActivity.id(activity));
		// Round-tripping through UUID shows the id is a canonical lowercase UUID string.
		assertEquals(id, UUID.fromString(id).toString());
		// The file's whole content is the id, with no newline.
		assertEquals(id, new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())));
	}

	@Test
	public void phonenumJoinsLineNumberAndId() {
		String id = MainActivity.id(activity);
		// With no line number set, the part before "@" is the text "null".
		assertEquals("null@" + id, activity.phonenum());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
		assertEquals("13800138000@" + id, activity.phonenum());
	}
}

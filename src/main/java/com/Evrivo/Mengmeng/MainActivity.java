/*
 * Unity activity whose public methods Unity calls to reach Android features: speech recognition,
 * launching a mini program, picking a photo, installing an APK, scanning a QR code and opening
 * system settings. Results go back to Unity through UnitySendMessage with plain strings. The
 * recognizer is created in onCreate, so StartActivity1 depends on it. Partial speech results build
 * up in voiceResult until the last one arrives. id persists a random per-install identifier in the
 * app's files directory.
 */
package com.Evrivo.Mengmeng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.karics.library.zxing.android.CaptureActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity {
	
	SpeechRecognizer mIat;
	/**
	 * Matched in onActivityResult to pick out the scanner's result.
	 */
	private static final int REQUEST_CODE_SCAN = 0x0000;
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	public static final int IMAGE_REQUEST_CODE = 0x0102;
	private final String IMAGE_TYPE = "image/*";
	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * Process-wide cache filled on the first successful id call.
	 */
	private static String sID = null;

	
	String voiceResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The speech utility must exist before the recognizer below is created.
		SpeechUtility.createUtility(MainActivity.this, "appid=YOUR_APP_ID");
		mIat = SpeechRecognizer.createRecognizer(MainActivity.this, mInitListener);
	}

	//小程序
	public void OpenWeixinGame(String appID,String originappID,String url) {
		api = WXAPIFactory.createWXAPI(this, appID);

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = originappID; // 填小程序原始id
		req.path = url;           //拉起小程序页面的路径
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

		api.sendReq(req);

	}

	private IWXAPI api;

	/**
	 * Sets dictation parameters, then starts listening. Text arrives later through
	 * recognizerListener.
	 */
	public void StartActivity1()
	{
		mIat.setParameter(SpeechConstant.DOMAIN, "iat");
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		mIat.setParameter("category", "read_word");
		//設置語言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.TEXT_ENCODING,"utf-8");

		// Front-endpoint silence limit, given in the same units as the VAD_EOS value below.
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

		//設置靜音時間，即後端點音頻靜音時間
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

		//關閉標點符號
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		//設置語音存儲
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, "/sdcard/iflytek/wavaudio.wav");


		int code = mIat.startListening(recognizerListener);

		// The startListening return code is appended to the text, so Unity receives it before any
		// speech.
		UnityPlayer.UnitySendMessage("Ksound","evrivo","初始化ok"+code);

		//清空
		if(voiceResult != null || voiceResult != ""){
			// The buffer is cleared right after listening starts, before onResult can append to
			// it.
			voiceResult = "";
		}
	}



	/**
	 * Every callback sends to the same Unity object and method, so Unity can only tell events
	 * apart by the string content.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int i, byte[] bytes) {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","onVolumeChaned");

		}

		@Override
		public void onBeginOfSpeech() {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","开始录音");
		}

		@Override
		public void onEndOfSpeech() {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","onEndOfSpeech");
		}

		@Override
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			// Each partial result is appended to voiceResult. Only once the result flagged last
			// arrives is the whole text sent to Unity.
			voiceResult += recognizerResult.getResultString();
			if(isLast) {
				UnityPlayer.UnitySendMessage("Ksound", "evrivo", voiceResult);
			}

		}

		@Override
		public void onError(SpeechError speechError) {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","发生错误");
		}

		@Override
		public void onEvent(int i, int i1, int i2, Bundle bundle) {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","onEvent");
		}
	};


	/**
	 * The init status code i is not forwarded, only a fixed string.
	 */
	private InitListener mInitListener = new InitListener() {


		@Override
		public void onInit(int i) {
			UnityPlayer.UnitySendMessage("Ksound","evrivo","mInitListener");

		}
	};

	//***选取照片
	public void openPhotoFoo() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(IMAGE_TYPE);
		// Started without a request code, so the chosen image never comes back to this activity.
		startActivity(intent);
	}
	//***安装版本
	public void installApk(String path) {
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	//***二维码扫描
	public void onClickFoo() {
		Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
		// The scanner's answer returns through onActivityResult with REQUEST_CODE_SCAN.
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}
	//***打开设置
	public void TvFoo1() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果（发送给Unity）
		if (requestCode == REQUEST_CODE_SCAN) {
			// A cancelled scan or a missing result intent sends nothing to Unity.
			if (resultCode == RESULT_OK && null != data) {
				String urlContent = data.getStringExtra(DECODED_CONTENT_KEY);
				UnityPlayer.UnitySendMessage("Androide","saomiaoFoo",urlContent);

			}
		}
	}


	/*** 生成唯一的本地设备id
	 * @param context
	 * @return 唯一id
	 */
	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file, 36 bytes for a UUID written by writeInstallationFile.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}

	public String phonenum() {
		TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, which string concatenation turns into "null@" followed
		// by the install id.
		return tm.getLine1Number() + "@" + id(this);
	}

}

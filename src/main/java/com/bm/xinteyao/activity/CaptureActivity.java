/*
 * Runs the barcode and QR-code scanner and acts on each scan according to the "type" extra it was
 * started with. onResume either opens the camera at once or waits for surfaceCreated, and
 * initCamera then starts a CaptureActivityHandler; onPause stops that handler and closes the
 * camera. Each decoded result reaches handleDecode, which beeps and vibrates and then branches on
 * type. Type "3" returns the text after the last '=' as a result, type "2" opens the doctor screen
 * with it, and type "1" either opens goods details or binds a doctor, depending on main_type.
 */
package com.bm.xinteyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.StatusBarUtil;
import com.bm.xinteyao.utils.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.scan.camera.CameraManager;
import com.scan.decoding.CaptureActivityHandler;
import com.scan.decoding.InactivityTimer;
import com.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 扫描界面
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Non-null only between a successful initCamera and the next onPause. getHandler can therefore
	 * return null while the activity is paused.
	 */
	private CaptureActivityHandler handler;/* 二维码解码的Handler */
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reads it to decide whether
	 * the camera can be opened straight away.
	 */
	private boolean hasSurface;/* surface是否已创建 */
	/**
	 * Reset to null in each onResume before being handed to a new CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;/* 定时器 */
	private MediaPlayer mediaPlayer;/* 声音播放器 */
	/**
	 * Recomputed in each onResume. It is false when the ringer is silent or on vibrate.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;// 声音大小 设置为0.1
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;// 震动时间
	private Button btn_id;
	private ImageButton ib_back;// 返回键
	private View topView;
	/**
	 * Holds the text after the last '=' of a type "2" or "3" scan. It keeps its earlier value when
	 * a scan has no '='.
	 */
	private String num;
	/**
	 * Read from the launching intent: "1" is scan-goods or bind-doctor mode, "2" is doctor
	 * discount mode, and "3" returns the code to the caller.
	 */
	private String type = "";
	private Button btn_code;
	/**
	 * Toggled by btn_code in type "1": "1" opens goods details for the scanned barcode, and "2"
	 * binds the scanned doctor code.
	 */
	private String main_type = "1";
	private String l;
	private String barCodeString;
	private TextView bt_lamplight;
	private Camera camera;

	private Handler myHandler = new Handler();
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/* 创建activity时进行 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_capture);
		init();

		StatusBarUtil.initSystemBarWithImmerged(CaptureActivity.this, android.R.color.transparent);

	}

	/**
	 * CameraManager.init must run here before any CameraManager.get() call, because the lamp
	 * button and initCamera both use the shared instance.
	 */
	public void init() {
		topView = findViewById(R.id.topView);
		// The placeholder is hidden on API 18 and below. Above that it is sized to the status bar
		// height, so content clears the immersive status bar set in onCreate.
		if (Tools.getAndroidSDKVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			topView.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.height = Tools.getStatusbarHeigth(this);
			topView.setLayoutParams(params);
			topView.setVisibility(View.VISIBLE);
		}
		// 初始化相机
		CameraManager.init(CaptureActivity.this);

		bt_lamplight = (TextView) findViewById(R.id.bt_lamplight);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		btn_id = (Button) findViewById(R.id.btn_id);
		btn_code = (Button) findViewById(R.id.btn_code);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		btn_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(getApplicationContext(), SearchByIdActivity.class));
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button's own text is the only record of the torch state, so it flips between the two
		// labels as it turns the flash on and off.
		bt_lamplight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String lightOff = bt_lamplight.getText().toString();
				if (TextUtils.equals(lightOff, "开灯")) {

					CameraManager.get().openF();
					bt_lamplight.setText("关灯");

				} else if (TextUtils.equals(lightOff, "关灯")) {

					CameraManager.get().stopF();
					bt_lamplight.setText("开灯");
				}

			}
		});

		// When the extra is missing, the default layout visibility stays and btn_code gets no
		// click listener.
		type = getIntent().getStringExtra("type");
		if(type != null) {
			if (type.equals("1")) {

				btn_id.setVisibility(View.GONE);
				btn_code.setVisibility(View.VISIBLE);
			} else if (type.equals("2")) {

				btn_id.setVisibility(View.VISIBLE);
				btn_code.setVisibility(View.GONE);

			} else if (type.equals("3")) {
				viewfinderView.setTopText("扫描二维码，获返现优惠");

				btn_id.setVisibility(View.GONE);
				btn_code.setVisibility(View.GONE);
			}
			btn_code.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap flips main_type and relabels the button to offer the other mode.
					// For example, from "1" a tap sets "2" and the label offers barcode scanning
					// again.
					if (main_type.equals("1")) {
						Toast.makeText(getApplicationContext(), "请将镜头对准二维码", Toast.LENGTH_SHORT).show();
						main_type = "2";
						btn_code.setText("扫描条形码");
					} else {
						Toast.makeText(getApplicationContext(), "请将镜头对准条形码", Toast.LENGTH_SHORT).show();
						main_type = "1";
						btn_code.setText("扫描二维码");
					}
				}
			});
		}
	}

	/* 按活动程序 */
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			// Push buffers are required for a camera preview surface on older Android releases and
			// are ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the player only once, because it returns early while mediaPlayer already exists.
		initBeepSound();
		vibrate = true;

	}

	/* 暂停动作 */
	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops the decode handler before the camera driver is closed. Clearing the field lets
			// the next initCamera create a fresh handler.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/* 销毁 */
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			// Frees the native player, which has lived since the first onResume that allowed a
			// beep.
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/* 二维码扫描结果 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Tells the inactivity timer that a scan has just happened.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		barCodeString = result.getText();
		Log.e("=======个人信息加载=====", barCodeString);
		// An empty result gives only the beep and vibration, with no navigation.
		if (!barCodeString.equals("")) {
			if("3".equals(type)) {
				// The scan keeps the last '=' it finds. For example, "a=1=42 " yields "42" after
				// trimming.
				for (int i = 0; i < barCodeString.length(); i++) {
					if (barCodeString.substring(i, i + 1).equals("=")) {
						num = barCodeString.substring(i + 1, barCodeString.length()).trim();
					}
				}
				Intent intent = new Intent();
				intent.putExtra("code", num);
				setResult(RESULT_OK, intent);
				finish();
			} else if("2".equals(type)) {
				for (int i = 0; i < barCodeString.length(); i++) {
					if (barCodeString.substring(i, i + 1).equals("=")) {
						num = barCodeString.substring(i + 1, barCodeString.length()).trim();
					}
				}
				// This activity does not finish here, so the scanner is still on the back stack.
				startActivity(new Intent().setClass(getApplicationContext(), ScanDoctorActivity.class)
						.putExtra("discountCode",num));
			}else if ("1".equals(type)) {
				if (main_type.equals("1")) {
					startActivity(new Intent().setClass(getApplicationContext(), GoodsDetailsActivity.class)
							.putExtra("barcode", barCodeString));
					finish();
				} else if (main_type.equals("2")) {
					String userId = Tools.getShareByKey(getApplicationContext(), "UserId");
					if (Tools.isNull(userId)) {
						Toast.makeText(getApplicationContext(), "登陆后扫描才能绑定医生", Toast.LENGTH_SHORT).show();
						return;
					}
					// The whole scanned text, not a '='-split part, is sent as the discount code.
					bindDoctor(userId);
				}
			}
			myHandler.post(myRunnable);
		}
	}

	/**
	 * Posts the user id and the scanned code to the bind endpoint. Status "0" shows a confirmation
	 * dialog that closes the scanner when dismissed. Any other response with a message shows it as
	 * a toast and closes the scanner. A null body or null message leaves the screen open.
	 */
	private <T> void bindDoctor(String usersId) {
		HashMap<String,String> params = new HashMap<>();
		params.put("usersId", usersId);
		params.put("discountCode",barCodeString);
		ApiClient.getCustomApiClient(GoodsBean.class).customPostMethod("xtys/service/bind/add", params, new Callback<BaseData<T>>() {
			@Override
			public void success(BaseData baseData, Response response) {
				if(baseData != null && baseData.status.equals("0")) {
					FastDialogUtils.getInstance().createSingleButtonDialog1(CaptureActivity.this,"提示","您已成功绑定二维码为"+barCodeString+"的医生。",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				} else if(baseData != null && baseData.msg != null){
					Toast.makeText(getApplicationContext(),baseData.msg,Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}


	/* 初始化照相机 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera cannot be opened, it returns without creating a handler, so no decoding
		// starts until the next attempt.
		try {
			/* 打开照相机 */
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The check prevents a second decode handler when a surface and a resume both trigger
		// initialization.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// When loading the raw beep fails, the player is dropped, so
				// playBeepSoundAndVibrate skips the sound but still vibrates.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, which is 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/* 当surface被创建时执行 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard means only the first creation since the last surfaceDestroyed opens the
		// camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/* 当surface被销毁时执行 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// This field is initialized when the activity is constructed, so it is already set when
		// initBeepSound attaches it.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}

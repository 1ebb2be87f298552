/*
 * Launch activity that loads the native engine through SysMng, seeds storage and settings, then
 * either runs a client check on a background thread or starts at once, showing a download scene or
 * the simulator scene. A 30 fps loop on a main-thread Handler calls SysMng.calc under a lock on
 * mSysMng, polls the add-on and FPS text, and consumes mVibFlag. Ranking requests are staged in
 * static fields, run by StartSite on a new thread and reported through mHttpStatus. Lifecycle
 * callbacks forward pause, resume, back and end to SysMng, and listener methods pass item events
 * to JniBridge.
 */
package net.galrinia.gp.sy014001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import debug.DebugRoot;
import defines.AppDef;
import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPScene;
import net.galrinia.gp.androidsdk.controller.GPControllerListenerIF;
import net.galrinia.gp.androidsdk.controller.GPControllerResponseIF;
import net.galrinia.gp.androidsdk.controller.GPMorningParam;
import net.galrinia.gp.androidsdk.controller.GPPlayAssetDelivery;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAwakening;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutView;
import net.galrinia.gp.androidsdk.controller.enums.GPEmperor;
import net.galrinia.gp.androidsdk.controller.enums.GPReachCut;
import net.galrinia.gp.androidsdk.controller.enums.GPTripleThree;
import net.galrinia.gp.androidsdk.screen.GPDownloadScene;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import synorel.seq.anlsou;
import synorel.seq.chkadb;
import synorel.seq.chkdbg;
import synorel.seq.chkemu;
import synorel.seq.chklvl;
import synorel.seq.chkparm;
import synorel.seq.sproof;
import synorel.sys.SysMng;
import util.Addon;
import util.JniBridge;

/**
 * 起動アクティビティ: エンジンを読み込み、ダウンロード画面からシミュレータ画面へ進める
 */
public class sy014001 extends GPActivity implements GPControllerListenerIF, GPControllerResponseIF {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to that activity. The
	 * static user-info helpers dereference it, so they need a live instance.
	 */
	public static sy014001 smInstance;

	// エンジンから設定される値(JniBridge)
	public static boolean mVibFlag = false;
	/**
	 * StartSite runs only while this is true and clears it before starting, so each staged request
	 * runs once.
	 */
	public static boolean isHttpRequest = false;
	public static int mHttpModeNum = 0;
	/**
	 * Empty until a browse succeeds, then replaced as a whole array rather than filled in place.
	 */
	public static String[][] mMonthlyRanking = new String[0][0];
	public static String[][] mWeeklyRanking = new String[0][0];
	public static int mRankingVistorNum = 0;
	/**
	 * 0 before any request, 1 from StartSite until the worker finishes, then 2 on success or 3 on
	 * any exception.
	 */
	public static int mHttpStatus = 0;
	public static String mRankingName = "";
	public static int mRankingSex = 0;
	public static int mRankingArea = 0;
	public static int mRankingBall = 0;
	public static String mRankinguRegistURL = "";
	public static String mRankinguBrowseURL = "";
	/** 登録するアセットパック(軽量版・高画質版)。nullなら拡張ファイル(GpDLResource)を使う */
	public static String[] lightAssets = null;
	/**
	 * startApp chooses asset delivery when either array is set, and the expansion-file download
	 * when both are null.
	 */
	public static String[] highAssets = null;

	/** ランキング通信: mHttpModeNum 0=登録 それ以外=閲覧 / mHttpStatus の値 */
	public static final int HTTP_MODE_REGIST = 0;
	public static final int HTTP_STATUS_CONNECTING = 1;
	public static final int HTTP_STATUS_OK = 2;
	public static final int HTTP_STATUS_ERROR = 3;

	/** 1フレームの間隔(30fps) */
	private static final int FRAME_MSEC = 1000 / 30;
	/**
	 * A separate preference file for the user-info form, apart from the SDK's gpsdk_pref.
	 */
	private static final String PREF_USER = "userinfo";
	/** 起動に必要な権限(chkparmで照合する) */
	private static final String[] PERMISSIONS = {
		"android.permission.INTERNET",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.VIBRATE",
		"com.android.vending.CHECK_LICENSE",
		"com.android.vending.BILLING",
	};

	/**
	 * onActivityResult compares against this to route purchase results to the add-on.
	 */
	public int mRequestCode = 10001;
	View m_GpView;
	private SysMng mSysMng;
	private Addon mAddon;
	private DebugRoot mDebugRoot;
	private TextView mFpsView;
	/**
	 * Created during construction, so it posts to the main looper and mFrame runs on the UI
	 * thread.
	 */
	private final Handler mLoop = new Handler();
	/**
	 * Keeps at most one mFrame chain alive: mainResume returns while it is true.
	 */
	private boolean mRunning = false;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// A frame already queued when mainSuspend runs sees false here and stops the chain
			// without reposting.
			if (!mRunning) return;
			onFrame();
			// The repost comes after onFrame, so frames are 1000/30 = 33 ms apart (about 30.3 fps)
			// plus each frame's own work time.
			mLoop.postDelayed(this, FRAME_MSEC);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smInstance = this;
		GPSysStorage.load(this);

		SysMng.LoadLibrary();
		try {
			// Example: package a.b.c gives "<external storage>/Android/obb/a.b.c/". On IOException
			// the activity finishes and leaves mSysMng null. That is why onResume, onPause,
			// onBackPressed and mainResume check for null.
			mSysMng = new SysMng(this, 16, 0, "", 0,
				Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + getPackageName() + "/");
		} catch (java.io.IOException e) {
			finish();
			return;
		}
		m_GpView = mSysMng.mglSView;
		// SysMng shows the GL view as content; the simulator scene places it in its own layout.
		((ViewGroup)m_GpView.getParent()).removeView(m_GpView);
		// The engine's FPS check follows the same flag that creates mFpsView below.
		mSysMng.mcDrawMng.fps_check = AppDef.IS_FPS_DISP;

		// Settings must be loaded before the next three lines read sound and autozoom from them.
		GPSettingStorage.load(this);
		// 保存された音・オートズームを設定画面の変更と同じようにエンジンへ渡す
		JniBridge.onGPChangeSound(GPSettingStorage.sound);
		// Mute is the inverse of the sound setting: sound on sends SoundMute(false).
		mSysMng.SoundMute(!GPSettingStorage.sound);
		JniBridge.onGPChangeZoom(GPSettingStorage.autozoom);
		GPInfoStorage.appID = AppDef.APPID;
		// Takes the last segment of the package name, for example "a.b.c" gives "c". With no dot,
		// lastIndexOf returns -1 and the whole name is used.
		GPInfoStorage.appCode = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
		GPInfoStorage.bonusCutViewType = GPBonusCutView.SPEED;	// ボーナスカット中は3択パネルを出す
		loadImages();
		GPResStorage.touchSound = MediaPlayer.create(this, R.raw.touch);
		// This activity serves as both the listener and the response interface, so controller
		// events come back to the methods at the end of this class.
		initController(this, this);

		if (AppDef.IS_ADDON_JAVA) {
			mAddon = new Addon();
			mAddon.Addon_Connect();
		}
		// Overlays are created before any scene is set, so the first setScene call already layers
		// them.
		if (AppDef.IS_DEBUG_ROOT) mDebugRoot = new DebugRoot(this);
		if (AppDef.IS_FPS_DISP) {
			mFpsView = new TextView(this);
			mFpsView.setTextColor(Color.YELLOW);
		}

		// With the check on, startApp runs later on the UI thread only if every step passes;
		// without it, startApp runs during onCreate.
		if (AppDef.IS_CLIENT_CHK) {
			runClientCheck();
		} else {
			startApp();
		}
	}

	/** ダウンロード画面(またはダウンロードなしでシミュレータ画面)から始める */
	private void startApp() {
		// Example: lightAssets set and highAssets null gives asset delivery with isLight true.
		// isLight is also true when both arrays are set.
		if (AppDef.IS_NO_DL || AppDef.IS_SKIP_DOWNLOAD) {
			startSimulatorScene();
		} else if (lightAssets == null && highAssets == null) {
			setScene(new GPDownloadScene(this, new GpDLResource(this)));
		} else {
			GPPlayAssetDelivery pad = new GPPlayAssetDelivery(this);
			GPInfoStorage.isLight = lightAssets != null;
			if (lightAssets != null) pad.setLightAssets(lightAssets);
			if (highAssets != null) pad.setHighAssets(highAssets);
			setScene(new GPDownloadScene(this, pad));
		}
		// Starts the frame loop in every branch, including the one that goes straight to the
		// simulator scene.
		mainResume();
	}

	/** GPResStorage.bitmapsの各スロットの画像(assets/gpres/NNN.png)を読み込む */
	private void loadImages() {
		// One file per slot, named with a zero-padded index, for example slot 7 reads
		// gpres/007.png. A missing file leaves its slot null instead of stopping startup, and
		// decodeStream also yields null for data it cannot decode.
		for (int i = 0; i < GPResStorage.bitmaps.length; i++) {
			try (InputStream in = getAssets().open(String.format("gpres/%03d.png", i))) {
				GPResStorage.bitmaps[i] = BitmapFactory.decodeStream(in);
			} catch (java.io.IOException e) {
				GPResStorage.bitmaps[i] = null;
			}
		}
	}

	@Override
	protected GPScene createSimulatorScene() {
		return new GpStartScene(this);
	}

	/** 画面切り替え時、デバッグ表示・FPS表示を最前面に重ねる */
	@Override
	public void setScene(GPScene scene) {
		// The overlays are added again after every switch, so they come after the new scene's
		// views in the content frame.
		super.setScene(scene);
		if (mDebugRoot != null) addOverlay(mDebugRoot);
		if (mFpsView != null) addOverlay(mFpsView);
	}

	private void addOverlay(View view) {
		// A view can have only one parent, so an overlay still attached from the previous scene is
		// removed before addContentView.
		if (view.getParent() instanceof ViewGroup) ((ViewGroup)view.getParent()).removeView(view);
		addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 1フレーム分の処理 */
	private void onFrame() {
		// onBackPressed takes the same lock, so back handling never interleaves with a frame's
		// calc.
		synchronized (mSysMng) {
			mSysMng.calc();
		}
		if (mAddon != null) mAddon.AddonConnecting();
		if (mFpsView != null) mFpsView.setText(mSysMng.mcDrawMng.getFps());
		// Reading and clearing the flag once per frame means several sets within one frame give a
		// single 100 ms vibration, and none when the user turned vibration off.
		if (mVibFlag) {
			mVibFlag = false;
			if (GPSettingStorage.vibration) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			}
		}
	}

	public SysMng getSysMng() {
		return mSysMng;
	}

	/** フレーム処理を止める */
	public void mainSuspend() {
		// Clearing the flag and removing the queued callback together stop the chain whether or
		// not a frame is pending.
		mRunning = false;
		mLoop.removeCallbacks(mFrame);
	}

	/** フレーム処理を再開する */
	public void mainResume() {
		// Does nothing while running or when engine creation failed, so repeated calls never start
		// a second loop.
		if (mRunning || mSysMng == null) return;
		mRunning = true;
		mLoop.post(mFrame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is forwarded when engine creation failed in onCreate.
		if (mSysMng == null) return;
		mSysMng.onAndroidResume();
		// ポップアップ・ダイアログで止めた遊技は、それを閉じた時に再開する
		if (!getController().isPlayStopped()) mSysMng.onResume();
	}

	/** シーンが使わなかったBACKはエンジンのシーンへ渡す(アクティビティは終えない) */
	@Override
	public void onBackPressed() {
		// BACK goes only to the engine and never to super, so it does not finish the activity;
		// with no engine it is ignored.
		if (mSysMng == null) return;
		synchronized (mSysMng) {
			mSysMng.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// The engine is paused before super.onPause, and onResume mirrors this in the reverse
		// order.
		if (mSysMng != null) {
			mSysMng.onPause();
			mSysMng.onAndroidPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The loop stops first, so no calc runs after mSysMng.end.
		mainSuspend();
		if (mSysMng != null) {
			JniBridge.onGPEndApplication();
			mSysMng.end();
		}
		// Another instance may already have replaced smInstance, and it must not be cleared.
		if (smInstance == this) smInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only when the add-on exists and the code matches mRequestCode; other results go
		// only to super.
		if (mAddon != null && requestCode == mRequestCode) {
			mAddon.Addon_Buy_Result(requestCode, resultCode, data);
		}
	}

	/** アプリ終了(エンジンから) */
	public static void quit() {
		// Copies smInstance into a local, so a concurrent onDestroy clearing it cannot cause a
		// null dereference. finish is posted to the UI thread because callers may be on any
		// thread.
		final sy014001 act = smInstance;
		if (act == null) return;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() { act.finish(); }
		});
	}

	/** アドオン購入のエラーダイアログ */
	public void Addon_ErrorDialog(final String title, final String message) {
		// Posts to the UI thread because the add-on may report errors from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(sy014001.this).setTitle(title).setMessage(message)
					.setPositiveButton("OK", null).show();
			}
		});
	}

	// ------------------------------------------------------------------ ユーザー情報フォーム
	private static SharedPreferences userPrefs() {
		// Throws NullPointerException when no activity is live, because smInstance is dereferenced
		// directly.
		return smInstance.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
	}

	public static void setUserInfoFormTherad(final String name, final int area, final String year) {
		// All three values go in one edit, so they are applied together; apply writes them to disk
		// later.
		userPrefs().edit().putString("name", name).putInt("area", area).putString("year", year).apply();
	}

	public static void deleteUserInfoForm() {
		// Removes every key in the userinfo file, after which the getters return "", 0 and "".
		userPrefs().edit().clear().apply();
	}

	public static String getUserName() {
		return userPrefs().getString("name", "");
	}

	public static int getUserArea() {
		return userPrefs().getInt("area", 0);
	}

	public static String getUserYear() {
		return userPrefs().getString("year", "");
	}

	// ------------------------------------------------------------------ ランキングサイト
	/** JniBridgeで準備されたランキング通信(登録または閲覧)を別スレッドで行う */
	public static void StartSite() {
		// The flag is cleared and the status set to 1 on the caller's thread before the worker
		// starts, so a poller sees 1 at once and a second call does nothing.
		if (!isHttpRequest) return;
		isHttpRequest = false;
		mHttpStatus = HTTP_STATUS_CONNECTING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 0 registers; any other value browses.
					if (mHttpModeNum == HTTP_MODE_REGIST) {
						// Only the name is URL-encoded, as Shift_JIS. For example "AB" with sex 1,
						// area 13 and ball 500 gives "name=AB&sex=1&area=13&ball=500".
						String body = "name=" + URLEncoder.encode(mRankingName, "Shift_JIS") + "&sex=" + mRankingSex
							+ "&area=" + mRankingArea + "&ball=" + mRankingBall;
						siteRequest(mRankinguRegistURL, body);
					} else {
						browseRanking(mRankinguBrowseURL);
					}
					// Reached only when no exception occurred; a non-zero if_result, a network
					// error or a missing key all end in HTTP_STATUS_ERROR.
					mHttpStatus = HTTP_STATUS_OK;
				} catch (Exception e) {
					mHttpStatus = HTTP_STATUS_ERROR;
				}
			}
		}).start();
	}

	/** ランキングの閲覧: 月間・週間の順位と来場者数を読み込む(呼んだスレッドで通信する) */
	public static void browseRanking(String url) throws Exception {
		// A GET with no body.
		HashMap<String, String> map = siteRequest(url, null);
		mMonthlyRanking = rankingRows(map, "monthly");
		mWeeklyRanking = rankingRows(map, "weekly");
		// The rankings are assigned before this parse, so a missing or non-numeric visitor value
		// throws after the new rankings are already in place.
		mRankingVistorNum = Integer.parseInt(map.get("visitor"));
	}

	/** 1回の通信。応答(key=value を & で区切ったもの)を返す。if_resultが0以外なら例外 */
	private static HashMap<String, String> siteRequest(String url, String post) throws Exception {
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		// A 10-second limit each for connecting and for waiting on data.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		if (post != null) {
			// Enabling output makes HttpURLConnection send a POST with the Shift_JIS body; without
			// a body it stays a GET.
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(post.getBytes("Shift_JIS"));
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "Shift_JIS"))) {
			StringBuilder sb = new StringBuilder();
			// Lines are joined with '&', so "if_result=0" and "visitor=12" on two lines parse the
			// same as "if_result=0&visitor=12&".
			for (String line; (line = in.readLine()) != null; ) sb.append(line).append('&');
			for (String kv : sb.toString().split("&")) {
				int eq = kv.indexOf('=');
				// eq > 0 skips empty pieces and pairs with an empty key. A repeated key keeps its
				// last value, and each value is URL-decoded as Shift_JIS.
				if (eq > 0) map.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "Shift_JIS"));
			}
		} finally {
			// Runs even when reading fails, so the connection is released on every path.
			con.disconnect();
		}
		// Succeeds only when if_result is exactly "0"; a missing key or any other value throws.
		if (!"0".equals(map.get("if_result"))) throw new java.io.IOException("if_result " + map.get("if_result"));
		return map;
	}

	private static String[][] rankingRows(HashMap<String, String> map, String key) {
		// The row count comes from "<key>_len", and each row i from "<key>i", split on commas with
		// limit -1 so trailing empty fields stay. For example monthly_len=2 and
		// monthly0="1,NAME,500," give row 0 as ["1","NAME","500",""]. A missing key throws.
		String[][] rows = new String[Integer.parseInt(map.get(key + "_len"))][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = map.get(key + i).split(",", -1);
		}
		return rows;
	}

	// ------------------------------------------------------------------ 起動時チェック
	/** 不正利用チェック(AppDef.IS_CLIENT_CHK): すべて通れば起動、1つでも失敗(例外も)すればメッセージを出して止まる */
	void runClientCheck() {
		// The checks run on a new thread, and the result goes back to the UI thread, where
		// startApp or the error dialog must run.
		final Context ctx = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					// && stops at the first check that returns false, so later checks are not
					// constructed; a RuntimeException from any of them counts as failure.
					ok = new chkdbg(ctx).getDbgResult() && new chkemu(ctx).getEmuResult()
						&& new chkadb(ctx).getAdbResult() && new chkparm(ctx, PERMISSIONS).getParmResult()
						&& new sproof(ctx, AppDef.PUBLIC_KEY).getSprResult();
				} catch (RuntimeException e) {
					ok = false;
				}
				if (ok) {
					// Runs only after every check above passes, polling every FRAME_MSEC until the
					// state reads false or the thread has ended.
					anlsou anl = new anlsou(ctx);
					anl.start();
					// a thread that died (APK unreadable) has no result: the check failed
					while (anl.getAnlState() && anl.isAlive()) sleepFrame();
					anl.setRunning(false);
					ok = anl.getAnlResult();
				}
				if (ok) {
					// Polls every FRAME_MSEC and waits as long as getLvlState stays false, then
					// reads the result before calling endchklvl.
					chklvl lvl = new chklvl(ctx, AppDef.PUBLIC_KEY);
					while (!lvl.getLvlState()) sleepFrame();
					ok = lvl.getLvlResult();
					lvl.endchklvl();
				}
				// A final copy, because the posted Runnable cannot capture the reassigned ok.
				final boolean passed = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (passed) {
							startApp();
						} else {
							// The dialog cannot be cancelled, and its OK calls quit, so the only
							// way out of a failed check is to close the app.
							new AlertDialog.Builder(sy014001.this).setMessage("このアプリは起動できません。")
								.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) { quit(); }
								}).show();
						}
					}
				});
			}
		}).start();
	}

	private static void sleepFrame() {
		// An interrupt is ignored, and the caller's loop keeps polling.
		try { Thread.sleep(FRAME_MSEC); } catch (InterruptedException e) { }
	}

	// ------------------------------------------------------------------ GPControllerResponseIF
	@Override
	public boolean isGPPlaying() {
		return JniBridge.isGPPlaying();
	}

	@Override
	public boolean isQuickMove() {
		return JniBridge.isGPReelMove();
	}

	// ------------------------------------------------------------------ GPControllerListenerIF (エンジンへ)
	@Override
	public void onGPBeginAutoPlay(GPAutoPlay autoPlay) { JniBridge.onGPBeginAutoPlay(autoPlay.ordinal()); }
	@Override
	public void onGPEndAutoPlay() { JniBridge.onGPEndAutoPlay(); }
	/**
	 * Begin calls pass the enum's ordinal, so the value sent follows the declaration order of the
	 * constants; reordering GPBonusCut changes what the engine receives.
	 */
	@Override
	public void onGPBeginBonusCut(GPBonusCut bonusCut) { JniBridge.onGPBeginBonusCut(bonusCut.ordinal()); }
	@Override
	public void onGPEndBonusCut() { JniBridge.onGPEndBonusCut(); }
	// The engine has no entry for the cut type, the awakening or a generic item: it is told
	// of the cut itself through onGPBeginBonusCut, and of the others through nothing.
	@Override
	public void onGPChangeBonusCutType(GPBonusCutType type) { }
	@Override
	public void onGPBeginReachCut(GPReachCut reachCut) { JniBridge.onGPBeginReachCut(reachCut.ordinal()); }
	@Override
	public void onGPEndReachCut() { JniBridge.onGPEndReachCut(); }
	@Override
	public void onGPBeginTripleThree(GPTripleThree tripleThree) { JniBridge.onGPBeginTripleThree(tripleThree.ordinal()); }
	@Override
	public void onGPEndTripleThree() { JniBridge.onGPEndTripleThree(); }
	@Override
	public void onGPBeginEmperor(GPEmperor emperor) { JniBridge.onGPBeginEmperor(emperor.ordinal()); }
	@Override
	public void onGPEndEmperor() { JniBridge.onGPEndEmperor(); }
	@Override
	public void onGPBeginAwakening(GPAwakening awakening) { }
	@Override
	public void onGPEndAwakening() { }
	/**
	 * The setting number is passed unchanged.
	 */
	@Override
	public void onGPChangeSetting(int setting) { JniBridge.onGPChangeSetting(setting); }
	/**
	 * Unlike the item begin calls, this passes GPMorningParam.getValue() rather than an ordinal.
	 */
	@Override
	public void onGPMorning(GPMorningParam morningParam) { JniBridge.onGPMorning(morningParam.getValue()); }
	@Override
	public void onGPItemUsing(int itemCode, int param) { }
}

/*
 * Sits between the native engine and the hall server. Engine callbacks (bet, reel start and stop,
 * payouts, bonus start and end) update counters in GPPlayStorage under this object's lock and
 * queue a merged panel redraw on the main thread. Requests go through GPNetworkFP, or through a
 * Nop request when AppDef.IS_NO_COMMUNICATE is set. onSimulatorScene must run first: it loads the
 * local save and starts the cert, optional resume and case-info chain, and only after the
 * case-info response do the item thread, the playing timer and the engine start data begin.
 * Counters and app data are saved to SharedPreferences with a CRC at each game end, bonus end,
 * round change, net lock and successful purchase, and cleared after shutdown.
 */
package net.galrinia.gp.androidsdk.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;

import defines.AppDef;
import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlayOpe;
import net.galrinia.gp.androidsdk.controller.enums.GPBonus;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.controller.enums.GPItemGenre;
import net.galrinia.gp.androidsdk.material.GPItemViewSub;
import net.galrinia.gp.androidsdk.network.GPNetwork;
import net.galrinia.gp.androidsdk.network.GPNetworkFP;
import net.galrinia.gp.androidsdk.network.GPNetworkListenerIF;
import net.galrinia.gp.androidsdk.network.GPNetworkRequest;
import net.galrinia.gp.androidsdk.network.GPNetworkRequestNop;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.GPRand;
import net.galrinia.gp.androidsdk.util.LogUtil;
import net.galrinia.gp.sy014001.sy014001;
import synorel.sys.SysMng;
import util.JniBridge;

/**
 * シミュレータとSDKの仲介役
 * <ul>
 * <li>エンジン(JniBridge)の遊技イベントを遊技データ(GPPlayStorage の台・利用者の数値)へ反映する</li>
 * <li>ホールサーバとの通信(GPNetworkFP)を必要な時に発行する</li>
 * <li>アイテムスレッド、ポップアップ中の一時停止、ボーナスカット、ホールアプリへの遷移</li>
 * </ul>
 */
public class GPController {

	private static final String TAG = "GPController";

	/** 遊技中通信(2003)の送信間隔 */
	private static final long PLAYING_INTERVAL = 60 * 1000;
	/** スランプグラフを記録する間隔(台の回転数)と保持する点数 */
	private static final int SLUMP_STEP = 10;
	/**
	 * Once more than 400 points are held, the oldest are dropped from the front.
	 */
	private static final int SLUMP_MAX = 400;
	/** ボーナス履歴の保持件数 */
	private static final int HISTORY_MAX = 10;
	/** 最後のリール(0始まり)。この停止で1ゲーム終了 */
	private static final int LAST_REEL = 2;
	/** 通信しないモードでの1回の購入枚数（1000円 = 50枚） */
	private static final int OFFLINE_BUY_COIN = 50;

	/** ローカル保存データ（SharedPreferences） */
	private static final String PREF_NAME = "gp_local_play";
	/**
	 * PREF_DATA holds the comma-joined values, PREF_CRC holds their CRC32, and PREF_REST marks a
	 * break so that the next start sends resume.
	 */
	private static final String PREF_DATA = "data";
	private static final String PREF_CRC = "crc";
	private static final String PREF_REST = "rest";
	/** ローカル保存する数値（この順に","区切り、最後にアプリデータ） */
	private static final GPPlayI[] SAVE_KEYS = {
		GPPlayI.USR_COIN, GPPlayI.USR_PLY_COIN, GPPlayI.USR_PLY_ROT, GPPlayI.USR_PLY_BNS_ROT,
		GPPlayI.USR_PLY_BB, GPPlayI.USR_PLY_RB, GPPlayI.USR_PLY_AT,
		GPPlayI.DAI_DAY_ROT, GPPlayI.DAI_BNS_ROT, GPPlayI.DAI_DAY_BB, GPPlayI.DAI_DAY_RB, GPPlayI.DAI_DAY_AT,
		GPPlayI.DAI_DAY_IN, GPPlayI.DAI_DAY_OUT,
	};

	/** アイテム画面は閉じても再開の通知が来ない(GPSimulatorSceneBase.closePopup)ので遊技を止めない */
	private static final String ITEM_POPUP = GPItemViewSub.class.getSimpleName();

	/** trueの間はコントロールパネルのタッチを無視する（アイテムスレッドの初期化で解除） */
	public volatile boolean touchEventInvalid;
	/** ホールアプリへの遷移 */
	public GPHall gpHall;

	private final GPActivity _activity;
	private final GPControllerListenerIF _listener;
	private final GPControllerResponseIF _response;
	private final GPNetwork _network;
	/**
	 * The main-looper handler used for panel redraws, the playing timer and returning results to
	 * the UI thread.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Three generators, each seeded from _random at construction, handed out by getRand.
	 */
	private final GPRand[] _rand = new GPRand[3];
	private final Random _random = new Random();

	private GPControlItemThread _itemThread;
	/**
	 * True only after startItemThread has initialized and started the thread; requestAutoplay and
	 * requestTransUseItem check it, and onDestroy clears it.
	 */
	private volatile boolean _itemReady;

	// ボーナス
	private GPBonus _bonus = GPBonus.NONE;
	private int _bonusRot;		// ボーナス当選までの回転数
	private int _bonusPay;		// ボーナス中の払い出し
	/**
	 * Newest first and capped at HISTORY_MAX, while _slump is oldest first and capped at
	 * SLUMP_MAX.
	 */
	private final List<GPBonusHistory> _history = new ArrayList<GPBonusHistory>();
	private final List<GPSlumpData> _slump = new ArrayList<GPSlumpData>();

	// 最後にエンジンから受け取ったアプリデータと、ローカル保存から読んだアプリデータ
	private String _appData = "";
	private String _savedAppData = "";

	// 起動データの受け渡し（エンジン準備完了と読み込み完了の両方がそろったら）
	private boolean _engineReady;
	private boolean _loadEnded;
	/**
	 * Whichever of onSimulatorReadied and onLoaded arrives second hands over the start data;
	 * _appDataStarted makes that happen only once.
	 */
	private boolean _appDataStarted;

	/**
	 * Set by onMachineNetLock and cleared by the playing response listener; read through
	 * isNetLook.
	 */
	private volatile boolean _netLock;
	/**
	 * Records whether pauseEngine last paused the engine; isPlayStopped reads it without the lock.
	 */
	private volatile boolean _paused;
	private volatile boolean _dispBonusCutView;
	private volatile boolean _onDirectItem;
	private volatile boolean _onBonusItemMorning;
	/**
	 * Item codes currently flagged on; this set is guarded by its own monitor, not by the
	 * controller's lock.
	 */
	private final Set<Integer> _onItems = new HashSet<Integer>();

	/**
	 * Keeps a second failed bet from opening another purchase dialog while one is pending; endBuy
	 * resets it.
	 */
	private boolean _buying;
	private Dialog _buyDialog;

	/**
	 * データパネル・コントロールパネルの描き直し（エンジンのイベントは GL スレッドから来るのでメインスレッドで）。
	 * 非カレントの間はコントロールパネルが待たずに再投稿し続けるので、カレントに戻るまで少し待って再実行する
	 */
	private final Runnable _panelTask = new Runnable() {
		@Override
		public void run() {
			GPSimulatorSceneBase s = scene();
			if (s == null) return;
			if (_activity.isCurrent()) s.onPanelRefresh();
			else _handler.postDelayed(this, 100);
		}
	};

	private final Runnable _playingTask = new Runnable() {
		@Override
		public void run() {
			sendPlaying(false, null);
			// Reschedules itself after each send, so sends are spaced by the interval whatever the
			// response. leave, requestTransShutdown and onDestroy stop it, and onLoaded restarts
			// it.
			_handler.postDelayed(this, PLAYING_INTERVAL);
		}
	};

	public GPController(GPActivity activity, GPControllerListenerIF listener, GPControllerResponseIF response) {
		_activity = activity;
		_listener = listener;
		_response = response;
		_network = new GPNetworkFP(this);
		gpHall = new GPHall(this);
		for (int i = 0; i < _rand.length; i++) {
			_rand[i] = new GPRand(_random.nextLong());
		}
	}

	public GPActivity getActivity() { return _activity; }
	public GPControllerListenerIF getListenerInstance() { return _listener; }
	public GPControllerResponseIF getResponseInstance() { return _response; }
	public GPNetwork getNetwork() { return _network; }
	public GPControlItemThread getItemThread() { return _itemThread; }

	private GPSimulatorSceneBase scene() {
		Object s = _activity.getScene();
		// Returns null for any scene that is not a simulator scene, so callers skip scene work on
		// other screens.
		return (s instanceof GPSimulatorSceneBase) ? (GPSimulatorSceneBase)s : null;
	}

	private void refreshPanel() {
		// Removing before posting merges a burst of engine events into one pending redraw.
		_handler.removeCallbacks(_panelTask);
		_handler.post(_panelTask);
	}

	//-------------------------------------------------------------
	// 通信
	//-------------------------------------------------------------

	/** 通信しないモードでは送信しないNopリクエストに差し替える（成功扱いでリスナーが呼ばれる） */
	private void send(GPNetworkRequest req) {
		if (AppDef.IS_NO_COMMUNICATE) req = new GPNetworkRequestNop(req.getListener(), this);
		_network.request(req);
	}

	/**
	 * シミュレータシーンの開始: ローカル保存を読み、認証(1000)→[休憩明けならレジューム(2002)]→台情報(2001)
	 * →シーンのonLoadEnd、続けて使用中アイテム(3003)・広告(5000)・リソース(5001)。失敗しても先へ進む。
	 */
	public void onSimulatorScene() {
		touchEventInvalid = true;
		loadLocalData();
		// Any earlier item thread is interrupted and replaced; the new one is started later, in
		// startItemThread.
		if (_itemThread != null) _itemThread.interrupt();
		_itemThread = new GPControlItemThread(this);
		// Resetting these makes a repeated start wait for a fresh case-info response, while
		// _appDataStarted is not reset, so the engine start data is handed over at most once per
		// controller.
		_itemReady = false;
		_loadEnded = false;
		send(_network.creCertReq(req -> {
			// The rest flag comes from leave(true); the resume callback clears it whatever the
			// response, so resume is sent only on the first start after a break.
			if (prefs().getBoolean(PREF_REST, false)) {
				send(_network.creResumeReq(res -> {
					prefs().edit().putBoolean(PREF_REST, false).apply();
					requestCaseInfo();
					return true;
				}, null));
			} else {
				requestCaseInfo();
			}
			return true;
		}, null));
	}

	private void requestCaseInfo() {
		send(_network.creGetCaseInfoReq(req -> {
			// Slump points are replaced only on success; on failure the points already held stay.
			if (req.isSuccess()) loadSlump(GPPlayStorage.getIns().getStr(GPPlayS.SLUMP_DATA));
			onLoaded();
			return true;
		}, null));
	}

	private void onLoaded() {
		// _loadEnded is read under the same lock in startAppDataIfReady; the scene call and the
		// sends happen outside it.
		synchronized (this) {
			_loadEnded = true;
		}
		GPSimulatorSceneBase s = scene();
		if (s != null) s.onLoadEnd();
		refreshPanel();
		startAppDataIfReady();
		// The item thread waits for the using-item list; the ad and resource requests are sent
		// without listeners.
		send(_network.creGetUsingItemListReq(req -> {
			startItemThread();
			return true;
		}, null));
		send(_network.creGetAdvDataReq(null, null));
		send(_network.creGetResourceReq(null, null));
		_handler.removeCallbacks(_playingTask);
		// Removing first keeps a repeated onLoaded from running two timers.
		_handler.postDelayed(_playingTask, PLAYING_INTERVAL);
	}

	/**
	 * 使用中リスト(3003)が届いてからアイテムスレッドを初期化して開始する。
	 * requestInitialize を先に済ませるので、run() が未初期化のまま startInit することはない。
	 */
	private void startItemThread() {
		GPPlayStorage ps = GPPlayStorage.getIns();
		// When no list has arrived, an empty one is stored so later readers find a list instead of
		// null.
		if (ps.getUsingItemList() == null) ps.setUsingItemList(new ArrayList<GPItem>());
		// Starts at most once per thread; with no simulator scene shown it returns before setting
		// _itemReady, so a later call can still start it.
		if (_itemReady || _itemThread == null || scene() == null) return;
		_itemThread.requestInitialize();
		_itemThread.start();
		_itemReady = true;
	}

	/** 遊技中通信(2003)。brk: 休憩の通知 */
	private void sendPlaying(boolean brk, GPNetworkListenerIF lis) {
		GPPlayStorage ps = GPPlayStorage.getIns();
		// The parameters are the break flag, the user's rotations, the RB count and then the BB
		// count, with RB before BB.
		send(_network.crePlayingReq(lis, new String[] {
			brk ? "1" : "0",
			String.valueOf(ps.getInt(GPPlayI.USR_PLY_ROT)),
			String.valueOf(ps.getInt(GPPlayI.USR_PLY_RB)),
			String.valueOf(ps.getInt(GPPlayI.USR_PLY_BB)) }));
	}

	/** 台を離れる（GPHall）: 休憩なら休憩通知、終了なら終了通信。応答後に lis */
	void leave(boolean rest, GPNetworkListenerIF lis) {
		// The timer is stopped first so no periodic send follows the leave message.
		_handler.removeCallbacks(_playingTask);
		if (rest) {
			// Counters and app data are on disk and the rest flag is set before the break notice
			// is sent, so the next onSimulatorScene restores them and sends resume.
			saveLocalData();
			prefs().edit().putBoolean(PREF_REST, true).apply();
			sendPlaying(true, lis);
		} else {
			requestTransShutdown(lis);
		}
	}

	/** 終了通信(2000)。遊技が終わるのでローカル保存を消す */
	public void requestTransShutdown(final GPNetworkListenerIF lis) {
		_handler.removeCallbacks(_playingTask);
		send(_network.creShutdownReq(req -> {
			// The save is cleared on any response, successful or not; the result is the
			// listener's, or true when there is no listener.
			prefs().edit().clear().apply();
			return lis == null || lis.onResponse(req);
		}, null));
	}

	/** 所持アイテムリスト(3001) */
	public void requestTransCarryItemList(GPNetworkListenerIF lis) {
		send(_network.creGetCarryItemListReq(lis, null));
	}

	/**
	 * アイテム使用(3002)。成功したら使用中リスト(3003)を取り直し、期限付きになったアイテムを
	 * アイテムスレッドへ渡してから lis を呼ぶ。
	 */
	public void requestTransUseItem(final GPItem item, final GPNetworkListenerIF lis) {
		send(_network.creUseItemReq(req -> {
			// On failure the using list is not fetched again and lis gets the failed response
			// directly.
			if (!req.isSuccess()) return lis == null || lis.onResponse(req);
			send(_network.creGetUsingItemListReq(res -> {
				// Falls back to the requested item when the refreshed list has no entry with its
				// id.
				final GPItem use = findUsingItem(item);
				// requestUseItem はスレッドの処理完了まで待つので、UIスレッドでは待たない
				new Thread(() -> {
					// If the thread is not ready, the use is not passed on, but lis still receives
					// the use response.
					if (_itemReady) {
						_itemThread.requestUseItem(use);
						// ボーナスカット(1100)は使っただけでは始まらない（状態変更要求待ち）ので、持込(105)と同じくボーナスでON。
						// 状態変更ではパネルが描き直されないので、オートボタンと同じく要求側で描き直す
						if (GPItem.getItemGenre(use) == GPItemGenre.BONUS_CUT) {
							GPSettingStorage.bonuscut = GPSettingStorage.convertBonusCut(GPBonusCut.BONUS);
							GPSettingStorage.save(_activity);
							_itemThread.requestChangeEffectState(GPItemGenre.BONUS_CUT, GPBonusCut.BONUS);
							_handler.post(() -> { if (scene() != null) scene().onPanelRefresh(); });
						}
					}
					// lis receives the 3002 response, not the 3003 one, on the main thread.
					if (lis != null) _handler.post(() -> lis.onResponse(req));
				}).start();
				return true;
			}, null));
			return true;
		}, new String[] { String.valueOf(item.getItemId()) }));
	}

	private GPItem findUsingItem(GPItem item) {
		List<GPItem> list = GPPlayStorage.getIns().getUsingItemList();
		if (list != null) {
			for (GPItem i : new ArrayList<GPItem>(list)) {
				if (i.getItemId() == item.getItemId()) return i;
			}
		}
		return item;
	}

	/** アイテム使用終了（FPでは送信しない手順） */
	public void requestTransUseItemEnd(GPNetworkListenerIF listener, String itemId) {
		send(_network.creUseItemEndReq(listener, new String[] { itemId }));
	}

	/** メダル購入(3000)。通信しないモードでは一定枚数をその場で貸し出す */
	public void requestTransBuy(final GPNetworkListenerIF lis) {
		send(_network.creBuyReq(req -> {
			// Offline, coins are credited when the response arrives: 0 coins become 50, and the
			// session coins also rise by 50.
			if (AppDef.IS_NO_COMMUNICATE && req.isSuccess()) {
				GPPlayStorage ps = GPPlayStorage.getIns();
				ps.addInt(GPPlayI.USR_COIN, OFFLINE_BUY_COIN);
				ps.addInt(GPPlayI.USR_PLY_COIN, OFFLINE_BUY_COIN);
			}
			if (req.isSuccess()) saveLocalData();
			return lis == null || lis.onResponse(req);
		}, null));
	}

	public void onDestroy() {
		_handler.removeCallbacks(_playingTask);
		_handler.removeCallbacks(_panelTask);
		// The purchase dialog is closed so it does not outlive the activity.
		if (_buyDialog != null && _buyDialog.isShowing()) _buyDialog.dismiss();
		if (_itemThread != null) _itemThread.interrupt();
		_itemReady = false;
	}

	//-------------------------------------------------------------
	// エンジンからのイベント
	//-------------------------------------------------------------

	/**
	 * エンジンの準備完了。台情報の読み込みも終わっていれば起動データを渡す
	 */
	public void onSimulatorReadied(String s) {
		synchronized (this) {
			_engineReady = true;
		}
		startAppDataIfReady();
	}

	/** 起動データ: 台情報のアプリデータ、無ければローカル保存、それも無ければエンジンの初期データ */
	private void startAppDataIfReady() {
		String data;
		synchronized (this) {
			// If the engine is ready first, this returns because _loadEnded is false, and onLoaded
			// passes later; _appDataStarted is set under the lock so two concurrent callers cannot
			// both pass.
			if (!_engineReady || !_loadEnded || _appDataStarted) return;
			_appDataStarted = true;
			data = GPPlayStorage.getIns().getStr(GPPlayS.INIT_CASE_APP_DATA);
			if (data.length() == 0) data = _savedAppData;
		}
		// takeOver is true only for data from case info or the local save; the engine's initial
		// data is sent with false.
		boolean takeOver = data.length() > 0;
		if (!takeOver) data = JniBridge.getInitialAppData();
		JniBridge.onGPStartAppData(data, takeOver);
	}

	/** ベット。持ちメダルが足りなければ購入を勧めて false（結果は JniBridge.onGPBuyMedal） */
	public boolean onMachineBet(int medalNum) {
		synchronized (this) {
			GPPlayStorage ps = GPPlayStorage.getIns();
			// With 3 coins a bet of 3 passes and leaves 0, while a bet of 3 with 2 coins falls
			// through to the purchase prompt; a bet takes coins from the user and adds them to the
			// machine's IN.
			if (medalNum <= ps.getInt(GPPlayI.USR_COIN)) {
				ps.addInt(GPPlayI.USR_COIN, -medalNum);
				ps.addInt(GPPlayI.USR_PLY_COIN, -medalNum);
				ps.addInt(GPPlayI.DAI_DAY_IN, medalNum);
				refreshPanel();
				return true;
			}
			// Only the first failing bet with no purchase pending opens the dialog; later ones
			// return false silently until endBuy.
			if (_buying) return false;
			_buying = true;
		}
		// Posted because the bet arrives off the UI thread and the dialog must be built on it.
		_handler.post(this::showBuyDialog);
		return false;
	}

	private void showBuyDialog() {
		_buyDialog = new AlertDialog.Builder(_activity)
			.setTitle("メダル購入")
			.setMessage("メダルがありません。\nメダルを購入しますか？")
			.setCancelable(false)
			.setPositiveButton("購入する", (d, w) -> requestTransBuy(req -> {
				// A failed purchase is reported to the engine as a cancel, so the engine hears the
				// outcome in every case.
				endBuy(!req.isSuccess());
				return true;
			}))
			.setNegativeButton("やめる", (d, w) -> endBuy(true))
			.show();
	}

	private void endBuy(boolean cancel) {
		synchronized (this) {
			_buying = false;
		}
		JniBridge.onGPBuyMedal(cancel);
	}

	/** ゲーム開始（回転数はボーナス中を除いて数える） */
	public synchronized void onMachineReelStart(boolean outsign, String appData) {
		// The app data is kept even during a bonus, so the next save carries it.
		_appData = appData;
		// No rotation counter moves during a bonus, so DAI_BNS_ROT at bonus start equals the games
		// since the last bonus.
		if (_bonus != GPBonus.NONE) return;
		GPPlayStorage ps = GPPlayStorage.getIns();
		ps.addInt(GPPlayI.DAI_DAY_ROT, 1);
		ps.addInt(GPPlayI.DAI_BNS_ROT, 1);
		ps.addInt(GPPlayI.USR_PLY_ROT, 1);
		ps.addInt(GPPlayI.USR_PLY_BNS_ROT, 1);
		refreshPanel();
	}

	/** リール停止。最後のリールでゲーム終了: スランプ記録とローカル保存 */
	public synchronized void onMachineReelStop(int index, boolean outView, String appData) {
		_appData = appData;
		// Reels 0 and 1 only record app data; index 2 or higher ends the game.
		if (index < LAST_REEL) return;
		int rot = getDaiTotalRot();
		// With DAI_DAY_ROT at 120, 120 % 10 == 0, so a point is added unless the last point is
		// already at 120; because bonus games do not raise the count, the check stops repeated
		// points at 120 during a bonus.
		if (rot % SLUMP_STEP == 0 && (_slump.isEmpty() || _slump.get(_slump.size() - 1).rot != rot)) addSlump();
		saveLocalData();
	}

	/** 筐体側での貸し出し（払い出しではないのでOUTに数えない） */
	public synchronized void onMachineProduct(int moneyNum) {
		GPPlayStorage ps = GPPlayStorage.getIns();
		ps.addInt(GPPlayI.USR_COIN, moneyNum);
		ps.addInt(GPPlayI.USR_PLY_COIN, moneyNum);
		refreshPanel();
	}

	/** 払い出し。持ちメダルとOUTに加える（0枚以下は受け付けない） */
	public synchronized boolean onMachineMedalPlus(int num, String appData) {
		_appData = appData;
		// Returns false and adds nothing for 0 or fewer, although the app data is still updated.
		if (num <= 0) return false;
		GPPlayStorage ps = GPPlayStorage.getIns();
		ps.addInt(GPPlayI.USR_COIN, num);
		ps.addInt(GPPlayI.USR_PLY_COIN, num);
		ps.addInt(GPPlayI.DAI_DAY_OUT, num);
		// Payouts during a bonus add up for the history entry.
		if (_bonus != GPBonus.NONE) _bonusPay += num;
		refreshPanel();
		return true;
	}

	public synchronized void onMachineBonusStart(GPBonus type, String outsign, int value) {
		// A NONE start and a start during a running bonus are ignored, so the first type holds
		// until bonus end.
		if (type == GPBonus.NONE || _bonus != GPBonus.NONE) return;
		GPPlayStorage ps = GPPlayStorage.getIns();
		_bonus = type;
		// With DAI_BNS_ROT at 237 when a BIG starts, its history entry records 237.
		_bonusRot = ps.getInt(GPPlayI.DAI_BNS_ROT);
		_bonusPay = 0;
		switch (type) {
		case BIG:
			ps.addInt(GPPlayI.DAI_DAY_BB, 1);
			ps.addInt(GPPlayI.USR_PLY_BB, 1);
			break;
		case REG:
			ps.addInt(GPPlayI.DAI_DAY_RB, 1);
			ps.addInt(GPPlayI.USR_PLY_RB, 1);
			break;
		// Any type other than BIG or REG counts as AT.
		default:
			ps.addInt(GPPlayI.DAI_DAY_AT, 1);
			ps.addInt(GPPlayI.USR_PLY_AT, 1);
			break;
		}
		// 次のボーナスまで効くアイテム（モーニング・1302・1303）はここで終了
		_onBonusItemMorning = true;
		setOnItem(1302, true);
		setOnItem(1303, true);
		refreshPanel();
	}

	/** ボーナス終了: 履歴を1件加え（新しい順）、ボーナス間の回転数を0に戻す */
	public synchronized void onMachineBonusEnd(GPBonus type, String outsign) {
		if (_bonus == GPBonus.NONE) return;
		int image = (_bonus == GPBonus.BIG) ? 0 : (_bonus == GPBonus.REG) ? 1 : 2;
		_history.add(0, new GPBonusHistory(_bonusRot, _bonusPay, image));
		while (_history.size() > HISTORY_MAX) _history.remove(_history.size() - 1);
		GPPlayStorage ps = GPPlayStorage.getIns();
		// Both since-bonus counters are reset only after the history entry has taken the value.
		ps.setInt(GPPlayI.DAI_BNS_ROT, 0);
		ps.setInt(GPPlayI.USR_PLY_BNS_ROT, 0);
		_bonus = GPBonus.NONE;
		// A slump point is recorded at every bonus end, whatever the 10-rotation step.
		addSlump();
		saveLocalData();
		refreshPanel();
	}

	public synchronized void onMachineRoundChange(String appData) {
		_appData = appData;
		saveLocalData();
	}

	/** ネットロック: アプリデータを保存し、遊技中通信の応答までロックする */
	public void onMachineNetLock(String bonusAppData) {
		synchronized (this) {
			_appData = bonusAppData;
			saveLocalData();
		}
		// The lock is set outside the synchronized block and cleared by the playing response
		// listener.
		_netLock = true;
		sendPlaying(false, req -> {
			_netLock = false;
			return true;
		});
	}

	public boolean isNetLook() { return _netLock; }

	public void onDirectHit() { _onDirectItem = true; }

	//-------------------------------------------------------------
	// 遊技データ
	//-------------------------------------------------------------

	public int getDaiTotalRot() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_ROT); }
	public int getDaiTotalBigNum() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_BB); }
	public int getDaiTotalRegNum() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_RB); }
	public int getDaiTotalExNum() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_AT); }
	public int getInNum() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_IN); }
	public int getOutNum() { return GPPlayStorage.getIns().getInt(GPPlayI.DAI_DAY_OUT); }
	/** 差枚数（OUT - IN） */
	public int getPay() { return getOutNum() - getInNum(); }
	public int getUserTotalRot() { return GPPlayStorage.getIns().getInt(GPPlayI.USR_PLY_ROT); }
	public int getTotalMedal() { return GPPlayStorage.getIns().getInt(GPPlayI.USR_COIN); }

	public synchronized List<GPBonusHistory> getBonusHistoryListForView() {
		// Returns a copy so views can iterate without holding the lock.
		return new ArrayList<GPBonusHistory>(_history);
	}

	public synchronized List<GPSlumpData> getSlumpDataListForView() {
		return new ArrayList<GPSlumpData>(_slump);
	}

	private synchronized void addSlump() {
		_slump.add(new GPSlumpData(getDaiTotalRot(), getPay()));
		while (_slump.size() > SLUMP_MAX) _slump.remove(0);
	}

	/** 台情報のスランプデータ（回転数, 差枚数 の数値の並び）を読む */
	private synchronized void loadSlump(String data) {
		_slump.clear();
		List<Integer> v = new ArrayList<Integer>();
		// Splits on any run of characters other than digits and '-', so "10,-5 20,3" gives (10,-5)
		// and (20,3); empty tokens are skipped, and tokens such as "-" are logged and skipped.
		for (String t : data.split("[^0-9-]+")) {
			try {
				if (t.length() > 0) v.add(Integer.parseInt(t));
			} catch (NumberFormatException e) {
				LogUtil.e(TAG, "スランプデータ不正 " + t);
			}
		}
		// A trailing odd value has no pair and is dropped.
		for (int i = 0; i + 1 < v.size(); i += 2) {
			_slump.add(new GPSlumpData(v.get(i), v.get(i + 1)));
		}
		while (_slump.size() > SLUMP_MAX) _slump.remove(0);
	}

	/** JniBridge.getRandNext 用の乱数（0～2、それ以外は null） */
	public GPRand getRand(int index) {
		// Any index outside 0 to 2 gives null.
		return (index >= 0 && index < _rand.length) ? _rand[index] : null;
	}

	/** 設定: 設定アイテム効果中はその値、次に台の設定。台情報が無ければ(オフライン) 1～6 を抽選 */
	public synchronized int getSetting() {
		GPPlayStorage ps = GPPlayStorage.getIns();
		// ITEM_SETTING wins when it is 1 or more; offline with both at 0, a random 1 to 6 is
		// stored in SETTING so later calls return the same value.
		int setting = ps.getInt(GPPlayI.ITEM_SETTING);
		if (setting < 1) setting = ps.getInt(GPPlayI.SETTING);
		if (setting < 1) {
			setting = 1 + _random.nextInt(6);
			ps.setInt(GPPlayI.SETTING, setting);
		}
		return setting;
	}

	public int getAvatarID() { return GPAvatar.getIns().getAvatarId(); }
	/** 装着中アバターのアイテム効果種別（なしは 0） */
	public int getAvatarItemStatus() { return GPAvatar.getIns().getItemStatus(); }

	//-------------------------------------------------------------
	// アイテム関連の状態
	//-------------------------------------------------------------

	/** 今のオートプレイ状態（アイテムスレッドが GPPlayStorage に置いたもの） */
	public GPAutoPlay getAutoPlayState() {
		GPItemState<?> s = GPPlayStorage.getIns().getItemState(GPItemGenre.AUTO);
		Object state = (s != null) ? s.getEffectState() : null;
		// A missing state or any value that is not a GPAutoPlay reads as OFF.
		return (state instanceof GPAutoPlay) ? (GPAutoPlay)state : GPAutoPlay.OFF;
	}

	/** オートプレイの操作をアイテムスレッドへ渡す（初期化前は受け付けない） */
	public void requestAutoplay(GPAutoPlayOpe ope) {
		// Before the thread is ready, operations are logged and dropped.
		if (_itemReady) {
			_itemThread.requestAutoplay(ope);
		} else {
			LogUtil.i(TAG, "アイテムスレッド初期化前のオートプレイ操作 " + ope);
		}
	}

	public GPBonusCutType getBonusCutType() {
		return GPSettingStorage.convertBonusCutType(GPSettingStorage.bonuscuttype);
	}

	public void changeBonusCutType(GPBonusCutType type) {
		// The setting is converted to its stored form, persisted, and only then reported to the
		// listener.
		GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(type);
		GPSettingStorage.save(_activity);
		_listener.onGPChangeBonusCutType(type);
	}

	public boolean getDispBonusCutView() { return _dispBonusCutView; }
	public void dispBonusCutView(boolean isVisible) { _dispBonusCutView = isVisible; }

	public boolean isOnDirectItem() { return _onDirectItem; }
	public void setOnDirectItem(boolean b) { _onDirectItem = b; }
	public boolean isOnBonusItemMorning() { return _onBonusItemMorning; }
	public void setOnBonusItemMorning(boolean b) { _onBonusItemMorning = b; }

	public boolean isOnItem(int itemCode) {
		synchronized (_onItems) {
			return _onItems.contains(itemCode);
		}
	}

	public void setOnItem(int itemCode, boolean b) {
		synchronized (_onItems) {
			if (b) _onItems.add(itemCode);
			else _onItems.remove(itemCode);
		}
	}

	/** 台がイベントのモーニング中か（台情報の morning が空・0 以外） */
	public boolean isEventMorning() {
		String m = GPPlayStorage.getIns().getStr(GPPlayS.DAI_MORNING);
		return m.length() > 0 && !"0".equals(m);
	}

	//-------------------------------------------------------------
	// ポップアップ・ダイアログ
	//-------------------------------------------------------------

	public void onOpenPopup(String name) {
		LogUtil.d(TAG, "popup open " + name);
		// Closing any popup resumes play whatever its name, while opening pauses for every name
		// except the item screen.
		pauseEngine(!ITEM_POPUP.equals(name));
	}

	public void onClosePopupAndPlay(String name) {
		LogUtil.d(TAG, "popup close " + name);
		pauseEngine(false);
	}

	public void onOpenNewsDialog() { onOpenPopup("news"); }
	public void onDismissNewsDialog() { onClosePopupAndPlay("news"); }

	/** エンジン(SysMng)の一時停止・再開。状態が変わる時だけ */
	private void pauseEngine(boolean pause) {
		synchronized (this) {
			// The flag is tested and set under the lock, so only a caller that changes the state
			// touches SysMng, and a repeated pause does nothing.
			if (_paused == pause) return;
			_paused = pause;
		}
		// The engine is reached only through sy014001; for other activities, or with a null
		// SysMng, only the flag changes.
		if (_activity instanceof sy014001) {
			SysMng sm = ((sy014001)_activity).getSysMng();
			if (sm == null) return;
			if (pause) sm.onPause();
			else sm.onResume();
		}
	}

	/** ポップアップ・ダイアログのために遊技を止めているか */
	public boolean isPlayStopped() {
		return _paused;
	}

	public boolean isPopupVisible() {
		GPSimulatorSceneBase s = scene();
		// Also true while the scene shows a popup that does not pause play, such as the item
		// screen.
		return _paused || (s != null && s.isOpenPopup());
	}

	/** ランキングダイアログ（登録はエンジン側のランキング画面で行う。閲覧はランキングサイトから読み込んで表示する） */
	public Dialog rankingDialog(boolean regist) {
		final AlertDialog dialog = new AlertDialog.Builder(_activity)
			.setTitle(regist ? "ランキング登録" : "ランキング閲覧")
			.setMessage(regist ? "ランキングへの登録はゲーム内のランキング画面から行えます。" : "読み込み中…")
			.setPositiveButton("OK", null)
			.create();
		if (!regist) {
			// The site is read off the UI thread and the message is swapped in on the main thread;
			// any exception gives the fixed connection-error text.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String text;
					try {
						sy014001.browseRanking(GPSysStorage.rankingUrl + "browse");
						text = rankingText("月間", sy014001.mMonthlyRanking) + rankingText("週間", sy014001.mWeeklyRanking)
							+ "来場者数 " + sy014001.mRankingVistorNum;
					} catch (Exception e) {
						text = "ランキングサイトに接続できません。";
					}
					final String message = text;
					_handler.post(new Runnable() {
						@Override
						public void run() { dialog.setMessage(message); }
					});
				}
			}).start();
		}
		return dialog;
	}

	/** 1期間分のランキング（順位・名前・値） */
	private static String rankingText(String span, String[][] rows) {
		StringBuilder sb = new StringBuilder(span).append("ランキング\n");
		if (rows.length == 0) sb.append("ランキングはありません\n");
		// Each row shows columns 0, 1 and 3; column 2 is not shown.
		for (String[] r : rows) sb.append(r[0]).append("位 ").append(r[1]).append(' ').append(r[3]).append('\n');
		return sb.append('\n').toString();
	}

	//-------------------------------------------------------------
	// ローカル保存データ
	//-------------------------------------------------------------

	private SharedPreferences prefs() {
		return _activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static long crc(String s) {
		CRC32 c = new CRC32();
		// The save and the check both hash through here with the same default charset, so they
		// agree.
		c.update(s.getBytes());
		return c.getValue();
	}

	/** 保存データを項目に分ける。壊れていれば null */
	private static String[] parse(SharedPreferences p) {
		String d = p.getString(PREF_DATA, null);
		// A missing CRC reads as -1, which no CRC32 value (0 to 2^32-1) can equal, so the save is
		// rejected.
		if (d == null || p.getLong(PREF_CRC, -1) != crc(d)) return null;
		// The limit keeps commas inside the trailing app data in the last part: 14 keys give 15
		// parts.
		String[] v = d.split(",", SAVE_KEYS.length + 1);
		if (v.length != SAVE_KEYS.length + 1) return null;
		try {
			// The numbers are only checked here; loadLocalData parses them again.
			for (int i = 0; i < SAVE_KEYS.length; i++) Integer.parseInt(v[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}

	/** ローカル保存データが無いか、正常なら true */
	public boolean checkLocalSaveData() {
		SharedPreferences p = prefs();
		// Absent data counts as valid.
		return !p.contains(PREF_DATA) || parse(p) != null;
	}

	private synchronized void loadLocalData() {
		String[] v = parse(prefs());
		// A corrupt or absent save leaves the storage and the app data untouched.
		if (v == null) return;
		GPPlayStorage ps = GPPlayStorage.getIns();
		for (int i = 0; i < SAVE_KEYS.length; i++) ps.setInt(SAVE_KEYS[i], Integer.parseInt(v[i]));
		_savedAppData = v[SAVE_KEYS.length];
		_appData = _savedAppData;
	}

	private synchronized void saveLocalData() {
		GPPlayStorage ps = GPPlayStorage.getIns();
		StringBuilder sb = new StringBuilder();
		for (GPPlayI k : SAVE_KEYS) sb.append(ps.getInt(k)).append(',');
		// Null app data is saved as an empty string.
		sb.append(_appData == null ? "" : _appData);
		String d = sb.toString();
		// The data and its CRC go in one edit, so apply commits them together.
		prefs().edit().putString(PREF_DATA, d).putLong(PREF_CRC, crc(d)).apply();
	}
}

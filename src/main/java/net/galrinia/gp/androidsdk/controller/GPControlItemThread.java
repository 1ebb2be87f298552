/*
 * Runs a background worker that owns the state of play items: which genres are in use, each
 * genre's current effect value, and the list of items in use. Other threads call requestUseItem,
 * requestChangeEffectState or requestAutoplay. Each of these queues a request under this object's
 * monitor, wakes the worker, and blocks until the worker marks the request done. About once a
 * second, and sooner when woken, the worker applies queued requests and ends items by limit time
 * or by controller and storage flags. It then publishes cloned states and a sorted copy of the
 * in-use list to GPPlayStorage, asks the scene to refresh or repaint, and mirrors effect changes
 * to the listener and GPDataStorage. startInit must complete before any request is made, because
 * the queues and the state map are created there.
 */
package net.galrinia.gp.androidsdk.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlayOpe;
import net.galrinia.gp.androidsdk.controller.enums.GPAwakening;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutView;
import net.galrinia.gp.androidsdk.controller.enums.GPEmperor;
import net.galrinia.gp.androidsdk.controller.enums.GPGeneralEffect;
import net.galrinia.gp.androidsdk.controller.enums.GPItemGenre;
import net.galrinia.gp.androidsdk.controller.enums.GPReachCut;
import net.galrinia.gp.androidsdk.controller.enums.GPTripleThree;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * アイテム制御スレッド
 *
 */
public class GPControlItemThread extends Thread {

	// スレッドループ処理周期
	private static final int LOOP_INTERVAL = 1000;

	/** 弊社ツール側とのEvent Listener  */
	private GPControllerListenerIF	_simListener;
	/**
	 * Scene of the controller's activity; it receives the item and panel refresh callbacks and the
	 * bonus-cut view toggle. It is set only by requestInitialize.
	 */
	private GPSimulatorSceneBase _simSceneBase;

	/**
	 * Source of the listener, activity, avatar status and the per-item flags that expireProcess
	 * polls; it also receives item-end reports.
	 */
	private GPController _controller;

	/** 使用するアイテムリスト */
	private List<GPItem> _usingList;

	/**
	 * Pending item uses, guarded by this object's monitor. requestUseItem fills the list and the
	 * worker drains it on each pass.
	 */
	private List<ItemUseRequest> _useRequest;

	/**
	 * Pending effect changes from requestChangeEffectState and requestAutoplay, guarded and
	 * drained like _useRequest. For the AUTO genre the carried state may be a GPAutoPlayOpe, which
	 * the worker converts to a GPAutoPlay before applying it.
	 */
	private List<EffectChangeRequest<? extends GPEffectState>> _changeRequest;

	/** アイテム使用状態保持 */
	Map<GPItemGenre, GPItemState<? extends GPEffectState>> _itemStateMap;

	/**
	 * Stores only the controller; the listener and scene come from requestInitialize, and the
	 * queues and state map come from startInit.
	 */
	public GPControlItemThread (GPController controller) {
		_controller = controller;
	}

	/**
	 * 初期処理リクエスト<br>
	 * シミュレータActivityから当メソッドを呼び出して初期処理を開始する
	 */
	public void requestInitialize() {
		// Listener and scene are captured here and nowhere else, so the deferred startInit that
		// run performs also depends on this method having been called. If GPPlayStorage has no
		// using list yet, startInit returns early and run completes initialization later.
		_simListener = _controller.getListenerInstance();
		_simSceneBase = (GPSimulatorSceneBase)_controller.getActivity().getScene();
		startInit();
	}

	/**
	 * スレッドメインループ
	 */
	@Override
	public void run() {
		// スレッド名を付加
		setName(getClass().getSimpleName());

		// A null list means startInit has not yet succeeded. The thread then polls storage once
		// per LOOP_INTERVAL until the list appears, and an interruption during this wait ends the
		// thread without initializing.
		if(_usingList == null) {
			// 使用中アイテムリストがGPPlayStorageにセットされるまで待機
			while( GPPlayStorage.getIns().getUsingItemList() == null ) {

				try {
					sleep(LOOP_INTERVAL);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt status, so it is set
					// again before the thread returns.
					interrupt();
					LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb", e);

					// スレッド終了
					return;
				}

			}
			startInit();
		}

		LogUtil.d(getClass().getSimpleName(), "main loop\u958b\u59cb");
		// Each pass handles requests under the lock, then ends items and refreshes the view
		// outside it. interrupted() also clears the status it reads.
		while(!interrupted()) {
			boolean isItemChange = false;
			boolean isReChange = false;

			// Holding this monitor keeps the request methods from adding to the queues while they
			// are iterated and cleared; every queued request's effect is applied inside this
			// block.
			synchronized (this) {
				//アイテム使用リクエスト処理
				if( _useRequest.size() > 0 ) {
					// Each item is added to the thread's list and its genre's state is marked in
					// use before effectUseOn runs, so effectUseOn's scan of _usingList already
					// sees this item. A genre missing from _itemStateMap gives a null state here.
					for( ItemUseRequest req : _useRequest ) {
						GPItem item = req.item;

						// 使用アイテムリストに追加
						_usingList.add(item);

						// アイテム使用状態保持
						GPItemState<? extends GPEffectState> itemState = _itemStateMap.get(GPItem.getItemGenre(item));
						itemState.setUsing(true);
						itemState.setItem(item);

						// ON用エフェクト処理
						effectUseOn(itemState);

						// リクエスト完了
						synchronized (req) {
							// done is set and notified under the request's own monitor, matching
							// the waiting loop in requestUseItem. Callers release this object's
							// monitor before locking the request, so the two locks are never taken
							// in opposite orders.
							req.done = true;
							req.notifyAll();
						}
					}

					// リクエストリスト消し込み
					_useRequest.clear();

					// アイテム使用リクエストを処理したことを表すフラグ
					isItemChange = true;
				}

				//アイテムエフェクト状態変更リクエスト処理
				if( _changeRequest.size() > 0 ) {
					// Every request is completed whether or not it was applied, so no caller is
					// left waiting.
					for( EffectChangeRequest<? extends GPEffectState> req : _changeRequest ) {
						boolean isChange = false;
						EffectChangeRequest<? extends GPEffectState> changeReq = req;
						GPItemState<? extends GPEffectState> itemState = _itemStateMap.get(req.genre);
						// AUTO requests carry an operation, not a target state. ON computes a
						// target for both the AUTO and AUTO_BRING states; ON_OFF does the same
						// only while AUTO's effect is OFF, acting as a toggle. Any other case
						// leaves both at OFF, which turns autoplay off.
						if( req.genre == GPItemGenre.AUTO ) {
							if( req.effectState instanceof GPAutoPlayOpe ) {
								GPAutoPlayOpe opeTmp = (GPAutoPlayOpe)req.effectState; 
								GPAutoPlay autoTmpSelf = GPAutoPlay.OFF;
								if( opeTmp == GPAutoPlayOpe.ON ) {
									autoTmpSelf = checkAutoPlayOnState((GPItemState<GPAutoPlay>)itemState);
								} else if( opeTmp == GPAutoPlayOpe.ON_OFF && itemState.getEffectState() == GPAutoPlay.OFF ) {
									autoTmpSelf = checkAutoPlayOnState((GPItemState<GPAutoPlay>)itemState);
								}
								// The paired bring state is evaluated with the same rule, so a
								// bring item can raise the level even when no AUTO item is in use.
								GPItemState<? extends GPEffectState> itemStateBring = _itemStateMap.get(GPItemGenre.AUTO_BRING);
								GPAutoPlay autoTmpBring = GPAutoPlay.OFF;
								if( opeTmp == GPAutoPlayOpe.ON ) {
									autoTmpBring = checkAutoPlayOnState((GPItemState<GPAutoPlay>)itemStateBring);
								} else if( opeTmp == GPAutoPlayOpe.ON_OFF && itemState.getEffectState() == GPAutoPlay.OFF ) {
									autoTmpBring = checkAutoPlayOnState((GPItemState<GPAutoPlay>)itemStateBring);
								}
								// The value with the larger ordinal in GPAutoPlay's declaration
								// order wins, and ties go to AUTO's own value. For example, with
								// ON and only a non-1102 bring item in use, self is NORMAL and
								// bring is NONSTOP, and whichever of those two is declared later
								// is applied.
								GPAutoPlay autoTmp = autoTmpSelf.ordinal() < autoTmpBring.ordinal() ? autoTmpBring : autoTmpSelf;
								// The request is replaced by a concrete GPAutoPlay so that
								// effectChange can cast it. The change is applied even if no
								// autoplay item is in use.
								changeReq = new EffectChangeRequest<GPAutoPlay>(GPItemGenre.AUTO, autoTmp);
								isChange = true;
							} else {
								// A state for AUTO that is not an operation is logged and not
								// applied, but the request is still marked done.
								LogUtil.e(getClass().getSimpleName(), "\u30aa\u30fc\u30c8\u30d7\u30ec\u30a4\u72b6\u614b\u5909\u66f4\u306e\u547c\u3073\u51fa\u3057\u30a8\u30e9\u30fc");
							}
						} else if( req.genre == GPItemGenre.BONUS_CUT ) {
							// Bonus-cut changes are accepted while either the normal or the bring
							// bonus-cut state is in use, or while the avatar status is 1100.
							// Otherwise the request is dropped without a log entry.
							GPItemState<GPBonusCut> itemStateBring = (GPItemState<GPBonusCut>)_itemStateMap.get(GPItemGenre.BONUS_CUT_BRING);

							// 通常・連動どちらかの使用中、またはアバターアイテム1100装着中
							if( itemState.isUsing() || itemStateBring.isUsing() || _controller.getAvatarItemStatus() == 1100 ) {
								isChange = true;
							}
						} else {
							// All other genres accept a change only while their own state is in
							// use; otherwise the attempt is logged and ignored.
							if( itemState.isUsing() == false ) {
								LogUtil.i(getClass().getSimpleName(), "\u72b6\u614b\u5909\u66f4\u306e\u547c\u3073\u51fa\u3057\u30a8\u30e9\u30fc genre:" + req.genre + ", effect:" + req.effectState);
							} else {
								isChange = true;
							}
						}

						// リクエスト完了
						if( isChange ) {
							// changeReq is the original request except for AUTO, where it is the
							// converted one.
							effectChange(changeReq.genre, changeReq.effectState);
						}
						synchronized (req) {
							req.done = true;
							req.notifyAll();
						}

					}

					// リクエストリスト消し込み
					_changeRequest.clear();
				}
			}

			// effect終了処理(有効期限・OFFエフェクト・連動アイテムの状態変更)
			ExpireResult expireResult = expireProcess();

			// 状態の取得
			boolean isSetChange = isItemChange;
			// An ended item forces the same full refresh as a new use, while an item still running
			// only needs a repaint so that remaining times update. Use requests processed on this
			// pass also force a refresh even when nothing ended.
			if( expireResult == ExpireResult.EXPIRE_ITEM) {
				isSetChange = true;
			} else if( expireResult == ExpireResult.USING_ITEM) {
				isReChange = true;
			}

			// アイテム使用/アイテム切れならリフレッシュ、使用中アイテムありなら再描画
			if( isSetChange ) {
				// A full refresh republishes every state and the sorted in-use list before the
				// scene reloads its item and panel views, so the scene reads current data.
				updateItemStateForView();
				//アイテム情報更新、GPController側にアイテムが使用中であることを伝える
				updateUsingItemListForView();
				_simSceneBase.onItemRefresh();
				_simSceneBase.onPanelRefresh();
			} else if( isReChange ) {
				// Only states are republished here, since the in-use list did not change.
				updateItemStateForView();
				_simSceneBase.onItemRePaint();
			}

			// 最後に指定ミリ秒間待機
			synchronized (this) {
				try {
					// wait releases the monitor so requesters can enqueue, and their notifyAll
					// ends the wait early. Otherwise the pass repeats after up to LOOP_INTERVAL
					// milliseconds.
					wait(LOOP_INTERVAL);
				} catch (InterruptedException e) {
					interrupt();
					LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb", e);
					return;
				}
			}

			
		}
		
		if(interrupted()) {
			LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb");
		}
	}

	/**
	 * A requested change for one genre. The worker writes done and the caller reads it only under
	 * this object's monitor.
	 */
	private class EffectChangeRequest<T extends GPEffectState> {
		GPItemGenre genre;
		T effectState;
		boolean done;
		EffectChangeRequest( GPItemGenre genre, T effectState ) {
			this.genre = genre;
			this.effectState = effectState;
			this.done = false;
		}
	}

	/**
	 * A request to put one item into use, completed the same way as EffectChangeRequest.
	 */
	private class ItemUseRequest {
		GPItem item;
		boolean done;
		ItemUseRequest( GPItem item ) {
			this.item = item;
			this.done = false;
		}
	}

	/**
	 * アイテムの使用<br>
	 * シミュレータActivityからこのメソッドを呼び出すことでアイテムの使用を行う
	 * @param item 使用アイテム
	 */
	public void requestUseItem(GPItem item) {

		// Blocks the caller until the worker has applied the item on its next pass, which
		// notifyAll usually starts at once. _useRequest exists only after startInit has run.
		ItemUseRequest req = new ItemUseRequest(item);

		synchronized(this) {
			_useRequest.add(req);

			// スレッドへ処理を通知
			notifyAll();
		}

		// リクエストの完了を待機
		synchronized(req) {
			// The loop rechecks done so that it survives spurious wakeups and skips waiting when
			// the worker finished before this block was entered.
			while( req.done == false ) {
				try {
					req.wait();
				} catch (InterruptedException e) {
					// On interruption the caller stops waiting and returns, but the request stays
					// queued and the worker still applies it.
					Thread.currentThread().interrupt();
					LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb", e);
					return;
				}
			}
		}//synchronized
	}

	/**
	 * Queues a change of one genre's effect state and blocks until the worker has decided on it.
	 * The change is applied only if the genre's rules in run accept it, and the caller is not told
	 * which way the decision went.
	 */
	public <T extends GPEffectState> void requestChangeEffectState( GPItemGenre genre, T effectState ) {
		EffectChangeRequest<T> req = new EffectChangeRequest<T>(genre, effectState);
		synchronized(this) {
			_changeRequest.add(req);

			// スレッドへ処理を通知
			notifyAll();
		}

		// リクエストの完了を待機
		synchronized(req) {
			while( req.done == false ) {
				try {
					req.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb", e);
					return;
				}
			}
		}//synchronized
	}

	/**
	 * Same as requestChangeEffectState for the AUTO genre, but it carries an operation that the
	 * worker turns into a concrete GPAutoPlay level.
	 */
	public void requestAutoplay( GPAutoPlayOpe autoplayOpe ) {
		EffectChangeRequest<GPAutoPlayOpe> req = new EffectChangeRequest<GPAutoPlayOpe>(GPItemGenre.AUTO, autoplayOpe);
		synchronized(this) {
			_changeRequest.add(req);

			// スレッドへ処理を通知
			notifyAll();
		}

		// リクエストの完了を待機
		synchronized(req) {
			while( req.done == false ) {
				try {
					req.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LogUtil.i(getClass().getSimpleName(), "\u30b9\u30ec\u30c3\u30c9\u30ad\u30e3\u30f3\u30bb\u30eb", e);
					return;
				}
			}
		}//synchronized
	}


	//---- ・・・・・　以下、スレッドで処理される　　・・・・・ ----//

	/**
	 * 初期設定
	 */
	private void startInit() {
		// ローカル変数に使用中アイテムのリストを入れる。
		
		// DATAにまだ使用中リストはできていなかった場合
		if( GPPlayStorage.getIns().getUsingItemList() == null ) {
			// Nothing is initialized yet; run retries once the list exists.
			return;
		}
		LogUtil.d(getClass().getSimpleName(), "startInit\u958b\u59cb");
		
		// DATA側のGPItemリストはスレッド外から変更処理をするので、コピーを持つ。
		_usingList = new ArrayList<GPItem>(GPPlayStorage.getIns().getUsingItemList());
		// The queues are created here, so a request made before this point would find them null.
		_useRequest = new ArrayList<ItemUseRequest>();
		_changeRequest = new ArrayList<EffectChangeRequest<? extends GPEffectState>>();

		// One state per handled genre, each starting at its type's OFF value. An EnumMap iterates
		// in the enum's declaration order, which fixes the order in which expireProcess and
		// updateItemStateForView visit genres.
		_itemStateMap = new EnumMap<GPItemGenre, GPItemState<? extends GPEffectState>>(GPItemGenre.class);
		_itemStateMap.put(GPItemGenre.AUTO, new GPItemState<GPAutoPlay>(GPAutoPlay.OFF));
		_itemStateMap.put(GPItemGenre.AUTO_BRING, new GPItemState<GPAutoPlay>(GPAutoPlay.OFF));
		_itemStateMap.put(GPItemGenre.BONUS_CUT, new GPItemState<GPBonusCut>(GPBonusCut.OFF));
		_itemStateMap.put(GPItemGenre.BONUS_CUT_BRING, new GPItemState<GPBonusCut>(GPBonusCut.OFF));
		_itemStateMap.put(GPItemGenre.REACH_CUT, new GPItemState<GPReachCut>(GPReachCut.OFF));
		_itemStateMap.put(GPItemGenre.TRIPLE_THREE, new GPItemState<GPTripleThree>(GPTripleThree.OFF));
		_itemStateMap.put(GPItemGenre.TRIPLE_THREE_BRING, new GPItemState<GPTripleThree>(GPTripleThree.OFF));
		_itemStateMap.put(GPItemGenre.SETTING, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemStateMap.put(GPItemGenre.MORNING, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemStateMap.put(GPItemGenre.RATEUP, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemStateMap.put(GPItemGenre.EMPEROR, new GPItemState<GPEmperor>(GPEmperor.OFF));
		_itemStateMap.put(GPItemGenre.EMPEROR_BRING, new GPItemState<GPEmperor>(GPEmperor.OFF));
		_itemStateMap.put(GPItemGenre.AWAKENING, new GPItemState<GPAwakening>(GPAwakening.OFF));
		_itemStateMap.put(GPItemGenre.ITEM_GENRE_1302, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemStateMap.put(GPItemGenre.ITEM_GENRE_1303, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));

		// Items already in use are replayed through effectInitial, which restores saved bonus-cut
		// and reach-cut settings instead of forcing them on. This must come before the checks
		// below, which read the in-use flags it sets.
		initialUseOnFromUsingList();

		// A saved bonus-cut setting is reset and persisted when neither bonus-cut state is in use
		// and the avatar status is not 1100, so a stale button value does not carry over into this
		// session.
		if( GPSettingStorage.bonuscut != GPSettingStorage.BonusCut.Off ) {
			// 使用中ボーナスカットが無ければOFF
			if( _itemStateMap.get(GPItemGenre.BONUS_CUT).isUsing() == false
				&& _itemStateMap.get(GPItemGenre.BONUS_CUT_BRING).isUsing() == false
				&& _controller.getAvatarItemStatus() != 1100 ) {
				GPSettingStorage.bonuscut = GPSettingStorage.BonusCut.Off;
				GPSettingStorage.save(_controller.getActivity());
			}
		}
		// The saved reach-cut flag is likewise cleared and persisted when no reach-cut item is in
		// use.
		if( GPSettingStorage.reachcut ) {
			// 使用中リーチカットが無ければOFF
			if( _itemStateMap.get(GPItemGenre.REACH_CUT).isUsing() == false ) {
				GPSettingStorage.reachcut = false;
				GPSettingStorage.save(_controller.getActivity());
			}
		}


		// アイテム情報更新（表示）
		updateItemStateForView();
		//アイテム情報更新、GPController側にアイテムが使用中であることを伝える
		updateUsingItemListForView();
		// States and the list are published before onItemRefresh, so the scene draws from
		// initialized data. The panel refresh that run uses is not called here.
		_simSceneBase.onItemRefresh();
		// 画面のタッチを有効にする
		_controller.touchEventInvalid = false;
	}

	/**
	 * Outcome of one expiry pass; run uses it to choose between a full refresh, a repaint, or
	 * nothing.
	 */
	private enum ExpireResult {
		NO_USE_ITEM,
		USING_ITEM,
		EXPIRE_ITEM;
	}
	/**
	 * 使用中アイテムの終了処理
	 * 残り時間を更新し、終了条件を満たしたアイテムのエフェクトをOFFにして使用中リストから外す。
	 */
	private ExpireResult expireProcess() {

		// The current time is the system clock shifted by the storage's correction, so limits are
		// compared against corrected time.
		GPPlayStorage playStorage = GPPlayStorage.getIns();

		//現在時刻を取得
		long nowTime = System.currentTimeMillis() + playStorage.getCorrectionTime();

		// 使用中アイテムの残り時間更新
		boolean hasExpiredItem = false;
		boolean isUsing = false;
		// Only in-use states are examined, and each one sets isUsing even if it ends during this
		// pass.
		for( Map.Entry<GPItemGenre, GPItemState<? extends GPEffectState>> entry : _itemStateMap.entrySet() ) {
			GPItemState<? extends GPEffectState> itemState = entry.getValue();
			if( itemState.isUsing() ) {

				GPItem item = itemState.getItem();
				
				// 残り時間の計算処理
				boolean canEndItem = false;
				// A limit time takes precedence over every genre rule below. For example, with
				// expireTime 10000 and a corrected now of 9500, the remaining time is 500 and the
				// item stays; at 10200 the remaining time is stored as 0 and the item ends.
				if(item.hasLimitTime()) {
					long expireTime = item.getLimitTime().getTime();
					long remainTime = expireTime - nowTime;

					// ここで終了アイテムのチェックを行う
					// 使用中のアイテムの時間を経過しているのであれば、使用中のアイテムリストから削除、
					// リストからも外す
					if( nowTime >= expireTime ) {
						remainTime = 0;
						canEndItem = true;
					}

					itemState.setRemainTime(remainTime);
				} else if( GPItem.getItemGenre(item) == GPItemGenre.MORNING ) {
					// Morning items end once the controller raises the matching flag: the
					// direct-item flag for type 1301, and the bonus-morning flag for other types.
					// The end is then reported to the controller with the item id as a string.
					if( item.getItemType() == 1301 ) {
						if( _controller.isOnDirectItem() == false ) {
							canEndItem = false;
						} else {
							canEndItem = true;
							_controller.requestTransUseItemEnd(null, String.valueOf(item.getItemId()));
						}
					} else if( _controller.isOnBonusItemMorning() == false ) {
						canEndItem = false;
					} else {
						canEndItem = true;
						_controller.requestTransUseItemEnd(null, String.valueOf(item.getItemId()));
					}
				} else if( GPItem.getItemGenre(item) == GPItemGenre.ITEM_GENRE_1302 ) {
					// Items of genres 1302 and 1303 end when the controller's on-item flag for
					// that code is set. changeItemEffect clears this flag when the effect starts.
					if( _controller.isOnItem(1302) == false ) {
						canEndItem = false;
					} else {
						canEndItem = true;
						_controller.requestTransUseItemEnd(null, String.valueOf(item.getItemId()));
					}
				} else if( GPItem.getItemGenre(item) == GPItemGenre.ITEM_GENRE_1303 ) {
					if( _controller.isOnItem(1303) == false ) {
						canEndItem = false;
					} else {
						canEndItem = true;
						_controller.requestTransUseItemEnd(null, String.valueOf(item.getItemId()));
					}
				} else if( item.isBringItem() == true ) {
					// A bring item stays only while BRING_FLG maps to its own item type. For
					// example, flag 7 maps to 105, so a bring item of type 105 stays and one of
					// type 106 ends. An unlisted flag maps to 0, which ends every bring item whose
					// type is not 0.
					int bring = 0;
					
					switch( playStorage.getInt(GPPlayI.BRING_FLG) ) {
					case 6:
						bring = 106;
						break;
					case 7:
						bring = 105;
						break;
					case 8:
						bring = 109;
						break;
					case 9:
						bring = 108;
						break;
					default :
						break;
					}
					if( bring == item.getItemType() ) {
						canEndItem = false;
					} else {
						canEndItem = true;
					}
				} else {
					// LimitTimeが無く、連動アイテムでもない場合は終了しない
				}

				// hasPair marks that the effect must stay on after the item ends, because the
				// paired normal or bring state of the same effect is still in use. Only isUsing is
				// called on the partner, so the declared state type of the variable is not relied
				// on.
				boolean hasPair = false;
				GPItemState<GPAutoPlay> itemStateAutoPlayEx = null;
				switch( GPItem.getItemGenre(item) ) {
				case AUTO:
					// 連動契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.AUTO_BRING);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case AUTO_BRING:
					// 連動契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.AUTO);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case BONUS_CUT:
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.BONUS_CUT_BRING);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case BONUS_CUT_BRING:
					// 連動契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.BONUS_CUT);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case EMPEROR:
					// 契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.EMPEROR_BRING);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case EMPEROR_BRING:
					// 連動契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.EMPEROR);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case TRIPLE_THREE:
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.TRIPLE_THREE_BRING);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				case TRIPLE_THREE_BRING:
					// 連動契約中か
					itemStateAutoPlayEx = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.TRIPLE_THREE);
					if( itemStateAutoPlayEx.isUsing() == true ) {
						hasPair = true;
					}
					break;
				default:
					break;
				}

				// アバターアイテムで同じ効果が続く場合は、アイテムが終了してもエフェクトのOFFは行わない
				if( _controller.getAvatarItemStatus() == 1100 ) {
					// Some avatar statuses keep an effect alive on their own, so items of the
					// matching genres end without switching the effect off: 1100 for bonus cut,
					// 1103 for triple three, 1400 for emperor and 1401 for awakening.
					if( GPItem.getItemGenre(item) == GPItemGenre.BONUS_CUT || GPItem.getItemGenre(item) == GPItemGenre.BONUS_CUT_BRING ) {
						hasPair = true;
					}
				} else if( _controller.getAvatarItemStatus() == 1103 ) {
					if( GPItem.getItemGenre(item) == GPItemGenre.TRIPLE_THREE || GPItem.getItemGenre(item) == GPItemGenre.TRIPLE_THREE_BRING ) {
						hasPair = true;
					}

				} else if( _controller.getAvatarItemStatus() == 1400 ) {
					if( GPItem.getItemGenre(item) == GPItemGenre.EMPEROR || GPItem.getItemGenre(item) == GPItemGenre.EMPEROR_BRING ) {
						hasPair = true;
					}
				} else if( _controller.getAvatarItemStatus() == 1401 ) {
					if( GPItem.getItemGenre(item) == GPItemGenre.AWAKENING ) {
						hasPair = true;
					}
				}

				
				// 終了アイテムの場合は使用中エフェクトのOFF状態と同等の処理が必要
				if( canEndItem ) {
					// 連動していない場合は、終了時の処理を行う
					if( hasPair != true ) {
						// アイテムの効果をOFFにする処理
						effectUseOff(itemState);
					}
					
					// 使用状態を解除
					itemState.setUsing(false);
					// The effect is switched off before the item is cleared, because effectUseOff
					// reads the item to pick its genre.
					itemState.setItem(null);
					
					// 使用中アイテムリストからも取り除く
					_usingList.remove(item);
					// Removing the item from the thread's list is what later drops it from the
					// published list.
					hasExpiredItem = true;
				}

				isUsing = true;
			}
		}

		// アイテム切れ > 使用中 > 未使用 の順で結果を返す
		ExpireResult result = ExpireResult.NO_USE_ITEM;
		// An ended item outranks items still in use, so a pass in which one item ends and another
		// continues reports EXPIRE_ITEM.
		if(hasExpiredItem) {
			result = ExpireResult.EXPIRE_ITEM;
		} else if( isUsing ) {
			result = ExpireResult.USING_ITEM;
		}
		return result;
	}

	/**
	 * Marks each already-used item's genre as in use and applies its start-up effect. If two items
	 * share a genre, the later one is left in the state; a genre absent from _itemStateMap gives a
	 * null state.
	 */
	private void initialUseOnFromUsingList() {
		for( GPItem item : _usingList ) {
			// アイテム内容と担当ジャンルの取得してセット
			GPItemState<? extends GPEffectState> itemState = _itemStateMap.get(GPItem.getItemGenre(item));
			itemState.setUsing(true);
			itemState.setItem(item);

			// 初期だけ効果処理を実行
			effectInitial(itemState);
		}
	}

	// 初回起動時のエフェクト処理
	private <T extends GPEffectState> void effectInitial(GPItemState<T> itemState) {
		//ログ
		LogUtil.d(getClass().getSimpleName(), "effectInitial() item=" + itemState.getItem());

		// Unlike effectUseOn, this method starts no autoplay genre, and bonus cut and reach cut
		// take their saved settings, applied only when not OFF. Genres not listed keep their OFF
		// state.
		switch(GPItem.getItemGenre(itemState.getItem())) {
			// アイテムの状態エフェクト処理
		case BONUS_CUT:
		case BONUS_CUT_BRING:
			GPBonusCut bonuscut = GPSettingStorage.convertBonusCut(GPSettingStorage.bonuscut);
			LogUtil.d(getClass().getSimpleName(), "\u30dc\u30fc\u30ca\u30b9\u30ab\u30c3\u30c8\u524d\u56de\u5024\u4fdd\u5b58\u5024\uff1a" + bonuscut);

			// 前回設定値で変更
			if( bonuscut != GPBonusCut.OFF ) {
				changeBonusCutEffect((GPItemState<GPBonusCut>)itemState, bonuscut);
			}
			break;
		case REACH_CUT:
			GPReachCut reachcut = GPReachCut.OFF;
			if( GPSettingStorage.reachcut ) {
				reachcut = GPReachCut.ON;
			}
			LogUtil.d(getClass().getSimpleName(), "\u30ea\u30fc\u30c1\u30ab\u30c3\u30c8\u524d\u56de\u5024\u4fdd\u5b58\u5024\uff1a" + reachcut);

			// 前回設定値で変更
			if( reachcut != GPReachCut.OFF ) {
				changeReachCutEffect((GPItemState<GPReachCut>)itemState, reachcut);
			}
			break;
		case EMPEROR:
		case EMPEROR_BRING:
			changeEmperorEffect((GPItemState<GPEmperor>)itemState, GPEmperor.ON);
			break;
		case TRIPLE_THREE:
		case TRIPLE_THREE_BRING:
			changeTripleThreeEffect((GPItemState<GPTripleThree>)itemState, GPTripleThree.ON);
			break;

		case SETTING:
			changeSettingEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case RATEUP:
			changeRateupEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case MORNING:
			changeMorningEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case AWAKENING:
			changeAwakeningEffect((GPItemState<GPAwakening>)itemState, GPAwakening.ON);
			break;
		case ITEM_GENRE_1302:
			changeItemEffect(1302, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case ITEM_GENRE_1303:
			changeItemEffect(1303, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		}
	}
	
	// 対応したアイテムが使われたときのエフェクト処理
	private <T extends GPEffectState> void effectUseOn(GPItemState<T> itemState) {
		//ログ
		LogUtil.d(getClass().getSimpleName(), "effectUseOn() genre" + GPItem.getItemGenre(itemState.getItem()) + " item=" + itemState.getItem());

		// Among the autoplay and bonus-cut genres, only AUTO_BRING and BONUS_CUT_BRING react to a
		// use. AUTO, BONUS_CUT and REACH_CUT items change their effect only through change
		// requests.
		switch(GPItem.getItemGenre(itemState.getItem())) {
			// アイテムの状態エフェクト処理
		case AUTO_BRING:
			// 通常オートプレイ中の時だけ
			if( _controller.getAutoPlayState() == GPAutoPlay.NORMAL ) {
				// A bring item upgrades autoplay to NONSTOP only when the controller reports
				// NORMAL. In any other state, including OFF, the bring item changes nothing yet.
				changeAutoplayEffect((GPItemState<GPAutoPlay>)itemState, GPAutoPlay.NONSTOP);
			} else {
				// 変更無し
			}
			break;
		case BONUS_CUT_BRING:
			{
				// アイテム種別1100が使用中かチェック
				boolean isUsing1100 = false;
				// The scan includes the item just added in run, so a bring item whose own type is
				// 1100 also skips the branch below.
				for( int i=0; i< _usingList.size(); i++ ) {
					if( _usingList.get(i).getItemType() == 1100 ) {
						isUsing1100 = true;
						break;
					}
				}

				// 使われてないので処理
				if( isUsing1100 == false ) {
					// When no type-1100 item is in use, the bonus-cut button is saved as Bonus and
					// the effect is turned on at BONUS.
					GPSettingStorage.bonuscut = GPSettingStorage.BonusCut.Bonus;
					GPSettingStorage.save(_controller.getActivity());
					changeBonusCutEffect((GPItemState<GPBonusCut>)itemState, GPBonusCut.BONUS);
				} else {
					// 保存しない
				}
			}
			break;
		case EMPEROR:
		case EMPEROR_BRING:
			changeEmperorEffect((GPItemState<GPEmperor>)itemState, GPEmperor.ON);
			break;
		case TRIPLE_THREE:
		case TRIPLE_THREE_BRING:
			changeTripleThreeEffect((GPItemState<GPTripleThree>)itemState, GPTripleThree.ON);
			break;

		case SETTING:
			changeSettingEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case RATEUP:
			// 状態保持
			changeRateupEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case MORNING:
			// 状態保持
			changeMorningEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case AWAKENING:
			// 状態保持
			changeAwakeningEffect((GPItemState<GPAwakening>)itemState, GPAwakening.ON);
			break;
		case ITEM_GENRE_1302:
			// 状態保持
			changeItemEffect(1302, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;
		case ITEM_GENRE_1303:
			// 状態保持
			changeItemEffect(1303, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.ON);
			break;

		}
	}

	// 状態変更要求のエフェクト処理
	@SuppressWarnings("unchecked")
	private <T extends GPEffectState> void effectChange(GPItemGenre genre, T effectst) {
		//ログ
		LogUtil.d(getClass().getSimpleName(), "effectChange() genre=" + genre + ", effectst=" + effectst);

		// The state is cast to the type that matches the genre, so effectst must be of that type;
		// run guarantees this for AUTO by converting the operation first. A genre not in the
		// switch is ignored.
		GPItemState<? extends GPEffectState> itemState = _itemStateMap.get(genre);
		switch(genre) {

			// アイテムの状態エフェクト処理
		case AUTO:
		case AUTO_BRING:
			changeAutoplayEffect((GPItemState<GPAutoPlay>)itemState, (GPAutoPlay)effectst);
			break;
		case BONUS_CUT:
		case BONUS_CUT_BRING:
			changeBonusCutEffect((GPItemState<GPBonusCut>)itemState, (GPBonusCut)effectst);
			break;
		case EMPEROR:
		case EMPEROR_BRING:
			changeEmperorEffect((GPItemState<GPEmperor>)itemState, (GPEmperor)effectst);
			break;
		case TRIPLE_THREE:
		case TRIPLE_THREE_BRING:
			changeTripleThreeEffect((GPItemState<GPTripleThree>)itemState, (GPTripleThree)effectst);
			break;

		case SETTING:
			changeSettingEffect((GPItemState<GPGeneralEffect>)itemState, (GPGeneralEffect)effectst);
			break;
		case REACH_CUT:
			changeReachCutEffect((GPItemState<GPReachCut>)itemState, (GPReachCut)effectst);
			break;
		case RATEUP:
			changeRateupEffect((GPItemState<GPGeneralEffect>)itemState, (GPGeneralEffect)effectst);
			break;
		case MORNING:
			changeMorningEffect((GPItemState<GPGeneralEffect>)itemState, (GPGeneralEffect)effectst);
			break;
		case AWAKENING:
			changeAwakeningEffect((GPItemState<GPAwakening>)itemState, (GPAwakening)effectst);
			break;
		case ITEM_GENRE_1302:
			changeItemEffect(1302, (GPItemState<GPGeneralEffect>)itemState, (GPGeneralEffect)effectst);
			break;
		case ITEM_GENRE_1303:
			changeItemEffect(1303, (GPItemState<GPGeneralEffect>)itemState, (GPGeneralEffect)effectst);
			break;
		}
	}



	// アイテムがOFFになるときのエフェクト処理
	private <T extends GPEffectState> void effectUseOff(GPItemState<T> itemState) {

		//ログ
		LogUtil.d(getClass().getSimpleName(), "effectUseOff() item=" + itemState.getItem());

		// アイテムの状態エフェクト処理
		switch(GPItem.getItemGenre(itemState.getItem())) {
		case AUTO:
			// Ending an AUTO item drops a running autoplay back to NORMAL rather than stopping it.
			// Autoplay stays OFF only if it was already OFF.
			if( itemState.getEffectState() == GPAutoPlay.OFF ) {
				changeAutoplayEffect((GPItemState<GPAutoPlay>)itemState, GPAutoPlay.OFF);
			} else {
				changeAutoplayEffect((GPItemState<GPAutoPlay>)itemState, GPAutoPlay.NORMAL);
			}
			break;
		case AUTO_BRING:
			// Ending a bring autoplay item acts on the AUTO state, not on its own, and applies the
			// same fall-back rule.
			GPItemState<GPAutoPlay> itemTmp = (GPItemState<GPAutoPlay>)_itemStateMap.get(GPItemGenre.AUTO);
			if( itemTmp.getEffectState() == GPAutoPlay.OFF ) {
				changeAutoplayEffect((GPItemState<GPAutoPlay>)itemTmp, GPAutoPlay.OFF);
			} else {
				changeAutoplayEffect((GPItemState<GPAutoPlay>)itemTmp, GPAutoPlay.NORMAL);
			}
			break;
		case BONUS_CUT:
			// Turning bonus cut off also overwrites and saves the stored button setting, which
			// effectInitial reads on the next start.
			changeBonusCutEffect((GPItemState<GPBonusCut>)itemState, GPBonusCut.OFF);
			// ボタンOFFに変更
			GPSettingStorage.bonuscut = 2;
			GPSettingStorage.save(_controller.getActivity());
			

			break;
		case BONUS_CUT_BRING:
			// アイテム種別1100が使用中かチェック
			boolean flg = false;
			// The normal BONUS_CUT state is switched off only when no type-1100 item remains in
			// use. Otherwise the effect and the saved setting are left as they are.
			for( int i=0; i< _usingList.size(); i++ ) {
				if( _usingList.get(i).getItemType() == 1100 ) {
					flg = true;
					break;
				}
			}

			// 使われてないので処理
			if( flg == false ) {
				changeBonusCutEffect((GPItemState<GPBonusCut>)_itemStateMap.get(GPItemGenre.BONUS_CUT), GPBonusCut.OFF);
				// ボタンOFFに変更
				GPSettingStorage.bonuscut = 2;
				GPSettingStorage.save(_controller.getActivity());
			} else {
				// 保存しない
			}
			break;
		case EMPEROR:
		case EMPEROR_BRING:
			changeEmperorEffect((GPItemState<GPEmperor>)itemState, GPEmperor.OFF);
			break;
		case TRIPLE_THREE:
		case TRIPLE_THREE_BRING:
			changeTripleThreeEffect((GPItemState<GPTripleThree>)itemState, GPTripleThree.OFF);
			break;

		case SETTING:
			changeSettingEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.OFF);
			break;
		case REACH_CUT:
			changeReachCutEffect((GPItemState<GPReachCut>)itemState, GPReachCut.OFF);
			break;
		case RATEUP:
			// 状態保持
			changeRateupEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.OFF);
			break;
		case MORNING:
			// 状態保持
			changeMorningEffect((GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.OFF);
			break;
		case AWAKENING:
			// 状態保持
			changeAwakeningEffect((GPItemState<GPAwakening>)itemState, GPAwakening.OFF);
			break;
		case ITEM_GENRE_1302:
			// 状態保持
			changeItemEffect(1302, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.OFF);
			break;
		case ITEM_GENRE_1303:
			// 状態保持
			changeItemEffect(1303, (GPItemState<GPGeneralEffect>)itemState, GPGeneralEffect.OFF);
			break;
		}
	}
	
	/**
	 * Maps one autoplay state to the level it would give if turned on: NORMAL when not in use,
	 * MASTER for an item of type 1102, and NONSTOP for any other item.
	 */
	private GPAutoPlay checkAutoPlayOnState(GPItemState<GPAutoPlay> itemState) {
		GPAutoPlay playState = GPAutoPlay.NORMAL;

		if(itemState.isUsing()) {
			// アイテム種別1102の場合
			if(itemState.getItem().getItemType() == 1102) {
				// マスターにする
				playState = GPAutoPlay.MASTER;
			} else {
				playState = GPAutoPlay.NONSTOP;
			}
		}
		return playState;
	}

	/**
	 * Stores the level, publishes a clone to GPPlayStorage, and notifies the listener, where the
	 * avatar can override the level. A master avatar turns any non-OFF level into MASTER, and a
	 * nonstop avatar turns any level other than OFF or MASTER into NONSTOP. GPDataStorage records
	 * the level actually announced, which may differ from the stored one.
	 */
	private void changeAutoplayEffect(GPItemState<GPAutoPlay> itemStateAutoPlay, GPAutoPlay autoPlay) {
		//状態保持
		itemStateAutoPlay.setEffectState(autoPlay);

		// DATA側で保持
		GPPlayStorage.getIns().setAutoPlayState(itemStateAutoPlay.clone());

		// コントローラーへ状態変更の通知
		if(autoPlay == GPAutoPlay.OFF) {
			_simListener.onGPEndAutoPlay();
			GPDataStorage.getIns()._autoPlay = GPAutoPlay.OFF;
		} else
			// マスターアバターの場合は、マスターオートプレイ
		if(GPAvatar.getIns().isMaster() && autoPlay != GPAutoPlay.OFF) {
			_simListener.onGPBeginAutoPlay(GPAutoPlay.MASTER);
			GPDataStorage.getIns()._autoPlay = GPAutoPlay.MASTER;
		} else
			// ノンストップアバターの場合は、ノンストップ（マスター以外）
		if(GPAvatar.getIns().isNonStop() && autoPlay != GPAutoPlay.OFF && autoPlay != GPAutoPlay.MASTER) {
			_simListener.onGPBeginAutoPlay(GPAutoPlay.NONSTOP);
			GPDataStorage.getIns()._autoPlay = GPAutoPlay.NONSTOP;
		} else {
			_simListener.onGPBeginAutoPlay(autoPlay);
			GPDataStorage.getIns()._autoPlay = autoPlay;
		}

	}

	/**
	 * OFF hides the bonus-cut view and reports type OFF before ending. Any other value begins
	 * bonus cut, and the view is shown and the controller's bonus-cut type reported only when the
	 * info view type is not NONE.
	 */
	private void changeBonusCutEffect(GPItemState<GPBonusCut> itemState, GPBonusCut bonusCut) {
		//状態保持
		itemState.setEffectState(bonusCut);
		// DATA側で保持
		GPPlayStorage.getIns().setBonusCutState(itemState.clone());
		// コントローラーへ状態変更の通知
		if(bonusCut == GPBonusCut.OFF) {
			_simSceneBase.dispBonusCutView(false);
			_simListener.onGPChangeBonusCutType(GPBonusCutType.OFF);
			GPDataStorage.getIns()._bonusCutType = GPBonusCutType.OFF;

			_simListener.onGPEndBonusCut();
			GPDataStorage.getIns()._bonusCut = bonusCut;
		} else {
			_simListener.onGPBeginBonusCut(bonusCut);
			GPDataStorage.getIns()._bonusCut = bonusCut;

			// 表示して、値を更新
			if( GPInfoStorage.bonusCutViewType != GPBonusCutView.NONE ) {
				_simSceneBase.dispBonusCutView(true);
				_simListener.onGPChangeBonusCutType(_controller.getBonusCutType());
				GPDataStorage.getIns()._bonusCutType = _controller.getBonusCutType();
			}
		}
	}

	/**
	 * Stores the reach-cut value, publishes a clone, announces the value, and mirrors it into
	 * GPDataStorage.
	 */
	private void changeReachCutEffect(GPItemState<GPReachCut> itemState, GPReachCut reachCut) {
		//状態保持
		itemState.setEffectState(reachCut);
		// DATA側で保持
		GPPlayStorage.getIns().setReachCutState(itemState.clone());
		// コントローラーへ状態変更の通知
		if(reachCut == GPReachCut.OFF) {
			_simListener.onGPEndReachCut();
			GPDataStorage.getIns()._reachCut = reachCut;
		} else {
			_simListener.onGPBeginReachCut(reachCut);
			GPDataStorage.getIns()._reachCut = reachCut;
		}
	}
	/**
	 * Unlike bonus cut and reach cut, this change is not published to GPPlayStorage here;
	 * updateItemStateForView does that.
	 */
	private void changeTripleThreeEffect(GPItemState<GPTripleThree> itemState, GPTripleThree tripleThree) {
		//状態保持
		itemState.setEffectState(tripleThree);
		// コントローラーへ状態変更の通知
		if(tripleThree == GPTripleThree.OFF) {
			_simListener.onGPEndTripleThree();
			GPDataStorage.getIns()._tripleThree = tripleThree;
		} else {
			_simListener.onGPBeginTripleThree(tripleThree);
			GPDataStorage.getIns()._tripleThree = tripleThree;
		}
	}

	/**
	 * Derives the target setting level from the item type and stores it as ITEM_SETTING, with OFF
	 * storing 0. The listener then gets the value that GPPlayStorage.getSettingNow computes for
	 * the item.
	 */
	private void changeSettingEffect(GPItemState<GPGeneralEffect> itemState, GPGeneralEffect setting) {
		GPPlayStorage playStorage = GPPlayStorage.getIns();
		//状態保持
		itemState.setEffectState(setting);
		if(setting == GPGeneralEffect.OFF) {
			playStorage.setInt(GPPlayI.ITEM_SETTING, 0);
		} else {

			int set = 0;

			// エフェクト情報に登録するのは、アイテムのエフェクトではなく
			// アイテムの機能分登録される
			switch(itemState.getItem().getItemType()) {
			// Types 1000 to 1002 and 1009 give fixed levels, and 1003 to 1005 take the item's
			// random setting clamped to 1..6, so 9 becomes 6 and 0 becomes 1. Types 1006 to 1008
			// give small offsets, and any other type leaves 0.
			case 1000:
				set = 6;
				break;
			case 1001:
				set = 5;
				break;
			case 1002:
			case 1009: // ミサキ
				set = 4;
				break;
			case 1003:
			case 1004:
			case 1005: // アザミ
				set = itemState.getItem().getRandSetting();
				LogUtil.d(getClass().getSimpleName(), "rnd:" + set);
				if( set < 1 ) {
					set = 1;
				} else if( set > 6 ) {
					set = 6;
				}
				break;
			case 1006:
				set = 1;
				break;
			case 1007:
				set = 2;
				break;
			case 1008:
				set = 3;
				break;
			}
			
			// 1006～1009は現在の設定値に加算する
			switch( itemState.getItem().getItemType() ) {
			// Types 1006 to 1009 are offsets added to the current SETTING. For example, type 1007
			// gives 2, and with SETTING at 5 the sum is 7.
			case 1006:
			case 1007:
			case 1008:
			case 1009: // ミサキ
				// 現在の設定値から加算する
				set += playStorage.getInt(GPPlayI.SETTING);
				break;
			}

			// 数値が適正値を超えているときは、設定値を最大値に補正
			int setFlg = set;
			// Only the upper bound is enforced after adding, so the sum of 7 above is stored as 6.
			if( set > 6 ) {
				setFlg = 6;
			}

			// エフェクトデータ作成
			playStorage.setInt(GPPlayI.ITEM_SETTING, setFlg);
		}

		// The announced value comes from storage rather than from setFlg, and it is computed
		// twice: once for the listener and once for GPDataStorage.
		_simListener.onGPChangeSetting(playStorage.getSettingNow(itemState.getItem()));
		GPDataStorage.getIns()._setting = playStorage.getSettingNow(itemState.getItem());

	}

	/**
	 * OFF clears BUY_RATE to 0. Any other value stores the item's parameter, looked up by the
	 * item's own type.
	 */
	private void changeRateupEffect(GPItemState<GPGeneralEffect> itemState, GPGeneralEffect rateup) {
		GPPlayStorage playStorage = GPPlayStorage.getIns();
		//状態保持
		itemState.setEffectState(rateup);

		if( rateup == GPGeneralEffect.OFF) {
			playStorage.setInt(GPPlayI.BUY_RATE, 0);
		} else {
			// 機能を取り出して、適用する
			int buyRate = itemState.getItem().getParam_s(itemState.getItem().getItemType());

			//IDから数値算出処理
			playStorage.setInt(GPPlayI.BUY_RATE, buyRate);
		}
	}

	/**
	 * Turning on clears the controller's bonus-morning and direct-item flags, which expireProcess
	 * polls to end a MORNING item. It then sends the item's morning parameter unless the
	 * controller reports an event morning. OFF only records the state.
	 */
	private void changeMorningEffect(GPItemState<GPGeneralEffect> itemState, GPGeneralEffect morning) {
		//状態保持
		itemState.setEffectState(morning);

		if(morning != GPGeneralEffect.OFF) {
			_controller.setOnBonusItemMorning(false);
			_controller.setOnDirectItem(false);
			
			// モーニング処理
			boolean isMorning = false;
			if(_controller.isEventMorning()) {
				// イベント中は無効にする
				LogUtil.d(getClass().getSimpleName(), "\u30a2\u30a4\u30c6\u30e0\u30e2\u30fc\u30cb\u30f3\u30b0\u7121\u52b9");
			} else {
				isMorning = true;
			}
			if(isMorning) {
				_simListener.onGPMorning(itemState.getItem().getMorningParam());
				GPDataStorage.getIns()._morning = itemState.getItem().getMorningParam();
			}
		}
	}

	/**
	 * Announces the emperor value and mirrors it into GPDataStorage; publishing to GPPlayStorage
	 * is left to updateItemStateForView.
	 */
	private void changeEmperorEffect(GPItemState<GPEmperor> itemState, GPEmperor emperor) {
		//状態保持
		itemState.setEffectState(emperor);
		// コントローラーへ状態変更の通知
		if(emperor == GPEmperor.OFF) {
			_simListener.onGPEndEmperor();
			GPDataStorage.getIns()._emperor = emperor;
		} else {
			_simListener.onGPBeginEmperor(emperor);
			GPDataStorage.getIns()._emperor = emperor;
		}
	}

	/**
	 * Same pattern as the emperor change, applied to awakening.
	 */
	private void changeAwakeningEffect(GPItemState<GPAwakening> itemState, GPAwakening awakening) {
		//状態保持
		itemState.setEffectState(awakening);
		// コントローラーへ状態変更の通知
		if(awakening == GPAwakening.OFF) {
			_simListener.onGPEndAwakening();
			GPDataStorage.getIns()._awakening = awakening;
		} else {
			_simListener.onGPBeginAwakening(awakening);
			GPDataStorage.getIns()._awakening = awakening;
		}
	}

	/**
	 * Shared by genres 1302 and 1303, selected by itemcode. Turning on clears the controller's
	 * on-item flag for that code, which expireProcess polls to end the item, and announces the
	 * item's parameter. OFF announces nothing and stores 0 into the matching GPDataStorage field.
	 */
	private void changeItemEffect(int itemcode, GPItemState<GPGeneralEffect> itemState, GPGeneralEffect effect) {
		//状態保持
		itemState.setEffectState(effect);

		int param = 0;
		if(effect != GPGeneralEffect.OFF) {

			_controller.setOnItem(itemcode, false);

			//IDから数値算出処理
			param = itemState.getItem().getParam_s(itemState.getItem().getItemType());
			_simListener.onGPItemUsing(itemcode, param);
		}
		
		switch(itemcode) {
		case 1302:
			GPDataStorage.getIns()._item_1302 = param;
			break;
		case 1303:
			GPDataStorage.getIns()._item_1303 = param;
			break;
		}
	}

	// 表示用のアイテム状態をGPPlayStorageへ反映する
	private void updateItemStateForView() {
		GPPlayStorage playStorage = GPPlayStorage.getIns();

		// Every state is cloned before publishing, so later changes on this thread do not alter
		// what storage holds.
		for(Map.Entry<GPItemGenre, GPItemState<? extends GPEffectState>> entry : _itemStateMap.entrySet() ) {
			GPItemGenre genre = entry.getKey();
			GPItemState<? extends GPEffectState> itemState = entry.getValue();

			GPItemState<GPAutoPlay> itemStateEx;
			GPItemState<GPBonusCut> itemStateBc;
			GPItemState<GPEmperor> itemStateEmp;
			GPItemState<GPTripleThree> itemStateTT;
			// 連動アイテム使用中は、通常アイテム側も使用中として表示する
			switch( genre ) {
			// For the four paired effects, an in-use bring state makes the normal state appear in
			// use. The bring genres themselves match no case and are not published separately.
			case AUTO:
				itemStateEx = (GPItemState<GPAutoPlay>) itemState.clone();
				if(_itemStateMap.get(GPItemGenre.AUTO_BRING).isUsing()) {
					itemStateEx.setUsing(true);
					// オートプレイ中はノンストップにする
					if(itemStateEx.getEffectState() != GPAutoPlay.OFF) {
						// While a bring item is active, a running autoplay is shown as NONSTOP; an
						// OFF state stays OFF.
						itemStateEx.setEffectState(GPAutoPlay.NONSTOP);
					}
				}
				playStorage.setAutoPlayState(itemStateEx);
				break;
			case BONUS_CUT:
				itemStateBc = (GPItemState<GPBonusCut>) itemState.clone();
				if(_itemStateMap.get(GPItemGenre.BONUS_CUT_BRING).isUsing()) {
					itemStateBc.setUsing(true);
					// The bonus-cut value shown comes from the saved button setting, not from the
					// live state.
					itemStateBc.setEffectState(GPSettingStorage.convertBonusCut(GPSettingStorage.bonuscut));
				}
				playStorage.setBonusCutState(itemStateBc);
				break;
			case EMPEROR:
				itemStateEmp = (GPItemState<GPEmperor>) itemState.clone();
				if(_itemStateMap.get(GPItemGenre.EMPEROR_BRING).isUsing()) {
					itemStateEmp.setUsing(true);
					itemStateEmp.setEffectState(GPEmperor.ON);
				}
				playStorage.setEmperorState(itemStateEmp);
				break;
			case TRIPLE_THREE:
				itemStateTT = (GPItemState<GPTripleThree>) itemState.clone();
				if(_itemStateMap.get(GPItemGenre.TRIPLE_THREE_BRING).isUsing()) {
					itemStateTT.setUsing(true);
					itemStateTT.setEffectState(GPTripleThree.ON);
				}
				playStorage.setTripleThreeState(itemStateTT);
				break;
				// それ以外は、どれもそのまま
			case SETTING:
				playStorage.setSettingState((GPItemState<GPGeneralEffect>) itemState.clone());
				break;
			case REACH_CUT:
				playStorage.setReachCutState((GPItemState<GPReachCut>) itemState.clone());
				break;
			case RATEUP:
				playStorage.setRateupState((GPItemState<GPGeneralEffect>) itemState.clone());
				break;
			case MORNING:
				playStorage.setMorningState((GPItemState<GPGeneralEffect>) itemState.clone());
				break;
			case AWAKENING:
				playStorage.setAwakeningState((GPItemState<GPAwakening>) itemState.clone());
				break;
			case ITEM_GENRE_1302:
				playStorage.setItemStateEx(GPItemGenre.ITEM_GENRE_1302, (GPItemState<GPGeneralEffect>) itemState.clone());
				break;
			case ITEM_GENRE_1303:
				playStorage.setItemStateEx(GPItemGenre.ITEM_GENRE_1303, (GPItemState<GPGeneralEffect>) itemState.clone());
				break;
			}
		}
	}

	/**
	 * Sorts the thread's own list in place with GPItemComparator and publishes a copy, so storage
	 * never shares the list that run and expireProcess modify.
	 */
	private void updateUsingItemListForView() {
		// 表示用の使用中アイテムリストをGPPlayStorageへ反映する
		GPPlayStorage playStorage = GPPlayStorage.getIns();

		//アイテムソート
		Collections.sort(_usingList, new GPItemComparator());
		
		playStorage.setUsingItemList(new ArrayList<GPItem>(_usingList));

	}

}

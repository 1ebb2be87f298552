/*
 * Base scene for a game simulator screen: it builds a stacked FrameLayout, hosts at most one popup
 * layer, and turns key presses and popup requests into numbered dialogs shown through GPMyDialog.
 * Those dialogs are built and tracked through onCreateDialogIF, onPrepareDialogIF and
 * onDismissDialogIF. Keys are blocked from construction until the news dialog with id 3 is
 * dismissed: onInit shows id 2 as a loading spinner, and onLoadEnd swaps it for id 3 with a close
 * button. getView must run before openPopup, onCameraFlash or onFree, because they use _baseLayout
 * and whiteout without null checks. Shared flags reqPopUp, allKeySkipFlag, menuCloseBySelected and
 * newsDialogFlag tie the steps together.
 */
package net.galrinia.gp.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;

import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPControllerResponseIF;
import net.galrinia.gp.androidsdk.controller.GPDialogIF;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.material.GPBonusCutPanel;
import net.galrinia.gp.androidsdk.material.GPControlPanel;
import net.galrinia.gp.androidsdk.material.GPDatapanelView;
import net.galrinia.gp.androidsdk.material.GPInfoView;
import net.galrinia.gp.androidsdk.material.GPItemView;
import net.galrinia.gp.androidsdk.material.GPItemViewSub;
import net.galrinia.gp.androidsdk.material.GPMenuDialog;
import net.galrinia.gp.androidsdk.material.GPMenuView;
import net.galrinia.gp.androidsdk.material.GPMyrecoView;
import net.galrinia.gp.androidsdk.material.GPOuenPanel;
import net.galrinia.gp.androidsdk.material.GPPachiHandle;
import net.galrinia.gp.androidsdk.material.GPPopupLayerIF;
import net.galrinia.gp.androidsdk.network.GPNetworkListenerIF;
import net.galrinia.gp.androidsdk.network.GPNetworkRequest;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.GPDeprecation;
import net.galrinia.gp.androidsdk.util.GPDialogViewUtil;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * Subclasses supply the simulator view and the history image. The rest of the scene's layout,
 * popups and dialogs are handled here.
 */
public abstract class GPSimulatorSceneBase extends GPScene implements GPDialogIF {
	/**
	 * Request codes stored in reqPopUp and dispatched inside drawPopUpRequest's posted runnable;
	 * NONE means nothing is pending and stops anything from being posted.
	 */
	final public static int POPUP_REQUEST_NONE = 0;
	final public static int POPUP_REQUEST_MENU = 1;
	final public static int POPUP_REQUEST_ITEM = 2;
	final public static int POPUP_REQUEST_BACK = 3;
	final public static int POPUP_REQUEST_SHOP = 4;
	final public static int POPUP_REQUEST_GACHA = 5;
	final public static int POPUP_REQUEST_SHOP_PACHIDOLL = 6;
	final public static int POPUP_REQUEST_SHOP_OPTION = 7;
	final public static int POPUP_REQUEST_HELP = 8;
	final public static int POPUP_REQUEST_RANKING = 9;
	final public static int POPUP_REQUEST_RESOURCE = 10;
	
	//変数宣言
	private Context m_context; //コンテキスト
	//メインパネル
	private GPDatapanelView datapanel=null;
	//操作パネル
	private GPControlPanel ctlPanel=null;
	private GPOuenPanel ouenPanel=null;

	/**
	 * Created only in onInit when the local save data check passes, so it stays null after a
	 * save-data error; onPause, onResume and drawMenuDialig all guard for that.
	 */
	GPMenuDialog m_MenuDialog = null;
	//新着情報の読み込み完了フラグ
	boolean newsDialogFlag = false;


	//キー操作を無視するフラグ
	public boolean allKeySkipFlag = false;

	//ポップアップ選択
	public int reqPopUp = POPUP_REQUEST_NONE;	//ポップダイアログの種類判定

	/**
	 * Title and message read when dialog 22 is built; filled by setDialogMessage or by the
	 * resource-mode request, so they must be set before dialog 22 is requested.
	 */
	String mDialogTitle = "";
	String mDialogMsg = "";
	
	/**
	 * Called twice in getView, once to set layout params and once to add the view, so
	 * implementations must return the same instance each time or the added view loses its params.
	 */
	protected abstract View getSimulatorView();
	
	public abstract void onSetHistoryImg();

	private FrameLayout _baseLayout;
	private FrameLayout _popupLayout;

	Handler mHandler;

	/**
	 * Sets allKeySkipFlag so menu and back keys are swallowed until the news dialog 3 is
	 * dismissed.
	 */
	public GPSimulatorSceneBase(GPActivity activity) {
		super(activity);

		_GPSimuratorSceneBase_activity = activity;
		_controller = activity.getController();
		_pachiHandle = new GPPachiHandle(activity);
		_bnscutPanel = new GPBonusCutPanel(activity);
		
		// Shared handler used to post popup requests and to retry closePopup while the activity is
		// not current.
		mHandler = GPActivity.getHandlerInstance();

		allKeySkipFlag = true;
		menuCloseBySelected = false;
		newsDialogFlag = false;
	}

	public GPActivity getActivity() { return _GPSimuratorSceneBase_activity; }
	/**
	 * Holds the outer instance for use inside anonymous Runnables, where "this" refers to the
	 * Runnable.
	 */
	private GPSimulatorSceneBase _own = this;
	private GPActivity _GPSimuratorSceneBase_activity;

	private GPController _controller;
	public GPController getController() { return _controller; }
	
	public GPDatapanelView getDataPanel(){
		return datapanel;
	}
	
	public GPControlPanel getCtlPanel(){
		return ctlPanel;
	}
	
	public GPOuenPanel getOuenPanel(){
		return ouenPanel;
	}

	/**
	 * メニューダイアログを取得する。
	 */
	public GPMenuDialog getMenuDialog(){
		return this.m_MenuDialog;
	}
	
	private GPPachiHandle _pachiHandle;
	public GPPachiHandle getPachiHandle() {
		return _pachiHandle;
	}
	
	//パワーレベルを取得
	public int getPowerLevel() {
		GPPachiHandle pachiHandle = getPachiHandle();
		if(pachiHandle != null) {
			return pachiHandle.getPowerLevel();
		}
		else {
			return 0;
		}
	}
	//パワーを取得
	public float getPower() {
		GPPachiHandle pachiHandle = getPachiHandle();
		if(pachiHandle != null) {
			return pachiHandle.getPower();
		}
		else {
			return 0f;
		}
	}

	
	//ボーナスカットパネル
	private GPBonusCutPanel _bnscutPanel;
	public GPBonusCutPanel getBonusCutPanel() {
		return _bnscutPanel;
	}

	//ボーナスカット表示
	public void dispBonusCutView(boolean isVisible) {
		getController().dispBonusCutView(isVisible);
	}

	//終了時
	@Override
	public void onFree() {
		LogUtil.d("onFree", "GPSimulatorSceneBase");

		if(datapanel!=null){
			datapanel.onFree();
			datapanel.destroyDrawingCache();
			// setBackground returns the view, which is cast back and reassigned before
			// removeCallbacks and the final null.
			datapanel = (GPDatapanelView)GPDeprecation.setBackground(datapanel, null);
			datapanel.removeCallbacks(null);
			datapanel = null;
		}

		if(ctlPanel!=null){
			ctlPanel.onFree();
			ctlPanel.destroyDrawingCache();
			ctlPanel = (GPControlPanel)GPDeprecation.setBackground(ctlPanel, null);
			ctlPanel.removeCallbacks(null);
			ctlPanel=null;
		}

		if(m_MenuDialog !=null){
			m_MenuDialog.onFree();
			m_MenuDialog = null;
		}

		_baseLayout.removeAllViews();
		whiteout.removeAllViews();
		whiteout=null;

	}
	/**
	 * Loads the local data and opens the loading news dialog only when the save check passes;
	 * otherwise it shows the save-error dialog 33 and turns off GPInfoStorage.isUseMyreco.
	 */
	@Override
	public void onInit() {
		//ローカルデータの読み込みにエラーがある場合はエラー表示
		if(_controller.checkLocalSaveData()){
			//ローカルデータのロード
			_controller.onSimulatorScene();

			//ここでこのタイミングでインスタンスが必要
			m_MenuDialog = new GPMenuDialog(_GPSimuratorSceneBase_activity,_own);
			
			// newsDialogFlag is false here, so dialog 2 is built as the spinner variant; onLoadEnd
			// later replaces it with dialog 3.
			fastNewsDialog();
			onSetHistoryImg();		//履歴画像セット
		}else{
			//セーブデータエラーダイアログを表示
			GPMyDialog.onSetDialog(33, this);
			GPInfoStorage.isUseMyreco = false;

			return ;
		}

	}

	private FrameLayout whiteout;
	@Override
	public View getView(Context context) {
		// Builds the layout only on the first call and returns the cached layout afterwards; the
		// context argument is not used, the activity is. Children drawn later sit on top:
		// simulator view, top data panel, bottom control panel, optional chat, then whiteout.
		if(_baseLayout==null){
			m_context = _GPSimuratorSceneBase_activity;
			
			//外郭レイアウト生成
			_baseLayout=new FrameLayout(new ContextThemeWrapper(_GPSimuratorSceneBase_activity, R.style.GPSimuratorSceneBase ) );
	
			//背景色定義
			_baseLayout.setBackgroundColor(Color.rgb(0, 0, 0));
			_baseLayout.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
	
			//パチ用シミュレータ画像のセット
			getSimulatorView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			_baseLayout.addView(getSimulatorView());
	
			//画面上に出す情報のパネル（新たにレイアウト生成）
			FrameLayout.LayoutParams DatformLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
			DatformLP.setMargins(0, 0, 0, 0);
			datapanel=new GPDatapanelView(_GPSimuratorSceneBase_activity);
			datapanel.setTag("datapanel");
			datapanel.setLayoutParams(DatformLP);
			datapanel.setPadding(0, 0, 0, 0);
			_baseLayout.addView(datapanel);
	
			//画面下に出す情報のパネル（新たにレイアウト生成）
			FrameLayout.LayoutParams InfoformLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);			//下部中央に表示
			InfoformLP.setMargins(0, 0, 0, 0);
			ctlPanel=new GPControlPanel(_GPSimuratorSceneBase_activity);
			ctlPanel.setTag("iconpanel");
			ctlPanel.setLayoutParams(InfoformLP);
			_baseLayout.addView(ctlPanel);
	
			//chat画面の描写
			if(GPInfoStorage.useChat) {
				// Chat views are added only on Lollipop or later when chat is enabled; the chat
				// account is fetched on a separate thread, and chat is switched off right away if
				// the saved setting is off.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					_baseLayout.addView(getActivity().setChatView());
					_baseLayout.addView(getActivity().setChatBtn());
					new Thread(new GetChatAccount()).start();
					if (!GPSettingStorage.chat) {
						getActivity().chatOff();
					}
				}
			}
	
			// ポップアップに関するフィールドを初期化
			_popup = null;
			_popupLayout = null;
	
			// Runs after both panels exist so the control panel can copy the data panel's
			// drawType.
			onPanelRefresh();
	
			// Transparent full-screen overlay added last among the fixed children, so
			// onCameraFlash can whiten everything below it; popups added later by openPopup still
			// draw above it.
			whiteout=new FrameLayout(_GPSimuratorSceneBase_activity);
			whiteout.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			whiteout.setBackgroundColor(Color.TRANSPARENT);
			_baseLayout.addView(whiteout);
		}
		return _baseLayout;
	}
	
	private GPPopupLayerIF _popup;

	/**
	 * Closes any current popup first, so only one exists at a time. The popup's view is wrapped in
	 * its own FrameLayout so closePopup can remove it by one reference. Resetting
	 * menuCloseBySelected means a later close resumes play unless a menu choice marks it again.
	 */
	public void openPopup(GPPopupLayerIF popup) {
		closePopup();
		_controller.onOpenPopup(popup.getClass().getSimpleName());
		_popup = popup;
		View popupView = popup.onPopupCreate(_GPSimuratorSceneBase_activity);
		
		// ポップアップ専用レイアウトを挟む
		_popupLayout = new FrameLayout(_GPSimuratorSceneBase_activity);
		_popupLayout.addView(popupView);
		_baseLayout.addView(_popupLayout);

		menuCloseBySelected = false;
	}
	
	/**
	 * When the activity is not current, the method posts itself to the handler and returns, so it
	 * keeps re-posting until the activity becomes current and only then tears the popup down.
	 */
	public void closePopup() {
		//	アクティブじゃなければ、ハンドラをとおして実行する
		GPActivity activity = _GPSimuratorSceneBase_activity;
		if( activity == null) {
			return ;
		}
		if( !activity.isCurrent() ) {
			mHandler.post( new Runnable() {
				@Override
				public void run() {
					closePopup();
				}
			});
			return ;
		}


		if (_popup != null) {
			_popup.onPopupDestroy(_GPSimuratorSceneBase_activity);
			// The controller is told to resume play only when the close was not caused by a menu
			// selection and the popup is not a GPItemViewSub.
			if(!menuCloseBySelected && !(_popup instanceof GPItemViewSub)) {
				_controller.onClosePopupAndPlay(_popup.getClass().getSimpleName());
			}
			_popup = null;
		}
		if (_popupLayout != null) {
			_baseLayout.removeView(_popupLayout);
			_popupLayout = null;
		}
	}

	public boolean isOpenPopup() {
		return _popup != null;
	}
	
	private boolean menuCloseBySelected;
	
	
	//メニュー
	@Override
	public boolean onMenuKeyDown() {
		// Always consumes the key. While keys are skipped nothing happens; otherwise the menu is
		// requested unless dialog 10 is showing.
		if( allKeySkipFlag ) {
			return true;
		}
		// ダイアログ10が表示されていなければメニューを要求する
		if( !GPMyDialog.isShowDialog(10)) {
			popUpRequest(POPUP_REQUEST_MENU);
		}

		return true;
	}
	@Override
	public boolean onMenuKeyUp() {
		return true;
	}


	//戻る仕様
	@Override
	public boolean onBackKeyDown() {

			// Back is swallowed while keys are skipped; it returns true when a popup was handled
			// and false otherwise, leaving the key to the caller.
			if(allKeySkipFlag){ return true; }

			//	ポップアップ表示中
			if( (_popup != null) || (_popupLayout != null)){
				//情報・設定・マイレコ画面からはメニューに戻る
				if(_popup.getClass().toString().contains("GPInfoView") || _popup.getClass().toString().contains("GPSettingNewView") || _popup.getClass().toString().contains("GPMyrecoView")){


					// From the info, settings or my-record popups, back returns to the menu: the
					// popup is marked as closed by selection so closePopup does not resume play,
					// then a fresh GPMenuView is opened. Other popups just close.
					if(_popup.getClass().toString().contains("GPMyrecoView")) {
						//マイレコ画面を閉じる
						((GPMyrecoView)_popup).closePopup();
					}


					onMenuCloseBySelected();
					closePopup();
					openPopup(new GPMenuView(m_context, (GPSimulatorSceneBase)_GPSimuratorSceneBase_activity.getSimulatorScene()));
				}
				else {
					closePopup();

				}
				onPanelRefresh();
				return true;
			}
			else {
				// With no popup, the rest-or-quit dialog is requested only when no dialog is
				// already showing.
				if( !GPMyDialog.isShowDialog() ) {
					popUpRequest(POPUP_REQUEST_BACK);
				}
			}

		return false;
	}
	@Override
		public boolean onBackKeyUp() {
		if(allKeySkipFlag){ return true; }

		return false;
	}

	/**
	 * Called when loading ends; switches the spinner news dialog 2 to the closable news dialog 3.
	 */
	public void onLoadEnd() {
		//新着情報だけをセットする
		nextNewsDialog();
		
	}


	//情報確認
	public void onInfoView() {

		// Builds the info list from controller counters. Each average is total rotations divided
		// by a hit count with integer division, e.g. 1000 rotations, 3 BIG and 1 REG give combined
		// 250, BIG 333 and REG 1000; a zero hit count shows 0 in that row.
		GPController controller = _GPSimuratorSceneBase_activity.getController();
	    int total_ROTATE = controller.getDaiTotalRot();
	    int total_BIG = controller.getDaiTotalBigNum();
	    int total_REG = controller.getDaiTotalRegNum();
	    int total_EX = controller.getDaiTotalExNum();
	    int in = controller.getInNum();
	    int out = controller.getOutNum();
	    int ROTATE_ALL;
	    int BIG_SUB;
	    int REG_SUB;
	    int EX_SUB;
	    int BIG_REG = total_BIG + total_REG;
	    if(BIG_REG > 0) {
	        ROTATE_ALL = total_ROTATE / BIG_REG;
	    } else {
	        ROTATE_ALL = total_ROTATE;
	    }
	    if(total_BIG > 0) {
	        BIG_SUB = total_ROTATE / total_BIG;
	    } else {
	        BIG_SUB = total_ROTATE;
	    }
	    if(total_REG > 0) {
	        REG_SUB = total_ROTATE / total_REG;
	    } else {
	        REG_SUB = total_ROTATE;
	    }
	    if(total_EX > 0) {
	        EX_SUB = total_ROTATE / total_EX;
	    } else {
	        EX_SUB = total_ROTATE;
	    }

		// Without a GPInfoView instance the averages are computed but nothing is shown.
		GPInfoView v = GPInfoView.getInstance();
		if(v==null) { return ; }

		v.iniListData();
	    v.addListData(total_ROTATE, 5, 0, 0);
	    if(BIG_REG != 0) {
	        v.addListData(ROTATE_ALL, 4, 1, 1);
	    } else {
	        v.addListData(0, 4, 1, 1);
	    }
	    v.addListData(total_BIG, 3, 0, 2);
	    if(total_BIG != 0) {
	        v.addListData(BIG_SUB, 5, 1, 3);
	    } else {
	        v.addListData(0, 5, 1, 3);
	    }
	    v.addListData(total_REG, 3, 0, 4);
	    if(total_REG != 0) {
	        v.addListData(REG_SUB, 5, 1, 5);
	    } else {
	        v.addListData(0, 5, 1, 5);
	    }
	    // The fourth argument rises from 0 to 9 across these calls; the EX pair with 6 and 7 is
	    // added only in SLOT mode, so other modes skip those two values.
	    if (GPInfoStorage.appMode == GPMode.SLOT) {
	        v.addListData(total_EX, 3, 0, 6);
	        if(total_EX != 0) {
	            v.addListData(EX_SUB, 5, 1, 7);
	        } else {
	            v.addListData(0, 5, 1, 7);
	        }
	    }
	    v.addListData(in, 6, 0, 8);
	    v.addListData(out, 6, 0, 9);
	}



	/**
	 * Updates the data panel first, then copies its drawType into the control panel before
	 * updating it, so both panels draw the same type; type is 0 when there is no data panel.
	 */
	public void onPanelRefresh() {
		//画面更新
		int type = 0;
		if(datapanel!=null){
			datapanel.panelUpDate();	//データ画面の更新
			type = datapanel.drawType;
		}

		if(ctlPanel!=null){
			ctlPanel.drawType = type;
			ctlPanel.panelUpDate();
		}
	}

	public void onItemRefresh() {
		
		LogUtil.d("onItemRefresh", "アイテムリストの更新(項目数の変更)");
		GPItemView iv = GPItemView.getInstance();
		if(iv!=null) {
			iv.panelUpDate();
		}
		
	}
	
	public void onItemRePaint() {
	}

	//背景点滅
	public void onCameraFlash(boolean flash) {
		if(flash) {
			whiteout.setBackgroundColor(Color.WHITE);
		}
		else {
			whiteout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Stores the request and tries to show it at once; if drawPopUpRequest declines, reqPopUp
	 * stays set and a later drawPopUpRequest call can show it.
	 */
	public void popUpRequest(int request) {
		reqPopUp = request;
		drawPopUpRequest();
	}

	/**
	 * Returns true only when a request was posted: the activity must exist, a request must be
	 * pending, and the controller's response object must exist and report that no game is playing.
	 */
	public boolean drawPopUpRequest() {
		//activityが無いなら生成しない
		if(_GPSimuratorSceneBase_activity == null) {
			return false;
		}
		boolean flg = false;

		if(reqPopUp != POPUP_REQUEST_NONE) {
			GPController c = ((GPActivity)m_context).getController();
			if(c != null) {
				GPControllerResponseIF res = c.getResponseInstance();
				if(res != null && !res.isGPPlaying()) {
					flg = true;
				}
			}
		}

		if (flg) {
			LogUtil.d("MyDialog", "予約:drawPopUpRequest");
			// reqPopUp is read when the Runnable runs, not when it is posted, so a newer
			// popUpRequest before then replaces what opens; it is reset to NONE after dispatch.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(reqPopUp==POPUP_REQUEST_ITEM) {								//アイテム表示
						openPopup(new GPItemViewSub(m_context));
					} else if(reqPopUp==POPUP_REQUEST_MENU) {						//ポップアップ(メニュー)
						openPopup(new GPMenuView(m_context, _own));

					} else if(reqPopUp==POPUP_REQUEST_BACK) {    						//戻るボタン押下時の独自のダイアログ

						//ダイアログ独自の処理になるので、隔離処理
						drawRestQuitDialog();
					} else if(reqPopUp==POPUP_REQUEST_SHOP) {							//ショップ(玉・メダル購入)
						// Each shop-like request hands the activity, the same message and its own
						// id to the hall's restDirect.
						getController().gpHall.restDirect(getActivity(), null, "玉・メダル購入画面へ戻ります。",25);
					} else if(reqPopUp==POPUP_REQUEST_GACHA) {							//ガチャ　
						getController().gpHall.restDirect(getActivity(), null, "玉・メダル購入画面へ戻ります。",24);
					} else if(reqPopUp==POPUP_REQUEST_SHOP_PACHIDOLL) {						//パチドール購入
						getController().gpHall.restDirect(getActivity(), null, "玉・メダル購入画面へ戻ります。",26);
					} else if(reqPopUp==POPUP_REQUEST_SHOP_OPTION) {						//オプション購入
						getController().gpHall.restDirect(getActivity(), null, "玉・メダル購入画面へ戻ります。",27);
					} else if(reqPopUp==POPUP_REQUEST_HELP) {							//ヘルプ
						getController().gpHall.restDirect(getActivity(), null, "玉・メダル購入画面へ戻ります。",28);
					} else if(reqPopUp==POPUP_REQUEST_RANKING) {						//ランキング
						drawRankingDialog();
					} else if(reqPopUp==POPUP_REQUEST_RESOURCE) {						//現在のリソース種別を表示
						// Reads the saved resource mode, which defaults to 0; modes 0 and 2 get
						// the lightweight-data message and any other value gets the high-quality
						// message, shown through dialog 22 built from the fields.
						SharedPreferences prefs = _GPSimuratorSceneBase_activity.getSharedPreferences("resmode", Context.MODE_PRIVATE);
						int mode = prefs.getInt("mode", 0);
						mDialogTitle = "";
						if(mode==0||mode==2) {
							mDialogMsg =
									"現在は\n「軽量版」\nをご利用中です。\n\n"+
											"高画質版に切り替える場合は、一度アプリを削除して再インストールした上で高画質版データをダウンロードしてください";
						} else {
							mDialogMsg =
									"現在は\n「高画質版」\nをご利用中です。\n\n"+
											"軽量版に切り替える場合は、一度アプリを削除して再インストールしてください";
						}
						drawMultiMessageDialog();
					}

					reqPopUp = POPUP_REQUEST_NONE;
				}//run
			});//handler
			return true;
		}
		return false;
	}


	/**
	 * Makes the next closePopup skip the controller's resume-play call; openPopup clears it again.
	 */
	public void onMenuCloseBySelected() {
		menuCloseBySelected = true;
	}

	/**
	 * Clears newsDialogFlag before showing dialog 2 so it is built with a progress spinner instead
	 * of a close button.
	 */
	public void fastNewsDialog() {
		newsDialogFlag=false;
		GPMyDialog.onSetDialog(2,this);
	}

	/**
	 * Sets the flag before showing dialog 3 so it is built with the close button, and dismisses
	 * the spinner dialog 2 first.
	 */
	public void nextNewsDialog() {
		newsDialogFlag=true;
		GPMyDialog.onDismissDialog(2);
		GPMyDialog.onSetDialog(3,this);
	}

	public void drawRestQuitDialog() {
		GPMyDialog.onSetDialog(4,this);
	}

	public void drawMultiMessageDialog() {
		GPMyDialog.onSetDialog(22,this);
	}
	
	/**
	 * isDraw prevents showing the menu dialog twice; the dialog object itself is passed as the
	 * dialog callback target.
	 */
	public void drawMenuDialig(){
		GPMenuDialog mDialog = getMenuDialog();
		if(mDialog == null || mDialog.isDraw) return;
		
		GPMyDialog.onSetDialog(mDialog.getMenuDialogID(),mDialog);
		menuCloseBySelected = false;
		mDialog.isDraw = true;
	}

	// 休憩画面へ飛ぶ
	public void drawResting() {
		_controller.gpHall.rest(_GPSimuratorSceneBase_activity, null, null);
	}

	// 終了画面へ飛ぶ
	public void drawEndMsg() {
		_controller.gpHall.quit(_GPSimuratorSceneBase_activity, null);
	}

	/**
	 * Builds the rest-or-quit dialog: two buttons side by side with a third centered below. Sizes
	 * scale from a 750-pixel-wide design, e.g. a 1080-pixel screen gives scale 1.44, margin 10
	 * becomes 14 and side inset 70 becomes 100.
	 */
	public Dialog restQuitDialog() {

		//DIALOG用のViewの定義
		FrameLayout form = new FrameLayout(m_context);
		form.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT)
		);

		LinearLayout subform = new LinearLayout(m_context);
		subform.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams subformLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		subformLP.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		
		//パーツのフォーマット指定
		Button btn[] = new Button[3];
		for(int i = 0 ; i < btn.length ; i++) {
			btn[i] = new Button(m_context);
		}

		//テキストの準備
		String buttonTexts[] = {
				"休憩する",
				"終了する",
				"ゲームに戻る"
		};


		//レイアウトの設定準備
		FrameLayout adform = new FrameLayout(m_context);
		adform.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//DP補正用のスケールの準備
		float scale = 1.0f;
		DisplayMetrics metrics = new DisplayMetrics();
		_GPSimuratorSceneBase_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scaleDefault = 750f;
		float physicalSize = metrics.widthPixels;
		scale = physicalSize / scaleDefault;

		//パーツ定義
		int bnimage[] = {
				R.drawable.gpsdk_14_003,
				R.drawable.gpsdk_14_002,
				R.drawable.gpsdk_14_004
		};

		//画像サイズからパラメータを作成
		int _margin = 10;
		// Each button's size comes from the pixel size of a companion bitmap times scale, not from
		// its background drawable.
		Bitmap image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_003a );
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
		image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_002a );
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
		image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_004a );
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
		
		//マージン補正
		lp1.setMargins((int)(scale*_margin), (int)(scale*_margin), (int)(scale*_margin), (int)(scale*_margin));
		lp2.setMargins((int)(scale*70), (int)(scale*_margin), (int)(scale*_margin), (int)(scale*_margin));
		lp3.setMargins((int)(scale*_margin), (int)(scale*_margin), (int)(scale*70), (int)(scale*_margin));
		
		//ボタンに対してパラメータ指定
		lp2.gravity = Gravity.LEFT;
		// Button 0 sits left with the 70 inset on its left edge, and button 1 sits right with the
		// inset on its right edge; both share adform, which is added above button 2.
		adform.addView(btn[0], lp2);

		lp3.gravity = Gravity.RIGHT;
		adform.addView(btn[1], lp3);

		lp1.gravity = Gravity.CENTER;
		subform.addView(adform);
		subform.addView(btn[2],lp1);


		//ボタンに対してパラメータの登録
		for(int i = 0 ; i < btn.length ; i++) {
			// bnimage and the switch both use the button index, so index 0 rests, 1 quits and 2
			// returns to the game.
			btn[i].setBackgroundResource(bnimage[i]);
			final int final_i = i;
			btn[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Dialog 4 is dismissed before any action; onDismissDialogIF has no case 4, so
					// only the return button resumes play.
					GPMyDialog.onDismissDialog(4); //restquit
					switch( final_i ) {
		
						case 0:		// 休憩
							drawResting();
							break;
						case 1:		// 終了
							drawEndMsg();
							break;
						case 2:		// ゲームに戻る
							_controller.onClosePopupAndPlay("rest or quit");
							break;
					}//switch
				}
			});
		}

		int _padding = (int)(30*scale);
		form.setPadding((int)(scale*_margin), _padding, (int)(scale*_margin), _padding);
		form.addView(subform,subformLP);

		return GPDialogViewUtil.createDialog(m_context,
				R.drawable.gpsdk_14_205,
				"休憩時間は40分間となります。40分を超えると遊技台から離れます。\n再遊技される場合はホールアプリから着席してください。",
				form
		);
	}
	
	//ビューの作成
	public Dialog newsDialog() {

		// Builds dialogs 2 and 3: newsDialogFlag picks either a close button, which dismisses
		// dialog 3, or a spinner with no button, which is closed by nextNewsDialog.
		FrameLayout form = new FrameLayout(m_context);
		form.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		if( newsDialogFlag ) {
			//閉じるボタン
			Button continuebtn = new Button(m_context);

			// Same scaling as restQuitDialog: screen width divided by a 750-pixel design width.
			float scale = 1.0f;
			DisplayMetrics metrics = new DisplayMetrics();
			_GPSimuratorSceneBase_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scaleDefault = 750f;
			float physicalSize = metrics.widthPixels;
			scale = physicalSize / scaleDefault;

			continuebtn.setBackgroundResource(R.drawable.gpsdk_14_001);

			//下部中央に表示
			Bitmap image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_001a );
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
			lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
			continuebtn.setLayoutParams(lp);
			form.addView(continuebtn);

			continuebtn.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					GPMyDialog.onDismissDialog(3); //NEWSDIALOG
				}
			});

		} else {
			LinearLayout ibar = new LinearLayout(m_context);

			ProgressBar InitialProgress=new ProgressBar(m_context,null,android.R.attr.progressBarStyle);
			ibar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ibar.setGravity(Gravity.CENTER_HORIZONTAL);

			ibar.addView(InitialProgress);

			form.addView(ibar);
		}


		//取得したNEWS_MSGを表示
		GPPlayStorage storage = GPPlayStorage.getIns();
    	String news = storage.getStr(GPPlayS.NEWS_MSG);

    	//文字列中の「\n」を改行コードに変換
		try {
			// Turns each literal backslash followed by n into a newline byte, working on UTF-8
			// bytes; ASCII bytes never appear inside multi-byte UTF-8 sequences, so no character
			// is split. E.g. bytes a,\,n,b become a,LF,b and idx ends at 3.
			news = storage.getStr(GPPlayS.NEWS_MSG);
			byte[] bytes =news.getBytes("UTF-8");
			// The output is never longer than the input, so a buffer of the same length suffices
			// and idx marks how much is used.
			byte[] buff = new byte[bytes.length];
			int idx=0;
			for(int i=0;i<bytes.length;i++) {
				if(i<bytes.length-1) {
					byte[] temp = new byte[2];
					temp[0]=bytes[i];
					temp[1]=bytes[i+1];
					if(temp[0]=='\\' &&temp[1]=='n') {
						buff[idx]='\n';
						i++;
					} else {
						buff[idx]=temp[0];
					}
					idx++;
				} else {
					// The final byte has no partner and is copied as is; if the last pair was a
					// backslash and n, the i++ already skipped past it.
					buff[idx++]=bytes[i];
				}
			}

			news = new String(buff,0,idx,"UTF-8");

		} catch (UnsupportedEncodingException e) {
			// On failure, news keeps the unconverted text read earlier.
			LogUtil.printStackTrace(e);
		}

		Dialog _dialog = GPDialogViewUtil.createDialog(m_context,
					R.drawable.gpsdk_14_200,
					news,
					form);

		// Not cancelable, so the spinner variant closes only when nextNewsDialog dismisses it, and
		// the closable one only through its button.
		_dialog.setCancelable(false);
		return _dialog;
	}
	
	public void drawRankingDialog() {
		GPMyDialog.onSetDialog(30,this);
	}

	/**
	 * Builds the save-error dialog; its single button asks the server to shut down the transaction
	 * and, on response, starts the hall with "end_appli".
	 */
	public Dialog localSaveErrorDialog() {

		FrameLayout form = new FrameLayout(m_context);
		form.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout subform = new LinearLayout(m_context);
		subform.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams subformLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		subformLP.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;


		Button continuebtn = new Button(m_context);
		// Empty full-width frame added above the button as a spacer in the vertical layout.
		FrameLayout _adform = new FrameLayout(m_context);
		_adform.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		float scale = 1.0f;
		DisplayMetrics metrics = new DisplayMetrics();
		_GPSimuratorSceneBase_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scaleDefault = 750f;
		float physicalSize = metrics.widthPixels;
		scale = physicalSize / scaleDefault;
		int image = R.drawable.gpsdk_14_026;
         Bitmap image_dummy;
         image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_026a );
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
        // Unlike restQuitDialog, the margin is scaled once here and reused for the form padding
        // below.
        int _margin = (int)(scale*10);
        lp1.setMargins(_margin, _margin, _margin, _margin);
        lp1.gravity = Gravity.CENTER;

        subform.addView(_adform);

		subform.addView(continuebtn,lp1);
		//画像をボタンにセット
		continuebtn.setBackgroundResource(image);

		continuebtn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				//サーバーに、トランザクションシャットダウンの旨を送信
				_controller.requestTransShutdown(new GPNetworkListenerIF() {
					@Override
					public boolean onResponse(GPNetworkRequest request) {
						_controller.gpHall.startHall(_controller.getActivity(), "end_appli");
						return true;
					}
				});
			}
		});

		int _padding = (int)(30*scale);
		form.setPadding(_margin, _padding, _margin, _padding);
		form.addView(subform,subformLP);

		return GPDialogViewUtil.createDialog(m_context,
					R.drawable.gpsdk_14_210,
					"セーブデータエラーの為、遊技を継続できません。\n"+
					"ホールアプリより出玉を精算してください",
					form);
	}
	
	public void setDialogMessage(String title,String msg){
		mDialogTitle = title;
		mDialogMsg = msg;
	}
	

	/**
	 * Maps dialog ids to builders and returns null for any id not listed. Ids 2 and 3 both build
	 * the news dialog, so the variant depends on newsDialogFlag at build time; 29 and 30 differ
	 * only in the flag passed to rankingDialog.
	 */
	@Override
	public Dialog onCreateDialogIF(GPActivity activity, int id) {
		Dialog _dialog=null;
		switch(id) {
		case 2:							//NEWSDIALOG
			_dialog=newsDialog();
			break;
		case 3:
			_dialog=newsDialog();			//NEWSDIALOG
			break;
		case 4:
			_dialog = restQuitDialog();
			break;
			
		case 30:
			_dialog = getController().rankingDialog(false);
			break;
			
		case 29:
			_dialog = getController().rankingDialog(true);
			break;
			
		case 22:
			LinearLayout ll = new LinearLayout(m_context);
			ll.setOrientation(LinearLayout.VERTICAL);
			Button continuebtn = new Button(m_context);
			int width = 0;
			// On Android R and later the width comes from the current window bounds; older
			// versions use display metrics. Either way scale is width over 750.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
				width = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				width = metrics.widthPixels;
			}

			float scale = 1.0f;
			float scaleDefault = 750f;
			float physicalSize = width;
			scale = physicalSize / scaleDefault;

			continuebtn.setBackgroundResource(R.drawable.gpsdk_14_028);

			//下部中央に表示
			Bitmap image_dummy = BitmapFactory.decodeResource(_GPSimuratorSceneBase_activity.getResources(), R.drawable.gpsdk_14_028 );
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(scale*image_dummy.getWidth()),(int)(scale*image_dummy.getHeight()));
			lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
			continuebtn.setLayoutParams(lp);


			continuebtn.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					GPMyDialog.onDismissDialog(22);
				}
			});
			ll.addView(continuebtn);

			_dialog = GPDialogViewUtil.createDialog(m_context,
					mDialogTitle,
					mDialogMsg,
					ll);
			break;

		case 33:
			_dialog = localSaveErrorDialog();
			break;
		}
		return _dialog;
	}

	@Override
	public void onPrepareDialogIF(int id, Dialog dialog) {
		switch(id){
	    case 2:
			allKeySkipFlag = true;
			break;
		case 3:
			_controller.onOpenNewsDialog();
			break;
		case 4:
			_controller.onOpenPopup("rest or quit");
			break;
		case 22:
			_controller.onOpenPopup("multi message");
			break;

		case 29:
			_controller.onOpenPopup("ranking");
			break;
			
		case 33:
			_controller.onOpenPopup("local save error");
			break;
	    }
	}

	@Override
	public void onDismissDialogIF(int id) {
		switch(id){
		case 3:
			allKeySkipFlag = false;
			_controller.onDismissNewsDialog();
			break;
		case 22:
			_controller.onClosePopupAndPlay("multi message");
			break;
			
		case 29:
			_controller.onClosePopupAndPlay("ranking");
			break;
		}
	}
	/**
	 * Forwards pause to the menu dialog only when it was created.
	 */
	@Override
	public void onPause() {
		// セーブデータエラー時はメニューダイアログが生成されない
		if(m_MenuDialog != null){
			m_MenuDialog.onPause();
		}

	}
	/**
	 * Starts a new thread on every resume to fetch the unread count.
	 */
	@Override
		public void onResume() {
		if(m_MenuDialog != null){
			m_MenuDialog.onResume();
		}

		new Thread(new GetUnread()).start();
	}
	//chatのアカウント
	class GetChatAccount implements Runnable {
		@Override
		public void run(){
			getActivity().getChatAccount();
		}
	}


	//未読件数を取得
	class GetUnread implements Runnable {
		@Override
		public void run() {
			getActivity().getUnread();
		}
	}
	
	@Override
	public int getLayoutResource() {
		return 0;
	}


	@Override
	public boolean existLayoutResource() {
		return false;
	}

}

/*
 * Draws a control panel (buttons, item icons, marquee and, in pachinko mode, a handle) and turns
 * touches on it into menu, auto-play, popup, bonus-cut and handle actions. The constructor picks
 * the panel height and the touch rectangles by app mode, then creates two off-screen buffers: a
 * main one at full height and a sub one at slot height for the body without the handle.
 * panelUpDate defers itself through the activity handler until the activity is current. It then
 * calls onRefresh, which paints the body into the sub buffer and copies it into the main buffer,
 * 112 px lower in pachinko mode, and calls invalidate so onDraw copies the main buffer to screen
 * at _scale. The same _scale, set in onMeasure, maps the unscaled touch rectangles to screen
 * pixels, and onFree releases the buffers, timer and static reference.
 */
package net.galrinia.gp.androidsdk.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPItem;
import net.galrinia.gp.androidsdk.controller.GPMarqueeMessage;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlayOpe;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPIniStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.util.GPViewUtil;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * コントロールパネルを表すViewクラス
 * @category マテリアル
 *
 */
public class GPControlPanel extends View {

//****************************************************************************************************
// define
//****************************************************************************************************
	/** Viewの高さ（モードにより設定される）. */
	public static int Height;

	/** ハンドル部分の高さ. */
	public static final int HANDLE_HEIGHT = 112;
//****************************************************************************************************
// 変数宣言
//****************************************************************************************************

	/** コンテキスト. */
	private Context _context;

	/** スケール係数. */
	private float   _scale;

	/** フレームバッファ. */
	private GPFrameBuffer _frameBuffer;

	/** Bitmap for バッファ.（ハンドル無し） */
	private GPFrameBuffer _frameBuffer_sub;

	/**
	 * Taken from GPActivity in the constructor; panelUpDate posts a retry through it while the
	 * activity is not current, and onFree drops it.
	 */
	private Handler mHandler;

	/** スタティック・インスタンス. */
	private static GPControlPanel instance = null;

	/** スタティック・静的変数リセット. */
	public static void resetStaticVar() {
		// Only the static reference is cleared; buffers, timer and rectangles of a live panel are
		// released by onFree, not here.
		instance = null;
	}
	/**
	 * インスタンスを取得する.
	 * @return	インスタンス
	 */
	public static GPControlPanel getInstance() {
		// Returns the most recently constructed panel, or null before any construction or after
		// resetStaticVar, delInstance or onFree; each new panel overwrites the reference.
		return instance;
	}
	/**
	 * Clears the shared reference whichever panel it currently points to, not only when it points
	 * to this one.
	 */
	public void delInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * コンストラクタ.
	 * @param context	コンテキスト
	 */
	public GPControlPanel(Context context) {
		super(context);

		_context = context;
		// Registered before the buffers and rectangles exist, so getInstance can return a panel
		// whose constructor has not yet finished.
		instance = this;
		mHandler = GPActivity.getHandlerInstance();

		// Stays 1 until onMeasure computes the real factor, so touches before the first measure
		// are tested against unscaled rectangles.
		_scale = 1;
		if (_frameBuffer != null) { _frameBuffer.onFree(); _frameBuffer = null; }

		// タッチテーブルを生成する
		if (GPInfoStorage.appMode == GPMode.SLOT) {
			// Slot mode: 332 px tall with no handle strip, so the touch rectangles need no
			// vertical offset.
			Height = HeightS;

			// Each touch rectangle starts at its button image position and reaches 110 px right
			// (140 for auto) and 100 + 170 = 270 px down; a menu image at (20, 40) gives Rect(20,
			// 40, 130, 310).
			MenuRect = new Rect(		GPResStorage.ctlpnlp_menu[0],		GPResStorage.ctlpnlp_menu[1],		GPResStorage.ctlpnlp_menu[0]			+ 110,	GPResStorage.ctlpnlp_menu[1] + 100 + 170);
			AutoRect = new Rect(		GPResStorage.ctlpnlp_auto[0],		GPResStorage.ctlpnlp_auto[1],		GPResStorage.ctlpnlp_auto[0]			+ 140,	GPResStorage.ctlpnlp_auto[1] + 100 + 170);
			ItemRect = new Rect(		GPResStorage.ctlpnlp_item[0],		GPResStorage.ctlpnlp_item[1],		GPResStorage.ctlpnlp_item[0]			+ 110,	GPResStorage.ctlpnlp_item[1] + 100 + 170);
			ShopRect = new Rect(		GPResStorage.ctlpnlp_shop[0],		GPResStorage.ctlpnlp_shop[1],		GPResStorage.ctlpnlp_shop[0]			+ 110,	GPResStorage.ctlpnlp_shop[1] + 100 + 170);
			GachaRect = new Rect(		GPResStorage.ctlpnlp_gacha[0],		GPResStorage.ctlpnlp_gacha[1],		GPResStorage.ctlpnlp_gacha[0]			+ 110,	GPResStorage.ctlpnlp_gacha[1] + 100 + 170);
			EndRect = new Rect(			GPResStorage.ctlpnlp_end[0],		GPResStorage.ctlpnlp_end[1],		GPResStorage.ctlpnlp_end[0]				+ 110,	GPResStorage.ctlpnlp_end[1] + 100 + 170);
			// Runs from the bonus-cut background position to the panel's right edge (Width, 750)
			// and down to y = HeightBC * 2 = 340.
			BonusCutRect = new Rect(	GPResStorage.bnscutpnlp_bg[0],	GPResStorage.bnscutpnlp_bg[1],	Width, HeightBC * 2);

		} else {
			// Pachinko mode: 444 px tall, which is the 332 px body plus the 112 px handle strip.
			Height = HeightP;

			// Same widths and heights as slot mode, but every top and bottom is shifted down by
			// HANDLE_HEIGHT to match onRefresh placing the body at y = 112; a menu image at (20,
			// 40) gives Rect(20, 152, 130, 422).
			MenuRect = new Rect(		GPResStorage.ctlpnlp_menu[0],		GPResStorage.ctlpnlp_menu[1]		+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_menu[0]			+ 110,	GPResStorage.ctlpnlp_menu[1] + 100 + HANDLE_HEIGHT + 170);
			AutoRect = new Rect(		GPResStorage.ctlpnlp_auto[0],		GPResStorage.ctlpnlp_auto[1]		+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_auto[0]			+ 140,	GPResStorage.ctlpnlp_auto[1] + 100 + HANDLE_HEIGHT + 170);
			ItemRect = new Rect(		GPResStorage.ctlpnlp_item[0],		GPResStorage.ctlpnlp_item[1]		+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_item[0]			+ 110,	GPResStorage.ctlpnlp_item[1] + 100 + HANDLE_HEIGHT + 170);
			ShopRect = new Rect(		GPResStorage.ctlpnlp_shop[0],		GPResStorage.ctlpnlp_shop[1]		+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_shop[0]			+ 110,	GPResStorage.ctlpnlp_shop[1] + 100 + HANDLE_HEIGHT + 170);
			GachaRect = new Rect(		GPResStorage.ctlpnlp_gacha[0],		GPResStorage.ctlpnlp_gacha[1]		+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_gacha[0]			+ 110,	GPResStorage.ctlpnlp_gacha[1] + 100 + HANDLE_HEIGHT + 170);
			EndRect = new Rect(			GPResStorage.ctlpnlp_end[0],		GPResStorage.ctlpnlp_end[1]			+ HANDLE_HEIGHT,		GPResStorage.ctlpnlp_end[0]				+ 110,	GPResStorage.ctlpnlp_end[1] + 100 + HANDLE_HEIGHT + 170);
			// In this mode the bottom is HeightBC (170) itself, with no handle offset added.
			BonusCutRect = new Rect(GPResStorage.bnscutpnlp_bg[0],	GPResStorage.bnscutpnlp_bg[1],	Width, HeightBC);

		}
		// The main buffer covers the whole view at the mode height; the sub buffer is always slot
		// height because it only ever holds the body, which onRefresh composites into the main
		// buffer.
		_frameBuffer = new GPFrameBuffer(this, Width, Height);
		_frameBuffer_sub = new GPFrameBuffer(this, Width, HeightS);

		// フォーカスを有効にしてキーイベントをフックする
		setFocusable(true);

		// Started here with these arguments; onDraw reports each frame to it through setRefresh
		// and onFree stops it.
		GPTaskTimer.setTimer(25, 0);

		// Peak heap values are kept per panel and are only raised afterwards, in onRefresh.
		nativeHeapMax = 0;
		javaHeapMax = 0;
		// Overrides the DRAW_TOTAL field initializer, so a new panel starts hidden: onRefresh only
		// clears the buffers and onTouchEvent returns false until drawType is set to a drawing
		// value.
		drawType = GPDatapanelView.DRAW_NOVIEW;
	}

	/** 解放処理. */
	public void onFree() {
		// After this runs, panelUpDate returns at its null-context check and onRefresh and onDraw
		// return at their null-buffer checks.
		LogUtil.d("onFree", "GPControlPanel");
		delInstance();
		if (mHandler != null) {
			mHandler = null;
		}
		if (_context != null) {
			_context = null;
		}
		if (_frameBuffer != null) { _frameBuffer.onFree(); _frameBuffer = null; }
		if (_frameBuffer_sub != null) { _frameBuffer_sub.onFree(); _frameBuffer_sub = null; }

		// Stops the timer started in the constructor.
		GPTaskTimer.stop();

		MenuRect = null;
		AutoRect = null;
		ItemRect = null;
		ShopRect = null;
		GachaRect = null;
		EndRect = null;
		BonusCutRect = null;
	}


	/** パネル描画更新. */
	public void panelUpDate() {

    	// Returns quietly once onFree has cleared the context.
    	if ( _context == null ) return;

    	// Each posted run repeats this check, so the refresh is deferred until isCurrent reports
    	// true; the context must be a GPActivity for the cast.
    	if (((GPActivity)_context).isCurrent() != true) {
    		// カレントでなければハンドラ経由で再実行する
    		mHandler.post(
				new Runnable() {
					@Override
					public void run() {
						// Re-enters from the handler, which repeats both the null-context and the
						// isCurrent checks.
						panelUpDate();
					}
				}
			);
    		return;
    	}

    	// パネル描画更新とリフレッシュを試みる
		if (GPMarqueeMessage.drawFlag != true) {		/* テロップ描画許可中？ */
			// Skipped while GPMarqueeMessage.drawFlag is true, leaving both the buffers and the
			// screen unchanged.
			onRefresh();
			// Schedules onDraw, which copies the freshly painted main buffer to the screen.
			invalidate();
		}
    }

	// Viewの幅・高さ
	public static final int Width = 			750;		//!< 幅.
	/**
	 * Also the fixed height of the sub buffer in every mode.
	 */
	public static final int HeightS = 			332;		//!< スロット時の高さ.
	/**
	 * Equals HeightS + HANDLE_HEIGHT (332 + 112).
	 */
	public static final int HeightP = 			444;		//!< パチンコ時の高さ.

	/**
	 * Bottom edge of the bonus-cut touch rectangle, doubled in slot mode.
	 */
	public static final int HeightBC = 170;				//!< ボーナスカットのbackの高さ.

	public static /*final*/ int ofsetHeight = 	0;

	/**
	 * Overwritten by the constructor with DRAW_NOVIEW. onRefresh draws only for DRAW_TOTAL,
	 * DRAW_PERSONAL and DRAW_GRAPH, and onTouchEvent ignores touches for DRAW_NOVIEW and 4.
	 */
	public int drawType = GPDatapanelView.DRAW_TOTAL;

	// タッチ領域管理用
	Rect MenuRect = null;
	/**
	 * Touch rectangles are stored in unscaled panel pixels; chkTouchImageButton multiplies them by
	 * _scale. They are built in the constructor and nulled in onFree.
	 */
	Rect AutoRect = null;
	Rect ItemRect = null;
	Rect ShopRect = null;
	Rect GachaRect = null;
	Rect EndRect = null;
	Rect BonusCutRect = null;

//****************************************************************************************************
// 描画系メソッド
//****************************************************************************************************

	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Draws nothing once onFree has released the buffer.
		if (_frameBuffer == null) return;
		// Scales both axes by the factor from onMeasure, so the drawing fills the measured size of
		// Width * _scale by Height * _scale.
		_frameBuffer.draw(canvas, _scale, _scale);
		// Reports to the task timer that a frame reached the screen.
		GPTaskTimer.setRefresh();
	}

	/**
	 * Draws bitmaps[index] with its top-left corner at (xy[0], xy[1]); the position arrays are the
	 * same ones the constructor uses for the touch rectangles, so images and hit areas share an
	 * origin.
	 */
	private void drawImage(GPFrameBuffer buff, Paint p, int index, int[] xy){
		buff.canvas().drawBitmap(GPResStorage.bitmaps[index], xy[0], xy[1], p);
	}


	// パネル内容を再描画する
	public void onRefresh() {
		// Returns after onFree has released the buffers.
		if ( _frameBuffer == null )  { return; }
		// One Paint is shared by every bitmap drawn in this pass.
		Paint p =  new Paint();

		// バッファをクリアする
		_frameBuffer.canvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Both buffers are cleared to transparent. When drawType is not one of the three drawing
		// values, nothing else is painted and the panel stays fully transparent.
		_frameBuffer_sub.canvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// -------------------------------------------------------------------------------------
		// ボタンの描画（drawTypeが0～2の時のみ描画する）
		// -------------------------------------------------------------------------------------
		if (drawType == GPDatapanelView.DRAW_TOTAL || drawType == GPDatapanelView.DRAW_PERSONAL || drawType == GPDatapanelView.DRAW_GRAPH) {

			// Assumes the context is a GPActivity and its current scene is a GPSimulatorSceneBase.
			GPController control = ((GPActivity)_context).getController();
			GPSimulatorSceneBase tmpScene = ((GPSimulatorSceneBase)((GPActivity)_context).getScene());

			// The handle is painted straight into the main buffer, outside the sub buffer that
			// holds the body.
			if (GPInfoStorage.appMode == GPMode.PACHI) {
				// -------------------------------------------------------------------------------------
				// パチンコハンドルの描画
				// -------------------------------------------------------------------------------------
				tmpScene.getPachiHandle().drawHandle(this, _frameBuffer, p);
			}

			// Painted into the main buffer before the body is composited on top, so any opaque
			// part of the body bitmap covers it.
			if (control.getDispBonusCutView() == true)  tmpScene.getBonusCutPanel().drawPanle(this, _frameBuffer, p);

			// パネルの背景描画 ----------------------------------------------------
			_frameBuffer_sub.canvas().drawBitmap(
				GPResStorage.bitmaps[GPResStorage.ctrlpnl_background_new], GPResStorage.ctlpnlp_body[0], GPResStorage.ctlpnlp_body[1], p);

				// 表示中のポップアップに対応するボタンを押下状態で描画する
				if (tmpScene.reqPopUp == GPSimulatorSceneBase.POPUP_REQUEST_ITEM) {			// アイテム
					// Each button has a pair of bitmaps: base index for normal and index + 1 for
					// pressed. Only the button whose popup is open in tmpScene.reqPopUp uses + 1;
					// here the item popup draws item_new + 1 and the other four buttons normal.
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new,	GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new + 1, GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new,	GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new,	GPResStorage.ctlpnlp_end);
				} else if (tmpScene.reqPopUp == GPSimulatorSceneBase.POPUP_REQUEST_MENU) {	// メニュー
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new + 1,GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new, 	GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new,	GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new,	GPResStorage.ctlpnlp_end);
				} else if (tmpScene.reqPopUp == GPSimulatorSceneBase.POPUP_REQUEST_SHOP) {	// ショップ
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new,	GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new + 1,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new,	GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new,	GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new,	GPResStorage.ctlpnlp_end);
				} else if (tmpScene.reqPopUp == GPSimulatorSceneBase.POPUP_REQUEST_GACHA){		// ガチャ
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new,	GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new,	GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new + 1,GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new, 	GPResStorage.ctlpnlp_end);
				} else if (tmpScene.reqPopUp == GPSimulatorSceneBase.POPUP_REQUEST_BACK) {	// 終了
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new,	GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new,	GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new,	GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new + 1,GPResStorage.ctlpnlp_end);
				} else {
					// No popup matched, so all five buttons are drawn in the normal state.
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_menu_new,	GPResStorage.ctlpnlp_menu);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_shop_new,	GPResStorage.ctlpnlp_shop);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_item_new,	GPResStorage.ctlpnlp_item);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_gacha_new,	GPResStorage.ctlpnlp_gacha);
					drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_end_new,	GPResStorage.ctlpnlp_end);
				}

				// Auto ---------------------------------------------------------------
				if (control.getAutoPlayState() == GPAutoPlay.OFF) {
					// The auto button pair is chosen by mode; the pressed image (+ 1) is used
					// whenever the state is anything other than OFF.
					if (GPInfoStorage.appMode == GPMode.SLOT)	drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_autoplay_slot_new,GPResStorage.ctlpnlp_auto);
					else										drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_autoplay_pachi_new,	GPResStorage.ctlpnlp_auto);
				}
				else {
					if (GPInfoStorage.appMode == GPMode.SLOT)	drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_autoplay_slot_new + 1,GPResStorage.ctlpnlp_auto);
					else										drawImage(_frameBuffer_sub, p, GPResStorage.ctrlpnl_autoplay_pachi_new + 1,GPResStorage.ctlpnlp_auto);
				}


			// ここから情報表示 -------------------------------------------------------------------------
			drawIconBoxNew(_frameBuffer_sub,p);	// 使用中アイテムのアイコンを表示.
			// テロップ
			GPMarqueeMessage.drawMarqueeMsg(_frameBuffer_sub,p);
			// メモリ使用量の最大値を記録
			int server = new GPIniStorage().getServer();
			// Peak heap sizes are only sampled when the ini server value is 4 or 5.
			if(server == 4 || server == 5) {
				p.setTextSize(25);
				p.setColor(Color.BLUE);

				// Native heap comes from Debug, and Java heap in use is total minus free; for
				// example a 64 MB total with 24 MB free records 40 MB.
				long hSize_n    = Debug.getNativeHeapAllocatedSize();
		        Runtime runtime	= Runtime.getRuntime();
		        long hSize_java	= runtime.totalMemory() - runtime.freeMemory();

				// Running maxima: a lower sample never replaces the stored peak, and only the
				// constructor resets them.
				if (hSize_n > nativeHeapMax) {
					nativeHeapMax = hSize_n;
				}
				if (hSize_java > javaHeapMax) {
					javaHeapMax = hSize_java;
				}
			}

			// ---------------------------------- サブバッファを合成する（パチンコ時はハンドル分下げる）
			if (GPInfoStorage.appMode == GPMode.SLOT) _frameBuffer.canvas().drawBitmap(_frameBuffer_sub.bitmap(), 0, 0, p);
			else _frameBuffer.canvas().drawBitmap(_frameBuffer_sub.bitmap(), 0, HANDLE_HEIGHT, p);
		}

	}

	/**
	 * Peak native and Java heap sizes in bytes, as returned by Debug and Runtime.
	 */
	private long nativeHeapMax, javaHeapMax;

	/**
	 * アイコン表示.
	 */
	void drawIconBox(GPFrameBuffer frameBuffer, Paint p) {
		// 描画
		List<GPItem> usingList = GPPlayStorage.getIns().getUsingItemList();

		// A nonzero flag draws the carried-in icon first and takes slot position 0, shifting the
		// in-use icons by one.
		int bringItem = GPPlayStorage.getIns().getInt(GPPlayI.BRING_FLG);	// アイテム持ち込み.
		int cnt = 0;
		// アイテム持ち込みアイコン.
		if (bringItem != 0) {
			// The colour overlay is bg_blue + (bringItem - 1) % 5, so flags 1 and 6 both pick
			// offset 0 and flag 2 picks offset 1; all three layers are drawn at y + 36.
			int x = GPResStorage.ctlpnlp_itemIcon[0];
			int y = GPResStorage.ctlpnlp_itemIcon[1] + 5;

			// マーカー表示(100).
			frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_white], x + cnt * 0, y + 36, p);
			// アイテムの色ごと表示(100-110).
			frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_blue + (bringItem - 1) % 5], x + cnt * 0, y + 36, p);
			// アイテム(100-110).
			frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_ture], x + cnt * 0, y + 36, p);
			// カウント追加.
			cnt += 1;
		}

		// 使用中アイテムのアイコン
		if (usingList != null) {
			// Every list entry advances cnt, including null entries and items without an image, so
			// such entries leave an empty position in the grid.
			for( int i = 0; i < usingList.size(); i++ ) {
				GPItem effVal = usingList.get(i);

				if(effVal != null) {
					// effValから対応テーブルの画像IDを取得.
					int resId = GPItem.getItemImageId(effVal);
					// getItemImageId returning -1 means no icon, and nothing is drawn for that
					// entry.
					if (resId != -1) {

						// アイコン表示(100).
						int x = GPResStorage.ctlpnlp_itemIcon[0];
						int y = GPResStorage.ctlpnlp_itemIcon[1] + 5;

						// Four icons per row at a 113 px pitch; cnt 5 falls in column 1, i.e. x +
						// 113.
						x += (cnt % 4) * 113;

						// cnt 0 to 3 sit 36 px lower, cnt 4 to 7 stay at y, and from cnt 8 on the
						// row moves up by (cnt / 4 - 1) * 36: cnt 8 gives 36 px up and cnt 12
						// gives 72 px up.
						if(cnt < 4){
							y += 36;		/* 1列目 */
						} else if(cnt > 7){
							y -= (cnt / 4 - 1) * 36;	/* 最終列 */
						}	/* 2列目は動かさない */

						frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_white], x, y, p);

						if (effVal.hasLimitTime()) {
							// 時間制のアイテムの場合(100).
							// 画像サイズを取得(100)
							Bitmap srcTmp = GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_blue];
							int srcWidth = srcTmp.getWidth();
							int srcHeight = srcTmp.getHeight();

							// 対象のアイテムの残り時間を取得して、描画範囲を計算(100).
							long remainTime = GPPlayStorage.getIns().getItemState(GPItem.getItemGenre(effVal)).getRemainTime();
							int drawAreaWidth = 0;
							if (remainTime > 0) {
								// Gauge width is proportional to remaining seconds, with the
								// multiplication done before the integer division; 30 000 ms left,
								// a 100 px bitmap and a 60 s effect give 30 * 100 / 60 = 50 px.
								drawAreaWidth = ((int)(remainTime / 1000)) * srcTmp.getWidth() / effVal.getEffectTimeSecond();

							}
							// Keeps the width non-negative; remainTime of 0 or less leaves it at
							// 0, an empty rectangle that draws nothing.
							if (drawAreaWidth < 0){
								drawAreaWidth = 0;
							}
							// Source and target have the same width, so the gauge is cut off from
							// the right instead of being scaled.
							Rect srcRect = new Rect(0, 0, 0 +drawAreaWidth, 0 + srcHeight);
							Rect drawRect = new Rect(x, y, x + drawAreaWidth, y + srcHeight);

							// 計算した描画範囲だけ描画(100).
							frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_blue], srcRect, drawRect, p);
						} else {
							// 回数制のアイテムの場合(100).
							frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctlpnli_icon_bg_rainbow], x, y, p);
						}

						// アイテム(100).
						frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[resId], x, y, p);
					}
				}
	 			cnt++;
			}
		}

		return;
	}

	/**
	 * Draws the carried-in marker at a fixed position, then one icon slot for each of five
	 * categories (setting/SG, bonus cut, auto, break, emperor). Each slot shows at most one in-use
	 * item, chosen by a precedence order, or a blank placeholder when the slot is empty or the
	 * list is null.
	 */
	void drawIconBoxNew(GPFrameBuffer frameBuffer, Paint p) {
		// アイコン表示.
		// 描画
		List<GPItem> usingList = GPPlayStorage.getIns().getUsingItemList();

		int bringItem = GPPlayStorage.getIns().getInt(GPPlayI.BRING_FLG);	// アイテム持ち込み.
		int x = GPResStorage.ctrlpnlp_itemIcon_bring[0];
		int y = GPResStorage.ctrlpnlp_itemIcon_bring[1];
		// アイテム持ち込みアイコン.
		if (bringItem != 0) {
			int index = 0;

			// Maps the flag to a marker bitmap offset; flag 1 and unlisted values keep 0, flags 6
			// and 7 share 5, and flag 9 gives 8.
			switch(bringItem) {
				case 2:	{ index = 1; }	break;
				case 3: { index = 2; }	break;
				case 4:	{ index = 3; }	break;
				case 5: { index = 4; }	break;
				case 6:	{ index = 5; }	break;
				case 7: { index = 5; }	break;
				case 8:	{ index = 6; }	break;
				case 9: { index = 8; }	break;
			}

			// マーカー表示(100).
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bg_white_new + index],	x, y, p);
			// アイテム(100-110).
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_ture_new],				x, y,	p);
		} else {
			// A zero flag draws a blank placeholder at the same position instead.
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_ture_blank_new],	x, y,	p);
		}

		// 使用中アイテムのアイコン
		if (usingList != null) {
			boolean[]  findFlag = null;
			findFlag = new boolean[5];
			for (int i = 0; i < 5; i++) findFlag[i] = false;

			// インデックス………アイテムIDの設定
			// 0                  SG
			// 1                  ボーナスカット
			// 2                  自動
			// 3                  ブレイク
			// 4                  天皇

			GPItem item_ary[] = {null,null,null,null,null};

			// Each slot keeps at most one item: slot 0 takes types 1000 to 1009, slot 1 takes 105
			// and 1100, slot 2 takes 106, 107, 1101 and 1102, slot 3 takes 108, 1103 and 1401, and
			// slot 4 takes 109 and 1400. Other types are ignored.
			for( int i = 0; i < usingList.size(); i++ ) {
				GPItem effVal = usingList.get(i);
				if(effVal != null) {

					int itemType = effVal.getItemType();

					// A type never replaces a higher-ranked one already stored, and the highest
					// type always replaces. This gives 107 > 1102 > 106 > 1101, 1401 > 108 > 1103,
					// 109 > 1400 and 105 > 1100. For example [107, 106] keeps 107, and [106, 107]
					// ends with 107.
					switch(itemType){
						// ボーナスカット
						case 105:
							item_ary[1] = effVal;
							break;
						// 自動
						case 106:
							// The break inside the if leaves the switch, which skips the
							// assignment below.
							if (item_ary[2] != null) {
								if (item_ary[2].getItemType() == 1102 || item_ary[2].getItemType() == 107) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[2] = effVal;
							break;
						case 107:
							item_ary[2] = effVal;
							break;
						// ブレイク
						case 108:
							if (item_ary[3] != null) {
								if (item_ary[3].getItemType() == 1401) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[3] = effVal;
							break;
						case 1401:
							item_ary[3] = effVal;
							break;
						// 天皇
						case 1400:
							if (item_ary[4] != null) {
								if (item_ary[4].getItemType() == 109) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[4] = effVal;
							break;
						case 109:
							item_ary[4] = effVal;
							break;
						// SG
						case 1000:
						case 1001:
						case 1002:
						case 1003:
						case 1004:
						case 1005:
						case 1006:
						case 1007:
						case 1008:
						case 1009:
							// No precedence among these types: the last one in the list wins.
							item_ary[0] = effVal;
							break;

						case 1100:
							if (item_ary[1] != null) {
								if (item_ary[1].getItemType() == 105) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[1] = effVal;
							break;
						case 1101:
							if (item_ary[2] != null) {
								if (item_ary[2].getItemType() == 106 || item_ary[2].getItemType() == 1102 || item_ary[2].getItemType() == 107) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[2] = effVal;
							break;
						case 1102:
							if (item_ary[2] != null) {
								if (item_ary[2].getItemType() == 107) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[2] = effVal;
							break;
						case 1103:
							if (item_ary[3] != null) {
								if (item_ary[3].getItemType() == 1401 || item_ary[3].getItemType() == 108) {
									// 優先するアイテムが設定済み
									break;
								}
							}
							item_ary[3] = effVal;
							break;
					}
				}

			}


			// The draw position comes from the stored item's type, and the placeholder position
			// from the slot index; because each slot only holds its own types, the two agree.
			for (int i = 0; i < 5; i++) {

				// アイコン表示.
				x = GPResStorage.ctrlpnlp_itemIcon_setting[0];
				// Reset to the setting position for each slot before the type-based switch moves
				// it.
				y = GPResStorage.ctrlpnlp_itemIcon_setting[1];

				if (item_ary[i] != null) {
					int itemType = item_ary[i].getItemType();

					switch(itemType){
						case 1400:
						case 109:
							x = GPResStorage.ctrlpnlp_itemIcon_emperor[0];
							y = GPResStorage.ctrlpnlp_itemIcon_emperor[1];
							break;
						case 108:
						case 1401:
						case 1103:
							x = GPResStorage.ctrlpnlp_itemIcon_break[0];
							y = GPResStorage.ctrlpnlp_itemIcon_break[1];
							break;
						case 106:
						case 107:
						case 1101:
						case 1102:
							x = GPResStorage.ctrlpnlp_itemIcon_auto[0];
							y = GPResStorage.ctrlpnlp_itemIcon_auto[1];
							break;
						case 105:
						case 1100:
							x = GPResStorage.ctrlpnlp_itemIcon_bonuscut[0];
							y = GPResStorage.ctrlpnlp_itemIcon_bonuscut[1];
							break;
						case 1000:
						case 1001:
						case 1002:
						case 1003:
						case 1004:
						case 1005:
						case 1006:
						case 1007:
						case 1008:
						case 1009:
							x = GPResStorage.ctrlpnlp_itemIcon_setting[0];
							y = GPResStorage.ctrlpnlp_itemIcon_setting[1];
							break;
					}
					int resId = -1;

					// Picks the icon per type; types sharing a slot can have different images,
					// e.g. 107 and 1102 use the tatujin icon while 106 and 1101 use nonstop.
					switch (item_ary[i].getItemType()) {
						// 設定アイテムとSG
						case 1000:	resId = GPResStorage.ctrlpnl_icon_maxticket_new;		break;
						case 1001:	resId = GPResStorage.ctrlpnl_icon_minimaxticket_new;	break;
						case 1002:	resId = GPResStorage.ctrlpnl_icon_ticket_new;			break;
						case 1003:	resId = GPResStorage.ctrlpnl_icon_dead_or_alive_new;	break;
						case 1004:	resId = GPResStorage.ctrlpnl_icon_random_new;			break;
						case 1005:	resId = GPResStorage.ctrlpnl_icon_kou_random_new;		break;
						case 1006:	resId = GPResStorage.ctrlpnl_icon_setei_1_new;			break;
						case 1007:	resId = GPResStorage.ctrlpnl_icon_setei_2_new;			break;
						case 1008:	resId = GPResStorage.ctrlpnl_icon_setei_3_new;			break;
						case 1009:	resId = GPResStorage.ctrlpnl_icon_setei_4_new;			break;

						// ボーナスカット
						case 105:
						case 1100:	resId = GPResStorage.ctrlpnl_icon_bcut_new;				break;

						// 自動
						case 106:
						case 1101:	resId = GPResStorage.ctrlpnl_icon_nonstop_new;			break;
						case 107:
						case 1102:	resId = GPResStorage.ctrlpnl_icon_tatujin_new;			break;

						// ブレイク
						case 108:
						case 1103:	resId = GPResStorage.ctrlpnl_icon_break_new;			break;
						case 1401:	resId = GPResStorage.ctlpnli_icon_awakening;			break;

						// 天皇
						case 1400:
						case 109:	resId = GPResStorage.ctrlpnl_icon_emperor_new;			break;

						default:	resId = -1;												break;
					}

					// Time-limited items get a green gauge that narrows as time runs out; the rest
					// get the full rainbow background; the item icon is then drawn on top.
					if(resId != -1) {
						// 回数制のアイテムか時間制のアイテムかでアイテム表示を使い分ける.
						if(item_ary[i].hasLimitTime() == true){
							// 画像サイズを取得(100)
							Bitmap srcTmp = GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bg_green_new];
							int srcWidth = srcTmp.getWidth();
							int srcHeight = srcTmp.getHeight();

							// 対象のアイテムの残り時間を取得して、描画範囲を計算(100).
							long remainTime = GPPlayStorage.getIns().getItemState(GPItem.getItemGenre(item_ary[i])).getRemainTime();
							int drawAreaWidth = 0;
							if (remainTime > 0) {
								// Same formula as the older layout: 90 000 ms left, a 120 px
								// bitmap and a 180 s effect give 90 * 120 / 180 = 60 px.
								drawAreaWidth = ((int)(remainTime / 1000)) * srcTmp.getWidth() / item_ary[i].getEffectTimeSecond();

							}
							if (drawAreaWidth < 0){
								drawAreaWidth = 0;
							}
							Rect srcRect = new Rect(0, 0, 0 +drawAreaWidth, 0 + srcHeight);
							Rect drawRect = new Rect(x, y, x + drawAreaWidth, y + srcHeight);

							// 計算した描画範囲だけ描画(100).
							frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bg_green_new], srcRect, drawRect, p);
						} else {
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bg_rainbow_new],	x, y,	p);
						}

						// アイテム(100).
						frameBuffer.canvas().drawBitmap(		GPResStorage.bitmaps[resId],						x, y,	p);
					}
				} else {
					// マーカー表示(100).
					switch(i){
						// An empty slot draws its category's blank placeholder at that category's
						// fixed position.
						case 0:
							// 設定
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_maxticket_blank_new],	GPResStorage.ctrlpnlp_itemIcon_setting[0],	GPResStorage.ctrlpnlp_itemIcon_setting[1], p);
							break;
						case 1:
							// ボーナスカット
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bcut_blank_new],	GPResStorage.ctrlpnlp_itemIcon_bonuscut[0],	GPResStorage.ctrlpnlp_itemIcon_bonuscut[1], p);
							break;
						case 2:
							// 自動
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_nonstop_blank_new],	GPResStorage.ctrlpnlp_itemIcon_auto[0],	GPResStorage.ctrlpnlp_itemIcon_auto[1], p);
							break;
						case 3:
							// ブレイク
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_break_blank_new],	GPResStorage.ctrlpnlp_itemIcon_break[0],	GPResStorage.ctrlpnlp_itemIcon_break[1], p);
							break;
						case 4:
							// 天皇
							frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_emperor_blank_new],	GPResStorage.ctrlpnlp_itemIcon_emperor[0],	GPResStorage.ctrlpnlp_itemIcon_emperor[1], p);
							break;

					}
				}
			}

		} else {
			// 設定
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_maxticket_blank_new],	GPResStorage.ctrlpnlp_itemIcon_setting[0],	GPResStorage.ctrlpnlp_itemIcon_setting[1], p);
			// ボーナスカット
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_bcut_blank_new],	GPResStorage.ctrlpnlp_itemIcon_bonuscut[0],	GPResStorage.ctrlpnlp_itemIcon_bonuscut[1], p);
			// 自動
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_nonstop_blank_new],	GPResStorage.ctrlpnlp_itemIcon_auto[0],	GPResStorage.ctrlpnlp_itemIcon_auto[1], p);
			// ブレイク
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_break_blank_new],	GPResStorage.ctrlpnlp_itemIcon_break[0],	GPResStorage.ctrlpnlp_itemIcon_break[1], p);
			// 天皇
			frameBuffer.canvas().drawBitmap(	GPResStorage.bitmaps[GPResStorage.ctrlpnl_icon_emperor_blank_new],	GPResStorage.ctrlpnlp_itemIcon_emperor[0],	GPResStorage.ctrlpnlp_itemIcon_emperor[1], p);
		}

		return;
	}

//****************************************************************************************************
// 判定系メソッド
//****************************************************************************************************

	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default measurement is replaced below. If getAdjustScale returns 1.0 and
		// simViewWidth is 1080, _scale becomes 1080 / 750 = 1.44 and a slot panel measures 1080 by
		// 478 (332 * 1.44 truncated).
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// スクリーンサイズに対するViewのスケール係数を算出する
		_scale = GPViewUtil.getAdjustScale(
    		GPInfoStorage.simViewWidth,
    		GPInfoStorage.simViewHeight,
    		MeasureSpec.getSize(widthMeasureSpec),
    		MeasureSpec.getSize(heightMeasureSpec));
    	// パネル幅に合わせてスケール係数を補正する
    	_scale *= (float)(GPInfoStorage.simViewWidth ) / (float)(Width);
    	// 算出したスケール係数をビューのサイズとし、呼び出し元へ返す
    	setMeasuredDimension((int)(Width  * _scale),(int)(Height * _scale));
	}

	// ハンドルがMOVEを処理した後だけ true
	private boolean powerFlag = false;

	/**
	 * タッチアクションイベント(詳しくはAndroidリファレンス)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While the controller marks touches invalid, every event is claimed and dropped, so
		// nothing reaches the buttons, the handle or the views behind.
		if(((GPActivity) _context).getController().touchEventInvalid) return true;

		// 描画が許可されてなければおかえりください.
		if (drawType == GPDatapanelView.DRAW_NOVIEW || drawType == 4) return false;

		// Reached only while the panel is drawing; for DRAW_NOVIEW or 4 the method has already
		// returned false so the touch passes on.
		GPSimulatorSceneBase tmpScene = ((GPSimulatorSceneBase)((GPActivity)_context).getScene());
		// Decides only whether View's default handling also runs; the method still returns true at
		// the end, except in the bonus-cut branches that return directly.
		boolean consumedFlag = false;

		switch (event.getAction()) {
			// Hit tests run in a fixed order (menu, auto, the four popup buttons, bonus cut, then
			// the handle), and the first match wins if rectangles overlap.
			case MotionEvent.ACTION_DOWN:
				// Cleared so that a drag from an earlier gesture cannot route this gesture's
				// release to the handle.
				powerFlag = false;
				if (chkTouchImageButton(MenuRect, event.getX(), event.getY())) {				// ゲーム画面ボタン.
					// A down on menu sends a MENU key-down to the activity and a release on menu
					// sends the key-up, so one tap becomes one full key press.
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
					((GPActivity)_context).dispatchKeyEvent(keyEvent);

					GPResStorage.playTouchSound();
					consumedFlag = true;
				} else if (chkTouchImageButton(AutoRect, event.getX(), event.getY())) {			// オート選択
					// Auto toggles on touch-down rather than on release, and panelUpDate redraws
					// the auto button at once.
					GPResStorage.playTouchSound();
					((GPActivity)_context).getController().requestAutoplay(GPAutoPlayOpe.ON_OFF);
					panelUpDate();

					// Consumed on touch-down, but the popup is chosen on release from the release
					// position, so pressing Shop and releasing on Item opens Item.
					consumedFlag = true;
				} else if (chkTouchImageButton(ItemRect, event.getX(), event.getY()) ||		// アイテムボタン.
						 chkTouchImageButton(ShopRect, event.getX(), event.getY()) ||		// ミニ・ショップボタン.
						 chkTouchImageButton(GachaRect, event.getX(), event.getY())||		// ミニ・ガチャボタン.
						 chkTouchImageButton(EndRect, event.getX(), event.getY())) {		// ゲーム終了ボタン.
					// 何もしない
					consumedFlag = true;
				} else if (chkTouchImageButton(BonusCutRect, event.getX(), event.getY())) {	// ボーナスカットパネル
					// The bonus-cut panel gets the touch only while shown; otherwise false is
					// returned so the touch is not claimed.
					if (tmpScene.getController().getDispBonusCutView() == true)  {
						consumedFlag = tmpScene.getBonusCutPanel().onTouchEvent( event );	// 表示されている時のみタッチ可能
					} else {
						return false;
					}

					// Returns the panel's result directly, bypassing the super.onTouchEvent call
					// at the end.
					if (consumedFlag == true) {
						// 処理済み
						return true;
					} else {
						return false;
					}
				} else {
					// Any touch outside the buttons goes to the handle, in slot mode as well.
					consumedFlag = tmpScene.getPachiHandle().onTouchEvent(event);
				}

				break;

			case MotionEvent.ACTION_UP:

				// Once a move was taken by the handle, the release goes to the handle too, even
				// over a button, so a drag ending on a button does not press it.
				if (powerFlag) {
					consumedFlag = tmpScene.getPachiHandle().onTouchEvent(event);
				} else if (chkTouchImageButton(MenuRect,event.getX(),event.getY())) {			// ゲーム画面ボタン.
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
					((GPActivity)_context).dispatchKeyEvent(keyEvent);

					consumedFlag = true;
				} else if (chkTouchImageButton(AutoRect, event.getX(), event.getY())) {			// オート.
					// Auto already toggled on touch-down; the release is only consumed here.
					consumedFlag = true;
				} else if (chkTouchImageButton(ItemRect, event.getX(), event.getY())) {			// バッグ開く.
					GPResStorage.playTouchSound();

					// The popup is requested only when no GPMyDialog is showing, but the sound
					// plays and the touch is consumed either way.
					if (GPMyDialog.isShowDialog() != true) {
						tmpScene.popUpRequest(GPSimulatorSceneBase.POPUP_REQUEST_ITEM);
					}
					consumedFlag = true;
				} else if (chkTouchImageButton(ShopRect, event.getX(), event.getY())) {			// ミニ・ショップボタン.
					GPResStorage.playTouchSound();

					if (GPMyDialog.isShowDialog() != true) {
						tmpScene.popUpRequest(GPSimulatorSceneBase.POPUP_REQUEST_SHOP);
					}
					consumedFlag = true;
				} else if (chkTouchImageButton(GachaRect, event.getX(), event.getY())) {		// ミニ・ガチャボタン.
					GPResStorage.playTouchSound();

					if (GPMyDialog.isShowDialog() != true) {
						tmpScene.popUpRequest(GPSimulatorSceneBase.POPUP_REQUEST_GACHA);
					}
					consumedFlag = true;
				} else if (chkTouchImageButton(EndRect, event.getX(), event.getY())) {			// ゲーム終了ボタン.
					GPResStorage.playTouchSound();

					if (GPMyDialog.isShowDialog() != true) {
						tmpScene.popUpRequest(GPSimulatorSceneBase.POPUP_REQUEST_BACK);
					}
					consumedFlag = true;
				} else if (chkTouchImageButton(BonusCutRect,event.getX(),event.getY())) {		// ボーナスカットパネル
					if (tmpScene.getController().getDispBonusCutView() == true) {				// 表示されている時のみタッチ可能
						consumedFlag = tmpScene.getBonusCutPanel().onTouchEvent(event);
					} else {
						return false;
					}

					if (consumedFlag == true) {
						// 処理済み
						return true;
					} else {
						return false;
					}
				} else {
					consumedFlag = tmpScene.getPachiHandle().onTouchEvent(event);
				}

				// Reset after every release; the bonus-cut branches return before this line, and
				// the next touch-down clears it anyway.
				powerFlag = false;

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancel always goes to the handle so it can end a drag; powerFlag is left for
				// the next touch-down to clear.
				consumedFlag = tmpScene.getPachiHandle().onTouchEvent(event);
				break;

			case MotionEvent.ACTION_MOVE:
				// Every move goes to the handle whatever its position, and the result decides
				// where the release is routed.
				consumedFlag = tmpScene.getPachiHandle().onTouchEvent(event);

				// ハンドルが処理した場合は離した時もハンドルに渡す
				if (consumedFlag) powerFlag = true;

				break;

		}

		// 消費されなかった場合、スーパークラスのイベント処理を呼び出す
		if (consumedFlag != true) super.onTouchEvent(event);

		// Always claims the event, which keeps the rest of the gesture (moves and the release)
		// coming to this view even when nothing handled the touch-down.
		return true;

	}

	/**
	 * ボタンヒットテスト
	 * @param _Rect 判定対象の矩形
	 * @param x		X座標
	 * @param y		Y座標
	 * @return 範囲内ならtrue
	 */
	public boolean chkTouchImageButton(Rect _Rect, float x, float y) {

		// Rectangle edges are scaled to screen pixels and are inclusive; with _scale 1.44,
		// Rect(20, 40, 130, 310) covers x from 28.8 to 187.2 and y from 57.6 to 446.4.
		if (	_scale * _Rect.left   <= x &&
				_scale * _Rect.right  >= x &&
				_scale * _Rect.top   <= y &&
				_scale * _Rect.bottom>= y) return true;

		return false;

	}

	public float getScale() { return _scale ; };
	/**
	 * Truncates toward zero: with _scale 1.44, 100 gives 144 and 7 gives 10 (from 10.08).
	 */
	public int getSclaeVal(int iVal) { return (int)(_scale * iVal); }

}

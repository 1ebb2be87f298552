/*
 * Draws the top data panel into a 750×160 offscreen GPFrameBuffer, and onDraw scales that buffer
 * onto the screen. panelUpDate can be called from any thread: it moves to the main thread, waits
 * for the activity to be current, and then has onRefresh repaint the buffer from GPController
 * counters, GPPlayStorage values and GPResStorage images chosen by drawType. A touch on the mode
 * image advances drawType and asks the scene to refresh. A static field exposes the most recently
 * created view. After onFree releases the buffer and context, refresh, draw and touch handling do
 * nothing.
 */
package net.galrinia.gp.androidsdk.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPScene;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPSlumpData;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.util.GPViewUtil;

/**
 * 画面上部のデータパネル. 回転数・ボーナス回数をセグメント数字画像で表示する.
 * 表示モード(drawType)はモード画像のタッチで 台データ → 個人 → グラフ → 非表示 と切り替わり、
 * コントロールパネルも同じ drawType になる(非表示ではコントロールパネルも隠れる).
 */
public class GPDatapanelView extends View {

	/**
	 * These four values must stay consecutive from 0: drawType is added to
	 * GPResStorage.mode_total_new to pick the mode image and is cycled modulo 4, so reordering or
	 * inserting values breaks both.
	 */
	public static final int DRAW_TOTAL = 0;
	public static final int DRAW_PERSONAL = 1;
	public static final int DRAW_GRAPH = 2;
	public static final int DRAW_NOVIEW = 3;

	/**
	 * Panel coordinate size; the frame buffer is created at this size and onMeasure scales it to
	 * the screen.
	 */
	public static final int Width = 750;
	public static final int Height = 160;

	/** モード画像の位置 {x, y}. */
	private static final int[] MODE_POS = {620, 8};
	/** おうえん広告の位置. */
	private static final int[] OUEN_POS = {220, -6};
	/** グラフ表示の領域. */
	private static final Rect GRAPH_RECT = new Rect(470, 56, 740, 152);

	/**
	 * Most recently constructed panel; onFree clears it only while it still points to that panel,
	 * so freeing an older one keeps a newer one reachable.
	 */
	private static GPDatapanelView instance = null;

	public int drawType = DRAW_TOTAL;

	private Context _context;
	private GPFrameBuffer _frameBuffer;
	private float _scale = 1;

	public static GPDatapanelView getInstance() {
		return instance;
	}

	public GPDatapanelView(Context context) {
		super(context);
		_context = context;
		instance = this;
		_frameBuffer = new GPFrameBuffer(this, Width, Height);
	}

	/** 解放処理. */
	public void onFree() {
		if (instance == this) instance = null;
		if (_frameBuffer != null) { _frameBuffer.onFree(); _frameBuffer = null; }
		_context = null;
	}

	/** パネル描画更新(メインスレッド以外はハンドラ経由、非カレントの間は少し待って再実行). */
	public void panelUpDate() {
		if (_context == null) return;
		// When called off the main thread, the update is posted with no delay to run on the
		// handler. On the main thread while the activity is not current, it retries every 100 ms.
		// Each retry checks _context again, so onFree ends the loop.
		boolean main = Looper.myLooper() == Looper.getMainLooper();
		if (!main || !((GPActivity)_context).isCurrent()) {
			GPActivity.getHandlerInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					panelUpDate();
				}
			}, main ? 100 : 0);
			return;
		}
		// The buffer is repainted before invalidate so the next onDraw copies fresh content.
		onRefresh();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// コントロールパネルと同じ拡大率
		_scale = GPViewUtil.getAdjustScale(GPInfoStorage.simViewWidth, GPInfoStorage.simViewHeight,
				MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// The fit factor for the simulator view is converted from simulator units to 750-unit
		// panel units; for example, simViewWidth 1080 with a fit factor of 1.0 gives _scale 1.44
		// and a 1080×230 view.
		_scale *= (float)GPInfoStorage.simViewWidth / Width;
		setMeasuredDimension((int)(Width * _scale), (int)(Height * _scale));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// After onFree the buffer is null and drawing does nothing.
		if (_frameBuffer == null) return;
		_frameBuffer.draw(canvas, _scale, _scale);
	}

	/** モード画像のタッチで表示モードを切り替える. それ以外のタッチは下のビューへ通す. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_context == null || _scale <= 0) return false;
		Bitmap mode = GPResStorage.bitmaps[GPResStorage.mode_total_new + drawType];
		// Touch points are divided by _scale to get panel coordinates; for example, at scale 1.44
		// a touch at (950, 30) becomes (659, 20) before the hit test on the mode image.
		int x = (int)(event.getX() / _scale);
		int y = (int)(event.getY() / _scale);
		if (mode == null || !new Rect(MODE_POS[0], MODE_POS[1], MODE_POS[0] + mode.getWidth(), MODE_POS[1] + mode.getHeight()).contains(x, y)) {
			// Returning false outside the mode image lets the touch reach views underneath.
			return false;
		}
		// The mode changes only on ACTION_UP; returning true for the earlier events inside the
		// image is what keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GPResStorage.playTouchSound();
			drawType = (drawType + 1) % 4;
			GPScene scene = ((GPActivity)_context).getScene();
			// Simulator scenes refresh every panel so the control panel follows the new drawType;
			// other scenes only repaint this panel.
			if (scene instanceof GPSimulatorSceneBase) {
				((GPSimulatorSceneBase)scene).onPanelRefresh();
			} else {
				panelUpDate();
			}
		}
		return true;
	}

	/** バッファを描き直す. */
	public void onRefresh() {
		if (_frameBuffer == null || _context == null) return;
		Canvas c = _frameBuffer.canvas();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap[] b = GPResStorage.bitmaps;
		// Clearing to transparent first keeps nothing from the previous mode and leaves
		// DRAW_NOVIEW showing only the mode image.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		GPController ctl = ((GPActivity)_context).getController();
		// With DRAW_NOVIEW or no controller, only the mode image below is drawn, so the toggle
		// stays visible and touchable.
		if (drawType != DRAW_NOVIEW && ctl != null) {
			boolean slot = GPInfoStorage.appMode == GPMode.SLOT;
			c.drawBitmap(b[GPResStorage.background_new], 0, 0, p);
			c.drawBitmap(b[GPResStorage.dainum_new], GPResStorage.dpp_daiNum[0], GPResStorage.dpp_daiNum[1], p);
			// The hall position number starts 8 units right of the machine-number label image.
			int labelX = GPResStorage.dpp_daiNum[0] + b[GPResStorage.dainum_new].getWidth() + 8;
			num(p, GPResStorage.dpi_seg_Normal0, -1, GPPlayStorage.getIns().getInt(GPPlayI.HALL_POS), new int[]{labelX, GPResStorage.dpp_daiNum[1]}, 4);

			if (drawType == DRAW_TOTAL) {
				// 台データ
				seg(p, "総回転", GPResStorage.dpi_seg_TotalRot0, GPResStorage.dpi_seg_TotalRotNon, ctl.getDaiTotalRot(), GPResStorage.dpp_soRot, 5);
				seg(p, "BIG", GPResStorage.dpi_seg_BIG0, GPResStorage.dpi_seg_BIGNon, ctl.getDaiTotalBigNum(), GPResStorage.dpp_big, 3);
				seg(p, "REG", GPResStorage.dpi_seg_REG0, GPResStorage.dpi_seg_REGNon, ctl.getDaiTotalRegNum(), GPResStorage.dpp_reg, 3);
				// EX counts exist only in slot mode.
				if (slot) seg(p, "EX", GPResStorage.dpi_seg_EX0, GPResStorage.dpi_seg_EXNon, ctl.getDaiTotalExNum(), GPResStorage.dpp_ex, 3);
			} else if (drawType == DRAW_PERSONAL) {
				// あなたの遊技
				seg(p, "回転", GPResStorage.dpi_seg_Rot0, GPResStorage.dpi_seg_RotNon, ctl.getUserTotalRot(), GPResStorage.dpp_rot, 5);
				// The label reads medals for slots and balls for pachinko; medal and Gドル values
				// use the plain digits with no unlit underlay.
				seg(p, slot ? "メダル" : "玉", GPResStorage.dpi_seg_Normal0, -1, ctl.getTotalMedal(), GPResStorage.dpp_medal, 7);
				seg(p, "Gドル", GPResStorage.dpi_seg_Normal0, -1, GPPlayStorage.getIns().getInt(GPPlayI.GDOL), GPResStorage.dpp_dol, 7);
			} else {
				// グラフ(台データを小さく + スランプ)
				seg(p, "回転", GPResStorage.dpi_seg_Rot0, GPResStorage.dpi_seg_RotNon, ctl.getUserTotalRot(), GPResStorage.dpp_rot_graph, 4);
				seg(p, "総回転", GPResStorage.dpi_seg_TotalRot0, GPResStorage.dpi_seg_TotalRotNon, ctl.getDaiTotalRot(), GPResStorage.dpp_soRot_graph, 5);
				// Graph mode uses the second set of unlit underlays and, for pachinko, its own BIG
				// and REG positions.
				seg(p, "BIG", GPResStorage.dpi_seg_BIG0, GPResStorage.dpi_seg_BIGNon2, ctl.getDaiTotalBigNum(), slot ? GPResStorage.dpp_big_graph : GPResStorage.dpp_big_graph_p, 3);
				seg(p, "REG", GPResStorage.dpi_seg_REG0, GPResStorage.dpi_seg_REGNon2, ctl.getDaiTotalRegNum(), slot ? GPResStorage.dpp_reg_graph : GPResStorage.dpp_reg_graph_p, 3);
				if (slot) seg(p, "EX", GPResStorage.dpi_seg_EX0, GPResStorage.dpi_seg_EXNon2, ctl.getDaiTotalExNum(), GPResStorage.dpp_ex_graph, 3);
				drawSlump(c, p, ctl);
			}
			// おうえん広告(台番号の右)
			c.save();
			// GPOuenPanel draws in its own origin; save and restore keep this offset from shifting
			// the mode image drawn next.
			c.translate(OUEN_POS[0], OUEN_POS[1]);
			GPOuenPanel.draw(c, p);
			c.restore();
		}
		// The mode image is drawn last in every mode so it sits on top.
		c.drawBitmap(b[GPResStorage.mode_total_new + drawType], MODE_POS[0], MODE_POS[1], p);
	}

	/** 項目名と数値. */
	private void seg(Paint p, String label, int num0, int non, int value, int[] pos, int digits) {
		p.setColor(Color.WHITE);
		p.setTextSize(18);
		// drawText places the label's baseline 4 units above the top edge of the digits.
		_frameBuffer.canvas().drawText(label, pos[0], pos[1] - 4, p);
		num(p, num0, non, value, pos, digits);
	}

	private void num(Paint p, int num0, int non, int value, int[] pos, int digits) {
		Bitmap[] b = GPResStorage.bitmaps;
		// Digit width comes from the "0" image, and a negative non index means no underlay.
		_frameBuffer.drawNum(p, b, num0, non < 0 ? null : b[non], value, pos, digits, b[num0].getWidth());
	}

	/** スランプグラフ(差枚の推移). */
	private void drawSlump(Canvas c, Paint p, GPController ctl) {
		Rect r = GRAPH_RECT;
		p.setColor(0x80000000);
		c.drawRect(r, p);
		p.setColor(Color.GRAY);
		p.setStrokeWidth(1);
		c.drawLine(r.left, r.centerY(), r.right, r.centerY(), p);

		List<GPSlumpData> list = ctl.getSlumpDataListForView();
		// Clamped to at least 1 so the x division works before any spin.
		int total = Math.max(1, ctl.getDaiTotalRot());
		// The vertical range is at least ±1000 and widens to the largest absolute pay among the
		// points and the current pay, so the line stays inside the rectangle.
		int max = Math.max(1000, Math.abs(ctl.getPay()));
		if (list != null) {
			for (GPSlumpData d : list) max = Math.max(max, Math.abs(d.pay));
		}
		p.setColor(Color.YELLOW);
		p.setStrokeWidth(2);
		float px = r.left, py = r.centerY();
		int n = (list == null) ? 0 : list.size();
		// The loop runs n+1 times, starting at the left edge on the zero line; the extra step
		// draws to the current rotation and pay.
		for (int i = 0; i <= n; i++) {
			// 最後は現在値
			int rot = (i < n) ? list.get(i).rot : total;
			int pay = (i < n) ? list.get(i).pay : ctl.getPay();
			// Rotations beyond total are clamped to the right edge; for example, with width 270,
			// rot 500 and total 2000, x is left + 67.5.
			float x = r.left + (float)r.width() * Math.min(rot, total) / total;
			// Positive pay rises above the center; for example, with height 96, pay 500 and max
			// 1000, y is 104 − 24 = 80.
			float y = r.centerY() - (float)r.height() / 2 * pay / max;
			c.drawLine(px, py, x, y, p);
			px = x;
			py = y;
		}
	}
}

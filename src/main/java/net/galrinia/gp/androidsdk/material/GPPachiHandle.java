/*
 * Keeps a handle strength between 0 and 1, draws it in the top band of the control panel, and
 * updates it from horizontal touch drags, only in PACHI mode. The strength starts from the stored
 * setting and changes on every down or move inside a drag. It is written back to GPSettingStorage
 * and saved only when the drag ends.
 */
package net.galrinia.gp.androidsdk.material;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;

/**
 * パチンコのハンドル(PACHI モードのみ). コントロールパネル上部の HANDLE_HEIGHT の帯に
 * 強さのメーターとレバーを描き、左右のドラッグで強さ(0.0～1.0)を変える.
 * 強さはエンジンが JniBridge.getPower で読み、離したときに GPSettingStorage.handle_pawer に保存する.
 */
public class GPPachiHandle {

	// メーター(パネル座標)
	private static final int BAR_LEFT = 40;
	private static final int BAR_TOP = 36;
	private static final int BAR_WIDTH = 600;
	/** 強さの段階数(1～LEVEL_MAX、0 は停止). */
	private static final int LEVEL_MAX = 4;

	private final GPActivity _activity;
	private volatile float _power;
	private boolean _drag = false;

	public GPPachiHandle(GPActivity activity) {
		_activity = activity;
		// Clamped because the stored value may lie outside 0 to 1.
		_power = clamp(GPSettingStorage.handle_pawer);
	}

	private static float clamp(float f) {
		return f < 0 ? 0 : (f > 1 ? 1 : f);
	}

	/** 強さ 0.0～1.0. */
	public float getPower() {
		return _power;
	}

	/** 強さの段階 0(停止)～4. */
	public int getPowerLevel() {
		if (_power <= 0) return 0;
		// Example: power 0.1 gives 1+0=1, 0.3 gives 1+1=2, and 1.0 gives 1+4=5, which is capped to
		// LEVEL_MAX 4.
		return Math.min(LEVEL_MAX, 1 + (int)(_power * LEVEL_MAX));
	}

	/** ハンドルをフレームバッファ(パネル座標の上端)に描く. */
	public void drawHandle(View view, GPFrameBuffer frameBuffer, Paint paint) {
		if (GPInfoStorage.appMode != GPMode.PACHI) return;
		Bitmap[] b = GPResStorage.bitmaps;
		frameBuffer.canvas().drawBitmap(b[GPResStorage.hdi_level_bg_new], 0, 0, paint);
		frameBuffer.canvas().drawBitmap(b[GPResStorage.hdi_level_merter_new], BAR_LEFT, BAR_TOP, paint);

		int level = getPowerLevel();
		if (level > 0) {
			// 段階ごとの色のメーターを強さの分だけ描く
			Bitmap m = b[GPResStorage.hdi_level_merter1_new + level - 1];
			// Only the left part of the meter is copied, in proportion to power; a 600-wide meter
			// at 0.5 shows 300 px.
			int w = (int)(m.getWidth() * _power);
			frameBuffer.canvas().drawBitmap(m, new Rect(0, 0, w, m.getHeight()),
					new Rect(BAR_LEFT, BAR_TOP, BAR_LEFT + w, BAR_TOP + m.getHeight()), paint);
		}
		Bitmap lever = b[_drag ? GPResStorage.hdi_p_reber2_new : GPResStorage.hdi_p_reber1_new];
		// Centers the lever on the strength point along BAR_WIDTH and vertically in the handle
		// band; power 0.5 puts its center at 40+300=340.
		int x = BAR_LEFT + (int)(BAR_WIDTH * _power) - lever.getWidth() / 2;
		frameBuffer.canvas().drawBitmap(lever, x, (GPControlPanel.HANDLE_HEIGHT - lever.getHeight()) / 2, paint);
	}

	/**
	 * コントロールパネルから渡されるタッチ(ビュー座標). ハンドルの帯を掴んだ操作なら true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (GPInfoStorage.appMode != GPMode.PACHI) return false;
		GPControlPanel panel = GPControlPanel.getInstance();
		if (panel == null || panel.getScale() <= 0) return false;
		// Touch coordinates are divided by the panel scale to get panel coordinates; a
		// non-positive scale was rejected above, so there is no division by zero.
		float x = event.getX() / panel.getScale();
		float y = event.getY() / panel.getScale();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag only starts when the press lands inside the handle band; while _drag is
				// set, later moves and releases are taken even outside it.
				if (y < 0 || y > GPControlPanel.HANDLE_HEIGHT) return false;
				_drag = true;
				setPower(x, panel);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!_drag) return false;
				setPower(x, panel);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!_drag) return false;
				_drag = false;
				// The strength is persisted once per drag, on release or cancel, not on each move.
				GPSettingStorage.handle_pawer = _power;
				GPSettingStorage.save(_activity);
				panel.panelUpDate();
				return true;
		}
		return false;
	}

	private void setPower(float x, GPControlPanel panel) {
		// Maps x along the meter to 0..1, so x 340 gives (340-40)/600=0.5; positions left of 40 or
		// right of 640 clamp to 0 or 1.
		_power = clamp((x - BAR_LEFT) / BAR_WIDTH);
		panel.panelUpDate();
	}
}

package net.galrinia.gp.androidsdk.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * ビュー毎のオフスクリーンバッファ(Bitmap + Canvas)。
 * パネルは 750px 幅の座標系でここに描き、onDraw で画面サイズに拡大して転送する。
 */
public class GPFrameBuffer {

	private Bitmap _bitmap;
	private Canvas _canvas;
	private final Matrix _matrix = new Matrix();
	private final Paint _blitPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * @param owner	バッファを表示するビュー
	 * @param width	幅(パネル座標)
	 * @param height	高さ(パネル座標)
	 */
	public GPFrameBuffer(View owner, int width, int height) {
		_bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_bitmap);
	}

	/** 解放処理. */
	public void onFree() {
		if (_bitmap != null) {
			_bitmap.recycle();
			_bitmap = null;
		}
		_canvas = null;
	}

	public Canvas canvas() {
		return _canvas;
	}

	public Bitmap bitmap() {
		return _bitmap;
	}

	/**
	 * バッファを拡大してビューのキャンバスへ転送する.
	 */
	public void draw(Canvas canvas, float scaleX, float scaleY) {
		if (_bitmap == null) return;
		_matrix.setScale(scaleX, scaleY);
		canvas.drawBitmap(_bitmap, _matrix, _blitPaint);
	}

	/**
	 * 数字画像で数値を右詰めで描画する.
	 * @param p			ペイント
	 * @param bitmaps		画像テーブル
	 * @param num0Index	数字「0」の画像番号(1～9 が続く)
	 * @param bgBitmap		各桁の下地(消灯セグメント)。null なら下地なし
	 * @param value		数値(負数は絶対値、桁あふれは全桁9)
	 * @param pos			左上座標 {x, y}
	 * @param digits		桁数
	 * @param digitWidth	1桁の幅
	 */
	public void drawNum(Paint p, Bitmap[] bitmaps, int num0Index, Bitmap bgBitmap, int value, int[] pos, int digits, int digitWidth) {
		if (_canvas == null) return;
		long v = Math.abs((long)value);
		long max = 1;
		for (int i = 0; i < digits; i++) max *= 10;
		if (v >= max) v = max - 1;

		for (int i = 0; i < digits; i++) {
			// 右端の桁から
			int x = pos[0] + (digits - 1 - i) * digitWidth;
			if (bgBitmap != null) _canvas.drawBitmap(bgBitmap, x, pos[1], p);
			if (i == 0 || v > 0) {
				Bitmap num = bitmaps[num0Index + (int)(v % 10)];
				if (num != null) _canvas.drawBitmap(num, x, pos[1], p);
			}
			v /= 10;
		}
	}

	/**
	 * 数字画像で数値を左詰め(必要な桁数だけ)で描画する.
	 */
	public void drawNum2(Paint p, Bitmap[] bitmaps, int num0Index, int value, int[] pos, int digitWidth) {
		String s = String.valueOf(Math.abs(value));
		drawNum(p, bitmaps, num0Index, null, value, pos, s.length(), digitWidth);
	}
}

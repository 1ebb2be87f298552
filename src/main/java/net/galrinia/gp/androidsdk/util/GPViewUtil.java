/*
 * Computes the scale that fits a base screen size into a measured area, and draws a string as
 * white text on a bitmap sized to fit it.
 */
package net.galrinia.gp.androidsdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * ビューの拡大率・文字画像の作成.
 */
public class GPViewUtil {

	/**
	 * baseWidth x baseHeight の画面を measured の領域に収める拡大率.
	 * 片方の寸法が 0 以下(未指定)なら、もう片方だけで決める.
	 */
	public static float getAdjustScale(int baseWidth, int baseHeight, int measuredWidth, int measuredHeight) {
		// A dimension counts only when both its base and measured values are positive; otherwise
		// its scale is 0, meaning unknown.
		float sx = (baseWidth > 0 && measuredWidth > 0) ? (float)measuredWidth / baseWidth : 0;
		float sy = (baseHeight > 0 && measuredHeight > 0) ? (float)measuredHeight / baseHeight : 0;
		// Example: 750×1334 into 1080×1920 gives sx 1.44 and sy about 1.439, so the smaller 1.439
		// keeps the whole screen visible. With only a width, sx alone is used; with neither, the
		// result is 1.0.
		if (sx > 0 && sy > 0) return Math.min(sx, sy);
		if (sx > 0) return sx;
		if (sy > 0) return sy;
		return 1.0f;
	}

	/**
	 * 文字列を白文字の画像にする(テロップ用).
	 * @param message	文字列
	 * @param fontSize	文字サイズ(px)
	 */
	public static Bitmap setTxtImg(String message, int fontSize) {
		String text = (message == null) ? "" : message;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontSize);
		p.setColor(Color.WHITE);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Clamped to at least 1 px because createBitmap rejects a zero width or height, which an
		// empty string would otherwise give.
		int w = Math.max(1, (int)Math.ceil(p.measureText(text)));
		int h = Math.max(1, (int)Math.ceil(fm.descent - fm.ascent));
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// ascent is negative, so drawing the baseline at -ascent puts the top of the tallest glyph
		// at y 0, and descent fills the bottom of the bitmap.
		new Canvas(bmp).drawText(text, 0, -fm.ascent, p);
		return bmp;
	}
}

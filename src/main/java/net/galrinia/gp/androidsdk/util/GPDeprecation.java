/*
 * Wraps View.setBackground and returns the same view, so a background can be set inside an
 * expression.
 */
package net.galrinia.gp.androidsdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 非推奨APIの置き換えをまとめる.
 */
public class GPDeprecation {

	/** View の背景を設定して、その View を返す(旧 setBackgroundDrawable). */
	public static View setBackground(View view, Drawable background) {
		view.setBackground(background);
		return view;
	}
}

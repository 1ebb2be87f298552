/*
 * Holds the shared colours of the debug screens and builds their backgrounds as GradientDrawables.
 * Panels get a translucent white fill, rounded corners and a black border. Buttons get a
 * translucent black fill. Each call returns a new drawable, so views never share one instance.
 */
package debug.Lib;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** デバッグユーティリティ
 */
public final class DebugUtil
{
			/** 選択肢の色(OFF時) */
	public static final int	ITEM_COLOR_OFF			= Color.argb(128, 128, 128, 128);
			/** 選択肢の色(NORMAL時) */
	public static final int	ITEM_COLOR_NORMAL		= Color.argb(128, 255, 255, 255);
			/** 選択肢の色(EXIT時) */
	public static final int	ITEM_COLOR_EXIT			= Color.argb(128, 255, 128, 128);
			/** 選択肢の色(SELECT時) */
	public static final int	ITEM_COLOR_SELECT		= Color.argb(128, 128, 255, 128);

			/** ボタンの背景色 */
	public static final int	BUTTON_COLOR_BACKGROUND	= Color.argb(128, 0, 0, 0);
			/** ボタンの文字色 */
	public static final int BUTTON_COLOR_TEXT		= Color.WHITE;
	
	/** デバッグ描画用の描画特性を生成する
	 * @return 生成した描画特性
	 */
	public static Drawable createDrawable()
	{
		// The default panel corner radius is 10 pixels.
		return createDrawable(10);
	}
	
	/** 角丸の半径を指定してデバッグ描画用の描画特性を生成する
	 * @return 生成した描画特性
	 */
	public static Drawable createDrawable(int round)
	{
		GradientDrawable d = new GradientDrawable();
		d.setColor(ITEM_COLOR_NORMAL);
		d.setCornerRadius(round);
		// Panels get a 2-pixel black border; buttons use 1 pixel.
		d.setStroke(2, Color.BLACK);
		return d;
	}
	
	/** ボタン用の描画特性を生成する
	 * @return 生成した描画特性
	 */
	public static Drawable createButtonDrawable()
	{
		GradientDrawable d = new GradientDrawable();
		d.setColor(BUTTON_COLOR_BACKGROUND);
		d.setCornerRadius(10.0f);
		d.setStroke(1, Color.BLACK);
		return d;
	}
}

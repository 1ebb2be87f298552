/*
 * Carries one list row's size and padding. Size starts at 0 by 40 and padding at zero.
 */
package debug.Lib;

import android.graphics.Point;
import android.graphics.Rect;

/** レイアウト情報
 */
public final class LayoutData
{
			/** サイズ */
	public Point size	  = new Point(0, 40);
			/** パディング */
	public Rect  padding  = new Rect(0, 0, 0, 0);
	
	/** 他のレイアウト情報から値をコピーする
	 * @param data コピー元
	 */
	public void copy(LayoutData data)
	{
		// This copies field by field instead of sharing the source's Point and Rect, so later
		// changes to the source do not reach this object.
		size.x = data.size.x;
		size.y = data.size.y;
		
		padding.left    = data.padding.left;
		padding.top     = data.padding.top;
		padding.right   = data.padding.right;
		padding.bottom  = data.padding.bottom;
		return;
	}
}

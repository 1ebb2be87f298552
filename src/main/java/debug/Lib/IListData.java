package debug.Lib;

import android.content.Context;
import android.view.View;

/** リストデータインターフェース
 */
public interface IListData
{
	/** リストに表示する並べるViewを生成する
	 * @param context
	 */
	public View createView(Context context);
	
	/** Viewにデータをセットアップする
	 * @param view 対象View
	 * @param data データ
	 * @return セットされた後のView(変化がなければviewがそのまま返ってくる)
	 */
	public View setupData(View view, LayoutData data);
}

package debug.Lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/** テキスト表示用リストデータ
 */
public final class TextListData implements IListData
{
	/** テキスト */
	public final CharSequence text;
	/** 値 */
	public final int value;
	
	/** 選択可能 */
	private boolean  selectable = true;
	
	/** コンストラクタ
	 * @param text 表示用のテキスト
	 */
	public TextListData(CharSequence text)
	{
		// value defaults to 0 with this constructor.
		this.text  = text;
		this.value = 0;
		return;
	}
	
	/** コンストラクタ
	 * @param text 表示用のテキスト
	 * @param value 値
	 */
	public TextListData(CharSequence text, int value)
	{
		this.text  = text;
		this.value = value;
		return;
	}

	/** 選択可能にする
	 * @param on 選択可能不可
	 */
	public void setSelectable(boolean on)
	{
		// Takes effect the next time setupData runs for this row.
		selectable = on;
	}

	/** 選択可能か
	 * @return 選択可能時に返す
	 */
	public boolean getSelectable()
	{
		return	selectable;
	}

	/** リストに表示する並べるViewを生成する
	 * @param context
	 */
	@Override
	public View createView(Context context)
	{
		TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);
		return	view;
	}

	/** Viewにデータをセットアップする
	 * @param view 対象View
	 * @param data データ
	 * @return セットされた後のView(変化がなければviewがそのまま返ってくる)
	 */
	@Override
	public View setupData(View view, LayoutData data)
	{
		// The cast works only for views made by createView; any other type throws
		// ClassCastException.
		TextView textView = (TextView)view;
		textView.setText(text);
		// Only the padding from LayoutData is applied; size is not used here.
		textView.setPadding(data.padding.left, data.padding.top, data.padding.right, data.padding.bottom);
		// Both branches set a colour, so a recycled row never keeps the previous item's
		// background.
		if (selectable)
		{
			view.setBackgroundColor(DebugUtil.ITEM_COLOR_NORMAL);
		}
		else
		{
			view.setBackgroundColor(DebugUtil.ITEM_COLOR_OFF);
		}
		return	textView;
	}
}

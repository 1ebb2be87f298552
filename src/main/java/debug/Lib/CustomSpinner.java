package debug.Lib;

import android.content.Context;
import android.widget.Spinner;

public class CustomSpinner<T extends	IListData> extends Spinner
{
			/** アダプター */
	private CustomAdapter<T> mAdapter = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public CustomSpinner(Context context)
	{
		super(context);
		clear();
		return;
	}

	/** リストデータの追加
	 * @param data
	 */
	public void add(T data)
	{
		mAdapter.add(data);
		// Tells the spinner to redraw with the new entry.
		mAdapter.notifyDataSetChanged();
		return;
	}

	/** 指定位置のアイテムを取得
	 * @param index 位置
	 * @return アイテム
	 */
	@Override
	public T getItemAtPosition(int index)
	{
		return	(T)mAdapter.getItem(index);
	}

	/** リストのクリア
	 */
	public void clear()
	{
		// No layout data is copied, so items get the defaults: height 40 and zero padding.
		mAdapter = new CustomAdapter<T>(getContext());
		setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
}

package debug.Lib;

import android.content.Context;
import android.widget.ListView;

/**
 * Keeps its own copy of the layout settings, so clear() can apply them to each new adapter.
 */
public class CustomListView<T extends IListData> extends ListView
{
			/** アダプター */
	private CustomAdapter<T> mAdapter	 = null;
			/** レイアウト情報 */
	private LayoutData		 mLayoutData = new LayoutData();

	/**
	 * コンストラクタ
	 * @param context
	 */
	public CustomListView(Context context)
	{
		super(context);
		// Creates the first adapter; every other method uses mAdapter and depends on this.
		clear();
		return;
	}

	/** リストデータの追加
	 * @param data
	 */
	public void add(T data)
	{
		mAdapter.add(data);
		// Tells a list already on screen that its rows changed.
		mAdapter.notifyDataSetChanged();
		return;
	}

	/** アイテムのY軸サイズを設定
	 */
	public void setItemHeight(int y)
	{
		mAdapter.setItemHeight(y);
		// Also kept here, so the height survives a later clear().
		mLayoutData.size.y = y;
		return;
	}

	/** アイテムのパディングを設定
	 */
	public void setItemPadding(int left, int top, int right, int bottom)
	{
		mAdapter.setItemPadding(left, top, right, bottom);
		mLayoutData.padding.left    = left;
		mLayoutData.padding.top     = top;
		mLayoutData.padding.right   = right;
		mLayoutData.padding.bottom  = bottom;
		return;
	}

	/** 現在選択しているアイテム
	 * @param index 現在位置
	 * @return アイテム
	 */
	public T getItem(int index)
	{
		return	(T)mAdapter.getItem(index);
	}

	/** リストのクリア
	 */
	public void clear()
	{
		// Clearing swaps in a new adapter instead of emptying the old one.
		mAdapter = new CustomAdapter<T>(getContext());
		mAdapter.setLayoutData(mLayoutData);
		setAdapter(mAdapter);
	}
}

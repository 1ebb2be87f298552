package debug.Lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** カスタム汎用アダプター
 */
public final class CustomAdapter<T extends IListData> extends BaseAdapter
{
			/** コンテキスト */
	private Context 		mContext 	= null;
			/** データ(T) */
	private ArrayList<T>	mData		= new ArrayList<T>();
			/** レイアウト設定情報 */
	private LayoutData  	mLayoutData = new LayoutData();
	
	/**コンストラクタ
	 * @param context
	 */
	public CustomAdapter(Context context)
	{
		mContext = context;
		return;
	}
	
	/** リストデータの追加
	 * @param data
	 */
	public void add(T data)
	{
		// Observers are not notified here; CustomSpinner.add and CustomListView.add notify after
		// calling this.
		mData.add(data);
		return;
	}
	
	/** レイアウトデータ設定
	 * @param set
	 */
	public void setLayoutData(LayoutData set)
	{
		// Copies the values rather than keeping set, so later changes to either object do not
		// reach the other.
		mLayoutData.copy(set);
		return;
	}
	
	/** アイテムのY軸サイズを設定
	 */
	public void setItemHeight(int y)
	{
		// Only the height changes; size.x keeps its value.
		mLayoutData.size.y = y;
		return;
	}

	/** アイテムのパディングを設定
	 */
	public void setItemPadding(int left, int top, int right, int bottom)
	{
		mLayoutData.padding.left    = left;
		mLayoutData.padding.top     = top;
		mLayoutData.padding.right   = right;
		mLayoutData.padding.bottom  = bottom;
		return;
	}
	
	/** 要素数を取得
	 *  @return	要素数を返す。0ならば一つもない。
	 */
	public @Override int getCount()
	{
		return	mData.size();
	}

	/** 指定位置のデータを読み込む
	 * @param index 位置
	 * @return データ
	 */
	public @Override Object getItem(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
		return	mData.get(index);
	}

	/** リストに表示するViewを生成する
	 * @param index 位置
	 */
	public @Override View getView(int index, View view, ViewGroup parent)
	{
		@SuppressWarnings("unchecked")
		T line = (T)getItem(index);
		// A recycled view is reused, and createView runs only when there is none.
		if (view == null)
        {
            view = line.createView(mContext);
        }
		// Runs on every call, so a recycled row always shows the current item; the view it returns
		// replaces the old one.
		view = line.setupData(view, mLayoutData);
		return	view;
	}
	
	/** ドロップダウン表示
	 */
	public @Override View getDropDownView(int index, View view, ViewGroup parent)
	{
		@SuppressWarnings("unchecked")
		T line = (T)getItem(index);
		if (view == null)
        {
            view = line.createView(mContext);
        }
		view = line.setupData(view, mLayoutData);
		return	view;
	}
	
	/** 現在選択している項目のID
	 * @param index 現在位置
	 * @return ID
	 */
	public @Override long getItemId(int index) 
	{
		// The id is the position, e.g. the third row has id 2.
		return	index;
	}
}

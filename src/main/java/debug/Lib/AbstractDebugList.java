/*
 * Lays out a debug screen below the inherited return-button row: a header box, a list that fills
 * the remaining height, and a footer box. The class registers itself as the list's item-click
 * listener but defines no onItemClick, so a concrete subclass must supply it. The header and
 * footer share one style from createLinearLayout. The header also holds a left-aligned selector
 * label.
 */
package debug.Lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * デバッグリスト抽象クラス
 */
public abstract class AbstractDebugList<T extends IListData>
						extends	AbstractDebugLayout
						implements AdapterView.OnItemClickListener
{
	/** リストの上にあるレイアウト群 */
	protected LinearLayout 		  mHeaderViewGroup = null;
	/** リストの下にあるレイアウト群 */
	protected LinearLayout 		  mFooterViewGroup = null;
	/** セレクタビュー */
	protected TextView     		  mSelectView 		= null;
	/** リストビュー */
	protected CustomListView<T>	  mListView 		= null;
	
	/** コンストラクタ
	 * @param context コンテキスト
	 */
	protected AbstractDebugList(Context context)
	{
		// The order of the init calls below is the top-to-bottom order of the views.
		super(context);
		
				// ヘッダー作成
		initHeader();
		
				// セレクタ作成
		initSelectView();
		
				// リストビュー作成
		initListView();
		
				// フッター作成
		initFooter();
		return;
	}
	
	/** ヘッダー初期化
	 */
	private void initHeader()
	{
		mHeaderViewGroup = createLinearLayout();
		addView(mHeaderViewGroup);
		return;
	}
	
	/** フッター初期化
	 */
	private void initFooter()
	{
		mFooterViewGroup = createLinearLayout();
		addView(mFooterViewGroup);
		return;
	}
	
	/** ヘッダー・フッター用の縦並びレイアウトを生成する
	 * @return 生成したレイアウト
	 */
	private LinearLayout createLinearLayout()
	{
		LinearLayout layout = null;
		
				// 汎用用
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
		(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		param.setMargins(10, 10, 10, 10);
		
				// レイアウト作成
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(DebugUtil.createDrawable());
		layout.setLayoutParams(param);
		layout.setPadding(10, 5, 10, 5);
		return (layout);
	}
	
	/** セレクタ初期化
	 */
	private void initSelectView()
	{
		mSelectView = new TextView(getContext());
		mSelectView.setGravity(Gravity.LEFT);
		mSelectView.setTextColor(Color.BLACK);
		// This needs mHeaderViewGroup, so initHeader must run before this method.
		mHeaderViewGroup.addView(mSelectView);
		return;
	}

	/** リストビュー
	 */
	private void initListView()
	{
				// 汎用用
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
		(
			LinearLayout.LayoutParams.FILL_PARENT,
			0,
			1.0f
		);

				// リストビューを作成
		mListView = new CustomListView<T>(getContext());
		// A corner radius of 0 gives the list square corners, unlike the rounded boxes around it.
		mListView.setBackgroundDrawable(DebugUtil.createDrawable(0));
		mListView.setScrollingCacheEnabled(false);
		mListView.setPadding(3, 3, 3, 3);
		// Height 0 with weight 1.0 gives the list all vertical space left after the top row,
		// header and footer, so the footer stays at the bottom and the list scrolls.
		mListView.setLayoutParams(param);
		// Row clicks go to this class's onItemClick, which a subclass provides.
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
		// The height and padding go to the list's adapter, which passes them to each row's
		// setupData.
		mListView.setItemHeight(50);
		mListView.setItemPadding(3, 3, 3, 3);
		addView(mListView);
		return;
	}

	/** データの更新
	 */
	public void update()
	{
		
		// Empty in this class; a subclass can override it to refresh its data.
		return;
	}
}

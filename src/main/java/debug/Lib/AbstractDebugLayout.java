/*
 * Builds a full-size vertical debug panel with a rounded translucent background and a top row
 * holding a return button and a bold title label. Callers set the label with setTitle and handle
 * the button press through setReturnListener. Each new call to setReturnListener replaces the
 * earlier listener.
 */
package debug.Lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** デバッグ用レイアウト
 */
public abstract class AbstractDebugLayout extends LinearLayout
{
	/** 戻るボタン */
	private Button   mReturnButton = null;
	/** タイトル表示テキスト */
	private TextView mTextView     = null;
	
	/**
	 * @param context コンテキスト
	 */
	public AbstractDebugLayout(Context context)
	{
		super(context);

				// 全体用
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
		(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT
		);
		
				// 自身を初期化
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(DebugUtil.createDrawable());
		setLayoutParams(param);
		setPadding(10, 10, 10, 10);
		
				// ボタン、テキスト表示用
		LinearLayout top = new LinearLayout(context);
		// The top row is added first, so every view a subclass adds after super(context) lands
		// below it.
		addView(top);
		
				// 戻るボタン
		mReturnButton = new Button(context);
		mReturnButton.setBackgroundDrawable(DebugUtil.createButtonDrawable());
		mReturnButton.setGravity(Gravity.CENTER);
		mReturnButton.setTextColor(DebugUtil.BUTTON_COLOR_TEXT);
		mReturnButton.setText("戻る");
		// The fixed id from ResIdList lets a shared click listener recognise this button with
		// getId().
		mReturnButton.setId(ResIdList.BUTTON_ID_RETURN);
		top.addView(mReturnButton);
		
				// タイトル表示
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.BLACK);
		mTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		mTextView.setPadding(10, 0, 0, 0);
		top.addView(mTextView);
	}
	
	/** タイトル文字列設定
	 */
	public void setTitle(CharSequence text)
	{
		// mTextView is created in the constructor, so this works at any time after construction.
		mTextView.setText(text);
		return;
	}

	/** タイトル文字列取得
	 */
	public CharSequence getTitle()
	{
		return	(mTextView.getText());
	}

	/**
	 * 戻るボタンのリスナー設定
	 */
	public void setReturnListener(View.OnClickListener l)
	{
		mReturnButton.setOnClickListener(l);
		return;
	}
}

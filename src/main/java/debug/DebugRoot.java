/*
 * Builds an on-screen debug overlay as a vertical LinearLayout with three parts: a top row of
 * toggles and a speed control, a hidden panel holding a menu list and one page per debug layout,
 * and a bottom row of five small text views. Checking DEBUG reveals the MENU, STOP and SPEED
 * controls. MENU shows the panel, where tapping a list row swaps the menu for the matching page
 * and a return click swaps back. STOP suspends or resumes the activity, and the speed control
 * steps through a fifteen-entry rate table and, while switched on, hands the chosen frames per
 * second to native code. Every listener callback is a method of this one view, which holds the
 * speed index, the on/off speed state and the page list as shared state.
 */
package debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import debug.Lib.AbstractDebugLayout;
import debug.Lib.AbstractDebugList;
import debug.Lib.CustomListView;
import debug.Lib.DebugUtil;
import debug.Lib.ResIdList;
import debug.Lib.TextListData;

import java.util.ArrayList;

import net.galrinia.gp.sy014001.R;
import net.galrinia.gp.sy014001.sy014001;

/******************************************************************************
 * デバッグルートクラス
 *****************************************************************************/
public final class DebugRoot extends LinearLayout implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener
{
    /*==========================================================================================*
     * 定数
     *==========================================================================================*/
    /** ベースFPS */
    private static final float BASE_FPS = 30;
    /** ベースFPS位置 */
    private static final int BASE_SPEED_INDEX = 7;
    /**OFF状態 */
    private static final int SPEED_OFF = 0;
    /**ON状態 */
    private static final int SPEED_ON = 1;
    /** 背景色 */
    private static final int SPEED_OFF_COLOR = Color.argb(255, 255, 255, 255);
    /**
     * Background of the centre speed button: white while the speed control is off and this blue
     * tint while it is on; onClick switches between the two.
     */
    private static final int SPEED_ON_COLOR = Color.argb(255, 100, 100, 255);
    /** 速度テーブル */
    private static final SpeedData[] SPEED_TBL = new SpeedData[]
    {
            new SpeedData(BASE_FPS / 8, "1/8"),
            new SpeedData(BASE_FPS / 7, "1/7"),
            new SpeedData(BASE_FPS / 6, "1/6"),
            new SpeedData(BASE_FPS / 5, "1/5"),
            new SpeedData(BASE_FPS / 4, "1/4"),
            new SpeedData(BASE_FPS / 3, "1/3"),
            new SpeedData(BASE_FPS / 2, "1/2"),
            new SpeedData(BASE_FPS / 1, " x1"),
            new SpeedData(BASE_FPS * 2, " x2"),
            new SpeedData(BASE_FPS * 3, " x3"),
            new SpeedData(BASE_FPS * 4, " x4"),
            new SpeedData(BASE_FPS * 5, " x5"),
            new SpeedData(BASE_FPS * 6, " x6"),
            new SpeedData(BASE_FPS * 7, " x7"),
            new SpeedData(BASE_FPS * 8, " x8")
    };
    /** SDIPリストＩＤ対応表 */
    private static final int[][] SDIP_LIST_MAPPING = new int[][]
    {
            {2, 1},
            {4, 2}
    };
    /*==========================================================================================*
     * メンバー変数
     *==========================================================================================*/
    /**Topレイアウト */
    private LinearLayout mTopLayout = null;
    /** Mainレイアウト */
    private LinearLayout mMainLayout = null;
    /** メニューレイアウト */
    private LinearLayout mMenu = null;
    /** 保留レイアウト */
    private LinearLayout mHoryu = null;
    /** リストビュー */
    private CustomListView<TextListData> mListView = null;
    /** デバッグレイアウト管理配列 */
    private ArrayList<AbstractDebugLayout> mDebugList = new ArrayList<AbstractDebugLayout>();
    /**セレクトボタン */
    public ToggleButtonEx mSelectButton = null;
    /**メインボタン */
    public ToggleButtonEx mMainButton = null;
    /** ゲーム一時停止ボタン */
    public ToggleButtonEx mPauseButton = null;
    /** FPS調整 */
    public FrameSpeed mFrameSpeed = null;
    /**スピードON OFF */
    private int mSpeedState = SPEED_OFF;
    /**変更値 */
    private int mSpeed = BASE_SPEED_INDEX;
    /** フレームの処理回数 */
    private int mFrameCounter = 0;


    /** 保留A を追加 */
    private Button mHoryuA_Add = null;
    /** 保留B を追加 */
    private Button mHoryuB_Add = null;
    /** 液晶画面クリア */
    private Button mDisplayClear = null;

    /**
     * Five labels laid out left to right in the bottom row; init creates them with no text.
     */
    private TextView[] debugInfo = null;

    /**
     * Added to this view after the main panel, so it sits below the panel whenever the panel is
     * visible.
     */
    private LinearLayout mUnderLayout = null;

    /**
     * @param context
     * @param pt トップレイアウトの表示位置
     */
    public DebugRoot(Context context, Point pt)
    {
        super(context);
        // The point becomes the left and top margins of the top row only; the panel and the bottom
        // row are not offset.
        init(pt);

    }

    public DebugRoot(Context context)
    {
        super(context);
        // Same setup with no offset, so the top row starts at this view's top-left corner.
        init(new Point(0, 0));
    }

    /**
     * Static accessor returning whatever sy014001.smInstance holds at call time; onCheckedChanged
     * uses it to suspend or resume.
     */
    public static sy014001 getActivity()
    {
        return sy014001.smInstance;
    }

    private void init(Point pt)
    {
        Context currentContext = this.getContext();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These params are set only on mTopLayout, so the margins move just that row.
        params.setMargins(pt.x, pt.y, 0, 0);

        this.setOrientation(LinearLayout.VERTICAL);

        //トップエリア
        this.mTopLayout = new LinearLayout(currentContext);
        this.mTopLayout.setGravity(Gravity.LEFT);
        this.mTopLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.mTopLayout.setLayoutParams(params);
        // The top row is the first child of this vertical layout, so it is drawn above the panel
        // and the bottom row.
        this.addView(this.mTopLayout);

        // トップエリア コンポーネント
        this.mSelectButton = createToggleButton("DEBUG", R.id.selectToggle);
        // The ID passed to createToggleButton is what onCheckedChanged switches on for each
        // toggle.
        this.mTopLayout.addView(this.mSelectButton);
        this.mMainButton = createToggleButton("MENU", R.id.mainToggle);
        this.mTopLayout.addView(this.mMainButton);
        this.mPauseButton = createToggleButton("STOP", R.id.pauseToggle);
        this.mTopLayout.addView(this.mPauseButton);
        this.mFrameSpeed = createFrameSpeed();
        this.mTopLayout.addView(this.mFrameSpeed);
        // Only the DEBUG toggle starts visible; the other three controls are GONE, taking no
        // space, until DEBUG is checked.
        this.mMainButton.setVisibility(View.GONE);
        this.mPauseButton.setVisibility(View.GONE);
        this.mFrameSpeed.setVisibility(View.GONE);

        // デバッグページ(行0は見出し)
        DebugPages.addTo(this.mDebugList, currentContext);

        // MAINレイアウト
        this.mMainLayout = new LinearLayout(currentContext);
        // The panel starts hidden; checking MENU shows it.
        this.mMainLayout.setVisibility(View.GONE);
        this.addView(this.mMainLayout);
        {
            int cnt;
            AbstractDebugLayout layout;
            // Each page is added to the panel hidden and gets this view as its return listener, so
            // its return click reaches onClick and brings the menu back.
            for (cnt = 0; cnt < this.mDebugList.size(); ++cnt)
            {
                layout = this.mDebugList.get(cnt);
                this.mMainLayout.addView(layout);
                layout.setVisibility(View.GONE);
                layout.setReturnListener(this);
            }
        }
        // MAINレイアウト コンポーネント
        this.mMenu = createMenu();
        // The menu becomes the panel's last child. mDebugList must already be filled when
        // createMenu runs, because it builds one list row per page and reads row 0.
        this.mMainLayout.addView(this.mMenu);
        this.mMenu.setVisibility(View.VISIBLE);

        this.mUnderLayout = new LinearLayout(currentContext);
        this.mUnderLayout.setGravity(Gravity.LEFT);
        this.addView(this.mUnderLayout);
        this.debugInfo = new TextView[5];
        for (int i = 0; i < 5; i++)
        {
            this.debugInfo[i] = new TextView(currentContext);
            // TextView.setTextSize(float) uses scaled pixels, so this is 8sp.
            this.debugInfo[i].setTextSize(8);
            this.mUnderLayout.addView(this.debugInfo[i]);

        }

    }

    /**
     * Builds the menu from three pieces: a title, a row of three buttons that call dispatchData,
     * and a list whose rows mirror mDebugList in order, so a row position is also a page index.
     */
    private LinearLayout createMenu()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(this.getContext());
        TextView textView;

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(DebugUtil.createDrawable());
        layout.setLayoutParams(params);
        layout.setPadding(10, 10, 10, 10);

        textView = new TextView(this.getContext());
        textView.setText("機能選択");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        layout.addView(textView);

        // A fresh params object with a 6-pixel bottom margin separates the button row from the
        // list.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 6);
        //保留
        LinearLayout horyuLayout = new LinearLayout(this.getContext());
        horyuLayout.setOrientation(LinearLayout.HORIZONTAL);
        horyuLayout.setBackgroundDrawable(DebugUtil.createDrawable());
        horyuLayout.setLayoutParams(params);
        horyuLayout.setPadding(10, 10, 10, 4);
        layout.addView(horyuLayout);
        {
            // None of these three buttons gets an ID, so onClick tells them apart by comparing the
            // view reference.
            this.mHoryuA_Add = new Button(this.getContext());
            this.mHoryuA_Add.setText("保留A");
            this.mHoryuA_Add.setOnClickListener(this);
            horyuLayout.addView(this.mHoryuA_Add);

            this.mHoryuB_Add = new Button(this.getContext());
            this.mHoryuB_Add.setText("保留B");
            this.mHoryuB_Add.setOnClickListener(this);
            horyuLayout.addView(this.mHoryuB_Add);

            this.mDisplayClear = new Button(this.getContext());
            this.mDisplayClear.setText("液晶クリア");
            this.mDisplayClear.setOnClickListener(this);
            horyuLayout.addView(this.mDisplayClear);
        }


        this.mListView = new CustomListView<TextListData>(this.getContext());
        this.mListView.setBackgroundDrawable(DebugUtil.createDrawable(0));
        this.mListView.setScrollingCacheEnabled(false);

        this.mListView.setPadding(3, 3, 3, 3);
        this.mListView.setOnItemClickListener(this);
        this.mListView.setItemPadding(3, 3, 3, 3);
        {

            int cnt;

            // One row per page, titled with the page's getTitle(), in the same order as
            // mDebugList.
            for (cnt = 0; cnt < this.mDebugList.size(); ++cnt)
            {
                this.mListView.add(new TextListData(this.mDebugList.get(cnt).getTitle()));
            }
            // Row 0 is marked unselectable, so onItemClick ignores taps on it. This assumes
            // mDebugList holds at least one page.
            this.mListView.getItem(0).setSelectable(false);
        }
        layout.addView(this.mListView);

        return layout;
    }

    /***
     * トップレイアウト表示 / 非表示
     **/
    public void setVisible(boolean bVisible)
    {
        if (this.mTopLayout != null)
        {
            // INVISIBLE hides the top row but keeps its space, unlike the GONE used elsewhere, so
            // the rows below do not move up.
            this.mTopLayout.setVisibility(bVisible == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /*==========================================================================================*
     * TOGGLEボタンコンポーネント作成
     *==========================================================================================*/
    /**
     * TOGGLEボタン作成
     * @param text
     * @param id
     * @return
     */
    private ToggleButtonEx createToggleButton(String text, int id)
    {
        // The listener and ID go on the inner ToggleButton, not on the wrapper. onCheckedChanged
        // therefore receives that ToggleButton, and its getId() is the ID passed here.
        ToggleButtonEx button = new ToggleButtonEx(this.getContext());
        button.mText.setText(text);
        button.mText.setGravity(Gravity.CENTER);
        button.mText.setTextColor(Color.BLACK);
        button.mToggle.setId(id);
        button.mToggle.setOnCheckedChangeListener(this);
        return button;
    }

    /**
     * FPS変更
     * @return
     */
    private FrameSpeed createFrameSpeed()
    {
        // Each arrow and the centre button get an ID and this view as click listener, and onClick
        // routes on those IDs. The initial "[x1]" text is replaced by a table label such as " x1"
        // on the first updateSpeed.
        FrameSpeed frameSpeed = new FrameSpeed(this.getContext());
        {
            frameSpeed.mText.setText("SPEED");
            frameSpeed.mText.setGravity(Gravity.CENTER);
            frameSpeed.mText.setTextColor(Color.BLACK);

            frameSpeed.mLeft.setText("<<");
            frameSpeed.mLeft.setOnClickListener(this);
            frameSpeed.mLeft.setId(R.id.speedLeft);

            frameSpeed.mSelect.setText("[x1]");
            frameSpeed.mSelect.setBackgroundColor(SPEED_OFF_COLOR);
            frameSpeed.mSelect.setOnClickListener(this);
            frameSpeed.mSelect.setId(R.id.speedSelect);

            frameSpeed.mRight.setText(">>");
            frameSpeed.mRight.setOnClickListener(this);
            frameSpeed.mRight.setId(R.id.speedRight);
        }
        return frameSpeed;
    }

    /**
     * 表示状態
     * @return
     */
    public boolean isOpen()
    {
        // True while the MENU toggle is checked, which is exactly when onCheckedChanged has made
        // the panel visible.
        return this.mMainButton.mToggle.isChecked();
    }

    /** 一時停止状態 */
    public boolean isPause()
    {
        // Reads the STOP toggle; onCheckedChanged suspends the activity when it becomes checked
        // and resumes it when unchecked.
        return this.mPauseButton.mToggle.isChecked();
    }

    /**
     *
     * @param value
     */
    private void updateSpeed(int value)
    {
        // Stores the requested index into SPEED_TBL and then wraps it at both ends. Index 7 is x1
        // (BASE_FPS, 30). An index i below 7 gives 30/(8-i) and one above gives 30*(i-6), so index
        // 0 is 3.75 fps and index 14 is 240 fps.
        this.mSpeed = value;
        if (this.mSpeed < 0)
        {
            // Stepping left from index 0 gives -1, which wraps to 14, the x8 entry.
            this.mSpeed = SPEED_TBL.length - 1;
        }
        else if (SPEED_TBL.length <= this.mSpeed)
        {
            // Stepping right from 14 gives 15, which wraps to 0, the 1/8 entry.
            this.mSpeed = 0;
        }

        // The label follows the index even while the speed control is off.
        this.mFrameSpeed.mSelect.setText(SPEED_TBL[this.mSpeed].text);

        // The rate reaches native code only while the control is on; for example, index 8 sends
        // 60. Switching on in onClick only recolours the button, so the current index is sent on
        // the next arrow press.
        if (this.mSpeedState == SPEED_ON)
        {
            //再生スピード変更
            SetDebugFPS(SPEED_TBL[this.mSpeed].value);
        }
    }

    /*==========================================================================================*
     * SDIPチェックボックスチェックチェンジリスナー
     *==========================================================================================*/
    /**
     * 選択チェンジリスナー
     */
    public void onCheckedChanged(int id, boolean isChecked)
    {
        // SDIP選択リスト生存処理
        int cnt;
        // Each SDIP_LIST_MAPPING row pairs an id with a list row: id 2 sets row 1 and id 4 sets
        // row 2 to selectable or not, following isChecked. Any other id changes no row.
        for (cnt = 0; cnt < SDIP_LIST_MAPPING.length; ++cnt)
        {
            if (id == (SDIP_LIST_MAPPING[cnt][0]))
            {
                this.mListView.getItem(SDIP_LIST_MAPPING[cnt][1]).setSelectable(isChecked);
            }
        }
        // Redraws the list so the new selectable flags show at once.
        this.mListView.invalidateViews();
    }

    /*==========================================================================================*
     * TOGGLEボタンチェックチェンジリスナー
     *==========================================================================================*/
    /**
     * チェンジリスナー
     */
    @Override
    public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // These cases use the IDs assigned in createToggleButton.
        switch (buttonView.getId())
        {
            case R.id.mainToggle:
                this.mMainLayout.setVisibility(isChecked == true ? View.VISIBLE : View.GONE);
                if (isChecked == true)
                {
                    int cnt;
                    // Each time the panel opens, every page that is an AbstractDebugList has
                    // update() called, so list pages refresh before they are seen.
                    for (cnt = 0; cnt < mDebugList.size(); ++cnt)
                    {
                        if (this.mDebugList.get(cnt) instanceof AbstractDebugList)
                        {
                            AbstractDebugList list = (AbstractDebugList)this.mDebugList.get(cnt);
                            if (list != null)
                            {
                                list.update();
                            }
                        }
                    }
                }
                break;

            case R.id.pauseToggle:
                if (isChecked == true)
                {
                    // getActivity is static; calling it through this still returns
                    // sy014001.smInstance.
                    this.getActivity().mainSuspend();
                }
                else
                {
                    this.getActivity().mainResume();
                }
                break;

            case R.id.selectToggle:
                // SELECT
                if (isChecked == true)
                {
                    // Checking DEBUG reveals the other three controls. Unchecking hides them again
                    // but leaves their checked states and the speed state as they were.
                    this.mMainButton.setVisibility(View.VISIBLE);
                    this.mPauseButton.setVisibility(View.VISIBLE);
                    this.mFrameSpeed.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.mMainButton.setVisibility(View.GONE);
                    this.mPauseButton.setVisibility(View.GONE);
                    this.mFrameSpeed.setVisibility(View.GONE);
                }
                ;
                break;
        }
        //とりあえずスレッドを眠らせる
        try
        {
            // Runs after every case, so each toggle change holds the calling thread for 50 ms. An
            // interruption is caught and the method returns normally.
            Thread.sleep(50);
        }
        catch (Exception e)
        {

        }

    }

    /*==========================================================================================*
     * リストアイテムクリックインターフェース
     *==========================================================================================*/
    /**
     * リストアイテムクリック
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes both the list and mDebugList, which createMenu built in the same
        // order. Row 0, and any row turned off by onCheckedChanged(int, boolean), returns here
        // without switching.
        if (this.mListView.getItem(position).getSelectable() == false)
        {
            return;
        }

        // The chosen page replaces the menu inside the same panel.
        this.mMenu.setVisibility(View.GONE);
        this.mDebugList.get(position).setVisibility(View.VISIBLE);
    }

    /*==========================================================================================*
     * クリックインターフェース
     *==========================================================================================*/
    @Override
    public synchronized void onClick(View currentView)
    {

        AbstractDebugLayout layout;

        //保留ボタン
        if (this.mHoryuA_Add == currentView)
        {
            // The three menu buttons send codes 0, 1 and 2 to native dispatchData. Each case
            // returns at once, so the ID switch never sees these views.
            this.dispatchData(0);
            return;
        }

        if (this.mHoryuB_Add == currentView)
        {
            this.dispatchData(1);
            return;
        }

        if (this.mDisplayClear == currentView)
        {
            this.dispatchData(2);
            return;
        }

        // The remaining views are matched by ID. Java requires case labels to be compile-time
        // constants, so ResIdList.BUTTON_ID_RETURN must be one.
        switch (currentView.getId())
        {
            case ResIdList.BUTTON_ID_RETURN: // 各ページの戻るボタン
            case R.id.debugReturn:
                // Any return click restores the menu and hides every page, not only the page that
                // was open.
                this.mMenu.setVisibility(View.VISIBLE);
                for (int i = 0; i < this.mDebugList.size(); ++i)
                {
                    layout = this.mDebugList.get(i);
                    layout.setVisibility(View.GONE);
                }
                break;

            case R.id.speedLeft:
                //	減速
                this.updateSpeed(this.mSpeed - 1);
                break;

            case R.id.speedSelect:
                //	スピード変更 ON / OFF

                if (this.mSpeedState == SPEED_OFF)
                {
                    // Turning on only sets the flag and recolours the button; no rate is sent
                    // until an arrow is pressed.
                    this.mSpeedState = SPEED_ON;
                    this.mFrameSpeed.mSelect.setBackgroundColor(SPEED_ON_COLOR);
                }
                else
                {
                    // updateSpeed runs while the state is still ON, so it sends the x1 rate (30
                    // fps) to native code before the state flips to OFF. Reversing these two steps
                    // would leave the last chosen rate in effect.
                    this.updateSpeed(BASE_SPEED_INDEX);
                    this.mSpeedState = SPEED_OFF;

                    this.mFrameSpeed.mSelect.setBackgroundColor(SPEED_OFF_COLOR);
                }
                break;

            case R.id.speedRight:
                //	加速
                this.updateSpeed(this.mSpeed + 1);
                break;
        }
    }

    /**データ送信 */
    private native void dispatchData(int type);

    /*==========================================================================================*
     * 各パラメータ更新
     *==========================================================================================*/
    /**
     * 各パラメータ更新
     */
    public void updataDebugProd()
    {

    }

    /** FPS代入 */
    private native void SetDebugFPS(float fps_Set);

    /**
     ******************************************************************************
     * 速度データクラス
     *****************************************************************************/
    private final static class SpeedData
    {
        /*==========================================================================================*
         * メンバー
         *==========================================================================================*/
        /** 速度値 */
        public final float value;
        /** 速度テキスト */
        public final CharSequence text;

        /*==========================================================================================*
         * コンストラクタ
         *==========================================================================================*/
        /**
         * コンストラクタ<br.
         * @param value 速度数値
         * @param text　速度テキスト
         */
        public SpeedData(float value, CharSequence text)
        {
            // Both fields are final, so the table entries cannot change once built.
            this.value = value;
            this.text = text;
        }
    }

    /**
     ******************************************************************************
     * FrameSpeed<br.
     *****************************************************************************/
    public final static class FrameSpeed extends LinearLayout
    {
        /** テキスト */
        public final TextView mText;
        /** 左ボタン */
        public final Button mLeft;
        /** 中央ボタン */
        public final Button mSelect;
        /** 右ボタン */
        public final Button mRight;

        /*==========================================================================================*
         * コンストラクタ
         *==========================================================================================*/
        /** コンストラクタ */
        public FrameSpeed(Context context)
        {
            super(context);
            // A label on top, then a row holding the <<, centre and >> buttons.
            this.setOrientation(LinearLayout.VERTICAL);
            this.setPadding(3, 3, 3, 3);
            this.setBackgroundDrawable(DebugUtil.createDrawable());

            this.mText = new TextView(context);
            this.addView(this.mText);

            // LinearLayout defaults to horizontal orientation, so the three buttons sit side by
            // side.
            LinearLayout speedLayout = new LinearLayout(context);
            this.addView(speedLayout);
            {
                this.mLeft = new Button(context);
                speedLayout.addView(this.mLeft);

                this.mSelect = new Button(context);
                speedLayout.addView(this.mSelect);

                this.mRight = new Button(context);
                speedLayout.addView(this.mRight);
            }
        }
    }

    /**
     ******************************************************************************
     * ToggleButtonEx
     *****************************************************************************/
    public final static class ToggleButtonEx extends LinearLayout
    {
        /** テキスト */
        public final TextView mText;
        /** トグルボタン */
        public final ToggleButton mToggle;

        /*==========================================================================================*
         * コンストラクタ
         *==========================================================================================*/
        /** コンストラクタ */
        public ToggleButtonEx(Context context)
        {
            super(context);
            // A label above a ToggleButton. Both fields are public final, so createToggleButton
            // sets their text, ID and listener after construction.
            this.setOrientation(LinearLayout.VERTICAL);
            this.setPadding(3, 3, 3, 3);
            this.setBackgroundDrawable(DebugUtil.createDrawable());
            {
                this.mText = new TextView(context);
                this.addView(this.mText);

                this.mToggle = new ToggleButton(context);
                this.addView(this.mToggle);
            }
        }
    }
}

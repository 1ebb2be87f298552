/*
 * Draws a play-information panel into an off-screen frame buffer sized to the info background
 * image, then shows that buffer scaled to the space the view is measured into. onMeasure works out
 * the scale and calls onRefresh. onRefresh clears the buffer and paints, in this order: the
 * backdrop, the area, hall, rate and time text, the numeric list entries, the bonus history and
 * the slump graph. onDraw only copies the buffer to the screen. List entries live in a static
 * table shared by every instance: iniListData resets it, addListData appends rows, and the draw
 * pass reads the first max rows.
 */
package net.galrinia.gp.androidsdk.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPBonusHistory;
import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPSlumpData;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.GPViewUtil;
import net.galrinia.gp.androidsdk.util.LogUtil;

 /**
 * GPInfoViewSub
 * <p/>
 * 情報画面
 */
public class GPInfoViewSub extends View {

	/**
	 * コンテキスト
	 */
	Context _context = null;

	/**
	 * Text height in pixels; createTextBitmap applies it with COMPLEX_UNIT_PX, so it does not
	 * follow the display density.
	 */
	static private final float textsize			= 24;

	/**リスト用データ*/
    static private int [][] listValData;

	/**リスト要素数*/
	static int max;

	/**スケール */
    private float _scale;
    
	/**フレームバッファ*/
    private GPFrameBuffer _frameBuffer = null;

	/**コントローラー*/
	private GPController _controller = null;

	/**情報画面画像幅 */
	private int width;

	/**情報画面画像高 */
	private int height;

	/**材質幅 */
	private int width2;
	
	/**材質高 */
	private int height2;
	
	/** 最大表示文字数 */
	public static final int INFOTBL_DRAW_MAX_KETA = 6;
	
	/** 数値描画基準座標x */
	public static final int INFOTBL_DRAW_NUM_LEFT = 120;	

    /**
     * Indexed by list entry position and passed with that entry to drawNewInfoTable in slot mode.
     */
    private final String[] unitData_slot = {"G","","回","","回","","回","","枚","枚"};
    
    /**
     * Pachinko counterpart of unitData_slot, indexed the same way.
     */
    private final String[] unitData_pachi = {"G","","回","","回","","玉","玉"};

	static {
		// Sets the entry count to zero when the class loads, so a draw before any addListData sees
		// no rows.
		resetStaticVar();
	}

	/**
	 * コンストラクタ
	 */
	public GPInfoViewSub(Context context) {
		super(context);

		// The frame buffer and the unscaled view size come from the info background bitmap, so
		// GPResStorage.bitmaps must already be loaded.
		int cx = GPResStorage.bitmaps[GPResStorage.infoi_bg].getWidth();
		int cy = GPResStorage.bitmaps[GPResStorage.infoi_bg].getHeight();

		// Twelve entry slots of seven values each. The table is static, so creating another
		// instance discards the rows already added.
		listValData = new int[12][7];

		// ビュー初期化
		initView(context, cx, cy, -1, -1);
	}

	/**
	 * 静的変数初期化
	 */
	public static void resetStaticVar(){

		max = 0;

	}

	/**
	 * ビュー初期化
	 *
	 * @param context
	 * @param cx
	 * @param cy
	 * @param cx2
	 * @param cy2
     */
    private void initView(Context context, int cx, int cy, int cx2, int cy2) {

		_context = context;
		// The context must be a GPActivity, or this cast throws ClassCastException.
		_controller = ((GPActivity)context).getController();
    	
    	// スケール
    	_scale = 1.0f;
    	
    	// 縦幅、横幅
        width = cx;
        height = cy;
        width2 = cx2;
        height2 = cy2;
        
        // フレームバッファ
        if (_frameBuffer != null) 
        {
            // On re-initialisation, the old buffer is released before it is replaced.
            _frameBuffer.onFree();
            _frameBuffer = null;
        }
        // Every drawing coordinate in this class is in this buffer's unscaled pixels; onDraw
        // applies _scale only when it copies the buffer.
        _frameBuffer = new GPFrameBuffer(this, cx, cy);
        setFocusable(true);
    }

    /**
     * onMeasure
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
    	
    	super.onMeasure(widthSpec, heightSpec);

    	// 材質指定の無い場合は取得する
    	if (width2 == -1) { width2 = MeasureSpec.getSize(widthSpec); }
    	// -1 means no texture size was given, so the spec sizes are taken the first time the view
    	// is measured and kept afterwards.
    	if (height2 == -1) { height2 = MeasureSpec.getSize(heightSpec); }

        super.onMeasure(widthSpec, heightSpec);

    	// 材質に応じたスケールを求める
    	float scale = GPViewUtil.getAdjustScale( 								// 材質に応じたスケールを算出して、これを最終的に使用する
    			GPInfoStorage.simViewWidth, GPInfoStorage.simViewHeight , 			// 画面幅、画面高
    			MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec) );	// 材質幅、高
    	
    	// Turns the screen-fit scale into a scale for this panel. Example: with an adjust scale of
    	// 1.5, simViewWidth 720 and a background width of 960, the result is 1.5 × 0.75 = 1.125.
    	scale = scale * (GPInfoStorage.simViewWidth / (float)width);
    	_scale = scale;
    	// 設定する
        setMeasuredDimension((int)(width*_scale), (int)(height*_scale));
        
        // 再描画
        onRefresh();
    }
    
    /**
     * 描画
     */
    @Override
    public void onDraw(Canvas canvas) {

    	// After onFree the buffer is null, and nothing is drawn.
    	if (_frameBuffer == null) { return; }

    	// 表示
    	_frameBuffer.draw(canvas, _scale, _scale);
    }

    /**
     * リフレッシュ
     */
    public void onRefresh(){
        
        // NOT NULL
        if (_frameBuffer == null) { return; }

		// One Paint serves the whole pass. drawChart later changes its stroke width and color.
		Paint p = new Paint();

		//全部消す
		_frameBuffer.canvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// 背景描画
		_frameBuffer.canvas().drawARGB(128, 0, 0, 0);

		// 背景描画
		_frameBuffer.canvas().drawBitmap(GPResStorage.bitmaps[GPResStorage.infoi_bg], 0, 0, p);

		// エリア名
		int anl = GPPlayStorage.getIns().getStr(GPPlayS.AREA_NAME).length();
		// Centres the name on x = 375 by assuming 16 px per character. A 5-character name starts
		// at 375 − 40 = 335.
		_frameBuffer.canvas().drawBitmap(createTextBitmap(GPPlayStorage.getIns().getStr(GPPlayS.AREA_NAME), textsize), 375 - anl * 8, 87, p);

		// 店舗名
		int hnl = GPPlayStorage.getIns().getStr(GPPlayS.HALL_NAME).length();
		// Same centring as the area name, one row (40 px) lower.
		_frameBuffer.canvas().drawBitmap(createTextBitmap(GPPlayStorage.getIns().getStr(GPPlayS.HALL_NAME), textsize), 375 - hnl * 8, 127, p);
		
		// 換金レート
		_frameBuffer.canvas().drawBitmap(createTextBitmap(GPPlayStorage.getIns().getStr(GPPlayS.HALL_RATE), textsize), 130, 167, p);

		// 現在時間
		int htl = GPPlayStorage.getIns().getStr(GPPlayS.HALL_TIME).length();
		// Right-aligns the time so it ends near x = 725 at 16 px per character. A 5-character time
		// starts at 645.
		_frameBuffer.canvas().drawBitmap(createTextBitmap(GPPlayStorage.getIns().getStr(GPPlayS.HALL_TIME), textsize), 725 - htl * 16, 167, p);

		// The list, the history and then the graph are drawn in that order, so later parts cover
		// earlier ones wherever they overlap.
		drawNewListData( _frameBuffer, p );

		drawNewBonusHistory((GPActivity) _context, _frameBuffer, p);
		
		drawSlump((GPActivity) _context, _frameBuffer, p);

    }

    /**
     * リリース
     */
    public void onFree() {

		LogUtil.d("onFree", "GPInfoViewSub");

    	// Drops the context reference so the activity is no longer held by this view.
    	if (_context != null) { _context = null; }

		if (_frameBuffer != null) {
			_frameBuffer.onFree();
			_frameBuffer = null;
		}

		_controller = null;

		// The table is static. After this, iniListData and addListData throw NullPointerException
		// until a new instance allocates the table again.
		listValData = null;
    }

	/**
	 * リスト表示データの初期化
	 */
	public void iniListData(){

		// Call before a sequence of addListData calls. It resets the count and marks every cell
		// −1.
		max = 0;

		for( int i = 0; i < listValData.length; i++ ) {
			for (int n = 0; n < listValData[0].length; n++) {
				listValData[i][n] = -1;
			}
		}
	}

	/**
	 * リスト表示データの追加
	 * @param x X座標オフセット
	 * @param y Y座標オフセット
	 * @param dispRate 表示する数値
	 * @param tableType 表示桁数
	 * @param x_Num 数字1桁の幅
	 * @param haihun 0:ハイフン表記無し、1:ハイフン表記有り
	 * @param tableBg 背景画像の番号
     */
	public void addListData( int x, int y, int dispRate,int tableType, int x_Num, int haihun, int tableBg ) {

		// Writes the entry at row max. At most 12 entries fit; a 13th throws
		// ArrayIndexOutOfBoundsException.
		listValData[max][0] = x;
		listValData[max][1] = y;
		listValData[max][2] = dispRate;
		listValData[max][3] = tableType;
		listValData[max][4] = x_Num;
		listValData[max][5] = haihun;
		listValData[max][6] = tableBg;

		max++;
	}

	/**
	 * リストデータの描画
	 * @param drawbuf
	 * @param p
     */
	private void drawListData( GPFrameBuffer drawbuf, Paint p ) {

		int yadd_Height = 0;

		// 行列構造 １行目(列は０が左、１が右)
		int pos_y = 0; // N行目のY座標
		int drawmax_y = 0; //列毎の限界行

		// ２行の型
		drawmax_y = max / 2;	// リスト表示行数（２行の場合）
		// 行数が奇数ならプラス１（２行の場合）
		if( (max%2) !=0 ) {
			drawmax_y++;
		}

		// Splits 196 px evenly between the rows, rounding down. Five entries make 3 rows of 65 px.
		yadd_Height = 196 / drawmax_y;

		for( int n = 0; n < max; n++ ) {
			int[] _list_work_pos = new int[2];
			int[] _list_data = listValData[n];

			// Entries alternate between columns: even indices go left and odd indices go right, so
			// each pair shares a row.
			if( (n%2) == 0 ) {
				// 0が左、1が右
				_list_work_pos[0] = GPResStorage.infop_table[0][0];
			}
			else {
				_list_work_pos[0] = GPResStorage.infop_table[1][0];
			}
			// Yの計算
			pos_y = n / 2;
			// Entry 3 falls in the right column, row 1, and is drawn 65 px below that column's
			// base y when there are 3 rows.
			_list_work_pos[1] = GPResStorage.infop_table[ (n%2) ][1] + (pos_y*yadd_Height) ;

			// Column 6 selects the background image relative to infoi_Ttl_bg0.
			drawInfoTable(drawbuf, p, GPResStorage.bitmaps[GPResStorage.infoi_Ttl_bg0 + _list_data[6]], _list_work_pos, _list_data[0], _list_data[1]
							, _list_data[2],  _list_data[3], _list_data[4], _list_data[5] );
		}
	}

	/**
	 * 新しいデザインのデータ描画
     * @param drawbuf
     * @param p
     */
	private void drawNewListData( GPFrameBuffer drawbuf, Paint p ){

		int yadd_Height_other = 0;
		// 行列構造
		int pos_y = 0; //N行目のY座標
		// Rows are the entry count halved and rounded up; 7 entries make 4 rows.
		int drawmax_y = max / 2; //列毎の限界行（奇数の場合を考慮）

		if( (max%2) !=0 ) {
			drawmax_y++;
		}

		// Slot mode spreads the rows over 210 px and pachinko mode over 168 px. Ten slot entries
		// make 5 rows 42 px apart.
		yadd_Height_other = 210 / drawmax_y;

		if( GPInfoStorage.appMode == GPMode.PACHI ){
			yadd_Height_other = 168/drawmax_y;
		}

		for( int n = 0; n < max; n++ ){

			int [] _list_work_pos = new int[2];
			int [] _list_data = listValData[n];

			if( ( n%2 ) == 0 ){
				_list_work_pos[0] = GPResStorage.infop_table[0][0];
			}else{
				_list_work_pos[0] = GPResStorage.infop_table[1][0];
			}
			// Yの計算
			pos_y = n/2;

			_list_work_pos[1] = GPResStorage.infop_table[ (n%2) ][1] + (pos_y*(yadd_Height_other)) ;

			// ((n%2)+1)/2 is 0 for even n and 1 for odd n, so the left column shifts 180 px and
			// the right column 210 px.
			_list_work_pos[0] += ( 180 + ( ( (n % 2) + 1 ) / 2 ) * 30 );
			// リスト２列の時用調整

			if( GPInfoStorage.appMode == GPMode.SLOT ) {
				drawNewInfoTable(drawbuf, p, _list_work_pos, _list_data[0], _list_data[1]
						, _list_data[2], _list_data[3], unitData_slot[n], _list_data[4], _list_data[5]);
			}
			else{
				drawNewInfoTable(drawbuf, p, _list_work_pos, _list_data[0], _list_data[1]
						, _list_data[2], _list_data[3], unitData_pachi[n], _list_data[4], _list_data[5]);
			}

		}
	}

	 /**
	  * 通常の数値リスト型の部品表示
	  * @param drawbuf
	  * @param p
	  * @param Bmp
	  * @param pos
	  * @param x X座標オフセット
	  * @param y Y座標オフセット
	  * @param dispRate 表示する数値
	  * @param tableType 表示桁数
	  * @param x_Num 数字1桁の幅
	  * @param haihun 0:ハイフン表記無し、1:ハイフン表記有り
	  */
	private void drawInfoTable(GPFrameBuffer drawbuf, Paint p, Bitmap Bmp, int [] pos, int x, int y, int dispRate
								, int tableType, int x_Num, int haihun ){

		int[] pos0 = new int[2];

		// pos0 is where the digits start; the table background and the separator image use pos
		// itself.
		pos0[0] = pos[0]+ x;
		pos0[1] = pos[1]+ y;
		
		//リストのグラフィック
		drawbuf.canvas().drawBitmap(Bmp, pos[0], pos[1], p );

		//数値の描画（ハイフンまたはスラッシュ付き）
		if( haihun == 1 ) {
			int keta_y = 0;
			// Counts characters, so a negative value also counts its minus sign.
			int yNum_Length = String.valueOf(dispRate).length();
			int h_image = GPResStorage.info_haihun;
			int h_image_width = 0;

			if( dispRate == 0 ) {
				// A zero value draws no digits. A hyphen image is placed as if three digits were
				// present, with no width subtracted.
				keta_y = 3;
			}
			else {

				drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.infoi_TableNum0, null, dispRate, pos0, tableType, x_Num);

				// The digit count used for placement is capped at the table's digit count.
				if ((yNum_Length) <= tableType) {
					keta_y = yNum_Length;
				}
				else {
					keta_y = tableType;
				}

				h_image = GPResStorage.info_graphics_slash;
				h_image_width = GPResStorage.bitmaps[GPResStorage.info_graphics_slash].getWidth();

			}
			// Shifts the separator right by one digit width for each unused digit slot out of six.
			// Example: value 250, tableType 4, x_Num 20 gives keta_y 3 and a shift of 60.
			int add_haihun_pos = (INFOTBL_DRAW_MAX_KETA - keta_y) * x_Num;

			// Starts from the 120 px number anchor and backs off by the slash width, so the slash
			// ends where the shifted digits begin.
			int haihun_left = pos[0] + INFOTBL_DRAW_NUM_LEFT - h_image_width + add_haihun_pos;
			drawbuf.canvas().drawBitmap(GPResStorage.bitmaps[h_image], haihun_left, pos[1], p);
		}
			//数値を通常の数値で描画
		else{
			drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.infoi_TableNum0, null, dispRate, pos0, tableType, x_Num);
		}
	 }


	 /**
	 * 数値リスト型の部品表示 新スロット
	 * @param drawbuf
	 * @param p
	 * @param pos
	 * @param x X座標オフセット
	 * @param y Y座標オフセット
	 * @param dispRate 表示する数値
	 * @param tableType 表示桁数
	 * @param unitchar 単位
	 * @param x_Num 数字1桁の幅
	 * @param haihun 0:ハイフン表記無し、1:ハイフン表記有り
     */
	private void drawNewInfoTable(GPFrameBuffer drawbuf, Paint p, int [] pos, int x, int y, int dispRate
								, int tableType, String unitchar, int x_Num, int haihun ){
		int[] pos1 = new int[2];

		pos1[0] = pos[0] + x;
		pos1[1] = pos[1] + y;

		if( haihun == 1 ){
			//値が0のときはハイフンを表示
			if( dispRate == 0 ) {
				// A zero value shows "---" 80 px left of the entry's text position.
				drawbuf.canvas().drawBitmap(createTextBitmap("---", textsize), pos1[0]-80, pos1[1], p);
			}else{ //1/XXと表示
				int keta = 0;
				int rate = dispRate;
				// keta ends as the digit count minus one. A value of 300 gives 2, so "1/300" moves
				// 32 px left.
				while( rate >= 10 ) {
					rate /= 10;
					keta++;
				}
				drawbuf.canvas().drawBitmap(createTextBitmap("1/" + dispRate, textsize), pos1[0]-16*(keta), pos1[1], p);
			}

		}else{
			int keta = 0;
			int convert = dispRate;

			// keta counts digits minus one, used to shift the text 16 px left per extra digit. For
			// example, 100 gives 2 and 1000 gives 3. Values below 10, including negatives, give 0.
			while( convert >= 10 ){
				convert /= 10;
				keta++;
			}
			drawbuf.canvas().drawBitmap(createTextBitmap("" + dispRate, textsize), pos1[0] - 16 * (keta), pos1[1], p);
		}
	}

	/**
	 * 過去ボーナス履歴の表示
	 * @param activity
	 * @param drawbuf
	 * @param p
     */
	private void drawBonusHistory( GPActivity activity, GPFrameBuffer drawbuf, Paint p) {

		GPSimulatorSceneBase scene;
		activity.getController();
		// The scene returned by the activity must be a GPSimulatorSceneBase, because the history
		// list comes from that scene's controller.
		scene = (GPSimulatorSceneBase)activity.getScene();

		GPController controller =  scene.getController();
		List<GPBonusHistory> bhl = controller.getBonusHistoryListForView();

		{
			//nullの時は何もしない
			if( bhl != null ) {

				// X,Y座標格納用
				int pos[] = new int[2];
				final int MAX_KETA = 4;

				Bitmap Bmp00;

				//画像0下地
				Bmp00 = GPResStorage.bitmaps[GPResStorage.info_HistoryNumNon];

				// Counts and payouts above 9999 are shown as 9999, so they fit the four-digit
				// fields; values below it pass through unchanged.
				final int int_max = 9999;

				for (int h = 0; h < bhl.size(); h++) {

					GPBonusHistory bhdata = bhl.get(h);

					int _drawbonus = 0;
					int _drawpay = 0;

					if( bhdata.rot < int_max ){
						_drawbonus = bhdata.rot;
					}else{
						_drawbonus = int_max;
					}

					if( bhdata.pay < int_max ){
						_drawpay = bhdata.pay;
					}else{
						_drawpay = int_max;
					}

					// 座標
					pos[0] = GPResStorage.infop_History[0];
					// History rows are 41 px apart.
					pos[1] = GPResStorage.infop_History[1] + ( h * 41 );

					// ボーナス名
					if( GPInfoStorage.bonusImage != null ) {
						// The bonus image is centred on the row's x. An index beyond the
						// configured images is logged and no image is drawn.
						if (GPInfoStorage.bonusImage.length > bhdata.bonusImageNum) {
							drawbuf.canvas().drawBitmap(GPInfoStorage.bonusImage[bhdata.bonusImageNum], pos[0] - GPInfoStorage.bonusImage[bhdata.bonusImageNum].getWidth() / 2, pos[1], p);
						} else {
							Log.e("GPTIPS", "★ボーナス履歴用の画像がたりません。len:" + GPInfoStorage.bonusImage.length + " Num:" + bhdata.bonusImageNum);
						}
					} else {
						Log.e("GPTIPS", "★ボーナス履歴用の画像が設定されていません。");
					}

					// 回数、差枚表示
					pos[0] = pos[0] + 230 - 77;		// 回数左端
					// Bmp00 is both the fill image passed to drawNum and the source of each
					// digit's width.
					drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.info_HistoryNum0, Bmp00, _drawbonus, pos, MAX_KETA, Bmp00.getWidth());
					pos[0] += 170;		// 差枚位置
					drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.info_HistoryNum0, Bmp00, _drawpay, pos, MAX_KETA, Bmp00.getWidth());
				}

			}
		}

	}
	
	/**
	 * 新しい履歴画面
	 * @param activity
	 * @param drawbuf
	 * @param p
     */
	private void drawNewBonusHistory( GPActivity activity, GPFrameBuffer drawbuf, Paint p){
		
		GPSimulatorSceneBase scene;
		activity.getController();
		scene = (GPSimulatorSceneBase)activity.getScene();

		GPController controller = scene.getController();
		List<GPBonusHistory> bhl = controller.getBonusHistoryListForView();
		
		{
			//nullの時は何もしない
			if( bhl != null ){
				//X,Y座標格納用
				int pos[] = new int[2];

				Bitmap Bmp00;

				//画像0下地
				Bmp00 = GPResStorage.bitmaps[GPResStorage.info_HistoryNumNon];

				final int int_max = 9999;
				
				for( int h = 0; h < bhl.size(); h++ ){
					GPBonusHistory bhdata = bhl.get(h);

					int _drawbonus = 0;
					int _drawpay = 0;
					if( bhdata.rot < int_max ){
						_drawbonus = bhdata.rot;
					}else{
						_drawbonus = int_max;
					}
					if( bhdata.pay < int_max ){
						_drawpay = bhdata.pay;
					}else{
						_drawpay = int_max;
					}
					//座標
					pos[0] = GPResStorage.infop_History[0] + 30;
					// Rows are 46.5 px apart, truncated per row. Row 3 sits 139 px below row 0.
					pos[1] = GPResStorage.infop_History[1] + (int)( h * 46.5f );

					// ぱちんこは40px上にスライドする
					if( GPInfoStorage.appMode == GPMode.PACHI ) {
						// The pachinko layout places every history row 40 px higher, matching the
						// 40 px offset of the pachinko slump labels.
						pos[1] -= 40;
					}

					// ボーナス名
					if( GPInfoStorage.bonusImage != null ) {
						if (GPInfoStorage.bonusImage.length > bhdata.bonusImageNum) {
							drawbuf.canvas().drawBitmap(GPInfoStorage.bonusImage[bhdata.bonusImageNum], pos[0] - GPInfoStorage.bonusImage[bhdata.bonusImageNum].getWidth() / 2, pos[1], p);
						} else {
							Log.e("GPTIPS", "★ボーナス履歴用の画像がたりません。len:" + GPInfoStorage.bonusImage.length + " Num:" + bhdata.bonusImageNum);
						}
					} else {
						Log.e("GPTIPS", "★ボーナス履歴用の画像が設定されていません。");
					}

					int befKeta_h = 0;
					int keta_h = 0;
					int num_h = _drawbonus;

					//回数、差枚表示

					while( num_h >= 10 ){
						if( keta_h != 0 && num_h == 10 ){
							befKeta_h = keta_h;
							keta_h--;
						}else{
							befKeta_h = keta_h;
						}

						if( keta_h == 0 &&  befKeta_h == 0 && num_h == 0 ) {
							keta_h = 1;
						}
						num_h /= 10;
						keta_h++;

					}

					// 回数左端
					pos[0] = pos[0] + 230 - 77 + 20;
					// Both history fields use six digit slots of Bmp00's width.
					drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.info_HistoryNum0, Bmp00, _drawbonus, pos, 6, Bmp00.getWidth());

					befKeta_h = 0;
					keta_h = 0;
					num_h = _drawpay;


					while( num_h > 10 ){

						if( keta_h != 0 && num_h == 10  ){
							befKeta_h = keta_h;
							keta_h--;
						}else{
							befKeta_h = keta_h;
						}

						if( keta_h == 0 &&  befKeta_h == 0 && num_h == 0 ) {
							keta_h = 1;
						}
						num_h /= 10;
						keta_h++;
					}

					//差枚位置
					pos[0] = pos[0] + 170 + 10;

					drawbuf.drawNum(p, GPResStorage.bitmaps, GPResStorage.info_HistoryNum0, Bmp00, _drawpay, pos, 6, Bmp00.getWidth());
				}
			}
		}
	}

	/**
	 * スランプグラフ表示
	 * @param activity
	 * @param drawbuf
	 * @param p
     */
	private void drawSlump( GPActivity activity, GPFrameBuffer drawbuf, Paint p ){

		Canvas canvas;
		int pos[] = new int[2];

		canvas = drawbuf.canvas();

		int lmax;
		final int Y_LINE = 2;

		// The graph shows at most the latest 2000 rotations, and its vertical scale starts at
		// ±2000.
		lmax = 2000;

		List<GPSlumpData> slumpList = _controller.getSlumpDataListForView();

		if( slumpList != null && slumpList.size()> 0 ) {
			int mx = Math.abs(_controller.getPay());
			int st = 0;

			if( _controller.getDaiTotalRot() > lmax ){
				// st is the first rotation inside the window. With 3500 total rotations, st is
				// 1500.
				st = _controller.getDaiTotalRot() - lmax;
			}

			// 表示範囲内の最大差枚を求める
			for (int j = slumpList.size(); j > 0; j--) {
				GPSlumpData slump = slumpList.get(j - 1);
				if (st < slump.rot) {
					if (mx < Math.abs(slump.pay)) {
						mx = Math.abs(slump.pay);
					}
				} else {
					break;
				}
			}

			// 最大差枚が収まるまで目盛りを倍にする
			while (lmax < mx) {
				lmax *= Y_LINE;
			}

			// The horizontal span passed is 2000 + st, so a history of 3500 rotations gives 3500.
			drawChart(canvas, p, slumpList, 2000 + st, lmax);

		}

		// Both the upper and lower labels show the same lmax, preceded by the up and down sign
		// images.
		pos[0] = 35;	// 上段の目盛り
		pos[1] = 1306 - 20;

		if( GPInfoStorage.appMode == GPMode.PACHI ){
			pos[1] -= 40;
		}

		canvas.drawBitmap( GPResStorage.bitmaps[GPResStorage.slamp_NumUp], pos[0], pos[1], p );
		pos[0] += GPResStorage.bitmaps[GPResStorage.slamp_NumUp].getWidth();
		drawbuf.drawNum2( p, GPResStorage.bitmaps, GPResStorage.slamp_Num0, lmax, pos, GPResStorage.bitmaps[GPResStorage.slamp_Num0].getWidth() );

		pos[0] = 35;
		pos[1] = 1483 - 20;

		if( GPInfoStorage.appMode == GPMode.PACHI ){
			pos[1] -= 40;
		}
		canvas.drawBitmap( GPResStorage.bitmaps[GPResStorage.slamp_NumDown], pos[0], pos[1], p );

		pos[0] += GPResStorage.bitmaps[GPResStorage.slamp_NumDown].getWidth();
		drawbuf.drawNum2( p, GPResStorage.bitmaps, GPResStorage.slamp_Num0, lmax, pos, GPResStorage.bitmaps[GPResStorage.slamp_Num0].getWidth() );

	}

	/**
	 * スランプグラフの線を描画
	 * @param canvas 描画先
	 * @param p
	 * @param slumpDataList スランプデータ
	 * @param startPos グラフの横幅（回転数）
	 * @param chartlmax グラフの縦の最大値
     */
	private void drawChart( Canvas canvas, Paint p, List<GPSlumpData> slumpDataList, int startPos, int chartlmax ) {
		GPSlumpData slump;
		int chartraw;
		int chartHeight;
		int chartWidth;

		int totalRot = _controller.getDaiTotalRot();
		int pay = _controller.getPay();

		Bitmap bitmap;
		if( GPInfoStorage.appMode == GPMode.SLOT ) {
			// The graph is drawn into a 594 × 144 bitmap first, then copied into the frame buffer.
			bitmap = Bitmap.createBitmap(594, 144, Bitmap.Config.ARGB_4444);
		}else{
			bitmap = Bitmap.createBitmap(594, 144, Bitmap.Config.ARGB_4444);
		}
		Canvas bitmapCanvas = new Canvas(bitmap);

		chartraw = slumpDataList.size();

		chartWidth = bitmap.getWidth();
		chartHeight = bitmap.getHeight();

		// Row chartraw holds the current position. Rows 0 to chartraw−1 hold the recorded points,
		// in list order.
		int pt[][] = new int[chartraw + 2][2];

		// 背景色
		bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		//現在位置
		pt[chartraw][0] = getPos( chartWidth, chartHeight, totalRot, totalRot, startPos, pay, chartlmax)[0];
		pt[chartraw][1] = getPos( chartWidth, chartHeight, totalRot, totalRot, startPos, pay, chartlmax)[1];
		
		for( int i = chartraw; i > 0; i-- ) {

			slump = slumpDataList.get(i-1);
			pt[i-1][0] = getPos( chartWidth, chartHeight, slump.rot, totalRot, startPos, slump.pay, chartlmax )[0];
			pt[i-1][1] = getPos( chartWidth, chartHeight, slump.rot, totalRot, startPos, slump.pay, chartlmax )[1];
		}
		
		//補助線
		p.setStrokeWidth(3);
		p.setColor(Color.WHITE);
		// Connects the origin (rotation 0, payout 0) to the oldest recorded point.
		bitmapCanvas.drawLine( getPos( chartWidth, chartHeight, 0, totalRot, startPos, 0, chartlmax)[0], getPos( chartWidth, chartHeight, 0, totalRot, startPos, 0, chartlmax)[1], pt[0][0], pt[0][1], p );
		//本線
		for( int i = chartraw; i > 0; i-- ) {
			// Joins each point to the one before it, from the current position back to the oldest
			// point.
			bitmapCanvas.drawLine( pt[i][0], pt[i][1], pt[i-1][0], pt[i-1][1], p );
		}
		if( GPInfoStorage.appMode == GPMode.SLOT ) {
			// Pachinko places the graph 40 px higher, matching its labels.
			canvas.drawBitmap(bitmap, 77, 1277 + 36, p);		// ビットマップ
		}else{
			canvas.drawBitmap(bitmap, 77, 1237 + 36, p);		// ビットマップ
		}

		// ビットマップは不要なので開放する
		bitmap.recycle();
		 System.gc();
	}
	
	/**
	 * 追加で描画する座標のデータを取得
	 * @param chartWidth
	 * @param chartHeight
	 * @param startrot
	 * @param totalRot
	 * @param startPos
	 * @param pay
	 * @param chartlmax
	 * @return　追加で描画する座標のデータ
     */
	private int[] getPos( int chartWidth, int chartHeight, int startrot, int totalRot, int startPos, int pay, int chartlmax ) {
		int[] reint;
		reint = new int[2];
		int loop = 1;

		if( totalRot > startPos ) {
			// Shifts rotations left by however far the total exceeds the span. With drawSlump's
			// arguments, the span is never less than the total.
			startrot -= ( totalRot - startPos );
		}
		// Maps rotation linearly across the width. Rotation 1000 over a span of 2000 lands at x
		// 297.
		int posrot = chartWidth * startrot / ( startPos * loop );
		int posPay = -1 * (chartHeight / 2) * pay / chartlmax;

		reint[0] = posrot;
		// 72 is half the 144 px height, so payout 0 sits on the midline and ±chartlmax reaches the
		// top or bottom. Payout 1000 with a scale of 2000 gives y = 72 − 36 = 36.
		reint[1] = posPay + 72;

		return reint;
	}

	 /**
	 * Bitmapを作成して返す(TextView)
	 *
	 * @param text_str テキスト文字列
	 * @param text_size テキストサイズ
	 * @return Bitmapデータ
	 */
	private Bitmap createTextBitmap(String text_str, float text_size) {

		TextView textView = new TextView(_context);
		textView.setText(text_str);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		// Measures the text so the bitmap below can be sized to it.
		textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A new bitmap is created on every call, and the caller draws it into the frame buffer.
		Bitmap textBitmap = Bitmap.createBitmap(textView.getMeasuredWidth() , textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		//ビットマップキャンバスを生成
		Canvas textCanvas = new Canvas(textBitmap);
		// Laying the view out at its measured size lets draw render into the bitmap without
		// attaching the view to a window.
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		textView.draw(textCanvas);

		return textBitmap;
	}
}

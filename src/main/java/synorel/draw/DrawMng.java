/*
 * Acts as the GLSurfaceView renderer that drives native drawing, and also builds font texture
 * bitmaps. The GL thread calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame
 * repeatedly. mCreate stays true from a new GL context until the surface size has been passed to
 * native code, and onDrawFrame draws only while it is false. draw optionally samples an FPS and
 * memory string, runs the native draw and sets mState back to STATE_DRAW_WAIT. FontBmpCreate is
 * static and writes its output into static fields of CFontBmp, so each call replaces the previous
 * result.
 */
package synorel.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Debug;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//***************************************************************************
//	DrawMng set external functions
//***************************************************************************
public class DrawMng implements GLSurfaceView.Renderer {

	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public		DrawMng(Activity a_Activity)			{ mActivity = a_Activity;		ndmInit();								}
	public	void		calc()							{ ndmCalc();					}
	/**
	 * Runs the FPS sampler before the native draw only when fps_check is set, then marks the state
	 * as waiting. Nothing in this class sets STATE_DRAW_RUN; only SetDrawStatus callers can.
	 */
	public	void		draw() 							{ if(fps_check == true) get_fps_calc(); ndmDraw(); mState = STATE_DRAW_WAIT;			}
	public	void		end()							{ ndmEnd();						}
	public  String      getFps()						{ return fps_string;			}
	// for fps
	private long    mTime = 0;
	private int     mCount = 0;
	public static final int INTERVAL = 1000;			// FPS calculating interval (1sec.)
    /**
     * Counts calls and, once at least INTERVAL ms have passed since mTime, rebuilds fps_string and
     * starts a new window. On the first call mTime is 0 and mCount is 0, so the first report shows
     * 0.0 FPS.
     */
    private void get_fps_calc(){
        long  now = System.currentTimeMillis();
        if(now - mTime >= INTERVAL){
            // Frames per second over the window. For example, 58 counted calls over 1000 ms give
            // 1000*58/1000 = 58.0, and the float cast keeps any fraction.
            float t_fps = (float) (1000 * mCount) / (now - mTime);
            mTime = now;
            mCount = 0;
            // Besides FPS, reports the active and total native display-list counts and the
            // allocated native heap, converted from bytes to megabytes by two divisions by 1024.
            fps_string = String.format("FPS : %4.1f SRenNum(%d/%d) NM : %5.3f MByte", t_fps, ndmGetActiveDListNum(), ndmGetDListNum(), (((int) Debug.getNativeHeapAllocatedSize()) / 1024.0) / 1024.0);
        }
        // Incremented after the check, so the call that closes a window is counted in the next
        // window.
        ++mCount;
    }
    // for string to CFontBmp
    public static class CFontBmp{
    	/**
    	 * Result holder for FontBmpCreate. Every field is static, so every CFontBmp instance sees
    	 * the same, latest values.
    	 */
    	public static int TexSize = 0;
    	public static int C_Num = 0;
    	public static float[] C_Widths = null;
    	public static float C_Height = 0.0f;
    	public static int [] pixels = null;
    }
	/**
	 * Fills a_p_widths[i] with the measured width of character i of str, measuring one character
	 * at a time. The array must be at least str.length() long.
	 */
	private static void FontAHSizeSet(Paint a_paint, float [] a_p_widths, String str)
	{
		char [] one_char = new char[1];
		char [] ch = str.toCharArray();
		int Count = ch.length;
		int i = 0, j = 0;
		for(i = 0 ; i < Count ; i++){
		    one_char[0] = ch[i];
		    a_p_widths[j++] = a_paint.measureText(new String(one_char));
		}
	}
	/**
	 * Renders a_String into a square ARGB texture laid out as a grid of c_xnum columns. It records
	 * per-character widths, row height and texture size, then copies the pixels into CFontBmp. An
	 * empty string leaves c_xnum at 0, skips the drawing loop and yields a blank 2x2 texture.
	 */
	public static CFontBmp FontBmpCreate(int a_TexSize, int a_Color, String a_String)
	{
        // Paint information
        Paint	paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(a_TexSize);
        paint.setColor(a_Color);
        
        // Get character width
        int	char_num = a_String.length();
        float [] p_widths = new float[char_num];
        FontAHSizeSet(paint, p_widths, a_String);
        
        // Font standard
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Row height spans top to bottom of the font metrics, so each row has room for ascenders
        // and descenders.
        float c_height = fm.bottom - fm.top;		// Maximum character height
        
        // X-axis character number, byte size, offset
        float c_xnum = 0;
        // Finds the smallest column count whose square holds every character. For example, 10
        // characters give c_xnum = 4 (16 >= 10) and 9 characters give 3.
        while(true){
        	if((c_xnum * c_xnum) >= char_num){ break;	}
        	c_xnum++;
        }
        // The grid extent uses the text size as cell width and the metric height as cell height;
        // the larger of the two is kept so the texture is square.
        int	t_w = (int)(a_TexSize * c_xnum);
        int	t_h = (int)(c_height * c_xnum);
        t_h = (t_h < t_w) ? t_w : t_h;
        // Rounds up to a power of two not below t_h, with a minimum of 2. For example, t_h = 130
        // gives 256.
        int tex_size = 2;
        while(true){
        	if(t_h <= tex_size){	break;	}
        	tex_size *= 2;
        };
        
        // Bitmap draw
        Bitmap	tex_bmp = Bitmap.createBitmap(tex_size, tex_size, Bitmap.Config.ARGB_8888);
        Canvas	canvas = new Canvas(tex_bmp);
        
        int		offset_x = 0;
        int		char_x = 0;
        int		char_y = 0;
        int		line = 0;
        String	char_str;
        
        // descent is positive, so subtracting it from a row's bottom edge lifts the glyph far
        // enough for its descenders to fit inside that row.
        int		baseline = (int)fm.descent;
        
        for(int i = 0; i < char_num ; i++)
        {
            // Each new row starts at x = 0, and later columns advance by the truncated width of
            // the preceding character. Cells are therefore packed by real glyph width. For
            // example, i = 5 with 4 columns lands in row 1, column 1.
            if((i % (int)c_xnum) == 0){
            	line 	= i / (int)c_xnum;
            	char_x 	= 0;
            	offset_x= 0;
            }
            else{
            	offset_x	+= (int)p_widths[i - 1];
            	char_x		 = offset_x;
            }
            
            // Y coordinate calculation process
            char_y = (line + 1) * (int)c_height;
            // For example, row 1 with c_height 40 and descent 9 draws at y = 2*40 - 9 = 71.
            char_y -= baseline;
            
            // One character obtain
            char_str = String.valueOf(a_String.charAt(i));
            
            // Drawing
			canvas.drawText(char_str, char_x, char_y, paint);
        }

        // These are stored in static fields for later readers, and the same p_widths array is kept
        // rather than a new one.
        CFontBmp.C_Num = char_num;
        CFontBmp.C_Widths = p_widths;
        CFontBmp.C_Height = c_height;
        CFontBmp.TexSize  = tex_size;
        CFontBmp.pixels = new int[tex_size * tex_size];
        
        // Copies the whole bitmap with stride tex_size, so pixel (x, y) lands at index y*tex_size
        // + x.
        tex_bmp.getPixels(CFontBmp.pixels, 0, tex_size, 0, 0, tex_size, tex_size);
        
		// The returned object carries no per-instance data; results are read through the static
		// CFontBmp fields.
		return 	new	CFontBmp();
	}
	
	
	/** 
	 * \brief
	 * Get the current draw state
	 */ 	
	public	int		GetDrawStatus()							{ return mState;			}
	public	void	SetDrawStatus(int flag)					{ mState = flag;			}
		
	/**
	 * These are instance constants, not static, so they are read through a DrawMng object.
	 */
	public	final	int	STATE_DRAW_WAIT = 0;
	public	final	int	STATE_DRAW_RUN  = 1;		

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// Draw only after the surface has been set up
		if(mCreate == false)
		{
	        //スレッドの優先度を変えてみる
	        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// Raises the GL thread's priority on every drawn frame, then draws. Frames before
			// onSurfaceChanged are skipped.
			draw(); 
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		//	取得するステータスバーの高さの正確な値(上の隙間部分にある時計とか電池のステータス付近)を取得
		Rect rect = new Rect();
		// The visible display frame's top edge is taken as the status bar height and sent to
		// native code before the surface size.
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		mStatusBarHeight = rect.top;
		
		ndmSetStatusBarHeight(mStatusBarHeight);
		
		// Make sure to affect a change
		ndmSurChange(width, height);		
		// Clearing mCreate here is what enables drawing in onDrawFrame.
		mCreate = false;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// Only a GL object different from the saved one counts as a new context. The first
		// triggers ndmSurCreate and later ones trigger ndmReCreate, and both block drawing until
		// the next onSurfaceChanged.
		if(mgl != gl)
		{
			
			mCreate = true;
	
			// JNIStart
			if(mgl == null){
				ndmSurCreate();
			}
			else{
				ndmReCreate();
			}
		}
				
		// save gl objcet
		mgl = gl;
	}	
	public void ResetErrorData(){ndmResetErrorData();}
	public int GetErrorData(){return ndmGetErrorData();}
	
	/**
	 * These layout modes are forwarded unchanged as LayoutType to ndmSetScreenLayout.
	 */
	public static final int SysBaseLayoutFixedAspect = 0;
	public static final int SysBaseLayoutFillWidth   = 1;
	public static final int SysBaseLayoutFillHeight  = 2;
	public void SetScreenLayout(int LayoutType, int baseWidth, int baseHeight){ndmSetScreenLayout(LayoutType, baseWidth, baseHeight);}	
	
	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	
	private Activity	mActivity 			= null;
	private GL10		mgl 				= null;
	/**
	 * Starts true, so onDrawFrame draws nothing until a surface has been created and sized.
	 */
	private	boolean		mCreate 			= true;
	private int			mStatusBarHeight	= -1;
	
	private int			mState				= 0;			//!< Whether running DrawMng
	
	private	String		fps_string			= new String();
		
	// JNI関数
	private native void	ndmInit();
	private native void	ndmSurCreate();	
	private native void	ndmReCreate();	
	private native void	ndmSurChange(int width, int heiht);
	private native void	ndmCalc();
	private native void	ndmDraw();
	private native void ndmEnd();
	private native void	ndmSetStatusBarHeight(int height);

	public native void ndmResetDrawRes();
	private native int ndmGetActiveDListNum();
	private native int ndmGetDListNum();
	private native int ndmGetErrorData();
	private native void ndmResetErrorData();
	private	native void ndmSetScreenLayout(int LayoutType, int baseWidth, int baseHeight);
	
	// FPS check flag
	public boolean fps_check = false;
}
//---------------------------------------------------------------------------

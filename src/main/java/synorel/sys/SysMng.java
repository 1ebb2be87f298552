/*
 * Sets up and drives a native engine on Android. The constructor creates the native system object,
 * gives it the package name, SD path and file extension, and builds its data paths. It then
 * creates the scene, draw, sound, interface, CriMng and animation managers and installs an
 * on-demand OpenGL ES 2 view as the activity's content. The host then calls calc once per tick,
 * which runs the native step and requests a render when the draw manager is waiting, and forwards
 * back-key, pause and resume events. loadOffsetOption swaps in new sound, CriMng and animation
 * managers, and end shuts down every manager before deleting the native object.
 */
package synorel.sys;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;

import synorel.anim.AnimMng;
import synorel.cri.CriMng;
import synorel.draw.DrawMng;
import synorel.iface.IFaceMng;
import synorel.scn.SceneMng;
import synorel.snd.SndMng;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class SysMng {
	// **************************************************************************
	// Objectフィールド
	// **************************************************************************
	private Context			mContext = null;		// コンテキスト
	/**
	 * Set at the end of initManager to the app's obb folder under external storage, in the form
	 * root/Android/obb/package/.
	 */
	private String			mFolderPath = null;
	/**
	 * Selects which of calc's two branches runs.
	 */
	private boolean			mFSkip = true;			// フレームスキップフラグ(true:有効)
	/**
	 * Cleared by onPause and set again by onResume; calc returns at once while it is false.
	 */
	private boolean			mSysRunFlg = true;		// 動作フラグ(true:動作中)
	/**
	 * Channel count kept from setup so that loadOffsetOption can rebuild the sound manager with
	 * the same size.
	 */
	private int				mMaxChannel = 0;

	/**
	 * Static, and read only when initManager builds the view, so SetDebugFlags affects a SysMng
	 * only if it is called before that instance is constructed.
	 */
	private static boolean	mIsDebugFlags = false;

	public GLSurfaceView	mglSView;		// GLサーフェスビュー
	public DrawMng			mcDrawMng;		// 描画マネージャ
	public SceneMng			mcSceneMng;		// シーンマネージャ
	public SndMng			mcSoundMng;		// サウンドマネージャ
	public IFaceMng			mcIFaceMng;		// インターフェースマネージャ
	public AnimMng			mcAnimMng;		// アニメーションマネージャ
	public CriMng			mcCriMng;		// CRIマネージャ

	//*************************************************************************
	//【処理概要】
	//	コンストラクタ
	//【引数】
	//	Activity	activity	アクティビティ
	//*************************************************************************
	public SysMng( Activity activity, int maxCreateBuffer, int loadPathType, String exIosFileName, int soundDeviceId, String sdPath) throws IOException
	{
		//-------------------------------------------------
		// 初期化
		//-------------------------------------------------
		mContext = activity;				// コンテキスト

		//-------------------------------------------------
		// C++オブジェクト作成
		//-------------------------------------------------
		nsysmInit(loadPathType);

		//-------------------------------------------------
		// パッケージ名設定
		//-------------------------------------------------
		this.nsysmSetPac(mContext.getPackageName());

		//-------------------------------------------------
		// SDパス設定
		//-------------------------------------------------
		this.nsysmSetSDPath(sdPath);

		//-------------------------------------------------
		// 拡張子設定
		//-------------------------------------------------
		this.nsysmSetExFileName(exIosFileName);

		//-------------------------------------------------
		//適切なパスの作成
		//-------------------------------------------------
		nsysmAllDataPathCreate();

		//-------------------------------------------------
		// マネージャ
		//-------------------------------------------------
		initManager(activity, maxCreateBuffer, soundDeviceId);
	}

	//*************************************************************************
	//【処理概要】
	//	ネイティブライブラリ読み込み
	//【引数】
	//	なし
	//*************************************************************************
	public static void LoadLibrary()
	{
		// The support libraries load before AMAIN, in this fixed order. Call this before
		// constructing SysMng: calling a native method whose library is not loaded throws
		// UnsatisfiedLinkError.
		System.loadLibrary( "boost_thread-1_50" );
		System.loadLibrary( "openal" );
		System.loadLibrary( "ogg_vorbise" );
		System.loadLibrary( "AMAIN" );
	}

	//*************************************************************************
	//【処理概要】
	//	各マネージャー初期化
	//【引数】
	//	Activity	activity		アクティビティ
	//	int			maxCreateBuffer	最大チャンネル数
	//	int			soundDeviceId	0の場合サウンド・アニメーションを作成
	//*************************************************************************
	private void initManager( Activity activity, int maxCreateBuffer, int soundDeviceId )
	{
		//-----------------------------------------------------------
		// Assetマネージャを設定
		//-----------------------------------------------------------
		this.nsysmSetAssetManager(activity.getResources().getAssets());

		//-----------------------------------------------------------
		// CRIが必要な場合ここで初期化
		//-----------------------------------------------------------
		 CriMng.Initialize();

		//-----------------------------------------------------------
		// シーンマネージャ
		//-----------------------------------------------------------
		mcSceneMng = new SceneMng( activity );

		//-----------------------------------------------------------
		// 描画マネージャ
		//-----------------------------------------------------------
		mcDrawMng = new DrawMng( activity );

		// GLSurfaceViewを生成
		mglSView = new GLSurfaceView(activity);
		// Wraps every GL call with error checks and call logging.
		if( mIsDebugFlags ){
			mglSView.setDebugFlags( GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS );
		}
		// The factory requests an ES 2 context, matching the ES 2 renderable bit the config
		// chooser demands.
		mglSView.setEGLContextFactory( new MyEGLContextFactory() );
		mglSView.setEGLConfigChooser( new MyEGLConfigChooser() );
		// GLSurfaceView accepts a context factory and config chooser only before setRenderer, and
		// a render mode only after it, so this order is fixed.
		mglSView.setRenderer(mcDrawMng);
		// On-demand rendering
		mglSView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
		// Set the activity content to the GL view
		activity.setContentView( mglSView );

		//-----------------------------------------------------------
		// サウンドオブジェクト作成
		//-----------------------------------------------------------
		mMaxChannel = maxCreateBuffer;
		// Any other soundDeviceId leaves mcSoundMng null, which is why the sound wrappers and
		// loadOffsetOption test it before use.
		if( soundDeviceId == 0 ){
			mcSoundMng = new SndMng( activity, maxCreateBuffer );
		}

		//-----------------------------------------------------------
		// インターフェースオブジェクト作成
		//-----------------------------------------------------------
		mcIFaceMng = new IFaceMng(activity);

		//-----------------------------------------------------------
		// CRIオブジェクト作成
		//-----------------------------------------------------------
		mcCriMng = new CriMng();

		//-----------------------------------------------------------
		// アニメーションマネージャ生成
		//-----------------------------------------------------------
		if( soundDeviceId == 0 ){
			// Same gate as the sound manager: with a nonzero soundDeviceId, mcAnimMng stays null
			// until loadOffsetOption creates one.
			mcAnimMng = new AnimMng(activity);
		}

		//-----------------------------------------------------------
		// パスコピー
		//-----------------------------------------------------------
		mFolderPath
			= Environment.getExternalStorageDirectory().getPath() +
			"/Android/obb/" + activity.getPackageName() + "/";
	}

	//*************************************************************************
	//【処理概要】
	//	オフセットオプションリソースを読み込む
	//【引数】
	//	ID		オプションID
	//*************************************************************************
	public void loadOffsetOption( int offsetOptionNo, Activity activity )
	{
		// The managers from setup or an earlier call end first, in end()'s order, before their
		// replacements start.
		if( mcAnimMng != null )		mcAnimMng.end();
		if( mcSoundMng != null )	mcSoundMng.end();
		if( mcCriMng != null )		mcCriMng.end();

		//-----------------------------------------------------------
		// サウンドオブジェクト作成
		//-----------------------------------------------------------
		mcSoundMng = new SndMng( activity, mMaxChannel );

		//-----------------------------------------------------------
		// オプション再読み込み
		//-----------------------------------------------------------
		mcDrawMng.ndmResetDrawRes();
		// The draw resources are reset before the new CriMng and AnimMng are built.
		mcCriMng = new CriMng();
		// Unlike initManager, this method creates the sound and animation managers without
		// checking any device id, so both are non-null after this call.
		mcAnimMng = new AnimMng(activity);
	}

	//*************************************************************************
	//【処理概要】
	//	オフセットオプションリソースを読み込む
	//【引数】
	//	ID		オプションID
	//*************************************************************************
	public void loadResOffset( int index, int[] startArr, int[] sizeArr, int[] offsetArr, String[] pathArr )
	{
		//-----------------------------------------------------------
		// オフセット情報を登録
		//-----------------------------------------------------------
		this.nsysmSetResOffsetArray( index, startArr, sizeArr, offsetArr, pathArr );
	}

	//*************************************************************************
	//【処理概要】
	//	システム終了
	//*************************************************************************
	public void end()
	{
		//-----------------------------------------
		// 各マネージャ終了
		//-----------------------------------------
		if( mcSceneMng != null )	mcSceneMng.end();
		// Managers end in a fixed order: scene, interface, animation, sound, draw, then the CriMng
		// instance.
		if( mcIFaceMng != null )	mcIFaceMng.end();
		if( mcAnimMng != null )		mcAnimMng.end();
		if( mcSoundMng != null )	mcSoundMng.end();
		if( mcDrawMng != null )		mcDrawMng.end();
		if( mcCriMng != null )	mcCriMng.end();
		// Pairs with CriMng.Initialize in initManager and runs only after the CriMng instance has
		// ended; the native object is deleted after that.
		CriMng.Finalize();

		//-----------------------------------------
		// C++のオブジェクト削除
		//-----------------------------------------
		this.nsysmEnd();
	}

	//*************************************************************************
	//【処理概要】
	//	各システム呼び出し
	//【引数】
	//	なし
	//*************************************************************************
	public void calc()
	{
		// While paused, a tick does no native step and requests no render.
		if (!mSysRunFlg) return;

		// This branch steps the native system on every tick, even when the last frame is still
		// drawing, so slow drawing drops frames instead of slowing the logic. The other branch
		// steps only once the last frame has finished.
		if (mFSkip)
		{
			// フレームスキップ有効
			nsysmCalc();
			// 0:描画待ち → 1:描画要求
			if ( mcDrawMng.GetDrawStatus() == mcDrawMng.STATE_DRAW_WAIT )
			{
				// Setting RUN before requestRender makes later ticks see a busy status, so no new
				// frame is requested until the draw manager sets the status back to wait.
				mcDrawMng.SetDrawStatus(mcDrawMng.STATE_DRAW_RUN);
				mglSView.requestRender();
			}
		}
		else
		{
			// フレームスキップ無効
			if ( mcDrawMng.GetDrawStatus() == mcDrawMng.STATE_DRAW_WAIT )
			{
				mcDrawMng.SetDrawStatus(mcDrawMng.STATE_DRAW_RUN);
				// Here the native step waits for the previous frame, so logic runs at most once
				// per rendered frame.
				nsysmCalc();
				mglSView.requestRender();
			}
			else
			{
				// While a frame is still drawing, only the sound manager is advanced.
				mcSoundMng.calc();
			}
		}
	}

	//*************************************************************************
	//【処理概要】
	//	BACKキーが押された
	//【引数】
	//	なし
	//*************************************************************************
	public void onBackPressed()
	{
		this.mcSceneMng.onBackPressed();
	}

	//*************************************************************************
	//【処理概要】
	//	システム一時停止計算
	//【引数】
	//	なし
	//*************************************************************************
	public void onPause()
	{
		this.mcSceneMng.ScnPause();
		if( this.mcCriMng != null ) this.mcCriMng.Pause( true );
		
		// With the flag cleared, calc returns immediately until onResume sets it again.
		this.mSysRunFlg = false;
	}

	//*************************************************************************
	//【処理概要】
	//	システム再開
	//【引数】
	//	なし
	//*************************************************************************
	public void onResume()
	{
		this.mcSceneMng.ScnResume();
		if( this.mcCriMng != null ) this.mcCriMng.Pause( false );

		// calc is enabled again before nsysmResume, which is the last step of resuming.
		this.mSysRunFlg = true;
		nsysmResume();
	}

	//*************************************************************************
	//【処理概要】
	//	端末一時停止処理
	//【引数】
	//	なし
	//*************************************************************************
	public void onAndroidPause()
	{
		// Hides the view, then pauses its render thread; onAndroidResume undoes these steps in
		// reverse order.
		mglSView.setVisibility(View.INVISIBLE);
		mglSView.onPause();
	}

	//*************************************************************************
	//【処理概要】
	//	端末再開処理
	//【引数】
	//	なし
	//*************************************************************************
	public void onAndroidResume()
	{
        mglSView.onResume();
		mglSView.setVisibility(View.VISIBLE);
    }

	//*************************************************************************
	//【処理概要】
	//	音一時停止フラグ立て
	//【引数】
	//	fFlg		一時停止フラグ
	//*************************************************************************
	public void SoundAllPause( boolean fFlg )
	{
		// mcSoundMng is null when the constructor got a nonzero soundDeviceId and loadOffsetOption
		// has not run since, so the call is then ignored.
		if( mcSoundMng != null)		mcSoundMng.AllPause( fFlg );
	}

	//*************************************************************************
	//【処理概要】
	//	アプリ一時停止フラグ立て
	//【引数】
	//	fFlg		一時停止フラグ
	//*************************************************************************
	public void OnAppliPause( boolean fFlg )
	{
		// Same null guard as SoundAllPause.
		if( mcSoundMng != null)		mcSoundMng.OnAppliPause( fFlg );
	}

	//*************************************************************************
	//【処理概要】
	//	サウンドミュート設定
	//【引数】
	//	fFlg		true:無効 / false:有効
	//*************************************************************************
	public void SoundMute( boolean fFlg )
	{
		// Same null guard as SoundAllPause.
		if( mcSoundMng != null)		mcSoundMng.Mute( fFlg );
	}

	//*************************************************************************
	//【処理概要】
	//	デバッグフラッグ設定
	//【引数】
	//	true : デバッグ有効
	//*************************************************************************
	public static void SetDebugFlags( boolean fFlg )
	{
		mIsDebugFlags = fFlg;
	}

	// *****************************************************************************
	// ネイティブ関数
	// *****************************************************************************
	private native void	nsysmInit( int nLoadPathType );
	private native void	nsysmEnd();
	/**
	 * calc ignores the boolean result.
	 */
	private native boolean	nsysmCalc();
	private native void	nsysmSetAssetManager(AssetManager mgr);
	private native void	nsysmSetExFileName( String acExFileName );
	private native void	nsysmResume();
	/**
	 * loadResOffset passes its index as the first argument, followed by the start, size and offset
	 * arrays and the path array unchanged.
	 */
	private native void	nsysmSetResOffsetArray( int nOffsetInfoSize, int [] anOffsetArray, int [] anSizeArray, int [] anOffsetArray2, String [] asFilePathArray );
	private native void	nsysmSetPac( String acPackName );
	private native void	nsysmSetSDPath( String acSdPath );
	/**
	 * The constructor calls this only after the package name, SD path and extension have been set.
	 */
	private native void	nsysmAllDataPathCreate();

	// *****************************************************************************
	// OpenGLES2用
	// *****************************************************************************
	private static class MyEGLContextFactory implements GLSurfaceView.EGLContextFactory {
		/**
		 * Same value as the EGL attribute for the client API version, which the EGL10 interface
		 * does not define.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			checkEglError("Before eglCreateContext", egl);
			// Requests an OpenGL ES 2 context; the attribute list must end with EGL_NONE.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			// Passing EGL_NO_CONTEXT as the share argument means the new context shares no objects
			// with any other context.
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			// Releases a context made by createContext when GLSurfaceView discards it.
			egl.eglDestroyContext(display, context);
		}

		private void checkEglError(String prompt, EGL10 egl) {
		}
	}
}

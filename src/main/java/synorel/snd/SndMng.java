/*
 * Wraps a native sound engine. The constructor starts the engine with a channel count, and each
 * public method forwards one call to its native counterpart. The owner drives calc once per tick,
 * and end releases the engine.
 */
package synorel.snd;

import android.content.Context;

public class SndMng {
	// **************************************************************************
	// Objectフィールド
	// **************************************************************************
	private Context mContext = null;

	/**
	 * maxChannel goes straight to nativeInit; the context is only stored.
	 */
	public SndMng( Context context, int maxChannel )
	{
		//-----------------------------------------
		mContext = context;

		//-----------------------------------------
		// nativeInit
		//-----------------------------------------
		nativeInit( maxChannel );
	}

	public void calc()
	{
		nativeCalc();
	}

	public void end()
	{
		nativeEnd();
	}
	
	public void AllPause( boolean fFlg )
	{
		nativeSndAllPause( fFlg );
	}

	public void OnAppliPause( boolean fFlg )
	{
		nativeOnAppliPause( fFlg );
	}

	public void Mute( boolean fFlg )
	{
		nativeSndMute( fFlg );
	}

	public int[] GetSoundCodeList()
	{
		int	[] sndcodelist;

		// Two native calls: the count sizes the array, then nativeGetIDList fills it. For example,
		// a count of 3 gives a three-slot array of codes.
		sndcodelist = new int[nativeGetListNum()];
		nativeGetIDList( sndcodelist );

		return( sndcodelist );
	}


	// *****************************************************************************
	//   ネイティブ関数
	// *****************************************************************************
	private native void	nativeInit( int nMaxChannel );
	private native void	nativeEnd();
	private native void	nativeCalc();
	private native void	nativeSndAllPause( boolean fFlg );
	private native void	nativeOnAppliPause( boolean fFlg );
	private native void	nativeSndMute( boolean fFlg );
	private native int	nativeGetListNum();
	private native void	nativeGetIDList( int [] ListBuf );
}

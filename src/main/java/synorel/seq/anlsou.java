/*
 * Runs on its own thread to hash the app's classes.dex entry from the installed package and
 * compare the hash with a 32-character code read from the asset IMG_00.BIN. The constructor opens
 * the package zip and wraps the entry stream in an MD5 DigestInputStream. run then wakes about
 * every 33 ms, and each calc reads up to 1000 bytes, spreading the hashing over time. At end of
 * stream the hex digest is built and compared: mAnlState drops to false, and mResult becomes true
 * on a match. Callers poll getAnlState until it is false, read getAnlResult, and stop the loop
 * with setRunning(false).
 */
package synorel.seq;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//***************************************************************************
//	anlsou set external functions
//***************************************************************************
public class anlsou extends Thread {
	//***************************************************************************
	// Public Member functions
	//***************************************************************************

	public  anlsou(Context a_context) {
		mContext = a_context;
		mcode = "";
		mTotalByte = 0;
		try {
			ApplicationInfo info = mContext.getApplicationInfo();
			mzip = new ZipFile(info.sourceDir);
			mze = mzip.getEntry("classes.dex");
			long l = (long) mze.getSize();
			// The stream buffer is sized to the entry's uncompressed size. Any exception during
			// setup is swallowed.
			mis = new DigestInputStream(new BufferedInputStream(mzip.getInputStream(mze), (int) l), MessageDigest.getInstance("MD5"));
		} catch (Exception e) {
		}
	}
	public  boolean     getAnlState()			{ return(mAnlState);		}
	public  boolean     getAnlResult()			{ return(mResult);			}
	public  void        setRunning(boolean a_r_state) {	mRun = a_r_state; }

	//****************************************
	//* @brief:   スレッド
	//****************************************
	@Override
	public  void        run()                   { while(mRun == true){ try {Thread.sleep(1000 / D_FPS); } catch (InterruptedException e) {} calc();	}	}
	
	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private Context mContext = null;  			//!< コンテキスト
	
	private	final 	int D_ABYTE 		= 1000;
	/**
	 * 1000 / 30 gives a 33 ms sleep between steps, so about 30 steps of up to 1000 bytes run each
	 * second.
	 */
	private final	int D_FPS			= 30;
	private final	String A_CODE_F		= "IMG_00.BIN";

	/**
	 * Stays true while hashing still has bytes to read. Once it is false, calc does nothing more.
	 */
	private	boolean mCodeState	= true;
	/**
	 * Stays true until the comparison has run, so a pending check can be told apart from a failed
	 * one.
	 */
	private	boolean mAnlState	= true;
	private	boolean mRun		= true;
	private	boolean mResult		= false;
	
	private ZipFile				mzip;
	private ZipEntry			mze;
	private DigestInputStream	mis;
	private	String				mcode;
	private	int					mTotalByte;

	private void calc()
	{
		if(mCodeState == true){ self_apk_check();	}
	}
	
	//
	//	文字列コードを返す
	//
	private String code_open(String fname)
	{
		// Builds a string from the first 32 bytes of the asset, one char per byte, and slots the
		// read did not fill are still appended. On an IOException, whatever was built so far is
		// returned.
		String	c_a	= "";
			
        InputStream is;
        BufferedInputStream bis;
        
		try 
		{
			is = mContext.getAssets().open(fname);
	        bis = new BufferedInputStream(is);
	        byte[] readByte = new byte[32];
        	bis.read(readByte, 0, 32);
        	for(int i = 0 ; i < 32 ; i++){
            	c_a += String.format("%c", readByte[i]);
            }
        	is.close();
		}
		catch (IOException e) 
		{
			
		}
		
		
		return	c_a;
	}
	
	//
	//	キー比較
	//	
	private void code_cmp()
	{
		String	i_code = code_open(A_CODE_F);
		
		// A match requires the asset's characters to equal the 32-character lowercase hex MD5
		// exactly.
		if(i_code.equals(mcode) == true){
			mResult = true;
		}
		
		mAnlState				= false;
	}
	
	//
	//	コード生成
	//
	private String get_code()
	{
		// Closes the stream first; the digest then covers every byte read through mis.
		try {mis.close();} 				catch (IOException e) {	}
		byte[]digest = mis.getMessageDigest().digest();
		String md5 = "";
		
		for(int i = 0 ; i < digest.length ; i++) {
		    // %02x gives two lowercase hex digits per byte, so a 16-byte MD5 yields 32 characters.
		    // Negative bytes print as their unsigned value.
		    md5 = md5 + (String.format("%02x", digest[i]));
		}
		
		return(md5);
		
	}
	
	private void ana_code()
	{
		// Reads one byte at a time through the digest stream, which is what feeds MD5. A -1 marks
		// the end and stops further reads, and mTotalByte counts the bytes consumed. IOExceptions
		// are ignored, and the loop continues.
		for(int i = 0 ; i < D_ABYTE ; i++){
			try 
			{
				if(mis.read() == -1)
				{
					mCodeState  = false;
					
					break;
				}
				
				mTotalByte++;

			} catch (IOException e) 
			{
			}
		}		
	}
	
	private void check_dir(String a_p_sou_directory)
	{
		File file = new File(a_p_sou_directory);
	    File[] topDir = file.listFiles();
	    for (int i = 0; i < topDir.length; i++) 
	    {
	    	File afile = topDir[i];
	    }		
	}
	
	/**
	 * One step reads a chunk. Only the step that reaches end of stream computes and compares the
	 * digest.
	 */
	private void self_apk_check()
	{
		ana_code();
		
		if(mCodeState == false)
		{
			mcode = get_code();
			code_cmp();			
		}
	}
}
//---------------------------------------------------------------------------

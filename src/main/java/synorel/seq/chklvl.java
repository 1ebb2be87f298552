package synorel.seq;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

//***************************************************************************
//	chklvl set external functions
//***************************************************************************
public class chklvl
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	chklvl(Context a_context,String a_b64_p_key)
	{
		mContext 	= a_context;
		B64_P_KEY	= a_b64_p_key;
		
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);

		mLCCallback = new LibLCCallback();
		
		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(
				mContext, new ServerManagedPolicy(mContext,
						new AESObfuscator(D_SALT, mContext.getPackageName(), deviceId)),
						B64_P_KEY);
		mChecker.checkAccess(mLCCallback);		
		
	}	
	
	public void endchklvl()
	{
		if (mChecker != null) 
		{
            // Lets the checker release what it holds, then drops the reference so repeated calls
            // skip this block.
            mChecker.onDestroy();
            mChecker = null;
		}
	}
	
	public	boolean	getLvlResult()	{ return mResult;	}
	
	public	boolean	getLvlState()	{ return mState;	}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext 			= null;
	/**
	 * Becomes true once any callback has run; mResult carries meaning only after that.
	 */
	private	boolean	mState				= false;
	private	boolean	mResult				= false;
	
	private LicenseChecker 				mChecker;
	private LicenseCheckerCallback 		mLCCallback;
	
	// Salt for the license cache obfuscator
	private static final byte[] 		D_SALT = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private String 						B64_P_KEY;
    
	//
    //	Google Licensing Library : LibLCCallback
    //
	private class LibLCCallback implements LicenseCheckerCallback
    {

		@Override
		public void allow(int reason) 
		{
			// ライセンス保持者が確定
			mState	= true;
			mResult	= true;
		}

		@Override
		public void dontAllow(int reason) 
		{
			//	ライセンス不正と確定
			mState	= true;
			mResult	= false;
		}

		/**
		 * An error ends the check but leaves mResult false, so an error reads the same as a
		 * denial.
		 */
		@Override
		public void applicationError(int errorCode) 
		{
			//	ライセンスエラーと確定
			mState	= true;
		}
    	
    }	
}
//---------------------------------------------------------------------------

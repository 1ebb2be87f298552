/*
 * Checks at construction whether the package's signing certificates match a key string supplied by
 * the caller, comparing each signature's toCharsString form with it. Each loop pass overwrites
 * mResult, so the stored value reflects the last signature in the array; with a single signer this
 * is a plain equality test. A failed package lookup leaves mResult false, and getSprResult returns
 * the stored value under the instance lock.
 */
package synorel.seq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

//***************************************************************************
//	sproof set external functions
//***************************************************************************
public class sproof
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	sproof(Context a_context,String a_d_r_key)
	{
		DR_KEY = a_d_r_key;
		mContext 	= a_context;
		
		PackageManager pm = mContext.getPackageManager();
        try 
        {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            
            for(int i = 0 ; i < packageInfo.signatures.length ; i++)
            {
                // toCharsString renders the signature bytes as hex text, so DR_KEY must be given
                // in that same form to match.
                if(DR_KEY.equals(packageInfo.signatures[i].toCharsString()))
                {
                	mResult = true;
                }
                else
                {
                	mResult = false;
                }
            }
        }catch(PackageManager.NameNotFoundException e) {}		
	}	
	
	public	synchronized	boolean	getSprResult()	{ return mResult;	}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext	= null;
	private boolean	mResult		= false;
    private String DR_KEY;
}
//---------------------------------------------------------------------------

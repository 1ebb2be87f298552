/*
 * Sets its result once, at construction, from Build.MANUFACTURER. The result is true for any
 * manufacturer string other than exactly "unknown", and false for that value, which the code
 * treats as a possible emulator. The comparison is case-sensitive, and getEmuResult returns the
 * stored value under the instance lock.
 */
package synorel.seq;

import android.content.Context;
import android.os.Build;

//***************************************************************************
//	chkemu set external functions
//***************************************************************************
public class chkemu
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	chkemu(Context a_context)
	{
		mContext 	= a_context;
		mResult 	= false;
		
    	if(Build.MANUFACTURER.equals("unknown") == true){
    		//	製造元不明、エミュレータで実行されている可能性がある
    	}
		else
		{
			mResult = true;
		}		
	}	
	
	
	public	synchronized	boolean	getEmuResult()	{ return mResult;	}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext 	= null;
	private	boolean	mResult		= false;
}
//---------------------------------------------------------------------------

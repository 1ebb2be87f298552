/*
 * Reads the adb_enabled secure setting once, at construction, and stores true when it is 0 and
 * false otherwise. getAdbResult returns that stored value under the instance lock. A missing
 * setting leaves a_res at 0, so it counts the same as a disabled debug bridge.
 */
package synorel.seq;

import android.content.Context;
import android.provider.Settings;

//***************************************************************************
//	chkadb set external functions
//***************************************************************************
public class chkadb
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	chkadb(Context a_context)
	{
		mContext = a_context;
		
        int a_res = 0;
        
    	try 
    	{
    		a_res = Settings.Secure.getInt(mContext.getContentResolver(), "adb_enabled");
		} 
    	catch (Settings.SettingNotFoundException e) {;}
    	
    	if(a_res == 0)
		{
    		//	ADBは無効
    		mResult = true;
		}
		else
		{
			//	ADBは動いている可能性がある
			mResult = false;
		}
	}	
	
	public	synchronized	boolean	getAdbResult()	{ return mResult;	}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext 	= null;
	/**
	 * Written only in the constructor, so later changes to the setting are not seen.
	 */
	private	boolean	mResult		= false;
}
//---------------------------------------------------------------------------

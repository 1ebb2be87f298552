/*
 * Compares the permissions this package requests, as reported by the package manager, with an
 * expected list given at construction. getParmResult returns false when either input is null, when
 * the counts differ, or when some requested permission is not in the expected list. Otherwise it
 * returns mResult, which starts true. Nothing sets mResult back to true, so once it turns false
 * every later call returns false.
 */
package synorel.seq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

//***************************************************************************
//	Permission Check
//***************************************************************************
public class chkparm
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	chkparm(Context a_context,String[] a_parm)
	{
		mContext 	= a_context;
		mOrgParm 	= a_parm;
	}
	
	public	synchronized	boolean	getParmResult()
	{
		if(mContext == null || mOrgParm == null)
		{
			return false;
		}
		
		try 
		{
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			
			// With no requested permissions the comparison is skipped, and the previous result is
			// returned.
			if(requestedPermissions != null)
			{
				if(mOrgParm.length != requestedPermissions.length)
				{
					return false;
				}
				
				mExpectations = new ArrayList<String>(Arrays.asList(requestedPermissions));
		        // Removing each expected name leaves only the unexpected requests. For example,
		        // requested {A, B} and expected {A, C} have equal counts, but B remains, so the
		        // result is false.
		        for (String permission : mOrgParm) 
		        {
		            mExpectations.remove(permission);
		        }				
			}
			
	        if (mExpectations != null && !mExpectations.isEmpty()) 
	        {
	        	mResult = false;
	        } 
	        
		} 
		catch (PackageManager.NameNotFoundException e) {}
		
		return(mResult);
	}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	String[] mOrgParm 		= null;
	private	Context  mContext 		= null;
	private	boolean	 mResult		= true;
	
	private	ArrayList<String> 	mExpectations;
}
//---------------------------------------------------------------------------

/*
 * Samples once, at construction, whether a debugger is attached to the process, and stores true
 * when none is. A debugger attached later is not seen, because getDbgResult only returns the
 * stored value. The Context is kept but never read.
 */
package synorel.seq;

import android.content.Context;
import android.os.Debug;

//***************************************************************************
//	chkdbg set external functions
//***************************************************************************
public class chkdbg
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	chkdbg(Context a_context)		{ mContext = a_context;		mResult = !Debug.isDebuggerConnected(); }	
	
	public	synchronized	boolean	getDbgResult()	{ return(mResult);		}

	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext 	= null;
	private	boolean	mResult		= false;
}
//---------------------------------------------------------------------------

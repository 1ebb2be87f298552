/*
 * Ties a native interface module's lifetime to a Java object. The constructor keeps the Context
 * and calls nifInit, and end calls nifEnd, with no other Java logic. The Java code never reads the
 * stored Context.
 */
package synorel.iface;

import android.content.Context;

//***************************************************************************
//	IFaceMng set external functions
//***************************************************************************
public class IFaceMng
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	IFaceMng(Context context)				{ mContext = context;		nifInit();			}	
	public	void	end()							{ nifEnd();					}	

	
	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext = null;
	
	private native void		nifInit();
	private	native void 	nifEnd();
}
//---------------------------------------------------------------------------

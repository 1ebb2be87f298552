/*
 * Forwards scene-level events to native code. Construction calls nscmInit, calc runs a per-frame
 * update, and end calls nscmEnd. Back presses, pause, resume and list display are passed through
 * one to one. The Java side keeps only the Context, holds no scene state and enforces no call
 * order.
 */
package synorel.scn;

import android.content.Context;

//***************************************************************************
//	SceneMng set external functions
//***************************************************************************
public class SceneMng
{
	//***************************************************************************
	// Public Member functions
	//***************************************************************************
	
	public	SceneMng(Context a_context)						{ mContext = a_context;		nscmInit();			}	
	public	void	calc()									{ nscmCalc();				}
	public	void	end()									{ nscmEnd();				}
	/**
	 * Back-key handling is left wholly to nscmBackPressed. The method returns nothing, so the
	 * caller cannot tell whether the press was consumed.
	 */
	public	void	onBackPressed()							{ nscmBackPressed();		}
	public	void	ScnPause()								{ nscmPause();				}
	public	void	ScnResume()								{ nscmResume();				}
	public	void	ListDisp()								{ nscmDispList();			}
	
	//***************************************************************************
	// Private Member functions
	//***************************************************************************
	private	Context mContext = null;
	
	private native void		nscmInit();
	private	native void 	nscmCalc();
	private	native void 	nscmEnd();
	
	private	native void	 	nscmBackPressed();
	private	native void	 	nscmPause();
	private	native void	 	nscmResume();
	private	native void	 	nscmDispList();
}
//---------------------------------------------------------------------------

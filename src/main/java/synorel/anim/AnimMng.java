/*
 * A thin Java front for native animation code. The constructor calls ndiInit, calc forwards to
 * ndiCalc and end forwards to ndiEnd. The native side holds all state, and the Java object only
 * fixes the call order: init, repeated calc, then end. The Context argument is accepted but never
 * stored or used.
 */
package synorel.anim;

import android.content.Context;

//---------------------------------------------------------------------------
//***************************************************************************
//	AnimMng set external functions
//***************************************************************************
public class AnimMng
{
	// Constructor
	public	AnimMng(Context context)						{ ndiInit();						}	
		
	// calculate
	public	void		calc()									{ ndiCalc();						}

	// Program end
	public  void		end()									{ ndiEnd();							}	

	
	//***************************************************************************
	//	AnimMng set private functions
	//***************************************************************************
		
	// JNI
	private native void		ndiInit();
	private native void		ndiCalc();
	private native void		ndiEnd();	
}
//---------------------------------------------------------------------------

/*
 * Wraps native routines. Instance methods forward init, per-frame calc, pause and end. The static
 * Initialize and Finalize call separate static natives that belong to no instance, so they can run
 * before any CriMng exists or after all have ended. All state lives in native code.
 */
package synorel.cri;

//---------------------------------------------------------------------------
//***************************************************************************
//	CriMng set external functions
//***************************************************************************
public class CriMng
{
	// Constructor
	public	CriMng()								{ jniCriInit();			}	
	
	// Initialize / finalize
	static	public void Initialize()				{ jniCriManaInitialize();	}
	/**
	 * This static pair does not depend on any instance's lifetime, and the code enforces no order
	 * between it and the instance calls.
	 */
	static	public void	Finalize()					{ jniCriManaFinalize();		}
	
	// Pause
	synchronized public void Pause(boolean flag)	{ jniCriPause(flag?1:0);		}
	
	// calculate
	public	void		calc()									{ jniCriCalc();						}

	// Program end
	public  void		end()									{ jniCriEnd();						}	

	
	//***************************************************************************
	//	CriMng set private functions
	//***************************************************************************
		
	//	JNI
	public native void 		jniCriInit();
	public native void 		jniCriCalc();
	public native void 		jniCriEnd();
	/**
	 * Receives the pause flag as an int: Pause(true) sends 1 and Pause(false) sends 0. Pause is
	 * synchronized on the instance, so concurrent callers reach this one at a time.
	 */
	public native void 		jniCriPause(int flag);
	public static native void 		jniCriManaInitialize();
	public static native void		jniCriManaFinalize();
}
//---------------------------------------------------------------------------

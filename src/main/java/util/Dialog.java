/*
 * Shows an Android alert dialog on behalf of native code and reports its outcome back. A caller
 * fills the builder through show(title, contents, left, right, cancelable), which posts creation
 * and display to the main thread. Left and right clicks, cancel and dismiss each call a native
 * method with the same address, always while holding a lock on the shared SysMng object.
 */
package util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import synorel.sys.SysMng;

import debug.LOG;

import net.galrinia.gp.sy014001.sy014001;

public class Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	private AlertDialog.Builder alertDialogBuilder;
	private int mAddress;
	/**
	 * Monitor for every native callback here, so they never run while other code holding the same
	 * lock is active.
	 */
	private SysMng mSysMng;

	public Dialog(int address)
	{
		alertDialogBuilder = new AlertDialog.Builder(sy014001.smInstance);
		alertDialogBuilder.setOnCancelListener(this);
		alertDialogBuilder.setCancelable(true);
		mAddress = address;
		mSysMng = sy014001.smInstance.getSysMng(); 
	}
	
    private void setText(String title,String contents){
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(contents);
    }
	
    private void setLeftButton(String text){
    	// A null label leaves that button out; the left side logs it, the right side returns
    	// silently.
    	if(text == null){
    		LOG.D("test","label NULL");
    		return;
        }
        alertDialogBuilder.setPositiveButton(text,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
				synchronized(mSysMng){
					onLeftButton(mAddress);
				}
            }
        });
    }
    private void setRightButton(String text){
    	if(text == null){
            return;
        }
        alertDialogBuilder.setNegativeButton(text,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
				synchronized(mSysMng){
					onRightButton(mAddress);
				}
            }
        });
    }
    private void setCancelable(boolean cancelable){
		alertDialogBuilder.setCancelable(cancelable);
    }
    private void show(){
		// Create and show run on the main looper, and this method returns before the dialog
		// actually appears.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
		        AlertDialog dlg = alertDialogBuilder.create();
		        dlg.setOnDismissListener(Dialog.this);
		        dlg.show();
			}
		});
		Thread.yield();
    }
    public void show(String title,String contents,String left,String right,boolean cancelable){
        setText(title,contents);
        setLeftButton(left);
        setRightButton(right);
        setCancelable(cancelable);
        show();
    }
	
	private native void onLeftButton(int address);
	private native void onRightButton(int address);
	private native void onCancel(int address);
	private native void onDismiss(int address);

	@Override
	public void onCancel(DialogInterface dialog) {
		synchronized(mSysMng){
			onCancel(mAddress);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		synchronized(mSysMng){
			onDismiss(mAddress);
		}
	}
}

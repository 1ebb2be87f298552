/*
 * Draws and handles the bonus-cut selection panel, which is shown only while the controller's
 * response reports quick move. The constructor places the button rectangles relative to the panel
 * background position from GPResStorage. drawPanle uses their corners as image positions, and
 * onTouchEvent hit-tests the same rectangles through the scene's control panel.
 * GPInfoStorage.bonusCutViewType picks between a two-button on/off layout and a three-button
 * super/high/off layout. A tapped choice is written to both GPSettingStorage and the controller,
 * then saved.
 */
package net.galrinia.gp.androidsdk.material;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutView;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;

public class GPBonusCutPanel {
	private GPActivity _activity;
	
	private static final int HEIGHT		 	= 170;
	private static final int WIDTH			= 716;
	
	private static final int BTN_HEIGHT = 64;
	private static final int BTN_WIDTH  = 150;
	
	private Rect highOnPos = null;
	private Rect highOffPos = null;
	
	private Rect superPos = null;
	private Rect highPos = null;
	private Rect offPos = null;
	
	/**
	 * Every button is 150 by 64 and sits 88 below the background's top; with the background at
	 * (0,0) the on button spans (136,88)-(286,152). The three-way buttons start at offsets 86, 286
	 * and 486, 200 apart.
	 */
	public GPBonusCutPanel(GPActivity activity){
		this._activity = activity;
		
		int x = GPResStorage.bnscutpnlp_bg[0];
		int y = GPResStorage.bnscutpnlp_bg[1];
		
		this.highOnPos = new Rect(x + 136, y + 88, x + 136 + BTN_WIDTH, y + 88 + BTN_HEIGHT );
		this.highOffPos = new Rect(x + 436, y + 88, x + 436 + BTN_WIDTH, y + 88 + BTN_HEIGHT );
		
		this.superPos = new Rect(x + 86, y + 88, x + 86 + BTN_WIDTH, y + 88 + BTN_HEIGHT );
		this.highPos = new Rect(x + 286, y + 88, x + 286 + BTN_WIDTH, y + 88 + BTN_HEIGHT );
		this.offPos = new Rect(x + 486, y + 88, x + 486 + BTN_WIDTH, y + 88 + BTN_HEIGHT );
	}
	
	public void drawPanle( View view, GPFrameBuffer gframe , Paint paint ){
		// Draws nothing unless quick move is active, the same gate onTouchEvent uses.
		if (this._activity.getController().getResponseInstance().isQuickMove() == false) {
			return;
		}
		
		drawImage(gframe ,paint, GPResStorage.bnscutpanel_bg, GPResStorage.bnscutpnlp_bg);

		if (GPInfoStorage.bonusCutViewType == GPBonusCutView.ONOFF){
			int [] on = new int[]{this.highOnPos.left, this.highOnPos.top};
			int [] off = new int[]{this.highOffPos.left, this.highOffPos.top};
			
			// The selected button uses its base bitmap id and the others use id + 2, so each
			// button's two images must sit two slots apart in GPResStorage.bitmaps.
			if (this._activity.getController().getBonusCutType() == GPBonusCutType.ON) {
				drawImage(gframe, paint, GPResStorage.bnscutpanel_on, on);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_off + 2, off);	
			}else{
				drawImage(gframe, paint, GPResStorage.bnscutpanel_on + 2, on);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_off, off);
			}
		}else{
			int [] spd = new int[]{this.superPos.left, this.superPos.top};
			int [] high = new int[]{this.highPos.left, this.highPos.top};
			int [] off = new int[]{this.offPos.left, this.offPos.top};
			
			if (this._activity.getController().getBonusCutType() == GPBonusCutType.SUPERFAST) {
				drawImage(gframe, paint, GPResStorage.bnscutpanel_super, spd);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_high + 2, high);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_off + 2, off);	
			}else if(this._activity.getController().getBonusCutType() == GPBonusCutType.HIGHSPEED){
				drawImage(gframe, paint, GPResStorage.bnscutpanel_super + 2, spd);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_high, high);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_off + 2, off);	
			} else{
				drawImage(gframe, paint, GPResStorage.bnscutpanel_super + 2, spd);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_high + 2, high);
				drawImage(gframe, paint, GPResStorage.bnscutpanel_off, off);
			}
		}
	}

	/**
	 * Draws bitmaps[id] with its top-left corner at pos.
	 */
	private static void drawImage(GPFrameBuffer gi, Paint p, int id, int[] pos) {
		Bitmap bmp = GPResStorage.bitmaps[id];

		gi.canvas().drawBitmap(bmp, (float) pos[0], (float) pos[1], p);
	}	
	
	/**
	 * Returns true for a press, and for a release on a button; it returns false otherwise, or when
	 * quick move is off. Only a release changes the setting.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event){
		if (this._activity.getController().getResponseInstance().isQuickMove() == false) {
			return false;
		}
		
		GPControlPanel panel = ((GPSimulatorSceneBase)this._activity.getScene()).getCtlPanel();
		
		boolean isTouched = false;
		
		
		switch(event.getAction()){
		// A press reports true before knowing which button, if any, is under it.
		case MotionEvent.ACTION_DOWN:
			isTouched = true;
			break;
			
		case MotionEvent.ACTION_UP:
			// The same view type that drawPanle checks decides which rectangles are live, so hits
			// match the buttons drawn.
			if (GPInfoStorage.bonusCutViewType == GPBonusCutView.ONOFF){
				if(panel.chkTouchImageButton(this.highOnPos, event.getX(), event.getY())){
					GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(GPBonusCutType.ON);
					this._activity.getController().changeBonusCutType(GPBonusCutType.ON);
					isTouched = true;
				}else if(panel.chkTouchImageButton(this.highOffPos, event.getX(), event.getY())){
					GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(GPBonusCutType.OFF);
					this._activity.getController().changeBonusCutType(GPBonusCutType.OFF);
					isTouched = true;
				}else{
					isTouched = false;
				}				
			}else{
				if(panel.chkTouchImageButton(this.superPos, event.getX(), event.getY())){
					GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(GPBonusCutType.SUPERFAST);
					this._activity.getController().changeBonusCutType(GPBonusCutType.SUPERFAST);
					isTouched = true;
				}else if(panel.chkTouchImageButton(this.highPos, event.getX(), event.getY())){
					GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(GPBonusCutType.HIGHSPEED);
					this._activity.getController().changeBonusCutType(GPBonusCutType.HIGHSPEED);
					isTouched = true;
				}else if(panel.chkTouchImageButton(this.offPos, event.getX(), event.getY())){
					GPSettingStorage.bonuscuttype = GPSettingStorage.convertBonusCutType(GPBonusCutType.OFF);
					this._activity.getController().changeBonusCutType(GPBonusCutType.OFF);
					isTouched = true;
				}else{
					isTouched = false;
				}
			}
			
			// Saving and refreshing the control panel happen only after a hit.
			if(isTouched == true){
				GPSettingStorage.save(this._activity);
				panel.panelUpDate();
			}
			break;
			
		}
		
		return isTouched;
	}
}

/*
 * Simulator scene tied to the sy014001 activity. It gives the base class that activity's m_GpView
 * and fills the shared GPInfoStorage history images from three drawables; its popup hooks do
 * nothing.
 */
package net.galrinia.gp.sy014001;

import android.graphics.Bitmap;
import android.view.View;

import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;

public class GpStartScene extends GPSimulatorSceneBase {
    private sy014001 m_GpAct = null;

    public GpStartScene(sy014001 gpAct){
        super(gpAct);
        m_GpAct = gpAct;
    }

    @Override
    protected View getSimulatorView(){
        return m_GpAct.m_GpView;
    }

    @Override
    public void onSetHistoryImg(){
        // Allocates exactly three slots to match indices 0 to 2 loaded below, so adding an image
        // means enlarging this array too.
        GPInfoStorage.bonusImage = new Bitmap[3];
        GPInfoStorage.loadHistoryImg(m_GpAct, 0,  R.drawable.n16);
        GPInfoStorage.loadHistoryImg(m_GpAct, 1,  R.drawable.k16);
        GPInfoStorage.loadHistoryImg(m_GpAct, 2,  R.drawable.k2);
    }

    @Override
    public void onPopupDisable(){
    }

    @Override
    public void onPopupVisible(){
    }

}

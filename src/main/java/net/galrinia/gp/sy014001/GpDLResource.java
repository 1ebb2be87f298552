/*
 * Sets up the expansion-file downloader for the activity. The constructor passes the superclass
 * the key, versions and sizes from ResourceFile, turns on patch use, the download mode and the
 * progress bar, and then calls initialize.
 */
package net.galrinia.gp.sy014001;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.controller.GPResourceDownloader;
import net.galrinia.gp.androidsdk.screen.GPDownloadScene;

public class GpDLResource extends GPResourceDownloader {
    GPActivity _activity = null;

    public GpDLResource(GPActivity activity) {
        super(activity);
        _activity = activity;
        setPublicKey(ResourceFile.PUBLIC_KEY);
        setUsePatch(true);
        setDownloadType(true);
        setProgressBarVisible(true);
        setMainVersion(ResourceFile.MAIN_VERSION);
        setPatchVersion(ResourceFile.PATCH_VERSION);
        setMainSize(ResourceFile.MAIN_SIZE);
        setPatchSize(ResourceFile.PATCH_SIZE);
        // Called last, after all the settings above have been applied.
        initialize(activity);
    }

    @Override
    public boolean isResDownload(){
        // Casts the scene the activity is currently showing into the inherited _downLoadScene, so
        // a scene of any other type throws ClassCastException; the method then reports true.
        _downLoadScene = (GPDownloadScene) _activity.getScene();
        return true;
    }

    @Override
    public int checkResources() {
        // Returns 1 without examining any file.
        return 1;
    }

    @Override
    public void endDownload() {
    }
}

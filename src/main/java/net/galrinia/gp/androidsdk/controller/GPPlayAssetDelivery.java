/*
 * Checks whether the Play Asset Delivery packs are installed and, if any are missing, takes the
 * player through getting them. The steps are an optional choice between a light and a high-quality
 * set, a storage check, a confirmation, the fetch, and progress shown on the download scene.
 * isResDownload and resDownload pick the on-demand set from the saved "resmode" preference.
 * resDownload then either shows the selection dialog or calls preDownload, which sizes the packs
 * and offers the confirmation whose button starts doDownload. The byte counters in fields are
 * shared by preDownload, the state listener and the dialog texts, so preDownload seeds them before
 * doDownload runs.
 */
package net.galrinia.gp.androidsdk.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.R;
import net.galrinia.gp.androidsdk.material.GPCustomDialog;
import net.galrinia.gp.androidsdk.screen.GPDownloadScene;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * All progress lives in instance fields, so the whole flow has to run on one instance. The
 * pack-name arrays come from setLightAssets and setHighAssets; while they are null every loop over
 * them is skipped.
 */
public class GPPlayAssetDelivery implements GPDownloadIF {
    //ダウンロード要否判定
    @Override
    public boolean isResDownload() {
        // getPackLocation returns null for a pack that is not installed, so each null found below
        // marks a download as needed.
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_activity.getApplicationContext());
        boolean isDownLoad = false;
        // isLight is set to true by setLightAssets. While it is false the high set is always the
        // on-demand set and the saved mode is not read.
        if (GPInfoStorage.isLight) {
            SharedPreferences pref = _activity.getSharedPreferences("resmode", Context.MODE_PRIVATE);
            // Mode 0 is the default when nothing is saved and means no choice yet. Mode 2 means
            // the light set and any other value the high set; the selection dialog writes 2 or 1.
            int resMode = pref.getInt("mode", 0);
            //選択モード
            if (resMode == 0) {
                // With no choice saved, a download is always reported. _assetOD is left as it was,
                // so the loop over it below checks whatever list it already held.
                isDownLoad = true;
            } else if (resMode == 2) {
                //軽量
                _assetOD = _lightAssets;
            } else {
                //高画質
                _assetOD = _highAssets;
            }
        } else {
            //高画質
            _assetOD = _highAssets;
        }

        // Fast-follow and on-demand packs are both checked, and one missing pack is enough to
        // return true. A null list adds nothing.
        if (_assetFF != null) {
            for (int i = 0; i < _assetFF.length; i++) {
                String dir = assetPackManager.getPackLocation(_assetFF[i]);
                if (dir == null) {
                    isDownLoad = true;
                }
            }
        }
        if (_assetOD != null) {
            for (int i = 0; i < _assetOD.length; i++) {
                String dir = assetPackManager.getPackLocation(_assetOD[i]);
                if (dir == null) {
                    isDownLoad = true;
                }
            }
        }
        return isDownLoad;
    }

    //ダウンロード処理
    @Override
    public void resDownload(String directory) {
        //シーン処理
        _downLoadScene = (GPDownloadScene) _activity.getScene();
        // The scene stored above is what setProgressTitle, updateProgressBar and endProgressBar
        // forward to; before this method runs they do nothing. It must be a GPDownloadScene, or
        // the cast throws ClassCastException. Title state 2 is set here and again by endDownload.
        setProgressTitle(2, false);
        if (GPInfoStorage.isLight) {
            SharedPreferences pref = _activity.getSharedPreferences("resmode", Context.MODE_PRIVATE);
            int resMode = pref.getInt("mode", 0);
            //選択モード
            if (resMode == 0) {
                // In mode 0 both sets are queried so the selection dialog can show the size of
                // each one. The query is started from the UI thread because its result goes
                // straight into building that dialog.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> pacelist = new ArrayList<>();
                        if (_lightAssets != null) {
                            for (int i = 0; i < _lightAssets.length; i++) {
                                // Empty names are left out of the query. Every element must be
                                // non-null, since isEmpty is called on it.
                                if (!_lightAssets[i].isEmpty()) {
                                    pacelist.add(_lightAssets[i]);
                                }
                            }
                        }
                        if (_highAssets != null) {
                            for (int i = 0; i < _highAssets.length; i++) {
                                if (!_highAssets[i].isEmpty()) {
                                    pacelist.add(_highAssets[i]);
                                }
                            }
                        }
                        // getPackStates only reports the state and size of each pack and downloads
                        // nothing; the listener does the summing.
                        AssetPackManagerFactory.getInstance(_activity.getApplicationContext()).getPackStates(pacelist).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                            @Override
                            public void onComplete(Task<AssetPackStates> task) {
                                // The two totals feed the GB labels in DIALOG_RESOURCESELECT, so
                                // they must be summed before createDialog runs. A pack missing
                                // from the result adds nothing. A failed query (for example
                                // without a network) shows DIALOG_ERROR.
                                AssetPackStates assetPackStates;
                                try {
                                    assetPackStates = task.getResult();
                                } catch (Exception e) {
                                    LogUtil.e("GPPlayAssetDelivery", e.toString());
                                    createDialog(_activity, DIALOG_ERROR);
                                    return;
                                }
                                if (_lightAssets != null) {

                                    for (int i = 0; i < _lightAssets.length; i++) {
                                        // packStates() maps a pack name to its state. For example,
                                        // light packs of 400 MiB and 200 MiB add 629,145,600 bytes
                                        // to _lightTotalSize, which the dialog shows as 0.59GB.
                                        AssetPackState assetPackState = assetPackStates.packStates().get(_lightAssets[i]);
                                        if (assetPackState != null) {
                                            _lightTotalSize += assetPackState.totalBytesToDownload();
                                        }
                                    }
                                }
                                if (_highAssets != null) {
                                    for (int i = 0; i < _highAssets.length; i++) {
                                        AssetPackState assetPackState = assetPackStates.packStates().get(_highAssets[i]);
                                        if (assetPackState != null) {
                                            _highTotalSize += assetPackState.totalBytesToDownload();
                                        }
                                    }
                                }
                                //ダイアログを表示
                                createDialog(_activity, DIALOG_RESOURCESELECT);
                            }
                        });
                    }
                });
            } else if (resMode == 2) {
                //軽量
                _assetOD = _lightAssets;
                // A saved choice skips the dialog and goes straight to sizing and confirmation, on
                // the caller's thread.
                preDownload();
            } else {
                //高画質
                _assetOD = _highAssets;
                preDownload();

            }
        } else {
            //高画質
            _assetOD = _highAssets;
            preDownload();
        }
    }

    //ダウンロード終了
    @Override
    public void endDownload() {
        // Restores title state 2 on the scene stored by the last resDownload; if there was none,
        // this does nothing.
        setProgressTitle(2, false);
    }

    /*
     * 取得処理
     * */
    @Override
    public long getNowDownloadCount() {
        // Bytes counted so far. preDownload seeds it from each pack's bytesDownloaded, DOWNLOADING
        // updates keep it equal to fast-follow plus on-demand, and it is set to the maximum once
        // both sets end.
        return _nowDownloadCnt;
    }

    @Override
    public long getMaxDownloadCount() {
        // Total bytes. It starts at 1 and preDownload adds every queried pack's
        // totalBytesToDownload, so it is one more than the pack sum.
        return _maxDownloadCnt;
    }

    @Override
    public int getNowProgressCount() {
        // Progress in KiB: _nowDownloadCnt shifted right by 10 and cast to int. For example,
        // 5,242,880 bytes gives 5120.
        return _nowProgressCnt;
    }

    @Override
    public int getMaxProgressCount() {
        // The same KiB scaling of _maxDownloadCnt. The int holds totals up to about 2 TiB before
        // the cast wraps.
        return _maxProgressCnt;
    }

    @Override
    public int getStartwDownloadCount() {
        // Always 0, so no starting offset is ever reported.
        return 0;
    }


    /**
     * Hosts every dialog, and its application context reaches the AssetPackManager. It is set
     * once, in the constructor.
     */
    private GPActivity _activity = null;
    /**
     * Null until resDownload stores the activity's scene, and while it is null the progress
     * forwarders do nothing.
     */
    private GPDownloadScene _downLoadScene;
    /**
     * Only createDialog reads or writes this; the buttons close their own dialog through
     * ownDialog.
     */
    private Dialog _dialog = null;

    //リソース破損リカバリ
    private boolean _isResourceBreak = false;
    /**
     * Both maxima start at 1 rather than 0. preDownload only adds to them, so even a sum of zero
     * bytes leaves 1.
     */
    private int _maxProgressCnt = 1;
    private int _nowProgressCnt;
    private long _maxDownloadCnt = 1;
    private long _nowDownloadCnt;
    /**
     * _isFFEnd and _isODEnd mark a set as finished. _downloadFFCnt and _downloadODCnt hold the
     * bytes counted per set, and the listener makes their sum the current count.
     */
    private boolean _isFFEnd = false;
    private long _downloadFFCnt = 0;
    private boolean _isODEnd = false;
    private long _downloadODCnt = 0;

    //サイズ
    private long _lightTotalSize = 0;
    /**
     * Summed sizes of the light and high sets. They are filled by resDownload's mode-0 query and
     * shown in GB on the two selection buttons.
     */
    private long _highTotalSize = 0;

    //アセット名称
    private String _lightAssets[] = null;
    /**
     * Copies made by setLightAssets and setHighAssets. Once the mode is known, one of them becomes
     * _assetOD.
     */
    private String _highAssets[] = null;

    /**
     * _assetFF is the fast-follow list and _assetOD the on-demand list. preDownload sets either to
     * null when its set is already complete, which keeps doDownload from fetching it and the
     * listener from matching names in it.
     */
    private String[] _assetFF = null;
    private String[] _assetOD = null;
    /**
     * _isWaitWifi limits the cellular-data prompt to one showing per instance. _isListening keeps
     * doDownload from registering a second state listener.
     */
    private boolean _isWaitWifi = false;
    private boolean _isListening = false;
    /** Bytes each pack last reported, so a set's count adds up its packs. */
    private Map<String, Long> _packBytes = new HashMap<>();

    /**
     * Dialog kinds passed to createDialog; each one selects a single case of its switch.
     */
    private final int DIALOG_RESOURCEBREAK = 1;
    private final int DIALOG_NOSTORAGE = 2;
    private final int DIALOG_DOWNLOAD = 3;
    private final int DIALOG_CONNECTERROR = 4;
    private final int DIALOG_RESOURCESELECT = 5;
    private final int DIALOG_ERROR = 6;


    /**
     * Only stores the activity. Nothing is queried until isResDownload or resDownload is called.
     */
    public GPPlayAssetDelivery(GPActivity context) {
        _activity = context;
    }


    /*
     * セット処理
     * */
    public void setLightAssets(String[] assets) {
        // Registering a light set turns on the light-or-high choice through the static isLight
        // flag. A null array throws NullPointerException at assets.length.
        GPInfoStorage.isLight = true;
        // Copied element by element, so later changes to the caller's array do not reach this
        // list; the strings themselves are shared.
        _lightAssets = new String[assets.length];
        for (int i = 0; i < assets.length; i++) {
            _lightAssets[i] = assets[i];
        }
    }

    public void setHighAssets(String[] assets) {
        // The same copy as setLightAssets, but isLight is left unchanged.
        _highAssets = new String[assets.length];
        for (int i = 0; i < assets.length; i++) {
            _highAssets[i] = assets[i];
        }
    }

    private void setAssetFastFollowSize(int size) {
        _assetFF = new String[size];
    }

    private void setAssetFastFollowName(int index, String name) {
        _assetFF[index] = name;
    }

    private void setAssetOnDemandSize(int size) {
        _assetOD = new String[size];
    }

    private void setAssetOnDemandName(int index, String name) {
        _assetOD[index] = name;
    }

    public void set_isResourceBreak(boolean isResourceBreak) {
        // When true, the next preDownload shows the corrupted-resource dialog instead of sizing
        // packs; deleteResource clears it again.
        _isResourceBreak = isResourceBreak;
    }


    /*
     * ダウンロード処理
     * */
    private void preDownload() {
        // The break check takes priority: nothing is queried, and the flow waits for the user's
        // answer in DIALOG_RESOURCEBREAK.
        if (_isResourceBreak) {
            //リソース破損
            // Posted to the UI thread: after the selection dialog this runs on its executor thread.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialog(_activity, DIALOG_RESOURCEBREAK);
                }
            });
        } else {
            //サイズ取得
            List<String> pacelist = new ArrayList<>();
            // The query list holds the non-empty fast-follow names, then the non-empty on-demand
            // names, in the same order doDownload later fetches them.
            if (_assetFF != null) {
                for (int i = 0; i < _assetFF.length; i++) {
                    if (!_assetFF[i].isEmpty()) {
                        pacelist.add(_assetFF[i]);
                    }
                }
            }
            if (_assetOD != null) {
                for (int i = 0; i < _assetOD.length; i++) {
                    if (!_assetOD[i].isEmpty()) {
                        pacelist.add(_assetOD[i]);
                    }
                }
            }
            AssetPackManagerFactory.getInstance(_activity.getApplicationContext()).getPackStates(pacelist).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                @Override
                public void onComplete(Task<AssetPackStates> task) {
                    try {
                        // getResult throws if the query failed. A pack missing from the result
                        // (other than an empty name, which is skipped) gives a null state and a
                        // NullPointerException. Both end in the catch block and show DIALOG_ERROR.
                        AssetPackStates assetPackStates = task.getResult();
                        // These local totals cover only the packs sized in this call, while the
                        // field counters are compared against them below.
                        long totalFF = 0;
                        long totalOD = 0;
                        if (_assetFF != null) {
                            for (int i = 0; i < _assetFF.length; i++) {
                                // Empty names were left out of the query.
                                if (_assetFF[i].isEmpty()) continue;
                                AssetPackState assetPackState = assetPackStates.packStates().get(_assetFF[i]);
                                // Seeding _packBytes with the bytes already on disk means the
                                // first DOWNLOADING update for the pack adds only new bytes. For
                                // example, 30 MiB present and a report of 35 MiB adds 5 MiB.
                                _packBytes.put(_assetFF[i], assetPackState.bytesDownloaded());
                                _maxDownloadCnt += assetPackState.totalBytesToDownload();
                                totalFF += assetPackState.totalBytesToDownload();

                                _nowDownloadCnt += assetPackState.bytesDownloaded();
                                _downloadFFCnt += assetPackState.bytesDownloaded();
                            }
                        }
                        if (_assetOD != null) {
                            for (int i = 0; i < _assetOD.length; i++) {
                                if (_assetOD[i].isEmpty()) continue;
                                AssetPackState assetPackState = assetPackStates.packStates().get(_assetOD[i]);
                                _packBytes.put(_assetOD[i], assetPackState.bytesDownloaded());
                                _maxDownloadCnt += assetPackState.totalBytesToDownload();
                                totalOD += assetPackState.totalBytesToDownload();

                                _nowDownloadCnt += assetPackState.bytesDownloaded();
                                _downloadODCnt += assetPackState.bytesDownloaded();
                            }
                        }
                        // Worked example: one pack of 2,097,152 bytes with 1,048,576 done gives
                        // _maxDownloadCnt 2,097,153 and _nowDownloadCnt 1,048,576. Progress is
                        // then 1024 of 2048, and the dialogs quote (2,097,153 - 1,048,576) / 1024
                        // / 1024 = 1 MB.
                        _maxProgressCnt = (int) (_maxDownloadCnt >> 10);
                        _nowProgressCnt = (int) (_nowDownloadCnt >> 10);
                        // A set whose counted bytes equal its total needs nothing more and is
                        // dropped. When a set has no names and nothing was counted for it, both
                        // sides are 0 and it is ended too.
                        if (totalFF == _downloadFFCnt) {
                            _assetFF = null;
                            _isFFEnd = true;
                        }
                        if (totalOD == _downloadODCnt) {
                            _assetOD = null;
                            _isODEnd = true;
                        }
                        // With nothing left to fetch, the bar is closed and no dialog is shown.
                        if (_assetFF == null && _assetOD == null) {
                            //ダウンロード不要
                            endProgressBar();
                        } else {
                            //ストレージチェック
                            long remain = 0;
                            // From Android Q, the volume holding the app's files is asked through
                            // getAllocatableBytes, which can include space the system is able to
                            // free. Any failure leaves remain at 0, which the check below treats
                            // as no room whenever bytes are still needed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    StorageManager man = _activity.getApplicationContext().getSystemService(StorageManager.class);
                                    remain = man.getAllocatableBytes(man.getUuidForPath(_activity.getFilesDir()));
                                } catch (Exception e) {
                                    remain = 0;
                                }
                            } else {
                                // Below Android Q, the free space of the external storage
                                // directory is used instead.
                                remain = Environment.getExternalStorageDirectory().getFreeSpace();
                            }
                            LogUtil.d("GPPlayAssetStorage", "remain:" + remain + " download:" + (_maxDownloadCnt - _nowDownloadCnt));
                            // The space needed is what is still missing, _maxDownloadCnt minus
                            // _nowDownloadCnt, and equal values also count as too little.
                            if (remain <= (_maxDownloadCnt - _nowDownloadCnt)) {
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createDialog(_activity, DIALOG_NOSTORAGE);
                                    }
                                });
                            } else {
                                // Title state 1 with the dialog flag is set here. The confirmation
                                // itself is built on the UI thread.
                                setProgressTitle(1, true);
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //ダイアログを表示
                                        createDialog(_activity, DIALOG_DOWNLOAD);
                                    }
                                });
                            }
                        }
                    } catch (Exception e){
                        // Anything thrown above ends here. The message is only logged and the user
                        // gets DIALOG_ERROR, whose button finishes the activity.
                        LogUtil.e("GPPlayAssetDelivery",e.getMessage());
                        _activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialog(_activity, DIALOG_ERROR);
                            }
                        });
                    }
                }
            });
        }
    }

    private void doDownload() {
        // Called from the confirmation's download button and from the retry button of the
        // connection-error dialog.
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_activity.getApplicationContext());
        // The listener is registered before fetch so that no early state update is missed, and
        // only once: a retry goes on with the same listener.
        if (!_isListening) assetPackManager.registerListener(new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                // Updates arrive for each pack separately. DOWNLOADING, COMPLETED,
                // WAITING_FOR_WIFI, FAILED and CANCELED act; the other statuses are ignored.
                switch (assetPackState.status()) {
                    case AssetPackStatus.DOWNLOADING:
                        //ダウンロード中
                        boolean isFlugFF = false;
                        // A name not found in _assetFF is counted as on-demand, which includes
                        // every pack once preDownload has set _assetFF to null.
                        if (_assetFF != null) {
                            for (int i = 0; i < _assetFF.length; i++) {
                                if (assetPackState.name().equals(_assetFF[i])) {
                                    isFlugFF = true;
                                }
                            }
                        }
                        // The set's count moves by what the pack gained since its last report, so
                        // packs of one set reporting in turn add up. The total shown is the
                        // fast-follow count plus the on-demand count.
                        Long last = _packBytes.put(assetPackState.name(), assetPackState.bytesDownloaded());
                        // Example: a pack last at 10 MiB that now reports 14 MiB gains 4 MiB. A
                        // pack with no entry counts its whole bytesDownloaded as the gain.
                        long gain = assetPackState.bytesDownloaded() - (last == null ? 0 : last);
                        if (isFlugFF) {
                            _downloadFFCnt += gain;
                        } else {
                            _downloadODCnt += gain;
                        }
                        _nowDownloadCnt = _downloadFFCnt + _downloadODCnt;
                        // Progress is rescaled to KiB here as well, and the scene is redrawn on
                        // every update.
                        _nowProgressCnt = (int) (_nowDownloadCnt >> 10);
                        updateProgressBar();
                        break;
                    case AssetPackStatus.COMPLETED:
                        //終了処理
                        boolean isFlug = false;
                        if (_assetFF != null) {
                            for (int i = 0; i < _assetFF.length; i++) {
                                if (assetPackState.name().equals(_assetFF[i])) {
                                    isFlug = true;
                                }
                            }
                        }
                        // Recording the total as the pack's bytes closes the gap left by its last
                        // DOWNLOADING report. For example, a total of 50 MiB after a last report
                        // of 48 MiB adds 2 MiB.
                        Long done = _packBytes.put(assetPackState.name(), assetPackState.totalBytesToDownload());
                        long rest = assetPackState.totalBytesToDownload() - (done == null ? 0 : done);
                        // A set ends once every pack in it is installed.
                        String[] set = isFlug ? _assetFF : _assetOD;
                        boolean isSetEnd = true;
                        // The check goes through installed locations, so packs finished before
                        // this fetch also count. A null set counts as ended.
                        for (int i = 0; set != null && i < set.length; i++) {
                            if (!set[i].isEmpty() && assetPackManager.getPackLocation(set[i]) == null) {
                                isSetEnd = false;
                            }
                        }
                        if (isFlug) {
                            _downloadFFCnt += rest;
                            _isFFEnd = isSetEnd;
                        } else {
                            _downloadODCnt += rest;
                            _isODEnd = isSetEnd;
                        }
                        // Only when both flags are true is the count forced to the maximum and the
                        // bar closed. Each flag is recomputed on every COMPLETED update for its
                        // set.
                        if (_isFFEnd && _isODEnd) {
                            _nowDownloadCnt = _maxDownloadCnt;
                            _nowProgressCnt = _maxProgressCnt;
                            endProgressBar();
                        }
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        // The Play cellular-data prompt is shown at most once per instance.
                        // RESULT_OK needs no action here, while RESULT_CANCELED shows
                        // DIALOG_ERROR, which finishes the activity.
                        if (!_isWaitWifi) {
                            assetPackManager.showCellularDataConfirmation(_activity).addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer resultCode) {
                                    switch (resultCode) {
                                        case Activity.RESULT_OK:
                                            break;
                                        case Activity.RESULT_CANCELED:
                                            _activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //その他エラー
                                                    createDialog(_activity, DIALOG_ERROR);
                                                }
                                            });
                                            break;
                                    }
                                }
                            });
                            _isWaitWifi = true;
                        }
                        break;
                    // These statuses need no action; progress comes from DOWNLOADING and the end
                    // from COMPLETED.
                    case AssetPackStatus.NOT_INSTALLED:
                    case AssetPackStatus.PENDING:
                        break;

                    case AssetPackStatus.TRANSFERRING:
                        break;
                    case AssetPackStatus.FAILED:
                    // A failed or canceled pack shows DIALOG_CONNECTERROR. Its retry button calls
                    // doDownload again, which fetches without registering another listener.
                    case AssetPackStatus.CANCELED:
                        //通信エラー
                        _activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //通信エラー
                                createDialog(_activity, DIALOG_CONNECTERROR);
                            }
                        });
                        break;
                    case AssetPackStatus.UNKNOWN:
                        break;
                }
            }
        });
        // Set after registration so every later call reuses the single listener.
        _isListening = true;
        //リソースをダウンロードする
        List<String> pacelist = new ArrayList<>();
        // The fetch list is built like preDownload's query, but from the lists as preDownload left
        // them, so a set it found complete is not fetched again.
        if (_assetFF != null) {
            for (int i = 0; i < _assetFF.length; i++) {
                if (!_assetFF[i].isEmpty()) {
                    pacelist.add(_assetFF[i]);
                }
            }
        }
        if (_assetOD != null) {
            for (int i = 0; i < _assetOD.length; i++) {
                if (!_assetOD[i].isEmpty()) {
                    pacelist.add(_assetOD[i]);
                }
            }
        }
        // fetch only starts the requests; everything after reaches this class through the listener
        // above.
        assetPackManager.fetch(pacelist);
    }

    /*
     * リソース削除→ダウンロード画面へ
     * */
    private void deleteResource() {
        // Runs from the download button of DIALOG_RESOURCEBREAK. It removes every listed pack,
        // then restarts with resDownload, which picks the on-demand set again from the saved mode.
        LogUtil.d("GPPlayAssetDelivery", "deleteResource");
        //リソース破損のためリソースの削除を行う
        AssetPackManager manager = AssetPackManagerFactory.getInstance(_activity.getApplicationContext());
        if (_assetFF != null) {
            for (int i = 0; i < _assetFF.length; i++) {
                manager.removePack(_assetFF[i]);
            }
        }
        if (_assetOD != null) {
            for (int i = 0; i < _assetOD.length; i++) {
                manager.removePack(_assetOD[i]);
            }
        }
        // Cleared before restarting, so preDownload does not show the break dialog a second time.
        _isResourceBreak = false;
        resDownload("");
    }


    /*
     * タイトル更新
     * */
    public void setProgressTitle(int state, boolean isDialog) {
        // Forwards only after resDownload has stored the scene.
        if (_downLoadScene != null) {
            _downLoadScene.setProgressTitle(state, isDialog);
        }
    }

    /*
     * プログレスバー更新
     * */
    public void updateProgressBar() {
        if (_downLoadScene != null) {
            // Passes the KiB-scaled counts, not raw bytes.
            _downLoadScene.updateProgressBar(getNowProgressCount(), getMaxProgressCount());
        }
    }

    /*
     * プログレスバー非表示
     * */
    public void endProgressBar() {
        // Closes the bar on the stored scene; before resDownload this does nothing.
        if (_downLoadScene != null) {
            _downLoadScene.endProgressBar();
        }
    }

    /*
     *  ダイアログ表示
     */
    public void createDialog(GPActivity activity, int dialogType) {

        // Every call replaces _dialog. The button listeners dismiss their own dialog.
        final Dialog ownDialog = new GPCustomDialog(activity);
        _dialog = ownDialog;

        //ダイアログのサイズとか決める
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes scale against a 750-pixel-wide layout. On a 1080-pixel-wide screen rate is 1.44,
        // so a 300-pixel image is drawn 432 pixels wide.
        float rate = metrics.widthPixels / 750f;
        // The bitmap is decoded only to read its pixel size for the title image's layout.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_203);
        LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                (int) (bitmap.getWidth() * rate), (int) (bitmap.getHeight() * rate));
        layoutParamsImage.gravity = Gravity.CENTER;
        //タイトルあたり
        View titleView = (activity.getLayoutInflater().inflate(R.layout.gpsdk_titleimage_dialog_view, null));
        ImageView image = (ImageView) titleView.findViewById(R.id.dialog_image_title);
        image.setLayoutParams(layoutParamsImage);
        TextView message = (TextView) titleView.findViewById(R.id.dialog_image_msg);
        message.setPadding((int) (10 * rate), (int) (30 * rate), (int) (10 * rate), (int) (30 * rate));


        // The switch fills both texts, and they are joined at the end as title, newline, message.
        String messageText = "";
        String titleText = "";

        //メイン処理
        LinearLayout dialog = new LinearLayout(activity);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundResource(R.drawable.gpsdk_14_000);

        //追加
        dialog.addView(titleView);

        //ボタン領域
        LinearLayout buttonRegion = new LinearLayout(activity);
        buttonRegion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Each case sets the image, the texts and the buttons. An unknown type leaves the texts
        // empty and adds no buttons, but the dialog is still shown.
        switch (dialogType) {
            case DIALOG_RESOURCEBREAK:
                image.setImageResource(R.drawable.gpsdk_14_209);
                // titleText ends up as the first line of the message, above messageText.
                titleText = "ファイルエラー";
                messageText = "リソースファイルが破損しています。\n再ダウンロードしますか？";
                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.HORIZONTAL);
                //ダウンロード
                Button downLoad = new Button(activity);
                downLoad.setBackgroundResource(R.drawable.gpsdk_14_005);
                // Download here first removes the packs through deleteResource and then restarts
                // the whole flow.
                downLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        deleteResource();
                    }
                });

                // Each button is sized from a second drawable's pixel size times rate, with
                // 15*rate margins on both sides.
                Bitmap bitmap1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_005a);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        (int) (bitmap1.getWidth() * rate), (int) (bitmap1.getHeight() * rate));
                params1.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                downLoad.setLayoutParams(params1);
                buttonRegion.addView(downLoad);

                //キャンセルボタン
                Button cancel = new Button(activity);
                cancel.setBackgroundResource(R.drawable.gpsdk_14_006);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        // Cancel finishes the activity instead of going on without resources.
                        _activity.finish();
                    }
                });
                Bitmap bitmap2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_006a);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        (int) (bitmap2.getWidth() * rate), (int) (bitmap2.getHeight() * rate));
                params2.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);
                cancel.setLayoutParams(params2);

                buttonRegion.addView(cancel);
                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;
            case DIALOG_NOSTORAGE:
                // The message quotes the still-missing bytes in whole MB by integer division. For
                // example, 157,286,400 bytes gives 150.
                titleText = "空き容量エラー";
                //バイト単位をMBにして
                messageText = "ストレージの空き容量が不足しています。\n" + ((_maxDownloadCnt - _nowDownloadCnt) / 1024 / 1024) + "MB以上の空きが必要です。\n不要なアプリやデータを削除してから再度起動してください。";
                image.setImageResource(R.drawable.gpsdk_14_209);
                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.HORIZONTAL);
                //OKボタン
                Button ok = new Button(activity);
                ok.setBackgroundResource(R.drawable.gpsdk_14_002);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        _activity.finish();
                    }
                });
                Bitmap bitmap3 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_002a);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                        (int) (bitmap3.getWidth() * rate), (int) (bitmap3.getHeight() * rate));
                params3.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);
                ok.setLayoutParams(params3);

                buttonRegion.addView(ok);
                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;
            case DIALOG_DOWNLOAD:
                // Quotes the same whole-MB figure as DIALOG_NOSTORAGE, so anything under 1 MB
                // shows as 0.
                titleText = "ダウンロード確認";
                //バイト単位をMBにして
                messageText = ((_maxDownloadCnt - _nowDownloadCnt) / 1024 / 1024) + "MBのリソースファイルをダウンロードしますか？\n(大容量通信を行うためWi-Fiへの接続をお奨めします)";
                image.setImageResource(R.drawable.gpsdk_14_209);
                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.HORIZONTAL);
                //ダウンロード
                Button downLoad2 = new Button(activity);
                downLoad2.setBackgroundResource(R.drawable.gpsdk_14_005);
                downLoad2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        // Starts the fetch and its listener; progress continues from the counters
                        // preDownload seeded.
                        doDownload();
                    }
                });

                Bitmap bitmap4 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_005a);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                        (int) (bitmap4.getWidth() * rate), (int) (bitmap4.getHeight() * rate));
                params4.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                downLoad2.setLayoutParams(params4);
                buttonRegion.addView(downLoad2);

                //キャンセルボタン
                Button cancel2 = new Button(activity);
                cancel2.setBackgroundResource(R.drawable.gpsdk_14_006);
                cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        _activity.finish();
                    }
                });
                Bitmap bitmap5 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_006a);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                        (int) (bitmap5.getWidth() * rate), (int) (bitmap5.getHeight() * rate));
                params5.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                cancel2.setLayoutParams(params5);

                buttonRegion.addView(cancel2);
                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;
            case DIALOG_CONNECTERROR:
                titleText = "通信エラー";
                messageText = "通信エラーにより中断されました。\n再度ダウンロードしますか？\n(電波状況の良い場所でダウンロードしてください)";
                image.setImageResource(R.drawable.gpsdk_14_215);

                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.HORIZONTAL);
                //ダウンロード
                Button downLoad3 = new Button(activity);
                downLoad3.setBackgroundResource(R.drawable.gpsdk_14_005);
                downLoad3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        // Retry fetches the same lists again.
                        doDownload();
                    }
                });

                Bitmap bitmap6 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_005a);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                        (int) (bitmap6.getWidth() * rate), (int) (bitmap6.getHeight() * rate));
                params6.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                downLoad3.setLayoutParams(params6);
                buttonRegion.addView(downLoad3);

                //キャンセルボタン
                Button cancel3 = new Button(activity);
                cancel3.setBackgroundResource(R.drawable.gpsdk_14_006);
                cancel3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        _activity.finish();
                    }
                });
                Bitmap bitmap7 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_006a);
                LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                        (int) (bitmap7.getWidth() * rate), (int) (bitmap7.getHeight() * rate));
                params7.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                cancel3.setLayoutParams(params7);

                buttonRegion.addView(cancel3);
                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;

            case DIALOG_ERROR:
                titleText = "エラー";
                messageText = "アプリ内でエラーが発生しました。アプリを終了します。";
                image.setImageResource(R.drawable.gpsdk_14_209);

                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.HORIZONTAL);
                //OKボタン
                Button ok2 = new Button(activity);
                ok2.setBackgroundResource(R.drawable.gpsdk_14_002);
                ok2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        _activity.finish();
                    }
                });
                Bitmap bitmap8 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_14_002a);
                LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
                        (int) (bitmap8.getWidth() * rate), (int) (bitmap8.getHeight() * rate));
                params8.setMargins((int) (15 * rate), 0, (int) (15 * rate), 0);

                ok2.setLayoutParams(params8);
                buttonRegion.addView(ok2);

                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;

            case DIALOG_RESOURCESELECT:
                // With an empty title, the joined message starts with a blank line.
                titleText = "";
                messageText = "プレイするためには追加ダウンロードが必要です。";
                image.setImageResource(R.drawable.gpsdk_14_209);
                //ボタン領域
                buttonRegion.setOrientation(LinearLayout.VERTICAL);

                //ボタン領域
                FrameLayout light2k = new FrameLayout(_activity);
                //軽量
                Button low = new Button(activity);
                low.setBackgroundResource(R.drawable.gpsdk_17_001);
                low.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        SharedPreferences pref = _activity.getSharedPreferences("resmode", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // commit writes synchronously, so the saved mode 2 is in place before the
                        // download starts, and later isResDownload and resDownload calls skip the
                        // dialog.
                        editor.putInt("mode", 2);
                        editor.commit();
                        // The count request and the preDownload after it run on a new single
                        // thread. shutdown lets the submitted task finish and then ends that
                        // thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                HttpsURLConnection connection = null;
                                try {
                                    // Sends a GET to SITE_URL plus exapi/dl/count/, the appID and
                                    // /low/. The response code is only logged and every exception
                                    // is caught, so the download goes on either way.
                                    String urlString =
                                            GPPlayStorage.getIns().getStr(GPPlayS.SITE_URL) + "exapi/dl/count/";
                                    URL url = new URL(urlString +
                                            GPInfoStorage.appID + "/low/");
                                    connection = (HttpsURLConnection) url.openConnection();

                                    connection.setRequestMethod("GET");
                                    //UserAgentのセット
                                    connection.setRequestProperty("User-Agent", GPSysStorage.userAgent);
                                    // Each timeout is 60 seconds, so a stalled connection can hold
                                    // back preDownload by up to a minute per phase.
                                    connection.setConnectTimeout(60000);
                                    connection.setReadTimeout(60000);
                                    connection.connect();

                                    if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                                        LogUtil.e("GPPlayAssetDelivery", "connect error[" + connection.getResponseCode() + "]");
                                    } else {
                                        LogUtil.d("GPPlayAssetDelivery", "connect ok!");
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("GPPlayAssetDelivery", e.toString());
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                                //軽量リソース
                                _assetOD = _lightAssets;
                                // preDownload runs on the executor thread here; it posts its own
                                // dialogs to the UI thread.
                                preDownload();
                            }
                        });
                        executor.shutdown();
                    }
                });
                Bitmap bitmap9 = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.gpsdk_17_001);
                FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(
                        (int) (bitmap9.getWidth() * rate), (int) (bitmap9.getHeight() * rate));
                low.setLayoutParams(params9);
                light2k.addView(low);

                //容量表示
                double sizeF = _lightTotalSize / 1024f / 1024f / 1024f;
                // The label is the light total divided by 1024 three times in float, with two
                // decimals. For example, 1,610,612,736 bytes shows as 1.50GB.
                TextView sizeText = new TextView(_activity);
                sizeText.setText(String.format("%3.2f", sizeF) + "GB");
                sizeText.setTextColor(Color.WHITE);
                sizeText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                // The label fills the same box as the button and sits 75*rate above its bottom
                // edge, so it is drawn over the lower part of the button image.
                sizeText.setPadding(0, 0, 0, (int) (75 * rate));
                // The size is truncated to whole dips; for example, rate 1.44 gives 17.
                sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (12 * rate));
                FrameLayout.LayoutParams params10 = new FrameLayout.LayoutParams(
                        (int) (bitmap9.getWidth() * rate), (int) (bitmap9.getHeight() * rate));
                sizeText.setLayoutParams(params10);
                light2k.addView(sizeText);

                //低画質外枠
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p1.topMargin = (int) (15 * rate);
                p1.gravity = Gravity.CENTER;
                light2k.setLayoutParams(p1);
                buttonRegion.addView(light2k);

                //ボタン領域
                FrameLayout ultraHigh = new FrameLayout(_activity);
                //高画質ダウンロード
                Button high = new Button(activity);
                high.setBackgroundResource(R.drawable.gpsdk_17_002);
                high.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ownDialog.dismiss();
                        SharedPreferences pref = _activity.getSharedPreferences("resmode", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Mode 1 falls into the else branch of isResDownload and resDownload,
                        // which selects the high set.
                        editor.putInt("mode", 1);
                        editor.commit();
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                HttpsURLConnection connection = null;
                                try {
                                    String urlString =
                                            GPPlayStorage.getIns().getStr(GPPlayS.SITE_URL) + "exapi/dl/count/";
                                    // The same request as the light button, ending in /high/.
                                    URL url = new URL(urlString +
                                            GPInfoStorage.appID + "/high/");
                                    connection = (HttpsURLConnection) url.openConnection();

                                    connection.setRequestMethod("GET");
                                    //UserAgentのセット
                                    connection.setRequestProperty("User-Agent", GPSysStorage.userAgent);
                                    connection.setConnectTimeout(60000);
                                    connection.setReadTimeout(60000);
                                    connection.connect();

                                    if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                                        LogUtil.e("GPPlayAssetDelivery", "connect error[" + connection.getResponseCode() + "]");
                                    } else {
                                        LogUtil.d("GPPlayAssetDelivery", "connect ok!");
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("GPPlayAssetDelivery", e.toString());
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                                //高画質リソース
                                _assetOD = _highAssets;
                                // The high set becomes the on-demand list before preDownload sizes
                                // it, on the executor thread.
                                preDownload();
                            }
                        });
                        executor.shutdown();
                    }
                });

                Bitmap bitmap10 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gpsdk_17_002);
                FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(
                        (int) (bitmap10.getWidth() * rate), (int) (bitmap10.getHeight() * rate));
                high.setLayoutParams(params11);
                ultraHigh.addView(high);

                //容量表示
                double sizeF2 = _highTotalSize / 1024f / 1024f / 1024f;
                TextView sizeText2 = new TextView(_activity);
                sizeText2.setText(String.format("%3.2f", sizeF2) + "GB");
                sizeText2.setTextColor(Color.WHITE);
                sizeText2.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                sizeText2.setPadding(0, 0, 0, (int) (75 * rate));
                sizeText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (12 * rate));
                FrameLayout.LayoutParams params12 = new FrameLayout.LayoutParams(
                        (int) (bitmap10.getWidth() * rate), (int) (bitmap10.getHeight() * rate));
                sizeText2.setLayoutParams(params12);
                ultraHigh.addView(sizeText2);

                //高画質外枠
                LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Copies the light box's top margin so both options are spaced alike.
                p2.topMargin = p1.topMargin;
                p2.gravity = Gravity.CENTER;
                ultraHigh.setLayoutParams(p2);
                buttonRegion.addView(ultraHigh);

                //補足
                TextView hosoku = new TextView(activity);
                hosoku.setText("※軽量版、高画質版どちらを選んでも演出数や演出内容に違いはありません");
                // Unlike the size labels, this text size keeps its fraction.
                hosoku.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * rate);
                hosoku.setTextColor(Color.WHITE);
                hosoku.setPadding((int) (10 * rate), (int) (30 * rate), (int) (10 * rate), (int) (30 * rate));
                buttonRegion.addView(hosoku);

                buttonRegion.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                break;
        }

        //メッセージあたり
        message.setText(titleText + "\n" + messageText);

        //追加
        dialog.addView(buttonRegion);

        //周囲パディング
        dialog.setPadding((int) (30 * rate), (int) (30 * rate), (int) (30 * rate), (int) (30 * rate));
        dialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //表示部分を修正
        _dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Android needs the no-title feature requested before setContentView. The transparent
        // window background leaves the layout's own background image as the visible frame.
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _dialog.setContentView(dialog);
        _dialog.show();
    }
}

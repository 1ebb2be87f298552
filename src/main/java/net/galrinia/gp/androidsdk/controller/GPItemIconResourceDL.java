/*
 * Downloads item icon resources over HTTPS and rebuilds them into local icon stores, on a
 * background thread, then reports the outcome on the main thread. execute starts a worker that
 * first clears per-entry error info. It then steps doInBackground through a mode machine: fetch
 * and open the common node file (mode 0), fetch and open the unique node file (mode 1), drop
 * entries already present (mode 2), download and resegment each remaining archive (mode 3), and
 * finish (mode 4). The caller must already have built the CSV list and the download list;
 * _downloadList is the caller's own list and shrinks as archives succeed. Any failure returns
 * early with an error status, which onPostExecute turns into a dialog instead of ending the
 * progress bar.
 */
package net.galrinia.gp.androidsdk.controller;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.net.ssl.HttpsURLConnection;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.csres.GPResCSVInfo;
import net.galrinia.gp.androidsdk.csres.node;
import net.galrinia.gp.androidsdk.csres.unpack;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * アイテムアイコンDL用クラス
 */
public class GPItemIconResourceDL  {
    // Activity
    private GPActivity _activity = null;

    // Downloaderのオブジェクトを格納する
    private GPResourceItemIconDownloader _IconDL = null;
    // csvから取得したアイコン情報を格納する
    private ArrayList<GPResCSVInfo> _uniqueList = null;
    // csvと既に取得済みのアイコン情報を比較して、ダウンロードする必要のあるアイコンを格納するリスト
    private ArrayList<GPResCSVInfo> _downloadList = null;
    // trueの場合はリトライとして処理する
    private boolean _retry = false;

    // unpackクラス
    private unpack unpackRegular = null;
    /**
     * unpackRegular serves the common store under Icon/common and unpackUnique the store under
     * Icon/<appCode>; each is opened on its node file in mode 0 or 1 before modes 2 and 3 use it.
     */
    private unpack unpackUnique = null;

    // ステータス
    private int status = GP_RESDL_STATUS_FIRSTRUN;
    /**
     * Only GP_RESDL_STATUS_END makes onPostExecute end the progress bar; every other value shows
     * the error dialog.
     */
    private static final int GP_RESDL_STATUS_END = 1;               // リソースDLが問題なく終了
    private static final int GP_RESDL_STATUS_ERROR_DLL = 2;         // リソースDLに失敗
    private static final int GP_RESDL_STATUS_ERROR_OPEN = 3;        // 圧縮ファイルのオープンに失敗
    private static final int GP_RESDL_STATUS_ERROR_RESEGMENT = 4;   // リソースの再編纂に失敗
    private static final int GP_RESDL_STATUS_FIRSTRUN = 0;          // 初回時
    private static final int GP_RESDL_STATUS_RETRY_INFO = 5;        // リトライ -- csvDL成功してアイコンリソースの有無をチェックしたところ欠落あり
    private static final int GP_RESDL_STATUS_RETRY_DLL = 6;         // リトライ -- リソースDL失敗

    // doInBackgroundの内部状態
    private int mode = 0;

    // doInBackground内のループを継続するためのフラグ.false=ループ処理を終了する
    private boolean isLoop = true;

    // 共通リソースのダウンロード・再編纂を行うかのフラグ
    private boolean _isCommon = false;
    // ユニークリソースのダウンロード・再編纂を行うかのフラグ
    private boolean _isUnique = false;

    // コンストラクタ
    // 予めcsvのDL/読み込み・既に取得済みのアイコンリソース情報との差分リストの作成(比較)は必ず行ってから呼び出す
    public GPItemIconResourceDL(GPActivity activity,
                                GPResourceItemIconDownloader downloader,
                                ArrayList<GPResCSVInfo> uniqueList,
                                ArrayList<GPResCSVInfo> downloadList,
                                boolean retry,
                                boolean isCommon,
                                boolean isUnique) {
        // The lists are kept as references, not copies, so entries removed in modes 2 and 3 also
        // disappear from the caller's lists.
        _activity = activity;
        _IconDL = downloader;

        _uniqueList = uniqueList;
        _downloadList = downloadList;

        _retry = retry;

        status = GP_RESDL_STATUS_FIRSTRUN;

        unpackRegular = new unpack();
        unpackUnique = new unpack();

        _isCommon = isCommon;
        _isUnique = isUnique;

        // Starting at mode 1 skips the common node fetch.
        if (!_isCommon) {
            // 共通アイコンリソースをDLしない場合はユニークアイコンのDL処理を実行
            mode = 1;
        }
    }

    public void execute() {
        // Each call gets a new single-thread executor; shutdown right after submit still lets the
        // queued task run, and the thread ends when it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AsyncMyself());
        executor.shutdown();
    }

    private class AsyncMyself implements Runnable {

        private String result;
        /**
         * Bound to the main looper so onPostExecute, which drives the progress bar or dialog, runs
         * on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            // Pre-processing and the whole download loop run on the worker thread; the result step
            // is posted only after doInBackground returns, whether normally or through an early
            // error return.
            onPreExecute();
            doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

    }


    // 前処理
    private void onPreExecute() {
        LogUtil.d("GPItemIconResourceDL", "onPreExecute");

        // 失敗とかで復活した場合、状態をリセットして動かすようにする
        for (int i = 0; i < _downloadList.size(); i++) {
            // Clearing stale error info lets entries that failed in an earlier run be processed
            // again.
            _downloadList.get(i)._resDLErrorInfo = null;
        }

        // status decides whether mode 2 prunes: only FIRSTRUN prunes, while RETRY_INFO still
        // fetches the node files in modes 0 and 1 but keeps the download list whole.
        if (!_retry) {
            status = GP_RESDL_STATUS_FIRSTRUN;
        } else {
            status = GP_RESDL_STATUS_RETRY_INFO;
        }
    }

    // 本処理
    private void doInBackground() {
        LogUtil.d("GPItemIconResourceDL", "doInBackground");

        // isLoop is cleared only in mode 4; every error leaves the method through return with
        // status already set.
        while (isLoop) {
            boolean found = false;
            int i = 0;

            switch (mode) {
                case 0:   // 共通アイコンのインフォ取得
                {
                    if (status == GP_RESDL_STATUS_FIRSTRUN || status == GP_RESDL_STATUS_RETRY_INFO) {
                        // ファイルがあれば削除する
                        File file = new File(_activity.getFilesDir() + "/Icon/common/" + "csresC.node.bin");
                        // Deleting first means an old copy cannot remain if the download below
                        // fails.
                        file.delete();

                        for (i = 0; i < _uniqueList.size(); i++) {
                            // CSVリストからCSV情報を取り出す(csresC.node.bin)
                            if (_uniqueList.get(i)._resName.contains("csresC.node.bin")) {
                                // ノード情報をダウンロードする
                                download(_uniqueList.get(i), true);

                                // The download result is not tested here; the step is judged only
                                // by whether open succeeds.
                                if (!unpackRegular.open(_activity.getFilesDir() + "/Icon/common/" + "csresC.node.bin")) {
                                    // エラー処理
                                    status = GP_RESDL_STATUS_ERROR_OPEN;
                                    return;
                                }

                                if (_isUnique) {
                                    // ユニークアイコンのDL処理も行う場合はユニークアイコンインフォのDL処理へ
                                    mode = 1;
                                } else {
                                    // 圧縮ファイルのオープンに成功したので、次の処理へ（リソースの再編纂）
                                    mode = 2;
                                }
                                found = true;
                                break;
                            }
                        }

                        // A CSV list with no csresC.node.bin entry also ends the run with
                        // ERROR_OPEN.
                        if (found == false) {
                            status = GP_RESDL_STATUS_ERROR_OPEN;
                            return;
                        }
                    }
                    break;
                }
                case 1: // ユニークアイコンのインフォ取得
                {
                    if (status == GP_RESDL_STATUS_FIRSTRUN || status == GP_RESDL_STATUS_RETRY_INFO) {
                        // ファイルがあれば削除する
                        File file = new File(_activity.getFilesDir() + "/Icon/" + GPInfoStorage.appCode + "/" + "csresU.node.bin");
                        file.delete();

                        for (i = 0; i < _uniqueList.size(); i++) {
                            // CSVリストからCSV情報を取り出す(csresU.node.bin)
                            if (_uniqueList.get(i)._resName.contains("csresU.node.bin")) {
                                // ノード情報をダウンロードする
                                download(_uniqueList.get(i), false);

                                if (!unpackUnique.open(_activity.getFilesDir() + "/Icon/" + GPInfoStorage.appCode + "/" + "csresU.node.bin")) {
                                    // エラー処理
                                    status = GP_RESDL_STATUS_ERROR_OPEN;
                                    return;
                                }
                                // 圧縮ファイルのオープンに成功したので、次の処理へ（リソースの再編纂）
                                mode = 2;
                                found = true;
                                break;
                            }
                        }

                        // Same rule when the CSV list has no csresU.node.bin entry.
                        if (found == false) {
                            status = GP_RESDL_STATUS_ERROR_OPEN;
                            return;
                        }
                    }
                    break;
                }
                case 2: // 不要なリソースをダウンロードリストから外す
                {
                    // Pruning happens only on a first run; on a retry mode 2 goes straight to mode
                    // 3 with the list unchanged.
                    if (status == GP_RESDL_STATUS_FIRSTRUN) {
                        if (_isCommon) {
                            // ダウンロード不要なリソースを探してリストから外す。
                            node node = unpackRegular.check(_activity.getFilesDir().getAbsolutePath() + "/Icon/" + "common");
                            // check examines the files already stored under Icon/common; a null
                            // node leaves the list as it is.
                            if(node != null) {
                                // Example: segment_begin 12 gives "resC00012.bin", the naming the
                                // CSV list uses for common archives.
                                String filename = String.format("resC%05d.bin", node.segment_begin());

                                for (i = 0; i < _uniqueList.size(); i++) {
                                    if (filename.equals(_uniqueList.get(i)._resName)) {
                                        found = true;
                                        break;
                                    }
                                }

                                // Only when that name is in the CSV list: entries ahead of it in
                                // _downloadList, up to but not including the match, are dropped
                                // unless they are resU archives, which belong to the unique store.
                                // If the name never appears in _downloadList, every non-resU entry
                                // is removed.
                                if (found == true) {
                                    // 一致するファイルより前にあるリソースをダウンロードリストから外す。
                                    for (i = 0; i < _downloadList.size(); i++) {
                                        if (filename.equals(_downloadList.get(i)._resName)) {
                                            break;
                                        }

                                        // resUでなければDLしない。
                                        if (!_downloadList.get(i)._resName.contains("resU")) {
                                            _downloadList.remove(_downloadList.get(i));
                                            // Step back so the element that shifted into this
                                            // index is not skipped.
                                            i -= 1;
                                        }
                                    }
                                }
                            }
                        }

                        if (_isUnique) {
                            // ダウンロード不要なリソースを探してリストから外す。
                            node node = unpackUnique.check(_activity.getFilesDir().getAbsolutePath() + "/Icon/" + GPInfoStorage.appCode);
                            if(node != null) {
                                String filename = String.format("resU%05d.bin", node.segment_begin());

                                // Reset because the common pass above may have left found true.
                                found = false;
                                for (i = 0; i < _uniqueList.size(); i++) {
                                    if (filename.equals(_uniqueList.get(i)._resName)) {
                                        found = true;
                                        break;
                                    }
                                }

                                // Mirror of the common rule: entries before the matching resU name
                                // are dropped unless they are resC archives.
                                if (found == true) {
                                    // 一致するファイルより前にあるリソースをダウンロードリストから外す。
                                    for (i = 0; i < _downloadList.size(); i++) {
                                        if (filename.equals(_downloadList.get(i)._resName)) {
                                            break;
                                        }

                                        // resCでなければDLしない。
                                        if (!_downloadList.get(i)._resName.contains("resC")) {
                                            _downloadList.remove(_downloadList.get(i));
                                            i -= 1;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    mode = 3;
                    break;
                }
                case 3: // resリソースのDL/再編纂
                {
                    // The loop walks a copy because each successful entry is removed from
                    // _downloadList inside it.
                    ArrayList<GPResCSVInfo> downLoadWork = new ArrayList<GPResCSVInfo>() ;

                    for (i = 0; i < _downloadList.size(); i++) {
                        downLoadWork.add(_downloadList.get(i));
                    }

                    for (i = 0; i < downLoadWork.size(); i++) {
                        // CSV情報からダウンロードするリソースファイル情報を取り出す。
                        GPResCSVInfo resDlInfo = downLoadWork.get(i);
                        String downLoadDir = _activity.getFilesDir() + "/Icon/common/";
                        String downLoadAfterFileName = resDlInfo._resName;
                        boolean isCommon = true;

                        // The name decides the store: names containing resU go to Icon/<appCode>,
                        // all others to Icon/common, and the matching unpack instance rebuilds
                        // them.
                        if (downLoadAfterFileName.contains("resU")) {
                            // ユニークアイコンアイコンリソースの場合は保存先ディレクトリをアプリIDにする
                            isCommon = false;
                            downLoadDir = _activity.getFilesDir() + "/Icon/" + GPInfoStorage.appCode + "/";
                        }

                        String downLoadfullPath = downLoadDir + resDlInfo._resName;

                        // 既に不完全でダウンロードしているファイルが存在すれば消す
                        File file = new File(downLoadfullPath);
                        // A partial file left by an interrupted run is removed before fetching
                        // again.
                        if (file.exists()) {
                            file.delete();
                        }

                        // The first failed download stops the whole run; entries already processed
                        // stay removed from _downloadList, so a retry fetches only the rest.
                        if (!download(downLoadWork.get(i), isCommon)) {
                            // ステータスエラー
                            status = GP_RESDL_STATUS_ERROR_DLL;
                            return;
                        }

                        if (isCommon) {
                            // リソースファイルを再編成
                            if (!unpackRegular.resegmentation(downLoadfullPath,
                                    _activity.getFilesDir().getAbsolutePath() + "/Icon/common",
                                    false)) {
                                // 失敗
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation failure:" + resDlInfo._resName);
                                status = GP_RESDL_STATUS_ERROR_RESEGMENT;
                                return;
                            } else {
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation success:" + resDlInfo._resName);
                                // Progress adds the CSV file size, not the bytes received; the
                                // shifted value is in KiB, e.g. 3,145,728 bytes accumulated gives
                                // 3,145,728 >> 10 = 3072.
                                _IconDL.set_nowDownloadCnt(_IconDL.get_nowDownloadCnt() + resDlInfo._filesize);
                                _IconDL.set_nowProgressCnt((int) (_IconDL.get_nowDownloadCnt() >> 10));
                                _IconDL.updateProgressBar();
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation downloadCount:" + _IconDL.get_nowDownloadCnt());
                                // Removing the entry marks it done for the caller; the archive
                                // file is then deleted because its contents are now in the store.
                                _downloadList.remove(resDlInfo);
                                file.delete();
                            }
                        } else {
                            // リソースファイルを再編成
                            if (!unpackUnique.resegmentation(downLoadfullPath,
                                    _activity.getFilesDir().getAbsolutePath() + "/Icon/" + GPInfoStorage.appCode,
                                    false)) {
                                // 失敗
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation failure:" + resDlInfo._resName);
                                status = GP_RESDL_STATUS_ERROR_RESEGMENT;
                                return;
                            } else {
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation success:" + resDlInfo._resName);
                                // Same progress and clean-up steps as the common branch.
                                _IconDL.set_nowDownloadCnt(_IconDL.get_nowDownloadCnt() + resDlInfo._filesize);
                                _IconDL.set_nowProgressCnt((int) (_IconDL.get_nowDownloadCnt() >> 10) );
                                _IconDL.updateProgressBar();
                                LogUtil.d(getClass().getSimpleName(), "2.resegmentation downloadCount:" + _IconDL.get_nowDownloadCnt());
                                _downloadList.remove(resDlInfo);
                                file.delete();
                            }
                        }

                    }

                    mode = 4;
                    break;
                }
                case 4:
                {
                    // Reaching this mode is the only way status becomes END.
                    status = GP_RESDL_STATUS_END;
                    isLoop = false;
                    break;
                }
            }
        }
    }

    /**
     * Fetches info._url into Icon/common/ or Icon/<appCode>/ under info._resName, replacing any
     * existing file. It returns true only after a 200 response whose body was fully written and
     * flushed; any other status code or any exception yields false.
     */
    private boolean download(GPResCSVInfo info, boolean isCommon){
        String dlFilePath = "";

        if(!isCommon) {
            dlFilePath = "/" + GPInfoStorage.appCode + "/";
        } else {
            dlFilePath = "/common/";
        }

        HttpsURLConnection connection = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean successflag = false;
        try {
            URL targetUrl = new URL(info._url);
            // The cast needs an https URL; any other scheme throws ClassCastException, which the
            // outer catch turns into a false result.
            connection = (HttpsURLConnection) targetUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", GPSysStorage.userAgent);
            // Sixty-second limits apply to connecting and to each read.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try {
                    byte[] buffer = new byte[4 * 1024];
                    // 初回は保存先フォルダがまだない
                    new File(_activity.getFilesDir() + "/Icon" + dlFilePath).mkdirs();
                    fos = new FileOutputStream(_activity.getFilesDir() + "/Icon" + dlFilePath + info._resName, false);
                    bos = new BufferedOutputStream(fos);
                    InputStream is = connection.getInputStream();

                    // Copies in 4 KiB chunks until read returns -1 at end of stream.
                    while (true) {
                        int readByte = is.read(buffer, 0, buffer.length);
                        if (readByte == -1) {
                            break;
                        }
                        bos.write(buffer, 0, readByte);
                    }
                    bos.flush();

                    // Closed here and again in finally; errors from either close are ignored.
                    try {
                        fos.close();
                        bos.close();
                    } catch (Exception e) {
                    }
                    successflag = true;
                } catch (Exception e) {
                    LogUtil.e("GPItemIconResourceDL_download_1", e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.e("GPItemIconResourceDL_2", e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }

            // Disconnect on every path, failures included, so the connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return successflag;
    }

    // リソースのサイズとCRCをチェックする
    // 一致する場合はtrueを返す
    // 一致しない場合はfalseを返す
    // ファイル自体が存在しない場合もfalseを返す
    private boolean checkResource(String fullPath, GPResCSVInfo info) {
        File file = new File(fullPath);

        if (!file.exists()) {
            return false;
        }

        // File size and a CRC32 over the whole file are compared with the CSV values.
        long filesize = file.length();

        FileInputStream inputStream = null;
        CheckedInputStream cheked = null;
        long crc = 0;
        try {
            inputStream = new FileInputStream(file);
            cheked = new CheckedInputStream(inputStream, new CRC32());
            byte[] buf = new byte[1024];
            // Reading through CheckedInputStream feeds every byte into the CRC32; the buffer
            // contents themselves are discarded.
            while (cheked.read(buf) >= 0) { }
            crc = cheked.getChecksum().getValue();
        } catch (Exception e) {
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }

            if (cheked != null) {
                cheked.close();
            }
        } catch (Exception e) {
        }

        // A CRC of 0 counts as failure, so a read error (crc stays 0) or an empty file returns
        // false before the CSV values are compared.
        if (0 == crc || 0 == filesize) {
            return false;
        } else if (info._filesize != filesize) {
            LogUtil.d(getClass().getSimpleName(), "file size mismatch");
            return false;
        }else if (info._crc != crc) {
            LogUtil.d(getClass().getSimpleName(), "file crc mismatch["+crc+","+info._crc+"]");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on the main thread; status alone decides between ending the progress bar and showing
     * dialog type 4 through the downloader.
     */
    private void onPostExecute(String result) {
        LogUtil.d("GPItemIconResourceDL", "onPostExecute");

        if (status == GP_RESDL_STATUS_END) {
            _IconDL.endProgressBar();
        } else {
            _IconDL.createDialog(_activity, 4);
        }
    }

}

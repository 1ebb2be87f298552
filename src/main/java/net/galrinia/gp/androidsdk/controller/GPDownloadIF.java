/*
 * Lets the download screen ask whether a download is needed, run it for a directory, finish it and
 * poll its progress.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * ダウンロード画面(GPDownloadScene)が使うダウンローダの共通インターフェース。
 * 進捗の件数はバイト、プログレスの値はKiB。
 */
public interface GPDownloadIF {
	/** ダウンロード処理(resDownload)が要るか */
	boolean isResDownload();
	/** ダウンロード処理。directoryはファイルの置き場所 */
	void resDownload(String directory);
	/** ダウンロード終了(シミュレータ画面に移る前) */
	void endDownload();
	long getNowDownloadCount();
	long getMaxDownloadCount();
	int getNowProgressCount();
	int getMaxProgressCount();
	/** 今回のダウンロードを始めた時点の進捗(KiB) */
	int getStartwDownloadCount();
}

package net.galrinia.gp.androidsdk.csres;

/**
 * リソースCSVの1行(リソース名, URL, サイズ, CRC, ダウンロードエラー情報)
 */
public class GPResCSVInfo {
	public String _resName;
	public String _url;
	public long _filesize;
	public long _crc;
	/** ダウンロード失敗時の情報。やり直す前にnullに戻す */
	public String _resDLErrorInfo;
}

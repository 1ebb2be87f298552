/*
 * Collects app-wide compile-time switches and constants. They cover client checks, version and
 * debug displays, the debug root, offline and download bypasses, a resolution limit, test-site use
 * and Java add-ons, plus resource, series and OBB version numbers. Every boolean flag here is
 * false, so each feature it turns on is off in this configuration.
 */
package defines;

/**
 * アプリ設定定義
 */
public class AppDef
{
	/** SDK UserCheck確認を行う */
	public static final boolean	IS_CLIENT_CHK	= false;

	/** ヘッダーバージョン表示 */
	public static final boolean IS_VERSION_DISP	= false;

	/** デバッグLOG表示する */
	public static final boolean IS_LOG_DISP		= false;
	/** デバッグFPS表示する */
	public static final boolean IS_FPS_DISP		= false;
	/** デバッグルートを使う */
	public static final boolean IS_DEBUG_ROOT	= false;
	/** 通信処理を行わないモード(TRUEの場合オフライン状態となります) */
	public static final boolean IS_NO_COMMUNICATE = false;
	/** ダウンロード処理を行わないモード(TRUEの場合ダウンロード状態を通過します) */
	public static final boolean IS_NO_DL		= false;
	/** ダウンロードのスキップを行うか */
	public static final boolean IS_SKIP_DOWNLOAD= false;
	/** 解像度制限を行う */
	public static final boolean ASPECT_480x850	= false;

	/** GPPackageAccess用のパブリックキー */
	public static final String	PUBLIC_KEY		= "";
	/** テスト用GPPackageAccess用のパブリックキー */
	public static final String	PUBLIC_KEY_TEST	= "";
	
	/** AppID */
	public static final String  APPID			= "";
	
	/** AppID宣言 */
	private static final String APPID_TAIKEN = "";
	private static final String APPID_SEIHIN = "";

	/** テストサイトを使用する */
	public static final boolean IS_TESTSITE		= false;
	
	/** リソースバージョン */
	public static final int RESOURCE_VERSION	= 100;
	/** シリーズID */
	public static final int SERIESID	= 0;
	/** Javaアドオンを使用するか */
	public static final boolean IS_ADDON_JAVA = false;

	/** OBBバージョン */
	public static final int OBB_VER = 2;
}

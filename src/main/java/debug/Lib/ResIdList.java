package debug.Lib;

/** リソースＩＤリスト
 *  デバッグで使うIDを定義する
 */
public interface ResIdList
{
			/** ID_SDIP開始ID */
	public static final int ID_SDIP_BASE				   = 0x6FFFA000;

			/** 戻るボタン */
	public static final int BUTTON_ID_RETURN			   = 0x6FFF0001;

			/** デバッグルートメインユーティリティ表示 */
	public static final int ID_DEBUG_ROOT_TOGGLE_MAIN	   = 0x6FFF0002;
			/** デバッグルートポーズユーティリティ表示 */
	public static final int ID_DEBUG_ROOT_TOGGLE_PAUSE	   = 0x6FFF0003;
			/** デバッグルートパッド左ボタン */
	public static final int ID_DEBUG_ROOT_BUTTON_LEFT	   = 0x6FFF0004;
			/** デバッグルートパッド選択ボタン */
	public static final int ID_DEBUG_ROOT_BUTTON_SELECT    = 0x6FFF0005;
			/** デバッグルートパッド右ボタン */
	public static final int ID_DEBUG_ROOT_BUTTON_RIGHT     = 0x6FFF0006;
			/** デバッグルートデバッグメニュー表示切替 */
	public static final int ID_DEBUG_ROOT_TOGGLE_DEBUG_SELECT   = 0x6FFF0007;

}

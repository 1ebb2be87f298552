package net.galrinia.gp.androidsdk.controller;

/**
 * コントローラからエンジンの状態を問い合わせるI/F（アプリが実装する）
 */
public interface GPControllerResponseIF {
	/** ゲーム中（ベットからリール停止まで）か */
	boolean isGPPlaying();
	/** リールが回っているか（ボーナスカットパネルの表示条件） */
	boolean isQuickMove();
}

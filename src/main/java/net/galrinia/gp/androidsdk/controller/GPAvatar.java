/*
 * Process-wide singleton holding the equipped avatar id and its item effect code, which
 * GPController reads. Every accessor locks the same instance, so setAvatar changes both fields
 * together as far as any single accessor sees. Only codes 1102 and 1101 are tested.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * 装着中のアバター（アバターIDと、アバターが持つアイテム効果の種別）
 * アイテム効果の種別はアイテム種別と同じ値: 1100 ボーナスカット、1101 ノンストップ、1102 マスター（達人）、
 * 1103 ブレイク、1400 天皇、1401 覚醒、0 効果なし。
 */
public class GPAvatar {

	private static final GPAvatar _ins = new GPAvatar();

	private int _avatarId;
	private int _itemStatus;

	public static GPAvatar getIns() { return _ins; }

	/** 装着中のアバターを設定する（サーバ応答から） */
	public synchronized void setAvatar(int avatarId, int itemStatus) {
		_avatarId = avatarId;
		_itemStatus = itemStatus;
	}

	public synchronized int getAvatarId() { return _avatarId; }
	public synchronized int getItemStatus() { return _itemStatus; }

	/** マスターオートプレイのアバターか */
	public synchronized boolean isMaster() { return _itemStatus == 1102; }

	/** ノンストップオートプレイのアバターか */
	public synchronized boolean isNonStop() { return _itemStatus == 1101; }
}

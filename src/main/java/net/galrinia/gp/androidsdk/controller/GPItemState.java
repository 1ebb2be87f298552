/*
 * Fields are plain and unsynchronized. clone copies the four fields shallowly, so later setter
 * calls on either copy leave the other unchanged, while the GPItem and the effect value stay
 * shared.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * ジャンルごとのアイテム使用状態（使用中フラグ、使用中アイテム、エフェクト状態、残り時間）
 * @param <T> エフェクト状態の型
 */
public class GPItemState<T extends GPEffectState> implements Cloneable {

	private boolean _using;
	private GPItem _item;
	private T _effectState;
	/** 残り時間(ms)。時間制アイテムのみGPControlItemThreadが更新する */
	private long _remainTime;

	/**
	 * The effect state starts as the given value, while using is false, item is null and remaining
	 * time is 0.
	 */
	public GPItemState(T initialEffectState) {
		_effectState = initialEffectState;
	}

	public boolean isUsing() { return _using; }
	public void setUsing(boolean using) { _using = using; }

	public GPItem getItem() { return _item; }
	public void setItem(GPItem item) { _item = item; }

	public T getEffectState() { return _effectState; }
	public void setEffectState(T effectState) { _effectState = effectState; }

	public long getRemainTime() { return _remainTime; }
	public void setRemainTime(long remainTime) { _remainTime = remainTime; }

	/**
	 * 表示用のコピー（アイテム自体は共有する）
	 */
	@SuppressWarnings("unchecked")
	@Override
	public GPItemState<T> clone() {
		try {
			return (GPItemState<T>)super.clone();
		} catch (CloneNotSupportedException e) {
			// Cloneableを実装しているので起きない
			throw new AssertionError(e);
		}
	}
}

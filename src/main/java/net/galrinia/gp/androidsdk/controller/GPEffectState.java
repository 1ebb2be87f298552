package net.galrinia.gp.androidsdk.controller;

/**
 * アイテムのエフェクト状態を表すenumの目印（GPItemStateの型引数）
 */
public interface GPEffectState {
}

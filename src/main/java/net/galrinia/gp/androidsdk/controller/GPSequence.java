package net.galrinia.gp.androidsdk.controller;

/**
 * 複数段の通信手順（購入確定・アイテム使用確定）の目印。
 * FP では確定の通信を発行しないため、中身は持たない。
 */
public class GPSequence {
}

// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackManager.
// getPackLocation returns the pack's folder as a String (the real one returns AssetPackLocation;
// GPPlayAssetDelivery reads it as a String and only tests it for null).
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {
	/** 入っているパックのフォルダ。入っていなければnull */
	String getPackLocation(String packName);
	Task<AssetPackStates> getPackStates(List<String> packNames);
	Task<AssetPackStates> fetch(List<String> packNames);
	Task<Void> removePack(String packName);
	void registerListener(AssetPackStateUpdateListener listener);
	/** 結果はActivity.RESULT_OKかRESULT_CANCELED */
	Task<Integer> showCellularDataConfirmation(Activity activity);
}

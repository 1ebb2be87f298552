// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackStateUpdateListener.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
	void onStateUpdate(AssetPackState state);
}

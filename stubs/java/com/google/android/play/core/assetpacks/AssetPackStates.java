// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackStates.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public abstract class AssetPackStates {
	public abstract Map<String, AssetPackState> packStates();
}

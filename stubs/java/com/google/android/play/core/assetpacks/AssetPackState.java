// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackState.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackState {
	public abstract String name();
	/** AssetPackStatusの値 */
	public abstract int status();
	public abstract long bytesDownloaded();
	public abstract long totalBytesToDownload();
}

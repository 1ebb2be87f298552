/*
 * A static registry of the item popup that is currently open. GPItemViewSub registers and
 * unregisters through open and close, and other code uses getInstance and panelUpDate to rebuild
 * the popup's rows on the main thread.
 */
package net.galrinia.gp.androidsdk.material;

import android.os.Looper;

import net.galrinia.gp.androidsdk.GPActivity;

/**
 * 開いているアイテムポップアップ（GPItemViewSub）の窓口
 */
public class GPItemView {

	private static GPItemView _instance;

	private final GPItemViewSub _sub;

	private GPItemView(GPItemViewSub sub) {
		_sub = sub;
	}

	/**
	 * @return 開いているアイテムポップアップ（閉じていればnull）
	 */
	public static synchronized GPItemView getInstance() {
		return _instance;
	}

	static synchronized void open(GPItemViewSub sub) {
		_instance = new GPItemView(sub);
	}

	static synchronized void close(GPItemViewSub sub) {
		// Clears only when the closing sub-view is the registered one, so a late close from an
		// older popup leaves a newer one in place.
		if (_instance != null && _instance._sub == sub) _instance = null;
	}

	/**
	 * 所持アイテムの行をGPPlayStorageから作り直す（どのスレッドからでも可）
	 */
	public void panelUpDate() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			_sub.fill();
		} else {
			GPActivity.getHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					_sub.fill();
				}
			});
		}
	}
}

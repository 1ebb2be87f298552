/*
 * Base activity that owns one GPController and swaps the visible GPScene, passing lifecycle calls
 * and MENU/BACK keys to whichever scene is current. A static main-looper Handler and a static
 * reference to the most recently created activity let off-UI-thread code such as GPMyDialog reach
 * the UI. onDestroy clears that reference only if it still points at this instance. initController
 * must run before getController returns a controller. setScene needs a non-null scene, so
 * startSimulatorScene depends on a subclass overriding createSimulatorScene.
 */
package net.galrinia.gp.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPControllerListenerIF;
import net.galrinia.gp.androidsdk.controller.GPControllerResponseIF;

/**
 * シミュレータアプリの基底アクティビティ。コントローラと現在のシーンを持つ
 */
public class GPActivity extends Activity {
	private static Handler _handler;
	private static GPActivity _currentActivity;

	private GPController _controller;
	private GPScene _scene;
	private GPScene _simulatorScene;
	/**
	 * True only between onResume and onPause; GPController's panel redraw polls it to put off
	 * redraws while the activity is in the background.
	 */
	private boolean _isCurrent = false;

	/**
	 * Created lazily on the first call and shared by every instance; it is bound to the main
	 * looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	public static Handler getHandlerInstance() {
		if (_handler == null) {
			_handler = new Handler(Looper.getMainLooper());
		}
		return _handler;
	}

	static GPActivity getCurrentActivity() {
		return _currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_currentActivity = this;
	}

	/** コントローラを生成する(アプリのonCreateから呼ぶ) */
	protected void initController(GPControllerListenerIF listener, GPControllerResponseIF response) {
		_controller = new GPController(this, listener, response);
	}

	public GPController getController() {
		return _controller;
	}

	public GPScene getScene() {
		return _scene;
	}

	public GPScene getSimulatorScene() {
		return _simulatorScene;
	}

	/** シーンを切り替える。前のシーンを解放し、新しいシーンのViewを表示して初期化する */
	public void setScene(GPScene scene) {
		// The outgoing scene is freed before the new view replaces it as content.
		if (_scene != null) {
			_scene.onFree();
		}
		_scene = scene;
		View view = scene.getView(this);
		// A scene may hand back a view still attached to an earlier parent, and Android rejects
		// adding a child that already has a parent, so the view is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		setContentView(view);
		// onInit runs only after the view is the content view, so the scene can already reach its
		// views.
		scene.onInit();
	}

	/** アプリのシミュレータシーンを生成して表示する(ダウンロード終了時) */
	public void startSimulatorScene() {
		_simulatorScene = createSimulatorScene();
		setScene(_simulatorScene);
	}

	/** アプリがシミュレータシーンを返す */
	protected GPScene createSimulatorScene() {
		return null;
	}

	public boolean isCurrent() {
		return _isCurrent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isCurrent = true;
		if (_scene != null) _scene.onResume();
	}

	@Override
	protected void onPause() {
		// The flag is cleared and the scene paused before super.onPause, the reverse of onResume's
		// order.
		_isCurrent = false;
		if (_scene != null) _scene.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GPMyDialog.dismissAll();
		if (_controller != null) _controller.onDestroy();
		// Cleared only if it is still this instance, because a newer activity's onCreate may
		// already have replaced it.
		if (_currentActivity == this) _currentActivity = null;
		super.onDestroy();
	}

	/** MENU・BACKキーを現在のシーンに渡す */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		// Only MENU and BACK are intercepted, and only while a scene is set; every other key goes
		// through the default dispatch.
		if (_scene != null && (code == KeyEvent.KEYCODE_MENU || code == KeyEvent.KEYCODE_BACK)) {
			boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
			boolean handled;
			if (code == KeyEvent.KEYCODE_MENU) {
				// Any action other than ACTION_DOWN is passed to the scene as an up.
				handled = down ? _scene.onMenuKeyDown() : _scene.onMenuKeyUp();
			} else {
				handled = down ? _scene.onBackKeyDown() : _scene.onBackKeyUp();
			}
			if (handled) return true;
			// A BACK the scene leaves unconsumed goes to onBackPressed once a press, on its first
			// down (a dialog the scene opens takes the up), never to Android's default, which ends
			// the activity.
			if (code == KeyEvent.KEYCODE_BACK) {
				if (down && event.getRepeatCount() == 0) onBackPressed();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// チャット: このアプリではチャットを使わない(GPInfoStorage.useChatは常にfalse)
	public View setChatView() {
		return new View(this);
	}

	public View setChatBtn() {
		View btn = new View(this);
		btn.setVisibility(View.GONE);
		return btn;
	}

	public void chatOff() {
	}

	public void getChatAccount() {
	}

	/** チャットの未読件数の取得(チャットなしのため取得するものがない) */
	public void getUnread() {
	}
}

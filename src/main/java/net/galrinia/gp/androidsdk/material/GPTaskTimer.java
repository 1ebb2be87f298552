/*
 * Runs a self-reposting tick on the main handler that scrolls the marquee while
 * GPMarqueeMessage.drawFlag is set. While scrolling, it refreshes the control panel at most once
 * per completed draw, and it redraws the panel once when the marquee ends. setTimer must run
 * before any tick, and setRefresh must be called after each panel draw.
 */
package net.galrinia.gp.androidsdk.material;

import android.os.Handler;
import android.os.SystemClock;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.controller.GPMarqueeMessage;

/**
 * テロップ(GPMarqueeMessage)を流すタイマー. メインスレッドのハンドラで一定周期に動き、
 * テロップ表示中は前のフレームの描画が済むたびにスクロールさせてコントロールパネルを描き直す.
 */
public class GPTaskTimer {

	private static Handler _handler;
	private static int _period = 25;
	private static boolean _running = false;
	/** 前回要求した描画が済んだか(setRefresh で立つ). */
	private static boolean _drawn = true;
	/** 前回の周期でテロップが表示中だったか. */
	private static boolean _marquee = false;
	/** 描画待ちの周期数(画面に出ていない間も止まらないように). */
	private static int _wait = 0;
	private static final int WAIT_MAX = 8;

	/**
	 * Reposts itself only while _running, so stop ends the chain after at most the current tick.
	 */
	private static final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			if (!_running) return;
			onTick();
			_handler.postDelayed(this, _period);
		}
	};

	/**
	 * タイマーを開始する.
	 * @param period	周期(ms)
	 * @param delay	最初の周期までの待ち(ms)
	 */
	public static void setTimer(int period, int delay) {
		_handler = GPActivity.getHandlerInstance();
		// Removes any pending tick, so repeated setTimer calls never run two chains.
		_handler.removeCallbacks(_tick);
		_period = Math.max(1, period);
		_running = true;
		_drawn = true;
		_marquee = false;
		_handler.postDelayed(_tick, Math.max(0, delay));
	}

	/** タイマーを止める. */
	public static void stop() {
		_running = false;
		if (_handler != null) _handler.removeCallbacks(_tick);
	}

	/** パネルの描画が済んだ(GPControlPanel.onDraw から). */
	public static void setRefresh() {
		_drawn = true;
	}

	private static void onTick() {
		GPControlPanel panel = GPControlPanel.getInstance();
		if (panel == null) return;
		if (GPMarqueeMessage.drawFlag) {
			_marquee = true;
			// Proceeds when the last frame was drawn or, if no draw arrives, after WAIT_MAX ticks;
			// with a 25 ms period that is 200 ms.
			if (_drawn || ++_wait >= WAIT_MAX) {
				_drawn = false;
				_wait = 0;
				// スクロール量は前回のスクロールからの経過時間で決まる
				GPMarqueeMessage.scrollFlag = true;
				panel.onRefresh();
				if (GPMarqueeMessage.RefreshTime != 0) GPMarqueeMessage.RefreshTime = SystemClock.uptimeMillis();
				panel.invalidate();
			}
		} else if (_marquee) {
			// テロップが終わったので帯を消す
			_marquee = false;
			panel.panelUpDate();
		}
	}
}

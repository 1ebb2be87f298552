/*
 * Measures this app's receive rate from the platform's per-UID received-byte counter. start()
 * records the counter and schedules a sample once per second on a single background thread. Each
 * sample pushes the bytes received since the previous read onto the front of a 10-slot history.
 * The rate methods average the newest run of positive samples. stop() shuts the executor down, so
 * a later start() on the same instance is rejected.
 */
package net.galrinia.googleplay.xapk;

import android.net.TrafficStats;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * ダウンロードスピード計測
 *
 */
public final class XapkDownloadSpeed
{
	long _start;
	long _bytes;
	long _start_old;
	long _bytes_old;

	int[] webSpeedList = new int[10];

	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> future;

	int myUid = android.os.Process.myUid();

	public XapkDownloadSpeed()
	{
		scheduler = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * スタート
	 */
	public void start()
	{
		_start = System.currentTimeMillis(); // msec
		_bytes = getWebCounter();

		future = scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run()
			{
				addWebSpeed();
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}


	/**
	 * 終了
	 */
	public void stop()
	{
		scheduler.shutdown();
	}

	/**
	 * Web速度の計測
	 */
	private synchronized void addWebSpeed()
	{
		// Shifts the history one slot older and drops the oldest sample.
		for (int i = webSpeedList.length - 1; i > 0; i--)
		{
			webSpeedList[i] = webSpeedList[i - 1];
		}
		long bytes = getWebCounter();
		webSpeedList[0] = (int) (bytes - _bytes);
		_bytes = bytes;
	}

	/**
	 * @return byte/sec
	 */
	private synchronized long bytePerSec()
	{
		int i;
		int sum = 0;
		for (i = 0; i < webSpeedList.length; i++)
		{
			// Stops at the first sample that is not positive, so a pause in traffic limits the
			// average to the samples after it. For example, {3000, 1000, 0, 5000} averages 3000
			// and 1000 to 2000.
			if (webSpeedList[i] > 0)
				sum += webSpeedList[i];
			else
				break;
		}
		// If the newest sample is not positive, i stays 0 and the rate is 0 rather than a division
		// by zero.
		return i != 0 ? sum / i : 0;
	}

	/**
	 * @return wifi&3g received bytes
	 */
	private long getWebCounter()
	{
        return TrafficStats.getUidRxBytes(myUid);
	}

	/**
	 * @return Kilobyte/sec
	 */
	public float kilobytePerSec()
	{
		return (float) bytePerSec() / 1024;
	}

	/**
	 * @return Megabyte/sec
	 */
	public float megabytePerSec()
	{
		return (float) bytePerSec() / 1024 / 1024;
	}

	/**
	 * @return kb/s or mb/s
	 */
	@Override
	public String toString()
	{
		float kb = kilobytePerSec();
		// Above 2048 KB/s the text switches to whole megabytes, so 3072 KB/s gives "3mb/s". A rate
		// of 0 gives "0b/s".
		if(kb > 2048)
		{
			float mb = kb / 1024;
			return String.format("%.0f", mb) + "mb/s";
		}
		else if(kb > 0)
		{
			return String.format("%.2f", kb) + "kb/s";
		}

		return "0b/s";
	}
}

/*
 * Runs the watchdog that the class comment describes. The constructor starts a HandlerThread that
 * performs each check and a separate thread that loads the stored reboot count. start() posts the
 * first check one second later, and every check posts the next one an hour after it finishes, so
 * the loop runs for the life of the process. checkCount lives only in memory. rebootCount is
 * public and is kept as one byte in the private file "reboot_count".
 */
package com.example.autostartservice;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hourly network watchdog. While the network is up it backs up the supplicant config and clears
 * the reboot count; while it is down it turns Wi-Fi off and on again, and after 12 failed checks it
 * restores the backed-up config and asks the device to reboot (with no backup it sets rebootCount
 * to Integer.MAX_VALUE instead).
 */
public class CheckWifi
{
	private Context context;
	/**
	 * 3,600,000 ms is one hour between checks.
	 */
	private final int delayMillis = 3600000;
	private Handler mHandler;
	/**
	 * Static, so it is shared by every instance. In the shown code it is only ever incremented,
	 * never reset.
	 */
	private static int checkCount;
	private static final int MAX_COUNT = 12;

	private static String ACTION_REBOOT = "com.linux.vshow.reboot";
	private static String src_path = "/data/misc/wifi/wpa_supplicant.conf";
	private static String backup_file = "wpa_supplicant.conf";
	public static int rebootCount;

	public CheckWifi(Context context)
	{
		this.context = context;
		HandlerThread mHandlerThread = new HandlerThread("CheckWifi");
		mHandlerThread.start();
		new Thread() {
			@Override
			public void run()
			{
				// Loaded off the handler thread. A check that runs before this read finishes can
				// have its value replaced.
				rebootCount = readRebootCounts();
			};
		}.start();

		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// On a good check the supplicant config is backed up, and the count is reset to 0
				// and persisted.
				if (Tool.isNetworkAvailable(CheckWifi.this.context))
				{
					checkBackup();
					rebootCount = 0;
					saveRebootCounts(rebootCount);
				} else
				{
					restartWifi();
					checkCount++;
					checkReboot();
				}
				// Rescheduling at the end makes the check periodic. It runs on the HandlerThread,
				// so the sleeps in restartWifi and reboot do not block the UI thread.
				mHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		};

	}

	private void restartWifi()
	{
		Toast.makeText(context, R.string.restarting_WiFi, Toast.LENGTH_LONG).show();
		disableWifi();
		try
		{
			// Short pause so the off request is issued before Wi-Fi is switched back on.
			Thread.sleep(300L);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		enableWifi();
	}

	private void checkReboot()
	{
		// With MAX_COUNT 12 and hourly checks, the twelfth consecutive failure comes about 11
		// hours after the first check. Because checkCount is not reset, every failed check after
		// that also lands here.
		if (checkCount >= MAX_COUNT)
		{
			if (!recoveryWifiCfg())
			{
				// Marks that no backup existed, so no reboot is requested. The value is not
				// persisted.
				rebootCount = Integer.MAX_VALUE;
			} else
			{
				// The incremented count is saved before the reboot broadcast, so it survives the
				// restart.
				saveRebootCounts(++rebootCount);
				reboot();
			}
		}
	}

	private void checkBackup()
	{
		backupWifiCfg();
	}

	private int readRebootCounts()
	{
		try
		{
			FileInputStream fis = context.openFileInput("reboot_count");
			// read() returns a single byte from 0 to 255, or -1 when the file is empty.
			int count = fis.read();
			fis.close();
			return count;

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	private void saveRebootCounts(int count)
	{
		try
		{
			FileOutputStream fos = context.openFileOutput("reboot_count", Context.MODE_PRIVATE);
			// write(int) keeps only the low 8 bits, so the count wraps. For example, 257 is read
			// back as 1.
			fos.write(count);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void enableWifi()
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
	}

	public void disableWifi()
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
	}

	public void backupWifiCfg()
	{

		File f = context.getFileStreamPath(backup_file);
		// Creates the app's private files directory if it does not exist yet.
		if (!f.getParentFile().exists())
			f.getParentFile().mkdirs();

		try
		{
			// Reading the system file goes through su; only non-empty output overwrites the private
			// copy.
			String[] commandline = new String[] { "su", "-c", "cat " + src_path };
			Process process = Runtime.getRuntime().exec(commandline);
			InputStream in = process.getInputStream();
			FileOutputStream os = null;
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1)
			{
				// The output file is opened only on the first chunk of data. If su produces
				// nothing, the existing backup is left untouched.
				if (os == null)
					os = new FileOutputStream(f, false);
				os.write(buffer, 0, len);
			}
			if (os != null)
			{
				os.flush();
				os.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean recoveryWifiCfg()
	{
		// Copies the backup to a private "temp" file, then uses su to cat it over the system path.
		// Returns true as soon as that process is started; its exit status is not checked.
		File f = context.getFileStreamPath(backup_file);
		if (f.exists())
		{
			try
			{
				String file = "temp";
				FileInputStream is = new FileInputStream(f);
				FileOutputStream os = context.openFileOutput(file, Context.MODE_PRIVATE);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
				String[] commandline = new String[] { "su", "-c",
						"cat " + context.getFileStreamPath(file) + " > " + src_path };
				Runtime.getRuntime().exec(commandline);
				return true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public void reboot()
	{
		Toast.makeText(context, R.string.ready_to_restart_device, Toast.LENGTH_LONG).show();
		try
		{
			// Leaves five seconds for the toast to be seen before the reboot broadcast goes out.
			Thread.sleep(5000L);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		try
		{
			// The reboot itself is left to whatever component receives this action.
			context.sendBroadcast(new Intent(ACTION_REBOOT));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void start()
	{
		// First check after one second. Later checks reschedule themselves.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
}

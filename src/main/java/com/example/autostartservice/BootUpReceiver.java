/*
 * Dispatches incoming broadcasts by action. Boot completion sets the shared boot flag and opens
 * MainActivity, one custom action starts VsService, and three others forward show, hide or config
 * reload to the running FxService through its static instance.
 */
package com.example.autostartservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Constant.receiveBootUp = true;
			Intent intent2 = new Intent(context, MainActivity.class);
			// A receiver's context is not an activity, so a new task is needed to start one from
			// here.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		} else if (intent.getAction().equals("com.startservice")) {
			context.startService(new Intent(context, VsService.class));
		} else if (intent.getAction().equals("com.service.SHOW_FLOAT")) {
			// sFxService is set in FxService.onCreate and cleared in onDestroy, so when no
			// instance is alive these actions are ignored.
			if (FxService.sFxService != null) {
				FxService.sFxService.show();
			}
		} else if (intent.getAction().equals("com.service.HIDE_FLOAT")) {

			if (FxService.sFxService != null) {
				FxService.sFxService.hide();
			}
		} else if (intent.getAction().equals("com.service.RELOAD_CONFIG")) {

			if (FxService.sFxService != null) {
				FxService.sFxService.reloadConfig();
			}
		}

	}
}

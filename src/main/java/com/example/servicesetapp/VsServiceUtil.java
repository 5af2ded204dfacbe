/*
 * Lets the settings side ask the boot side to start its guard service with one broadcast.
 */
package com.example.servicesetapp;

import android.content.Context;
import android.content.Intent;

public class VsServiceUtil {
	/**
	 * Sends com.startservice, which BootUpReceiver turns into startService(VsService).
	 */
	public static void check(Context context) {
		context.sendBroadcast(new Intent("com.startservice"));
	}
}

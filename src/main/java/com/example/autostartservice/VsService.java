package com.example.autostartservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Guard service, started by MainActivity and by the com.startservice broadcast.
 */
public class VsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

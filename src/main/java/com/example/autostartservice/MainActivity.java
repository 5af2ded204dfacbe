/*
 * A screenless entry activity. It reads the config provider once, starts VsService and FxService
 * when appName is set, and always finishes. It also provides getData, the static helper other
 * classes use to read the first config row into an array indexed by column.
 */
package com.example.autostartservice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

public class MainActivity extends Activity {

	private static MainActivity instance;
	private String appName = "";
	private static ContentResolver cr;
	private static Uri uri;
	public static int ListenerTime = 60;
	/**
	 * Length of the getData array. Indices 0–7 follow the column order read in getData.
	 */
	private static int numOfSet = 8;//设置项数目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		cr = getContentResolver();
		uri = Uri.parse("content://com.example.servicesetapp.MyProvider/config");


		Cursor cursor = null;

		try {
			cursor = cr.query(uri, null, null, null, null);

			// On an empty cursor the next getString throws. The catch then finishes, and appName
			// stays "".
			cursor.moveToFirst();
			appName = cursor.getString(cursor.getColumnIndex("appName"));
		} catch (Exception e) {
			// Execution continues after finish(). With appName empty, no service is started.
			finish();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		instance = this;
		// Only a non-empty appName starts the services.
		if (!"".equals(appName)) { //应用已设置
			Toast.makeText(this, R.string.info, Toast.LENGTH_LONG).show();
			startService(new Intent(this, VsService.class));
			startService(new Intent(getApplicationContext(), FxService.class));
		}
		finish();

	}

	public static MainActivity getInstance() {
		return instance;
	}

	public static String[] getData(ContentResolver cr, Uri uri) {
		String[] strings = new String[numOfSet];
		Cursor cursor = cr.query(uri, null, null, null, null);
		// With no rows, every slot is "", so callers' equals("true") checks fail rather than
		// hitting null.
		if (cursor.getCount() == 0) {
			cursor.moveToFirst();
			for (int i = 0; i < numOfSet; i++) {
				strings[i] = "";
			}
		} else {
			cursor.moveToFirst();
			// Only the first row is read. A column that holds null gives a null slot.
			strings[0] = cursor.getString(cursor.getColumnIndex("bootUpStart"));
			strings[1] = cursor.getString(cursor.getColumnIndex("appName"));
			strings[2] = cursor.getString(cursor.getColumnIndex("protectStart"));
			strings[3] = cursor.getString(cursor.getColumnIndex("protectStartTime"));
			strings[4] = cursor.getString(cursor.getColumnIndex("showSusWindow"));
			strings[5] = cursor.getString(cursor.getColumnIndex("contentUseDefault"));
			strings[6] = cursor.getString(cursor.getColumnIndex("susWindowDiyContent"));
			strings[7] = cursor.getString(cursor.getColumnIndex("bootuptime"));
		}
		cursor.close();
		return strings;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}
}

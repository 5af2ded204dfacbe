/*
 * Stores the settings row in one SQLite table named config, in which every column except _id is
 * text. All reads and writes go through the db field, which is opened during construction. The
 * no-argument query and the long update always target row _id 1, and the long insert is used to
 * create that row. The ContentValues and where-clause overloads reach any row.
 */
package com.example.servicesetapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Must match the table name in the create statement in onCreate, since every read and write
     * uses this constant.
     */
    private final String TABLE_NAME="config";
    private SQLiteDatabase db;
	
	public DBHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {

	    // The name, factory and version arguments are not used, so every instance opens the same
	    // database file at version 1.
	    super(context,"mydatabase",null,1);
        // Opening here makes SQLiteOpenHelper run onCreate on first use, so the table already
        // exists before any method below touches db.
        db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Flags are stored as the strings "true" or "false", and spinner positions as numeric
		// strings, which the caller converts back.
		String sql="create table config(_id Integer primary key ,bootUpStart text,"+
				"appName text,protectStart text,protectStartTime text,showSusWindow text,"+
				"contentUseDefault text,susWindowDiyContent text,appLabel text,protectTimeId text," +
				"bootuptime text,bootuptimeId text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Because _id is the primary key, inserting an existing id fails, and SQLiteDatabase.insert
	 * then returns -1, which is discarded here.
	 */
	public void insert(int _id,String bootUpStart,String appName,String protectStart
			,String protectStartTime,String showSusWindow,String contentUseDefault,
			String susWindowDiyContent,String appLabel,String protectTimeId,String bootuptime,String bootuptimeId){
		
		ContentValues cv=new ContentValues();
		cv.put("_id", _id);
		cv.put("bootUpStart", bootUpStart);
		cv.put("appName", appName);
		cv.put("protectStart", protectStart);
		cv.put("protectStartTime", protectStartTime);
		cv.put("showSusWindow", showSusWindow);
		cv.put("contentUseDefault", contentUseDefault);
		cv.put("susWindowDiyContent", susWindowDiyContent);
		cv.put("appLabel", appLabel);
		cv.put("protectTimeId", protectTimeId);
		cv.put("bootuptime",bootuptime);
		cv.put("bootuptimeId",bootuptimeId);
		db.insert(TABLE_NAME, null, cv);
		
	}
	
	public void insert(ContentValues cv){

		db.insert(TABLE_NAME, null, cv);
		
	}


	
	public Cursor query(){

		// Returns only row 1, so the result has zero rows before the first insert and at most one
		// row afterwards.
		return db.query(TABLE_NAME,null,"_id=?",new String[]{"1"},null, null, null);
	}
	
	public void update(int _id,String bootUpStart,String appName,String protectStart
			,String protectStartTime,String showSusWindow,String contentUseDefault,
			String susWindowDiyContent,String appLabel,String protectTimeId,String bootuptime,String bootuptimeId){
		ContentValues cv=new ContentValues();
		cv.put("bootUpStart", bootUpStart);
		cv.put("appName", appName);
		cv.put("protectStart", protectStart);
		cv.put("protectStartTime", protectStartTime);
		cv.put("showSusWindow", showSusWindow);
		cv.put("contentUseDefault", contentUseDefault);
		cv.put("susWindowDiyContent", susWindowDiyContent);
		cv.put("appLabel", appLabel);
		cv.put("protectTimeId", protectTimeId);
		cv.put("bootuptime", bootuptime);
		cv.put("bootuptimeId",bootuptimeId);
        // The _id parameter is not used: the where clause is fixed to row 1, so every call
        // overwrites that row and leaves any other row untouched.
        db.update(TABLE_NAME, cv, "_id=?",new String[]{"1"});
	}
	
    /**
     * The where clause and its arguments go straight to SQLite, and a null clause deletes every
     * row. The return value is the number of rows removed.
     */
    public int delete(String whereclause, String[] whereargs) {

        return db.delete(TABLE_NAME, whereclause, whereargs);

    }

    public int update(ContentValues cv, String whereclause, String[] whereargs) {

        return db.update(TABLE_NAME, cv, whereclause, whereargs);
    }

    public Cursor query(String whereclause, String[] whereargs, String sortorder) {

        return db.query(TABLE_NAME, null, whereclause, whereargs, null, null, sortorder);
    }
}

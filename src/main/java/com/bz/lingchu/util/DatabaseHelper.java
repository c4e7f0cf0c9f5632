/*
 * Opens a local SQLite database named MotherDataBase at schema version 1. On first creation it
 * makes a tb_user table with userName, userPwd, rememberPwd and autoLogin columns. Two helpers
 * delete or query every row of a named table.
 */
package com.bz.lingchu.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory) {

		super(context, "MotherDataBase", cursorFactory, 1);

	}

	/**
	 * 当调用getReadableDatabase()或getWriteableDatabase()
	 * ，等方法的时候，如果指定名字的数据库文件不存在的话，就会建立 数据库，然后会调用这个方法，可以把建表等很多工作放到这里来做。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column except _id is text, so flags are stored as strings. IF NOT EXISTS lets a
		// repeated run succeed.
		db.execSQL("CREATE  TABLE IF NOT EXISTS tb_user (" + "_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
				+ "userName text,userPwd text, rememberPwd text, autoLogin text)");

	}

	/**
	 * 当指定的数据库版本高于当前版本时么就会调用这个方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 删除数据表的所有数据
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static int deleteTable(SQLiteDatabase db, String tableName) {
		// A null where clause deletes every row, and the return value is the number of rows
		// deleted.
		return db.delete(tableName, null, null);
	}

	/**
	 * 表查询
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	public Cursor queryTable(SQLiteDatabase db, String tableName) {
		// Returns all columns and rows in no set order, and the caller must close the cursor.
		return db.query(tableName, null, null, null, null, null, null);
	}
}

/*
 * Opens the friends database through SQLiteOpenHelper. onCreate builds the one friends table on
 * first open; onUpgrade runs when the stored version is below FriendConstants.DB_VERSION.
 */
package com.mirevio.android.ptt.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FriendDataHelper extends SQLiteOpenHelper {

	public FriendDataHelper(Context context) {
		super(context, FriendConstants.DB_NAME, null, FriendConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// FriendExecSql reads by position, so the order must stay id, name, link, app, block.
		db.execSQL("CREATE TABLE " + FriendConstants.TABLE_NAME + " ("
				+ FriendConstants.COLUMN_ID + " TEXT PRIMARY KEY, "
				+ FriendConstants.COLUMN_NAME + " TEXT, "
				+ FriendConstants.COLUMN_LINK + " INTEGER, "
				+ FriendConstants.COLUMN_APP + " INTEGER, "
				+ FriendConstants.COLUMN_BLOCK + " INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with every stored friend, and dropping it first keeps
		// onCreate's CREATE TABLE from failing on an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + FriendConstants.TABLE_NAME);
		onCreate(db);
	}
}

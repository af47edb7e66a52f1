package com.mirevio.android.ptt.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeDataHelper extends SQLiteOpenHelper {

	public NoticeDataHelper(Context context) {
		super(context, NoticeConstants.DB_NAME, null, NoticeConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// NoticeExecSql reads by position, so the order must stay seq, date, title, desc.
		// seq is the key, so a notice the server sends again is not stored twice.
		db.execSQL("CREATE TABLE " + NoticeConstants.TABLE_NAME + " ("
				+ NoticeConstants.COLUMN_SEQ + " INTEGER PRIMARY KEY, "
				+ NoticeConstants.COLUMN_DATE + " TEXT, "
				+ NoticeConstants.COLUMN_TITLE + " TEXT, "
				+ NoticeConstants.COLUMN_DESC + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NoticeConstants.TABLE_NAME);
		onCreate(db);
	}
}

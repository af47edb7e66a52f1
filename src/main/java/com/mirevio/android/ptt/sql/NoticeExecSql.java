/*
 * Stores and lists notices in one table over a single writable connection. init() creates the
 * helper and connection, insertNotice() adds a row, and searchNotice() returns all rows ordered by
 * seq. close() releases both.
 */
package com.mirevio.android.ptt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirevio.android.ptt.data.NoticeInfo;

import java.util.ArrayList;

public class NoticeExecSql {
	
	private NoticeDataHelper nHelper;
	
	private SQLiteDatabase db; //DB Connection
		
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (nHelper != null) {
			nHelper.close();
			nHelper = null;
		}
	}
	
	/**
	 * Has no initialised flag, so each call makes a new helper and connection and overwrites both
	 * fields.
	 */
	public void init(Context context) {
		nHelper = new NoticeDataHelper(context);
		db = nHelper.getWritableDatabase();
	}
		
	public void insertNotice(int seq, String date, String title, String desc) {
		ContentValues values = new ContentValues();
		values.put(NoticeConstants.COLUMN_SEQ, seq);
		values.put(NoticeConstants.COLUMN_DATE, date);
		values.put(NoticeConstants.COLUMN_TITLE, title);
		values.put(NoticeConstants.COLUMN_DESC, desc);
	    db.insert(NoticeConstants.TABLE_NAME, null, values);
	}
	
	/**
	 * Reads every row ordered by seq ascending, mapping columns by index in the order seq, date,
	 * title, desc. If the cursor is null or reports its first row, it closes the connection and
	 * returns null.
	 */
	public ArrayList<NoticeInfo> searchNotice() {
		Cursor c = db.query(
				NoticeConstants.TABLE_NAME, 
				null, //Table Column
				null,
				null, 
	            null,
	            null,
	            NoticeConstants.COLUMN_SEQ
	            );
		if(c == null || c.isFirst()) {
			db.close();
			return null;
		}
		ArrayList<NoticeInfo> nList = new ArrayList<NoticeInfo>();
		NoticeInfo nInfo;
		while(c.moveToNext()) {
			nInfo = new NoticeInfo();
			nInfo.setSeq(c.getInt(0));
			nInfo.setDate(c.getString(1));
			nInfo.setTitle(c.getString(2));
			nInfo.setDesc(c.getString(3));
			
			nList.add(nInfo);
		}
		c.close();
		return nList;
	}
}

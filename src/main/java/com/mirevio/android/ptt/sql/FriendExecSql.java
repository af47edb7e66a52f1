/*
 * Wraps one writable connection to the friend table. init() opens it through FriendDataHelper, the
 * insert, update, delete and search methods all use that shared db field, and close() releases
 * both and clears the flag. init() must run before any other call, or db is still null.
 */
package com.mirevio.android.ptt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mirevio.android.ptt.data.FriendInfo;

import java.util.ArrayList;

public class FriendExecSql {
	
	private final String TAG = "FriendExecSql";
	
	private FriendDataHelper fHelper;
	/**
	 * Guards init() so repeated calls reuse the open connection until close() resets it.
	 */
	private boolean isInit = false;
	
	private SQLiteDatabase db; //DB Connection	

	public FriendDataHelper getFriendDataHelper() {
		return fHelper;
	}
	
	/**
	 * Exceptions from closing are logged, and isInit is cleared regardless.
	 */
	public void close() {
		try {
			if (db != null) {
				db.close();
				db = null;
			}
			if (fHelper != null) {
				fHelper.close();
				fHelper = null;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString(), e);
		}
		isInit = false;
	}
	
	public void init(Context context) {
		if (!isInit) {			
			fHelper = new FriendDataHelper(context);
			db = fHelper.getWritableDatabase();
			isInit = true;
		}
	}
		
	/**
	 * link and block are parsed to integers before storing, so "1" is stored as 1. A non-numeric
	 * or null value throws NumberFormatException and nothing is inserted.
	 */
	public void insertFriend(String id, String link, String block, String name, int app) {
		ContentValues values = new ContentValues();
		values.put(FriendConstants.COLUMN_ID, id);
		values.put(FriendConstants.COLUMN_NAME, name);
	    values.put(FriendConstants.COLUMN_LINK, Integer.parseInt(link));
	    values.put(FriendConstants.COLUMN_APP, app);
	    values.put(FriendConstants.COLUMN_BLOCK, Integer.parseInt(block));
	    db.insert(FriendConstants.TABLE_NAME, null, values);
	}
	
	/**
	 * The id is bound to a LIKE pattern, so any % or _ in it can remove more than one row.
	 */
	public void deleteFriend(String id) {
		String qWhere = FriendConstants.QUERY_ID;
		db.delete(FriendConstants.TABLE_NAME, qWhere, new String[]{id});
	}
	
	/**
	 * A null string or an app of -1 leaves that column unchanged. Unlike insertFriend, link and
	 * block are stored as given, without integer parsing.
	 */
	public void updateFriend(String id, String link, String block, String name, int app) {
		String qWhere = FriendConstants.QUERY_ID;
		ContentValues values = new ContentValues();
		if (name != null)
			values.put(FriendConstants.COLUMN_NAME, name);
		if (link != null)
		    values.put(FriendConstants.COLUMN_LINK, link);
		if (app != -1)
		    values.put(FriendConstants.COLUMN_APP, app);
		if (block != null)
		    values.put(FriendConstants.COLUMN_BLOCK, block);
		db.update(FriendConstants.TABLE_NAME, values, qWhere, new String[]{id});
	}
	
	public void deleteAll() {
		db.delete(FriendConstants.TABLE_NAME, null, null);
	}
	
	/**
	 * Runs the caller's WHERE clause and maps every row to a FriendInfo. Exceptions are logged and
	 * the rows read so far are returned.
	 */
	public ArrayList<FriendInfo> searchFriend(String qWhere, String[] selectionArgs) {
		ArrayList<FriendInfo> fList = new ArrayList<FriendInfo>();
		FriendInfo fInfo;
		try {
			Cursor c = db.query(
					FriendConstants.TABLE_NAME, 
					null, //Table Column
					qWhere,
					selectionArgs, 
	                null,
	                null,
	                null
	                );
			// When the cursor is null or reports its first row, the shared connection is closed
			// and null returned instead of a list.
			if(c == null || c.isFirst()) {
				db.close();
				return null;
			} else {
				while(c.moveToNext()) {
					fInfo = new FriendInfo();
					// Reads by column index, relying on the table order id, name, link, app,
					// block; column 0, the id, is stored as the phone.
					fInfo.setPhone(c.getString(0));
					fInfo.setName(c.getString(1));
					fInfo.setLink(c.getString(2));
					fInfo.setApp(c.getInt(3));
					fInfo.setBlock(c.getString(4));
	    			
	    			fList.add(fInfo);
				}
				c.close();
			}
			return fList;
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return fList;
	}
	
	/**
	 * Same mapping as the filtered search but over every row, with no exception handling, so query
	 * errors reach the caller.
	 */
	public ArrayList<FriendInfo> searchFriend() {
		String qWhere = null;
		Cursor c = db.query(FriendConstants.TABLE_NAME, null, qWhere, null, null, null, null);
		if(c == null || c.isFirst()) {
			db.close();
			return null;
		}
		ArrayList<FriendInfo> fList = new ArrayList<FriendInfo>();
		FriendInfo fInfo;
		while(c.moveToNext()) {
			fInfo = new FriendInfo();
			fInfo.setPhone(c.getString(0));
			fInfo.setName(c.getString(1));
			fInfo.setLink(c.getString(2));
			fInfo.setApp(c.getInt(3));
			fInfo.setBlock(c.getString(4));
			fList.add(fInfo);
		}
		c.close();
		return fList;
	}
}

/*
 * Reads the device contacts on a background thread into a table that maps a formatted phone number
 * to a display name. It reads again only when the FRIEND-UP preference time is at least
 * TIME_ONE_DAY old. Callers get the shared instance, call setActivity and then start, because run
 * needs the preferences and content resolver that setActivity supplies. isReadState is 1 while
 * reading and 2 when done, and getMyPhoneList hands out the same table that run clears and
 * refills.
 */
package com.mirevio.android.ptt.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;

import java.util.Hashtable;

/**
 * 전화번호부 친구 조회에 사용하는 쓰레드
 * 
 *
 */
public class FriendReadThread implements Runnable {
	
	private final String TAG = "FriendReadThread";
	
	public static FriendReadThread  _instance	= null;	
	private Activity activity = null;
	private Hashtable<String, String> myPhoneList = new Hashtable<String, String>();
	
	private Object lockFlag = new Object();
	/**
	 * stop only clears this flag; the loop tests it once per pass, so a read in progress runs to
	 * its end.
	 */
	private boolean isAlive = false;
	
	private long dbIndexTime = 0L;
	private String countryCode = "";
	private SharedPreferences preferences = null;
	private int isReadState = 0;
	private String contactId = "";
	private String hasPhone = "";
	private String displayName = "";
	private String phoneNumber = "";
	
	/**
	 * instance 생성
	 * @return
	 */
	public static FriendReadThread getInstance() {
		if (_instance == null){
			_instance = new FriendReadThread();
		}
		
		return _instance;
	}
	
	public FriendReadThread() {
		
	}

	/**
	 * thread 시작
	 */
	public void start() {
		isAlive = true;
		// The thread runs _instance, not this, so getInstance must have created it first.
		new Thread(_instance).start();
	}
			
	/**
	 * thread 멈춤
	 */
	public void stop() {
		isAlive = false;
	}
	
	/**
	 * AliveFlag
	 * @return
	 */
	public boolean IsAlive() {
		return isAlive;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
		countryCode = preferences.getString("COUNTRY-CODE", "");
	}
	
	/**
	 * 전화번호부 대상 가져오기
	 * @return
	 */
	public Hashtable<String, String> getMyPhoneList() {
		return myPhoneList;
	}
	
	public void setIsReadState(int isReadState) {
		this.isReadState = isReadState;
	}
	
	/**
	 * thread 상태
	 * @return
	 */
	public int isReadState() {
		return isReadState;
	}
	
	@Override
	public void run() {
		while (isAlive) {
			try {
				dbIndexTime = preferences.getLong("FRIEND-UP", 0L);
				
				// While the data is fresh or done, a pass waits up to 10 seconds and then rechecks
				// with the current time, so a read can start in that same pass.
				if ((dbIndexTime + DefineActivity.TIME_ONE_DAY) > System.currentTimeMillis() || isReadState == 2) {
					synchronized (lockFlag) {
						lockFlag.wait(10000L);
					}
				}
				
				if ((dbIndexTime + DefineActivity.TIME_ONE_DAY) <= System.currentTimeMillis() && isReadState != 2) {
					// The table is emptied first so deleted contacts drop out, which leaves it
					// partly filled while state is 1.
					myPhoneList.clear();
					isReadState = 1;
					Cursor contacts = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					while(contacts.moveToNext()) {
						contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
						hasPhone = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						displayName = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						
						if (hasPhone.equals("1")) {
							Cursor contdactCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);
				            while (contdactCursor.moveToNext()) {
				            	phoneNumber = contdactCursor.getString(contdactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				            	
				            	//공백 체크
				            	if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {
				            		continue;
				            	}
				            	
				            	// For example, country code 82 and number 010-1234 give
				            	// "+82:010-1234", the same form compared against StaticData.phone
				            	// to leave out the user's own number.
				            	phoneNumber = String.format("+%s:%s", countryCode, phoneNumber);
				            	if (phoneNumber.equalsIgnoreCase(StaticData.phone)) {
				            		continue;	//본인은 제외
				            	}
				            	
				            	// A number listed under two contacts keeps the later contact's
				            	// name; a missing name is stored as an empty string.
				            	myPhoneList.put(phoneNumber, displayName == null ? "" : displayName);
				            }
				            
				            contdactCursor.close();
				        }
						
						synchronized (lockFlag) {
							Thread.yield();
							lockFlag.wait(10L);
						}
					}
					contacts.close();
					
					// With state 2, no further reads happen until setIsReadState sets another
					// value.
					isReadState = 2;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				// Any failure resets state to 0, so the next pass clears the table and reads
				// again.
				isReadState = 0;
			}
		}
	}
}

/*
 * Shared integer codes and preference key strings. Every code is distinct across its groups
 * (1001–1006, 10001–10007, 20001–20005, 30001–30002, 40001–40008), so one handler can tell all of
 * them apart.
 */
package com.mirevio.android.ptt.define;

public class DefineActivity {
	/**
	 * Computed in int as 1000*60*60*24 = 86,400,000 ms. This fits in an int and is then widened to
	 * long.
	 */
	public static final long TIME_ONE_DAY = 1000 * 60 * 60 * 24;		// 하루의 시간
	
	/**
	 * Codes for the main screens.
	 */
	public static final int ACTIVITY_PLAY_TALK = 1001;
	public static final int ACTIVITY_CHANNEL_LIST = 1002;
	public static final int ACTIVITY_SETTING = 1003;
	public static final int ACTIVITY_INFOMATION = 1004;
	public static final int ACTIVITY_SIGNUP = 1005;
	public static final int ACTIVITY_CHANNEL = 1006;
	
	/**
	 * Codes for menu entries.
	 */
	public static final int ACTIVITY_MENU_CHANNEL_LIST = 20001;
	public static final int ACTIVITY_MENU_FRIEND_CONFIG = 20002;
	public static final int ACTIVITY_MENU_MY_INFOMATION = 20003;
	public static final int ACTIVITY_MENU_SETTING = 20004;
	public static final int ACTIVITY_MENU_NOTICE = 20005;
	
	/**
	 * Codes for timed or background events such as location updates, audio playback, encoding, UDP
	 * checks, photo alarms and friend checks.
	 */
	public static final int UPDATE_MY_LOCATION = 10001;
	public static final int PLAY_DECORD_AUDIO = 10002;
	public static final int PLAY_ENCORD_AUDIO = 10003;
	public static final int PLAY_ENCORD_TIMER = 10004;
	public static final int UDP_HOLE_CHECK = 10005;
	public static final int PHOTO_ALARM = 10006;
	public static final int FRIEND_INDEX_CHECK = 10007;
	
	/**
	 * Codes for image pick and capture results.
	 */
	public static final int INTENT_RESULT_GET_IMAGE = 30001;
	public static final int INTENT_RESULT_CAPTURE_IMAGE = 30002;
	
	/**
	 * Codes for network and looper state.
	 */
	public static final int NETWORK_ERROR = 40001;
	public static final int FRIEND_UP = 40002;
	public static final int LOAD_INFO = 40003;
	public static final int NETWORK_CONNECT_ERROR = 40004;
	public static final int NETWORK_CONNECT = 40005;
	public static final int LOOPER_QUIT = 40006;
	public static final int NETWORK_CONNECT_OK = 40007;
	public static final int NETWORK_SESSION_OUT = 40008;
	
	/**
	 * Name of the preference store. The FIELD constants and SESSION are keys inside it. Changing a
	 * key string leaves values already saved under the old key unread.
	 */
	public static final String SHARED_PREFERENCE_ID = "PLAYTALK";
	public static final String SHARED_PREFERENCE_FIELD_AUTOLOGIN = "AUTO-LOGIN";
	public static final String SHARED_PREFERENCE_FIELD_PHONE_ID = "PHONE-ID";
	public static final String SHARED_PREFERENCE_FIELD_LOCATIONACCESS = "LOCATION-ACCESS";
	public static final String SHARED_PREFERENCE_FIELD_MAPRANGE = "MAP-RANGE";
	
	public static final String SHARED_PREFERENCE_FIELD_NICK = "NICK";
	public static final String SHARED_PREFERENCE_FIELD_PWD = "PWD";
	public static final String SHARED_PREFERENCE_FIELD_AGE = "AGE";
	public static final String SHARED_PREFERENCE_FIELD_SEX = "SEX";
	public static final String SHARED_PREFERENCE_FIELD_COUNTRY_CODE = "COUNTRY-CODE";
	public static final String SHARED_PREFERENCE_FIELD_SIGNUP = "SIGNUP";
	public static final String SHARED_PREFERENCE_FIELD_FRIEND_UP = "FRIEND-UP";			//친추번호
	public static final String SHARED_PREFERENCE_FIELD_NOTICE_SEQ = "NOTICE-SEQ";		//공지시퀀스
	public static final String SHARED_PREFERENCE_SESSION = "SESSION";					//세션
}

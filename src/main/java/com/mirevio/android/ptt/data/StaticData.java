/*
 * Process-wide values kept in public static fields: login state, session id, phone, nick,
 * password, a shared codec, a location and cVer. Any class can read or overwrite them directly.
 */
package com.mirevio.android.ptt.data;

import com.mirevio.codecs.IWECelp;

public class StaticData {
	public static boolean isLogin = false;			// 로그인 되었는지 판별
	public static String session_id = "";
	
	public static String phone = "01012345678";	// 전화번호
	public static String nick = "PlayTalk"; 			// 닉네임
	public static String pwd = "";						// 비밀번호
	
	/**
	 * Stays null until something assigns a codec.
	 */
	public static IWECelp sCodec = null;
	public static double latitude = 37.39054562632674;
	public static double longitude = 126.94960176944733;
	
	public static String cVer = "120";
	
	public static boolean isDebug = false;
}

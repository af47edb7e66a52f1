/*
 * Packet protocol numbers. User packets use odd values from 101 to 115, and channel packets use
 * odd values from 201 to 227. The audio, location, photo and profile groups each have their own
 * values, and every value here is distinct. The ids are short, which matches the short pktNum in
 * DataMessage.
 */
package com.mirevio.android.ptt.define;

public class DefinePacket {
	public static final int PACKET_VERSION = 100;
	
	/**
	 * Equals DefineSocket's header parts: compress size 1 + packet length 4 + packet number 2 = 7.
	 */
	public static final int PACKET_HEADER_SIZE = 7; 	//PACKET_HEADER를 구성하는 총 바이트 수

	// 유저관련 패킷
	public static final short PKT_USER_REGISTER = 101;       
	public static final short PKT_PHONE_AUTH_GR = 103;
	public static final short PKT_LOGIN = 105;
	public static final short PKT_FRIEND_UPLOAD = 107;
	public static final short PKT_PACKET_INFO = 109;
	public static final short PKT_PHONE_QUERY = 111;
	public static final short PKT_PWD_CHANGE = 113;
	public static final short PKT_FRIEND_UPDATE = 115;

	// 채널관련 패킷
	public static final short PKT_CHANNEL_INIT_LIST = 201;
	public static final short PKT_CHANNEL_QUERY = 203;
	public static final short PKT_CHANNEL_CREATE = 205;
	public static final short PKT_CHANNEL_ENTER = 207;
	public static final short PKT_CHANNEL_OUT = 209;
	public static final short PKT_OUT = 211;
	public static final short PKT_USER_INFO_UPDATE = 213;
	public static final short PKT_FRIEND_QUERY = 215;
	public static final short PKT_FRIEND_INVITE = 217;
	public static final short PKT_INVITE_MESSAGE = 219;
	public static final short PKT_CHANNEL_INFO = 221;
	public static final short PKT_KEY_QUERY = 223;
	public static final short PKT_FORCED_EXIT = 225;
	public static final short PKT_MY_FORCED_EXIT  = 227;

	// 오디오관련 패킷
	public static final short PKT_ACCEPT_UDP = 293;
	public static final short PKT_RECORD_END = 231;
	public static final short PKT_PLAY_END = 233;
	public static final short PKT_RTP_QUERY = 235;
	public static final short PKT_SERVER_STATE = 290;
	public static final short PKT_SESSION_QUERY = 291;

	// 위치관련 패킷
	public static final short PKT_GEOCODE_QUERY = 281;

	// 포토채널 패킷
	public static final short PKT_PHOTO_SHARE = 261;
	public static final short PKT_PHOTO_QUERY = 263;
	
	// 프로필 관련 패킷
	public static final short PKT_PROFILE_UPDATE = 251;
	public static final short PKT_PROFILE_QUERY = 253;
	public static final short PKT_PROFILE_PHOTO_QUERY = 265;
}

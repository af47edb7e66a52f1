package com.mirevio.android.ptt.define;

public class DefineSocket {
	// 서버아이피
	public static final String SERVER_IP = "voice-server.example";
	public static final String SERVER_IP_1 = "203.0.113.10";
	public static final String DELETE_SERVER_IP = "http://voice-server.example:8080/PlayTalk/Delete?";	//로그인 정보 삭제url
	
	// 서버 포트 번호
	public static final int SERVER_TCP_PORT = 6007;
	public static final int SERVER_PHOTO_PORT = 6008;
	public static final int SERVER_UDP_PORT = 9007;
	public static final int SERVER_SSL_PORT = 6009;
	public static final int SERVER_TCP_PRIVATE_PORT = 6017;	//프라이빗 채널
	
	public static final int ENCORD_AUDIO_SEND_BUFFER_LEN = 1116;			//네트워크로 송출 해야할 코덱 프레임 크기
	public static final int ENCORD_AUDIO_SEND_MIN_BUFFER_LEN = 236; 		//네트워크로 송출해야할 코덱 프레임 최소 크기 (짧은 음성일시에)
	/**
	 * Must equal DefinePacket.PACKET_HEADER_SIZE and the sum of the three part lengths that
	 * follow.
	 */
	public static final int PACKET_HEADER_TOTAL_LEN = 7;					//패킷 헤더 크기
	public static final int PACKET_HEADER_COMPRESS_LEN = 1;					//패킷헤더 - 압축사이즈
	public static final int PACKET_HEADER_PACKET_LEN = 4;					//패킷헤더 - 전송패킷크기
	public static final int PACKET_HEADER_PACKET_NUM_LEN = 2;				//패킷헤더 - 패킷번호
	
	public static final int CHANNEL_LIST_DISPLAY_SIZE = 50;					//채널리스트 표시개수
	
	/**
	 * Packet types listed here are picked out from the others by code that checks membership in
	 * this array.
	 */
	public static final short[] HIGHLIGHT_PACKET = {DefinePacket.PKT_CHANNEL_INFO, DefinePacket.PKT_PROFILE_QUERY, DefinePacket.PKT_PHOTO_QUERY};	// 채널정보, 프로필, 사진 패킷
}

/*
 * Runs the login screen of a push-to-talk client and drives its startup exchange with the server
 * over one shared TCPSocket. onResume posts NETWORK_CONNECT to mhandle, which builds the socket
 * and, if auto-login is on, sends a login request. A successful login sends a geocode query and a
 * packet-info query, and the packet-info reply either shows an update dialog or any emergency
 * notices before opening ChannelList. Each send sets isNetError first, so network-error and
 * session-out messages raise a popup only while a request this screen sent is pending. Login
 * state, the session id, the nick and the password are shared through StaticData and the PLAYTALK
 * preferences.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.NoticeInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.LoginHandler;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.sax.helper.PacketInfoHandler;
import com.mirevio.android.ptt.net.send.CmGeoCodeQuery;
import com.mirevio.android.ptt.net.send.CmLogin;
import com.mirevio.android.ptt.net.send.CmOut;
import com.mirevio.android.ptt.net.send.CmPacketInfo;
import com.mirevio.android.ptt.net.send.CmPhoneQuery;
import com.mirevio.android.ptt.net.send.CmPwdChange;
import com.mirevio.android.ptt.sql.NoticeExecSql;
import com.mirevio.android.ptt.util.FriendReadThread;
import com.mirevio.codecs.IWECelp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayTalk extends Activity implements View.OnClickListener
{
	/**
	 * Checkbox images indexed by nAutoLogin: 0 selects checkbox and 1 selects checkbox_2, so the
	 * stored AUTO-LOGIN value is used directly as the index.
	 */
	private int mImageAutoLogin[] = {R.drawable.checkbox, R.drawable.checkbox_2};
	
	/** UI ResourcesID **/
	private final String TAG = "PlayTalk"; 
	private ImageOnlyButton btnInfo;
	private ImageOnlyButton btnFindPwd;
	private ImageView ivAutoLogin;
	private RelativeLayout rlAutoLogin;
	private ImageOnlyButton btnLogin;
	private EditText etNick;
	private EditText etPwd;
	
	/** 화면 on off wakelock **/
	private PowerManager.WakeLock wakeLock = null;  
	
	/** 네트워크 cleint **/
	private TCPSocket tcpSocket = null;
	
	/**
	 * Auto-login setting as 0 or 1, loaded from AUTO-LOGIN on NETWORK_CONNECT and flipped and
	 * saved by the auto-login row.
	 */
	private int nAutoLogin;
	/**
	 * Read from preferences only in onCreate and cleared after the first NETWORK_CONNECT, so a
	 * stored auto-login fires at most once per activity creation.
	 */
	private boolean isAutoLogin = false;
	/**
	 * Set just before each request is sent and cleared by the error and session-out cases and by
	 * onResume, onPause and onStop, so errors raised after the screen closes the socket show no
	 * popup.
	 */
	private boolean isNetError = false;
	/**
	 * Password of the last login or change request; it is written to PWD only when the server
	 * answers 200.
	 */
	private String pwd;
	/**
	 * Request number from the phone-query reply, sent back with the password change so the server
	 * can match the two requests.
	 */
	private String seq;
	
	/** 비번 찾기 **/
	private Dialog findPwdDialog = null;
	private RelativeLayout rlFindPwd = null;
	private ImageOnlyButton btnAuth = null;
	private ImageView ivMsg = null;
	private EditText etFindPwdAuth;
	private EditText etFindPwdPwd;
	private EditText etFindPwdConPwd;
    
	/**
	 * Receives every server reply and connection event on the UI thread, keyed by packet or
	 * activity constant, and each XML reply arrives under the "XML" key of the Bundle in msg.obj.
	 */
	Handler mhandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			switch(msg.what)
			{
				// login result
				case DefinePacket.PKT_LOGIN:
				{
					Bundle recvBundle = (Bundle)msg.obj;
					String xml = recvBundle.getString("XML");
					
					// LoginHandler parses the reply: 200 is success, 401 shows the not-signed-up
					// message, 402 shows the password error, and any other code shows a general
					// login failure.
					LoginHandler handler = new LoginHandler(xml);
					
					if(handler.getRetCode() == 200){
						
						// Session and credentials are saved before the follow-up queries so that
						// both requests carry the new session id; the progress dialog stays up
						// until the packet-info reply arrives.
						StaticData.isLogin = true;
						StaticData.session_id = handler.getSession_id();
						
						
						SharedPreferences pfSession = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pfSession.edit();
						editor.putString("SESSION", StaticData.session_id);
						editor.putString("PWD", pwd);
						editor.putString("NICK", StaticData.nick);
						editor.commit();
						
						// The two requests reuse the same socket: each one calls init again with
						// its own packet before sending.
						sendCmGeoCodeQuery();
						sendCmPacketInfo();
						
					}else if(handler.getRetCode() == 401){
						
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.cancel();
						}
						
						showDefaultDialog(R.string.popup_error_find_pwd_not_signup);
						
					}else if(handler.getRetCode() == 402){
						
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.cancel();
						}
						
						showDefaultDialog(R.string.popup_error_input_pwd);
						
					}else{
						
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.cancel();
						}
						
						showDefaultDialog(R.string.popup_error_login_fail);
					}
					
					break;
				}	
				
				// packet info (server version and notices)
				case DefinePacket.PKT_PACKET_INFO:
				{
					Bundle recvBundle = (Bundle)msg.obj;
					String xml = recvBundle.getString("XML");
					
					PacketInfoHandler handler = new PacketInfoHandler(xml);
					
					// The session id from this reply replaces the stored one.
					StaticData.session_id = handler.getSession_id();		
					
					SharedPreferences pfSession = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pfSession.edit();
					editor.putString("SESSION", StaticData.session_id);
					
					int noticeSeq = handler.getMaxNoticeNum();
					
					// A reply with no notices gives a maximum of 0 or less, so the previous
					// NOTICE-SEQ is kept and the next packet-info request sends the same sequence.
					if(noticeSeq > 0){
						editor.putInt("NOTICE-SEQ", noticeSeq);
					}
					
					editor.commit();
					
					Log.i("TEST", "cli ver : " + StaticData.cVer);
					Log.i("TEST", "ser ver : " + handler.getSVer());
					
					// Versions are compared as whole integers built from the digit strings, e.g.
					// server "124" against client "123" is 124 > 123, which leads to the update
					// dialog.
					if(Integer.parseInt(handler.getSVer()) <= Integer.parseInt(StaticData.cVer))
					{					
						ArrayList<NoticeInfo> enableNoticeList = new ArrayList<NoticeInfo>();
						int nListSize = handler.getNoticeList().size();
						
						if(nListSize > 0)
						{
							NoticeExecSql noticeExecSql = new NoticeExecSql();
							noticeExecSql.init(PlayTalk.this);
							
							// Every received notice is stored in the database, but only those
							// whose em field equals "TRUE" (ignoring case) go into the list shown
							// to the user.
							for(int i = 0; i < nListSize; i++){
								
								NoticeInfo info = handler.getNoticeList().get(i);
								
								noticeExecSql.insertNotice(info.getSeq(), info.getDate(), info.getTitle(), info.getDesc());
								
								if(info.getEm().equalsIgnoreCase("TRUE"))
								{
									// The regex matches V or v, a digit 1 to 9, any character, a
									// digit, any character and a digit, so a title such as
									// "v1.2.3" counts as a version notice.
									Pattern pattern = Pattern.compile("[Vv][1-9].[0-9].[0-9]");		        
									Matcher matcher = pattern.matcher(info.getTitle());
									boolean result = matcher.find();
									
									if(result){
										// Notices that match take the version branch and are added
										// at index 0 only when the server version is greater;
										// notices that do not match are appended in arrival order.
										if(Integer.parseInt(handler.getSVer()) > Integer.parseInt(StaticData.cVer)){
											enableNoticeList.add(0, info);
										}
									}else{
										enableNoticeList.add(info);
									}									
								}
							}
							
							noticeExecSql.close();		
						}	
						
						// With emergency notices, ChannelList opens only after the last notice
						// dialog is closed; with none, it opens at once and the progress dialog is
						// left as it is.
						if(enableNoticeList.size() > 0)
						{
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.cancel();
							}
							
						    showNoticeDialog(enableNoticeList);
						}
						else
						{
							Intent intent = new Intent(PlayTalk.this, ChannelList.class);
							startActivity(intent);			
						}
					}
					else
					{
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.cancel();
						}
						
						showUpdateDialog(handler.getSVer());
					}
									
					break;
				}
				
				// phone query for the password auth code
				case DefinePacket.PKT_PHONE_QUERY:
				{
					Bundle recvBundle = (Bundle)msg.obj;
					String xml = recvBundle.getString("XML");
					
					MainHandler handler = new MainHandler(xml);
					
					if(handler.getRetCode() == 200)
					{
						// Only the part after the first colon of StaticData.phone is used as the
						// SMS number, e.g. "a:b" gives "b"; with no colon the number stays empty.
						String tempPhone[] = StaticData.phone.split(":");
						String phone = "";
						
						if(tempPhone.length > 1){
							phone = tempPhone[1];
						}
						
						seq = handler.getSeq();
						
						// The auth code is sent by SMS only while the find-password dialog is
						// still open; that path hides the message image and the send button and
						// shows the input fields.
						if(findPwdDialog != null && findPwdDialog.isShowing())
						{
							ivMsg.setVisibility(View.GONE);
							btnAuth.setVisibility(View.GONE);
							rlFindPwd.setVisibility(View.VISIBLE);
							
							sendSMS(phone, getSendMessage(handler.getRet()));
							showDefaultDialog(R.string.popup_msg_send_auth);
						}
						
					}
					else if(handler.getRetCode() == 401)
					{	
						showDefaultDialog(R.string.popup_error_find_pwd_not_signup);
					}	
					else
					{	
						showDefaultDialog(R.string.popup_error_find_pwd_send_auth);
					}
					
					break;
				}	
				
				// password change result
				case DefinePacket.PKT_PWD_CHANGE:
				{
					Bundle recvBundle = (Bundle)msg.obj;
					String xml = recvBundle.getString("XML");
					
					MainHandler handler = new MainHandler(xml);
					
					// The session id and PWD are committed together at the end; PWD is written
					// only for 200, so a failed change keeps the old stored password.
					StaticData.session_id = handler.getSession_id();
					
					SharedPreferences pfSession = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pfSession.edit();
					editor.putString("SESSION", StaticData.session_id);
					
					// The progress dialog was opened by sendCmPwdChange and is closed before the
					// result popup for every return code.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.cancel();
					}
										
					if(handler.getRetCode() == 200){
						
						editor.putString("PWD", pwd);						
						showDefaultDialog(R.string.popup_success_find_pwd);
						
					}else if(handler.getRetCode() == 401){
						
						showDefaultDialog(R.string.popup_error_find_pwd_not_signup);
						
					}else if(handler.getRetCode() == 402){
						
						showDefaultDialog(R.string.popup_error_find_pwd_input_auth);
						
					}else{
						
						showDefaultDialog(R.string.popup_error_find_pwd_fail);
					}
					
					editor.commit();
					
					break;
				}
				
				// geo code query result
				case DefinePacket.PKT_GEOCODE_QUERY:
				{
					Bundle recvBundle = (Bundle)msg.obj;
					String xml = recvBundle.getString("XML");
					
					GeoCodeQueryHandler handler = new GeoCodeQueryHandler(xml);
					
					if(handler.getRet() == 200)
					{
						// The geocode is expected as "latitude,longitude", e.g. "12.5,34.25" sets
						// latitude 12.5 and longitude 34.25; a value without a comma leaves both
						// unchanged.
						String geo[] = handler.getGeoCode().split(",");
						
						if(geo.length > 1){
							StaticData.latitude = Double.parseDouble(geo[0]);
							StaticData.longitude = Double.parseDouble(geo[1]);
						}						
					}
										
					break;
				}					
					
				// network client ready
				case DefineActivity.NETWORK_CONNECT:	
				{
					// A new TCPSocket replaces the old one on every connect event; the connection
					// itself is made later by init in each send method.
					tcpSocket = new TCPSocket();
					
					SharedPreferences pf = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
			    	nAutoLogin = pf.getInt("AUTO-LOGIN", 0);
			    	 
			    	ivAutoLogin.setImageResource(mImageAutoLogin[nAutoLogin]);
					
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.cancel();
					}
					
					// The stored password and StaticData.nick from onCreate are used here, so no
					// input is needed for auto-login.
					if(isAutoLogin){
						isAutoLogin = false;
						sendCmLogin(pwd, StaticData.nick);
					}
					
					break;
				}	
				
				// network error
				case DefineActivity.NETWORK_ERROR:
				{
					// Any open progress or message dialog is closed first, so that only the
					// network-error message remains.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.cancel();
					}
					
					if(defaultDialog != null && defaultDialog.isShowing()){
						defaultDialog.cancel();
					}
					
					// When isNetError is set, the socket is closed and one popup is shown, and the
					// flag is cleared so that a second error for the same request stays silent.
					if(isNetError)
					{
						isNetError = false;
						tcpSocket.close();
						
						showDefaultDialog(R.string.popup_error_network);
					}

					break;
				}
				/** 세션 만료 **/
				case DefineActivity.NETWORK_SESSION_OUT:
				{
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.cancel();
					}
					
					if(defaultDialog != null && defaultDialog.isShowing()){
						defaultDialog.cancel();
					}
					
					// Same handling as a network error, but the popup reports an expired session.
					if(isNetError)
					{
						isNetError = false;
						tcpSocket.close();
						
						showDefaultDialog(R.string.popup_error_session_out);
					}
					
					break;
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);	
        
        btnInfo = (ImageOnlyButton)findViewById(R.id.btn_info);
        btnFindPwd = (ImageOnlyButton)findViewById(R.id.btn_find_pwd);
        ivAutoLogin = (ImageView)findViewById(R.id.iv_auto_login);
        rlAutoLogin = (RelativeLayout)findViewById(R.id.rl_auto_login);
        btnLogin = (ImageOnlyButton)findViewById(R.id.btn_login);
        etNick = (EditText)findViewById(R.id.et_login_nick_from_input);
        etPwd = (EditText)findViewById(R.id.et_login_pwd_from_input);
        
        btnLogin.setOnClickListener(PlayTalk.this);
        rlAutoLogin.setOnClickListener(PlayTalk.this);
        btnFindPwd.setOnClickListener(PlayTalk.this);
        btnInfo.setOnClickListener(PlayTalk.this);
	        
        // The codec lives in StaticData and is created and initialized only while it is still
        // null.
        if(StaticData.sCodec == null){
			StaticData.sCodec = new IWECelp();
			StaticData.sCodec.init();
		}
        
        SharedPreferences pf = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE); 
        
        StaticData.phone = pf.getString("PHONE-ID", "");
        StaticData.nick = pf.getString("NICK", "");
        
        // If SIGNUP has not been set, the SignUp screen is opened for a result, and the friend
        // reader and nick field are set up in onActivityResult instead of here.
        boolean isSign = pf.getBoolean("SIGNUP", false);
        
        if(!isSign)
        {
        	Intent intent = new Intent(PlayTalk.this, SignUp.class);
        	startActivityForResult(intent, DefineActivity.ACTIVITY_SIGNUP);
        }
        else
        {
        	FriendReadThread.getInstance().setActivity(PlayTalk.this);
        	FriendReadThread.getInstance().start();
        	
        	// Auto-login runs only when AUTO-LOGIN is 1; any other stored value leaves it off.
        	isAutoLogin = pf.getInt("AUTO-LOGIN", 0) == 1 ? true : false;
    		pwd = pf.getString("PWD", "");
    		etNick.setText(StaticData.nick);
        }
        
        try {
        	// The client version is derived from versionName: the dots are removed and the digits
        	// are right-padded with zeros to at least three, e.g. "1.2" becomes "12" and then
        	// "120", "1.2.3" becomes "123", and "1.10.2" becomes "1102" with no padding.
        	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	String ver = packageInfo.versionName;
        	
        	if(ver.length() > 0){
        		
        		// . 제거
        		ver = ver.replaceAll("\\.", "");
        		int verLength = ver.length();
        		
        		// 0 추가
        		for(int i = 3; i > verLength; i--){
        			ver += "0";
        		}

        		StaticData.cVer = ver;
        	}        	
		} catch (Exception e) {
			// If the version lookup fails, StaticData.cVer keeps its previous value.
			Log.i(TAG, e.toString());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from SignUp starts the friend reader and fills in the nick that
		// SignUp stored in StaticData.
		if(resultCode == RESULT_OK && requestCode == DefineActivity.ACTIVITY_SIGNUP)
		{
			FriendReadThread.getInstance().setActivity(PlayTalk.this);
			FriendReadThread.getInstance().start();
			
			etNick.setText(StaticData.nick);
		}
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
    public void onResume() 
	{
		super.onResume();
		
		// A new screen-dim wake lock is acquired on every resume; onPause and onStop release it if
		// it is still held.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);  
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		wakeLock.acquire();
		
		// Each resume treats the user as logged out and restarts the connect flow, which closes
		// the progress dialog in the NETWORK_CONNECT case.
		StaticData.isLogin = false;
		isNetError = false;		
		
		showProgressDialog(R.string.progress_loding);
		mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
	public void onStop() 
	{
		// Closing the socket here matches onPause; with isNetError cleared first, any error this
		// close raises shows no popup.
		super.onStop();
		
		if(wakeLock != null)
			if(wakeLock.isHeld()) wakeLock.release();  
		
		isNetError = false;
		
		if(tcpSocket != null){
			tcpSocket.close();
		}
	}
    
	@Override
	protected void onPause()
	{
		super.onPause();		
		if(wakeLock != null)
			if(wakeLock.isHeld()) wakeLock.release();
		isNetError = false;
		
		if(tcpSocket != null){
			tcpSocket.close();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back marks the user as logged out, sends a logout through the open socket if it is still
		// alive, and stops the friend reader before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			StaticData.isLogin = false;
			isNetError = false;
			
			if(tcpSocket.isAlive){
				sendCmOut(StaticData.phone);
			}
						
			FriendReadThread.getInstance().stop();
		}
		
		super.onKeyDown(keyCode, event);
	
		// The key is reported as handled for every key code after super has run.
		return true;
	}
	
	/**
	 * Sends over the existing connection without calling init, so it relies on a socket that is
	 * still alive.
	 */
	private void sendCmOut(String phone)
	{
		CmOut send = new CmOut();
		send.setSession_id(StaticData.session_id);
		send.setPhone(phone);
		
		isNetError = true;
		tcpSocket.send(send);
	}
	
	/**
	 * Keeps the new password in the pwd field so the PKT_PWD_CHANGE case can save it on success.
	 */
	private void sendCmPwdChange(String seq, String auth, String pwd)
	{
		this.pwd = pwd;

		CmPwdChange send = new CmPwdChange();
		send.setAuthKey(auth);
		send.setPhone(StaticData.phone);
		send.setPwd(pwd);
		send.setSeq(seq);
		
		showProgressDialog(R.string.progress_change_pwd);
		isNetError = true;
		
		// init connects the socket with this activity's handler as the reply target, and the
		// packet is sent only if init reports success.
		if(tcpSocket.init(PlayTalk.this, mhandle, DefineSocket.SERVER_TCP_PORT, send, false)){
			tcpSocket.send(send);
		}
	}
	
	/**
	 * Starts the find-password flow; the reply's seq is kept for sendCmPwdChange and its ret value
	 * is sent to the user by SMS.
	 */
	private void sendCmPhoneQuery(String phone)
	{
		CmPhoneQuery send = new CmPhoneQuery();
		send.setPhone(phone);
		
		isNetError = true;
		
		if(tcpSocket.init(PlayTalk.this, mhandle, DefineSocket.SERVER_TCP_PORT, send, false)){
			tcpSocket.send(send);
		}
	}
	
	/**
	 * The packet takes the nick from StaticData.nick rather than from the nick parameter, so
	 * callers must set StaticData.nick before calling.
	 */
	private void sendCmLogin(String pwd, String nick)
	{
		CmLogin send = new CmLogin();
		send.setPhone(StaticData.phone);
		send.setPwd(pwd);
		send.setNick(StaticData.nick);
		
		showProgressDialog(R.string.progress_login);
		isNetError = true;
		
		if(tcpSocket.init(PlayTalk.this, mhandle, DefineSocket.SERVER_TCP_PORT, send, false)){
			tcpSocket.send(send);
		}
	}
	
	private void sendCmGeoCodeQuery()
	{
		CmGeoCodeQuery send = new CmGeoCodeQuery();
		send.setSession_id(StaticData.session_id);
		
		isNetError = true;
		
		if(tcpSocket.init(PlayTalk.this, mhandle, DefineSocket.SERVER_TCP_PORT, send, false)){
			tcpSocket.send(send);
		}
	}
	/**
	 * Sends the client version with the highest notice sequence saved so far, which is 0 until a
	 * packet-info reply has stored a positive value.
	 */
	private void sendCmPacketInfo()
	{
		SharedPreferences pf = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
		int noticeSeq = pf.getInt("NOTICE-SEQ", 0);
		
		CmPacketInfo send = new CmPacketInfo();
		send.setCVer(StaticData.cVer);
		send.setSeq(Integer.toString(noticeSeq));
		send.setSession_id(StaticData.session_id);
		
		isNetError = true;
		
		if(tcpSocket.init(PlayTalk.this, mhandle, DefineSocket.SERVER_TCP_PORT, send, false)){
			tcpSocket.send(send);
		}
	}
	
	/**
	 * Builds a new dialog on each call and rebinds the shared view fields, so the PKT_PHONE_QUERY
	 * case always works on the latest dialog.
	 */
	private void showFindPwdDialog()
	{
		findPwdDialog = new Dialog(PlayTalk.this, R.style.Theme_CustomDialog);
		findPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		findPwdDialog.setContentView(R.layout.custom_popup_find_pwd);
		
		TextView tvId = (TextView)findPwdDialog.findViewById(R.id.tv_find_pwd_id);
		ImageOnlyButton btnOK = (ImageOnlyButton)findPwdDialog.findViewById(R.id.btn_find_pwd_ok);
		
		btnAuth = (ImageOnlyButton)findPwdDialog.findViewById(R.id.btn_find_pwd_auth_send);
		etFindPwdAuth = (EditText)findPwdDialog.findViewById(R.id.et_find_pwd_auth);
		etFindPwdPwd = (EditText)findPwdDialog.findViewById(R.id.et_find_pwd_pwd);
		etFindPwdConPwd = (EditText)findPwdDialog.findViewById(R.id.et_find_pwd_con_pwd);
		
		rlFindPwd = (RelativeLayout)findPwdDialog.findViewById(R.id.RelativeLayout02);
		ivMsg = (ImageView)findPwdDialog.findViewById(R.id.ImageView02);
		
		tvId.setText("ID : " + StaticData.phone);
		
		btnAuth.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				sendCmPhoneQuery(StaticData.phone);
			}
		});
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				String inputAuth = etFindPwdAuth.getText().toString();
				String inputPwd = etFindPwdPwd.getText().toString();
				String inputConPwd = etFindPwdConPwd.getText().toString();
				
				// Input checks run in order: the auth code needs at least 6 characters, the
				// password at least 4, and the confirmation must match exactly; only then is the
				// dialog closed and the change sent.
				if(inputAuth.length() < 6){
					showDefaultDialog(R.string.popup_error_find_pwd_input_auth);		
				}else if(inputPwd.length() < 4){
					showDefaultDialog(R.string.popup_error_input_pwd);
				}else if(!inputPwd.equals(inputConPwd)){
					showDefaultDialog(R.string.popup_error_input_repwd);
				}else{
					findPwdDialog.cancel();
					sendCmPwdChange(seq, inputAuth, inputPwd);
				}
			}
		});
	    
		findPwdDialog.show();
	}
	
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Toggles between 0 and 1, updates the checkbox and saves the value at once, so the
			// setting persists whether or not a login follows.
			case R.id.rl_auto_login :
			{
				if(nAutoLogin == 0){
					nAutoLogin = 1;
					ivAutoLogin.setImageResource(mImageAutoLogin[nAutoLogin]);
				}else{
					nAutoLogin = 0;
					ivAutoLogin.setImageResource(mImageAutoLogin[nAutoLogin]);
				}
				
				SharedPreferences pf = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pf.edit();
				editor.putInt("AUTO-LOGIN", nAutoLogin);
				editor.commit();
				
				break;
			}
			
			case R.id.btn_login :
			{
				// The nick must not be empty and the password needs at least 4 characters; a nick
				// made only of spaces is replaced by the stored NICK before the request.
				if(etNick.getText().toString().length() != 0)
				{
					StaticData.nick = etNick.getText().toString();
					
					if(etPwd.getText().toString().length() >= 4){
						
						if(StaticData.nick.trim().length() == 0){
							SharedPreferences pf = getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
							StaticData.nick = pf.getString("NICK", "");
						}
						
						pwd = etPwd.getText().toString();
						sendCmLogin(etPwd.getText().toString(), StaticData.nick);
					}else{
						showDefaultDialog(R.string.popup_error_pwd);
					}
				}
				else{
					showDefaultDialog(R.string.popup_error_input_nick);
				}
				
				break;
			}
			
			case R.id.btn_find_pwd :
			{
				showFindPwdDialog();
				
				break;
			}
			
			case R.id.btn_info :
			{
				Intent intent = new Intent(PlayTalk.this, Guide.class);
				startActivity(intent);
				
				break;
			}
		}
	}  
	  
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
	  
	private String getSendMessage(String auth)
	{
		// The %S conversion upper-cases the code and wraps it in brackets, e.g. "ab12" becomes
		// "[AB12]".
		return String.format("[%S]", auth);
	}
	
	private void sendSMS(String phoneNumber, String message)
	{
		SmsManager sms = SmsManager.getDefault();  
		// Sends a single-part SMS with no sent or delivery callbacks, so the result is not
		// reported back here.
		sms.sendTextMessage(phoneNumber, null, message, null, null);
	}
	
	private Dialog updateDialog = null;
	public void showUpdateDialog(String serverVer)
	{
		try {
			updateDialog = new Dialog(PlayTalk.this, R.style.Theme_CustomDialog);
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			updateDialog.setContentView(R.layout.custom_popup_notice);
			
			TextView tvTitle = (TextView)updateDialog.findViewById(R.id.tv_notice_title);
			TextView tvBody = (TextView)updateDialog.findViewById(R.id.tv_notice_body);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)updateDialog.findViewById(R.id.btn_ok);
			
			// The server version is expected to have at least three digit characters, e.g. "124"
			// becomes "V 1.2.4"; a shorter string throws in substring, the catch logs it, and no
			// dialog appears.
			String index1 = serverVer.substring(0, 1);
			String index2 = serverVer.substring(1, 2);
			String index3 = serverVer.substring(2, 3);
			
			String conSerVer = String.format("V %s.%s.%s", index1, index2, index3);
						
			tvTitle.setText(conSerVer + " " + getString(R.string.str_notice_update));
			tvBody.setTextSize(15);
			
			tvBody.setMovementMethod(LinkMovementMethod.getInstance());
			
            String updateLabel = getString(R.string.str_update);      
            String bodyText = String.format("%s\n\n%s", updateLabel, getString(R.string.str_notice_update_body)); 
                  
            tvBody.setText(bodyText, TextView.BufferType.SPANNABLE);  
    
            Spannable spans = (Spannable) tvBody.getText();  
                  
            // The span covers only the update label at the start of the body, making it large and
            // a link that LinkMovementMethod can open on tap.
            spans.setSpan(new AbsoluteSizeSpan(30), 0, updateLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            spans.setSpan(new URLSpan("http://downloads.example:8080/PlayTalk/PlayTalkDown.jsp"), 0, updateLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
              
			ibtnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					updateDialog.cancel();
					
					// In debug mode the button skips the download page and opens ChannelList, so
					// testing can continue past a version mismatch.
					if(StaticData.isDebug)
					{
						Intent intent = new Intent(PlayTalk.this, ChannelList.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://downloads.example:8080/PlayTalk/PlayTalkDown.jsp"));  
				        intent.addCategory(Intent.CATEGORY_BROWSABLE);  
				        startActivity(intent);  
					}				
				}
			});
			
			updateDialog.show();
			
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	private Dialog noticeDialog = null;
	/**
	 * Shows the first notice and removes it from the list it was given, so the caller's list
	 * shrinks; an empty list throws in get(0), which the catch logs without showing anything.
	 */
	public void showNoticeDialog(ArrayList<NoticeInfo> noticeList)
	{
		try {
			noticeDialog = new Dialog(PlayTalk.this, R.style.Theme_CustomDialog);
			noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			noticeDialog.setContentView(R.layout.custom_popup_notice);
			
			TextView tvTitle = (TextView)noticeDialog.findViewById(R.id.tv_notice_title);
			TextView tvBody = (TextView)noticeDialog.findViewById(R.id.tv_notice_body);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)noticeDialog.findViewById(R.id.btn_ok);
			
			NoticeInfo noticeInfo = noticeList.get(0);
			noticeList.remove(0);
			
			tvTitle.setText("TITLE : " + noticeInfo.getTitle());
			
			Pattern pattern = Pattern.compile("[Vv][1-9].[0-9].[0-9]");        
			Matcher matcher = pattern.matcher(noticeInfo.getTitle());
	        boolean result = matcher.find();
			
			// A notice whose title carries a version tag gets a large tappable update link above
			// its date and text; other notices show only the date and text.
			if(result)
			{
				tvBody.setTextSize(17);
				
				tvBody.setMovementMethod(LinkMovementMethod.getInstance());
				
	            String updateLabel = getString(R.string.str_update);      
	            String bodyText = String.format("%s\n\n%s\n\n%s", updateLabel, noticeInfo.getDate(), noticeInfo.getDesc()); 
	                  
	            tvBody.setText(bodyText, TextView.BufferType.SPANNABLE);  
	    
	            Spannable spans = (Spannable) tvBody.getText();  
	                  
	            spans.setSpan(new AbsoluteSizeSpan(30), 0, updateLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	            spans.setSpan(new URLSpan("http://downloads.example:8080/PlayTalk/PlayTalkDown.jsp"), 0, updateLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
	            
			}	
			else
			{
				tvBody.setTextSize(17);
				tvBody.setText(String.format("\n%s\n\n%s", noticeInfo.getDate(), noticeInfo.getDesc()));
			}
			
			// The rest of the list travels with the OK button as its tag, and each click shows the
			// next notice until none remain and then opens ChannelList.
			ibtnOk.setTag(noticeList);
			
			ibtnOk.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("unchecked")
				public void onClick(View v) {
					noticeDialog.cancel();
					
					ArrayList<NoticeInfo> noticeList = (ArrayList<NoticeInfo>)v.getTag();
					if(noticeList.size() > 0){
						showNoticeDialog(noticeList);
					}else{
						Intent intent = new Intent(PlayTalk.this, ChannelList.class);
						startActivity(intent);
					}
					
				}
			});
			
			noticeDialog.show();
			
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	public Dialog progressDialog = null;
	/**
	 * The dialog is created once and reused, and only its message text changes between calls.
	 */
	public void showProgressDialog(int messageId)
	{
		if(progressDialog == null)
		{
			progressDialog = new Dialog(PlayTalk.this, R.style.Theme_CustomDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_popup_progress);
		}
		
		TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
		tvContent.setText(messageId);
		
		// Swallowing the back key stops the user from dismissing the progress dialog while a
		// request is pending.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				
				return false;
			}
		});
		
		progressDialog.show();
	}
	
	private Dialog defaultDialog = null;
	/**
	 * One dialog is reused for every message with the cancel button hidden; the OK listener is
	 * replaced on each call, and only the USIM error message also closes the activity.
	 */
	public void showDefaultDialog(int messageId)
	{
		try {
			if(defaultDialog == null)
			{
				defaultDialog = new Dialog(PlayTalk.this, R.style.Theme_CustomDialog);
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}
			
			TextView tvText = (TextView)defaultDialog.findViewById(R.id.tv_default_popup_text);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_cancel);
		
			ibtnCancel.setVisibility(View.GONE);

			tvText.setTextSize(20);
			tvText.setText(messageId);
			
			if(messageId == R.string.popup_error_usim){
				ibtnOk.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						defaultDialog.cancel();
						
						finish();
					}
				});
			}else{
				ibtnOk.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						defaultDialog.cancel();
					}
				});
			}
			
			defaultDialog.show();
			
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
}

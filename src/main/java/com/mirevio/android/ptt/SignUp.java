/*
 * Runs a sign-up screen in two stages. First a terms panel (rlObtain) is shown, and both of its
 * check toggles must be set before the sign-up form (rlSignUp) appears. Next the user requests an
 * auth key; the reply gives a seq and a key, and the key is sent by SMS to the number that was
 * typed in. Registration then sends the key, nick, phone id and password together with that seq.
 * All server traffic goes through one TCPSocket built when onResume posts NETWORK_CONNECT, and
 * each reply comes back to mhandle as an XML string that MainHandler parses. On success the nick,
 * phone id and country code are saved to shared preferences and StaticData, and the activity
 * finishes with RESULT_OK.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmPhoneAuthGenerator;
import com.mirevio.android.ptt.net.send.CmUserRegister;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SignUp extends Activity implements OnClickListener {
	
	private final String TAG = "SignUp";
	
	private ImageOnlyButton btnGetAuth, btnSignUp;
	private EditText etId, etPwd, etConPwd, etNick, etAuth;
	private Spinner spCountry = null;
	
	//선택된 Locale의 국가코드
	private Hashtable<String, String> hsLan;
	//Locale List
	private ArrayList<String> lanList;
	/**
	 * Sequence value taken from a successful auth-key reply and passed back in the register
	 * packet; it stays null until such a reply arrives.
	 */
	private String seq;
	
	//String File명
	private final String[][] LANGUAGE = 
			new String[][] {{"en_language", "en_languagecode"}, {"ko_language", "ko_languagecode"}};
	//이용약관 내용이 담긴 파일명 -> [0]: 개인정보, [1]: 서비스 이용약관
	private final String[][] STIPULATION = 
			new String[][] {{"en_playtalk_info.txt", "en_playtalk_service.txt"}, {"ko_playtalk_info.txt", "ko_playtalk_service.txt"}};
	
	//파워메니저 관련
	private PowerManager.WakeLock wakeLock = null;
	
	//이용약관 내용이 들어갈 TextView객체
	private TextView tvServiceBody = null, tvInfoBody = null;
	//이용약관 체크 RelativeLayout 객체
	private RelativeLayout rlServiceCheck = null, rlInfoCheck = null;
	//이용약관 확인 체크 이미지 객체
	private ImageView ivServiceCheck = null, ivInfoCheck = null;
	//이용약관 확인 여부 값
	private boolean isServiceCheck = false, isInfoCheck = false;
	//이용약관 확인버튼
	private ImageButton btnObtain = null;
	//회원가입 훼이스, 이용약관 훼이스
	private RelativeLayout rlSignUp = null, rlObtain = null;
	
	//접속 실패 확인 값
	private boolean isNetError = false;
	
	//서버 접속 소켓
	private TCPSocket tcpSocket = null;
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the thread that
	 * builds the activity, and every case below runs on that thread. Each server reply is read
	 * from msg.obj as a Bundle holding an "XML" string.
	 */
	Handler mhandle = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
			case DefinePacket.PKT_PHONE_AUTH_GR:
			{
				String xml = ((Bundle)msg.obj).getString("XML");
				MainHandler mainHandler = new MainHandler(xml);
				int retCode = mainHandler.getRetCode();
				// Code 200 means the key was issued. The SMS goes to the number exactly as typed
				// in etId, without the "+code:" prefix that the server request used.
				if(retCode == 200){
					seq = mainHandler.getSeq();
					String authMessage = getSendMessage(mainHandler.getRet());
					String phoneNum = etId.getText().toString();
					sendSMS(phoneNum, authMessage);
					showDefaultDialog(R.string.popup_msg_send_auth, false);
				} else if(retCode == 401){
					//중복된 아이디입니다. login으로 가세요.
					showDefaultDialog(R.string.popup_error_same_id_go_login, true);
				} else {
					showDefaultDialog(R.string.popup_error_find_pwd_send_auth, false);
				}
				break;
			}
			case DefinePacket.PKT_USER_REGISTER:
			{
				String xml = ((Bundle)msg.obj).getString("XML");
				MainHandler mainHandler = new MainHandler(xml);
				// The progress dialog shown by the sign-up button is closed before the reply code
				// is examined, so it closes whatever the outcome.
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				int retCode = mainHandler.getRetCode();
				
				if(retCode == 200){
					SharedPreferences sharedPreferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					String phoneNum = etId.getText().toString();
					// hsLan maps the spinner label to its dial code. For example, code "82" and
					// the typed text "01012345678" give "+82:01012345678", the same form that was
					// sent to the server.
					String countryCode = hsLan.get(lanList.get(spCountry.getSelectedItemPosition()));
					phoneNum = String.format("+%s:%s", countryCode, phoneNum);
					StaticData.nick = etNick.getText().toString();
					StaticData.phone = phoneNum;
					editor.putString("COUNTRY-CODE", countryCode);
					editor.putString("NICK", StaticData.nick);
					editor.putString("PHONE-ID", StaticData.phone);
					// SIGNUP marks that registration finished; the same four keys are written by
					// the OK button of the duplicate-id dialog.
					editor.putBoolean("SIGNUP", true);
					
					editor.commit();
					
					Intent intent = getIntent();
					// The intent that started this screen is handed back unchanged as the result.
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if(retCode == 401)
					showDefaultDialog(R.string.popup_error_same_id_go_login, true);
				else if(retCode == 402)
					showDefaultDialog(R.string.popup_error_find_pwd_input_auth, false);
				else
					showDefaultDialog(R.string.popup_error_signup_fail, false);
				break;
			}
			case DefineActivity.NETWORK_CONNECT:
			{
				// 서버 소켓 초기화
				tcpSocket = new TCPSocket();
				// A new socket is built on every resume, because onPause and onStop close the old
				// one. It is started with no packet; each send method below calls init again with
				// its own packet.
				tcpSocket.init(SignUp.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, false);
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				break;
			}
			case DefineActivity.NETWORK_ERROR:// 네트워크 에러
			{
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				
				if(defaultDialog != null && defaultDialog.isShowing())
					defaultDialog.cancel();
				
				// An error dialog is shown only while the sign-up form is visible and a request is
				// pending (isNetError set by a send method). The flag is cleared first, so
				// repeated error messages for one request produce a single dialog.
				if(rlObtain.getVisibility() == View.GONE){
					if(isNetError){
						isNetError = false;
						tcpSocket.close();
						showDefaultDialog(R.string.popup_error_network, false);
					}
				}
				break;
			}
			case DefineActivity.NETWORK_SESSION_OUT:// 세션아웃
			{
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				
				if(defaultDialog != null && defaultDialog.isShowing())
					defaultDialog.cancel();
				
				// Same rule as the network-error case, but with the session-out message.
				if(rlObtain.getVisibility() == View.GONE){
					if(isNetError){
						isNetError = false;
						tcpSocket.close();
						showDefaultDialog(R.string.popup_error_session_out, false);
					}
				}
				break;
			}
			}
		}
		
	};
	byte[] buf = new byte[16384];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sign_up);
		
		//회원가입 소스
		btnGetAuth = (ImageOnlyButton)findViewById(R.id.btn_signup_auth_send);
		btnSignUp = (ImageOnlyButton)findViewById(R.id.btn_signup_ok);
		
		btnGetAuth.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		
		etId = (EditText)findViewById(R.id.et_signup_id);
		etPwd = (EditText)findViewById(R.id.et_signup_pwd);
		etConPwd = (EditText)findViewById(R.id.et_signup_con_pwd);
		etNick = (EditText)findViewById(R.id.et_signup_nick);
		etAuth = (EditText)findViewById(R.id.et_signup_auth);
		
		String phoneNum = null;
		try{
			TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			phoneNum = phoneManager.getLine1Number();
			// Only a number containing '+' is rewritten. For example, "+821012345678" loses "+82"
			// to give "1012345678", and then "0" is prefixed to give "01012345678".
			if(phoneNum != null && -1 != phoneNum.indexOf("+")) {
				phoneNum = phoneNum.replace("+82", "");
				phoneNum = "0" + phoneNum;
			}
		}catch (Exception e) {
			phoneNum = "010111111111";
		}
		// When getLine1Number returns null the field is left empty for the user to fill in.
		if(phoneNum!=null)
			etId.setText(phoneNum);
		
		spCountry = (Spinner)findViewById(R.id.sp_signup_country);
		setCountrySpin();
		
		//사용자 약관 소스
		tvServiceBody = (TextView)findViewById(R.id.tv_sipulation_service_txt);
		tvInfoBody = (TextView)findViewById(R.id.tv_sipulation_info_txt);
		rlServiceCheck = (RelativeLayout)findViewById(R.id.rl_sipulation_service_check);
		rlInfoCheck = (RelativeLayout)findViewById(R.id.rl_sipulation_info_check);
		ivServiceCheck = (ImageView)findViewById(R.id.iv_sipulation_service_check);
		ivInfoCheck = (ImageView)findViewById(R.id.iv_sipulation_info_check);
		btnObtain = (ImageOnlyButton)findViewById(R.id.btn_obtain_ok);
		btnObtain.setOnClickListener(this);
		rlServiceCheck.setOnClickListener(this);
		rlInfoCheck.setOnClickListener(this);
		// Runs after the two body TextViews are found, because it writes the asset text straight
		// into them.
		initStipulationText();
		tvServiceBody.setTextColor(Color.WHITE);
		tvInfoBody.setTextColor(Color.WHITE);
		
		rlSignUp = (RelativeLayout)findViewById(R.id.RelativeLayout18);
		rlObtain = (RelativeLayout)findViewById(R.id.rl_stipulation);
	}
	
	/**
	 * Chooses the asset pair by language (index 1 for "ko", 0 otherwise) and reads each file as
	 * EUC-KR, adding "\n" after every line. The first file fills tvInfoBody and the second fills
	 * tvServiceBody. Any exception is logged, and a TextView whose file was not yet read keeps its
	 * layout text.
	 */
	private void initStipulationText(){
		InputStream fis = null;
		BufferedReader br = null;
		
		try {
			//Locale의 언어 코드를 가져온다.
			String lang = getResources().getConfiguration().locale.getLanguage();
			int index = 0;
			if(lang.equalsIgnoreCase("ko")){
				index = 1;
			}
			
			AssetManager am = getBaseContext().getResources().getAssets(); //에셋 매니저를 얻어온다.
			
			fis = am.open(STIPULATION[index][0]); //파일을 스트림형태로 오픈한다.
			br = new BufferedReader(new InputStreamReader(fis, "euc-kr"));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			tvInfoBody.setText(sb.toString());
			
			// The first pair of streams is closed here because fis and br are reassigned for the
			// second file; the finally block closes only the second pair.
			try {
				if(fis!=null) fis.close();
				if(br!=null) br.close();
			} catch (Exception e) {}
			
			sb = new StringBuffer();
			fis = am.open(STIPULATION[index][1]); //파일을 스트림형태로 오픈한다.
			br = new BufferedReader(new InputStreamReader(fis, "euc-kr"));
			while((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			tvServiceBody.setText(sb.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if(fis!=null) fis.close();
				if(br!=null) br.close();
			} catch (Exception e) {}
		}
	}

	//Spinner 설정
	private void setCountrySpin(){
		try{
			int index = 0;
			String lang = getResources().getConfiguration().locale.getLanguage();
			String country = getResources().getConfiguration().locale.getCountry(); 
			String localeName = lang;
			// If the locale has no country, localeName is the bare language, such as "ko", and it
			// must appear in that form in the first table to match.
			if(country != null && !country.equalsIgnoreCase("")) {
				localeName += "_" + country;
			}
			if(lang.equalsIgnoreCase("ko")){
				index = 1;
			}
			Hashtable<String, String> hsCon = getCountryList(LANGUAGE[index][0]);
			String conName = hsCon.get(localeName);
			
			hsLan = getCountryList(LANGUAGE[index][1]);
			
			int position = 0;
			Enumeration<String> enu = hsLan.keys();
			lanList = new ArrayList<String>();
			while(enu.hasMoreElements()){
				String tmpName = enu.nextElement();
				if(localeName != null && conName != null && tmpName.equalsIgnoreCase(conName.trim())){
					// lanList.size() is taken before the add, so it equals the index the matching
					// label is about to get.
					position = lanList.size();
				}
				lanList.add(tmpName);
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lanList);
			spCountry = (Spinner)findViewById(R.id.sp_signup_country);
			spCountry.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCountry.setSelection(position);
		}catch(Exception e){
			Log.e(TAG, e.toString(), e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager)getSystemService( Context.POWER_SERVICE ); 
		// A new wake lock keeps the screen dim-lit while this screen is in the foreground; onPause
		// and onStop release it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		wakeLock.acquire();
		
		isNetError = false;
		StaticData.isLogin = false;
		
		// sendEmptyMessage only queues the message, so the progress dialog is shown first and is
		// closed once the NETWORK_CONNECT case has built the socket.
		showProgressDialog(R.string.progress_loding);
		
		mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		{
			// For the back key, super is not called, so Activity's default key handling is skipped
			// for it.
			return false;
		}
		}
		super.onKeyDown(keyCode, event);
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The isHeld check lets both onPause and onStop run this without releasing a lock that is
		// no longer held.
		if((wakeLock != null) && wakeLock.isHeld()){
			wakeLock.release();
		}
		
		isNetError = false;
		// Closing here and clearing isNetError stops late errors from an old socket from raising
		// dialogs after the screen returns.
		if(tcpSocket != null)
			tcpSocket.close();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if ((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release();
		}
		isNetError = false;
		if(tcpSocket != null)
			tcpSocket.close();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signup_auth_send:
		{
			
			String phoneNum = etId.getText().toString();
			// The same minimum of four characters is checked again by the sign-up button.
			if(phoneNum.length() < 4){
				showDefaultDialog(R.string.popup_error_input_id, false);
				return;
			}
			
			String countryCode = hsLan.get(lanList.get(spCountry.getSelectedItemPosition()));
			phoneNum = String.format("+%s:%s", countryCode, phoneNum);
			sendCmPhoneAuthGenerator(phoneNum);
			
			
			break;
		}
		case R.id.btn_signup_ok:
		{

			String phoneNum = etId.getText().toString();
			String pwd = etPwd.getText().toString();
			String conPwd = etConPwd.getText().toString();
			String nick = etNick.getText().toString();
			String auth = etAuth.getText().toString();
			
			// Checks run in this order and stop at the first failure: phone at least 4 characters,
			// password at least 4, confirmation equal to the password, nick not empty, auth key at
			// least 6.
			if(phoneNum.length() < 4){
				showDefaultDialog(R.string.popup_error_input_id, false);
				return;
			}
			
			if(pwd.length() < 4){
				showDefaultDialog(R.string.popup_error_pwd, false);
				return;
			}
			
			if(!pwd.equals(conPwd)){
				showDefaultDialog(R.string.popup_error_input_repwd, false);
				return;
			}
			
			if(nick.length() <= 0){
				showDefaultDialog(R.string.popup_error_input_nick, false);
				return;
			}
			
			if(auth.length() < 6){
				showDefaultDialog(R.string.popup_error_find_pwd_input_auth, false);
				return;
			}
			
			// Closed either by the PKT_USER_REGISTER reply or by the network-error and session-out
			// cases.
			showProgressDialog(R.string.progress_signup);
			
			String countryCode = hsLan.get(lanList.get(spCountry.getSelectedItemPosition()));
			phoneNum = String.format("+%s:%s", countryCode, phoneNum);
			sendCmUserRegister(auth, nick, phoneNum, pwd);
			break;
		}
		case R.id.btn_obtain_ok:
		{
			// Both toggles must be on; otherwise the terms panel stays visible and a dialog
			// explains why.
			if(isServiceCheck && isInfoCheck){
				rlSignUp.setVisibility(View.VISIBLE);
				rlObtain.setVisibility(View.GONE);
			}else{
				showDefaultDialog(R.string.popup_error_obtain, false);
			}
			break;
		}
		case R.id.rl_sipulation_service_check:
		{
			// Each tap flips the flag and switches between the checkbox_2 (on) and checkbox (off)
			// images.
			if(!isServiceCheck){
				isServiceCheck = true;
				ivServiceCheck.setImageResource(R.drawable.checkbox_2);
			}else{
				ivServiceCheck.setImageResource(R.drawable.checkbox);
				isServiceCheck = false;
			}
			break;
		}
		case R.id.rl_sipulation_info_check:
		{
			if(!isInfoCheck){
				isInfoCheck = true;
				ivInfoCheck.setImageResource(R.drawable.checkbox_2);
			}else{
				ivInfoCheck.setImageResource(R.drawable.checkbox);
				isInfoCheck = false;
			}
			break;
		}
		}
	}
	
	/**
	 * Returns the text from the first non-'0' character onward. For example, "00123" gives "123",
	 * while "000" or "" gives "".
	 */
	private String editPhoneNum(String phone){
		String result = "";
		for(int i = 0; i < phone.length(); i++){
			if(!phone.substring(i, i + 1).equalsIgnoreCase("0")){
				return phone.substring(i, phone.length());
			}
		}
		return result;
	}
	
	/**
	 * 회원등록 전문발송
	 */
	private void sendCmUserRegister(String authKey, String nick, String phone, String pwd){
		CmUserRegister cUserRegister = new CmUserRegister();
		cUserRegister.setAuth_key(authKey);
		cUserRegister.setNick(nick);
		cUserRegister.setPhone(phone);
		cUserRegister.setPwd(pwd);
		cUserRegister.setSeq(seq);
		isNetError = true;	
		if(tcpSocket.init(this, mhandle, DefineSocket.SERVER_TCP_PORT, cUserRegister, false)){
			tcpSocket.send(cUserRegister);
		}
	}
	
	/**
	 * 인증키 요청 전문발송
	 */
	private void sendCmPhoneAuthGenerator(String phone){
		CmPhoneAuthGenerator cPhoneAuthGenerator = new CmPhoneAuthGenerator();
		cPhoneAuthGenerator.setPhone(phone);
		isNetError = true;
		if(tcpSocket.init(this, mhandle, DefineSocket.SERVER_TCP_PORT, cPhoneAuthGenerator, false)){
			tcpSocket.send(cPhoneAuthGenerator);
		}
	}
	
	/**
	 * 인증키 요청을 하면 해당하는 사용자의 핸드폰에 보내어 주는 메세지
	 */
	private String getSendMessage(String auth){
		// %S upper-cases the argument, so a key "a1b2" is sent as "[A1B2]".
		return String.format("[%S]", auth);
	}
	
	private void sendSMS(String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault(); // 단말에서 지원하는 SMS를 담당하는 대리자를 받는다
		// No sent or delivery intents are passed, so this screen gets no report on whether the SMS
		// went out.
		sms.sendTextMessage(phoneNumber, null, message, null, null); // 메시지를 날린다
	}
	
	/**
	 * Location별 값을 가져오는 함수,
	 * asset 파일에서 값을 읽어옴.
	 * @param fileName	Locatioin별 값이 들어있는 파일
	 * @return	Key값은 '=' 앞의 값, Value값은 '=' 뒤의 값이다.
	 */
	public Hashtable<String, String> getCountryList(String fileName) {
		Hashtable<String, String> hs = new Hashtable<String, String>();
		InputStream fis = null;
		BufferedReader br = null;
		try {
			AssetManager am = getBaseContext().getResources().getAssets(); //에셋 매니저를 얻어온다.
			fis = am.open(fileName); //파일을 스트림형태로 오픈한다.
			br = new BufferedReader(new InputStreamReader(fis, "euc-kr"));

			String str = null;
			while((str = br.readLine()) != null) {
				int index = str.indexOf("=");
				if(index!=-1) {
					String k = str.substring(0, index).trim();
					String v = str.substring(index+1, str.length()).trim();
					hs.put(k, v);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if(fis!=null) fis.close();
				if(br!=null) br.close();
			} catch (Exception e) {}
		}
		return hs;
	}
	
	//대화 상자 구현 부분
	private Dialog progressDialog = null;
	private Dialog defaultDialog = null;
	/**
	 * A single dialog is built on first use and reused afterwards; each call only updates its text
	 * and shows it again. The key listener consumes the back key, so this dialog can be closed
	 * only from code.
	 */
	public void showProgressDialog(int msg) {
		try{
			if(progressDialog == null){
				progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_popup_progress);
			}
			TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
			tvContent.setText(msg);

			progressDialog.setOnKeyListener(new OnKeyListener() {					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
					{
						return true;
					}
					}	
					return false;
				}
			});
			progressDialog.show();
		}catch(Exception e){
			Log.e(TAG, e.toString(), e);
		}
	}
	
	
	/**
	 * Dialog팝업 VIEW
	 * //isCancel은 취소까지를 원하는지 값.
	 */
	public void showDefaultDialog(int msg, boolean isCancel) {
		try{
			if(defaultDialog == null){
				defaultDialog = new Dialog(this, R.style.Theme_CustomDialog);
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}
			TextView tvText = (TextView)defaultDialog.findViewById(R.id.tv_default_popup_text);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_cancel);
			
			if(!isCancel){
				ibtnCancel.setVisibility(View.GONE);
				tvText.setTextSize(20);
				tvText.setText(msg);
				ibtnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defaultDialog.cancel();
					}
				});
			}else{
				if(msg == R.string.popup_error_same_id_go_login){
					ibtnCancel.setVisibility(View.VISIBLE);
					tvText.setTextSize(18);
					tvText.setText(R.string.popup_error_same_id_go_login);
					ibtnOk.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For a duplicate id, OK saves the same preference keys as a
							// successful registration, but with a fixed nick in place of the typed
							// one, and then finishes with RESULT_OK.
							defaultDialog.cancel();
							
							SharedPreferences sharedPreferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();
							String phoneNum = etId.getText().toString();
							String countryCode = hsLan.get(lanList.get(spCountry.getSelectedItemPosition()));
							phoneNum = String.format("+%s:%s", countryCode, phoneNum);
							StaticData.nick = "PlayTalk";
							StaticData.phone = phoneNum;
							editor.putString("COUNTRY-CODE", countryCode);
							editor.putString("NICK", StaticData.nick);
							editor.putString("PHONE-ID", StaticData.phone);
							editor.putBoolean("SIGNUP", true);
							
							editor.commit();
							
							Intent intent = getIntent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
					ibtnCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							defaultDialog.cancel();
						}
					});
				}
			}
			defaultDialog.show();
		}catch(Exception e){
			Log.e(TAG, e.toString(), e);
		}
	}
}

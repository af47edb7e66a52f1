/*
 * Shows the user's own profile (nick, age, sex and photo) and lets the user edit it, optionally
 * change the password, and send the change to the server. onCreate fills the read-only view from
 * shared preferences and the saved photo file, or rebuilds edit mode from the saved bundle.
 * Touch handling on btnChange drives changeState: the first release switches to edit mode, and a
 * later release validates and calls sendCmProfileUpdate. While the page is resumed, a TCPSocket
 * feeds server events into mhandle on the UI thread. mhandle handles profile-update results,
 * channel invites and joins, and session and geocode updates, and StaticData carries the session
 * and location state between these paths.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.PhotoUploadSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.net.send.CmProfileUpdate;
import com.mirevio.android.ptt.util.Base64;
import com.mirevio.android.ptt.util.MyLocation;
import com.dorretec.android.view.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * One onClick serves every registered view and branches on the view id; btnChange is handled
 * separately by a touch listener set at the end of onCreate.
 */
public class Infomation extends Activity implements OnClickListener {
	
	private final String TAG = "Infomation";
	
	/**
	 * onCreate creates this directory, and both photo file paths below are built from it.
	 */
	public static final String PROP_FILE_PATH = "/sdcard/playtalk/";
	/**
	 * The camera writes its capture here through EXTRA_OUTPUT. The file is deleted once it has
	 * been decoded successfully.
	 */
	private final String TEMP_PHOTO_FILE = PROP_FILE_PATH + "TEMP_PHOTO.jpg";
	/**
	 * Holds the JPEG bytes last sent in a profile update. It is read back in read-only mode to show
	 * the current photo.
	 */
	private final String REAL_PHOTO_FILE = PROP_FILE_PATH + "REAL_PHOTO.jpg";
	
	private TextView 	tvNick,
						tvAge,
						tvSex;
	
	private Button		btnChange;
	
	private ImageOnlyButton 	btnTurnImg,
							btnMenu,
							btnChangePwd;
	
	private EditText	etNick,
						etAge,
						etOldPwd,
						etNewPwd,
						etRetypePwd;
	
	private ImageView 	btnMale,
						btnFemale;
	
	private RelativeLayout rlDefaultMyinfo,
						   rlChangeMyinfo,
						   rlChangePwd,
						   rlPwdInput;
	
	private ImageView 	ivMyImage;
	private RelativeLayout	rlPhotoMenu;
	private ImageOnlyButton 	btnPhotoCancel,
							btnPhotoLoad,
							btnPhotoGraphing;
	
	/**
	 * changeState is either STATE_DEFAULT (read-only panel) or STATE_CHANGE (edit panels). It
	 * decides what a btnChange release does and whether tapping the photo opens the photo menu,
	 * and it survives recreation through the bundle.
	 */
	private final int STATE_DEFAULT = 0;
	private final int STATE_CHANGE 	= 1;
	private int changeState = STATE_DEFAULT;
	
	/**
	 * The picked or captured photo, scaled to at most 200 px wide. When it is null, the update
	 * sends an empty picture.
	 */
	private Bitmap 		selPhoto;
	
	/**
	 * Indexed by sex: 0 gives "MALE" and 1 gives "FEMALE". A value of -1 means unset and is never
	 * used as an index by setDefaultMyinfo.
	 */
	private String[] SEX_NAME = {"MALE", "FEMALE"};

	private WakeLock wakeLock 	= null;
	
	// TCP Socket
	private TCPSocket tcpSocket = null;
	/**
	 * Set only by a 200 channel-enter reply. The channel-info message opens the Channel screen
	 * only while this is true, and then clears it.
	 */
	private boolean channelEnterFlag = false;
	/**
	 * True only between onResume and onPause/onStop. The network and session-expired dialogs are
	 * shown only while it is set, so messages that arrive after the page leaves the foreground
	 * stay silent.
	 */
	private boolean isNetError = false;
	
	// savedInstanceState Flags.
	private final String SAVE_ID_NEW_PWD 			= "NEW-PWD";
	private final String SAVE_ID_OLD_PWD 			= "OLD-PWD";
	private final String SAVE_ID_RETYPE_PWD 		= "RETYPE-PWD";
	
	/**
	 * Bundle keys for the edit-mode fields and page state. The keys below them hold the StaticData
	 * values, so that a recreated activity can repopulate those statics.
	 */
	private final String SAVE_ID_NICK 				= "NICK";
	private final String SAVE_ID_AGE 				= "AGE";
	private final String SAVE_ID_SEX 				= "SEX";
	private final String SAVE_ID_PHOTO 				= "PHOTO";
	private final String SAVE_ID_PAGE_STATE 		= "PAGE-STATE";
	
	private final String SAVE_ID_STATIC_SESSIONID 	= "STATIC-SESSIONID";
	private final String SAVE_ID_STATIC_PHONE 		= "STATIC-PHONE";
	private final String SAVE_ID_STATIC_NICK 		= "STATIC-NICK";
	private final String SAVE_ID_STATIC_PWD 		= "STATIC-PWD";
	private final String SAVE_ID_STATIC_LATITUDE 	= "STATIC-LATITUDE";
	private final String SAVE_ID_STATIC_LONGITUDE 	= "STATIC-LONGITUDE";
	
	// Variables
	private String newPwd 	= "";
	private String oldPwd 	= "";
	private String reTypePwd = "";
	private String nick 	= "";
	private String age 		= "";
	/**
	 * -1 means unset, 0 means male and 1 means female. Entering edit mode turns -1 into 0.
	 */
	private int sex 		= -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_infomation);
		
		// mkdir creates only the last path element, so this relies on the parent directory already
		// existing.
		File f = new File(PROP_FILE_PATH);
		if(!f.exists()){
			f.mkdir();
		}
		
		rlDefaultMyinfo = (RelativeLayout)findViewById(R.id.rl_default_myInfo);
		rlChangeMyinfo 	= (RelativeLayout)findViewById(R.id.rl_change_myinfo);
		rlChangePwd 	= (RelativeLayout)findViewById(R.id.rl_pwd_change);
		rlPwdInput 		= (RelativeLayout)findViewById(R.id.rl_pwd_input);
		
		tvNick 			= (TextView)findViewById(R.id.tv_default_myinfo_nick);
		tvAge 			= (TextView)findViewById(R.id.tv_default_myinfo_age);
		tvSex 			= (TextView)findViewById(R.id.tv_default_myinfo_sex);
		etNick 			= (EditText)findViewById(R.id.et_change_myinfo_nick);
		etAge 			= (EditText)findViewById(R.id.et_change_myinfo_age);
		etOldPwd 		= (EditText)findViewById(R.id.et_pwd_input_old);
		etNewPwd 		= (EditText)findViewById(R.id.et_pwd_input_new);
		etRetypePwd 	= (EditText)findViewById(R.id.et_pwd_input_retype);
		
		btnMale 		= (ImageView)findViewById(R.id.btn_change_myinfo_man);
		btnFemale 		= (ImageView)findViewById(R.id.btn_change_myinfo_girl);
		btnTurnImg 		= (ImageOnlyButton)findViewById(R.id.btn_turn_image);
		btnChangePwd 	= (ImageOnlyButton)findViewById(R.id.btn_pwd_change);
		
		btnMenu 		= (ImageOnlyButton)findViewById(R.id.btn_infomation_bottom_menu);
		btnChange 		= (Button)findViewById(R.id.btn_infomation_bottom_change);

		// btnChange is deliberately not registered here, because its pressed look and its action
		// are driven by the touch listener below.
		btnTurnImg.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		btnMale.setOnClickListener(this);
		btnChangePwd.setOnClickListener(this);
		
		// Photo Menu
		ivMyImage 			= (ImageView)findViewById(R.id.iv_my_image);
		rlPhotoMenu 		= (RelativeLayout)findViewById(R.id.rl_photo_menu);
		btnPhotoCancel 		= (ImageOnlyButton)findViewById(R.id.btn_photo_menu_cancel);
		btnPhotoLoad 		= (ImageOnlyButton)findViewById(R.id.btn_photo_menu_load);
		btnPhotoGraphing 	= (ImageOnlyButton)findViewById(R.id.btn_photo_menu_photographing);
		
		rlPhotoMenu.setOnClickListener(this);
		ivMyImage.setOnClickListener(this);
		btnPhotoCancel.setOnClickListener(this);
		btnPhotoLoad.setOnClickListener(this);
		btnPhotoGraphing.setOnClickListener(this);
		
		// A fresh start, or a recreation in read-only mode, shows the stored photo and the profile
		// from preferences. A recreation also restores from the bundle, and fields and photo are
		// restored from it only when the page was in edit mode.
		if(savedInstanceState==null||savedInstanceState.getInt(SAVE_ID_PAGE_STATE)==STATE_DEFAULT){
			File photoFile = new File(REAL_PHOTO_FILE);
			if(photoFile.exists()){
				try{
					// The file is decoded as it is. Any failure is swallowed, so the layout's
					// default image stays.
					ivMyImage.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
				}catch(Exception e){
				}
			}
			loadSharedPreferences();
			setDefaultMyinfo();
		}
		if(savedInstanceState!=null){
			// The page state and the StaticData session, phone, nick, password and coordinates are
			// always restored, and isLogin is forced to true.
			changeState = savedInstanceState.getInt(SAVE_ID_PAGE_STATE);
			
			// restore..
			StaticData.isLogin 		= true;
			StaticData.session_id 	= savedInstanceState.getString(SAVE_ID_STATIC_SESSIONID);
			StaticData.phone 		= savedInstanceState.getString(SAVE_ID_STATIC_PHONE);
			StaticData.nick 		= savedInstanceState.getString(SAVE_ID_STATIC_NICK);
			StaticData.pwd 			= savedInstanceState.getString(SAVE_ID_STATIC_PWD);
			StaticData.latitude 	= savedInstanceState.getDouble(SAVE_ID_STATIC_LATITUDE);
			StaticData.longitude 	= savedInstanceState.getDouble(SAVE_ID_STATIC_LONGITUDE);
			
			if(changeState==STATE_CHANGE){
				newPwd 			= savedInstanceState.getString(SAVE_ID_NEW_PWD);
				oldPwd 			= savedInstanceState.getString(SAVE_ID_OLD_PWD);
				reTypePwd 		= savedInstanceState.getString(SAVE_ID_RETYPE_PWD);
				nick 			= savedInstanceState.getString(SAVE_ID_NICK);
				age 			= savedInstanceState.getString(SAVE_ID_AGE);
				sex				= savedInstanceState.getInt(SAVE_ID_SEX);
			
				selPhoto		= (Bitmap)savedInstanceState.getParcelable(SAVE_ID_PHOTO);
				
				rlDefaultMyinfo.setVisibility(View.GONE);
				rlChangeMyinfo.setVisibility(View.VISIBLE);
				rlChangePwd.setVisibility(View.VISIBLE);
				
				// text setting
				etNick.setText(nick);
				etAge.setText(age);
				
				// An unset sex is shown and stored as male, so a later SEX_NAME[sex] lookup in
				// sendCmProfileUpdate has a valid index.
				if(sex==-1||sex==0){
					// Male
					sex = 0;
					btnFemale.setImageResource(R.drawable.woman);
					btnMale.setImageResource(R.drawable.man_2);
				}else{
					// Female
					btnFemale.setImageResource(R.drawable.woman_2);
					btnMale.setImageResource(R.drawable.man);
				}
				
				// The rotate button is shown only when there is a restored photo for it to rotate.
				if(selPhoto!=null){
					ivMyImage.setImageBitmap(selPhoto);
					btnTurnImg.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		// ACTION_DOWN only swaps in the pressed artwork for the current mode, and ACTION_UP does
		// the work. Returning false lets the button's default touch handling continue.
		btnChange.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					{
						if(changeState==STATE_DEFAULT)
							btnChange.setBackgroundResource(R.drawable.edit_2);
						else if(changeState==STATE_CHANGE)
							btnChange.setBackgroundResource(R.drawable.done_2);
					}
					break;
				case MotionEvent.ACTION_UP:
					{
						// Default to edit: shows the edit and password-change panels and prefills
						// them from the current nick, age and sex.
						if(changeState==STATE_DEFAULT){
							btnChange.setBackgroundResource(R.drawable.done);
							changeState = STATE_CHANGE;
							
							rlDefaultMyinfo.setVisibility(View.GONE);
							rlChangeMyinfo.setVisibility(View.VISIBLE);
							rlChangePwd.setVisibility(View.VISIBLE);
							
							setChangeMyinfo();
						}else if(changeState==STATE_CHANGE){
							// The artwork returns to "edit" at once, but changeState stays
							// STATE_CHANGE until a successful profile-update reply. A failed save
							// can therefore be retried with another release.
							btnChange.setBackgroundResource(R.drawable.edit);

							nick = etNick.getText().toString().trim();
							age = etAge.getText().toString().trim();
							
							int ret = checkedPwd();
							
							// not input check password & check field not null
							if((ret==-1)||(ret==0)){
								sendCmProfileUpdate();
							}
						}
					}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Stores nick, age and passwords as last copied from the edit fields (on a btnChange release
	 * or when prefilled); the views' own state, saved by the parent, keeps what is typed now and
	 * puts it back after onCreate. The photo is stored as a Parcelable bitmap.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVE_ID_NEW_PWD, newPwd);
		savedInstanceState.putString(SAVE_ID_OLD_PWD, oldPwd);
		savedInstanceState.putString(SAVE_ID_RETYPE_PWD, reTypePwd);
		savedInstanceState.putString(SAVE_ID_NICK, nick);
		savedInstanceState.putString(SAVE_ID_AGE, age);
		savedInstanceState.putInt(SAVE_ID_SEX, sex);
		
		savedInstanceState.putInt(SAVE_ID_PAGE_STATE, changeState);
		savedInstanceState.putParcelable(SAVE_ID_PHOTO, selPhoto);
		
		savedInstanceState.putDouble(SAVE_ID_STATIC_LATITUDE, StaticData.latitude);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LONGITUDE, StaticData.longitude);
		
		// static data set.
		savedInstanceState.putString(SAVE_ID_STATIC_SESSIONID, StaticData.session_id);
		savedInstanceState.putString(SAVE_ID_STATIC_PHONE, StaticData.phone);
		savedInstanceState.putString(SAVE_ID_STATIC_NICK, StaticData.nick);
    	savedInstanceState.putString(SAVE_ID_STATIC_PWD, StaticData.pwd);
	}

	private void loadSharedPreferences(){
		// If nothing has been saved yet, nick and age come back as "" and
		// sex as -1.
		SharedPreferences preferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
		nick 	= preferences.getString("NICK", "");
		age 	= preferences.getString("AGE", "");
		sex 	= preferences.getInt("SEX", -1);
	}
	
	/**
	 * commit writes synchronously. The only caller is the successful profile-update branch of
	 * mhandle.
	 */
	private void saveSharedPreferences(){
		SharedPreferences preferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("NICK", nick);
		editor.putString("AGE", age);
		editor.putInt("SEX", sex);
		editor.commit();
	}
	
	private void setDefaultMyinfo(){
		// default.
		tvNick.setText(nick);
		tvAge.setText(String.format("%s", age));
		// An unset sex (-1) shows as empty text instead of indexing SEX_NAME.
		tvSex.setText(String.format("%s", (sex!=-1)?SEX_NAME[sex]:""));
	}
	
	/**
	 * Prefills the edit form and highlights the chosen sex image. Unset is treated as male and
	 * normalized to 0.
	 */
	private void setChangeMyinfo(){
		etNick.setText(nick);
		etAge.setText(age);
		
		if(sex==-1||sex==0){
			// Male
			sex = 0;
			btnFemale.setImageResource(R.drawable.woman);
			btnMale.setImageResource(R.drawable.man_2);
		}else{
			// Female
			btnFemale.setImageResource(R.drawable.woman_2);
			btnMale.setImageResource(R.drawable.man);
		}
	}
	
	/**
	 * A new dim-screen wake lock is created and acquired on every resume, and onPause or onStop
	 * releases it. The socket is opened by posting 40005, so it is created by mhandle after
	 * onResume returns.
	 */
	public void onResume(){
		super.onResume();
		
		//PowerManager : 기기가 잠들지 않도록 하는 제어를 제어해주는 클래스
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		
	    //Lock 설정 이 설정은 acquire()함수를 사용했을 경우에 적용된다.
		wakeLock.acquire();
		
		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StartService();
		StaticData.isLogin = true;
		
		// Set before the socket opens, so connection errors from this session can show their
		// dialog.
		isNetError = true;
		mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
	}
	
	/**
	 * Repeats the onPause cleanup. The isHeld check stops a second release of a lock that onPause
	 * already released.
	 */
	public void onStop(){
		super.onStop();
		
		//PowerManger 초기화
		if (wakeLock != null && wakeLock.isHeld()) {
		    wakeLock.release();
		}
		// Cleared before the socket is closed, so a connection-stopped message that arrives
		// afterwards shows no dialog.
		isNetError = false;
		if (tcpSocket != null )
			tcpSocket.close();
	}
	
	protected void onPause(){
		super.onPause();
		
		if (wakeLock != null && wakeLock.isHeld()) {
		    wakeLock.release();
		}
		
		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StopService();
		
		isNetError = false;
		if (tcpSocket != null )
			tcpSocket.close();
		// Dismisses any message dialog so that it is not left showing for a page that is leaving
		// the foreground.
		if(defaultDialog!=null)defaultDialog.dismiss();		
	}
	
	/**
	 * The Menu key opens the options menu. super still handles every key, but the method always
	 * reports the event as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_MENU)
			openOptionsMenu();
		super.onKeyDown(keyCode, event);
		return true;
	}
	
	/**
	 * Only RESULT_OK is acted on. 1006 is the Channel screen started from the channel-info
	 * message, and its OK result closes this page too. 30001 is the gallery picker and 30002 is
	 * the camera.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK){
			if(requestCode==DefineActivity.ACTIVITY_CHANNEL){
				finish();
				return;
			}else{
				if(requestCode==DefineActivity.INTENT_RESULT_GET_IMAGE){
					// from Library.
					Uri curImgURI = data.getData();
					selPhoto = null;
					
					try{
						selPhoto = Media.getBitmap(this.getContentResolver(), curImgURI);
						if(selPhoto!=null){
							int width 	= selPhoto.getWidth();
							int height 	= selPhoto.getHeight();
							
							// Scales down to 200 px wide and keeps the aspect ratio: 800x600 gives
							// a ratio of 0.25 and so 200x150. Narrower images keep their size.
							if(width>200){
								double ratio = (double)200/width;
								width 	= (int)(width * ratio);
								height 	= (int)(height * ratio);
							}
							selPhoto = Bitmap.createScaledBitmap(selPhoto, width, height, true);
						}
						
						btnTurnImg.setVisibility(View.VISIBLE);
						ivMyImage.setImageBitmap(selPhoto);
						
					}catch(Exception e){
						Log.e(TAG, e.toString(), e);
					}
				}else if(requestCode==DefineActivity.INTENT_RESULT_CAPTURE_IMAGE){
					// from Camera
					try{
						File f = new File(TEMP_PHOTO_FILE);
						// The camera wrote the image to TEMP_PHOTO_FILE instead of returning it in
						// data, so the file is read through the media store.
						Uri u = Uri.parse(Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null));
						selPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), u);
						if(selPhoto!=null){
							int width 	= selPhoto.getWidth();
							int height 	= selPhoto.getHeight();
							
							if(width>200){
								double ratio = (double)200/width;
								width 	= (int)(width * ratio);
								height 	= (int)(height * ratio);
							}
							selPhoto = Bitmap.createScaledBitmap(selPhoto, width, height, true);
						}
						
						btnTurnImg.setVisibility(View.VISIBLE);
						ivMyImage.setImageBitmap(selPhoto);
						// Reached only on success. If an exception is thrown, the temp file is
						// left in place.
						f.delete();
					}catch(Exception e){
						Log.e(TAG, e.toString(), e);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The photo menu opens only for a tap on the photo in edit mode while the menu is hidden.
		// Every other tap on the photo falls into the switch, which has no case for it, and so
		// does nothing.
		if(v.getId() == R.id.iv_my_image && 
		   changeState == STATE_CHANGE && 
		   rlPhotoMenu.getVisibility()==View.GONE){
			rlPhotoMenu.setVisibility(View.VISIBLE);
		}else{
			switch(v.getId()){
			// The "_2" drawable marks the selected option, and the other button gets its plain
			// image.
			case R.id.btn_change_myinfo_man:
				sex = 0;
				btnFemale.setImageResource(R.drawable.woman);
				btnMale.setImageResource(R.drawable.man_2);
				break;
			case R.id.btn_change_myinfo_girl:
				sex = 1;
				btnFemale.setImageResource(R.drawable.woman_2);
				btnMale.setImageResource(R.drawable.man);
				break;
			case R.id.btn_turn_image:
				{
					// Rotates 90 degrees, which swaps the dimensions: 200x150 becomes 150x200. The
					// result replaces selPhoto, so the rotated image is the one uploaded.
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, false);
					ivMyImage.setImageBitmap(selPhoto);
				}
				break;
			case R.id.btn_pwd_change:
				{
					// Showing rlPwdInput is what makes checkedPwd validate the password fields.
					rlChangePwd.setVisibility(View.GONE);
					rlPwdInput.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_infomation_bottom_menu:
				openOptionsMenu();
				break;
			// A tap on the menu backdrop closes it the same way the cancel button does.
			case R.id.rl_photo_menu:
			case R.id.btn_photo_menu_cancel:
				rlPhotoMenu.setVisibility(View.GONE);
				break;
			case R.id.btn_photo_menu_load:
				{
					rlPhotoMenu.setVisibility(View.GONE);
					Intent intent = new Intent();  
					intent.setAction(Intent.ACTION_GET_CONTENT);  
					intent.setType("image/*");  
					// The picked image's URI comes back in onActivityResult under request 30001.
					startActivityForResult(intent, DefineActivity.INTENT_RESULT_GET_IMAGE);
				}
				break;
			case R.id.btn_photo_menu_photographing:
				{
					rlPhotoMenu.setVisibility(View.GONE);
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to the temp file, and
					// onActivityResult reads that file.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_PHOTO_FILE))); 
					startActivityForResult(i, DefineActivity.INTENT_RESULT_CAPTURE_IMAGE);
				}
				break;
			}
		}
	}

	/** input password check
	 * -1 : not input password
	 *  0 : input correct password
	 *  1 : not input old password
	 *  2 : not input new password
	 *  3 : not input retype password
	 *  5 : new&retype password different
	 */
	private int checkedPwd(){
		// The fields are read and trimmed only when the password panel is visible, and they are
		// copied into the fields that sendCmProfileUpdate sends. The first missing field decides
		// the code: old filled, new empty and retype filled gives 2. The new and retype values are
		// compared case-sensitively.
		if(rlPwdInput.getVisibility()==View.GONE)
			return -1;
		else{
			oldPwd = etOldPwd.getText().toString().trim();
			newPwd = etNewPwd.getText().toString().trim();
			reTypePwd = etRetypePwd.getText().toString().trim();
			
			if((oldPwd.equalsIgnoreCase(""))&&
			   (newPwd.equalsIgnoreCase(""))&&
			   (reTypePwd.equalsIgnoreCase(""))){
				// not input all password fields
				return -1;
			}else if(oldPwd.equalsIgnoreCase("")){
				showDefaultDialog(R.string.popup_error_input_pwd);
				return 1;
			}else if(newPwd.equalsIgnoreCase("")){
				showDefaultDialog(R.string.popup_error_input_pwd);
				return 2;
			}else if(reTypePwd.equalsIgnoreCase("")){
				showDefaultDialog(R.string.popup_error_input_repwd);
				return 3;
			}else if(!newPwd.equals(reTypePwd)){
				showDefaultDialog(R.string.popup_error_input_repwd);
				return 5;
			}else{
				// normal
				return 0;
			}
		}
	}
	
	/**
	 * Fills the update from the session, phone, nick, age and passwords, then shows a progress
	 * dialog that the Back key cannot close, so that the result handler can close it. A chosen
	 * photo is rescaled, JPEG-encoded at quality 100, attached as Base64 text and written to
	 * REAL_PHOTO_FILE.
	 */
	private void sendCmProfileUpdate(){
		CmProfileUpdate cmProfileUpdate = new CmProfileUpdate();
		cmProfileUpdate.setSession_id(StaticData.session_id);
		cmProfileUpdate.setAge(age);
		cmProfileUpdate.setNewPwd(newPwd);
		cmProfileUpdate.setOldPwd(oldPwd);
		cmProfileUpdate.setNick(nick);
		
		showProgressDialog(R.string.progress_profile);
		cmProfileUpdate.setPhone(StaticData.phone);
		
		if(selPhoto!=null){
			int width 	= selPhoto.getWidth();
			int height 	= selPhoto.getHeight();
			
			// selPhoto is normally already 200 px wide or less after picking, so this scaling
			// usually leaves its size unchanged.
			if(width>200){
				double ratio = (double)200/width;
				width 	= (int)(width * ratio);
				height 	= (int)(height * ratio);
			}
			Bitmap resized = Bitmap.createScaledBitmap(selPhoto, width, height, true);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			resized.compress(CompressFormat.JPEG, 100, byteArray);
			byte[] buf = byteArray.toByteArray();
			
			FileOutputStream photoOut = null;
			try{
				byte[] encodeBuf = Base64.encodeBytesToBytes(buf);
				// Base64 output is ASCII, so decoding it as UTF-8 leaves the text unchanged.
				cmProfileUpdate.setPicture(new String(encodeBuf, "UTF-8"));
				File f = new File(REAL_PHOTO_FILE);
				// The raw JPEG bytes are saved before the server replies, so the next fresh start
				// shows this photo even if the update fails.
				photoOut = new FileOutputStream(f);
				photoOut.write(buf, 0, buf.length);
			}catch(Exception e){
				// If encoding fails, the picture stays unset (empty); if only the file write
				// fails, the picture already set is still sent.
			}finally{
				if(photoOut!=null){
					try{
						photoOut.close();
					}catch(Exception e){
					}
				}
			}
		}else{
			// photo setting.
			cmProfileUpdate.setPicture("");
		}
		
		// set sex
		cmProfileUpdate.setSex(SEX_NAME[sex]);
		// sex is 0 or 1 here because entering edit mode normalized it. The bytes go to a
		// PhotoUploadSocket run on a new thread, so this method returns without waiting for any
		// reply.
		byte[] b = cmProfileUpdate.getSendByte();
        PhotoUploadSocket pSocket = new PhotoUploadSocket(b);
        new Thread(pSocket).start();
	}
	

	//----------------<Menu_setting  start>-----------------------
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is filled once, from makeMenu.
		makeMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Five icon-only items with ids 20001 to 20005 and no titles. onOptionsItemSelected dispatches
	 * on these ids.
	 */
	private void makeMenu(Menu menu){
		MenuItem item;
	
		item = menu.add(0, DefineActivity.ACTIVITY_MENU_CHANNEL_LIST, 0, null);
		item.setIcon(R.drawable.channel);
		item = menu.add(0, DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG, 0, null);
		item.setIcon(R.drawable.friends);
		item = menu.add(0, DefineActivity.ACTIVITY_MENU_MY_INFOMATION, 0, null);
		item.setIcon(R.drawable.myinfo);
		item = menu.add(0, DefineActivity.ACTIVITY_MENU_SETTING, 0, null);
		item.setIcon(R.drawable.setup);
		item = menu.add(0, DefineActivity.ACTIVITY_MENU_NOTICE, 0, null);
		item.setIcon(R.drawable.notice);
	}
	
	/**
	 * 20001 simply finishes without setting a result. 20002, 20004 and 20005 return RESULT_OK with
	 * "sel_menu" set to the chosen id in the launching intent. 20003 has no case, so choosing it
	 * only reaches super.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent=null;
		
		switch(item.getItemId()){
		case DefineActivity.ACTIVITY_MENU_CHANNEL_LIST:
			finish();
			break;
		case DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG:
			intent = getIntent();
			intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case DefineActivity.ACTIVITY_MENU_SETTING:
			intent = getIntent();
			intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_SETTING);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case DefineActivity.ACTIVITY_MENU_NOTICE:
			intent = getIntent();
			intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_NOTICE);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//----------------<Menu_setting  end>-----------------------

	// handle related.
	Handler mhandle = new Handler(){
		// The Handler is built while the activity is constructed on the main thread, so these
		// cases run on the UI thread and can touch views directly.
		public void handleMessage(Message message){
			switch (message.what) {
			// Both error cases first close any open dialog. The new dialog then appears only while
			// isNetError is true, and the network-error dialog's OK finishes the page.
			case DefineActivity.NETWORK_ERROR:
				// connection stopped
				if ( progressDialog != null && progressDialog.isShowing() ) {
					progressDialog.cancel();
				}
				if ( defaultDialog != null && defaultDialog.isShowing()) {
					defaultDialog.cancel();
				}
				if ( isNetError )
					showDefaultDialog(R.string.popup_error_network);
				break;
			case DefineActivity.NETWORK_SESSION_OUT:
				// session expired
				if ( progressDialog != null && progressDialog.isShowing() ) {
					progressDialog.cancel();
				}
				if ( defaultDialog != null && defaultDialog.isShowing()) {
					defaultDialog.cancel();
				}
				if ( isNetError )
					showDefaultDialog(R.string.popup_error_session_out);
				break;
			case DefineActivity.NETWORK_CONNECT_ERROR:
				{
					// Returns to the caller with RESULT_OK and the original intent.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					Infomation.this.finish();
				}
				break;
			case DefineActivity.NETWORK_CONNECT:
				// open the TCP socket
				tcpSocket = new TCPSocket();
				tcpSocket.init(Infomation.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
				break;
			case DefinePacket.PKT_CHANNEL_ENTER:
				// channel enter result
				{
					// For every server reply handled below, message.obj is a Bundle with the reply
					// XML under "XML".
					String xml = ((Bundle)message.obj).getString("XML");
					MainHandler mainHandler = new MainHandler(xml);
					// Each reply carries a session id. It replaces StaticData.session_id and is
					// persisted under "SESSION".
					StaticData.session_id = mainHandler.getSession_id();
					SharedPreferences preferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putString("SESSION", StaticData.session_id);
					editor.commit();
					
					// Each error dialog appears only if the progress dialog from
					// sendCmChannelEnter is still showing.
					if (mainHandler.getRetCode() == 401 ) {
						if ( progressDialog != null && progressDialog.isShowing() ) {
							progressDialog.cancel();
							showDefaultDialog(R.string.popup_error_not_channel);
						}
					}
					else if (mainHandler.getRetCode() == 402 ) {
						if ( progressDialog != null && progressDialog.isShowing() ) {
							progressDialog.cancel();
							showDefaultDialog(R.string.popup_error_input_repwd);
						}
					}
					else if (mainHandler.getRetCode() == 403 ) {
						if ( progressDialog != null && progressDialog.isShowing() ) {
							progressDialog.cancel();
							showDefaultDialog(R.string.popup_error_channel_full);
						}
					}
					else if (mainHandler.getRetCode() == 500) {
						if ( progressDialog != null && progressDialog.isShowing() ) {
							progressDialog.cancel();
							showDefaultDialog(R.string.popup_error_network);
						}
					}
					else if (mainHandler.getRetCode() == 200) {
						// Success only sets the flag, and navigation waits for the channel-info
						// message.
						channelEnterFlag = true;
					}
				}
				break;
			case DefinePacket.PKT_CHANNEL_INFO:
				// channel info
				{
					String xml = ((Bundle)message.obj).getString("XML");
					ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(xml);
    				
					// Opens Channel only after a successful enter while the progress dialog still
					// shows. It uses request 1006, so Channel's OK result also closes this page.
					if ( channelEnterFlag ){
						if ( progressDialog != null && progressDialog.isShowing() ) {
							Intent intent = new Intent(Infomation.this, Channel.class);
	    					intent.putExtra("CHNUM", chInfoHandler.getChannelInfo().getChannelNum());
	    					intent.putExtra("TITLE", chInfoHandler.getChannelInfo().getTitle());
	    					intent.putParcelableArrayListExtra("USERLIST", chInfoHandler.getChannelInfo().getUserInfo());
	    					intent.putExtra("CREATE", false);
	    					intent.putExtra("MASTERID", chInfoHandler.getChannelInfo().getModeratorId());
	    					channelEnterFlag = false;
    						Infomation.this.startActivityForResult(intent, DefineActivity.ACTIVITY_CHANNEL);  							
    						progressDialog.cancel();
						}						
					}
				}
				break;
			case DefinePacket.PKT_INVITE_MESSAGE:
				// invite message
				{
					String xml = ((Bundle)message.obj).getString("XML");
					InviteMessage inviteMessage = new InviteMessage(xml);
					// Shows the invite, whose Join button calls sendCmChannelEnter.
					showInviteMsgDialog(inviteMessage);
				}
				break;
			case DefinePacket.PKT_PROFILE_UPDATE:
				// profile update result
				{
					String xml = ((Bundle)message.obj).getString("XML");
					MainHandler mainHandler = new MainHandler(xml);
					StaticData.session_id = mainHandler.getSession_id();
					
					// This editor is committed after both branches, so the session id, and on
					// success any new "PWD", are always persisted.
					SharedPreferences preferences = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putString("SESSION", StaticData.session_id);
					
					if ( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.cancel();
					}
					
					// Success returns the page to read-only mode, clears the edit fields and the
					// photo, saves nick, age and sex, and refreshes the read-only texts.
					if (mainHandler.getRetCode() == 200) {
						btnTurnImg.setVisibility(View.GONE);
						rlChangeMyinfo.setVisibility(View.GONE);
						rlDefaultMyinfo.setVisibility(View.VISIBLE);
						rlChangePwd.setVisibility(View.GONE);
						rlPwdInput.setVisibility(View.GONE);
						
						// The stored password is replaced only when a new one was typed.
						if ( etNewPwd.getText().toString().length() > 0 )
							editor.putString("PWD", etNewPwd.getText().toString());
						
						etOldPwd.setText("");
    					etNewPwd.setText("");
	        			etRetypePwd.setText("");
						etNick.setText("");
						etAge.setText("");
						selPhoto = null;
						
						// Uses its own editor and commits first. Its keys differ from the outer
						// editor's, so the two commits do not overwrite each other.
						saveSharedPreferences();
						StaticData.nick = nick;
						
						setDefaultMyinfo();
						changeState = STATE_DEFAULT;
						btnChange.setBackgroundResource(R.drawable.edit);
    					
						showDefaultDialog(R.string.popup_success_profile_update);
					}
					else {
						showDefaultDialog(R.string.popup_error_profile_update_fail);
					}
					editor.commit();
				}
				break;
			case DefinePacket.PKT_GEOCODE_QUERY:
				// geocode result
				{
					String xml = ((Bundle)message.obj).getString("XML");
					GeoCodeQueryHandler geoCodeHandler = new GeoCodeQueryHandler(xml);

					if(geoCodeHandler.getRet() == 200) {
						// The geocode is split on commas: "37.5,127.0" gives latitude 37.5 and
						// longitude 127.0. With fewer than two parts the stored coordinates stay
						// as they are.
						String [] temp = geoCodeHandler.getGeoCode().split(",");
						
						if ( temp.length > 1 ) {
							StaticData.latitude = Double.parseDouble(temp[0]);
							StaticData.longitude = Double.parseDouble(temp[1]);
						}
					}
				}
				break;
			case DefinePacket.PKT_SESSION_QUERY:
				String xml = ((Bundle)message.obj).getString("XML");
				MainHandler mainHandler = new MainHandler(xml);
				
				if ( progressDialog != null && progressDialog.isShowing() ) {
					progressDialog.cancel();
				}
				
				// A session id of "-1" closes the page with RESULT_OK. Any other value becomes the
				// new stored session.
				if ( mainHandler.getSession_id().equalsIgnoreCase("-1")) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					Infomation.this.finish();
				}
				else {
					StaticData.session_id = mainHandler.getSession_id();
					SharedPreferences preferences = Infomation.this.getSharedPreferences("PLAYTALK", MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putString("SESSION", StaticData.session_id);
					editor.commit();
				}
				break;
			}
		}
	};
	
	/**
	 * The invite sound. It is released when the user joins or presses Back in the invite dialog,
	 * or when the next invite's sound replaces it.
	 */
	private MediaPlayer mMediaPlayer = null;
	private Dialog inviteMsgDialog 	= null;
	/**
	 * Progress and message dialogs are created on first use and reused afterwards. Their text and
	 * button listeners are replaced on each show.
	 */
	private Dialog progressDialog 	= null;
	private Dialog defaultDialog 	= null;
	
	// reloads the saved photo and profile
	Runnable infoSet = new Runnable(){
		// Repeats onCreate's fresh-start loading: photo from REAL_PHOTO_FILE, then profile from
		// preferences. invalidate forces the image to redraw.
		@Override
		public void run() {
			File photoFile = new File(REAL_PHOTO_FILE);
			if(photoFile.exists()){
				try{
					ivMyImage.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
					ivMyImage.invalidate();
				}catch(Exception e){
				}
			}
			
			loadSharedPreferences();
			setDefaultMyinfo();
		}
	};
	
	/**
	 * A new dialog and sound are created for every invite. The Join button carries the
	 * InviteMessage as its tag, so its click reads the channel number and password from it.
	 */
	private void showInviteMsgDialog(final InviteMessage inviteMessage) {
		inviteMsgDialog = new Dialog(this, R.style.Theme_CustomDialog);
		inviteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteMsgDialog.setContentView(R.layout.custom_popup_invite_msg);
		
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = MediaPlayer.create(this, R.raw.mono);
		mMediaPlayer.start();
		
		TextView tvName = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_title);
		TextView tvBody = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_body);
		
		tvName.setText("NICK : " + inviteMessage.getNick());
		tvBody.setText(inviteMessage.getMsg());
		
		ImageOnlyButton btnOk 	= (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnJoin = (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_join);
		
		btnJoin.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		btnJoin.setTag(inviteMessage);
		
		btnJoin.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (mMediaPlayer != null) {
        			mMediaPlayer.stop();
        			mMediaPlayer.release();
        			mMediaPlayer = null;
        		}
        		InviteMessage in = (InviteMessage)v.getTag();
        		sendCmChannelEnter(StaticData.phone, StaticData.nick, in.getChNum(), in.getPwd());
        		inviteMsgDialog.cancel();
        	}
        });
		
        inviteMsgDialog.setOnKeyListener(new OnKeyListener(){
        	@Override
        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        		// Back stops the sound, and returning false still lets the dialog handle Back as
        		// usual.
        		if (keyCode == KeyEvent.KEYCODE_BACK) {
        			if (mMediaPlayer != null) {
        				mMediaPlayer.stop();
        				mMediaPlayer.release();
        				mMediaPlayer = null;
        			}
        		}
        		return false;
        	}
        });
        
        inviteMsgDialog.show();	
	}
	
	/**
	 * Uses the current fix unless it is missing or a coordinate is exactly 0, in which case the
	 * StaticData value is used. For example, a fix of (0, 127.0) sends the stored latitude and
	 * "127.0".
	 */
	private void sendCmChannelEnter(String phone, String nickname, String channelNum, String pwd) {
		MyLocation myLocation = new MyLocation(this);
		myLocation.loadGps(false);
		
		String latitude = "";
		String longitude = "";
		
		if ( myLocation.getLocation() != null ) {
			if ( myLocation.getLocation().getLatitude() == 0)
				latitude = Double.toString(StaticData.latitude);
			else
				latitude = Double.toString(myLocation.getLocation().getLatitude());

			if ( myLocation.getLocation().getLongitude() == 0 )
				longitude = Double.toString(StaticData.longitude);
			else
				longitude = Double.toString(myLocation.getLocation().getLongitude());
		}
		else {
			latitude = Double.toString(StaticData.latitude);
			longitude = Double.toString(StaticData.longitude);
		}
		
		CmChannelEnter cmChannelEnter = new CmChannelEnter();
		cmChannelEnter.setSession_id(StaticData.session_id);
		cmChannelEnter.setPhone(phone);
		cmChannelEnter.setNick(nickname);
		cmChannelEnter.setChNum(channelNum);
		cmChannelEnter.setGeoCode(latitude, longitude);
		cmChannelEnter.setChPwd(pwd);
		
		// The progress dialog is shown before sending because the enter-result and channel-info
		// cases act only while it is showing. tcpSocket must already be open from onResume.
		showProgressDialog(R.string.progress_channel_enter);
		tcpSocket.send(cmChannelEnter);
	}
	
	/**
	 * The text is replaced on each call. The key listener swallows Back, so only the message
	 * handlers can close the dialog.
	 */
	public void showProgressDialog(int flag) {
		if (progressDialog == null ){
			progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_popup_progress);
		}
		TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
		tvContent.setText(flag);

		progressDialog.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		
		progressDialog.show();
	}
	
	public void showDefaultDialog(int flag) {
		try
        {
			if ( defaultDialog == null ) {
				defaultDialog = new Dialog(this, R.style.Theme_CustomDialog);		
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}
			
			TextView tvText = (TextView) defaultDialog.findViewById(R.id.tv_default_popup_text);
			
			ImageOnlyButton ibtnOk = (ImageOnlyButton) defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton) defaultDialog.findViewById(R.id.ibtn_cancel);
			// Only OK is shown. The cancel button is hidden every time because the dialog is
			// reused.
			ibtnCancel.setVisibility(View.GONE);
			
			// setTextSize with a plain float uses sp units.
			tvText.setTextSize(20);
			tvText.setText(flag);
			
			
			// For the network error, OK also finishes the page with RESULT_OK. For any other
			// message, OK just closes the dialog.
			if ( flag == R.string.popup_error_network ) {
				ibtnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						defaultDialog.cancel();
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						Infomation.this.finish();
					}
				});
			}
			else {
				ibtnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defaultDialog.cancel();
					}
				});
			}
			
			defaultDialog.show();	
        }catch(Exception e)
        {
        	// Any failure while building or showing the dialog is logged and otherwise ignored.
        	Log.e(TAG, e.toString(), e);
        }
	}
	
}

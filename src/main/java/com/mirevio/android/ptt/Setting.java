/*
 * Settings screen that toggles auto-login and location access, shows the privacy and terms texts,
 * and can join a channel from an invitation received while it is open. Toggle state is kept in
 * `autologin` and `location`, mirrored in the on/off image pairs, and written to the "PLAYTALK"
 * preferences only by OK. Server traffic flows through `tcpSocket`, whose replies come back as
 * messages to `mhandle`. A join follows a fixed order: message 219 opens the invite dialog, Join
 * sends `CmChannelEnter`, reply 207 sets `channelEnterFlag`, and reply 221 launches `Channel`. The
 * progress and default dialogs are shared, reused instances that the handler cancels and replaces.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.util.MyLocation;
import com.dorretec.android.view.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Setting extends Activity implements OnClickListener {
	private final String TAG = "Setting";

	private ImageOnlyButton btnOk;
	private ImageOnlyButton btnCancel;
	private ImageOnlyButton btnMenu;
	private ImageOnlyButton btnPrivacy;
	private ImageOnlyButton btnTerms;
	/**
	 * Index 0 holds the "off" view and index 1 the "on" view, so the 0/1 values of `autologin`
	 * double as indexes into this array.
	 */
	private ImageView[] btnAutoLogin = new ImageView[2];
	private ImageView[] btnLocation = new ImageView[2];

	/**
	 * Both flags hold 0 or 1, are read from preferences in `loadSharedPreferences` and are saved
	 * only when OK is pressed.
	 */
	private int autologin;
	/**
	 * Never changed on this screen; it is loaded and written back so that `saveSharedPreferences`
	 * keeps the stored value.
	 */
	private int mapRange;
	private int location;

	/**
	 * Row i gives the two drawables for view i: column 0 when that view is not the selected one,
	 * column 1 when it is.
	 */
	private int[][] imageAutoLogin = new int[][] {
			{ R.drawable.off, R.drawable.off_2 },
			{ R.drawable.on, R.drawable.on_2 } };
	private int[][] imageLocation = new int[][] {
			{ R.drawable.off, R.drawable.off_2 },
			{ R.drawable.on, R.drawable.on_2 } };

	/**
	 * Acquired on every resume and released on pause or stop; the `isHeld` checks keep the second
	 * release from running.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Indexed as [language][FILE_INFO or FILE_SERVICE]; row 1 is chosen only when the device
	 * language is "ko", and any other language uses row 0.
	 */
	private final String[][] STIPULATION = { { "en_playtalk_info.txt",
			"en_playtalk_service.txt" },
			{ "ko_playtalk_info.txt", "ko_playtalk_service.txt" } };

	private final int FILE_INFO = 0;
	private final int FILE_SERVICE = 1;

	/**
	 * Uses the same [language][file] indexing as `STIPULATION`, so a title always matches the
	 * asset that is opened with it.
	 */
	private final String[][] STIPULATION_TITLE = { { "Privacy policy",
			"Terms of use" }, { "개인정보취급방침", "이용약관" } };

	/**
	 * Rebuilt by message 40005 on every resume; `sendCmChannelEnter` needs it to exist before it
	 * can send.
	 */
	private TCPSocket tcpSocket = null;
	/**
	 * Set when the enter reply returns 200 and cleared once `Channel` has been started, so later
	 * 221 messages do not start the activity again.
	 */
	private boolean channelEnterFlag = false;
	/**
	 * True only between `onResume` and `onPause`/`onStop`, so a disconnect notice that arrives
	 * after the socket was closed on purpose shows no error dialog.
	 */
	private boolean isNetError = false;

	/**
	 * Bundle keys under which the shared `StaticData` login values survive the activity being
	 * recreated.
	 */
	private final String SAVE_ID_STATIC_SESSIONID = "STATIC-SESSIONID";
	private final String SAVE_ID_STATIC_PHONE = "STATIC-PHONE";
	private final String SAVE_ID_STATIC_NICK = "STATIC-NICK";
	private final String SAVE_ID_STATIC_PWD = "STATIC-PWD";
	private final String SAVE_ID_STATIC_LATITUDE = "STATIC-LATITUDE";
	private final String SAVE_ID_STATIC_LONGITUDE = "STATIC-LONGITUDE";

	/**
	 * Created on the main thread, so every case runs on the UI thread and can touch dialogs
	 * directly. Incoming server replies carry their XML in a Bundle under "XML".
	 */
	Handler mhandle = new Handler()
    {
       public void handleMessage(Message msg)
       {
           switch (msg.what) 
           {
               // Cancels both shared dialogs before showing the network error, so the reused
               // `defaultDialog` is rebound to the error's OK action.
               case DefineActivity.NETWORK_ERROR:
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
            		if(defaultDialog!=null && defaultDialog.isShowing()) defaultDialog.cancel();

            		if(isNetError) showDefaultDialog(R.string.popup_error_network);
            		
                    break;
               case DefineActivity.NETWORK_SESSION_OUT:
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
            		if(defaultDialog!=null && defaultDialog.isShowing()) defaultDialog.cancel();
            		
            		if(isNetError) showDefaultDialog(R.string.popup_error_session_out);
            		
                	break;
               	// Posted from `onResume`, so the socket is set up after the resume has finished
               	// and replies are delivered back to this same handler.
               	case DefineActivity.NETWORK_CONNECT:
               		tcpSocket = new TCPSocket();
               		tcpSocket.init(Setting.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
               		break;
               // Every reply, including a failed one, updates the session id in `StaticData` and
               // in preferences before the return code is checked.
               case DefinePacket.PKT_CHANNEL_ENTER:
            	   {
            		   Bundle data = (Bundle) msg.obj;
            		   String xml = data.getString("XML");
            		   
            		   MainHandler mainHandler = new MainHandler(xml);
            		   
            		   StaticData.session_id = mainHandler.getSession_id();
            		   
            		   SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
            			
            		   SharedPreferences.Editor edit = prefs.edit();
            		   edit.putString("SESSION", StaticData.session_id);
            		   edit.commit();
            		   
            		   if(mainHandler.getRetCode() == 401)//채널명 오류
            		   {
            			   // Errors are shown only while the progress dialog is up, meaning this
            			   // screen started the enter request.
            			   if(progressDialog!=null && progressDialog.isShowing()) 
            			   {
            				   progressDialog.cancel();
            				   showDefaultDialog(R.string.popup_error_not_channel);
            			   }
            		   }
            		   else if(mainHandler.getRetCode() == 402)//암호 오류
            		   {
            			   if(progressDialog!=null && progressDialog.isShowing()) 
            			   {
            				   progressDialog.cancel();
            				   showDefaultDialog(R.string.popup_error_input_repwd);
            			   }
						}else if(mainHandler.getRetCode() == 403)//채널full
						{
							if(progressDialog!=null && progressDialog.isShowing()) 
							{
								progressDialog.cancel();
								showDefaultDialog(R.string.popup_error_channel_full);
							}
						}else if(mainHandler.getRetCode() == 500)
						{
							if(progressDialog!=null && progressDialog.isShowing()) 
							{
								progressDialog.cancel();
								showDefaultDialog(R.string.popup_error_network);
							}
						}else if(mainHandler.getRetCode() == 200)//채널enter 성공
						{
							// No navigation happens yet; the channel data arrives in a separate
							// 221 message.
							channelEnterFlag = true;
						}
            	   }
            	   break;
            	case DefinePacket.PKT_CHANNEL_INFO:
            		{
              		   	Bundle data = (Bundle) msg.obj;
            		    String xml = data.getString("XML");
     				    ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(xml);
     				    
     				    // Both conditions are needed: the enter must have succeeded and the join
     				    // must still be pending. Otherwise channel info is ignored.
     				    if(channelEnterFlag && progressDialog!=null && progressDialog.isShowing())
     				    {
     				    	Intent intent = new Intent(Setting.this, Channel.class);
     		    			intent.putExtra("CHNUM", chInfoHandler.getChannelInfo().getChannelNum());
     		    			intent.putExtra("TITLE", chInfoHandler.getChannelInfo().getTitle());
     		    			intent.putParcelableArrayListExtra("USERLIST", chInfoHandler.getChannelInfo().getUserInfo());
     		    			intent.putExtra("CREATE", false);
     		    			intent.putExtra("MASTERID", chInfoHandler.getChannelInfo().getModeratorId());
     		    			
     		    			channelEnterFlag = false;
     		    			
     		    			// A RESULT_OK from `Channel` under request 1006 makes
     		    			// `onActivityResult` close this screen as well.
     		    			startActivityForResult(intent, DefineActivity.ACTIVITY_CHANNEL);
     		    			progressDialog.cancel();
     				    }
            		}
            		break;
            	case DefinePacket.PKT_INVITE_MESSAGE:
            		{
                		Bundle data = (Bundle) msg.obj;
                		String xml = data.getString("XML");
                		
                		InviteMessage inviteMessage = new InviteMessage(xml);
           			 	showInviteMsgDialog(inviteMessage);
            		}
           		 break;
           		 
           	case DefinePacket.PKT_GEOCODE_QUERY://GEO코드 결과 처리
        		{
        			Bundle data = (Bundle) msg.obj;
		            String xml = data.getString("XML");
		            
		            GeoCodeQueryHandler geoCodeHandler = new GeoCodeQueryHandler(xml);
		            
		            if(geoCodeHandler.getRet() == 200)
		            {
		            	// The code expects "lat,lon". For example, "37.5,127.0" sets latitude 37.5
		            	// and longitude 127.0, while a value with no comma leaves both unchanged.
		            	String[] temp = geoCodeHandler.getGeoCode().split(",");

		            	if(temp.length > 1)
		            	{
		            		StaticData.latitude = Double.parseDouble(temp[0]);
		            		StaticData.longitude = Double.parseDouble(temp[1]);
		            	}
		            }
			    }
        		break;
        		
           	case DefinePacket.PKT_SESSION_QUERY:
           	    {
	           	    Bundle data = (Bundle) msg.obj;
	           	    
		            String xml = data.getString("XML");
		            MainHandler mainHandler = new MainHandler(xml);
		            if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
		         
		            // A session id of "-1" makes the screen return RESULT_OK to its caller and
		            // close. Any other value becomes the new stored session.
		            if(mainHandler.getSession_id().equalsIgnoreCase("-1"))
		            {
		            	Intent intent = getIntent();
		            	setResult(RESULT_OK, intent);
		            	finish();
		            }
		            else
		            {
		            	StaticData.session_id = mainHandler.getSession_id();
		            	
		            	SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
	        			SharedPreferences.Editor edit = prefs.edit();
	        			edit.putString("SESSION", StaticData.session_id);
	        			edit.commit();
		            }
           	    }
           		break;
           }
       }
   };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);

		loadSharedPreferences();

		btnOk = (ImageOnlyButton) findViewById(R.id.btn_setting_bottom_ok);
		btnCancel = (ImageOnlyButton) findViewById(R.id.btn_setting_bottom_cancel);
		btnMenu = (ImageOnlyButton) findViewById(R.id.btn_setting_bottom_menu);
		btnPrivacy = (ImageOnlyButton) findViewById(R.id.btn_setting_privacy);
		btnTerms = (ImageOnlyButton) findViewById(R.id.btn_setting_terms);
		btnAutoLogin[0] = (ImageView) findViewById(R.id.btn_auto_login_off);
		btnAutoLogin[1] = (ImageView) findViewById(R.id.btn_auto_login_on);
		btnLocation[0] = (ImageView) findViewById(R.id.btn_location_access_off);
		btnLocation[1] = (ImageView) findViewById(R.id.btn_location_access_on);

		btnPrivacy.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnAutoLogin[0].setOnClickListener(this);
		btnAutoLogin[1].setOnClickListener(this);
		btnLocation[0].setOnClickListener(this);
		btnLocation[1].setOnClickListener(this);

		setAutoLoginImage(autologin);
		setLocationImage(location);
		
		// Restores only the shared `StaticData` fields. Toggle state always comes from
		// preferences, which were loaded earlier in this method.
		if (savedInstanceState != null)
		{
			StaticData.session_id = savedInstanceState.getString(SAVE_ID_STATIC_SESSIONID);
			StaticData.phone = savedInstanceState.getString(SAVE_ID_STATIC_PHONE);
			StaticData.nick = savedInstanceState.getString(SAVE_ID_STATIC_NICK);
			StaticData.pwd = savedInstanceState.getString(SAVE_ID_STATIC_PWD);
			StaticData.latitude = savedInstanceState.getDouble(SAVE_ID_STATIC_LATITUDE);
			StaticData.longitude = savedInstanceState.getDouble(SAVE_ID_STATIC_LONGITUDE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		// Saves the process-wide login values so `onCreate` can put them back if the process was
		// killed while this screen was in the background.
		savedInstanceState.putString(SAVE_ID_STATIC_SESSIONID, StaticData.session_id);
		savedInstanceState.putString(SAVE_ID_STATIC_PHONE, StaticData.phone);
		savedInstanceState.putString(SAVE_ID_STATIC_NICK, StaticData.nick);
		savedInstanceState.putString(SAVE_ID_STATIC_PWD, StaticData.pwd);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LATITUDE, StaticData.latitude);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LONGITUDE, StaticData.longitude);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
				// 1006 is the request used when launching `Channel` from message 221.
				case DefineActivity.ACTIVITY_CHANNEL:
					finish();
					break;
			}
		}
	}

	/**
	 * Defaults apply when nothing has been saved yet: auto-login off (0), map range 0 and location
	 * access on (1).
	 */
	private void loadSharedPreferences() {
		SharedPreferences prefs = getSharedPreferences("PLAYTALK",
				Activity.MODE_PRIVATE);

		autologin = prefs.getInt("AUTO-LOGIN", 0);
		mapRange = prefs.getInt("MAP-RANGE", 0);
		location = prefs.getInt("LOCATION-ACCESS", 1);
	}

	/**
	 * `commit` writes the values synchronously, before the success dialog is shown.
	 */
	private void saveSharedPreferences() {
		SharedPreferences prefs = getSharedPreferences("PLAYTALK",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putInt("AUTO-LOGIN", autologin);
		edit.putInt("MAP-RANGE", mapRange);
		edit.putInt("LOCATION-ACCESS", location);

		edit.commit();
	}

	/**
	 * Marks view `index` with its selected drawable and every other view with its plain one. For
	 * index 1, view 0 gets `imageLocation[0][0]` and view 1 gets `imageLocation[1][1]`. An index
	 * outside 0..1 selects neither view.
	 */
	private void setLocationImage(int index) {
		for (int i = 0; i < btnLocation.length; i++) {
			if (index == i)
				btnLocation[i].setImageResource(imageLocation[i][1]);
			else
				btnLocation[i].setImageResource(imageLocation[i][0]);
		}
	}

	/**
	 * Works exactly like `setLocationImage`, using the auto-login views and images.
	 */
	private void setAutoLoginImage(int index) {
		for (int i = 0; i < btnAutoLogin.length; i++) {
			if (index == i)
				btnAutoLogin[i].setImageResource(imageAutoLogin[i][1]);
			else
				btnAutoLogin[i].setImageResource(imageAutoLogin[i][0]);
		}
	}

	/**
	 * Keeps the screen from sleeping, starts the ad view and marks the user as logged in. It then
	 * arms `isNetError` before requesting a fresh socket, so failures on the new connection do
	 * show an error.
	 */
	public void onResume() {
		super.onResume();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		wakeLock.acquire();

		AdView adView = (AdView) findViewById(R.id.ad);
		adView.StartService();
		
		StaticData.isLogin = true;
		
		isNetError = true;
		mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
	}

	/**
	 * Repeats the pause cleanup; the lock check stops a second release.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		
		isNetError = false;
		if(tcpSocket!=null) tcpSocket.close();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		
		AdView adView = (AdView) findViewById(R.id.ad);
		adView.StopService();
		
		// Disarmed before closing, so the disconnect this close causes does not pop up a network
		// error.
		isNetError = false;
		if(tcpSocket!=null) tcpSocket.close();
		
		// Keeps the reused default dialog from staying attached to a window that is going away.
		if(defaultDialog!=null) defaultDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}

		super.onKeyDown(keyCode, event);

		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The toggles change only the in-memory value and the images; nothing is saved until OK.
		case R.id.btn_auto_login_off:
			autologin = 0;
			setAutoLoginImage(0);
			break;
		case R.id.btn_auto_login_on:
			autologin = 1;
			setAutoLoginImage(1);
			break;
		case R.id.btn_location_access_on:
			location = 1;
			setLocationImage(1);
			break;
		case R.id.btn_location_access_off:
			location = 0;
			setLocationImage(0);
			break;
		case R.id.btn_setting_privacy: {
			int languageIndex = 0;
			// Picks the text row: language "ko" gives index 1, anything else gives index 0.
			String phoneLan = getResources().getConfiguration().locale.getLanguage();

			if (phoneLan.equalsIgnoreCase("ko"))
				languageIndex = 1;
			else
				languageIndex = 0;

			String title = STIPULATION_TITLE[languageIndex][FILE_INFO];
			
			// The asset is read on the UI thread inside this same click, and the progress dialog
			// is cancelled right after the read.
			showProgressDialog(R.string.progress_msg_please);
			String body = initStipulationText(languageIndex, FILE_INFO);		
			if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();

			showStipulationDialog(title, body);
		}
			break;
		case R.id.btn_setting_terms: {
			int languageIndex = 0;
			String phoneLan = getResources().getConfiguration().locale.getLanguage();

			if (phoneLan.equalsIgnoreCase("ko"))
				languageIndex = 1;
			else
				languageIndex = 0;

			String title = STIPULATION_TITLE[languageIndex][FILE_SERVICE];
			String body = initStipulationText(languageIndex, FILE_SERVICE);

			if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
			
			showStipulationDialog(title, body);
		}
			break;
		case R.id.btn_setting_bottom_cancel:
			// Reloading from preferences discards any toggles changed since the last save.
			loadSharedPreferences();
			setAutoLoginImage(autologin);
			setLocationImage(location);
			
			finish();
			break;
		case R.id.btn_setting_bottom_ok:
			// Saves first; the success dialog's OK button closes the screen.
			saveSharedPreferences();
			showDefaultDialog(R.string.popup_msg_setting_success);
			break;
		case R.id.btn_setting_bottom_menu: {
			openOptionsMenu();
		}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		makeMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items have icons only (null titles). Their ids 20001–20005 are matched in
	 * `onOptionsItemSelected`.
	 */
	private void makeMenu(Menu menu) {

		menu.add(Menu.NONE, DefineActivity.ACTIVITY_MENU_CHANNEL_LIST, Menu.NONE, null)
				.setIcon(R.drawable.channel);
		menu.add(Menu.NONE, DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG, Menu.NONE, null)
				.setIcon(R.drawable.friends);
		menu.add(Menu.NONE, DefineActivity.ACTIVITY_MENU_MY_INFOMATION, Menu.NONE, null)
				.setIcon(R.drawable.myinfo);
		menu.add(Menu.NONE, DefineActivity.ACTIVITY_MENU_SETTING, Menu.NONE, null)
				.setIcon(R.drawable.setup);
		menu.add(Menu.NONE, DefineActivity.ACTIVITY_MENU_NOTICE, Menu.NONE, null)
		.setIcon(R.drawable.notice);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
			case DefineActivity.ACTIVITY_MENU_CHANNEL_LIST: 
			{
				finish();
			}
			break;
			case DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG: 
			{
				Intent intent = getIntent();
				intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
			case DefineActivity.ACTIVITY_MENU_MY_INFOMATION: 
			{
				Intent intent = getIntent();
				intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_MY_INFOMATION);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
			case DefineActivity.ACTIVITY_MENU_NOTICE: 
			{
				Intent intent = getIntent();
    			intent.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_NOTICE);
    			setResult(RESULT_OK, intent);
    			finish();
			}
			break;
			case 40004: 
			{
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private Dialog inviteMsgDialog = null;
	private MediaPlayer mMediaPlayer = null;
	 
	/**
	 * Builds a new dialog for each invitation and starts the sound, which is stopped and released
	 * on Join or Back, or released when the next invitation's sound replaces it. The message is
	 * stored as the Join button's tag so the listener reads the channel number and password from
	 * it.
	 */
	private void showInviteMsgDialog(InviteMessage inviteMessage)
	{
		inviteMsgDialog = new Dialog(this, R.style.Theme_CustomDialog);
		inviteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteMsgDialog.setContentView(R.layout.custom_popup_invite_msg);
		
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = MediaPlayer.create(this, R.raw.mono);
		mMediaPlayer.start();

		TextView tvName = (TextView) inviteMsgDialog.findViewById(R.id.tv_invite_title);
		TextView tvBody = (TextView) inviteMsgDialog.findViewById(R.id.tv_invite_body);
		
		tvName.setText("NICK : "+inviteMessage.getNick());
		tvBody.setText(inviteMessage.getMsg());

		ImageOnlyButton btnOk = (ImageOnlyButton) inviteMsgDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnJoin = (ImageOnlyButton) inviteMsgDialog.findViewById(R.id.btn_join);
		
		btnJoin.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		
		btnJoin.setTag(inviteMessage);
		
		btnJoin.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (mMediaPlayer != null)
		        {
		            mMediaPlayer.stop();
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		        }
				
				InviteMessage in = (InviteMessage) v.getTag();
				
				// The reply comes back to `mhandle` as 207 and then 221.
				sendCmChannelEnter(StaticData.phone, StaticData.nick, in.getChNum(), in.getPwd());
				
				inviteMsgDialog.cancel();
			}
		});
		
		inviteMsgDialog.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
		        {
		            if (mMediaPlayer != null)
		            {
		                mMediaPlayer.stop();
		                mMediaPlayer.release();
		                mMediaPlayer = null;
		            }
		        }
				
				// Returning false lets Back still close the dialog after the sound stops.
				return false;
			}
		});
		
		inviteMsgDialog.show();
	}
	/**
	 * Uses the current fix for each coordinate but falls back to `StaticData` when there is no fix
	 * or that coordinate is exactly 0. For example, a fix at (0, 126.9) sends
	 * `StaticData.latitude` with "126.9".
	 */
	private void sendCmChannelEnter(String phone, String nick, String channelNum, String pwd)
	{
		MyLocation myLocation = new MyLocation(this);
		myLocation.loadGps(false);
		String latitude, longitude;
		
		if(myLocation.getLocation()!=null)
		{
			if(myLocation.getLocation().getLatitude()==0) latitude = Double.toString(StaticData.latitude);
			else latitude = Double.toString(myLocation.getLocation().getLatitude());
			
			if(myLocation.getLocation().getLongitude()==0) longitude = Double.toString(StaticData.longitude);
			else longitude = Double.toString(myLocation.getLocation().getLongitude());
		}else
		{
			latitude = Double.toString(StaticData.latitude);
			longitude = Double.toString(StaticData.longitude);
		}
		
		CmChannelEnter cmChannelEnter = new CmChannelEnter();
		cmChannelEnter.setSession_id(StaticData.session_id);
		cmChannelEnter.setPhone(phone);
		cmChannelEnter.setNick(nick);
		cmChannelEnter.setChNum(channelNum);
		cmChannelEnter.setGeoCode(latitude, longitude);
		cmChannelEnter.setChPwd(pwd);
		
		// Shown before sending. Replies 207 and 221 check whether it is still showing to tell that
		// this screen is waiting for the join.
		showProgressDialog(R.string.progress_channel_enter);
		tcpSocket.send(cmChannelEnter);
	}
	private Dialog progressDialog = null;
	
	 /**
	  * Creates one dialog and reuses it, updating only the text resource on each call. Back is
	  * swallowed, so the user cannot close it; handler replies and callers cancel it.
	  */
	 public void showProgressDialog(int flag)
	 {
		 if(progressDialog==null)
		 {
			 progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
			 progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 progressDialog.setContentView(R.layout.custom_popup_progress);
		 }
		 TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
		 tvContent.setText(flag);
		progressDialog.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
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
	  * Shares one dialog with the Cancel button hidden. The OK action is chosen by the message
	  * resource: setting success closes the screen, a network error returns RESULT_OK and closes,
	  * and anything else just dismisses. The listener is replaced on every call, so a reused
	  * dialog never keeps an older action.
	  */
	 public void showDefaultDialog(int flag)
	 {
		 try
		 {	
			 if(defaultDialog==null)
			 {
				 defaultDialog = new Dialog(this, R.style.Theme_CustomDialog);
				 defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 defaultDialog.setContentView(R.layout.custom_popup_default);
			 }
			 TextView tvText = (TextView)defaultDialog.findViewById(R.id.tv_default_popup_text);
			 ImageOnlyButton ibtnOk = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_ok);
			 ImageOnlyButton ibtnCancel = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_cancel);
				
			 ibtnCancel.setVisibility(View.GONE);
			 tvText.setTextSize(20);
			 tvText.setText(flag);
			 
			 if(flag == R.string.popup_msg_setting_success)
			 {
				 ibtnOk.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
							finish();
						}
					});
				 
			 }else if(flag == R.string.popup_error_network)
			 {
				 ibtnOk.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
							
							Intent intent = getIntent();
			    			setResult(RESULT_OK, intent);
			    			finish();
						}
					});
			 }else
			 {
				 ibtnOk.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
						}
					});
			 }
			 defaultDialog.show();
		 }catch(Exception e)
		 {
			 Log.e(TAG, e.toString(), e);
		 }
	 }
	private Dialog stipulationDialog = null;

	/**
	 * Reads the chosen asset as EUC-KR text line by line and adds "\n" after each line. If opening
	 * or reading fails, the error is logged and whatever was read so far is returned, which may be
	 * an empty string.
	 */
	private String initStipulationText(int language, int fileIndex) {
		InputStream fis = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		try {
			AssetManager manager = getBaseContext().getResources().getAssets();
			fis = manager.open(STIPULATION[language][fileIndex]);
			br = new BufferedReader(new InputStreamReader(fis, "euc-kr"));

			String str = "";

			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
	            if ( fis != null ) 
	            {
	            	fis.close();
	            }
	            if ( br != null ) 
	            {
	            	br.close();
	            }
	        } catch (Exception e) {

	        }
		}

		return sb.toString();
	}

	public void showStipulationDialog(String title, String body) {
		try {
			// Builds a new dialog on every call; the field holds the latest one so its OK listener
			// cancels that dialog.
			stipulationDialog = new Dialog(this, R.style.Theme_CustomDialog);
			stipulationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			stipulationDialog.setContentView(R.layout.custom_popup_notice);
			TextView tvTitle = (TextView) stipulationDialog
					.findViewById(R.id.tv_notice_title);
			TextView tvBody = (TextView) stipulationDialog
					.findViewById(R.id.tv_notice_body);
			ImageOnlyButton ibtnOk = (ImageOnlyButton) stipulationDialog
					.findViewById(R.id.btn_ok);

			tvTitle.setText(title);
			tvBody.setText(body);

			ibtnOk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					stipulationDialog.cancel();
				}
			});

			stipulationDialog.show();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
}

/*
 * The hub screen that PlayTalk opens after a login: the list of channels, a page of
 * DefineSocket.CHANNEL_LIST_DISPLAY_SIZE at a time (the list's footer asks for the next one), a
 * search by title shown in a second list, a new channel, a channel's details and the way into a
 * channel, the icon menu to the other screens, and invitations received while it is open. Server
 * traffic flows through `tcpSocket`, whose replies come back as messages to `mhandle`; the socket
 * is opened by message 40005 on every resume, and the session reply 291 then loads the first page.
 * Entering a channel follows the same order as on the other screens: 207 sets `channelEnterFlag`
 * and the 221 that follows starts `Channel`; a new channel does the same with 205 and
 * `channelCreateFlag`. The progress dialog is public and static because `Channel` cancels it once
 * it shows.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.ChannelInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.ChannelInitListHandler;
import com.mirevio.android.ptt.net.sax.helper.ChannelQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelCreate;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.net.send.CmChannelInfo;
import com.mirevio.android.ptt.net.send.CmChannelInitList;
import com.mirevio.android.ptt.net.send.CmChannelQuery;
import com.mirevio.android.ptt.util.MyLocation;
import com.dorretec.android.view.AdView;

import java.util.ArrayList;

public class ChannelList extends Activity implements OnClickListener {
	private final String TAG = "ChannelList";

	private RelativeLayout rlTop;
	private RelativeLayout rlBottom;
	private RelativeLayout rlBottomSearch;
	private EditText etSearchName;

	private ImageOnlyButton btnNew;
	private ImageOnlyButton btnInput;
	private ImageOnlyButton btnReflush;
	private ImageOnlyButton btnMenu;
	private ImageOnlyButton btnSearchBack;
	private ImageOnlyButton btnSearchOk;

	/**
	 * ListView01 shows the channel list and ListView02 the search results; only one of them is
	 * visible at a time.
	 */
	private ListView lvChannelList;
	private ListView lvSearchList;
	private ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
	private ArrayList<ChannelInfo> searchList = new ArrayList<ChannelInfo>();
	private ChannelListAdapter channelAdapter;
	private ChannelListAdapter searchAdapter;
	/**
	 * Each list keeps its footer for good, since old lists cannot take a footer after their
	 * adapter; its text is shown only while the server holds more channels than the list.
	 */
	private LinearLayout channelFooter;
	private LinearLayout searchFooter;
	/**
	 * The title the shown search results were asked for, taken from the reply, so the next page
	 * asks for the same title.
	 */
	private String searchStr = "";

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Rebuilt by message 40005 on every resume; the send methods need it to exist.
	 */
	private TCPSocket tcpSocket = null;
	/**
	 * Set when the enter reply (207) or the create reply (205) returns 200, and cleared once
	 * `Channel` has been started, so later 221 messages do not start it again.
	 */
	private boolean channelEnterFlag = false;
	private boolean channelCreateFlag = false;
	/**
	 * Set while a channel's details are asked for, so their 221 reply opens the detail dialog.
	 */
	private boolean channelDetailFlag = false;
	/**
	 * True only between `onResume` and `onPause`/`onStop`, so a disconnect that follows the
	 * socket being closed on purpose shows no error dialog.
	 */
	private boolean isNetError = false;

	private final String SAVE_ID_STATIC_SESSIONID = "STATIC-SESSIONID";
	private final String SAVE_ID_STATIC_PHONE = "STATIC-PHONE";
	private final String SAVE_ID_STATIC_NICK = "STATIC-NICK";
	private final String SAVE_ID_STATIC_PWD = "STATIC-PWD";
	private final String SAVE_ID_STATIC_LATITUDE = "STATIC-LATITUDE";
	private final String SAVE_ID_STATIC_LONGITUDE = "STATIC-LONGITUDE";

	/**
	 * Created on the main thread, so every case runs on the UI thread. Incoming server replies
	 * carry their XML in a Bundle under "XML".
	 */
	Handler mhandle = new Handler()
    {
       public void handleMessage(Message msg)
       {
           switch (msg.what) 
           {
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
               	case DefineActivity.NETWORK_CONNECT:
               		tcpSocket = new TCPSocket();
               		tcpSocket.init(ChannelList.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
               		break;
               	// channel list: the echoed QUERY-STR tells the channel list ("") from a search,
               	// and START-INDEX 0 a first page from a next one
               	case DefinePacket.PKT_CHANNEL_INIT_LIST:
               		{
               			Bundle data = (Bundle) msg.obj;
               			String xml = data.getString("XML");
               			
               			ChannelInitListHandler listHandler = new ChannelInitListHandler(xml);
               			
               			if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
               			
               			if(listHandler.getRet() == 200)
               			{
               				if(listHandler.getQueryStr().length() == 0)
               				{
               					if(listHandler.getStartIndex() == 0) channelList.clear();
               					channelList.addAll(listHandler.getChannelList());
               					channelAdapter.notifyDataSetChanged();
               					
               					setFooter(channelFooter, channelList.size() < listHandler.getTotal());
               				}
               				else
               				{
               					if(listHandler.getStartIndex() == 0) searchList.clear();
               					searchList.addAll(listHandler.getChannelList());
               					searchAdapter.notifyDataSetChanged();
               					searchStr = listHandler.getQueryStr();
               					
               					setFooter(searchFooter, searchList.size() < listHandler.getTotal());
               					showSearchList(true);
               				}
               			}
               			else
               			{
               				showDefaultDialog(R.string.popup_error_network);
               			}
               		}
               		break;
               	// free channel numbers and user limits for a new channel
               	case DefinePacket.PKT_CHANNEL_QUERY:
               		{
               			Bundle data = (Bundle) msg.obj;
               			String xml = data.getString("XML");
               			
               			ChannelQueryHandler queryHandler = new ChannelQueryHandler(xml);
               			
               			if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
               			
               			if(queryHandler.getRetCode() == 200)
               			{
               				if(queryHandler.getChNum().size() > 0) showNewChannelDialog(queryHandler);
               				else showDefaultDialog(R.string.popup_error_channel_count_full);
               			}
               			else
               			{
               				showDefaultDialog(R.string.popup_error_network);
               			}
               		}
               		break;
               	// Like 207, the create reply only sets a flag; `Channel` starts on the 221 that
               	// follows.
               	case DefinePacket.PKT_CHANNEL_CREATE:
               		{
               			Bundle data = (Bundle) msg.obj;
               			String xml = data.getString("XML");
               			
               			MainHandler mainHandler = new MainHandler(xml);
               			
               			StaticData.session_id = mainHandler.getSession_id();
               			
               			SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
               			SharedPreferences.Editor edit = prefs.edit();
               			edit.putString("SESSION", StaticData.session_id);
               			edit.commit();
               			
               			if(mainHandler.getRetCode() == 401)//채널번호 없음
               			{
               				if(progressDialog!=null && progressDialog.isShowing()) 
               				{
               					progressDialog.cancel();
               					showDefaultDialog(R.string.popup_error_channel_count_full);
               				}
               			}
               			else if(mainHandler.getRetCode() == 402)
               			{
               				if(progressDialog!=null && progressDialog.isShowing()) 
               				{
               					progressDialog.cancel();
               					showDefaultDialog(R.string.popup_error_channel_point);
               				}
               			}
               			else if(mainHandler.getRetCode() == 500)
               			{
               				if(progressDialog!=null && progressDialog.isShowing()) 
               				{
               					progressDialog.cancel();
               					showDefaultDialog(R.string.popup_error_network);
               				}
               			}
               			else if(mainHandler.getRetCode() == 200)//채널생성 성공
               			{
               				channelCreateFlag = true;
               			}
               		}
               		break;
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
							channelEnterFlag = true;
						}
            	   }
            	   break;
            	// Either the channel just entered or created (start `Channel`), or the details
            	// asked for from a row.
            	case DefinePacket.PKT_CHANNEL_INFO:
            		{
              		   	Bundle data = (Bundle) msg.obj;
            		    String xml = data.getString("XML");
     				    ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(xml);
     				    
     				    if((channelEnterFlag || channelCreateFlag) && progressDialog!=null && progressDialog.isShowing())
     				    {
     				    	Intent intent = new Intent(ChannelList.this, Channel.class);
     		    			intent.putExtra("CHNUM", chInfoHandler.getChannelInfo().getChannelNum());
     		    			intent.putExtra("TITLE", chInfoHandler.getChannelInfo().getTitle());
     		    			intent.putParcelableArrayListExtra("USERLIST", chInfoHandler.getChannelInfo().getUserInfo());
     		    			intent.putExtra("CREATE", channelCreateFlag);
     		    			intent.putExtra("MASTERID", chInfoHandler.getChannelInfo().getModeratorId());
     		    			
     		    			channelEnterFlag = false;
     		    			channelCreateFlag = false;
     		    			
     		    			// `Channel` cancels the progress dialog once it shows.
     		    			startActivityForResult(intent, DefineActivity.ACTIVITY_CHANNEL);
     				    }
     				    else if(channelDetailFlag && progressDialog!=null && progressDialog.isShowing())
     				    {
     				    	channelDetailFlag = false;
     				    	progressDialog.cancel();
     				    	
     				    	if(chInfoHandler.getRetCode() == 200) showChannelDetailDialog(chInfoHandler.getChannelInfo());
     				    	else showDefaultDialog(R.string.popup_error_not_channel);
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
		            	String[] temp = geoCodeHandler.getGeoCode().split(",");

		            	if(temp.length > 1)
		            	{
		            		StaticData.latitude = Double.parseDouble(temp[0]);
		            		StaticData.longitude = Double.parseDouble(temp[1]);
		            	}
		            }
			    }
        		break;
        		
           	// The session reply that follows every connect: a lost session goes back to the
           	// login, a live one loads the first page of the channel list.
           	case DefinePacket.PKT_SESSION_QUERY:
           	    {
	           	    Bundle data = (Bundle) msg.obj;
	           	    
		            String xml = data.getString("XML");
		            MainHandler mainHandler = new MainHandler(xml);
		            if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
		         
		            if(mainHandler.getSession_id().equalsIgnoreCase("-1"))
		            {
		            	finish();
		            }
		            else
		            {
		            	StaticData.session_id = mainHandler.getSession_id();
		            	
		            	SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
	        			SharedPreferences.Editor edit = prefs.edit();
	        			edit.putString("SESSION", StaticData.session_id);
	        			edit.commit();
	        			
	        			sendCmChannelInitList(0, "");
		            }
           	    }
           		break;
           }
       }
   };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_channel_list);

		// The static dialog belongs to the window of the screen that made it; a new screen
		// makes its own.
		progressDialog = null;

		rlTop = (RelativeLayout) findViewById(R.id.rl_channel_list_top);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_channel_list_bottom);
		rlBottomSearch = (RelativeLayout) findViewById(R.id.rl_channel_list_bottom_search);
		etSearchName = (EditText) findViewById(R.id.et_search_name);

		btnNew = (ImageOnlyButton) findViewById(R.id.btn_channel_list_bottom_new);
		btnInput = (ImageOnlyButton) findViewById(R.id.btn_channel_list_bottom_input);
		btnReflush = (ImageOnlyButton) findViewById(R.id.btn_channel_list_bottom_reflush);
		btnMenu = (ImageOnlyButton) findViewById(R.id.btn_channel_list_bottom_menu);
		btnSearchBack = (ImageOnlyButton) findViewById(R.id.btn_channel_list_bottom_search_back);
		btnSearchOk = (ImageOnlyButton) findViewById(R.id.btn_search_ok);

		btnNew.setOnClickListener(this);
		btnInput.setOnClickListener(this);
		btnReflush.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnSearchBack.setOnClickListener(this);
		btnSearchOk.setOnClickListener(this);

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		lvChannelList = (ListView) findViewById(R.id.ListView01);
		channelFooter = (LinearLayout) vi.inflate(R.layout.layout_channel_list_footer, null);
		setFooter(channelFooter, false);
		lvChannelList.addFooterView(channelFooter);
		channelAdapter = new ChannelListAdapter(this, R.id.ListView01, channelList);
		lvChannelList.setAdapter(channelAdapter);
		lvChannelList.setOnItemClickListener(channelListOnItemClick);

		lvSearchList = (ListView) findViewById(R.id.ListView02);
		searchFooter = (LinearLayout) vi.inflate(R.layout.layout_channel_list_footer, null);
		setFooter(searchFooter, false);
		lvSearchList.addFooterView(searchFooter);
		searchAdapter = new ChannelListAdapter(this, R.id.ListView02, searchList);
		lvSearchList.setAdapter(searchAdapter);
		lvSearchList.setOnItemClickListener(channelListOnItemClick);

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
		savedInstanceState.putString(SAVE_ID_STATIC_SESSIONID, StaticData.session_id);
		savedInstanceState.putString(SAVE_ID_STATIC_PHONE, StaticData.phone);
		savedInstanceState.putString(SAVE_ID_STATIC_NICK, StaticData.nick);
		savedInstanceState.putString(SAVE_ID_STATIC_PWD, StaticData.pwd);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LATITUDE, StaticData.latitude);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LONGITUDE, StaticData.longitude);
		
		super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * `Channel` (1006) hands back FINISH_FLAG 1 when the user left or was put out, which needs
	 * nothing: the list is loaded again on resume; 2 when it was refused or lost the network,
	 * whose error then shows here. The menu screens (Setting 1003, Infomation 1004, Friend 20002,
	 * Notice 20005) hand back the next menu in "sel_menu", or none when their session is gone,
	 * which goes back to the login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
				case DefineActivity.ACTIVITY_CHANNEL:
					if(data.getIntExtra("FINISH_FLAG", 0) == 2) showDefaultDialog(R.string.popup_error_network);
					break;
				case DefineActivity.ACTIVITY_SETTING:
				case DefineActivity.ACTIVITY_INFOMATION:
				case DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG:
				case DefineActivity.ACTIVITY_MENU_NOTICE:
					int selMenu = data.getIntExtra("sel_menu", 0);
					
					if(selMenu == 0) finish();
					else selectMenu(selMenu);
					break;
			}
		}
	}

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
		
		isNetError = false;
		if(tcpSocket!=null) tcpSocket.close();
		
		if(defaultDialog!=null) defaultDialog.dismiss();
	}

	/**
	 * Back asks before leaving for the login; Menu opens the icon menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDefaultDialog(R.string.popup_msg_channel_end);
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}

		super.onKeyDown(keyCode, event);

		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_channel_list_bottom_new:
			sendCmChannelQuery();
			break;
		case R.id.btn_channel_list_bottom_input:
			rlBottom.setVisibility(View.GONE);
			rlBottomSearch.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_search_ok:
			sendCmChannelInitList(0, etSearchName.getText().toString());
			break;
		case R.id.btn_channel_list_bottom_search_back:
			showSearchList(false);
			rlBottomSearch.setVisibility(View.GONE);
			rlBottom.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_channel_list_bottom_reflush:
			sendCmChannelInitList(0, "");
			break;
		case R.id.btn_channel_list_bottom_menu:
			openOptionsMenu();
			break;
		}
	}

	/**
	 * Swaps the channel list for the search results (true) or back (false), with the title bar
	 * that goes with each.
	 */
	private void showSearchList(boolean show) {
		if (show) {
			lvChannelList.setVisibility(View.GONE);
			lvSearchList.setVisibility(View.VISIBLE);
			rlTop.setBackgroundResource(R.drawable.titlebar_searchresult);
		} else {
			lvSearchList.setVisibility(View.GONE);
			lvChannelList.setVisibility(View.VISIBLE);
			rlTop.setBackgroundResource(R.drawable.title_bar_ch_list);
		}
	}

	/**
	 * Shows or hides the footer's text; the footer itself stays, and without its text it takes no
	 * room.
	 */
	private void setFooter(LinearLayout footer, boolean show) {
		footer.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * A row enters its channel; a footer asks for the next page of its list.
	 */
	OnItemClickListener channelListOnItemClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == channelFooter) {
				sendCmChannelInitList(channelList.size(), "");
			} else if (view == searchFooter) {
				sendCmChannelInitList(searchList.size(), searchStr);
			} else {
				enterChannel((ChannelInfo) parent.getItemAtPosition(position));
			}
		}
	};

	/**
	 * A private channel asks for its password first.
	 */
	private void enterChannel(ChannelInfo channelInfo) {
		if (channelInfo.getPrivates().equals("1"))
			showInputPwdDialog(channelInfo);
		else
			sendCmChannelEnter(StaticData.phone, StaticData.nick, channelInfo.getChannelNum(), "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		makeMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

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
		selectMenu(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 20001 is this screen, so it does nothing. The others start their screen for a result, which
	 * may name the next menu.
	 */
	private void selectMenu(int menuId) {
		switch (menuId) 
		{
			case DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG: 
			{
				// DefineActivity has no request code for Friend; its menu id stands in.
				Intent intent = new Intent(ChannelList.this, Friend.class);
				startActivityForResult(intent, DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG);
			}
			break;
			case DefineActivity.ACTIVITY_MENU_MY_INFOMATION: 
			{
				Intent intent = new Intent(ChannelList.this, Infomation.class);
				startActivityForResult(intent, DefineActivity.ACTIVITY_INFOMATION);
			}
			break;
			case DefineActivity.ACTIVITY_MENU_SETTING: 
			{
				Intent intent = new Intent(ChannelList.this, Setting.class);
				startActivityForResult(intent, DefineActivity.ACTIVITY_SETTING);
			}
			break;
			case DefineActivity.ACTIVITY_MENU_NOTICE: 
			{
				// DefineActivity has no request code for Notice; its menu id stands in.
				Intent intent = new Intent(ChannelList.this, Notice.class);
				startActivityForResult(intent, DefineActivity.ACTIVITY_MENU_NOTICE);
			}
			break;
		}
	}

	/**
	 * Each row shows its channel's title, a lock for a private one and a detail button, whose
	 * tag is the row's channel.
	 */
	class ChannelListAdapter extends ArrayAdapter<ChannelInfo> {
		
		private ArrayList<ChannelInfo> items;
		
		public ChannelListAdapter(Context context, int textViewResourceId, ArrayList<ChannelInfo> items) {
			super(context, textViewResourceId, items);
			
			this.items = items;
		}
		
		public View getView(int position, View v, ViewGroup parent) {
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_channel_list_row, null);
			}
			
			ChannelInfo channelInfo = items.get(position);
			
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_row_title);
			ImageView ivLock = (ImageView)v.findViewById(R.id.iv_row_lock);
			ImageOnlyButton btnDetail = (ImageOnlyButton)v.findViewById(R.id.btn_row_detail);
			
			tvTitle.setText(channelInfo.getTitle());
			
			if(channelInfo.getPrivates().equals("1")) ivLock.setVisibility(View.VISIBLE);
			else ivLock.setVisibility(View.GONE);
			
			btnDetail.setTag(channelInfo);
			btnDetail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ChannelInfo info = (ChannelInfo)v.getTag();
					sendCmChannelInfo(info.getChannelNum());
				}
			});
			
			return v;
		}
	}

	private Dialog inviteMsgDialog = null;
	private MediaPlayer mMediaPlayer = null;
	 
	private void showInviteMsgDialog(InviteMessage inviteMessage)
	{
		inviteMsgDialog = new Dialog(this, R.style.Theme_CustomDialog);
		inviteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteMsgDialog.setContentView(R.layout.custom_popup_invite_msg);
		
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
				
				return false;
			}
		});
		
		inviteMsgDialog.show();
	}

	private Dialog newChannelDialog = null;
	private boolean isPrivate = false;

	/**
	 * Asks for the new channel's title, user limit (the arrows step it between the server's
	 * MIN-USER and MAX-USER, starting at MAX-USER), private flag and password. The channel takes
	 * the first free number the server named.
	 */
	private void showNewChannelDialog(ChannelQueryHandler queryHandler)
	{
		final String chNum = queryHandler.getChNum().get(0);
		final int minUser = queryHandler.getMinUser();
		final int maxUser = queryHandler.getMaxUser();
		
		newChannelDialog = new Dialog(this, R.style.Theme_CustomDialog);
		newChannelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newChannelDialog.setContentView(R.layout.custom_popup_new_channel);
		
		final EditText etTitle = (EditText) newChannelDialog.findViewById(R.id.EditText01);
		final EditText etMaxUser = (EditText) newChannelDialog.findViewById(R.id.et_channel_max_user);
		final EditText etPwd = (EditText) newChannelDialog.findViewById(R.id.et_channel_pwd);
		final LinearLayout llPwd = (LinearLayout) newChannelDialog.findViewById(R.id.ll_pwd);
		final RelativeLayout rlPrivate = (RelativeLayout) newChannelDialog.findViewById(R.id.RelativeLayout05);
		ImageOnlyButton btnLeft = (ImageOnlyButton) newChannelDialog.findViewById(R.id.btn_channel_max_user_left);
		ImageOnlyButton btnRight = (ImageOnlyButton) newChannelDialog.findViewById(R.id.btn_channel_max_user_right);
		ImageOnlyButton btnOk = (ImageOnlyButton) newChannelDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnCancel = (ImageOnlyButton) newChannelDialog.findViewById(R.id.btn_cancel);
		
		isPrivate = false;
		etMaxUser.setText(Integer.toString(maxUser));
		
		btnLeft.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				int count = readMaxUser(etMaxUser, maxUser);
				if(count > minUser) etMaxUser.setText(Integer.toString(count - 1));
			}
		});
		
		btnRight.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				int count = readMaxUser(etMaxUser, maxUser);
				if(count < maxUser) etMaxUser.setText(Integer.toString(count + 1));
			}
		});
		
		rlPrivate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				isPrivate = !isPrivate;
				
				if(isPrivate)
				{
					rlPrivate.setBackgroundResource(R.drawable.checkbox_2);
					llPwd.setVisibility(View.VISIBLE);
				}
				else
				{
					rlPrivate.setBackgroundResource(R.drawable.checkbox);
					llPwd.setVisibility(View.GONE);
				}
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String title = etTitle.getText().toString().trim();
				
				if(title.length() == 0)
				{
					showDefaultDialog(R.string.popup_error_input_channel_name);
					return;
				}
				
				newChannelDialog.cancel();
				
				sendCmChannelCreate(chNum, title, isPrivate ? "1" : "0",
						isPrivate ? etPwd.getText().toString() : "", etMaxUser.getText().toString());
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				newChannelDialog.cancel();
			}
		});
		
		newChannelDialog.show();
	}

	/**
	 * The user limit typed in, or `def` when the field holds no number.
	 */
	private int readMaxUser(EditText etMaxUser, int def)
	{
		try
		{
			return Integer.parseInt(etMaxUser.getText().toString().trim());
		}catch(NumberFormatException e)
		{
			return def;
		}
	}

	private Dialog channelDetailDialog = null;

	/**
	 * Shows the channel's title, its members against its user limit and their nicks; Join enters
	 * it as a tap on its row does.
	 */
	private void showChannelDetailDialog(ChannelInfo channelInfo)
	{
		channelDetailDialog = new Dialog(this, R.style.Theme_CustomDialog);
		channelDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		channelDetailDialog.setContentView(R.layout.custom_popup_channel_detail);
		
		TextView tvText = (TextView) channelDetailDialog.findViewById(R.id.tv_default_popup_text);
		ImageOnlyButton btnJoin = (ImageOnlyButton) channelDetailDialog.findViewById(R.id.btn_join);
		ImageOnlyButton btnCancel = (ImageOnlyButton) channelDetailDialog.findViewById(R.id.btn_cancel);
		
		StringBuffer sb = new StringBuffer();
		sb.append(channelInfo.getTitle()).append("\n");
		sb.append("USER : ").append(channelInfo.getUserInfo().size()).append(" / ").append(channelInfo.getMaxUser());
		
		for(int i = 0; i < channelInfo.getUserInfo().size(); i++)
		{
			sb.append("\n").append(channelInfo.getUserInfo().get(i).getNick());
		}
		
		tvText.setText(sb.toString());
		
		btnJoin.setTag(channelInfo);
		
		btnJoin.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				channelDetailDialog.cancel();
				enterChannel((ChannelInfo) v.getTag());
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				channelDetailDialog.cancel();
			}
		});
		
		channelDetailDialog.show();
	}

	private Dialog inputPwdDialog = null;

	private void showInputPwdDialog(ChannelInfo channelInfo)
	{
		inputPwdDialog = new Dialog(this, R.style.Theme_CustomDialog);
		inputPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inputPwdDialog.setContentView(R.layout.custom_popup_input_pwd);
		
		final EditText etPwd = (EditText) inputPwdDialog.findViewById(R.id.et_pwd);
		ImageOnlyButton btnOk = (ImageOnlyButton) inputPwdDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnCancel = (ImageOnlyButton) inputPwdDialog.findViewById(R.id.btn_cancel);
		
		btnOk.setTag(channelInfo);
		
		btnOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ChannelInfo info = (ChannelInfo) v.getTag();
				
				inputPwdDialog.cancel();
				
				sendCmChannelEnter(StaticData.phone, StaticData.nick, info.getChannelNum(), etPwd.getText().toString());
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				inputPwdDialog.cancel();
			}
		});
		
		inputPwdDialog.show();
	}

	/**
	 * Asks for one page of DefineSocket.CHANNEL_LIST_DISPLAY_SIZE channels from `startIndex`:
	 * the channel list when `queryStr` is empty, else the channels whose title holds it.
	 */
	private void sendCmChannelInitList(int startIndex, String queryStr)
	{
		CmChannelInitList cmChannelInitList = new CmChannelInitList();
		cmChannelInitList.setSession_id(StaticData.session_id);
		cmChannelInitList.setDisplay(Integer.toString(DefineSocket.CHANNEL_LIST_DISPLAY_SIZE));
		cmChannelInitList.setStartIndex(Integer.toString(startIndex));
		cmChannelInitList.setSortKind("0");
		cmChannelInitList.setQueryStr(queryStr);
		
		showProgressDialog(R.string.progress_channel_search);
		tcpSocket.send(cmChannelInitList);
	}

	private void sendCmChannelQuery()
	{
		CmChannelQuery cmChannelQuery = new CmChannelQuery();
		cmChannelQuery.setSession_id(StaticData.session_id);
		
		showProgressDialog(R.string.progress_channel_query);
		tcpSocket.send(cmChannelQuery);
	}

	private void sendCmChannelCreate(String channelNum, String title, String privates, String pwd, String limite)
	{
		String[] geoCode = loadGeoCode();
		
		CmChannelCreate cmChannelCreate = new CmChannelCreate();
		cmChannelCreate.setSession_id(StaticData.session_id);
		cmChannelCreate.setNum(channelNum);
		cmChannelCreate.setTitle(title);
		cmChannelCreate.setPrivates(privates);
		cmChannelCreate.setGeoCode(geoCode[0], geoCode[1]);
		cmChannelCreate.setPwd(pwd);
		cmChannelCreate.setLimite(limite);
		
		// Replies 205 and 221 check that it still shows to tell that this screen is waiting.
		showProgressDialog(R.string.progress_channel_create);
		tcpSocket.send(cmChannelCreate);
	}

	private void sendCmChannelInfo(String channelNum)
	{
		CmChannelInfo cmChannelInfo = new CmChannelInfo();
		cmChannelInfo.setSession_id(StaticData.session_id);
		cmChannelInfo.setChNum(channelNum);
		
		channelDetailFlag = true;
		showProgressDialog(R.string.progress_channel_detail);
		tcpSocket.send(cmChannelInfo);
	}

	private void sendCmChannelEnter(String phone, String nick, String channelNum, String pwd)
	{
		String[] geoCode = loadGeoCode();
		
		CmChannelEnter cmChannelEnter = new CmChannelEnter();
		cmChannelEnter.setSession_id(StaticData.session_id);
		cmChannelEnter.setPhone(phone);
		cmChannelEnter.setNick(nick);
		cmChannelEnter.setChNum(channelNum);
		cmChannelEnter.setGeoCode(geoCode[0], geoCode[1]);
		cmChannelEnter.setChPwd(pwd);
		
		showProgressDialog(R.string.progress_channel_enter);
		tcpSocket.send(cmChannelEnter);
	}

	/**
	 * Latitude and longitude as text: the current fix for each, or `StaticData`'s when there is
	 * no fix or that coordinate is exactly 0.
	 */
	private String[] loadGeoCode()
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
		
		return new String[] { latitude, longitude };
	}

	/**
	 * `Channel` cancels this dialog when it shows, which is why it is public and static.
	 */
	public static Dialog progressDialog = null;
	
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
	  * Shares one dialog. A network error's OK goes back to the login, as the other screens'
	  * network errors do through this one; the question on leaving shows Cancel and its OK goes
	  * back to the login too; anything else just dismisses.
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
			 
			 if(flag == R.string.popup_error_network)
			 {
				 ibtnOk.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
							finish();
						}
					});
			 }else if(flag == R.string.popup_msg_channel_end)
			 {
				 ibtnCancel.setVisibility(View.VISIBLE);
				 ibtnOk.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
							finish();
						}
					});
				 ibtnCancel.setOnClickListener(new OnClickListener()
					{	
						public void onClick(View v)
						{
							defaultDialog.cancel();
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
}

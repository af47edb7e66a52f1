/*
 * The friends screen (menu 20002): the friends kept in the friend database (FriendExecSql, rows
 * whose link is 1), refreshed on request, added by a contact's name or a phone number, and deleted
 * in edit mode after a question. The phone's contacts that FriendReadThread has read (its state 2)
 * go to the server (107) once the session reply 291 has come; those the server knows as users are
 * kept as friends, and the upload time is saved under "FRIEND-UP" so the thread reads again only a
 * day later. Tapping a friend asks the server where the friend is (215): the details show the
 * friend's channel, which Join enters as the other screens do (207, then the 221 that follows
 * starts `Channel`), and the invite button sends the friend an invite through the server (217) or,
 * to a friend who does not use the app, offers an SMS. Server traffic flows through `tcpSocket`,
 * whose replies come back as messages to `mhandle`; the socket is opened by message 40005 on every
 * resume. The menu and invitations (219) work as on the other menu screens.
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
import android.telephony.SmsManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.ChannelInfo;
import com.mirevio.android.ptt.data.FriendInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.FriendQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.FriendUploadHandler;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.net.send.CmFriendInvite;
import com.mirevio.android.ptt.net.send.CmFriendQuery;
import com.mirevio.android.ptt.net.send.CmFriendUpload;
import com.mirevio.android.ptt.sql.FriendConstants;
import com.mirevio.android.ptt.sql.FriendExecSql;
import com.mirevio.android.ptt.util.FriendReadThread;
import com.mirevio.android.ptt.util.MyLocation;
import com.dorretec.android.view.AdView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Friend extends Activity implements OnClickListener {
	private final String TAG = "Friend";

	private ListView lvFriendList = null;
	private FriendListAdapter friendAdapter = null;
	private ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();

	private RelativeLayout rlBottomDefault = null;
	private RelativeLayout rlBottomDel = null;
	private RelativeLayout rlDetail = null;
	private TextView tvDetailInfo = null;
	private TextView tvDetailChInfo = null;
	private ImageOnlyButton btnDetailJoin = null;
	private ImageOnlyButton btnDetailAccess = null;

	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private FriendExecSql fExecSql = null;
	/**
	 * In edit mode the rows show their delete button and the bottom shows only OK.
	 */
	private boolean isEditMode = false;
	/**
	 * The friend whose details were asked for (215) or show; the reply sets its app flag.
	 */
	private FriendInfo detailFriend = null;

	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Rebuilt by message 40005 on every resume; the send methods need it to exist.
	 */
	private TCPSocket tcpSocket = null;
	/**
	 * Set when the enter reply (207) returns 200, and cleared once `Channel` has been started, so
	 * later 221 messages do not start it again.
	 */
	private boolean channelEnterFlag = false;
	/**
	 * True only between `onResume` and `onPause`/`onStop`, so a disconnect that follows the
	 * socket being closed on purpose shows no error dialog.
	 */
	private boolean isNetError = false;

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
					if(friendUploadDialog!=null && friendUploadDialog.isShowing()) friendUploadDialog.cancel();
					if(defaultDialog!=null && defaultDialog.isShowing()) defaultDialog.cancel();

					if(isNetError) showDefaultDialog(R.string.popup_error_network);
					break;
				case DefineActivity.NETWORK_SESSION_OUT:
					if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();
					if(friendUploadDialog!=null && friendUploadDialog.isShowing()) friendUploadDialog.cancel();
					if(defaultDialog!=null && defaultDialog.isShowing()) defaultDialog.cancel();

					if(isNetError) showDefaultDialog(R.string.popup_error_session_out);
					break;
				case DefineActivity.NETWORK_CONNECT_ERROR:
					{
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					break;
				case DefineActivity.NETWORK_CONNECT:
					tcpSocket = new TCPSocket();
					tcpSocket.init(Friend.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
					break;
				// the contacts are still being read; look again until they are
				// all read, then upload them
				case DefineActivity.FRIEND_INDEX_CHECK:
					if(FriendReadThread.getInstance().isReadState() == 1)
					{
						mhandle.sendEmptyMessageDelayed(DefineActivity.FRIEND_INDEX_CHECK, 500);
					}
					else
					{
						if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();

						if(FriendReadThread.getInstance().isReadState() == 2) sendCmFriendUpload();
					}
					break;
				// the contacts the server knows as users, each with its LINK and BLOCK
				case DefinePacket.PKT_FRIEND_UPLOAD:
					{
						Bundle data = (Bundle) msg.obj;
						String xml = data.getString("XML");

						FriendUploadHandler uploadHandler = new FriendUploadHandler(xml);

						if(friendUploadDialog!=null && friendUploadDialog.isShowing()) friendUploadDialog.cancel();

						if(uploadHandler.getRetCode() == 200)
						{
							Hashtable<String, String> myPhoneList = FriendReadThread.getInstance().getMyPhoneList();

							for(FriendInfo fInfo : uploadHandler.getFriendList())
							{
								String name = myPhoneList.get(fInfo.getPhone());
								if(name == null) name = fInfo.getPhone();

								// a friend already kept keeps its link, so one deleted here stays deleted
								ArrayList<FriendInfo> fList = fExecSql.searchFriend(FriendConstants.QUERY_ID, new String[] { fInfo.getPhone() });
								if(fList == null || fList.size() == 0) fExecSql.insertFriend(fInfo.getPhone(), fInfo.getLink(), fInfo.getBlock(), name, 1);
								else fExecSql.updateFriend(fInfo.getPhone(), null, null, name, 1);
							}

							// FriendReadThread reads the contacts again a day after this upload
							SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
							SharedPreferences.Editor edit = prefs.edit();
							edit.putLong("FRIEND-UP", System.currentTimeMillis());
							edit.commit();
							FriendReadThread.getInstance().setIsReadState(0);

							loadFriendList();
						}
						else
						{
							showDefaultDialog(R.string.popup_error_network);
						}
					}
					break;
				// where the friend is: 200 a user, with the channel they are in if any; 402 not a user
				case DefinePacket.PKT_FRIEND_QUERY:
					{
						Bundle data = (Bundle) msg.obj;
						String xml = data.getString("XML");

						FriendQueryHandler friendQueryHandler = new FriendQueryHandler(xml);

						if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();

						if(friendQueryHandler.getRetCode() == 200)
						{
							fExecSql.updateFriend(detailFriend.getPhone(), null, null, null, 1);
							detailFriend.setApp(1);
							showFriendDetail(friendQueryHandler);
						}
						else if(friendQueryHandler.getRetCode() == 402)
						{
							fExecSql.updateFriend(detailFriend.getPhone(), null, null, null, 0);
							detailFriend.setApp(0);
							showFriendDetail(null);
						}
						else
						{
							showDefaultDialog(R.string.popup_error_network);
						}
					}
					break;
				case DefinePacket.PKT_FRIEND_INVITE:
					{
						Bundle data = (Bundle) msg.obj;
						String xml = data.getString("XML");

						MainHandler mainHandler = new MainHandler(xml);

						if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();

						if(mainHandler.getRetCode() == 200) showDefaultDialog(R.string.popup_msg_invitation);
						else showDefaultDialog(R.string.popup_error_invitation);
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
						}
						else if(mainHandler.getRetCode() == 403)//채널full
						{
							if(progressDialog!=null && progressDialog.isShowing())
							{
								progressDialog.cancel();
								showDefaultDialog(R.string.popup_error_channel_full);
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
						else if(mainHandler.getRetCode() == 200)//채널enter 성공
						{
							channelEnterFlag = true;
						}
					}
					break;
				case DefinePacket.PKT_CHANNEL_INFO:
					{
						Bundle data = (Bundle) msg.obj;
						String xml = data.getString("XML");
						ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(xml);

						if(channelEnterFlag && progressDialog!=null && progressDialog.isShowing())
						{
							Intent intent = new Intent(Friend.this, Channel.class);
							intent.putExtra("CHNUM", chInfoHandler.getChannelInfo().getChannelNum());
							intent.putExtra("TITLE", chInfoHandler.getChannelInfo().getTitle());
							intent.putParcelableArrayListExtra("USERLIST", chInfoHandler.getChannelInfo().getUserInfo());
							intent.putExtra("CREATE", false);
							intent.putExtra("MASTERID", chInfoHandler.getChannelInfo().getModeratorId());

							channelEnterFlag = false;

							// `Channel` cancels only the channel list's progress dialog, so this
							// one goes here; a RESULT_OK from `Channel` closes this screen as well.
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
				// channel list with a bare RESULT_OK (and on to the login); a live one uploads the
				// contacts once they are read.
				case DefinePacket.PKT_SESSION_QUERY:
					{
						Bundle data = (Bundle) msg.obj;
						String xml = data.getString("XML");

						MainHandler mainHandler = new MainHandler(xml);
						if(progressDialog!=null && progressDialog.isShowing()) progressDialog.cancel();

						if(mainHandler.getSession_id().equalsIgnoreCase("-1"))
						{
							Intent intent = getIntent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						else
						{
							StaticData.session_id = mainHandler.getSession_id();

							SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
							SharedPreferences.Editor edit = prefs.edit();
							edit.putString("SESSION", StaticData.session_id);
							edit.commit();

							checkFriendUpload();
						}
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend);

		fExecSql = new FriendExecSql();
		fExecSql.init(this);

		lvFriendList = (ListView) findViewById(R.id.lv_friend_list);
		friendAdapter = new FriendListAdapter(this, R.id.lv_friend_list, friendList);
		lvFriendList.setAdapter(friendAdapter);
		lvFriendList.setOnItemClickListener(friendListOnItemClick);

		rlBottomDefault = (RelativeLayout) findViewById(R.id.rl_friend_bottom_default);
		rlBottomDel = (RelativeLayout) findViewById(R.id.rl_friend_bottom_del);
		rlDetail = (RelativeLayout) findViewById(R.id.rl_friend_detail);
		tvDetailInfo = (TextView) findViewById(R.id.tv_friend_detail_info);
		tvDetailChInfo = (TextView) findViewById(R.id.tv_friend_detail_chinfo);
		btnDetailJoin = (ImageOnlyButton) findViewById(R.id.btn_friend_detail_join);
		btnDetailAccess = (ImageOnlyButton) findViewById(R.id.btn_friend_detail_access);

		findViewById(R.id.btn_friend_bottom_reflush).setOnClickListener(this);
		findViewById(R.id.btn_friend_bottom_edit).setOnClickListener(this);
		findViewById(R.id.btn_friend_bottom_add).setOnClickListener(this);
		findViewById(R.id.btn_friend_bottom_menu).setOnClickListener(this);
		findViewById(R.id.btn_friend_bottom_ok).setOnClickListener(this);
		findViewById(R.id.iv_friend_detail_close).setOnClickListener(this);
		btnDetailJoin.setOnClickListener(this);
		btnDetailAccess.setOnClickListener(this);

		loadFriendList();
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

		mhandle.removeMessages(DefineActivity.FRIEND_INDEX_CHECK);
		if(defaultDialog!=null) defaultDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		fExecSql.close();
	}

	/**
	 * Back closes the details while they show; Menu opens the icon menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && rlDetail.getVisibility() == View.VISIBLE) {
			rlDetail.setVisibility(View.GONE);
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
		case R.id.btn_friend_bottom_reflush:
			loadFriendList();
			checkFriendUpload();
			break;
		case R.id.btn_friend_bottom_edit:
			setEditMode(true);
			break;
		case R.id.btn_friend_bottom_ok:
			setEditMode(false);
			break;
		case R.id.btn_friend_bottom_add:
			showAddFriendDialog();
			break;
		case R.id.btn_friend_bottom_menu:
			openOptionsMenu();
			break;
		case R.id.iv_friend_detail_close:
			rlDetail.setVisibility(View.GONE);
			break;
		case R.id.btn_friend_detail_join:
			rlDetail.setVisibility(View.GONE);
			enterChannel((ChannelInfo) v.getTag());
			break;
		// an app user is invited through the server; anyone else is offered an SMS
		case R.id.btn_friend_detail_access:
			rlDetail.setVisibility(View.GONE);
			if(detailFriend.getApp() == 1) sendCmFriendInvite(detailFriend.getPhone(), getString(R.string.sms_invite_msg, StaticData.nick));
			else showDefaultDialog(R.string.popup_msg_app_sms_ok);
			break;
		}
	}

	/**
	 * Shows the friends kept in the database, those whose link is 1.
	 */
	private void loadFriendList() {
		friendList.clear();

		ArrayList<FriendInfo> list = fExecSql.searchFriend(FriendConstants.QUERY_LINK, new String[] { "1" });
		if(list != null) friendList.addAll(list);

		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * Uploads the contacts once FriendReadThread has read them all (state 2), waits while it is
	 * reading (state 1), and does nothing otherwise: they were uploaded less than a day ago.
	 */
	private void checkFriendUpload() {
		int state = FriendReadThread.getInstance().isReadState();

		if(state == 2)
		{
			sendCmFriendUpload();
		}
		else if(state == 1)
		{
			showProgressDialog(R.string.progress_friend_update);
			mhandle.sendEmptyMessageDelayed(DefineActivity.FRIEND_INDEX_CHECK, 500);
		}
	}

	private void setEditMode(boolean edit) {
		isEditMode = edit;

		rlBottomDefault.setVisibility(edit ? View.GONE : View.VISIBLE);
		rlBottomDel.setVisibility(edit ? View.VISIBLE : View.GONE);
		rlDetail.setVisibility(View.GONE);

		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * Outside edit mode a row asks where its friend is (215).
	 */
	OnItemClickListener friendListOnItemClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isEditMode) {
				sendCmFriendQuery((FriendInfo) parent.getItemAtPosition(position));
			}
		}
	};

	/**
	 * The friend's name and phone, and the channel they are in; `friendQueryHandler` is null for a
	 * friend who does not use the app. Join shows only while the friend is in a channel.
	 */
	private void showFriendDetail(FriendQueryHandler friendQueryHandler) {
		tvDetailInfo.setText(String.format("NAME : %s\nPHONE : %s", detailFriend.getName(), detailFriend.getPhone()));

		if(friendQueryHandler == null)
		{
			tvDetailChInfo.setText(R.string.popup_error_no_app_user);
			btnDetailJoin.setVisibility(View.GONE);
		}
		else if(friendQueryHandler.getChNum().length() > 0)
		{
			ChannelInfo channelInfo = new ChannelInfo();
			channelInfo.setChannelNum(friendQueryHandler.getChNum());
			channelInfo.setTitle(friendQueryHandler.getTitle());
			channelInfo.setPrivates(friendQueryHandler.getPrivates());

			tvDetailChInfo.setText(String.format("CHANNEL %s : %s", channelInfo.getChannelNum(), channelInfo.getTitle()));
			btnDetailJoin.setTag(channelInfo);
			btnDetailJoin.setVisibility(View.VISIBLE);
		}
		else
		{
			tvDetailChInfo.setText("CHANNEL : NONE");
			btnDetailJoin.setVisibility(View.GONE);
		}

		rlDetail.setVisibility(View.VISIBLE);
	}

	/**
	 * A private channel asks for its password first.
	 */
	private void enterChannel(ChannelInfo channelInfo) {
		if (channelInfo.getPrivates().equals("1"))
			showInputPwdDialog(channelInfo);
		else
			sendCmChannelEnter(StaticData.phone, StaticData.nick, channelInfo.getChannelNum(), "");
	}

	/**
	 * The text is a name from the contacts (every number of those contacts is added) or else a
	 * phone number, kept as "+<country code>:<number>" as the contacts are. A friend already kept
	 * but deleted (link 0) is linked again.
	 */
	private boolean addFriend(String text) {
		Hashtable<String, String> myPhoneList = FriendReadThread.getInstance().getMyPhoneList();
		ArrayList<String> phones = new ArrayList<String>();

		Enumeration<String> keys = myPhoneList.keys();
		while(keys.hasMoreElements()) {
			String phone = keys.nextElement();
			if(text.equalsIgnoreCase(myPhoneList.get(phone))) phones.add(phone);
		}

		if(phones.size() == 0 && text.matches("[0-9]+")) {
			SharedPreferences prefs = getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
			phones.add(String.format("+%s:%s", prefs.getString("COUNTRY-CODE", ""), text));
		}

		for(String phone : phones) {
			ArrayList<FriendInfo> fList = fExecSql.searchFriend(FriendConstants.QUERY_ID, new String[] { phone });
			if(fList == null || fList.size() == 0) {
				String name = myPhoneList.get(phone);
				fExecSql.insertFriend(phone, "1", "0", name == null ? text : name, 0);
			} else {
				fExecSql.updateFriend(phone, "1", null, null, -1);
			}
		}

		return phones.size() > 0;
	}

	private void sendCmFriendUpload()
	{
		CmFriendUpload cmFriendUpload = new CmFriendUpload();
		cmFriendUpload.setSession_id(StaticData.session_id);

		Enumeration<String> phones = FriendReadThread.getInstance().getMyPhoneList().keys();
		while(phones.hasMoreElements()) cmFriendUpload.addPhone(phones.nextElement());

		showFriendUploadDialog();
		tcpSocket.send(cmFriendUpload);
	}

	private void sendCmFriendQuery(FriendInfo fInfo)
	{
		detailFriend = fInfo;

		CmFriendQuery cmFriendQuery = new CmFriendQuery();
		cmFriendQuery.setSession_id(StaticData.session_id);
		cmFriendQuery.setPhone(fInfo.getPhone());

		showProgressDialog(R.string.progress_msg_please);
		tcpSocket.send(cmFriendQuery);
	}

	/**
	 * This screen is outside any channel, so the invite names none: the friend gets the message.
	 */
	private void sendCmFriendInvite(String phone, String msg)
	{
		CmFriendInvite cmFriendInvite = new CmFriendInvite();
		cmFriendInvite.setSession_id(StaticData.session_id);
		cmFriendInvite.setPhone(phone);
		cmFriendInvite.setMsg(msg);

		showProgressDialog(R.string.progress_msg_please);
		tcpSocket.send(cmFriendInvite);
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
	 * The number goes without its "+<country code>:" part, as Channel sends its SMS.
	 */
	private void sendSMS(String phoneNumber, String message)
	{
		try
		{
			String[] temp = phoneNumber.split(":");
			if(temp.length > 1) phoneNumber = temp[1];

			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, message, null, null);
		}catch(Exception e)
		{
			Log.e(TAG, e.toString(), e);
		}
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

	/**
	 * 20001 finishes with no result set, back to the channel list; 20002 is this screen; the
	 * others hand their id back in "sel_menu" for the channel list to open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case DefineActivity.ACTIVITY_MENU_CHANNEL_LIST:
				finish();
				break;
			case DefineActivity.ACTIVITY_MENU_MY_INFOMATION:
			case DefineActivity.ACTIVITY_MENU_SETTING:
			case DefineActivity.ACTIVITY_MENU_NOTICE:
				{
					Intent intent = getIntent();
					intent.putExtra("sel_menu", item.getItemId());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each row shows its friend's name and phone; in edit mode its delete button, whose tag is the
	 * row's friend.
	 */
	class FriendListAdapter extends ArrayAdapter<FriendInfo> {

		private ArrayList<FriendInfo> items;

		public FriendListAdapter(Context context, int textViewResourceId, ArrayList<FriendInfo> items) {
			super(context, textViewResourceId, items);

			this.items = items;
		}

		public View getView(int position, View v, ViewGroup parent) {
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_friend_list_row, null);
			}

			FriendInfo fInfo = items.get(position);

			TextView tvName = (TextView)v.findViewById(R.id.tv_friend_name);
			TextView tvInfo = (TextView)v.findViewById(R.id.tv_friend_info);
			ImageOnlyButton btnDel = (ImageOnlyButton)v.findViewById(R.id.btn_friend_del);

			tvName.setText(fInfo.getName());
			tvInfo.setText(fInfo.getPhone());

			btnDel.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			btnDel.setTag(fInfo);
			btnDel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDeleteDialog((FriendInfo)v.getTag());
				}
			});

			return v;
		}
	}

	private Dialog addFriendDialog = null;

	private void showAddFriendDialog()
	{
		addFriendDialog = new Dialog(this, R.style.Theme_CustomDialog);
		addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addFriendDialog.setContentView(R.layout.custom_popup_add_friend);

		final EditText etText = (EditText) addFriendDialog.findViewById(R.id.et_search_text);
		ImageOnlyButton btnOk = (ImageOnlyButton) addFriendDialog.findViewById(R.id.btn_search_ok);

		btnOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(addFriend(etText.getText().toString().trim()))
				{
					addFriendDialog.cancel();
					loadFriendList();
					showDefaultDialog(R.string.popup_msg_add_friend);
				}
			}
		});

		addFriendDialog.show();
	}

	private Dialog deleteDialog = null;

	/**
	 * Asks before the friend goes from the list; the row stays in the database with link 0, so a
	 * later upload does not bring the friend back.
	 */
	private void showDeleteDialog(final FriendInfo fInfo)
	{
		deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.custom_popup_default);

		TextView tvText = (TextView) deleteDialog.findViewById(R.id.tv_default_popup_text);
		ImageOnlyButton ibtnOk = (ImageOnlyButton) deleteDialog.findViewById(R.id.ibtn_ok);
		ImageOnlyButton ibtnCancel = (ImageOnlyButton) deleteDialog.findViewById(R.id.ibtn_cancel);

		tvText.setTextSize(18);
		tvText.setText("[ " + fInfo.getName() + " ]\n" + getString(R.string.popup_msg_delete));

		ibtnOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				deleteDialog.cancel();
				fExecSql.updateFriend(fInfo.getPhone(), "0", null, null, -1);
				loadFriendList();
			}
		});

		ibtnCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				deleteDialog.cancel();
			}
		});

		deleteDialog.show();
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
	 * Replies 207 and 221 check that it still shows to tell that this screen is waiting.
	 */
	private Dialog progressDialog = null;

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

	private Dialog friendUploadDialog = null;

	/**
	 * Shows while the contacts go to the server; reply 107 cancels it.
	 */
	private void showFriendUploadDialog()
	{
		if(friendUploadDialog==null)
		{
			friendUploadDialog = new Dialog(this, R.style.Theme_CustomDialog);
			friendUploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			friendUploadDialog.setContentView(R.layout.custom_popup_friend_upload);
			friendUploadDialog.setOnKeyListener(new OnKeyListener()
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
		}
		friendUploadDialog.show();
	}

	private Dialog defaultDialog = null;
	/**
	 * Shares one dialog. A network error's OK goes back to the channel list with RESULT_OK (and on
	 * to the login), as on the other menu screens; the SMS offer shows Cancel and its OK texts
	 * the friend an invitation to the app; anything else just dismisses.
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
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			}else if(flag == R.string.popup_msg_app_sms_ok)
			{
				ibtnCancel.setVisibility(View.VISIBLE);
				tvText.setTextSize(17);
				ibtnOk.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						defaultDialog.cancel();
						sendSMS(detailFriend.getPhone(), getString(R.string.sms_app_invite_msg, StaticData.nick));
						showDefaultDialog(R.string.popup_msg_app_invitation);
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

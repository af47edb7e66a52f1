/*
 * Shows the saved notices as a list of expandable rows and, while resumed, keeps a TCP connection
 * whose replies arrive as messages on the mhandle Handler. onCreate loads the notices from the
 * database into NoticeListAdapter, and tapping a row flips that NoticeInfo's gone flag so the
 * adapter shows or hides its body. onResume takes a dim wake lock and posts message 40005, which
 * opens the socket; onPause and onStop release the lock and close the socket. Handler cases update
 * the shared StaticData session and location, show error dialogs, pop up invitations, and start
 * the Channel activity once a channel-enter request succeeds. Menu choices and some replies finish
 * this activity, returning a result to the caller.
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
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.NoticeInfo;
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
import com.mirevio.android.ptt.sql.NoticeExecSql;
import com.mirevio.android.ptt.util.MyLocation;
import com.dorretec.android.view.AdView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Notice extends Activity implements OnClickListener {
	private final String TAG = "Notice";
	private ListView lvNoticeList = null;
	private NoticeListAdapter noticeAdapter = null;
	private ArrayList<NoticeInfo> noticeList = null;
	private PowerManager.WakeLock wakeLock = null;
	private ImageOnlyButton btnMenu = null;
	private TCPSocket tcpSocket  = null;
	/**
	 * Set when a 207 reply carries return code 200, and cleared when case 221 starts Channel, so
	 * channel info launches Channel only after a successful enter and only once per success.
	 */
	private boolean channelEnterFlag = false;
	/**
	 * True only between onResume and onPause or onStop; cases 40001 and 40008 show their error
	 * dialog only while it is true, so replies arriving after the activity leaves the foreground
	 * raise no popup.
	 */
	private boolean isNetError = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_list);

		// The helper is opened here and closed at the end of onCreate, so the list rows hold the
		// loaded NoticeInfo objects and not a live query.
		NoticeExecSql nExecSql = new NoticeExecSql();
		nExecSql.init(this);
		
		noticeList = nExecSql.searchNotice();
		lvNoticeList = (ListView)findViewById(R.id.lv_notice_list);
		noticeAdapter = new NoticeListAdapter(this, R.id.lv_notice_list,noticeList);
		lvNoticeList.setAdapter(noticeAdapter);
		lvNoticeList.setOnItemClickListener(noticeListOnItemClick);
		
		btnMenu = (ImageOnlyButton)findViewById(R.id.btn_notice_bottom_menu);
		btnMenu.setOnClickListener(this);
		
		// An empty notice table shows an error dialog whose OK button finishes the activity.
		if(noticeList.size() < 1) {
			showNoticeErrorDialog(R.string.popup_error_no_notice);
		}
		
		nExecSql.close();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_notice_bottom_menu:
			this.openOptionsMenu();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is created on every resume; onPause and onStop release it only when isHeld,
		// so calling both never releases it twice.
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		this.wakeLock.acquire();
		
		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StartService();
		
		StaticData.isLogin = true;
		isNetError = true;
		// The socket is opened through the Handler rather than directly, so TCPSocket.init runs
		// after onResume returns.
		this.mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// onPause has already released the lock and closed the socket in the usual lifecycle; the
		// checks here keep the repeat harmless.
		if(this.wakeLock != null && this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}
		isNetError = false;
		if (tcpSocket != null)
			tcpSocket.close();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(this.wakeLock != null && this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}
		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StopService();
		
		isNetError = false;
		if (tcpSocket != null)
			tcpSocket.close();

		if (defaultDialog != null)
			defaultDialog.dismiss();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Channel, started for 1006 by case 221, closes this screen too when it returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == DefineActivity.ACTIVITY_CHANNEL) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the options menu, the key is still passed to the superclass, and true
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.openOptionsMenu();
		}
		
		super.onKeyDown(keyCode, event);
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.makeMenu(menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Items have no titles, only icons, and the ids 20001 to 20005 are the ones matched in
	 * onOptionsItemSelected.
	 */
	private void makeMenu(Menu menu) {
		int resId = 0;
		
		resId = R.drawable.channel;
		menu.add(0, DefineActivity.ACTIVITY_MENU_CHANNEL_LIST, 0, null).setIcon(resId);
		
		resId = R.drawable.friends;
		menu.add(0, DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG, 0, null).setIcon(resId);
		
		resId = R.drawable.myinfo;
		menu.add(0, DefineActivity.ACTIVITY_MENU_MY_INFOMATION, 0, null).setIcon(resId);
		
		resId = R.drawable.setup;
		menu.add(0, DefineActivity.ACTIVITY_MENU_SETTING, 0, null).setIcon(resId);
		
		resId = R.drawable.notice;
		menu.add(0, DefineActivity.ACTIVITY_MENU_NOTICE, 0, null).setIcon(resId);
		
	}

	/**
	 * 20001 finishes with no result set, 20002 to 20004 return RESULT_OK with the chosen id in the
	 * "sel_menu" extra of this activity's own intent, and 20005 has no case, so it only reaches
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case DefineActivity.ACTIVITY_MENU_CHANNEL_LIST:
			Notice.this.finish();
			break;
		case DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG:
			Intent intent2 = getIntent();
			intent2.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_FRIEND_CONFIG);
			setResult(Activity.RESULT_OK, intent2);
			Notice.this.finish();
			break;
		case DefineActivity.ACTIVITY_MENU_MY_INFOMATION:
			Intent intent3 = getIntent();
			intent3.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_MY_INFOMATION);
			setResult(Activity.RESULT_OK, intent3);
			Notice.this.finish();
			break;
		case DefineActivity.ACTIVITY_MENU_SETTING:
			Intent intent4 = getIntent();
			intent4.putExtra("sel_menu", DefineActivity.ACTIVITY_MENU_SETTING);
			setResult(Activity.RESULT_OK, intent4);
			Notice.this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The row view's tag is set to its NoticeInfo in getView, so the click flips the flag on the
	 * same object the adapter reads, and notifyDataSetChanged redraws the row.
	 */
	OnItemClickListener noticeListOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NoticeInfo nInfo = (NoticeInfo)view.getTag();

			if(nInfo.isGone()) {
				nInfo.setGone(false);
			}else {
				nInfo.setGone(true);
			}
			
			noticeAdapter.notifyDataSetChanged();
		}
	};
	
	private MediaPlayer mMediaPlayer;
	private Dialog inviteMsgDialog = null;
	private Dialog noticeErrorDialog = null;
	private Dialog progressDialog = null;
	private Dialog defaultDialog = null;
	
	/**
	 * Runs on the main thread, so each case may touch dialogs and views directly; replies carry
	 * their XML text in the message Bundle under "XML".
	 */
	Handler mhandle = new Handler() {

		public void handleMessage(Message msg) {
			switch(msg.what) {

			// Session Out
			case DefineActivity.NETWORK_SESSION_OUT:
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if(defaultDialog != null && defaultDialog.isShowing())
					defaultDialog.cancel();
				
				// isNetError gates the popup; stale progress and default dialogs are cancelled
				// either way.
				if(isNetError)
					showDefaultDialog (R.string.popup_error_session_out);
				break;
			case DefineActivity.NETWORK_ERROR:
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if(defaultDialog != null && defaultDialog.isShowing())
					defaultDialog.cancel();

				if(isNetError)
					showDefaultDialog(R.string.popup_error_network);
				break;
			case DefineActivity.NETWORK_CONNECT_ERROR:
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				Notice.this.finish();
				break;
			case DefinePacket.PKT_CHANNEL_ENTER:
				String scResponse = ((Bundle)msg.obj).getString("XML");
				MainHandler mHandler = new MainHandler(scResponse);
				
				// The session id is saved to StaticData and to the "PLAYTALK" preferences before
				// the return code is checked, so it is kept even when the code is an error.
				StaticData.session_id = mHandler.getSession_id();
				
				SharedPreferences settings = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("SESSION", StaticData.session_id);
				editor.commit();
				
				// Error popups for 401, 402, 403 and 500 appear only while the progress dialog is
				// showing, that is, after sendCmChannelEnter opened it; otherwise the code is
				// ignored.
				if(mHandler.getRetCode() == 401) {	
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						showDefaultDialog(R.string.popup_error_not_channel);
					}
				} else if(mHandler.getRetCode() == 402) {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						showDefaultDialog(R.string.popup_error_input_repwd);
					}
				} else if(mHandler.getRetCode() == 403) {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						showDefaultDialog(R.string.popup_error_channel_full);
					}
				} else if(mHandler.getRetCode() == 500) {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						showDefaultDialog(R.string.popup_error_network);
					}
				} else if(mHandler.getRetCode() == 200) {
					channelEnterFlag = true;
				}
				
				break;
			case DefinePacket.PKT_INVITE_MESSAGE:
				String inviteMsg = ((Bundle)msg.obj).getString("XML");
				InviteMessage inviteMessage = new InviteMessage(inviteMsg);
				showInviteMsgDialog(inviteMessage);
				break;	
			// A session id of "-1" ends the activity with RESULT_OK; any other value replaces the
			// stored session as in case 207.
			case DefinePacket.PKT_SESSION_QUERY:
				String systemMsg = ((Bundle)msg.obj).getString("XML");
				MainHandler mainHandler = new MainHandler(systemMsg);
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (mainHandler.getSession_id().equalsIgnoreCase("-1")) {
					Intent intent2 = getIntent();
					setResult(Activity.RESULT_OK, intent2);
					Notice.this.finish();
				} else {
					StaticData.session_id = mainHandler.getSession_id();

					SharedPreferences settings2 = getSharedPreferences("PLAYTALK", MODE_PRIVATE);
					SharedPreferences.Editor editor2 = settings2.edit();
					editor2.putString("SESSION", StaticData.session_id);
					editor2.commit();
				}
				break;
			case DefinePacket.PKT_CHANNEL_INFO:
				String channelInfo = ((Bundle)msg.obj).getString("XML");
				ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(channelInfo);
				// The progress dialog must still be showing, as sendCmChannelEnter left it, for
				// Channel to start; it is cancelled once Channel is started.
				if (channelEnterFlag && progressDialog != null && progressDialog.isShowing())
				{
					Intent channelIntent  = new Intent(Notice.this, Channel.class);
					channelIntent.putExtra("CHNUM", chInfoHandler.getChannelInfo().getChannelNum());
					channelIntent.putExtra("TITLE", chInfoHandler.getChannelInfo().getTitle());
					channelIntent.putParcelableArrayListExtra("USERLIST", chInfoHandler.getChannelInfo().getUserInfo());
					channelIntent.putExtra("CREATE", false);
					channelIntent.putExtra("MASTERID", chInfoHandler.getChannelInfo().getModeratorId());
					channelEnterFlag = false;
					startActivityForResult(channelIntent, DefineActivity.ACTIVITY_CHANNEL);
					progressDialog.cancel();
				}
				break;
			// A return of 200 with text like "37.5,127.0" splits into two parts and sets latitude
			// 37.5 and longitude 127.0; text with no comma leaves both coordinates unchanged.
			case DefinePacket.PKT_GEOCODE_QUERY:
				String geoCode = ((Bundle)msg.obj).getString("XML");
				GeoCodeQueryHandler geoCodeHandler = new GeoCodeQueryHandler(geoCode);
				if(geoCodeHandler.getRet() == 200) {
					String[] temp = geoCodeHandler.getGeoCode().split(",");
					if(temp.length > 1) {
						StaticData.latitude = Double.parseDouble(temp[0]);
						StaticData.longitude = Double.parseDouble(temp[1]);
					}
				}
				
				break;
			case DefineActivity.NETWORK_CONNECT:
				tcpSocket = new TCPSocket();
				// The socket reports its replies and failures back to this same Handler; the new
				// instance replaces any earlier one without closing it here.
				tcpSocket.init(Notice.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
				
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				
				break;
			}
		}
	};
	
	
	/**
	 * A new dialog and MediaPlayer are made per invitation, and the player is released when Join
	 * or Back is pressed, or when the next invitation's player replaces it.
	 */
	private void showInviteMsgDialog(InviteMessage inviteMessage) {
		inviteMsgDialog = new Dialog(this,R.style.Theme_CustomDialog);
		inviteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteMsgDialog.setContentView(R.layout.custom_popup_invite_msg);
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = MediaPlayer.create(this,R.raw.mono);
		mMediaPlayer.start();
		
		TextView tvName = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_title);
		TextView tvBody = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_body);
		
		tvName.setText("NICK : " + inviteMessage.getNick());
		tvBody.setText(inviteMessage.getMsg());
		
		ImageOnlyButton btnOk = (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnJoin = (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_join);
		
		btnJoin.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
		
		// The InviteMessage rides on the button's tag, so the click listener reads the channel
		// number and password from the view it receives.
		btnJoin.setTag(inviteMessage);
		
		btnJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				
				InviteMessage in = (InviteMessage)v.getTag();
				sendCmChannelEnter(StaticData.phone, StaticData.nick, in.getChNum(), in.getPwd());
				
				inviteMsgDialog.cancel();
			}
		});
		
		inviteMsgDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
				
				// Returning false lets the dialog still handle Back itself after the sound is
				// stopped.
				return false;
			}
		});
		
		inviteMsgDialog.show();
	}
	/**
	 * Each coordinate falls back on its own to the StaticData value when the fix is missing or
	 * reads exactly 0; for example a fix of latitude 0 and longitude 127.0 sends the stored
	 * latitude with "127.0".
	 */
	private void sendCmChannelEnter(String phone, String nick, String channelNum, String pwd) {
		String latitude = null;
		String longitude = null;
		
		MyLocation myLocation = new MyLocation(this);
		myLocation.loadGps(false);
		
		if (myLocation.getLocation() != null) {
			if (myLocation.getLocation().getLatitude() == 0) {
				latitude = Double.toString(StaticData.latitude);
			} else {
				latitude = Double.toString(myLocation.getLocation().getLatitude());
			}
			if(myLocation.getLocation().getLongitude() == 0) {
				longitude= Double.toString(StaticData.longitude);
			} else {
				longitude = Double.toString(myLocation.getLocation().getLongitude());
			}
		}else {
			latitude = Double.toString(StaticData.latitude);
			longitude= Double.toString(StaticData.longitude);
		}
		
		CmChannelEnter cmChannelEnter = new CmChannelEnter();
		cmChannelEnter.setSession_id(StaticData.session_id);
		cmChannelEnter.setPhone(phone);
		cmChannelEnter.setNick(nick);
		cmChannelEnter.setChNum(channelNum);
		cmChannelEnter.setGeoCode(latitude, longitude);
		cmChannelEnter.setChPwd(pwd);
		
		showProgressDialog(R.string.progress_channel_enter);
		// tcpSocket must already exist, which holds once message 40005 has run after onResume; the
		// reply comes back as message 207.
		this.tcpSocket.send(cmChannelEnter);
	}
	
	/**
	 * Wraps the list loaded in onCreate; only getView is overridden, and each row's tag is set to
	 * the NoticeInfo it shows.
	 */
	class NoticeListAdapter extends ArrayAdapter<NoticeInfo> {
		
		private ArrayList<NoticeInfo> items;
		
		public NoticeListAdapter(Context context, int textViewResourceId, ArrayList<NoticeInfo> items) {
			super(context, textViewResourceId, items);
			
			this.items = items;
		}
		
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows are reused as they are; every field is set again below, so old content
			// from another position never survives.
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_notice_list_row, null);
			}
			
			NoticeInfo nInfo = this.items.get(position);
			v.setTag(nInfo);
			
			ImageView ivIcon = (ImageView)v.findViewById(R.id.iv_notice_icon);
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_notice_title);
			TextView tvBody = (TextView)v.findViewById(R.id.tv_notic_body);
			
			String str;
			tvTitle.setText(nInfo.getTitle());
			
		    // The dots are unescaped, so any character may sit between the digits; a title
		    // containing "V1.2.3" or "v2x0y9" matches and gets the update layout.
		    Matcher m = Pattern.compile("[Vv][1-9].[0-9].[0-9]").matcher(nInfo.getTitle());
		    // Return true if Match
		    boolean ret = m.find();
		    
		    if(ret) {
		    	tvBody.setMovementMethod(LinkMovementMethod.getInstance());
		    	String updateLabel = getString(R.string.str_update);
		    	
		    	str = String.format("%s\n\n%s\n\n%s", updateLabel, nInfo.getDate(), nInfo.getDesc());
		    	tvBody.setText(str, BufferType.SPANNABLE);
		    	Spannable spans = (Spannable)tvBody.getText();
		    	
				// The update label at the start gets size 20 and a URLSpan;
				// with LinkMovementMethod set above, tapping that label opens the link.
				spans.setSpan(new AbsoluteSizeSpan(20), 0, updateLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spans.setSpan(new URLSpan("http://update.example:8080/PlayTalk/PlayTalkDown.jsp"), 0, updateLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    } else {
		    	str = String.format("\n%s\n\n%s", nInfo.getDate(), nInfo.getDesc());
		    	tvBody.setText(str);
		    }
			
			// A row whose gone flag is true shows its body with the down arrow; false hides the
			// body and shows the up arrow.
			ivIcon.setImageResource(nInfo.isGone() ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
			tvBody.setVisibility(nInfo.isGone() ? View.VISIBLE : View.GONE);
			
			return v;
		}
	}
	
	
	
	/**
	 * Builds a new dialog on each call; its OK button both dismisses it and finishes the activity,
	 * and any exception is only logged.
	 */
	public void showNoticeErrorDialog(int flag) {
		try {
			noticeErrorDialog = new Dialog(this,R.style.Theme_CustomDialog);
			noticeErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			noticeErrorDialog.setContentView(R.layout.custom_popup_default);
			
			TextView tvText = (TextView)noticeErrorDialog.findViewById(R.id.tv_default_popup_text);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)noticeErrorDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)noticeErrorDialog.findViewById(R.id.ibtn_cancel);
			
			ibtnCancel.setVisibility(View.GONE);
			
			tvText.setTextSize(20f);
			tvText.setText(flag);
			
			ibtnOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					noticeErrorDialog.cancel();
					finish();
				}
			});

			noticeErrorDialog.show();
		} catch(Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * The dialog is built once and reused, with only its text changed, which lets the Handler
	 * cases test and cancel the same instance.
	 */
	public void showProgressDialog(int flag) {
		try {
			if(this.progressDialog == null) {
				progressDialog = new Dialog(this,R.style.Theme_CustomDialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_popup_progress);
				
			}
			
			TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
			tvContent.setText(flag);
			
			progressDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					
					// Back is consumed so the user cannot close the progress dialog; only a
					// Handler case cancels it.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			
			progressDialog.show();
		} catch(Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * Reused like the progress dialog, but the OK listener is replaced on every call according to
	 * the message shown.
	 */
	public void showDefaultDialog(int flag) {
		try {
			if(this.defaultDialog == null) {
				defaultDialog = new Dialog(this,R.style.Theme_CustomDialog);
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}
			
			TextView tvText = (TextView)defaultDialog.findViewById(R.id.tv_default_popup_text);
			ImageOnlyButton ibtnOk = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_cancel);
			
			ibtnCancel.setVisibility(View.GONE);
			
			tvText.setTextSize(20f);
			tvText.setText(flag);
			
			// Only the network-error message makes OK end the activity with RESULT_OK; every other
			// message just closes the dialog.
			if(flag == R.string.popup_error_network) { 
				ibtnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defaultDialog.cancel();
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			} else {
				ibtnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defaultDialog.cancel();
					}
				});
			}

			defaultDialog.show();
		} catch(Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
}

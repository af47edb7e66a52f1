/*
 * Shows two guide texts and a delete-account button, and keeps the screen from sleeping while the
 * activity is in front. Resuming acquires a dim wake lock, restarts the ad view's service and
 * clears the shared login flag. Pausing releases the lock and stops the ad service, and stopping
 * releases the lock again if it is still held. The delete button opens a reused confirmation
 * dialog whose OK starts a background thread that posts an XML delete request. The result is then
 * reported through the same dialog on the UI thread, with a progress dialog shown in between that
 * the back key cannot close.
 */
package com.mirevio.android.ptt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.HttpSock;
import com.mirevio.android.ptt.util.Base64;
import com.mirevio.android.ptt.util.XMLSerializer;
import com.dorretec.android.view.AdView;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 가이드 화면 및 계정 삭제
 */
public class Guide extends Activity implements View.OnClickListener{

	private final String TAG = "Guide";

	private ImageOnlyButton btnDelete;

	private PowerManager.WakeLock wakeLock = null;

	Handler mhandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);

		btnDelete = (ImageOnlyButton)findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.TextView01);
		textView.setText(R.string.text_guide);
		textView = (TextView) findViewById(R.id.TextView02);
		textView.setText(R.string.text_guide1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// PowerManager 객체 생성
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A fresh lock is created on each resume; the releases in onPause and onStop pair with
		// this acquire.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");
		wakeLock.acquire();		// 화면이 꺼지지 않도록 한다.

		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StartService();		// Caution!!  광고 Service 를 재개함.

		// Returning to this screen always marks the user as logged out in the shared static state.
		StaticData.isLogin = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// isHeld guards the release because releasing a reference-counted wake lock that is not
		// held throws; onPause runs first, so the lock is normally already released here.
		if(wakeLock != null && wakeLock.isHeld() == true)
		{
			// isHeld는 현재 락 때문에 해당 화면이 깨어있는지 체크
			wakeLock.release();		// 화면 유지 해제
		}
	}

	@Override
	protected void onPause() {
		super.onPause();	// Always call the superclass implementation!
		if(wakeLock != null && wakeLock.isHeld() == true)	// isHeld는 현재 락 때문에 해당 화면이 깨어있는지 체크
			wakeLock.release();	// 화면 유지 해제

		AdView adView = (AdView)findViewById(R.id.ad);
		adView.StopService();		// Caution!!  광고 Service 를 잠시 정지함.
	}

	/**
	 * 메세지 팝업
	 */
	private Dialog defaultDialog = null;
	/**
	 * Both dialogs are created on first use and then reused, so their views persist between calls.
	 */
	private Dialog progressDialog = null;
	/**
	 * With isCancel false, shows msg with only an OK button that closes the dialog. With isCancel
	 * true, it ignores msg, shows the account-deletion prompt and wires OK to the delete request.
	 * Listeners are reset on every call, so the buttons follow the most recent mode. Any exception
	 * during setup is logged and the dialog is not shown.
	 */
	public void showDefaultDialog(int msg, boolean isCancel) {
		try
		{
			if(defaultDialog == null)
			{
				defaultDialog = new Dialog(this, R.style.Theme_CustomDialog);
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}

			TextView tvText = (TextView) defaultDialog.findViewById(R.id.tv_default_popup_text);
			ImageOnlyButton ibtnOk = (ImageOnlyButton) defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton) defaultDialog.findViewById(R.id.ibtn_cancel);

			if (isCancel == false)
			{
				ibtnCancel.setVisibility(View.GONE);
				tvText.setTextSize(20f);
				tvText.setText(msg);

				ibtnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						defaultDialog.cancel();
					}
				});
			}
			else
			{
				ibtnCancel.setVisibility(View.VISIBLE);
				tvText.setTextSize(18f);
				tvText.setText(R.string.popup_msg_account_delete);

				ibtnOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Closes the prompt before the progress dialog appears; the same Dialog
						// instance is reused later to report the result.
						defaultDialog.cancel();

						showProgressDialog(R.string.progress_delete_account);

						// the request runs off the main thread, and its result is shown on it
						new Thread() {
							public void run() {
								HttpSock httpSock = null;
								try {
									// Builds DELETE-ACCOUNT holding the stored phone number in
									// PHONE and a Base64-encoded key in AUTH-KEY; the serialized
									// XML is posted as the form field named xml.
									Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
									Element root = null;
									Element child = null;
									Text text = null;

									root = doc.createElement("DELETE-ACCOUNT");
									child = doc.createElement("PHONE");
									text = doc.createTextNode(StaticData.phone);
									child.appendChild(text);
									root.appendChild(child);
									child = doc.createElement("AUTH-KEY");
									String key = Base64.encodeBytes("AUTH_KEY_PLACEHOLDER".getBytes());
									text = doc.createTextNode(key);
									child.appendChild(text);
									root.appendChild(child);
									doc.appendChild(root);

									XMLSerializer s = new XMLSerializer();
									String xmldata = s.documentWriter(doc);

									httpSock = new HttpSock("http://service.example:8080/app/Delete?");
									httpSock.setHttpPostData("xml", xmldata);
									httpSock.sendHttpPostData();
								}
								catch(Exception e)
								{
									// If the failure happened before the socket was built,
									// httpSock stays null; otherwise it keeps whatever reply state
									// it had. The UI step below handles both cases.
									Log.e(TAG, e.toString(), e);
								}

								// Copied into a final local so the UI-thread Runnable can read it.
								final HttpSock sent = httpSock;
								// Dialogs must be touched on the UI thread, so closing the
								// progress dialog and showing the result are posted there.
								runOnUiThread(new Runnable() {
									public void run() {
										if(progressDialog != null && progressDialog.isShowing() == true)
											progressDialog.cancel();

										if(sent != null && sent.getReadString() != null)
										{
											// Only a reply of 250 (compared case-insensitively)
											// counts as success; any other reply, no reply, or no
											// socket shows the delete error.
											if(sent.getReadString().equalsIgnoreCase("250") )
												showDefaultDialog(R.string.popup_msg_delete_ok, false);
											else
												showDefaultDialog(R.string.popup_error_delete, false);
										}
										else
											showDefaultDialog(R.string.popup_error_delete, false);
									}
								});
							}
						}.start();
					}
				});

				ibtnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { defaultDialog.cancel(); }
				});
			}

			defaultDialog.show();

		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString(), ex);
		}
	}

	/**
	 * progressDialog
	 * @param msg
	 */
	public void showProgressDialog(int msg) {
		if(null == progressDialog)
		{
			progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_popup_progress);
		}
		TextView tvContent = (TextView) progressDialog.findViewById(R.id.tv_content);
		tvContent.setText(msg);

		// Consuming the back key keeps the progress dialog up until the UI step cancels it; other
		// keys pass through.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				return false;
			}
		});
		progressDialog.show();
	}

	/**
	 * onClick
	 */
	public void onClick(View v) {
		switch(v.getId()) {

		//계정 삭제
		case R.id.btn_delete :
			// Opens the dialog in confirmation mode, where the message argument is not used.
			showDefaultDialog(R.string.popup_msg_account_delete,true);
			break;

		default:
			break;
		}
	}
}

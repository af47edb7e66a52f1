/*
 * Opens the Guide screen on its own and checks its two texts and the question it asks before
 * deleting the account. From a signed-up login screen it then deletes the account on the
 * TestServer. Afterwards both a second delete and a login with the same password are refused.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.AppFlow.dialogText;
import static com.mirevio.android.ptt.AppFlow.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void showsItsTextsAndAsksBeforeDeleting() {
		Guide guide = server.open(Guide.class, null);

		assertEquals(guide.getString(R.string.text_guide), ((TextView) guide.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(guide.getString(R.string.text_guide1), ((TextView) guide.findViewById(R.id.TextView02)).getText().toString());

		guide.findViewById(R.id.btn_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The delete question uses the default popup with its Cancel button shown.
		assertEquals(guide.getString(R.string.popup_msg_account_delete),
				((TextView) dialog.findViewById(R.id.tv_default_popup_text)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ibtn_cancel).getVisibility());
	}

	// job 5
	@Test
	public void deletingTheAccountEndsItsLogin() {
		// signUp leaves the login screen showing; its info button opens the guide.
		PlayTalk playTalk = AppFlow.signUp(server, "5550701", "wade", "pass1");
		playTalk.findViewById(R.id.btn_info).performClick();
		Guide guide = server.follow(playTalk, Guide.class);

		// asked first: Cancel keeps the account
		guide.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_cancel).performClick();

		guide.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		// the request goes out off the main thread: its progress shows until the answer comes
		assertEquals(guide.getString(R.string.progress_delete_account), dialogText(R.id.tv_content));
		TestServer.idleUntil(() -> guide.getString(R.string.popup_msg_delete_ok).equals(defaultDialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();

		// the server has no such account any more: deleting again fails, and so does the login
		guide.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		// The second delete waits for the server's refusal before the login is tried.
		TestServer.idleUntil(() -> guide.getString(R.string.popup_error_delete).equals(defaultDialogText()));

		// The login screen is still under the guide; the same password is now refused as not
		// signed up.
		type(playTalk, R.id.et_login_pwd_from_input, "pass1");
		playTalk.findViewById(R.id.btn_login).performClick();
		AppFlow.awaitError(playTalk, R.string.popup_error_find_pwd_not_signup);
	}
}

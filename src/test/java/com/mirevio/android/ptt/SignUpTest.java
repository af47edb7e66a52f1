/*
 * Drives the sign-up screen under Robolectric. The first test checks that it opens on the terms
 * and stays there when only one box is ticked. The second ticks both boxes and reaches the form.
 * It then checks that each bad field, and a bad id on the code request, brings up its own error
 * dialog.
 */
package com.mirevio.android.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Rule
	public TestServer server = new TestServer();


	@Test
	public void opensOnTheTermsAndRefusesThemUnchecked() {
		SignUp signUp = server.open(SignUp.class, null);

		assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_stipulation).getVisibility());
		assertEquals(View.GONE, signUp.findViewById(R.id.RelativeLayout18).getVisibility());
		assertTrue(((TextView) signUp.findViewById(R.id.tv_sipulation_info_txt)).getText().toString().contains("privacy policy"));
		Spinner country = (Spinner) signUp.findViewById(R.id.sp_signup_country);
		assertEquals("United States", country.getSelectedItem());

		// Only the service box is ticked, not the info box, so the OK press is refused and the
		// terms stay shown.
		signUp.findViewById(R.id.rl_sipulation_service_check).performClick();
		signUp.findViewById(R.id.btn_obtain_ok).performClick();
		assertEquals(signUp.getString(R.string.popup_error_obtain), AppFlow.defaultDialogText());
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_stipulation).getVisibility());
	}

	@Test
	public void signUpMistakesAreRefusedBeforeAnythingIsSent() {
		SignUp signUp = server.open(SignUp.class, null);
		signUp.findViewById(R.id.rl_sipulation_service_check).performClick();
		signUp.findViewById(R.id.rl_sipulation_info_check).performClick();
		signUp.findViewById(R.id.btn_obtain_ok).performClick();
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.RelativeLayout18).getVisibility());

		// Each row changes one field from the set shared by the others (5550201, pass1, pass1,
		// amy, 123456): a 3-digit id, a 3-letter password, a mismatched repeat, an empty nick or a
		// 5-digit code.
		String[][] mistakes = {
				// id, password, again, nick, code, the error shown
				{"555", "pass1", "pass1", "amy", "123456", signUp.getString(R.string.popup_error_input_id)},
				{"5550201", "abc", "abc", "amy", "123456", signUp.getString(R.string.popup_error_pwd)},
				{"5550201", "pass1", "pass2", "amy", "123456", signUp.getString(R.string.popup_error_input_repwd)},
				{"5550201", "pass1", "pass1", "", "123456", signUp.getString(R.string.popup_error_input_nick)},
				{"5550201", "pass1", "pass1", "amy", "12345", signUp.getString(R.string.popup_error_find_pwd_input_auth)}};
		for (String[] mistake : mistakes) {
			AppFlow.type(signUp, R.id.et_signup_id, mistake[0]);
			AppFlow.type(signUp, R.id.et_signup_pwd, mistake[1]);
			AppFlow.type(signUp, R.id.et_signup_con_pwd, mistake[2]);
			AppFlow.type(signUp, R.id.et_signup_nick, mistake[3]);
			AppFlow.type(signUp, R.id.et_signup_auth, mistake[4]);
			signUp.findViewById(R.id.btn_signup_ok).performClick();
			assertEquals(mistake[5], AppFlow.defaultDialogText());
		}
		// The 3-digit id is refused on the code request too, and the screen must still be open
		// afterwards.
		AppFlow.type(signUp, R.id.et_signup_id, "555");
		signUp.findViewById(R.id.btn_signup_auth_send).performClick();
		assertEquals(signUp.getString(R.string.popup_error_input_id), AppFlow.defaultDialogText());
		assertFalse(signUp.isFinishing());
	}
}

package com.mirevio.android.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Rule
	public TestServer server = new TestServer();

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_default_popup_text)).getText().toString();
	}

	@Test
	public void opensOnTheTermsAndRefusesThemUnchecked() {
		ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
		SignUp signUp = controller.get();

		assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_stipulation).getVisibility());
		assertEquals(View.GONE, signUp.findViewById(R.id.RelativeLayout18).getVisibility());
		assertTrue(((TextView) signUp.findViewById(R.id.tv_sipulation_info_txt)).getText().toString().contains("privacy policy"));
		Spinner country = (Spinner) signUp.findViewById(R.id.sp_signup_country);
		assertEquals("United States", country.getSelectedItem());

		signUp.findViewById(R.id.rl_sipulation_service_check).performClick();
		signUp.findViewById(R.id.btn_obtain_ok).performClick();
		assertEquals(signUp.getString(R.string.popup_error_obtain), dialogText());
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_stipulation).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void bothTermsCheckedShowTheSignUpPanel() {
		ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
		SignUp signUp = controller.get();

		signUp.findViewById(R.id.rl_sipulation_service_check).performClick();
		signUp.findViewById(R.id.rl_sipulation_info_check).performClick();
		signUp.findViewById(R.id.btn_obtain_ok).performClick();

		assertEquals(View.GONE, signUp.findViewById(R.id.rl_stipulation).getVisibility());
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.RelativeLayout18).getVisibility());
		controller.pause().stop().destroy();
	}
}

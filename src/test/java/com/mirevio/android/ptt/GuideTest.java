package com.mirevio.android.ptt;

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
		assertEquals(guide.getString(R.string.popup_msg_account_delete),
				((TextView) dialog.findViewById(R.id.tv_default_popup_text)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ibtn_cancel).getVisibility());
	}
}

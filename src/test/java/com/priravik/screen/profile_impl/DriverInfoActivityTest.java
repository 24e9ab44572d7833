/*
 * Opens DriverInfoActivity as driver 101 and works its rows through clicks, dialogs and the
 * server's Profile records. row finds a row by its text after forcing a tall layout, and
 * dialogShown waits for the newest AlertDialog. The tests change the phone with a code read back
 * from Profile, edit, confirm and share the e-mail, and save a taxpayer number through
 * ChangeInnActivity.
 */
package com.priravik.screen.profile_impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;
import com.priravik.driver.widget.edittext.FormatEditText;
import com.priravik.screen.profile_impl.changeinn.ChangeInnActivity;

import dispatch.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The driver's profile (DriverInfoActivity) against the stand-in's Profile part, as driver 101. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoActivityTest extends ServerTestBase {

	private DriverInfoActivity open() throws Exception {
		loginIntent("101", "secret");
		return Robolectric.buildActivity(DriverInfoActivity.class).setup().get();
	}

	/** The row showing the text (laid out as on a tall screen), once it is there. */
	private static View row(Activity activity, String text) throws InterruptedException {
		final View[] found = new View[1];
		waitFor(() -> {
			final RecyclerView list = activity.findViewById(R.id.rv_items);
			// A RecyclerView only creates children for the space it is laid out in. Measuring it
			// exactly 1080 by 6000 pixels lets rows far down the profile exist as children to be
			// searched.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 6000);
			for (int i = 0; i < list.getChildCount(); i++)
				if (withText(list.getChildAt(i), text) != null)
					return (found[0] = list.getChildAt(i)) != null;
			return false;
		});
		return found[0];
	}

	private static AlertDialog dialogShown() throws InterruptedException {
		// The wait ends only when the latest dialog is an AlertDialog that is showing, so the cast
		// below cannot fail.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theProfileShowsItsRowsAndAPhoneIsChangedWithTheCodeSentToIt() throws Exception {
		final DriverInfoActivity activity = open();
		assertNotNull(row(activity, "Your photo has been checked"));
		assertNotNull(row(activity, "GIO-101"));

		row(activity, "Phone").performClick();
		AlertDialog dialog = dialogShown();
		final FormatEditText phone = dialog.findViewById(R.id.et_phone);
		assertEquals("+995555120101", phone.getRawText());
		phone.setRawText("+995555999000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the code sent to the new phone; the row changes once it is given
		waitFor(() -> Profile.of(server).pendingCode("101") != null && ShadowDialog.getLatestDialog() != dialog);
		final AlertDialog code = dialogShown();
		((FormatEditText) code.findViewById(R.id.etCode)).setRawText(Profile.of(server).pendingCode("101"));
		code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(row(activity, "995555999000"));
		// The row shows the number without the leading plus, the same form stored under
		// Driver_PhoneNumber.
		assertEquals("995555999000", Profile.of(server).valueOf("101", "Driver_PhoneNumber"));
	}

	@Test
	public void anInvalidEmailIsRefusedAndTheProfileIsConfirmed() throws Exception {
		final DriverInfoActivity activity = open();
		row(activity, "E-mail").performClick();
		AlertDialog dialog = dialogShown();
		((EditText) dialog.findViewById(R.id.etEmail)).setText("giorgi-at-example");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work first lets any request the invalid address could
		// trigger happen before the check that no ChangeEmail was sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(lastRequest("ChangeEmail"));

		row(activity, "E-mail").performClick();
		dialog = dialogShown();
		((EditText) dialog.findViewById(R.id.etEmail)).setText("giorgi@mail.example");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(row(activity, "giorgi@mail.example"));

		row(activity, "The profile is right").performClick();
		dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Profile.of(server).confirmed.contains("101"));
		waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

		row(activity, "Share the profile").performClick();
		// The share goes through a chooser whose wrapped intent carries the profile text,
		// including the e-mail saved above.
		final Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("E-mail: giorgi@mail.example"));
	}

	@Test
	public void theTaxpayerNumberOpensItsScreenWhichSavesIt() throws Exception {
		final DriverInfoActivity activity = open();
		row(activity, "Taxpayer number").performClick();
		final ChangeInnActivity inn = view(ChangeInnActivity.class, activity);
		((EditText) inn.findViewById(R.id.inn)).setText("123");
		inn.findViewById(R.id.save).performClick();
		waitFor(() -> lastRequest("ChangeInn") != null);
		((EditText) inn.findViewById(R.id.inn)).setText("123456789012");
		inn.findViewById(R.id.save).performClick();
		waitFor(inn::isFinishing);
		assertEquals("123456789012", Profile.of(server).valueOf("101", "Driver_Inn"));
	}
}

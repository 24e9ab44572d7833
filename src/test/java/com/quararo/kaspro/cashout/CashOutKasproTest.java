package com.quararo.kaspro.cashout;

import static com.quararo.kaspro.cashout.GraphHostActivity.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.ServerTestBase;

import dispatch.Kaspro;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cash-out graph (res/navigation/kaspro_graph.xml) hosted as the framework hosts a graph: a
 * NavHostFragment in an activity; against the stand-in's Kaspro part, as driver 101.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutKasproTest extends ServerTestBase {

	@Test
	public void aMethodPickedGivesATokenWithItsCodeAndCountdown() throws Exception {
		loginIntent("101", "secret");
		final NavHostFragment host = GraphHostActivity.open(R.navigation.kaspro_graph).host();

		// the methods of the driver's city
		final RecyclerView[] list = new RecyclerView[1];
		waitFor(() -> shown(host) instanceof CashOutKasproMethodsFragment && shown(host).getView() != null
				&& (list[0] = shown(host).getView().findViewById(R.id.rv_methods)).getAdapter().getItemCount() == 2);
		list[0].measure(0, 0);
		list[0].layout(0, 0, 1080, 1000);
		assertEquals("Payment agent", ((TextView) list[0].getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		list[0].getChildAt(1).performClick();

		// the token the stand-in made for it, with its code image and the time it has left
		waitFor(() -> shown(host) instanceof CashOutKasproTokenFragment && ((DialogFragment) shown(host)).getDialog() != null);
		final android.app.Dialog dialog = ((DialogFragment) shown(host)).getDialog();
		final Kaspro.Token token = Kaspro.of(server).tokens.get("101");
		assertEquals("agent", token.method);
		final TextView text = dialog.findViewById(R.id.tv_token);
		waitFor(() -> token.token.equals(text.getText().toString()));
		assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_code)).getDrawable()).getBitmap());
		assertEquals("Valid for 05:00", ((TextView) dialog.findViewById(R.id.tv_timer)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Valid for 04:58", ((TextView) dialog.findViewById(R.id.tv_timer)).getText().toString());
		// when the time is up the token is gone, and so is its dialog
		waitFor(Duration.ofSeconds(10), () -> !dialog.isShowing());
	}
}

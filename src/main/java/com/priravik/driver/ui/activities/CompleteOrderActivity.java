/*
 * Completes the current order. The driver enters a price and, for order type "1", a trip length. A
 * length update first reads the order's current extra prices (wait, length, baggage) and then
 * writes them back with the new length; the price is reloaded on the next service update.
 * Completing checks that the price is a number and sends it. Several boolean flags let the
 * service's update callbacks and the pending requests share the same fields without overwriting
 * each other. The screen closes whenever the current order id is empty or "0".
 */
package com.priravik.driver.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.utils.XToast;

public class CompleteOrderActivity extends BaseActivity implements IDriverUpdateHandler
{
    /**
     * Set from the mere presence of the "ignored_warning" intent extra on a fresh start, or
     * restored from the saved state. It is passed on completion only while the driver was not near
     * the destination.
     */
    private boolean ignoredWarning;
    /**
     * Starts true so that the first updatePrice() on a fresh start copies the order price into the
     * field. A restored screen keeps its saved price. After
     * that the price is only reloaded once a length update completes.
     */
    private boolean updatePrice = true;
    /**
     * Asks the next updatePrice() to focus the price field once. It is set on a fresh start and
     * after each length update.
     */
    private boolean focusPrice;

    /**
     * True from an Update tap until the length is written or the read fails. While it is true,
     * service updates leave the fields and controls alone.
     */
    private boolean updatingLength;
    /**
     * Limits the extra-price request to one per onPostCreate, and to none where a restored screen
     * keeps its length. Later calls to updateLength() only re-enable the controls.
     */
    private boolean queryAddPrices;

    private TextView vLabelLength;
    private View vLengthContainer;
    private EditText vLength;
    private Button vUpdate;
    private TextView vLabelPrice;
    private EditText vPrice;
    private Button vComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An empty or "0" order id means there is no order to complete, so the screen shows a
        // toast and closes.
        final String orderId = ApplicationContext.currentOrderId;
        if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
            tryToSetContentView(R.layout.complete);
        else
        {
            XToast.show(this, R.string.ThisOrderIsAlreadyCanceled, false);
            finish();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        super.onServiceConnected(className, service);
        // the polls tell the screen when the order is done, and it closes
        mService.registerUpdateHandler(this);
    }

    @Override
    protected void onDestroy()
    {
        // mService stays null if the service never connected, so unregistering is skipped then.
        if (mService != null)
            mService.unregisterUpdateHandler(this);
        super.onDestroy();
        // The views are cleared so the null checks in setEnabled, updatePrice and the click
        // handlers find nothing to touch afterwards.
        vLabelLength = null;
        vLengthContainer = null;
        vLength = null;
        vUpdate = null;
        vLabelPrice = null;
        vPrice = null;
        vComplete = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (setContentViewSuccess)
        {
            setActionBarTitle(R.string.CompleteOrder);

            vLabelLength = (TextView)findViewById(R.id.LabelLength);
            vLengthContainer = findViewById(R.id.LengthContainer);
            vLength = (EditText)vLengthContainer.findViewById(R.id.Length);
            vUpdate = (Button)vLengthContainer.findViewById(R.id.Update);
            vLabelPrice = (TextView)findViewById(R.id.LabelPrice);
            vPrice = (EditText)findViewById(R.id.Price);
            vComplete = (Button)findViewById(R.id.Complete);

            // A fresh start loads the order price and focuses it. A restored screen puts back the
            // typed length and price, with the cursor at the end of each.
            if (savedInstanceState==null)
            {
                focusPrice = true;
                updatePrice();
                final Intent intent = getIntent();
                if (intent!=null)
                    ignoredWarning = intent.hasExtra("ignored_warning");
            }
            else
            {
                vLength.setText(savedInstanceState.getCharSequence("length"));
                vLength.setSelection(vLength.length());
                vPrice.setText(savedInstanceState.getCharSequence("price"));
                vPrice.setSelection(vPrice.length());
                ignoredWarning = savedInstanceState.getBoolean("ignored_warning");
                // Keeps the restored price from being overwritten by the order price.
                updatePrice = false;
            }

            DriverApplication.setNormalTypeface(true, vLabelLength, vLength, vUpdate, vLabelPrice, vPrice);
            DriverApplication.setBoldTypeface(vComplete);

            // Length is saved only when non-empty. So a restored screen with a typed length skips
            // the server read, while one whose length was empty reads it again.
            queryAddPrices = savedInstanceState==null || !savedInstanceState.containsKey("length");
            updateLength();

            vUpdate.setOnClickListener(new Update());
            vComplete.setOnClickListener(new Complete());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (vLength!=null && vLength.length()>0)
            outState.putCharSequence("length", vLength.getText());
        if (vPrice!=null && vPrice.length()>0)
            outState.putCharSequence("price", vPrice.getText());
        outState.putBoolean("ignored_warning", ignoredWarning);
    }

    @Override
    public void onUpdateDataReceived(EventArgs e)
    {
        final String orderId = ApplicationContext.currentOrderId;
        if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
        {
            // During a length update the pending requests own the controls, so re-enabling them
            // here would let a second update start.
            if (!updatingLength)
            {
                setEnabled(true);
                updatePrice();
                updateLength();
            }
        }
        else
            finish();
    }

    /**
     * Each view is null-checked, so this is harmless before the views are found or after
     * onDestroy.
     */
    protected void setEnabled(boolean bSet)
    {
        // The progress indicator shows exactly while the controls are disabled.
        setProgressVisibility(!bSet);
        if (vLabelLength!=null)
            vLabelLength.setEnabled(bSet);
        if (vLength!=null)
            vLength.setEnabled(bSet);
        if (vUpdate!=null)
            vUpdate.setEnabled(bSet);
        if (vLabelPrice!=null)
            vLabelPrice.setEnabled(bSet);
        if (vPrice!=null)
            vPrice.setEnabled(bSet);
        if (vComplete!=null)
            vComplete.setEnabled(bSet);
    }

    private void updateLength()
    {
        final String orderType = ApplicationContext.currentOrderType;
        // Only order type "1" shows the length field. Other types hide it and just enable the
        // controls.
        if ("1".equals(orderType))
        {
            vLabelLength.setVisibility(View.VISIBLE);
            vLengthContainer.setVisibility(View.VISIBLE);
            if (queryAddPrices)
            {
                // Cleared before the request, so later calls from service updates never ask for
                // the extra prices again.
                queryAddPrices = false;
                setEnabled(false);
                new DriverHelper<String[]>(this, String[].class)
                        {
                            {
                                // The instance initializer registers the helper before
                                // GetAddPrices starts.
                                registerHelper(this);
                            }

                            @Override
                            protected void TaskCompleted(String[] response, EventArgs e)
                            {
                                if (!isDestroyed)
                                {
                                    unregisterHelper(this);
                                    setEnabled(true);
                                    if (vLength!=null)
                                    {
                                        // The third entry is the length. Empty or "0" shows as a
                                        // blank field, as does a failed reply or one with fewer
                                        // than three entries.
                                        if (e.Success && response!=null && response.length>=3)
                                            vLength.setText(!TextUtils.isEmpty(response[2]) && !response[2].equals("0") ? response[2] : "");
                                        else
                                            vLength.setText("");
                                        vLength.setSelection(vLength.length());
                                    }
                                }
                            }
                        }.GetAddPrices(ApplicationContext.currentOrderId);
            }
            else
                setEnabled(true);
        }
        else
        {
            vLabelLength.setVisibility(View.GONE);
            vLengthContainer.setVisibility(View.GONE);
            setEnabled(true);
        }
    }

    private void updatePrice()
    {
        if (vPrice!=null)
        {
            if (updatePrice)
            {
                updatePrice = false;
                final String price = ApplicationContext.currentOrderPrice;
                vPrice.setText(price);
                vPrice.setSelection(vPrice.length());
            }
            // The field is focused only once per request, with the cursor at the end of the text.
            if (focusPrice)
            {
                focusPrice = false;
                if (!updatePrice)
                    vPrice.setSelection(vPrice.length());
                vPrice.requestFocus();
            }
        }
    }

    /**
     * Both overrides are empty, so this screen starts no tracking alarm and does not bring itself
     * forward.
     */
    @Override
    public void tryToStartTrackingAlarm()
    {
    }

    @Override
    public void tryToShowSelf()
    {
    }

    private class Update implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final String orderId = ApplicationContext.currentOrderId;
            if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
            {
                if (vLength!=null)
                {
                    // The trimmed text must parse as an int. "12" gives 12, but "12.5", an empty
                    // field or a value out of int range shows the length toast and sends nothing.
                    final String lengthSrc = vLength.getText().toString().trim();
                    int newLength;
                    try
                    {
                        newLength = Integer.valueOf(lengthSrc);
                    }
                    catch (Throwable err)
                    {
                        XToast.show(CompleteOrderActivity.this, R.string.SpecifyOrderLength, false);
                        return;
                    }
                    setEnabled(false);
                    // Set before the read starts, so service updates that arrive meanwhile do not
                    // re-enable the controls.
                    updatingLength = true;
                    new DriverHelper<String[]>(CompleteOrderActivity.this, String[].class)
                    {
                        {
                            registerHelper(this);
                        }

                        @Override
                        protected void TaskCompleted(String[] response, EventArgs e)
                        {
                            if (!isDestroyed)
                            {
                                unregisterHelper(this);
                                if (e.Success && response!=null && response.length>=3)
                                {
                                    // Wait and baggage are kept as the server has them and fall
                                    // back to 0 if not integers. Only the length is replaced.
                                    // Example: reply {"5","2","10"} and typed 14 send
                                    // SetAddPrices(orderId, 5, 14, 2).
                                    int wait = 0;
                                    try
                                    {
                                        wait = Integer.valueOf(response[0]);
                                    }
                                    catch (Throwable err)
                                    {
                                    }
                                    int baggage = 0;
                                    try
                                    {
                                        baggage = Integer.valueOf(response[1]);
                                    }
                                    catch (Throwable err)
                                    {
                                    }
                                    // The controls stay disabled through the second request, and
                                    // updatingLength stays true.
                                    setEnabled(false);
                                    new UpdateHelper().SetAddPrices(orderId, wait, newLength, baggage);
                                }
                                else
                                {
                                    // A failed read clears updatingLength so service updates can
                                    // refresh the screen again.
                                    setEnabled(true);
                                    showError(e);
                                    updatingLength = false;
                                }
                            }
                        }
                    }.GetAddPrices(ApplicationContext.currentOrderId);
                }
            }
            else
            {
                XToast.show(CompleteOrderActivity.this, R.string.ThisOrderIsAlreadyCanceled, false);
                finish();
            }
        }
    }

    private class UpdateHelper extends ToastUpdateDriverHelper
    {
        public UpdateHelper()
        {
            super(CompleteOrderActivity.this);
            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(String response, EventArgs e)
        {
            if (!isDestroyed)
            {
                unregisterHelper(this);
                // Makes the next updatePrice() reload the order price and focus it, since the new
                // length may change the price.
                updatingLength = false;
                updatePrice = true;
                focusPrice = true;
                super.TaskCompleted(response, e);
            }
        }
    }

    private class Complete implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final String orderId = ApplicationContext.currentOrderId;
            if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId))
            {
                if (vPrice!=null)
                {
                    // An empty field and a non-numeric one give the same toast. "150.5" passes,
                    // and the trimmed text is sent as typed.
                    if (vPrice.length()<=0)
                    {
                        XToast.show(CompleteOrderActivity.this, R.string.SpecifyOrderPrice, false);
                    }
                    else
                    {
                        final String price = vPrice.getText().toString().trim();
                        try
                        {
                            Double.valueOf(price);
                        }
                        catch (Throwable err)
                        {
                            XToast.show(CompleteOrderActivity.this, R.string.SpecifyOrderPrice, false);
                            return;
                        }

                        setEnabled(false);
                        // The ignored-warning flag goes to the server only when the driver was not
                        // near the destination.
                        new CompleteHelper(orderId).Completed(orderId, price, ignoredWarning && !ApplicationContext.wasNearDestination);
                    }
                }
            }
            else
            {
                XToast.show(CompleteOrderActivity.this, R.string.ThisOrderIsAlreadyCanceled, false);
                finish();
            }
        }
    }

    private class CompleteHelper extends ToastUpdateDriverHelper
    {
        private String orderId;

        public CompleteHelper(String orderId)
        {
            super(CompleteOrderActivity.this);
            this.orderId = orderId;
            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(String response, EventArgs e)
        {
            if (!isDestroyed)
            {
                unregisterHelper(this);
                super.TaskCompleted(response, e);
                // The controls come back after the reply whether it succeeded or failed.
                setEnabled(true);
                // the client is rated after the order, when the server names the points to rate
                if (e.Success && ApplicationContext.getReviewData() != null)
                {
                    final Intent intent = new Intent(CompleteOrderActivity.this, RateClientActivity.class);
                    intent.putExtra("order", new KeyValueResponse(orderId, ApplicationContext.currentOrderText, null));
                    tryToStartActivity(intent);
                }

                // The route file stored for this callsign and order is sent only when a path
                // exists. This runs even when completion failed.
                final String callsign = DriverHelper.getCallsign(CompleteOrderActivity.this);
                final String filePath = ApplicationContext.getRoute(callsign, orderId);
                if (!TextUtils.isEmpty(filePath))
                    new DriverHelper<Void>(CompleteOrderActivity.this, Void.class).OrderRoute(filePath);
            }
        }
    }
}

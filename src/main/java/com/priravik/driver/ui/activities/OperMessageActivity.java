/*
 * Shows the chat with the operator for one order, lets the driver send messages to it, and shows
 * the order text above the list. onPostCreate binds the views, reads the order id and text from
 * the intent or saved state, checks them in onNewOrder and builds the adapter. onResume starts a
 * repeating timer task whose ticks are posted through XHandler and fetch messages with a
 * DriverHelper, merging them into the adapter. SendClick posts a message and then restarts
 * polling. The loading flag and the mWorkerTask reference are shared by the ticks, the callbacks
 * and the lifecycle methods, and onPause and onDestroy stop the task.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.responses.ChatMessageResponse;
import com.priravik.driver.ui.adapters.OperMessagesAdapter;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;

import java.util.TimerTask;

public class OperMessageActivity extends BaseActivity {

    private String orderId, order;
    /**
     * loading is true while a fetch is in flight so ticks don't start a second one; firstRun makes
     * the first completed fetch scroll the list even when nothing new arrived.
     */
    private boolean loading, firstRun = true;
    /**
     * Only the task held here is current; ticks of any other task cancel themselves.
     */
    private TimerTask mWorkerTask;
    private EditText mText;
    private View vNoConnection, vServerFault, mSend;
    private ListView mList;
    private TextView mOrder;
    private OperMessagesAdapter<OperMessageActivity> mAdapter;

    static {
        // Runs once when the class is loaded, storing this class in operMessageActivityClass.
        operMessageActivityClass = OperMessageActivity.class;
    }

    /**
     * Empty on purpose: calling a static method initializes the class, which runs the static block
     * above.
     */
    public static void stub() {}

    final void startTask(long delay) {
        long updPeriod = getUpdPeriodMS();
        // mWorkerTask is assigned while the arguments are evaluated, so the new task is already
        // current when the timer first runs it after delay, then every updPeriod milliseconds.
        XTimer.schedule(mWorkerTask = getTimerTask(updPeriod), delay, updPeriod);
    }

    /**
     * Does nothing when no task is set; purge drops cancelled tasks from the timer queue.
     */
    final void stopTask() {
        if (mWorkerTask != null) {
            mWorkerTask.cancel();
            mWorkerTask = null;
            XTimer.purge();
        }
    }

    private TimerTask getTimerTask(long updPeriod) {
        return new NormalTimerTask(updPeriod) {
            @Override
            public void normalRun() {
                // A tick from a replaced task stops itself instead of fetching.
                if (mWorkerTask != this) {
                    cancel();
                    XTimer.purge();
                } else {
                    XHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final OperMessagesAdapter<OperMessageActivity> adapter = mAdapter;
                            final ListView list = mList;
                            final String id = orderId;
                            // These fields become null in onDestroy, or stay null if the layout
                            // failed, so the tick then does nothing.
                            if (adapter != null && list != null && id != null) {
                                // The progress indicator is shown on every tick, but a request
                                // starts only when none was pending.
                                boolean lastStartedLoading = !loading;
                                loading = true;
                                setProgressVisibility(true);
                                if (lastStartedLoading) {
                                    // lastId is captured before the request and compared on
                                    // completion to detect whether the adapter changed meanwhile.
                                    final int lastId = adapter.getLastItemId();
                                    DriverHelper<ChatMessageResponse[]> helper = new DriverHelper<ChatMessageResponse[]>(OperMessageActivity.this, ChatMessageResponse[].class) {
                                        @Override
                                        protected final void TaskCompleted(ChatMessageResponse[] result, EventArgs e) {
                                            // Results arriving after the activity is destroyed are
                                            // ignored.
                                            if (!isDestroyed) {
                                                unregisterHelper(this);
                                                loading = false;
                                                setProgressVisibility(false);
                                                // The error indicator shows when the call failed or
                                                // returned null; ServerFault chooses which of the
                                                // two views is used.
                                                indicate(!e.Success || result == null, e.ServerFault);

                                                boolean nw = false;
                                                if (result != null && result.length > 0) {
                                                    // Only apply the update if no newer messages arrived meanwhile
                                                    if (lastId == adapter.getLastItemId()) {
                                                        nw = true;
                                                        adapter.updateData(result, false);
                                                    }
                                                }
                                                if (firstRun || nw) {
                                                    // Selects the second-to-last item: with 5 items last
                                                    // is 4 and selection is 3; with one item last is 0
                                                    // and no scroll happens.
                                                    int last = adapter.getCount() - 1;
                                                    if (last > 0) {
                                                        list.setSelection(last - 1);
                                                    }
                                                }
                                                // Cleared after the first completed response, even
                                                // an empty one.
                                                if (firstRun) {
                                                    firstRun = false;
                                                }
                                            }
                                        }
                                    };
                                    registerHelper(helper);
                                    helper.OperMessages(id, lastId);
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    class SendClick implements View.OnClickListener {
        private SendClick() {}

        @Override
        public void onClick(View v) {
            final String id = orderId;
            // Fields are null after onDestroy, so a late click does nothing.
            if (id != null && mText != null && mSend != null) {
                final EditText mText = OperMessageActivity.this.mText;
                final View mSend = OperMessageActivity.this.mSend;
                CharSequence cs = mText.getText();
                if (TextUtils.isEmpty(cs)) {
                    XToast.show(OperMessageActivity.this, R.string.InputMessageText, false);
                } else {
                    // Input and button are disabled until the send completes, preventing double
                    // sends.
                    mText.setEnabled(false);
                    mSend.setEnabled(false);
                    final long start = SystemClock.elapsedRealtime();
                    ToastDriverHelper helper = new ToastDriverHelper(OperMessageActivity.this) {
                        @Override
                        protected final void TaskCompleted(String result, EventArgs e) {
                            if (!isDestroyed) {
                                unregisterHelper(this);
                                // Keep the send button disabled for at least one second
                                long time = SystemClock.elapsedRealtime() - start;
                                // Example: a reply after 300 ms re-enables the button 700 ms
                                // later; a reply after 1500 ms re-enables it at once.
                                if (time >= 1000) {
                                    mSend.setEnabled(true);
                                } else {
                                    XHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSend.setEnabled(true);
                                        }
                                    }, 1000 - time);
                                }
                                // On failure the base ToastDriverHelper handling runs and the text
                                // stays in the field for a retry.
                                if (!e.Success) {
                                    super.TaskCompleted(result, e);
                                    mText.setEnabled(true);
                                } else {
                                    // On success polling restarts after 100 ms so the sent message
                                    // appears soon, and the draft is cleared.
                                    stopTask();
                                    startTask(100);
                                    mText.setText("");
                                    mText.setEnabled(true);
                                }
                            }
                        }
                    };
                    registerHelper(helper);
                    helper.Msg(id, cs.toString().trim());
                }
            }
        }
    }

    @Override
    public boolean ignoreMsgDisp(String driverId) {
        // True only when driverId equals the current order id; a null driverId gives false.
        return (driverId == null ? false : driverId.equals(orderId));
    }

    protected void indicate(boolean isVisible, boolean serverFault) {
        // Passes both indicator views and their message strings to the shared BaseActivity helper.
        BaseActivity.indicate(this, vNoConnection, vServerFault, isVisible, serverFault, R.string.ConnectionErrorText, R.string.ServerFaultIndicatorText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mText != null) {
            try {
                // The line count comes from resources, so it is reread after a configuration
                // change.
                int value = getResources().getInteger(R.integer.message_edit_lines);
                // getMaxLines exists only from Jelly Bean on, so older versions always set the
                // value; any exception here is swallowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || mText.getMaxLines() != value) {
                    mText.setMaxLines(value);
                }
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound in onPostCreate, and only if this succeeded.
        tryToSetContentView(R.layout.oper_message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops and view and order references are dropped, so pending ticks and clicks
        // find nulls and skip their work.
        stopTask();
        mList = null;
        mText = null;
        mOrder = null;
        mSend = null;
        vNoConnection = null;
        vServerFault = null;
        orderId = order = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent closes the screen; otherwise its id and order extras replace the current
        // order.
        if (intent == null) {
            finish();
        } else {
            onNewOrder(intent.getStringExtra("id"), intent.getStringExtra("order"), true);
        }
    }

    /**
     * orderId and order are overwritten before validation, so a rejected id still replaces the stored
     * values. Empty or "0" ids are rejected and return false.
     */
    private boolean onNewOrder(String argId, String argOrder, boolean finishOnError) {
        orderId = argId;
        order = argOrder;
        final String id = argId;
        if (TextUtils.isEmpty(id) || "0".equals(id)) {
            XToast.show(this, R.string.InvalidOrderTryOpeningItAgain, false);
            if (finishOnError) {
                finish();
            }
            return false;
        }
        // The order label is hidden when there is no order text, otherwise shown with the
        // ForOrderColonSpace prefix.
        if (mOrder != null) {
            if (TextUtils.isEmpty(order)) {
                mOrder.setText("");
                mOrder.setVisibility(View.GONE);
            } else {
                mOrder.setText(getString(R.string.ForOrderColonSpace) + order);
                mOrder.setVisibility(View.VISIBLE);
            }
        }
        // A draft typed for a previous order is cleared.
        if (mText != null) {
            mText.setText("");
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the activity is in the foreground; onResume starts it again.
        stopTask();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If the layout failed nothing is bound, the fields stay null and polling and sending do
        // nothing.
        if (setContentViewSuccess) {
            setActionBarTitle(R.string.Operator);
            EditText mText = (EditText) findViewById(R.id.text);
            View v_noconnection = findViewById(R.id.noconnection);
            View v_serverfault = findViewById(R.id.serverfault);
            ListView lv = (ListView) findViewById(R.id.list);
            TextView tmpOrder = (TextView) findViewById(R.id.order);
            View mSend = findViewById(R.id.send);
            this.mText = mText;
            vNoConnection = v_noconnection;
            vServerFault = v_serverfault;
            mList = lv;
            mOrder = tmpOrder;
            this.mSend = mSend;

            String tmpId, tmpOrderText;
            // A fresh start takes id and order from the intent; a recreation restores them and the
            // draft from the saved bundle.
            if (savedInstanceState == null) {
                Intent mIntent = getIntent();
                if (mIntent == null) {
                    finish();
                    return;
                } else {
                    tmpId = mIntent.getStringExtra("id");
                    tmpOrderText = mIntent.getStringExtra("order");
                }
            } else {
                CharSequence text = savedInstanceState.getCharSequence("text");
                if (!TextUtils.isEmpty(text)) {
                    mText.setText(text);
                    int start = savedInstanceState.getInt("start", -1);
                    int end = savedInstanceState.getInt("end", -1);
                    // The selection is restored only if both ends fit the restored text; the -1
                    // defaults skip it.
                    if (start >= 0 && end >= 0 && start <= mText.length() && end <= mText.length()) {
                        mText.setSelection(start, end);
                    }
                }
                tmpId = savedInstanceState.getString("id");
                tmpOrderText = savedInstanceState.getString("order");
            }

            // An invalid id finishes the activity and no adapter is created.
            if (onNewOrder(tmpId, tmpOrderText, true)) {
                if (Preferences.copyChatText) {
                }
                mAdapter = new OperMessagesAdapter<OperMessageActivity>(this, tmpId);
                if (lv != null) {
                    lv.setAdapter(mAdapter);
                    // Unlike polling, this scrolls to the very last item: a count of 5 selects
                    // index 4.
                    int last = mAdapter.getCount();
                    if (last > 0) {
                        lv.setSelection(last - 1);
                    }
                }
                // The dialog shows the text captured here, not values set later by onNewOrder.
                final String strOrder = tmpOrderText;
                tmpOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInfo dialogInfo = new DialogInfo();
                        dialogInfo.title = getString(R.string.Order);
                        dialogInfo.message = strOrder;
                        onDriverMessage(dialogInfo);
                    }
                });
                if (TextUtils.isEmpty(tmpOrderText)) {
                    tmpOrder.setText("");
                    tmpOrder.setVisibility(View.GONE);
                } else {
                    tmpOrder.setText(getString(R.string.ForOrderColonSpace) + tmpOrderText);
                    tmpOrder.setVisibility(View.VISIBLE);
                }
                mSend.setOnClickListener(new SendClick());
                DriverApplication.setNormalTypeface(true, tmpOrder, mText);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces any leftover task so one task polls, first after 100 ms; progress reflects a
        // fetch that may still be pending.
        stopTask();
        startTask(100);
        setProgressVisibility(loading);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText mText = this.mText;
        if (mText != null) {
            // Draft, selection and order values saved here are read back in onPostCreate.
            outState.putCharSequence("text", mText.getText());
            outState.putInt("start", mText.getSelectionStart());
            outState.putInt("end", mText.getSelectionEnd());
        }
        outState.putString("id", orderId);
        outState.putString("order", order);
    }

    @Override
    public boolean startOperMessageActivity(String orderId, String order) {
        // onNewOrder overwrites the fields before validating, so the previous values are kept to
        // restore if the new id is rejected; if they are invalid too, the activity finishes. The
        // method returns true in every case.
        final String lastId = this.orderId, lastOrder = this.order;
        if (!onNewOrder(orderId, order, false)) {
            onNewOrder(lastId, lastOrder, true);
        }
        return true;
    }
}

/*
 * Lets the user pick one route point and hands it to the route editor. The point comes either from
 * an address search driven by the text field (GetAddresses) or, when a points list is passed in,
 * from the GPS, which lists nearby addresses (GetNearAddresses). A clicked item is turned into a
 * hardway string. If s is "1", a dialog asks for extra text and GetHardwayPoint resolves key plus
 * text. If s is "2", GetHardwayPoint resolves the key alone. Otherwise s itself is used. addPoint
 * then either returns the result to the caller or starts EditPointsActivity with it, and finishes.
 * Address queries run one at a time, and the flags querying, textWasChanged and queryTag queue and
 * debounce them.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.AutocompleteAdapter;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.AbsTextWatcher;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.ArrayList;
import java.util.List;

public class EditPointsAutocompleteActivity extends BaseActivity
{
    /**
     * Set in onCreate and cleared in onDestroy; callbacks check for null.
     */
    private AutocompleteAdapter<BaseActivity> mAdapter;
    private EditText mText;

    /**
     * Set only in onPostCreate, and only when the action bar exists and the device has a GPS
     * receiver.
     */
    private LocationManager mLocationManager;
    /**
     * Not null while a GPS listener is registered; cleared only once removeUpdates succeeds.
     */
    private LocationListener mLocationListener;

    /**
     * Set once GPS updates are requested. The first valid fix, while this is set, starts the
     * nearby-address lookup and clears it. onResume re-registers while it is set, and
     * switchToSearch clears it.
     */
    private boolean continueLoc;
    /**
     * True returns the result to the caller through setResult; false starts EditPointsActivity
     * instead.
     */
    private boolean needBack = true;
    /**
     * Index of the route point being changed, or -1 to add one; it is sent back as the "point"
     * extra.
     */
    private int point = -1;

    /**
     * Records that the text changed during a running query, so exactly one follow-up query runs
     * with the latest text.
     */
    private boolean textWasChanged;
    /**
     * Keeps at most one GetAddresses request in flight.
     */
    private boolean querying;
    /**
     * Each delayed query captures the current value and runs only if the value is unchanged; each
     * new keystroke and onDestroy increment it, which cancels older pending runs.
     */
    private int queryTag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tryToSetContentView(R.layout.editpoints_autocomplete);
        if (setContentViewSuccess)
        {
            final AutocompleteAdapter<BaseActivity> adapter = mAdapter = new AutocompleteAdapter<BaseActivity>(this);

            final ListView mList = (ListView)findViewById(R.id.list);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    final KeyValueResponse struct = (KeyValueResponse)parent.getItemAtPosition(position);
                    if (struct != null)
                    {
                        // v is cleared so that addPoint labels the point with d alone, unless text
                        // is typed in the dialog.
                        struct.v = null;
                        if (struct.s.equals("1"))
                        {
                            final EditText input = new EditText(EditPointsAutocompleteActivity.this);
                            // The keyboard shows a Send action and no extract UI; Honeycomb and
                            // later also suppress fullscreen input.
                            int actionMask = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                actionMask |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
                            input.setImeOptions(actionMask);
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            final DialogInterface.OnClickListener positiveClick = new PositiveClick(input, struct);
                            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    final boolean handled;
                                    if (actionId == EditorInfo.IME_ACTION_SEND)
                                    {
                                        final AlertDialog dialog = mServiceDialog;
                                        // Send with non-empty text acts as the OK button; with
                                        // empty text it is still consumed, so the dialog stays
                                        // open.
                                        if (dialog != null && v.length() > 0)
                                            positiveClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                        handled = true;
                                    }
                                    else
                                        handled = false;
                                    return handled;
                                }
                            });
                            input.setOnKeyListener(new View.OnKeyListener()
                            {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event)
                                {
                                    final boolean handled;
                                    // Both Enter keys are turned into the Send action on key down,
                                    // and key up is consumed too, so Enter never reaches the
                                    // dialog.
                                    if (keyCode == KeyEvent.KEYCODE_ENTER || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))
                                    {
                                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                                            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
                                        handled = true;
                                    }
                                    else
                                        handled = false;
                                    return handled;
                                }
                            });
                            hideCurrentDialog();
                            try
                            {
                                final AlertDialog.Builder bld = new AlertDialog.Builder(EditPointsAutocompleteActivity.this);
                                bld.setTitle(struct.d);
                                bld.setMessage(R.string.TypeHouseNumberCln);
                                // The dialog cannot be dismissed by back; Cancel goes through
                                // ContinueShowingDialogsClick.
                                bld.setCancelable(false);
                                bld.setView(input);
                                Compat.setPositiveButton(bld, "OK", positiveClick);
                                Compat.setNegativeButton(bld, R.string.CancelCaps, new ContinueShowingDialogsClick());
                                final AlertDialog dialog = bld.show();
                                // Kept so that the Send handler has a dialog to pass to
                                // positiveClick.
                                mServiceDialog = dialog;
                                XDialog.setTypeface(dialog);
                                XDialog.setHWAccel(dialog);
                                // Focus and the soft keyboard are requested in a posted runnable,
                                // after the dialog is shown.
                                XHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                        if (imm != null)
                                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                        input.requestFocus();
                                    }
                                });
                            }
                            catch (WindowManager.BadTokenException e) { }
                            catch (Throwable e)
                            {
                                continueShowingDialogs();
                            }
                        }
                        else if (struct.s.equals("2"))
                            new HardwayHelper(struct).GetHardwayPoint("", "", struct.k);
                        else
                            addPoint(struct.s, struct);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Incrementing the tag makes every pending QueryRunnable a no-op.
        queryTag++;
        textWasChanged = false;
        mText = null;
        mAdapter = null;
        stopListeningForLocation();
    }

    private void onLocationObtained(Location location)
    {
        // The spinner is hidden again by LocationHelper when the lookup completes.
        setProgressVisibility(true);
        new LocationHelper().GetNearAddresses(location);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // continueLoc is left set, so onResume starts listening again.
        stopListeningForLocation();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (setContentViewSuccess)
        {
            // Stays 0 when there is no intent, so the title reads as changing a point; an intent
            // without "point" gives -1.
            int _point = 0;
            String text = null;
            KeyValueResponse[] points = null;
            final Intent intent = getIntent();
            if (intent != null)
            {
                needBack = intent.getBooleanExtra("need_back", true);
                _point = intent.getIntExtra("point", -1);
                text = intent.getStringExtra("text");
                // Only when adding a point (-1) is points_extra read or an initial query run; with
                // an index, the first query comes from the text set below.
                if (_point == -1)
                {
                    final Parcelable points_extra[] = intent.getParcelableArrayExtra("points_extra");
                    if (points_extra != null)
                    {
                        final List<KeyValueResponse> p = new ArrayList<KeyValueResponse>(points_extra.length);
                        for (int i = 0; i < points_extra.length; ++i)
                        {
                            final Parcelable pp = points_extra[i];
                            if (pp == null)
                            {
                                // Only a leading null is kept and other nulls are dropped, as are
                                // items of other types; for example [null, null, A, null, B]
                                // becomes [null, A, B].
                                if (p.isEmpty())
                                    p.add(null);
                            }
                            else if (pp instanceof KeyValueResponse)
                                p.add((KeyValueResponse)pp);
                        }
                        final int size = p.size();
                        if (size > 0)
                        {
                            points = new KeyValueResponse[size];
                            p.toArray(points);
                            // A non-null points array later switches the screen into GPS mode.
                            mAdapter.updateData(points, true);
                        }
                    }
                    else
                        query();
                }
            }
            else
                query();
            
            this.point = _point;
            setActionBarTitle(_point >= 0 ? R.string.ChangeRoutePoint : R.string.AddRoutePoint);

            final EditText mText = (EditText)findViewById(R.id.search);
            this.mText = mText;
            DriverApplication.setNormalTypeface(true, mText);
            mText.addTextChangedListener(new AbsTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // While a query runs, changes are only flagged. Text of 5 or more characters
                    // queries at once; shorter text waits 333 ms.
                    if (querying)
                    {
                        if (!textWasChanged)
                            textWasChanged = true;
                    }
                    else if (s.length() >= 5)
                        query();
                    else
                        // only the most recently scheduled query runs
                        XHandler.postDelayed(new QueryRunnable(++queryTag), 333);
                }
            });
            if (text != null)
            {
                // setText fires the watcher above, so a passed-in text starts the first search
                // itself.
                mText.setText(text);
                mText.setSelection(text.length());
            }

            final PriravikActionBar mActionBar = this.mActionBar;
            // The GPS branch needs the action bar, a GPS receiver and the location service.
            if (mActionBar != null && DeviceInfo.hasGpsReceiver(this) && (mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE)) != null)
            {
                // GPS mode: the search action is added, the field is hidden and listening starts.
                // Address results are then ignored, because the query callback only applies them
                // while the field is visible.
                if (points != null)
                {
                    mActionBar.addAction(new ActionSearch());
                    if (mText != null)
                        mText.setVisibility(View.GONE);
                    startListeningForLocation(mLocationManager);
                }
                else
                {
                    // Without preloaded points, the action-bar view at index 2 is hidden.
                    final View actionSearch = mActionBar.getActionAt(2);
                    if (actionSearch != null && points == null)
                        actionSearch.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only while a fix is still awaited; the old listener is removed first, so two are never
        // registered.
        if (continueLoc)
        {
            final LocationManager lm = mLocationManager;
            if (lm != null)
            {
                stopListeningForLocation(lm);
                startListeningForLocation(lm);
            }
        }
    }
    
    private void query()
    {
        // Skipped while a request is running or after destroy; the text watcher's flag makes up
        // for skipped calls.
        if (!querying && !isDestroyed)
        {
            querying = true;
            setProgressVisibility(true);
            final DriverHelper<KeyValueResponse[]> helper = new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class)
            {
                @Override
                protected void TaskCompleted(KeyValueResponse[] response, EventArgs args)
                {
                    final EditPointsAutocompleteActivity activity = EditPointsAutocompleteActivity.this;
                    if (!activity.isDestroyed)
                    {
                        activity.unregisterHelper(this);
                        querying = false;
                        final EditText mText = EditPointsAutocompleteActivity.this.mText;
                        if (mText != null)
                        {
                            // While the field is hidden (GPS mode), results and the spinner are
                            // left to the location flow, and no follow-up query runs.
                            if (mText.getVisibility() == View.VISIBLE)
                            {
                                EditPointsAutocompleteActivity.this.setProgressVisibility(false);
                                if (args.Success)
                                {
                                    final AutocompleteAdapter<BaseActivity> adapter = mAdapter;
                                    if (adapter != null)
                                    {
                                        adapter.updateData(response, true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // One catch-up query with the current text, if it changed while
                                // this one ran.
                                if (textWasChanged)
                                {
                                    textWasChanged = false;
                                    query();
                                }
                            }
                        }
                    }
                }
            };
            registerHelper(helper);
            final EditText mText = this.mText;
            // An unbound field sends an empty query.
            helper.GetAddresses(mText == null ? "" : mText.getText().toString());
        }
    }

    private void startListeningForLocation(LocationManager mgr)
    {
        final LocationListener locationListener;
        // Each call creates a fresh listener and replaces the field, so stopListeningForLocation
        // removes the latest one.
        mLocationListener = locationListener = new AbsLocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // isValid comes from AbsLocationListener and filters out unusable fixes.
                if (location != null && isValid(location))
                {
                    // The first valid fix ends listening; the lookup runs only if continueLoc is
                    // still set, then the flag is cleared so it runs once.
                    stopListeningForLocation();
                    if (continueLoc)
                    {
                        onLocationObtained(location);
                        continueLoc = false;
                    }
                }
            }
        };
        try
        {
            // GPS provider with 0 ms and 0 m minimums, so every update is delivered.
            mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.f, locationListener);
            // Set only if the request did not throw; on failure a GPS warning toast is shown and
            // continueLoc keeps its old value.
            continueLoc = true;
        }
        catch (Throwable e)
        {
            XToast.show(this, R.string.GPSWarningMsg, false);
        }
    }
    /**
     * No-op when no location manager was obtained.
     */
    private void stopListeningForLocation()
    {
        final LocationManager lm = mLocationManager;
        if (lm != null)
            stopListeningForLocation(lm);
    }

    private void stopListeningForLocation(LocationManager mgr)
    {
        if (mLocationListener != null)
        {
            try
            {
                // On failure removeUpdates is tried once more, and the listener field is cleared
                // only after a call succeeds.
                mgr.removeUpdates(mLocationListener);
                mLocationListener = null;
            }
            catch (Throwable e)
            {
                try
                {
                    mgr.removeUpdates(mLocationListener);
                    mLocationListener = null;
                }
                catch (Throwable ex) { }
            }
        }
    }

    private class ActionSearch implements IAction
    {
        @Override
        public int getDrawable()
        {
            return R.drawable.ic_action_search;
        }
        @Override
        public void performAction(View view)
        {
            switchToSearch();
        }
    }

    /**
     * Leaves GPS mode. It stops listening, hides the action at index 2 and shows the field. It
     * then turns the spinner back on if a query is still running, or else queries any existing
     * text.
     */
    private void switchToSearch()
    {
        continueLoc = false;
        stopListeningForLocation();
        final PriravikActionBar mActionBar = this.mActionBar;
        if (mActionBar != null)
        {
            final View actionSearch = mActionBar.getActionAt(2);
            if (actionSearch != null)
                actionSearch.setVisibility(View.GONE);
        }
        final EditText mText;
        setProgressVisibility(false);
        if ((mText = this.mText) != null)
        {
            mText.setVisibility(View.VISIBLE);
            if (querying)
                setProgressVisibility(true);
            else if (mText.length() > 0)
                query();
        }
    }

    /**
     * Debounced query: it runs only if no newer keystroke was scheduled and the activity was not
     * destroyed in between.
     */
    private class QueryRunnable implements Runnable
    {
        private final int tag;
        public QueryRunnable(int tag)
        {
            this.tag = tag;
        }
        @Override
        public void run()
        {
            if (queryTag == tag)
                query();
        }
    }

    /**
     * Handles OK in the text dialog and the keyboard Send action: the trimmed text becomes v and
     * is resolved together with the key.
     */
    private class PositiveClick implements DialogInterface.OnClickListener
    {
        private final EditText input;
        private final KeyValueResponse struct;
        private PositiveClick(EditText input, KeyValueResponse struct)
        {
            this.input = input;
            this.struct = struct;
        }
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            final KeyValueResponse struct = this.struct;
            struct.v = input.getText().toString().trim();
            setProgressVisibility(true);
            new HardwayHelper(struct).GetHardwayPoint(struct.k, struct.v, "");
            // Dialog processing resumes right after the request is sent, without waiting for its
            // result.
            continueShowingDialogs();
        }
    }

    /**
     * Resolves a clicked item into a hardway string. It registers itself when built, shows a
     * connection-error toast on failure, and otherwise passes the response to addPoint.
     */
    private class HardwayHelper extends DriverHelper<String>
    {
        private final KeyValueResponse struct;
        public HardwayHelper(KeyValueResponse struct)
        {
            super(EditPointsAutocompleteActivity.this, String.class);
            this.struct = struct;
            registerHelper(this);
        }
        @Override
        protected void TaskCompleted(String response, EventArgs args)
        {
            final EditPointsAutocompleteActivity activity = EditPointsAutocompleteActivity.this;
            if (!activity.isDestroyed)
            {
                activity.unregisterHelper(this);
                activity.setProgressVisibility(false);
                if (!args.Success)
                    XToast.show(activity, R.string.ConnectionErrorText, false);
                else
                    addPoint(response, struct);
            }
        }
    }

    /**
     * Builds the result point: k is the hardway string, and v joins d and the typed text. For
     * example, d "Main St" with v "12" gives "Main St 12"; an empty v gives d; an empty d gives v.
     */
    private void addPoint(String hardway, KeyValueResponse struct)
    {
        try
        {
            final KeyValueResponse result = new KeyValueResponse();
            result.k = hardway;
            final String d = struct.d;
            final String v = struct.v;
            if (TextUtils.isEmpty(v))
                result.v = d;
            else if (TextUtils.isEmpty(d))
                result.v = v;
            else
                result.v = d + " " + struct.v;
            // Returns the result with this screen's point index when the caller expects it;
            // otherwise opens EditPointsActivity, which appends "result" after loading.
            if (needBack)
            {
                final Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("point", point);
                setResult(RESULT_OK, intent);
            }
            else
            {
                final Intent intent = new Intent(EditPointsAutocompleteActivity.this, EditPointsActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("point", point);
                tryToStartActivity(intent);
            }
            // Finishes in both cases; if anything throws before this, a toast is shown and the
            // screen stays open.
            finish();
        }
        catch (Throwable e)
        {
            XToast.show(EditPointsAutocompleteActivity.this, R.string.ErrorTryAgain, false);
        }
    }

    /**
     * Fills the list with nearby addresses for a GPS fix. It registers itself when built. On
     * failure it shows the error and makes the action-bar view at index 0 visible.
     */
    private class LocationHelper extends DriverHelper<KeyValueResponse[]>
    {
        public LocationHelper()
        {
            super(EditPointsAutocompleteActivity.this, KeyValueResponse[].class);
            registerHelper(this);
        }
        @Override
        protected void TaskCompleted(KeyValueResponse[] response, EventArgs args)
        {
            final EditPointsAutocompleteActivity activity = EditPointsAutocompleteActivity.this;
            if (!activity.isDestroyed)
            {
                activity.unregisterHelper(this);
                activity.setProgressVisibility(false);
                if (args.Success)
                {
                    final AutocompleteAdapter<BaseActivity> adapter = mAdapter;
                    if (adapter != null)
                    {
                        adapter.updateData(response, false);
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    showError(args);
                    final PriravikActionBar mActionBar = activity.mActionBar;
                    if (mActionBar != null)
                    {
                        final View action = mActionBar.getActionAt(0);
                        if (action != null)
                            action.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}

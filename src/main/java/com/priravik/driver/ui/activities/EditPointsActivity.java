/*
 * Shows the current order's route points as an editable list and saves them back. After the layout
 * loads, onPostCreate fetches the points with GetHardwayEx and fills the adapter. It appends any
 * point that came in the launching intent and adds two action-bar buttons: plus opens
 * EditPointsAutocompleteActivity for a result, and save sends the adapter's hardway string through
 * ReplaceHardwayEx. Results from the autocomplete screen replace or append a point in
 * onActivityResult. On Honeycomb and later a drag listener and two delete drop areas are wired up,
 * and updateDelete picks which area is visible from the screen shape.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.EditPointsAdapter;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XView;
import com.priravik.driver.util.dragndrop.ListDragListener;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.List;

@SuppressWarnings("deprecation")
public class EditPointsActivity extends BaseActivity
{
    /**
     * Null until onCreate builds it, also null when the layout failed to load, and reset to null
     * in onDestroy, so every user checks it first.
     */
    private EditPointsAdapter<BaseActivity> mAdapter;
    /**
     * Both delete areas are assigned only on the Honeycomb path and stay null otherwise, which
     * updateDelete tolerates.
     */
    private View vDelete;
    private View vDeleteRight;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result extras are read only on RESULT_OK, and a null adapter means the layout failed
        // or the activity is already destroyed.
        if (resultCode == RESULT_OK && mAdapter != null)
        {
            final KeyValueResponse result = data.getParcelableExtra("result");
            // The plus action never sends a "point" extra, so its results come back with -1 and
            // are appended.
            final int point = data.getIntExtra("point", -1);

            final EditPointsAdapter<BaseActivity> adapter = mAdapter;
            final List<KeyValueResponse> values = adapter.data;

            // Out-of-range indexes append, and index 0 also appends while point 0 is locked: point
            // -1 appends; point 0 with unlockRoutePoint0 false appends instead of replacing the
            // first point; point 2 in a 3-item list replaces item 2.
            if (point < 0 || point >= values.size() || (point <= 0 && !adapter.unlockRoutePoint0))
                values.add(result);
            else
                values.set(point, result);

            // The list was changed directly through adapter.data, so the adapter must be told to
            // redraw.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The visible delete area depends on screen width and height, so it is recomputed after
        // rotation, but only if the views exist.
        if (setContentViewSuccess)
            updateDelete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // tryToSetContentView records success in setContentViewSuccess, and every later setup step
        // checks that flag.
        tryToSetContentView(R.layout.editpoints);
        if (setContentViewSuccess)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                final ListView mList = (ListView)findViewById(R.id.listview);
                final EditPointsAdapter<BaseActivity> adapter;
                final View vDelete = findViewById(R.id.delete_bottom);
                final View vDeleteRight = findViewById(R.id.delete_right);
                this.vDelete = vDelete;
                this.vDeleteRight = vDeleteRight;
                XView.setBackground(vDeleteRight, null);
                // The adapter receives the inner "delete" view of both the bottom and the right
                // drop area.
                adapter = new EditPointsAdapter<BaseActivity>(
                    EditPointsActivity.this,
                    ApplicationContext.unlockRoutePoint0,
                    vDelete.findViewById(R.id.delete),
                    vDeleteRight.findViewById(R.id.delete));
                // Drag events on the list are handed to ListDragListener, which works on this
                // adapter and matches EditPointsAdapter.DRAG_MIME_TYPE.
                mList.setOnDragListener(new ListDragListener(adapter, EditPointsAdapter.DRAG_MIME_TYPE, false, true));
                mAdapter = adapter;
                mList.setAdapter(adapter);
                mList.setItemsCanFocus(false);
                updateDelete();
            }
            else
            {
                // Before Honeycomb there is no drag listener and no delete views, so updateDelete
                // only disables the adapter's delete view.
                final ListView mList = (ListView)findViewById(R.id.listview);
                mAdapter = new EditPointsAdapter<BaseActivity>(EditPointsActivity.this, ApplicationContext.unlockRoutePoint0);
                mList.setAdapter(mAdapter);
                mList.setItemsCanFocus(false);
                updateDelete();
            }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // References are dropped so that late callbacks see null and skip their work.
        mAdapter = null;
        vDelete = null;
        vDeleteRight = null;
    }

    @Override
    public void onDragNDropError()
    {
        // The adapter is flagged here, and resetDragNDropError clears the flag and re-runs
        // updateDelete.
        if (mAdapter != null)
            mAdapter.setDragNDropError(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (setContentViewSuccess)
        {
            setActionBarTitle(R.string.Route);
            // The spinner stays on until the fetch callback hides it.
            setProgressVisibility(true);
            final DriverHelper<KeyValueResponse[]> helper = new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class)
            {
                @Override
                protected void TaskCompleted(KeyValueResponse[] response, EventArgs args)
                {
                    final EditPointsActivity activity = EditPointsActivity.this;
                    // The callback can arrive after the activity is destroyed; it is ignored then.
                    if (!activity.isDestroyed)
                    {
                        activity.unregisterHelper(this);
                        if (args.Success && response != null && response.length > 0)
                        {
                            final EditPointsAdapter<BaseActivity> adapter = activity.mAdapter;
                            if (adapter != null)
                            {
                                // A null first point unlocks point 0, so onActivityResult may
                                // later replace index 0 instead of appending.
                                if (response[0] == null)
                                    adapter.unlockRoutePoint0 = true;
                                adapter.updateData(response, true);
                                final Intent intent = getIntent();
                                if (intent != null)
                                {
                                    // A point passed in by EditPointsAutocompleteActivity (when it
                                    // started this screen itself) is appended after the loaded
                                    // points.
                                    final KeyValueResponse item = intent.getParcelableExtra("result");
                                    if (item != null)
                                        adapter.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            final PriravikActionBar actionBar = activity.mActionBar;
                            if (actionBar != null)
                            {
                                // The plus and save actions are added only after a successful
                                // load, so neither can act on an empty list.
                                actionBar.addAction(new IAction()
                                {
                                    @Override
                                    public int getDrawable()
                                    {
                                        return R.drawable.ic_action_plus;
                                    }

                                    @Override
                                    public void performAction(View view)
                                    {
                                        final Intent intent = new Intent(activity, EditPointsAutocompleteActivity.class);
                                        intent.putExtra("need_back", true);
                                        // The request code is 1 and no "point" extra is sent, so
                                        // the chosen point is appended.
                                        activity.startActivityForResult(intent, 1);
                                    }
                                });
                                actionBar.addAction(new IAction()
                                {
                                    @Override
                                    public int getDrawable()
                                    {
                                        return R.drawable.ic_action_save;
                                    }

                                    @Override
                                    public void performAction(View view)
                                    {
                                        final String hardway = adapter.getHardway();
                                        // An empty hardway string shows a toast and nothing is
                                        // sent.
                                        if (TextUtils.isEmpty(hardway))
                                            XToast.show(EditPointsActivity.this, R.string.SpecifySourcePointAndDestination, false);
                                        else
                                        {
                                            setProgressVisibility(true);
                                            // Helper registers itself in its constructor and
                                            // closes the screen when the save succeeds.
                                            new Helper().ReplaceHardwayEx(ApplicationContext.currentOrderId, hardway);
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            // A failed or empty response shows the error and closes the screen,
                            // because there is nothing to edit.
                            showError(args);
                            activity.finish();
                        }
                        activity.setProgressVisibility(false);
                    }
                }
            };
            registerHelper(helper);
            helper.GetHardwayEx(ApplicationContext.currentOrderId);
        }
    }

    /**
     * Completes the save request: the base handling runs, then the spinner is hidden and the
     * activity finishes on success. Results are ignored after destroy.
     */
    private class Helper extends ToastUpdateDriverHelper
    {
        public Helper()
        {
            super(EditPointsActivity.this);
            registerHelper(this);
        }

        @Override
        protected void TaskCompleted(String response, EventArgs args)
        {
            final EditPointsActivity activity = EditPointsActivity.this;
            if (!activity.isDestroyed)
            {
                activity.unregisterHelper(this);
                super.TaskCompleted(response, args);
                activity.setProgressVisibility(false);
                if (args.Success)
                    activity.finish();
            }
        }
    }

    @Override
    public void resetDragNDropError()
    {
        if (mAdapter != null)
            mAdapter.setDragNDropError(false);
        updateDelete();
    }

    /**
     * Chooses which delete drop area is shown and passes the same choice to the adapter.
     */
    private void updateDelete()
    {
        final EditPointsAdapter<BaseActivity> adapter = mAdapter;
        final View vDelete = this.vDelete;
        final View vDeleteRight = this.vDeleteRight;
        if (Preferences.compatDragNDrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // bottom delete area unless the screen is wide but not high
            final boolean bottom = isHighScreen() || !isWideScreen();
            // For example, a wide screen that is not high gives bottom false: the right area
            // shows, the bottom area hides, and the adapter gets false.
            if (adapter != null)
                adapter.setEnableDeleteView(bottom);
            if (vDeleteRight != null)
                vDeleteRight.setVisibility(bottom ? View.GONE : View.VISIBLE);
            if (vDelete != null)
                vDelete.setVisibility(bottom ? View.VISIBLE : View.GONE);
        }
        else
        {
            // Without the compat drag-and-drop preference, or before Honeycomb, both areas are
            // hidden.
            if (adapter != null)
                adapter.setEnableDeleteView(false);
            if (vDeleteRight != null)
                vDeleteRight.setVisibility(View.GONE);
            if (vDelete != null)
                vDelete.setVisibility(View.GONE);
        }
    }
}

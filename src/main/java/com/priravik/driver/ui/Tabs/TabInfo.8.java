package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.CompleteOrderActivity;
import com.priravik.driver.ui.activities.EditAddPricesActivity;
import com.priravik.driver.ui.activities.EditDelayActivity;
import com.priravik.driver.ui.activities.EditPointsActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.RotateGestureDetector;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * Tab that shows the current order, a map with nearby orders and a picked point, the alarm prompts
 * and the paid-wait update; it keeps the state of the add-address flow between requests.
 */
public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup>
    implements IDriverUpdateHandler
{
	/**
	 * Rebuilt on every near-orders reply and holds only entries with a non-null k and v and a
	 * non-zero lat and lon.
	 */
	private final List<KeyValueResponse> mOrders = new ArrayList<KeyValueResponse>(1);
		
	private boolean queryingNearOrders;
	
    private MapView mMapView;
    private RotateGestureDetector mMapRotateDetector;
    
	private boolean trackLocation = true;

	private WeakReference<DriverHelper> panicHelper;
    
	private boolean mSpecifyPointOnMap; 
	private boolean mIsPointInTheMap;

    private LocationManager mLocationManager;
	private boolean mListeningForAddAddressLocation;
	private LocationListener mAddAddressLocationListener;
	/**
	 * Incremented before each address query; a reply whose tag differs from this value is dropped.
	 */
	private int mGettingAddressesTag;
	/**
	 * Filled only when a reply arrives while the activity is paused; a null first element means
	 * the request failed, an empty array means no addresses were found.
	 */
	private Pair<KeyValueResponse[], Location> mGettingAddressesResult;
	private TimerTask mLocationTask;

	private boolean queryingGetAddPrices;
	private boolean queryingSetAddPrices;
	
	/**
	 * Registers itself when built and unregisters when done unless the flags say otherwise; after
	 * destroy, completion does nothing at all.
	 */
	private class SimpleToastUpdateHelper extends ToastUpdateDriverHelper
	{
		private final boolean unregister;

		private SimpleToastUpdateHelper()
		{
			this(true, true);
		}

		private SimpleToastUpdateHelper(boolean register)
		{
			this(register, true);
		}

		private SimpleToastUpdateHelper(boolean register, boolean unregister)
		{
			super(mContext);
			if (register)
				registerHelper(this);
			this.unregister = unregister;
		}

		@Override
		protected void TaskCompleted(String response, EventArgs args)
		{
			if (isDestroyed)
				return;

			if (unregister)
				unregisterHelper(this);
			super.TaskCompleted(response, args);
			updateProgressVisibility();
		}
	}
	
	private class DriveClick implements View.OnClickListener
	{
		private final boolean excl;
		private DriveClick(boolean excl)
		{
			this.excl = excl;
		}

		@Override
		public void onClick(View v)
		{
			// With confirmation on, drive() runs only from the dialog's button.
			if (Preferences.confirmOrderDriving)
				confirmAction(excl ? R.string.DriveExclCaps : R.string.DriveCaps, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						drive();
					}
				});
			else
				drive();
		}
	}
	
	private class InPlaceDialogClick implements DialogInterface.OnClickListener
	{
		private final boolean ignoredWarning;

		public InPlaceDialogClick(boolean ignoredWarning)
		{
			this.ignoredWarning = ignoredWarning;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			InPlace(ignoredWarning);
		}
	}
	
	private class InPlaceClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The confirmation setting wins: when it is on, the off-route warning is never shown
			// and InPlace gets false. Otherwise the warning appears only if a route exists and the
			// departure point was never reached, and confirming it passes true.
			if (Preferences.confirmOrderDriving)
				confirmAction(R.string.InPlaceCaps, new InPlaceDialogClick(false));
			else if (!ApplicationContext.wasNearPointOfDeparture &&
					!XArray.isNullOrEmpty(ApplicationContext.currentOrderRoute))
				confirmAction(R.string.WarningExcl, R.string.InPlaceWarningMsg, R.string.InPlaceCaps, new InPlaceDialogClick(true));
			else
				InPlace(false);
		}
	}
	
	private class PanicHelper extends ToastDriverHelper
	{
		private PanicHelper()
		{
			super(mContext);
		}

		@Override
		protected void TaskCompleted(String response, EventArgs args)
		{
			super.TaskCompleted(response, args);

			// The reference is cleared only if it still points to this helper, so a newer panic
			// request stays tracked.
			if (panicHelper != null && panicHelper.get() == this)
				panicHelper = null;
			if (args.Success)
			{
				stopPrePanicTimer();
				hideOperationViews();

				IDriverService service = getDriverService();
				if (service != null)
				{
					service.extinguishAllEvents();
					service.forceUpdate();
				}

				renderApplicationContextData();
			}
			else
				setOperationViews(R.string.StartAlarmQst, R.string.RepeatCaps, true, false, new StartPanicClick(), new CancelPanicClick());
		}		
	}
	
	private class StartPanicClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startAlarm();
		}		
	}
	
	private class CancelPanicClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			stopHidePreAlarmTimer();
			hideOperationViews();
			renderApplicationContextData();
		}
	}
	  
	private class CancelPanicHelperClick extends CancelPanicClick
	{
		@Override
		public void onClick(View v)
		{
			// The pending panic request is cancelled before the views are hidden; the reference is
			// dropped even if the helper was already collected.
			if(panicHelper != null)
			{
				final DriverHelper helper = panicHelper.get();
				if(helper != null)
					helper.cancelRequest();
				panicHelper = null;
			}
			super.onClick(v);
		}		
	}
	
	private class CallClientClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			callClient(true);
		}
	}

	private class GetNearAddressHelper extends DriverHelper<KeyValueResponse[]>
	{
		private final int tag;
		private final Location location;
		
		private GetNearAddressHelper(int tag, Location location)
		{
			super((IHelperContext) mContext, KeyValueResponse[].class);

			this.tag = tag;
			this.location = location;

			registerHelper(this);
		}

		private void GetNearAddresses()
		{
			GetNearAddresses(location);
		}
		
		@Override
		protected void TaskCompleted(KeyValueResponse[] response, EventArgs args)
		{
			if(isDestroyed)
				return;
			
			unregisterHelper(this);
			// results of superseded requests are ignored
			if(tag == mGettingAddressesTag)
			{
				cancelGettingAddresses();

				// While paused, the result is only stored for later display and no error is shown.
				if (((IDriverMessageHandler) mContext).isPaused())
				{
					if (args.Success)
						mGettingAddressesResult = Pair.create(response == null ? KeyValueResponse.EMPTY_ARRAY : response, location);
					else
						mGettingAddressesResult = Pair.create(null, location);
				}
				else
				{
					mGettingAddressesResult = null;
					
					if (args.Success)
						displayGetAddressesToAddResult(response == null ? KeyValueResponse.EMPTY_ARRAY : response, location);
					else
					{
						displayGetAddressesToAddResult(null, location);
						showError(args);
					}
				}
			}
		}	
	}
	
	private class GetAddressesCancel extends Tab<T, ViewGroup>.ContinueShowingDialogsClick
	{
		private GetAddressesCancel()
		{
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			super.onClick(dialog, which);
			clearPoint();
		}
	}
	
	private class PointCancel implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mSpecifyPointOnMap = false;
			clearPoint();
			hideOperationViews();
		}
	}
	
	private class EditRouteClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Falls back to EditPointsActivity when showEditOrder returns false.
			if (!showEditOrder(true))
				tryToStartActivity(EditPointsActivity.class);
		}
	}
	
	private class EditOrderClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showEditOrder(false);
		}
	}
	
	private class EditDelayClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			tryToStartActivity(EditDelayActivity.class);
		}
	}
	
	private class EditAddPricesClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			tryToStartActivity(EditAddPricesActivity.class);
		}
	}
	
	private class CompleteOrderClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The warning appears only if a route exists and the destination was never reached. OK
			// opens CompleteOrderActivity with ignored_warning=true, the neutral button opens
			// route editing.
			if (!ApplicationContext.wasNearDestination &&
					!XArray.isNullOrEmpty(ApplicationContext.currentOrderRoute))
			{
				final DialogInfo info = new DialogInfo();
				final Resources r = TabInfo.this.getResources();
				info.title = r.getString(R.string.WarningExcl);
				info.message = r.getString(R.string.CompleteWarningMsg);
				info.okButton = r.getString(R.string.CompleteCaps);
				info.neutralButton = r.getString(R.string.EditRouteCaps);
				info.cancelButton = r.getString(R.string.CancelCaps);
				info.okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						final Intent intent = new Intent(mContext, CompleteOrderActivity.class);
						intent.putExtra("ignored_warning", true);
						// If the activity cannot be started, the queued dialogs carry on.
						if (!tryToStartActivity(intent))
							continueShowingDialogs();
					}
				};
				info.neutralListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						showEditOrder(true);
					}
				};
				info.cancelListener = new ContinueShowingDialogsClick();

				((IDriverMessageHandler) mContext).onDriverMessage(info);
			}
			else
			{
				tryToStartActivity(CompleteOrderActivity.class);
			}
		}
	}
	
	/**
	 * The work is posted to XHandler. A run whose task is no longer mLocationTask cancels itself,
	 * so replacing the field is enough to retire the old task.
	 */
	private class LocationTask extends NormalTimerTask
	{
		private LocationTask()
		{
			super(1000L, true);
		}

		@Override
		public void normalRun()
		{
			XHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mLocationTask == LocationTask.this)
						trackLocation(trackLocation);
					else
					{
						cancel();
						XTimer.purge();
					}
				}
			});
		}
	}
	
	private class ChangeOrderClick implements DialogInterface.OnClickListener
	{
		private final int[] items;
		private ChangeOrderClick(int[] items)
		{
			this.items = items;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// which indexes items, so items must list the string ids in the order the dialog shows
			// them.
			final int item = items[which];
			if (item == R.string.AddPrices)
			{
				if (!tryToStartActivity(EditAddPricesActivity.class))
					continueShowingDialogs();
			}
			else if (item == R.string.Route ||
					item == R.string.EditRoute)
			{
				if (!tryToStartActivity(EditPointsActivity.class))
					continueShowingDialogs();
			}
			else if (item == R.string.AddCurrentAddress)
			{
				// A valid last fix starts the address query at once; otherwise the query waits for
				// a fresh fix from AddAddressLocationListener.
				final Location location = DriverApplication.lastLocation;
				if (location != null && AbsLocationListener.isValid(location))
				{
					mIsPointInTheMap = false;
					// Pre-increment so that this query supersedes any pending one.
					queryAddresses(++mGettingAddressesTag, location);
					continueShowingDialogs();
				}
				else if (mLocationManager != null)
					startListeningForAddAddressLocation(mLocationManager);
				
				continueShowingDialogs();
			}
			else if (item == R.string.AddPointOnMap)
			{
				if (trackLocation)
					stopTrackingLocation();
				mSpecifyPointOnMap = true;
				setOperationViews(R.string.SpecifyPointOnMapMsg, true, false, new PointOK(), new PointCancel());
				continueShowingDialogs();
			}
		}		
	}
	
	private class AddAddressLocationListener extends AbsLocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// Only the listener stored in the field reacts. The first valid fix stops listening
			// and clears the field, so each listen yields one query.
			if (location != null && isValid(location) && TabInfo.this.mAddAddressLocationListener == this)
			{
				TabInfo.this.mListeningForAddAddressLocation = false;
				if (TabInfo.this.mLocationManager != null)
					TabInfo.stopListeningForLocation(TabInfo.this.mLocationManager, this);
				TabInfo.this.mAddAddressLocationListener = null;
				TabInfo.this.mIsPointInTheMap = false;
				queryAddresses(++mGettingAddressesTag, location);
			}
		}
	}
	
	private class MapViewTouch implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Called before the try so the rotate detector sees every event, whatever the code
			// below does.
			mMapRotateDetector.onTouchEvent(event);
			try
			{
				// Only a one-finger down stops tracking or places the point.
				if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
				{
					if (trackLocation)
						stopTrackingLocation();
	
					if (mSpecifyPointOnMap)
					{
						final LocationOverlay point = getPointOverlay();
						if (point != null)
						{
							final Projection projection = mMapView.getProjection_2();
							// Without a projection the marker is cleared instead of placed.
							if (projection == null)
								point.removeAllItems();
							else
								point.update(projection.fromPixels((int)event.getX(), (int)event.getY()), LocationOverlay.STATE_MY_LOCATION_VALID);
							
							if (mMapView != null)
								mMapView.invalidate();
						}
					}
				}
			}
			catch (Throwable ignore)
			{
				GoogleAnalyticsWrapper.trackException(ignore);
			}
			// The event is never consumed, so MapView still handles it.
			return false;
		}
	}
	
	private class NearOdersHelper extends DriverHelper<KeyValueResponse[]>
	{
		public NearOdersHelper()
		{
			super((IHelperContext) mContext, KeyValueResponse[].class);
			registerHelper(this);
		}
		
		@Override
		protected void TaskCompleted(KeyValueResponse[] result, EventArgs args)
		{
			if(isDestroyed)
				return;
			
			queryingNearOrders = false;
			updateProgressVisibility();
			unregisterHelper(this);
			
			// While an alarm is active the reply is dropped and the overlay is left as it was; the
			// flags are already reset above.
			if(!TextUtils.isEmpty(ApplicationContext.currentAlarmID))
				return;
			
			if(!args.Success || result == null)
			{
				TabInfo.super.indicate(false, true, args.ServerFault);
				return;
			}
			
			mOrders.clear();
			for(int i=0; i<result.length; i++)
			{
				final KeyValueResponse order=result[i];
				// A lat or lon of exactly 0 counts as missing coordinates.
				if(order == null || order.k == null || order.v == null || order.lat == 0 || order.lon == 0)
					continue;
				mOrders.add(order);
			}

            OrdersOverlay overlay = getOrdersOverlay();
            if (overlay != null)
                overlay.update(mOrders);
		}
	}
	
	private class ConfirmCallClientClick implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ApplicationContext.currentClientPhone)));
			}
			catch (Throwable ignore)
			{
				GoogleAnalyticsWrapper.trackException(ignore);
				XToast.show(mContext, R.string.CannotInitiateCall, false);
			}
		}
	}
	
	private class CancelGettingAddresses implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			cancelGettingAddresses();
		}		
	}
	
	private class CancelListeningForAddAddressLocation implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			cancelListeningForAddAddressLocation();
		}
	}
	
	private class CancelListeningForStartShiftLocation implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			cancelListeningForStartShiftLocation();
		}
	}
	
	private class AddPaidWaitTimePositive implements DialogInterface.OnClickListener
	{
		private final String delta;
		private final String orderId;
		private final View toEnable; 
		
		private AddPaidWaitTimePositive(String delta, String orderId, View toEnable)
		{
			this.delta = delta;
			this.orderId = orderId;
			this.toEnable = toEnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// With no order id the flag is reset and no request is made.
			if(TextUtils.isEmpty(orderId))
			{
				queryingGetAddPrices = false;
				updateProgressVisibility();
				return;
			}
			
			queryingGetAddPrices = true;
			setProgressVisibility(true);
			
			new DriverHelper<String[]>(TabInfo.this, String[].class)
			{
				{
					registerHelper(this);
				}
				
				@Override
				protected void TaskCompleted(String[] result, EventArgs args)
				{
					if(isDestroyed)
						return;
					
					unregisterHelper(this);
					if(!args.Success || result == null)
					{
						showError(args);
						return;
					}
					
					// Set before the new values are sent.
					ApplicationContext.enableAutoCalcPaidWait=false;
					
					// Each value is 0 when it is missing or can't be parsed; a short array falls
					// into the catch. result is read as wait, luggage, length. For example
					// {"10","1","5"} with delta "5" gives wait 15, luggage 1, length 5, which are
					// passed as (15, 5, 1).
					int wait=0, length=0, luggage=0;
					
					try
					{
						wait=Integer.valueOf(result[0]);
					}
					catch (Throwable ignore)
					{
						
					}
					
					try
					{
						wait+=Integer.valueOf(delta);
					}
					catch (Throwable ignore)
					{
						
					}
					
					try
					{
						luggage=Integer.valueOf(result[1]);
					}
					catch (Throwable ignore)
					{
						
					}

					try
					{
						length=Integer.valueOf(result[2]);
					}
					catch (Throwable ignore)
					{
						
					}

					// The flags move from get to set before the second request, so progress stays
					// visible between the two.
					queryingGetAddPrices = false;
					queryingSetAddPrices = true;
					setProgressVisibility(true);
					new SimpleToastUpdateHelper()
					{
						@Override
						protected void TaskCompleted(String response, EventArgs args)
						{
							queryingSetAddPrices = false;
							super.TaskCompleted(response, args);
						}
					}.SetAddPrices(orderId, wait, length, luggage);
					
					// The view is enabled again once the set request is issued, without waiting
					// for its reply.
					if(toEnable != null)
						toEnable.setEnabled(true);
				}
	        }.GetAddPrices(orderId);
		}
	}
	
	/**
	 * Only re-enables the view; no request is made.
	 */
	private static class AddPaidWaitTimeNegative implements DialogInterface.OnClickListener
	{
		private final View toEnable;
		
		private AddPaidWaitTimeNegative(View toEnable)
		{
			this.toEnable = toEnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if(toEnable != null)
				toEnable.setEnabled(true);
		}
	}

}

package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.activities.EditPointsAutocompleteActivity;
import com.priravik.driver.ui.interfaces.IDialogContext;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.GoogleAnalyticsWrapper;
import com.priravik.driver.util.maps.LocationMarker;
import com.priravik.driver.util.maps.LocationOverlay;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import com.priravik.driver.util.maps.PathOverlay;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class TabInfo<T extends Activity & IMainActivity> extends Tab<T, ViewGroup> implements IDriverUpdateHandler {

	private class SimpleToastUpdateHelper extends ToastUpdateDriverHelper {
		private final boolean unregister;

		private SimpleToastUpdateHelper() {
			this(true, true);
		}

		private SimpleToastUpdateHelper(boolean register) {
			this(register, true);
		}

		/**
		 * register controls whether the helper is tracked from the start. unregister controls
		 * whether it stops being tracked on completion.
		 */
		private SimpleToastUpdateHelper(boolean register, boolean unregister) {
			super(mContext);
			if (register) {
				registerHelper(this);
			}
			this.unregister = unregister;
		}

		@Override
		protected void TaskCompleted(String result, EventArgs e) {
			// Completions that arrive after the tab is destroyed are ignored completely, including
			// unregistering and any toast.
			if (!isDestroyed) {
				if (unregister) {
					unregisterHelper(this);
				}
				super.TaskCompleted(result, e);
				updateProgressVisibility();
			}
		}
	}

	private class SimpleToastHelper extends ToastDriverHelper {
		private SimpleToastHelper() {
			this(true);
		}

		private SimpleToastHelper(boolean register) {
			super(mContext);
			if (register) {
				registerHelper(this);
			}
		}

		@Override
		protected void TaskCompleted(String result, EventArgs e) {
			if (!isDestroyed) {
				unregisterHelper(this);
				super.TaskCompleted(result, e);
				updateProgressVisibility();
			}
		}
	}

	public class ViewOrderClick {
		public void onClick(String orderId) {
			new ViewOrderHelper().ViewOrderById(orderId);
		}
	}

	/**
	 * Re-enables the drive button when the paid-wait offer is declined.
	 */
	private static class AddPaidWaitTimeNegative implements DialogInterface.OnClickListener {
		private final View toEnable;

		private AddPaidWaitTimeNegative(View toEnable) {
			this.toEnable = toEnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (toEnable != null) {
				toEnable.setEnabled(true);
			}
		}
	}

	private class ConfirmCallClientClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
				// ACTION_DIAL only opens the dialer with the number filled in. Any failure to
				// start it, such as no dialer app, ends in a toast.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ApplicationContext.currentClientPhone));
				mContext.startActivity(callIntent);
			} catch (Throwable ignore) {
				GoogleAnalyticsWrapper.trackException(ignore);
				XToast.show(mContext, R.string.CannotInitiateCall, false);
			}
		}
	}

	private LocationManager mLocationManager;
	private Drawable mMarker;
	private Drawable mSelectedMarker;
	private MapView mMapView;
	private LocationMarker mLocationMarker;
	private PanicMarker mPanicMarker;
	private LocationOverlay mPointOverlay;
	private PathOverlay mRouteOverlay;
	private PathOverlay mRouteToOverlay;
	private OrdersOverlay mOrdersOverlay;
	private Pair<KeyValueResponse[], Location> mGettingAddressesResult;
	private int mGettingAddressesTag;
	private boolean mListeningForAddAddressLocation;
	private boolean mIsPointInTheMap;
	private boolean mSpecifyPointOnMap;
	private boolean mListeningForStartShiftLocation;
	private Button mAction1;
	private boolean queryingDrive;
	private boolean queryingDriverToClient;
	private boolean queryingCallme;
	private boolean trackLocation = true;

	@Override
	protected int getLayoutResource() {
		return R.layout.info;
	}

	private class PointCancel implements View.OnClickListener {
		public void onClick(View view) {
			// The flag is cleared before the point is removed, so the map stops treating taps as
			// point selection.
			mSpecifyPointOnMap = false;
			clearPoint();
			hideOperationViews();
		}
	}

	private LocationOverlay getPointOverlay() {
		ensureOverlays();
		return mPointOverlay;
	}

	private OrdersOverlay getOrdersOverlay() {
		ensureOverlays();
		return mOrdersOverlay;
	}

	private LocationMarker getLocationMarker() {
		ensureOverlays();
		return mLocationMarker;
	}

	private PanicMarker getPanicMarker() {
		ensureOverlays();
		return mPanicMarker;
	}

	private PathOverlay getRouteOverlay() {
		ensureOverlays();
		return mRouteOverlay;
	}

	private PathOverlay getRouteToOverlay() {
		ensureOverlays();
		return mRouteToOverlay;
	}

	private void hideOperationViews() {
		setOperationViews(0, false, false, null, null);
	}

	private void cancelGettingAddresses() {
		// Bumping the tag makes any address query already started with an older tag
		// distinguishable from current ones.
		++mGettingAddressesTag;
		mGettingAddressesResult = null;
		hideOperationViews();
	}

	private void cancelListeningForAddAddressLocation() {
		if (mListeningForAddAddressLocation) {
			mListeningForAddAddressLocation = false;
			if (mLocationManager != null) {
				stopListeningForAddAddressLocation(mLocationManager);
			}
			hideOperationViews();
		}
	}

	private void cancelListeningForStartShiftLocation() {
		if (mListeningForStartShiftLocation) {
			mListeningForStartShiftLocation = false;
			if (mLocationManager != null) {
				stopListeningForStartShiftLocation(mLocationManager);
			}
			hideOperationViews();
		}
	}

	private void clearPoint() {
		LocationOverlay overlay = getPointOverlay();
		if (overlay != null) {
			overlay.removeAllItems();
			if (mMapView != null) {
				mMapView.invalidate();
			}
		}
	}

	private void deselectOrder() {
		LocationOverlay overlay = getPointOverlay();
		if (overlay != null) {
			overlay.removeAllItems();
		}
		renderApplicationContextData();
	}

	private class GetAddressesCancel extends Tab<T, ViewGroup>.ContinueShowingDialogsClick {

		private GetAddressesCancel() {
			super();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			clearPoint();
		}
	}

	private void callme() {
		queryingCallme = true;
		setProgressVisibility(true);
		new SimpleToastHelper() {
			@Override
			protected void TaskCompleted(String response, EventArgs e) {
				queryingCallme = false;
				super.TaskCompleted(response, e);
			}
		}.Callback(ApplicationContext.currentOrderId);
		// The dialog queue resumes right after the callback request is sent, without waiting for
		// the reply.
		continueShowingDialogs();
	}

	private void callClient(boolean forceIndirect) {
		// With no client phone, the call goes through the server for the current order. An empty
		// order id or "0" means there is no order to call about.
		if (TextUtils.isEmpty(ApplicationContext.currentClientPhone)) {
			final String orderId = ApplicationContext.currentOrderId;
			if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
				XToast.show(mContext, R.string.CanNotCallClient, false);
			} else if (forceIndirect) {
				DialogInfo info = new DialogInfo();
				Resources resources = getResources();
				info.message = resources.getString(R.string.CallClientQst);
				info.okButton = resources.getString(R.string.Yes);
				info.okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						driverToClient(orderId);
					}
				};
				info.cancelButton = resources.getString(R.string.No);
				((IDriverMessageHandler) mContext).onDriverMessage(info);
			} else {
				driverToClient(orderId);
			}
		} else {
			// With a known phone, a warning is shown first and the dialer opens only on OK.
			DialogInfo info = new DialogInfo();
			Resources resources = getResources();
			info.title = resources.getString(R.string.WarningExcl);
			info.message = resources.getString(R.string.InfoDirectCallOfferText);
			info.okListener = new ConfirmCallClientClick();
			info.cancelListener = new ContinueShowingDialogsClick();
			((IDriverMessageHandler) mContext).onDriverMessage(info);
		}
	}

	private void driverToClient(final String orderId) {
		queryingDriverToClient = true;
		setProgressVisibility(true);
		new SimpleToastHelper() {
			@Override
			protected void TaskCompleted(String response, EventArgs e) {
				queryingDriverToClient = false;
				super.TaskCompleted(response, e);
			}
		}.DriverToClient(orderId);
	}

	/**
	 * Overlays are created lazily and only once a map view exists, so every getter above returns
	 * null before that. Each overlay is added once. Later additions draw above earlier ones: the
	 * route, the route-to line, orders, location, the chosen point, then the panic marker.
	 */
	private void ensureOverlays() {
		if (mMapView != null) {
			
			if (mRouteOverlay == null) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				// The main route is drawn 7dp wide and the route to the client 5dp wide, both
				// converted to pixels for the screen density.
				mRouteOverlay = new PathOverlay(MAP_ROUTE_COLOR, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
						displayMetrics), 16, new DefaultResourceProxyImpl(mContext));
				mMapView.getOverlays().add(mRouteOverlay);
			}
			if (mRouteToOverlay == null) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				mRouteToOverlay = new PathOverlay(MAP_ROUTE_TO_COLOR, TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics), 16, new DefaultResourceProxyImpl(mContext));
				mMapView.getOverlays().add(mRouteToOverlay);
			}
			if (mOrdersOverlay == null) {
				mOrdersOverlay =  new OrdersOverlay(mContext, mMapView, getResources(), new ViewOrderClick());
				mMapView.getOverlays().add(mOrdersOverlay);
			}
			if (mLocationMarker == null) {
				mLocationMarker = new LocationMarker(getResources(), new DefaultResourceProxyImpl(mContext),
						R.drawable.ic_location, R.drawable.ic_location_invalid, R.drawable.ic_location_with_bearing,
						mMapView);
				mMapView.getOverlays().add(mLocationMarker);
			}
			if (mPointOverlay == null) {
				mPointOverlay = new LocationOverlay(new DefaultResourceProxyImpl(mContext), mMarker,
						mSelectedMarker, null, OverlayItem.HotspotPlace.BOTTOM_CENTER);
				mMapView.getOverlays().add(mPointOverlay);
			}
            if (mPanicMarker == null) {
                mPanicMarker = new PanicMarker(getResources().getDrawable(R.drawable.ic_location_invalid), mMapView);
                mMapView.getOverlays().add(mPanicMarker);
            }
		}
	}

	private void displayGetAddressesToAddResult(KeyValueResponse[] result, Location location) {
		hideCurrentDialog();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(((IMainActivity) mContext).getDialogThemeContext());
			// Repeat either queries again for the same location or switches to picking a point on
			// the map, depending on mIsPointInTheMap.
			if (!mIsPointInTheMap) {
				Compat.setPositiveButton(builder, R.string.RepeatCaps, new RepeatGettingAddresses(location));
			} else {
				Compat.setPositiveButton(builder, R.string.RepeatCaps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Location tracking is stopped so the map does not move while the driver
						// picks a point.
						if (trackLocation) {
							stopTrackingLocation();
						}
						mSpecifyPointOnMap = true;
						setOperationViews(R.string.SpecifyPointOnMapMsg, true, false, new PointOK(), new PointCancel());
					}
				});
			}
			boolean show = true;
			// A null result means the lookup failed, and cancelling also clears the chosen point.
			// An empty array means no addresses are known nearby. A non-empty array opens the
			// autocomplete screen and shows no dialog.
			if (result == null) {
				builder.setMessage(R.string.CanNotGetNearAddresses);
				Compat.setNegativeButton(builder, R.string.CancelCaps, new GetAddressesCancel());
			} else {
				Compat.setNegativeButton(builder, R.string.CancelCaps, new ContinueShowingDialogsClick());
				clearPoint();
				int n = result.length;
				if (n <= 0) {
					builder.setMessage(R.string.NoKnownNearAddresses);
				} else {
					show = false;
					Intent intent = new Intent(mContext, EditPointsAutocompleteActivity.class);
					intent.putExtra("points_extra", result);
					intent.putExtra("need_back", false);
					tryToStartActivity(intent);
				}
			}
			if (show) {
				AlertDialog dialog = builder.show();
				((IDialogContext) mContext).setDialog(dialog);
				XDialog.setTypeface(mContext, dialog);
				XDialog.setFadeScrollBars(dialog, false);
				XDialog.tryToHideTopPanel(dialog);
			}
		} catch (WindowManager.BadTokenException ignore) {
			GoogleAnalyticsWrapper.trackException(ignore);
		} catch (Throwable ignore) {
			GoogleAnalyticsWrapper.trackException(ignore);
			continueShowingDialogs();
		}
	}

	private class RepeatGettingAddresses implements DialogInterface.OnClickListener {

		private final Location location;

		private RepeatGettingAddresses(Location location) {
			this.location = location;
		}

		public void onClick(DialogInterface dialog, int which) {
			continueShowingDialogs();
			// The repeat gets a fresh tag, so a result from an earlier query can be told apart
			// from this one.
			queryAddresses(++mGettingAddressesTag, location);
		}
	}

	private void drive() {
		// Ensure dialog which we are going to show is associated with current order
		final String id = ApplicationContext.currentOrderId;
		// An empty order id or "0" means the order is no longer active.
		if (TextUtils.isEmpty(id) || "0".equals(id)) {
			XToast.show(mContext, R.string.ThisOrderIsAlreadyCanceled, false);
		} else {
			// Disable drive button while we are displaying the dialog
			if (mAction1 != null) {
				mAction1.setEnabled(false);
			}

			// Compute paid wait time elapsed since the free wait ended
			long paidWait = 0;
			if ("MISSION_PAUSE_1".equals(ApplicationContext.currentDriverStatus)) {
				final long timeNowSeconds = ApplicationContext.getTimestampSeconds();
				long paidWaitStart = ApplicationContext.currentOrderWaitEnd;
				final long orderWaitStart = ApplicationContext.currentOrderWaitStart;
				if (paidWaitStart == 0) {
					if (orderWaitStart != 0) {
						paidWaitStart = orderWaitStart + 600;
					}
				}
				// Any zero timestamp, or a time before the paid start, leaves paidWait at 0, so
				// the value never goes negative.
				if (timeNowSeconds != 0 && paidWaitStart != 0 && timeNowSeconds >= paidWaitStart) {
					paidWait = timeNowSeconds - paidWaitStart;
				}
			}

			final long result = paidWait;
			// A question is asked only after a full minute of paid wait and only for order type
			// "1". Math.ceil rounds up, so 61 seconds shows as 2 minutes.
			if (result >= 60 && "1".equals(ApplicationContext.currentOrderType)) {
				String incorrectWaitTimeQst = getResources().getString(R.string.IncludePaidWaitQstFmt, (int)Math.ceil(result / 60.));
				// This helper is built unregistered and is registered only when a button is
				// pressed. If the dialog is dismissed without an answer, no helper is left
				// waiting.
				final SimpleToastUpdateHelper helper = new SimpleToastUpdateHelper(false) {
					@Override
					protected void TaskCompleted(String response, EventArgs e) {
						queryingDrive = false;
						super.TaskCompleted(response, e);
					}
				};
				DialogInfo info = new DialogInfo();
				Resources resources = getResources();
				info.title = resources.getString(R.string.DriveExcl);
				info.message = incorrectWaitTimeQst;
				info.okButton = resources.getString(R.string.Yes);
				info.cancelButton = resources.getString(R.string.No);
				info.okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryingDrive = true;
						setProgressVisibility(true);
						registerHelper(helper);
						helper.Drive(id, 1);
					}
				};
				info.cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryingDrive = true;
						setProgressVisibility(true);
						registerHelper(helper);
						helper.Drive(id);
					}
				};
				((IDriverMessageHandler) mContext).onDriverMessage(info);
				// In this branch the button is re-enabled as soon as the question is posted, not
				// when Drive completes.
				if (mAction1 != null) {
					mAction1.setEnabled(true);
				}
			} else {
				queryingDrive = true;
				setProgressVisibility(true);
				new DriverHelper<String>(TabInfo.this, String.class) {
					{
						registerHelper(this);
					}

					@Override
					protected void TaskCompleted(String response, EventArgs e) {
						if (!isDestroyed) {
							unregisterHelper(this);
							queryingDrive = false;
							updateProgressVisibility();
							// A reply for an order that is no longer current is dropped. The
							// button stays as it is and no dialog is shown for the old order.
							if (id.equals(ApplicationContext.currentOrderId)) {
								if (mAction1 != null) {
									mAction1.setEnabled(true);
								}
								if (e.Success && response != null) {
									// The server may send "ORDWAIT#" followed by a minute count.
									// For example, "ORDWAIT# 7" gives delta "7". An empty count or
									// "0" counts as no value.
									int idx = response.indexOf("ORDWAIT#");
									if (idx >= 0 || result >= 60 && ApplicationContext.enableAutoCalcPaidWait) {
										String delta = null;
										if (idx >= 0) {
											idx += "ORDWAIT#".length();
											if (idx < response.length()) {
												String v = response.substring(idx).trim();
												if (!TextUtils.isEmpty(v) && !"0".equals(v)) {
													delta = v;
												}
											}
										}
										// Without a server value, the local estimate is used only
										// when it reaches one minute. Otherwise the driver gets a
										// toast instead of the add-paid-wait dialog.
										if (delta == null && result < 60) {
											XToast.show(mContext, R.string.OrderWaitTimeLessThanOneMinute, false);
										} else {
											if (delta == null) {
												delta = String.valueOf((int)Math.ceil(result / 60.));
											}
											DialogInfo info = new DialogInfo();
											Resources resources = getResources();
											info.title = resources.getString(R.string.Order);
											info.message = resources.getString(R.string.InfoPaidClientWaitTextFmt, delta);
											info.okListener = new AddPaidWaitTimePositive(delta, id, mAction1);
											info.cancelListener = new AddPaidWaitTimeNegative(mAction1);
											((IDriverMessageHandler) mContext).onDriverMessage(info);
										}
									} else {
										XToast.show(mContext, response, false);
										continueShowingDialogs();
									}

									// The progress indicator comes back if the activity starts a
									// forced update after Drive.
									if (((IMainActivity) mContext).forceUpdate()) {
										setProgressVisibility(true);
									}
								} else {
									showError(e);
									continueShowingDialogs();
								}
							}
						}
					}

				}.Drive(id);
			}
		}
	}

	private void confirmAction(int okStringResId, DialogInterface.OnClickListener listener) {
		confirmAction(0, 0, okStringResId, listener);
	}

	/**
	 * A zero title leaves the dialog without a title. A zero message falls back to the generic
	 * confirm text.
	 */
	private void confirmAction(int titleResId, int messageResId, int okStringResId, DialogInterface.OnClickListener listener) {
		DialogInfo info = new DialogInfo();
		Resources resources = getResources();
		if(titleResId != 0){
			info.title = resources.getString(titleResId);
		}
		info.message = resources.getString(messageResId == 0 ? R.string.ConfirmAction : messageResId);
		info.okButton = resources.getString(okStringResId);
		info.okListener = listener;
		info.cancelButton = resources.getString(R.string.CancelCaps);
		((IDriverMessageHandler) mContext).onDriverMessage(info);
	}

	private static String getTimeDelta(long startTime, long endTime) {
		// The difference is divided by 1000, so the inputs are milliseconds and the value holds
		// whole seconds. Math.abs makes the argument order irrelevant. For example, 125000 ms
		// gives "2:05".
		int milliseconds = (int) (Math.abs(endTime - startTime) / 1000L);
		int seconds = milliseconds % 60;
		String secondStr = String.format("%02d", seconds);
		int minutes = milliseconds / 60;
		String minutesStr = String.valueOf(minutes);
		return minutesStr + ":" + secondStr;
	}

	private String[] getStrings(int[] orderActions) {
		// Translate items
		String[] items = new String[orderActions.length];
		Resources resources = getResources();
		for (int i = 0; i < orderActions.length; ++i) {
			items[i] = resources.getString(orderActions[i]);
		}
		return items;
	}
	
	private String[] getStrings(List<Integer> items) {
		// Translate items
		String[] strings = new String[items.size()];
		Resources resources = getResources();
		for (int i = 0; i < items.size(); ++i) {
			strings[i] = resources.getString(items.get(i));
		}
		return strings;
	}

}

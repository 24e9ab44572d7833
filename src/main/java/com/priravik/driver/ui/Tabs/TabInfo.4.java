package com.priravik.driver.ui.Tabs;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IDriverUpdateHandler;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.ui.activities.EditPointsActivity;
import com.priravik.driver.ui.interfaces.IMainActivity;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.maps.OrdersOverlay;
import com.priravik.driver.util.maps.PanicMarker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Info tab showing the current order or alarm text, up to five action buttons whose roles depend
 * on the driver status, and the arrival or waiting timer.
 */
public class TabInfo <T extends Activity & IMainActivity> extends Tab<T, ViewGroup>  implements IDriverUpdateHandler {
	private TextView mTimerText;
	private ProgressBar mTimerBar;
	private TextView mOrder;
	private TextView mComment;
	private View mMarker2;
	private View mContainerTop;
	private View mCommentRow;
	private Button mAction1;
	private Button mAction2;
	private Button mAction3;
	private Button mAction20;
	private Button mAction22;

	private MapView mMapView;

	/**
	 * The plain padding pair is used when action20 shows the phone icon, and the Src pair when it
	 * has no icon.
	 */
	private int action20PaddingLeft;
	private int action20PaddingRight;
	private int action20PaddingLeftSrc;
	private int action20PaddingRightSrc;
	
	/**
	 * These may be null; action1 is recolored only when a subtle color or color list exists.
	 */
	private Integer colorPrimary;
	private Integer colorSubtle;
	private ColorStateList textColorPrimary;
	private ColorStateList textColorSubtle;
	
	/**
	 * Gates action20 and action22 in every status group. When false they are hidden, or made
	 * invisible in the idle statuses.
	 */
	private boolean moreTabInfoButtons;

	/**
	 * Passes a null alarm to newAlarm and removes the panic marker from the map, then re-renders
	 * so the buttons match. The marker field is cleared only when both a marker and a map view
	 * exist.
	 */
	private class StopTrackAlarmClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	        ApplicationContext.newAlarm(getPrefs(), null);
            PanicMarker marker;
	        if (((marker = getPanicMarker()) != null) && (mMapView != null)) {
	        	marker.remove(mMapView);
	        	mPanicMarker = null;
	        }
	        hideOperationViews();
	        renderApplicationContextData();
		}
	}

	/**
	 * Both status buttons stay disabled and queryingPause stays true until the pause request
	 * completes. They are re-enabled before the base completion handler runs.
	 */
	private class StatusPauseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mAction20 != null)
				mAction20.setEnabled(false);
			if (mAction22 != null)
				mAction22.setEnabled(false);
			queryingPause = true;
			setProgressVisibility(true);
			new SimpleToastUpdateHelper() {
				@Override
				protected void TaskCompleted(String msg, EventArgs args) {
					if (mAction20 != null)
						mAction20.setEnabled(true);
					if (mAction22 != null)
						mAction22.setEnabled(true);
					queryingPause = false;
					super.TaskCompleted(msg, args);
				}
			}.Pause();
		}
	}

	/**
	 * Both status buttons stay disabled and queryingEmpty stays true until the request completes.
	 * They are re-enabled before the base completion handler runs.
	 */
	private class StatusEmptyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mAction20 != null)
				mAction20.setEnabled(false);
			if (mAction22 != null)
				mAction22.setEnabled(false);
			queryingEmpty = true;
			setProgressVisibility(true);
			new SimpleToastUpdateHelper() {
				@Override
				protected void TaskCompleted(String msg, EventArgs args) {
					if (mAction20 != null)
						mAction20.setEnabled(true);
					if (mAction22 != null)
						mAction22.setEnabled(true);
					queryingEmpty = false;
					super.TaskCompleted(msg, args);
				}
			}.Empty();
		}
	}
	
	/**
	 * Only action20 is disabled here; action22 stays usable.
	 */
	private class StartWaitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mAction20 != null)
				mAction20.setEnabled(false);
			startWait();
		}
	}

	private class OperatorQueryBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			operatorQuery();
		}
	}

	/**
	 * mContext must implement IDriverMessageHandler or the cast throws. When the chat cannot be
	 * shown, the pending dialogs continue.
	 */
	private class OperMessageClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!((IDriverMessageHandler)mContext).tryToShowChat(ApplicationContext.currentOrderId)) {
				continueShowingDialogs();
			}
		}
	}

    private class InPlaceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//Если включено подтверждение, сначала спрашиваем водителя.
			if (Preferences.confirmOrderDriving) {
                confirmAction(R.string.InPlaceCaps, new InPlaceDialogClick(false));
			}
			//Иначе предупреждаем, если водитель не был рядом с точкой посадки, а маршрут не пуст.
			else if (ApplicationContext.wasNearPointOfDeparture == false && !XArray.isNullOrEmpty(ApplicationContext.currentOrderRoute)) {
                confirmAction(R.string.WarningExcl, R.string.InPlaceWarningMsg, R.string.InPlaceCaps, new InPlaceDialogClick(true));
			}
			else
			{
                //Иначе сразу вызываем InPlace.
                InPlace(false);
			}
		}
	}
	
    /**
     * Falls back to EditPointsActivity when showEditOrder(true) returns false.
     */
    private class EditRouteClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!showEditOrder(true)) {
				tryToStartActivity(EditPointsActivity.class);
			}
		}
	}


    private enum TimerType {DRIVER, CLIENT}  //MISSION_START / MISSION_START_A, MISSION_PAUSE_1


    /**
     * Redraws the tab from static ApplicationContext state: text area first, then the buttons for
     * the current status, then the timers. It can run on every update because buttons are rewired
     * only when their key changes.
     */
    private void renderApplicationContextData() {
        renderActionBarStatus();
		String alarmText = ApplicationContext.currentAlarmText;
		boolean alarmIDEmpty = TextUtils.isEmpty(ApplicationContext.currentAlarmID);
		String s = ApplicationContext.currentOrderText;
		TextView order = mOrder;
		View marker1 = mMarker2;
		View cont11 = mContainerTop;
		View c2 = mCommentRow;
		boolean toHide21 = false;
		// Text made only of whitespace counts as no order text. Order text takes priority over
		// alarm text.
		boolean isOrderText = (s != null && s.trim().length() > 0);
		if (isOrderText) {
			if (order != null) {
				updateVisibility(order, View.VISIBLE);
				updateText(order, s);
				order.setOnClickListener(null);
				order.setClickable(false);
			}
			if (marker1 != null)
				updateVisibility(marker1, View.GONE);
			if (cont11 != null)
				updateVisibility(cont11, View.VISIBLE);
			String ci = ApplicationContext.currentClientInfo;
			if (TextUtils.isEmpty(ci)) {
				if (c2 != null)
					updateVisibility(c2, View.GONE);
			} else {
				if (c2 != null)
					updateVisibility(c2, View.VISIBLE);
				TextView comment = mComment;
				if (comment != null)
					updateText(comment, ci);
			}
		} else {
			// Alarm text is shown only when both the text and the alarm ID are set. Otherwise the
			// order area and the info buttons are hidden.
			if (TextUtils.isEmpty(alarmText) || alarmIDEmpty) {
				hideInfosAndButtons(false);
				if (order != null) {
					updateVisibility(order, View.GONE);
					updateText(order, "");
					order.setCompoundDrawables(null, null, null, null);
				}
				if (marker1 != null)
					updateVisibility(marker1, View.GONE);
				if (cont11 != null)
					updateVisibility(cont11, View.GONE);
			} else {
				if (order != null) {
					updateVisibility(order, View.VISIBLE);
					updateText(order, alarmText);
					order.setOnClickListener(null);
					order.setClickable(false);
					if (marker1 != null)
						updateVisibility(marker1, View.GONE);
				}
				if (marker1 != null)
					updateVisibility(marker1, toHide21 ? View.VISIBLE : View.GONE);
				if (cont11 != null)
					updateVisibility(cont11, View.VISIBLE);
			}
			if (c2 != null)
				updateVisibility(c2, View.GONE);
		}

		boolean show1021 = false;
		boolean hide22 = false;
		// The constant is compared first, so a null status gives false for all three.
		boolean isInHome = "IN_HOME".equals(ApplicationContext.currentDriverStatus);
		boolean isEmpty = "EMPTY".equals(ApplicationContext.currentDriverStatus);
		boolean isPause = "PAUSED".equals(ApplicationContext.currentDriverStatus);
		boolean isDoWaiting = false;
		Button action1 = mAction1;
		Button action2 = mAction2;
		Button action3 = mAction3;
		Button action20 = mAction20;
		Button action22 = mAction22;		
		String status = ApplicationContext.currentDriverStatus;
	if ( isPause || isInHome || isEmpty )  {
        // Status buttons are rebuilt only while no alarm ID is set. With an alarm ID, the
        // operation views with the stop-alarm handler are shown instead.
        if(alarmIDEmpty) {
        	boolean disablePaused = ApplicationContext.disablePaused;
			String curStatus = status + '-' + (disablePaused ? '1' : '0');
        	if (disablePaused) {
				if (action20 != null) {
					// Each button keeps in R.attr.valueTag the key it was last built for, and its
					// listener, text, icon and padding are rebuilt only when that key changes.
					// Here the key is the status plus the disablePaused flag, for example
					// "EMPTY-0". Any new input that changes a button must go into its key, or the
					// button keeps its old setup.
					if (!curStatus.equals(action20.getTag(R.attr.valueTag))) {
						action20.setTag(R.attr.valueTag, curStatus);
						updateVisibility(action20, View.GONE);
						action20.setEnabled(false);
						action20.setOnClickListener(null);
					}
				}
				if (action22 != null) {
					if (!curStatus.equals(action22.getTag(R.attr.valueTag))) {
						action22.setTag(R.attr.valueTag, curStatus);
						updateVisibility(action22, View.GONE);
						action22.setEnabled(false);
						action22.setOnClickListener(null);
					}
				}
        	} else {
				if (action20 != null) {
					// Visibility is set outside the key check, so a change of moreTabInfoButtons
					// applies at once. In this group action20 (Free) shows only while paused and
					// action22 (NoAssign) only while empty. INVISIBLE keeps their space in the
					// layout.
					updateVisibility(action20, moreTabInfoButtons && isPause ? View.VISIBLE : View.INVISIBLE);
					if (!curStatus.equals(action20.getTag(R.attr.valueTag))) {
						action20.setTag(R.attr.valueTag, curStatus);
						action20.setEnabled(true);
						action20.setOnClickListener(new StatusEmptyClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.Free);
					}
				}
				if (action22 != null) {
					updateVisibility(action22, moreTabInfoButtons && isEmpty ? View.VISIBLE : View.INVISIBLE);
					if (!curStatus.equals(action22.getTag(R.attr.valueTag))) {
						action22.setTag(R.attr.valueTag, curStatus);
						action22.setEnabled(true);
						action22.setOnClickListener(new StatusPauseClick());
						updateText(action22, R.string.NoAssign);
					}
				}
			}
			int changeZoneBehaviour = ApplicationContext.changeZoneBehaviour;
			// The key for action1 joins status, zone behaviour and GPS requirement, for example
			// "IN_HOME-1-2". A change to either setting rewires the button even when the status
			// stays the same.
			String curStatus1 = status + '-' + changeZoneBehaviour + '-' + ApplicationContext.requireGPS;
			if (action1 != null) {
				if (!curStatus1.equals(action1.getTag(R.attr.valueTag))) {
					action1.setTag(R.attr.valueTag, curStatus1);
					// The start-shift or relocate button is hidden when changeZoneBehaviour is 2.
					// Outside "IN_HOME" it is also hidden when requireGPS is above 1.
					if (changeZoneBehaviour != 2 && (ApplicationContext.requireGPS <= 1 || isInHome)) {
						updateVisibility(action1, View.VISIBLE);
						updateText(action1, isInHome ? R.string.StartShiftCaps : R.string.RelocateCaps);
						ColorStateList colorList = textColorSubtle;
						Integer color = colorSubtle; 
						// Colors are applied only when a subtle color or color list is known.
						// Behaviour 1 gets the subtle color and any other value the primary one,
						// with the color list preferred over the plain color.
						if (colorList != null || color != null) {
							if (changeZoneBehaviour == 1) {
								if (colorList == null) {
									action1.setTextColor(color.intValue());
								} else {
									action1.setTextColor(colorList);
								}
							} else {
								colorList = textColorPrimary; 
								if (colorList == null) {
									action1.setTextColor(colorPrimary.intValue());
								} else {
									action1.setTextColor(colorList);
								}
							}
						}
						action1.setOnClickListener(new StartShiftRelocateClick());
					} else {
						updateVisibility(action1, View.GONE);
						action1.setOnClickListener(null);
					}
				}
			}
			if (action2 != null) {
				if (!status.equals(action2.getTag(R.attr.valueTag))) {
					action2.setTag(R.attr.valueTag, status);
					updateVisibility(action2, View.GONE);
					action2.setOnClickListener(null);
				}
			}
			if (action3 != null) {
				if (!status.equals(action3.getTag(R.attr.valueTag))) {
					action3.setTag(R.attr.valueTag, status);
					updateVisibility(action3, View.GONE);
					action3.setOnClickListener(null);
				}
			}
		} else {
			setOperationViews(View.VISIBLE, true, false, null, new StopTrackAlarmClick());
			
			if (Preferences.visibileMapView) {
				// A latitude or longitude of exactly 0 is taken as no alarm position, and the map
				// is left alone.
				if (ApplicationContext.currentAlarmLat != 0 && ApplicationContext.currentAlarmLon != 0) {
					boolean removedFromMap = false;
					OrdersOverlay ordersOverlay = getOrdersOverlay();
					if (ordersOverlay != null) {
						ordersOverlay.removeAllItems();
						removedFromMap = true;
					}
					PanicMarker panicMarker = getPanicMarker();
					if (panicMarker != null) {
						panicMarker.update(new GeoPoint(ApplicationContext.currentAlarmLat, ApplicationContext.currentAlarmLon));
						removedFromMap = true;
					}
					// The map is redrawn only when the overlay was cleared or the panic marker was
					// updated.
					if (removedFromMap) {
						mMapView.invalidate();
					}
				}
			}
		}
		// Every status group except "MISSION_DO" and "MIS_DO_WAITING" stops listening for the
		// add-address location. This method leaves that listening running only in those two.
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_START".equals(status) || "MISSION_START_A".equals(status)) {
		String currentOrderId = ApplicationContext.currentOrderId;
		boolean acceptedOrRequestedCancel = ApplicationContext.currentOrderAccepted || ApplicationContext.currentOrderRequestedCancel;
		// A real order has a non-empty ID other than "0". Client and ArrivalTime are offered only
		// for such an order once it is accepted or its cancellation has been requested.
		if (acceptedOrRequestedCancel &&
			!TextUtils.isEmpty(currentOrderId) &&
			!"0".equals(currentOrderId)) {
			show1021 = true;
		}
		String curStatus1 = status + '-' + (show1021 ? '1' : '0');
		if (show1021) {
			if (action20 != null) {
				updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
					action20.setTag(R.attr.valueTag, curStatus1);
					action20.setEnabled(true);
					action20.setOnClickListener(new CallClientClick());
					action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
					action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
					updateText(action20, R.string.ClientCaps);
				}
			}
			if (action22 != null) {
				updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
					action22.setTag(R.attr.valueTag, curStatus1);
					action22.setEnabled(true);
					action22.setOnClickListener(new EditDelayClick());
					updateText(action22, R.string.ArrivalTimeCaps);
				}
			}
		} else {
			if (action20 != null) {
				if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
					action20.setTag(R.attr.valueTag, curStatus1);
					updateVisibility(action20, View.GONE);
					action20.setEnabled(false);
					action20.setOnClickListener(null);
				}
			}
			if (action22 != null) {
				if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
					action22.setTag(R.attr.valueTag, curStatus1);
					action22.setVisibility(View.GONE);
					action22.setEnabled(false);
					action22.setOnClickListener(null);
				}
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				updateText(action1, R.string.InPlaceCaps);
				action1.setOnClickListener(new InPlaceClick());
			}
		}
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				updateVisibility(action2, View.VISIBLE);
				updateText(action2, R.string.ActionsCaps);
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			// accept button is shown only for a real order that is not yet accepted
			hide22 = acceptedOrRequestedCancel || TextUtils.isEmpty(currentOrderId) ||
                                        "0".equals(currentOrderId);
			// The accept button uses its own key with the hide flag, for example "MISSION_START-0"
			// while accept is still shown.
			curStatus1 = status + '-' + (hide22 ? '1' : '0');
			if (!curStatus1.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, curStatus1);
		        if(hide22) {
		            updateVisibility(action3, View.GONE);
		            action3.setOnClickListener(null);
		        } else {
		            updateVisibility(action3, View.VISIBLE);
		            updateText(action3, R.string.AcceptOrderCaps);
		            action3.setEnabled(true);
		            action3.setOnClickListener(new AcceptOrderClick());
		        }
			}
		}
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_PAUSE".equals(status) || "MISSION_PAUSE_1".equals(status)) {
		if (action20 != null) {
			if (!status.equals(action20.getTag(R.attr.valueTag))) {
				action20.setTag(R.attr.valueTag, status);
				updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				action20.setEnabled(true);
				action20.setOnClickListener(new CallClientClick());
				action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
				action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
				updateText(action20, R.string.ClientCaps);
			}
		}
		if (action22 != null) {
			if (!status.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, status);
				updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
				action22.setEnabled(true);
				action22.setOnClickListener(new OperatorQueryBtnClick());
				updateText(action22, R.string.OperatorCaps);
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				updateText(action1, R.string.DriveExclCaps);
				action1.setOnClickListener(new DriveClick(true));
			}
		}
		boolean enableAlarmButton = Preferences.alarmButton && DeviceInfo.hasGpsReceiver(mContext);
		// Both flags are appended without a separator, for example "MISSION_PAUSE_1-10" when more
		// buttons are on and the alarm button is off.
		String curStatus2 = status + '-' + (moreTabInfoButtons ? '1' : '0') + (enableAlarmButton ? '1' : '0');
		if (action2 != null) {
			if (!curStatus2.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, curStatus2);
				updateVisibility(action2, View.VISIBLE);
				if (moreTabInfoButtons && !enableAlarmButton) {
					updateText(action2, R.string.DoCancelCaps);
				} else {
					updateText(action2, R.string.ActionsCaps);
				}
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
		cancelListeningForAddAddressLocation();
	} else if ("MISSION_DO".equals(status) || (isDoWaiting = "MIS_DO_WAITING".equals(status))) {
		boolean isTypeTime = "1".equals(ApplicationContext.currentOrderType); 
		boolean disableMisDoWaiting = ApplicationContext.disableMisDoWaiting;
		String curStatus1 = status + '-' + (isTypeTime ? '1' : '0');

		if (action20 != null) {
			updateVisibility(action20, moreTabInfoButtons ? View.VISIBLE : View.GONE);
			if (!curStatus1.equals(action20.getTag(R.attr.valueTag))) {
			    // While disableMisDoWaiting is set, the tag is not stored. This branch then runs
			    // on every render and hides the button again after the line above made it visible.
			    if (!disableMisDoWaiting) {
					action20.setTag(R.attr.valueTag, curStatus1);
					action20.setEnabled(true);
			    	if (isDoWaiting) {
						action20.setOnClickListener(new CallClientClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(ApplicationContext.PHONE, null, null, null);
						action20.setPadding(action20PaddingLeft, action20.getPaddingTop(), action20PaddingRight, action20.getPaddingBottom());
						updateText(action20, R.string.ClientCaps);
			    	} else if (isTypeTime) {
			            action20.setOnClickListener(new EditAddPricesClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.AddPricesCaps);
					} else {
			            action20.setOnClickListener(new StartWaitClick());
						action20.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						action20.setPadding(action20PaddingLeftSrc, action20.getPaddingTop(), action20PaddingRightSrc, action20.getPaddingBottom());
						updateText(action20, R.string.StartWaitCaps);
			    	}
				} else
					updateVisibility(action20, View.GONE);
			}
		}
		if (action22 != null) {
			updateVisibility(action22, moreTabInfoButtons ? View.VISIBLE : View.GONE);
			if (!curStatus1.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, curStatus1);
				action22.setEnabled(true);
				if (isTypeTime) {
		            action22.setOnClickListener(new EditRouteClick());
					updateText(action22, R.string.RouteCaps);
				} else {
		            action22.setOnClickListener(new EditOrderClick());
					updateText(action22, R.string.EditOrderCaps);
				}
			}
		}
		if (action1 != null) {
			if (!status.equals(action1.getTag(R.attr.valueTag))) {
				action1.setTag(R.attr.valueTag, status);
				updateVisibility(action1, View.VISIBLE);
				if (isDoWaiting) {
					updateText(action1, R.string.DriveCaps);
					action1.setOnClickListener(new DriveClick(false));
				} else {
					updateText(action1, R.string.CompleteCaps);
					action1.setOnClickListener(new CompleteOrderClick());
				}
			}
		}
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				updateVisibility(action2, View.VISIBLE);
				updateText(action2, R.string.ActionsCaps);
				action2.setOnClickListener(new Action2Click());
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
	} else {
		if (action20 != null) {
			if (!status.equals(action20.getTag(R.attr.valueTag))) {
				action20.setTag(R.attr.valueTag, status);
				updateVisibility(action20, View.GONE);
				action20.setEnabled(false);
				action20.setOnClickListener(null);
			}
		}
		if (action22 != null) {
			if (!status.equals(action22.getTag(R.attr.valueTag))) {
				action22.setTag(R.attr.valueTag, status);
				updateVisibility(action22, View.GONE);
				action22.setEnabled(false);
				action22.setOnClickListener(null);
			}
		}
		if (action1 != null)
			updateVisibility(action1, View.GONE);
		if (action2 != null) {
			if (!status.equals(action2.getTag(R.attr.valueTag))) {
				action2.setTag(R.attr.valueTag, status);
				String currentOrderId = ApplicationContext.currentOrderId;
				// The message button appears only for a real order ID, meaning non-empty and not
				// "0".
				if (!TextUtils.isEmpty(currentOrderId) && !"0".equals(currentOrderId)) {
					updateVisibility(action2, View.VISIBLE);
					updateText(action2, R.string.MessageCaps);
					action2.setOnClickListener(new OperMessageClick());
				} else {
					updateVisibility(action2, View.GONE);
					action2.setOnClickListener(null);
				}
			}
		}
		if (action3 != null) {
			if (!status.equals(action3.getTag(R.attr.valueTag))) {
				action3.setTag(R.attr.valueTag, status);
				updateVisibility(action3, View.GONE);
				action3.setOnClickListener(null);
			}
		}
    	cancelListeningForAddAddressLocation();
    }
	
		boolean toHideTimers = true;
		long currentTimeSeconds = ApplicationContext.getTimestampSeconds();
		// A timestamp of 0 means the current time is unknown, and both timers are hidden.
		if (currentTimeSeconds != 0L) {
			if ("MISSION_START".equals(status) || "MISSION_START_A".equals(status)) {
				long startTime = ApplicationContext.currentOrderDriveStart;
				long endTime = ApplicationContext.currentOrderDriveEnd;
				if (startTime != 0L) {
					if (endTime != 0L && currentTimeSeconds <= endTime) {
						// Times are kept in seconds and passed in milliseconds. For example, a
						// drive window of 1000 to 1300 s with now at 1100 s becomes 1 100 000, 1
						// 000 000 and 1 300 000 ms.
						scheduleTimerBarTask(currentTimeSeconds * 1000L, startTime * 1000L, endTime * 1000L,
								R.string.willArriveInFmt, R.string.changeArrivalTimeExcl, false, TimerType.DRIVER);
					} else {
						// Once the arrival end has passed, or none is set, the bar gets fixed
						// values and its timer is stopped, leaving the change-arrival prompt.
						updateTimerBarAndText(100L, 0L, 100L, R.string.changeArrivalTimeExcl, 0);
						stopTimerBarTimer();
					}
					toHideTimers = false;
				}
			} else if ("MISSION_PAUSE_1".equals(status)) {
				long startTime = ApplicationContext.currentOrderWaitStart;
				if (startTime != 0L) {
					long endTime = ApplicationContext.currentOrderWaitEnd;
					// without a valid end the wait lasts 600 seconds
					if (endTime == 0L || endTime <= startTime)
						endTime = startTime + 600L;
					// For example, a wait starting at 5000 s with an end of 0 or 4900 runs to 5600
					// s.
					scheduleTimerBarTask(currentTimeSeconds * 1000L, startTime * 1000L, endTime * 1000L,
							R.string.freeWaitFmt, R.string.clientLateForFmt, true, TimerType.CLIENT);
					toHideTimers = false;
				}
			}
		}
		TextView timerText = mTimerText;
		ProgressBar timerBar = mTimerBar;
		if (toHideTimers) {
			stopTimerBarTimer();
			if (timerText != null) {
				updateVisibility(timerText, View.GONE);
				updateText(timerText, "");
			}
			if (timerBar != null) {
				updateVisibility(timerBar, View.GONE);
				// The bar is reset so the next timer shown does not start from old progress. The
				// check skips the call when progress is already 0.
				if (timerBar.getProgress() != 0)
					timerBar.setProgress(0);
			}
		} else {
			if (timerBar != null)
				updateVisibility(timerBar, View.VISIBLE);
			if (timerText != null)
				updateVisibility(timerText, View.VISIBLE);
		}
	}
}

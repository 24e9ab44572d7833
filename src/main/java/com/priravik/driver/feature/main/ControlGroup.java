/*
 * Layout holding a divider, a progress container and a panel container, with panels chosen from
 * AppState. updatePanel destroys the current panel and builds a new one. A shared intercity order
 * status takes priority; otherwise the panel follows missionState. The divider is shown only when
 * a panel exists. updateProgressPanel shows, refreshes or hides one reused ProgressPanel based on
 * AppState.progressPanel. Nothing here observes AppState, so callers must call these methods after
 * the state changes.
 */
package com.priravik.driver.feature.main;

import panels.OrderPanel;
import panels.Panel;
import panels.PausePanel;
import panels.ProgressPanel;
import panels.StartPanel;
import panels.WaitingPanel;

import delivery.DeliveryPanel;

import basic.DefaultPanel;

import intercity.SharedIntercityPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.remote.dto.UpdateExResponse;

import design.R;

import dimens.DimensionUtils;

import appstate.AppState;

/**
 * Containers for {@link OrderPanel}, {@link WaitingPanel} and {@link DeliveryPanel}
 */
public final class ControlGroup extends LinearLayout {

    private final View divider;
    private final ViewGroup panelContainer;
    private final ViewGroup progressContainer;
    /**
     * Null when missionState is null or unrecognised, and no panel is shown then.
     */
    @Nullable
    private Panel currentPanel;
    /**
     * One instance is reused for every progress update instead of being recreated.
     */
    private final ProgressPanel progressPanel = new ProgressPanel();

    public ControlGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    public ControlGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children are added in a fixed order, divider, progress container, panel container, and
        // that order sets their order in the layout.
        divider = new View(context);
        divider.setBackgroundColor(context.getColor(R.color.divider));
        ViewGroup.LayoutParams dividerLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(context, 1));
        divider.setLayoutParams(dividerLayoutParams);
        addView(divider);

        progressContainer = new LinearLayout(context);
        progressContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(progressContainer);

        panelContainer = new LinearLayout(context);
        panelContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(panelContainer);
    }

    @Nullable
    private Panel createPanel() {
        String missionState = AppState.missionState;
        // A null mission state gives no panel, which makes updatePanel hide the divider.
        if (missionState == null) {
            return null;
        }
        Panel panel;
        switch (missionState) {
            case "MISSION_START": {
                // MISSION_START and COURIER_SET pick their panel the same way: DeliveryPanel in
                // courier mode, otherwise DefaultPanel.
                if (AppState.courierMode)
                    panel = new DeliveryPanel(panelContainer);
                else
                    panel = new DefaultPanel(panelContainer);
                break;
            }
            case "MISSION_PAUSE": {
                panel = new PausePanel(panelContainer);
                break;
            }
            // MISSION_PAUSE_1, PICKUP_PACKAGE and DELIVERY_ATTEMP all map to StartPanel.
            case "MISSION_PAUSE_1": {
                panel = new StartPanel(panelContainer);
                break;
            }
            // Both states fall through to the same OrderPanel.
            case "MISSION_DO":
            case "MIS_DO_WAITING": {
                panel = new OrderPanel(panelContainer);
                break;
            }
            case "DRIVER_WAIT_ARE": {
                panel = new WaitingPanel(panelContainer);
                break;
            }
            case "DELIVERY": {
                panel = new DeliveryPanel(panelContainer);
                break;
            }
            case "PICKUP_PACKAGE": {
                panel = new StartPanel(panelContainer);
                break;
            }
            case "COURIER_SET":
                if (AppState.courierMode)
                    panel = new DeliveryPanel(panelContainer);
                else
                    panel = new DefaultPanel(panelContainer);
                break;
            // Both courier states fall through to PausePanel, which MISSION_PAUSE also uses.
            case "COURIER_ORIGIN":
            case "COURIER_DEST":
                panel = new PausePanel(panelContainer);
                break;
            case "DELIVERY_ATTEMP": {
                panel = new StartPanel(panelContainer);
                break;
            }
            // Any unlisted state gives null, so no panel is shown.
            default:
                panel = null;
        }

        return panel;
    }

    public void updatePanel() {
        // The old panel is destroyed first, even if no new panel will replace it.
        if (null != currentPanel) {
            currentPanel.destroy();
        }

        UpdateExResponse.Status status = AppState.orderStatus;
        // This check runs before missionState. Example: a shared intercity status with
        // missionState "DELIVERY" yields SharedIntercityPanel, not DeliveryPanel.
        if (status != null && status.isSharedIntercityOrder()) {
            currentPanel = new SharedIntercityPanel(panelContainer);
        } else {
            currentPanel = createPanel();
        }

        boolean visible = false;
        if (null != currentPanel) {
            currentPanel.show();
            visible = true;
        }

        // GONE, rather than INVISIBLE, also frees the divider's space when no panel is shown.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean hasActivePanel() {
        // False when there is no panel; otherwise the panel decides whether it is active.
        return currentPanel != null && currentPanel.isActive();
    }

    public void updateProgressPanel() {
        UpdateExResponse.ProgressStatusPanel progressStatusPanel = AppState.progressPanel;
        if (progressStatusPanel != null && progressStatusPanel.isCorrectStatus()) {
            // The isShown guard makes show run only once, so the panel is not added to the
            // container again on later updates.
            if (!progressPanel.isShown()) {
                progressPanel.show(progressContainer, getContext());
            }
            progressPanel.update(progressStatusPanel);
        } else {
            // Hides the panel when AppState has no progress data or its status is not correct.
            progressPanel.hide();
        }
    }
}

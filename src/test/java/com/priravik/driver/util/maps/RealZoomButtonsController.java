package com.priravik.driver.util.maps;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of ZoomButtonsController empties its constructor, so the zoom controls
 * are never made and osmdroid's MapView.setTileSource (checkZoomButtons) throws a
 * NullPointerException. This shadow replaces it and lets the framework class run as it is.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
}

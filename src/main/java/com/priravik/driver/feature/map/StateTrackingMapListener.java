/*
 * Wraps a caller's MapEventListener so the owning BaseMapView learns what the map is doing. Idle,
 * moved and stable callbacks first stamp the view's mapState with the current time and that state,
 * then forward; clicks pass through unchanged. Instances are created only within this package, by
 * BaseMapView.setMapEventListener.
 */
package com.priravik.driver.feature.map;

import mapcore.MapIdleState;
import mapcore.MapMovedState;
import mapcore.MapStableState;

import kotlin.Pair;

import com.carto.ui.MapClickInfo;
import com.carto.ui.MapEventListener;

public final class StateTrackingMapListener extends MapEventListener {
   final MapEventListener listener;
   final BaseMapView view;

   StateTrackingMapListener(MapEventListener listener, BaseMapView view) {
      super();
      this.listener = listener;
      this.view = view;
   }

   @Override
   public void onMapClicked(MapClickInfo mapClickInfo) {
      this.listener.onMapClicked(mapClickInfo);
   }

   @Override
   public void onMapIdle() {
      BaseMapView.setMapState(this.view, new Pair<>(System.currentTimeMillis(), MapIdleState.INSTANCE));
      this.listener.onMapIdle();
   }

   @Override
   public void onMapMoved() {
      // This timestamp is where the view's poll measures its 200 ms quiet period from.
      BaseMapView.setMapState(this.view, new Pair<>(System.currentTimeMillis(), MapMovedState.INSTANCE));
      this.listener.onMapMoved();
   }

   @Override
   public void onMapStable() {
      BaseMapView.setMapState(this.view, new Pair<>(System.currentTimeMillis(), MapStableState.INSTANCE));
      this.listener.onMapStable();
   }
}

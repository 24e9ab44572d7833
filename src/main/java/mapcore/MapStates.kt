package mapcore

// The map camera's states as its listener reports them (BaseMapView builds its interaction state from them).
/** no map event yet */
object MapInitialState

/** the camera is moving */
object MapMovedState

/** the camera stopped and the visible map is complete */
object MapStableState

/** the map has nothing left to do */
object MapIdleState

/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): a style's transition (nothing is drawn, so it is only kept). */
package org.maplibre.android.style.layers;

public class TransitionOptions {
	private final long duration, delay;
	private final boolean enablePlacementTransitions;

	public TransitionOptions(long duration, long delay, boolean enablePlacementTransitions) {
		this.duration = duration;
		this.delay = delay;
		this.enablePlacementTransitions = enablePlacementTransitions;
	}

	public long getDuration() {
		return duration;
	}

	public long getDelay() {
		return delay;
	}
}

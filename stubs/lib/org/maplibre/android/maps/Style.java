/* Stand-in for the MapLibre Android SDK (org.maplibre, native code that cannot run on the JVM): the map's style: the images the code adds, kept by name (no layers are drawn). */
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import java.util.HashMap;
import java.util.Map;
import org.maplibre.android.style.layers.TransitionOptions;

public class Style {
	private final Map<String, Bitmap> images = new HashMap<>();
	private TransitionOptions transition;

	Style() {
	}

	public void addImage(String name, Bitmap image) {
		images.put(name, image);
	}

	public Bitmap getImage(String name) {
		return images.get(name);
	}

	public void setTransition(TransitionOptions transition) {
		this.transition = transition;
	}

	public TransitionOptions getTransition() {
		return transition;
	}

	public interface OnStyleLoaded {
		void onStyleLoaded(Style style);
	}

	/** A style to load (the stand-in's is empty: no tiles are drawn). */
	public static class Builder {
	}
}

/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): the vector
 * elements a layer shows, kept in memory. */
package com.carto.datasources;

import com.carto.projections.Projection;
import com.carto.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.List;

public class LocalVectorDataSource {
	private final Projection projection;
	private final List<VectorElement> elements = new ArrayList<>();

	public LocalVectorDataSource(Projection projection) {
		this.projection = projection;
	}

	public Projection getProjection() {
		return projection;
	}

	public void add(VectorElement element) {
		elements.add(element);
	}

	public boolean remove(VectorElement element) {
		return elements.remove(element);
	}

	public void clear() {
		elements.clear();
	}

	public List<VectorElement> getAll() {
		return new ArrayList<>(elements);
	}
}

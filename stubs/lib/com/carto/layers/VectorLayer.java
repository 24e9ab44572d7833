/* Stand-in for the Carto Mobile SDK (com.carto, native code that can't run on the JVM): a layer of
 * vector elements (markers) from its data source. */
package com.carto.layers;

import com.carto.datasources.LocalVectorDataSource;

public class VectorLayer extends Layer {
	private final LocalVectorDataSource dataSource;

	public VectorLayer(LocalVectorDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public LocalVectorDataSource getDataSource() {
		return dataSource;
	}
}

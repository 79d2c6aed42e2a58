package de.cm.osm2po.routing;

/**
 * Where a traversal may stop: the target vertex.
 */
public class RouterConstraints {

	private final int targetId;

	public RouterConstraints(int targetId) {
		this.targetId = targetId;
	}

	public int getTargetId() {
		return this.targetId;
	}
}

package de.cm.osm2po.primitives;

/**
 * A bean: writes and reads the var it wraps.
 */
public class VarBean implements Var<VarBean> {

	private final Var<?> var;

	public VarBean(Var<?> var) {
		this.var = var;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		this.var.writeToStream(outStream);
	}

	@Override
	public VarBean readFromStream(InStream inStream) {
		this.var.readFromStream(inStream);
		return this;
	}
}

/*
 * A Config that passes its type byte to the superclass and carries a further Config in a public
 * final field.
 */
package app.metrics;

public class WrappedSource extends Config {

	public final Config wrapped;

	public WrappedSource(byte type, Config wrapped) {
		super(type);
		this.wrapped = wrapped;
	}

}

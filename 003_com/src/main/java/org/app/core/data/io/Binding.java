package org.app.core.data.io;

/**
 * Public class with no methods, holding a State, an AccessMode and an int size as package-visible
 * fields.
 */
public class Binding {
	State state;
	AccessMode accessMode;
	int size;
}

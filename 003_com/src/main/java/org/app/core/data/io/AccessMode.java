/*
 * Package-private enum with exactly two constants, READ and WRITE, for an access direction.
 */
package org.app.core.data.io;

enum AccessMode {
	READ, WRITE
}

/*
 * Package-private class with no methods, holding an Owner, six int fields and a long timestamp.
 */
package org.app.core.data.io;

import org.app.core.data.Owner;

class Record {
	Owner owner;
	int count;
	int offset;
	int length;
	long timestamp;
	int index;
	int limit;
	int retries;
}

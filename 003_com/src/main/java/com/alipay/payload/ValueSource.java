/*
 * Single-method contract for anything that can supply a value on demand.
 */
package com.alipay.payload;

public interface ValueSource {
	public Object getValue();
}

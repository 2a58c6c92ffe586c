/*
 * Contract for objects that take a value through setValue and then render it as bytes through
 * toBytes.
 */
package com.alipay.payload;

public interface Codec {
	public void setValue(Object value);
	
	public byte [] toBytes();
}

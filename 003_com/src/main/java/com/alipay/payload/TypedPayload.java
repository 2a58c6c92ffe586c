/*
 * Abstract ValueSource base that holds raw bytes together with the reflective Type they are meant
 * to produce.
 */
package com.alipay.payload;

import java.lang.reflect.Type;

abstract public class TypedPayload implements ValueSource{
	protected byte [] data;
	protected Type type;
	
	public TypedPayload(Type t,byte [] d){
		type = t;
		data = d;
	}
}

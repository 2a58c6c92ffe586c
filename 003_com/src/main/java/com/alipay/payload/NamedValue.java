/*
 * Abstract Codec base that holds a key and its value, both set by the constructor.
 */
package com.alipay.payload;

public abstract class NamedValue implements Codec{
		protected String key;
		protected Object value;
		
		public NamedValue(String k,Object v){
			key = k;
			value = v;
		}
}

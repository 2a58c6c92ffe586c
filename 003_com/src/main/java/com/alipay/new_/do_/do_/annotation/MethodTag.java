/*
 * Method annotation carrying one required string value, kept at run time for reflective lookup.
 */
package com.alipay.new_.do_.do_.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodTag {
	String value();
}

/*
 * Method annotation with no members, kept at run time so reflection can detect it on a method.
 */
package com.alipay.new_.do_.do_.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MarkerAnnotation {
}

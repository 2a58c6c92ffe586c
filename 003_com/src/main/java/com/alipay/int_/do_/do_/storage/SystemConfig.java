/*
 * Reads a JVM system property by key; when the property is blank or cannot be read, it falls back
 * to PathHelper.resolvePath on a ".SystemConfig" subpath.
 */
package com.alipay.int_.do_.do_.storage;

import com.alipay.util.CommonUtils;

import java.io.File;

public final class SystemConfig {
	
	public static String getSystemProperty(String key){
		String value = "";
		try{
			value = System.getProperty(key);
		}catch(Throwable e){
			
		}
		if(CommonUtils.isBlank(value)){
			value = PathHelper.resolvePath(".SystemConfig" + File.separator + key);
		}
		return value;
	}
}

/*
 * Stores and reads string settings in a named SharedPreferences file. Each value is encrypted with
 * CryptoUtil under CryptoUtil.getKey() before saving and decrypted on read. Both methods hold the
 * class lock and swallow every error.
 */
package com.alipay.int_.do_.do_.storage;

import android.content.Context;

import com.alipay.util.CommonUtils;
import com.alipay.util.digest.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
	
	//读取配置并解密
	public static String readConfig(Context context, String cfgName, String key){
		synchronized(ConfigStore.class){
			if((context == null) || CommonUtils.isBlank(cfgName) || CommonUtils.isBlank(key)){
				return null;
			}
			String res = null;
			try{
				// readConfig returns null when an argument is blank, when the key is missing, or
				// when decryption throws.
				String encrypt = PrefsHelper.getString(context, cfgName, key, "");
				if(!CommonUtils.isBlank(encrypt)){
					res = CryptoUtil.decrypt(CryptoUtil.getKey(), encrypt);
				}
			}catch(Throwable e){
				
			}
			return res;
		}
	}
	
	
	public static void saveConfig(Context context, String cfgName ,String key, String value){
		synchronized(ConfigStore.class){
			if(CommonUtils.isBlank(cfgName) || CommonUtils.isBlank(key) || (context == null)){
				return;
			}
			try{
				//加密
				String encrypt = CryptoUtil.encrypt(CryptoUtil.getKey(), value);
				Map<String,String> map = new HashMap<String,String>();
				map.put(key, encrypt);
				PrefsHelper.putStrings(context, cfgName, map);
			}catch(Throwable e){
				
			}
		}
	}
}

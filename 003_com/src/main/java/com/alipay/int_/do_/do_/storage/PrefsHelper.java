/*
 * Thin access to private-mode SharedPreferences by file name: one string read with a default, and
 * a batch write of a map.
 */
package com.alipay.int_.do_.do_.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public final class PrefsHelper {
	
	public static String getString(Context context, String name, String key, String defValue){
		SharedPreferences shp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return shp.getString(key, defValue);
	}
	
	public static void putStrings(Context context, String name, Map<String, String> datas){
		SharedPreferences shp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		if(editor != null){
			Iterator<String> it = datas.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				String val = datas.get(key);
				editor.putString(key, val);
			}
			// All entries go into one editor and are written by a single synchronous commit, so
			// the whole batch is stored together.
			editor.commit();
		}
	}
}

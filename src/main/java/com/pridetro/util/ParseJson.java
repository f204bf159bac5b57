/*
 * Turns a JSON string into an object of a given class through one lazily created Gson, returning
 * null for null, empty or failing input.
 */
package com.pridetro.util;

import com.google.gson.Gson;

public class ParseJson {
	
private static Gson gson=null;
	
	private static Gson getGson(){
		if(gson==null){
			gson=new Gson();
		}
		return gson;
	}
	
	public static <T> T json2Object(String jsonString, Class<T> cls) {
		T result=null;
		try {
			if (jsonString != null && !"".equals(jsonString)) {
				result = getGson().fromJson(jsonString, cls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}

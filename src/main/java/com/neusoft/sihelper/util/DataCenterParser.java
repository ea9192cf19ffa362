/*
 * Turns a JSON reply into a nested map and reads fixed paths out of it: a numeric code and a
 * message title and detail under "header", a parameters map under "body", and row lists under
 * body.dataStores.<store>.rowSet.primary. Each constructor parses once into the private map, and
 * every getter then walks that map. When parsing fails the map stays null, and the getters fall
 * back to -1, an empty string, an empty map or list, or null for the one-argument getRowData.
 */
package com.neusoft.sihelper.util;

import android.util.Log;

import framework.utilBase.JsonHandleHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterParser {
	
    /**
     * Null when the input was not a valid JSON object.
     */
    private  Map<String, Object> map = null;
    
    public DataCenterParser(String data){
    	map = Parse(data);
    }
    
    public DataCenterParser(byte[] data){
    	map = Parse(data);
    }
    
	public int getAppCode(){
		int appCode = -1;
		if (map != null){
			// Going through String.valueOf lets the code be stored either as a number or as text,
			// so 200 and "200" both give 200; this method expects the header key to be present.
			appCode =  Integer.valueOf(String.valueOf(((HashMap<String, Object>) map.get("header")).get("code")));
		}
		return appCode;
	}
	
	
	public String getMessageTitle(){
		String title = "";
		if (map != null){
			title = (String) ((HashMap<String, Object>) ((HashMap<String, Object>) map.get("header")).get("message")).get("title");
		}
		return title;
	}
	
	
	public String getMessageDetail(){
		String detail = "";
		if (map != null){
			detail = (String) ((HashMap<String, Object>) ((HashMap<String, Object>) map.get("header")).get("message")).get("detail");
		}
		return detail;
	}
	
	
	public Map<String, Object> getParameters(){
		Map<String, Object> hashMap = new HashMap<String, Object>();
		if (map != null){
			// Returns whatever the parameters entry holds, so the result is null when body has no
			// such key, even though the default is an empty map.
			hashMap =  (Map<String, Object>) ((HashMap<String, Object>) map.get("body")).get("parameters");//得到parameters
		}
		return hashMap;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<HashMap<String, Object>> getRowData(){
		ArrayList<HashMap<String, Object>> rowData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		
		if (map != null){
			//得到dataStores
			tempMap = (HashMap) ((HashMap<String, Object>) map.get("body")).get("dataStores");
			// An empty dataStores leaves the empty list; otherwise the fixed store name rowDatas
			// is read.
			if(!tempMap.isEmpty()){
				//得到rowDatas
				tempMap = (HashMap) tempMap.get("rowDatas");
				if(!tempMap.isEmpty()){
					rowData = (ArrayList<HashMap<String, Object>>) ((HashMap) tempMap.get("rowSet")).get("primary");
				}
			}
		}
		return rowData;
	}
	
	
	@SuppressWarnings({  "rawtypes", "unchecked" })
	public ArrayList<HashMap<String, Object>> getRowData1(String datasName){
		ArrayList<HashMap<String, Object>> rowData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		
		if (map != null){
			//得到dataStores
			tempMap = (HashMap) ((HashMap<String, Object>) map.get("body")).get("dataStores");
			if(!tempMap.isEmpty()){			
				// Same walk as getRowData() but with a store name chosen by the caller, checking
				// each level for emptiness before going deeper.
				tempMap = (HashMap) tempMap.get(datasName);
				if(!tempMap.isEmpty()){
					tempMap= (HashMap) tempMap.get("rowSet");
					if(!tempMap.isEmpty()){
						rowData = (ArrayList<HashMap<String, Object>>) tempMap.get("primary");
					}
		        }
					
			}
		}
		return rowData;
	}
	
	
	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String, Object>> getRowData(String storeName){
		// Unlike the other row getters, this one starts from null and makes no emptiness checks,
		// so callers must handle a null result and pass a store name that exists.
		ArrayList<HashMap<String, Object>> rowData = null;
		HashMap<String, Object> tempMap = null;
		
		if (map != null)
		{
			//得到dataStores
			tempMap = (HashMap<String, Object>) ((HashMap<String, Object>) map.get("body")).get("dataStores");
			
			rowData = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) ((HashMap<String, Object>) tempMap.get(storeName)).get("rowSet")).get("primary");
			
		}
		
		return rowData;
	}
	
	
	public static Map<String, Object> Parse(byte[] data) {
		Map<String, Object> parMap = null;
		
		try {
			// The bytes are decoded as UTF-8 and the text is logged before parsing.
			String revedData = new String(data,"UTF-8");
    		Log.d("JOSNStringParser", revedData);
    		//把返回的数据解析成jsonObject对象
    		try {
    			
    			JSONObject jsonObj;
    			
				jsonObj = new JSONObject(revedData);
				try {
					//jsonObject对象里的所有数据对应到Map中
					parMap = JsonHandleHelper.toMap(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return parMap;
	}
	
	public static Map<String, Object> Parse(String data) {
		Map<String, Object> parMap = null;
		
		JSONObject jsonObj;
    			
		try {
					
			// Same conversion as the byte version, but without decoding or logging.
			jsonObj = new JSONObject(data);
			
			try {
				//jsonObject对象里的所有数据对应到Map中
    			parMap = JsonHandleHelper.toMap(jsonObj);
    		} catch (JSONException e) {
    			e.printStackTrace();
	    	}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 

    	return parMap;
	}
}

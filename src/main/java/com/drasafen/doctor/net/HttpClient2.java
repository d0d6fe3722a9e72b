/*
 * Builds a request of the form {"o": op, "p": {k1: v1, …}} from an array of alternating keys and
 * values and hands it to HttpHelper.request. Any exception, including an odd-length array, or a
 * null reply yields an empty JSONObject, so callers never get null. Example: {"a","1","b","2"}
 * sends p = {"a":"1","b":"2"}.
 */
package com.drasafen.doctor.net;

import com.drasafen.doctor.data.HttpHelper;

import org.json.JSONObject;

/**
 * 包装服务器请求
 */
public class HttpClient2 {
	
	/**
	 * 初始化请求:发送请求到服务器
	 * 操作名，之后按各个参数顺序写入参数(键值对成对出现)
	 * 失败时返回空的JSONObject
	 */
	public static JSONObject request(String op, String[] params){
		JSONObject req = new JSONObject();						//请求数据
		JSONObject retJ;										//服务器返回数据
		JSONObject par = new JSONObject();						//请求中包含的params数据
		int i = 0;
		try {
			while(i < params.length){
				if (i+1 >= params.length){						//判断是否为成对出现的参数(键值对)
					throw new ArrayIndexOutOfBoundsException("传入的数组元素个数需成对出现");
				}
				par.put(params[i], params[i+1]);				//数据参数成对出现
				i += 2;
			}
			req.put("o", op);									//参数o的值：操作名词
			req.put("p", par);									//参数p的值：参数键值对
			retJ = HttpHelper.request(req);
		} catch (Exception e) {
			e.printStackTrace();
			retJ = null;
		}	
		return (retJ==null)? new JSONObject() : retJ;
	}
}

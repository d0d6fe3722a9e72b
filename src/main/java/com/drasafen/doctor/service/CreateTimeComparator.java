/*
 * Sorts JSON objects by their "createtime" values compared as strings, so the order is character
 * by character. A missing key reads as an empty string and sorts first.
 */
package com.drasafen.doctor.service;

import java.util.Comparator;

import org.json.JSONObject;

final class CreateTimeComparator implements Comparator{
	public int compareCreateTime(JSONObject jsonObject1, JSONObject jsonObject2){
		String createTime1 = jsonObject1.optString("createtime");
		String createTime2 = jsonObject2.optString("createtime");
		return  createTime1.compareTo(createTime2);
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareCreateTime((JSONObject) lhs, (JSONObject)rhs);
	}
}

/*
 * Serves fixed sample patient records and lab results as org.json arrays, parsed from JSON text
 * held in static string fields. Each field wraps its rows in an object under the key "list".
 * getPatientRecordGroups parses the four batch strings in order into one list of arrays, and
 * getLabResults parses the lab string into a single array. Both methods parse again on every call,
 * so each caller gets new objects, and neither method changes shared state. Parse failures are
 * only printed, and the caller gets a partial list or null.
 */
package com.drasafen.doctor.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class PatientDataSource {

	/**
	 * Returns a raw List whose elements are JSONArray objects, one per batch, so callers must cast
	 * each element back to JSONArray. On full success the list has four arrays of three records
	 * each: index 0 is batch 1 and index 3 is batch 4.
	 */
	public static List getPatientRecordGroups(){

		// Created before the try, so the method returns a list even when parsing fails partway.
		List allRecords = new ArrayList();

		// One try block covers all four batches, so the first failure skips every batch after it.
		// For example, if batch 3 failed to parse, the result would hold only the arrays for
		// batches 1 and 2.
		try {
			JSONObject jsonObject = new JSONObject(patientRecordsBatch1);
			// The value under "list" is read back as text and parsed a second time into a
			// standalone JSONArray, which is what gets stored.
			allRecords.add(new JSONArray(jsonObject.getString("list")
					.toString()));

			// The order of these calls sets the list index of each batch, which callers rely on to
			// find a group.
			JSONObject jsonObject2 = new JSONObject(patientRecordsBatch2);
			allRecords.add(new JSONArray(jsonObject2.getString("list")
					.toString()));
			JSONObject jsonObject3 = new JSONObject(patientRecordsBatch3);
			allRecords.add(new JSONArray(jsonObject3.getString("list")
					.toString()));
			JSONObject jsonObject4 = new JSONObject(patientRecordsBatch4);
			allRecords.add(new JSONArray(jsonObject4.getString("list")
					.toString()));

		} catch (JSONException e) {

			// The exception is printed and swallowed, so the caller sees no error, only a shorter
			// list.
			e.printStackTrace();
		}

		// Never null: the result is either all four groups or only those parsed before the
		// failure.
		return allRecords;

	}

	/**
	 * Returns one JSONArray of lab rows, each with lab_name, lab_value and lab_rvalue, or null if
	 * parsing fails.
	 */
	public static JSONArray getLabResults(){
		// Stays null unless the parse below succeeds, so callers must check for null before
		// reading rows.
		JSONArray array=null;
		try {
			JSONObject jsonObject = new JSONObject(labResultsJson);
			 // Uses the same read-and-reparse step as the patient batches, applied to the single
			 // lab string.
			 array = new JSONArray(jsonObject.getString("list").toString());

		} catch (JSONException e) {
			// The failure is only printed, and the null above is what reaches the caller.
			e.printStackTrace();

		}

		// Either a fully parsed array or null; a partial array is never returned.
		return array;
	}

	private static String patientRecordsPrimary="{"+"\"list\":["
			//1
			+ "{\"pt_id\":\"1\", \"pt_name\":\"张伟\", \"pt_age\":\"25岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010001\", \"pt_number\":\"218473\", \"pt_phone\":\"13800000001\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//2
			+ "{\"pt_id\":\"1\", \"pt_name\":\"刘芳\", \"pt_age\":\"25岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010002\", \"pt_number\":\"218474\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//3
			+ "{\"pt_id\":\"1\", \"pt_name\":\"赵强\", \"pt_age\":\"20岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010003\", \"pt_number\":\"218342\", \"pt_phone\":\"13800000003\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", },"
			//4
			+ "{\"pt_id\":\"2\", \"pt_name\":\"钱进\", \"pt_age\":\"50岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010004\", \"pt_number\":\"2183423\", \"pt_phone\":\"13800000004\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//5
			+ "{\"pt_id\":\"2\", \"pt_name\":\"吴昊\", \"pt_age\":\"26岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010005\", \"pt_number\":\"218441\", \"pt_phone\":\"13800000005\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//6.
			+ "{\"pt_id\":\"2\", \"pt_name\":\"郑浩\", \"pt_age\":\"23岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010006\", \"pt_number\":\"218442\", \"pt_phone\":\"13800000006\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//7
			+ "{\"pt_id\":\"3\", \"pt_name\":\"冯丽\", \"pt_age\":\"30岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010007\", \"pt_number\":\"218432\", \"pt_phone\":\"13800000007\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//8.
			+ "{\"pt_id\":\"3\", \"pt_name\":\"何平\", \"pt_age\":\"26岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010008\", \"pt_number\":\"212473\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//9
			+ "{\"pt_id\":\"3\", \"pt_name\":\"许文博\", \"pt_age\":\"25岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010009\", \"pt_number\":\"212472\", \"pt_phone\":\"13800000008\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", },"
			//10
			+ "{\"pt_id\":\"4\", \"pt_name\":\"黄志远\", \"pt_age\":\"20岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010010\", \"pt_number\":\"212422\", \"pt_phone\":\"13800000001\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//11
			+ "{\"pt_id\":\"4\", \"pt_name\":\"马丽华\", \"pt_age\":\"40岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010011\", \"pt_number\":\"215432\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }, "
			//12
			+ "{\"pt_id\":\"4\", \"pt_name\":\"马立新\", \"pt_age\":\"23岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010009\", \"pt_number\":\"215433\", \"pt_phone\":\"13800000008\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\", }"


			+ "]}";



	/**
	 * First group of three records. Each record has pt_name, pt_age, pt_sex, pt_id, pt_number,
	 * pt_phone and pt_MedicalHistory, all as JSON strings. This means pt_age is text with a
	 * trailing character, not a number, and must be stripped before any numeric use.
	 */
	private static String patientRecordsBatch1 = "{"+"\"list\":["
			//1
			+ "{\"pt_name\":\"张伟\", \"pt_age\":\"25岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010001\", \"pt_number\":\"218473\", \"pt_phone\":\"13800000001\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//2
			+ "{\"pt_name\":\"刘芳\", \"pt_age\":\"25岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010002\", \"pt_number\":\"218474\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//3
			+ "{\"pt_name\":\"赵强\", \"pt_age\":\"20岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010003\", \"pt_number\":\"218342\", \"pt_phone\":\"13800000003\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}"
			+ "]}";
	/**
	 * Second group of three records with the same keys as the first. getPatientRecordGroups places
	 * it at list index 1.
	 */
	private static String patientRecordsBatch2 = "{"+"\"list\":["
			//4
			+ "{\"pt_name\":\"钱进\", \"pt_age\":\"50岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010004\", \"pt_number\":\"2183423\", \"pt_phone\":\"13800000004\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//5
			+ "{\"pt_name\":\"吴昊\", \"pt_age\":\"26岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010005\", \"pt_number\":\"218441\", \"pt_phone\":\"13800000005\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//6.
			+ "{\"pt_name\":\"郑浩\", \"pt_age\":\"23岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010006\", \"pt_number\":\"218442\", \"pt_phone\":\"13800000006\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}"
			+ "]}";
	/**
	 * Third group of three records with the same keys, placed at list index 2.
	 */
	private static String patientRecordsBatch3 = "{"+"\"list\":["
			//7
			+ "{\"pt_name\":\"冯丽\", \"pt_age\":\"30岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010007\", \"pt_number\":\"218432\", \"pt_phone\":\"13800000007\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//8.
			+ "{\"pt_name\":\"何平\", \"pt_age\":\"26岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010008\", \"pt_number\":\"212473\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//9
			+ "{\"pt_name\":\"许文博\", \"pt_age\":\"25岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010009\", \"pt_number\":\"212472\", \"pt_phone\":\"13800000008\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}"
			+ "]}";
	/**
	 * Fourth and last group of three records, placed at list index 3. Its pt_number values are
	 * longer than those in the earlier groups, so code that assumes a fixed width for that field
	 * would not fit these rows.
	 */
	private static String patientRecordsBatch4 = "{"+"\"list\":["
			//10
			+ "{\"pt_name\":\"黄志远\", \"pt_age\":\"20岁\", \"pt_sex\":\"男\", \"pt_id\":\"110000199001010010\", \"pt_number\":\"212422\", \"pt_phone\":\"13800000001\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//11
			+ "{\"pt_name\":\"郭婷婷\", \"pt_age\":\"36岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010012\", \"pt_number\":\"20130913\", \"pt_phone\":\"13800000002\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}, "
			//12
			+ "{\"pt_name\":\"罗敏\", \"pt_age\":\"60岁\", \"pt_sex\":\"女\", \"pt_id\":\"110000199001010013\", \"pt_number\":\"20131010\", \"pt_phone\":\"13800000008\", \"pt_MedicalHistory\":\"锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折,锁骨骨折，肩关节脱位，肩关节脱位，肱骨干骨折，肱骨外科劲骨骨折\"}"

			+ "]}";

	/**
	 * Five lab rows, all values as strings. lab_value holds a decimal number as text. lab_rvalue
	 * holds a low-high range joined by a hyphen, and some entries end in unit letters such as pg
	 * or fL. Code that splits the range on the hyphen must therefore strip trailing letters before
	 * parsing the upper bound as a number.
	 */
	private static  String labResultsJson="{"+"\"list\":["
				+ "{\"lab_name\":\"血小板分布情况\", \"lab_value\":\"16.5\", \"lab_rvalue\":\"15.0-17.5\"}, "
				+ "{\"lab_name\":\"嗜碱性粒细胞\", \"lab_value\":\"0.01\", \"lab_rvalue\":\"0.02-0.05\"}, "
				+ "{\"lab_name\":\"白细胞计数\", \"lab_value\":\"4.79\", \"lab_rvalue\":\"4.0-10.01E6\"}, "
				+ "{\"lab_name\":\"平均血红蛋白个数\", \"lab_value\":\"28.3\", \"lab_rvalue\":\"27.0-32.0pg\"}, "
				+ "{\"lab_name\":\"平均血小板\", \"lab_value\":\"14.2\", \"lab_rvalue\":\"7.5-12/5fL\"}"
				+"]}";
}

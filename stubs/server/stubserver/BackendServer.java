/*
 * Stand-in for the app's backend server (the doctor app's HTTP JSON service, which cannot be had).
 * A small working replacement on the JDK HttpServer, bound to 127.0.0.1: POST /api takes
 * {"o": op, "p": {params}} and answers {"code", "msg", "data"}; GET /files/... serves the update
 * file and uploaded head images. Seed data comes from seed.json beside this file; state is kept
 * in memory for as long as the server runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {

	private static final String SEED = "seed.json";
	private static final String UNGROUPED = "未分组";

	private final HttpServer server;
	private final JSONObject version;
	private final List<JSONObject> doctors;
	private final List<JSONObject> groups;
	private final List<JSONObject> patients;
	private final List<JSONObject> followups;
	private final List<JSONObject> records;
	private final List<JSONObject> evaluations;
	private final List<JSONObject> relations;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private long nextId = 10000;

	/** A refused request: its code and Chinese message go back to the app. */
	private static class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private BackendServer(int port, JSONObject seed) throws IOException, JSONException {
		version = seed.getJSONObject("version");
		doctors = list(seed, "doctors");
		groups = list(seed, "groups");
		patients = list(seed, "patients");
		followups = list(seed, "followups");
		records = list(seed, "followup_records");
		evaluations = list(seed, "evaluations");
		relations = list(seed, "im_relations");
		files.put(version.getString("file"), updateFile(version.getString("newest"), version.getInt("size")));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/api", this::handleApi);
		server.createContext("/files/", this::handleFile);
	}

	/** Starts a server on the port (0: any free one) with the seed data. */
	public static BackendServer start(int port) throws IOException {
		try {
			BackendServer backend = new BackendServer(port, loadSeed());
			backend.server.start();
			return backend;
		} catch (JSONException e) {
			throw new IOException("seed.json 有误", e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app's server setting should hold. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api";
	}

	/** The last code account.verifycode made for the phone, or null. */
	public synchronized String verifyCodeFor(String phone) {
		return verifyCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer backend = start(port);
		System.out.println("后端替身已启动：" + backend.baseUrl() + "（医生 13800138000 / 123456），Ctrl+C 结束");
	}

	// ---- HTTP ----

	private void handleApi(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain; charset=utf-8", "只接受 POST".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String op = "";
		String code = "0";
		String message = "成功";
		JSONObject data;
		try {
			JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			op = request.optString("o");
			JSONObject params = request.optJSONObject("p");
			data = dispatch(op, params == null ? new JSONObject() : params);
		} catch (Failure f) {
			code = f.code;
			message = f.getMessage();
			data = new JSONObject();
		} catch (JSONException e) {
			code = "1000";
			message = "数据格式有误";
			data = new JSONObject();
		}
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("code", code);
		fields.put("msg", message);
		fields.put("data", data);
		JSONObject reply = new JSONObject(fields);
		System.out.println("[后端替身] " + op + " -> " + code + " " + message);
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] body;
		synchronized (this) {
			body = files.get(name);
		}
		if (body == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".apk")) {
			send(exchange, 200, "application/vnd.android.package-archive", body);
		} else {
			send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", body);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- operations ----

	private synchronized JSONObject dispatch(String op, JSONObject p) throws Failure, JSONException {
		switch (op) {
		case "account.doctor.signin": return signIn(p);
		case "account.verifycode": return verifyCode(p);
		case "system.version.query": return versionQuery(p);
		case "doctor.patient.list": return patientList(p);
		case "doctor.groups.add": return groupAdd(p);
		case "doctor.groups.delete": return groupDelete(p);
		case "doctor.groups.patient.change": return patientChange(p);
		case "doctor.patient.delete": return patientDelete(p);
		case "followup.followup.query": return followupQuery(p);
		case "followup.record.doctor.query": return recordQuery(p);
		case "followup.record.add": return recordAdd(p);
		case "evaluation.doctor.list.query": return evaluationList(p);
		case "evaluation.doctor.detail.query": return evaluationDetail(p);
		case "response.doctor.add": return responseAdd(p);
		case "rongcloud.imaccount.relations.doctor.query": return imRelations(p);
		case "doctor.head.upload": return headUpload(p);
		default: throw new Failure("1002", "未知的操作：" + op);
		}
	}

	private JSONObject signIn(JSONObject p) throws Failure, JSONException {
		String phone = need(p, "doctor_phone");
		String password = need(p, "password");
		JSONObject doctor = find(doctors, "doctor_phone", phone);
		if (doctor == null || !password.equals(doctor.optString("password"))) {
			throw new Failure("1001", "手机号或密码错误");
		}
		JSONObject data = copy(doctor);
		data.remove("password");
		return data;
	}

	private JSONObject verifyCode(JSONObject p) throws Failure, JSONException {
		String phone = need(p, "user_phone");
		need(p, "do");
		verifyCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return new JSONObject();
	}

	private JSONObject versionQuery(JSONObject p) throws Failure, JSONException {
		String given = need(p, "version");
		need(p, "client_type");
		need(p, "type");
		String newest = version.getString("newest");
		JSONObject data = new JSONObject();
		if (compareVersions(given, newest) >= 0) {
			data.put("version_path", "");
			data.put("version_desc", "已是最新版本");
		} else {
			data.put("version_path", fileUrl(version.getString("file")));
			data.put("version_desc", version.getString("desc"));
		}
		return data;
	}

	private JSONObject patientList(JSONObject p) throws Failure, JSONException {
		JSONObject doctor = doctor(p);
		need(p, "hsp_id");
		JSONArray li = new JSONArray();
		for (JSONObject group : groupsOf(doctor.getString("dr_id"))) {
			JSONArray members = new JSONArray();
			for (JSONObject patient : patients) {
				if (group.getString("group_id").equals(patient.optString("group_id"))) {
					JSONObject row = copy(patient);
					row.put("group_name", group.getString("group_name"));
					members.put(row);
				}
			}
			JSONObject item = new JSONObject();
			item.put("group_id", group.getString("group_id"));
			item.put("group_name", group.getString("group_name"));
			item.put("patients", members);
			li.put(item);
		}
		return new JSONObject().put("li", li);
	}

	private JSONObject groupAdd(JSONObject p) throws Failure, JSONException {
		JSONObject doctor = doctor(p);
		String name = need(p, "group_name").trim();
		if (name.isEmpty()) {
			throw new Failure("1003", "分组名称不能为空");
		}
		for (JSONObject group : groupsOf(doctor.getString("dr_id"))) {
			if (name.equals(group.getString("group_name"))) {
				throw new Failure("1005", "该分组已存在");
			}
		}
		JSONObject group = new JSONObject();
		group.put("group_id", newId());
		group.put("dr_id", doctor.getString("dr_id"));
		group.put("group_name", name);
		groups.add(group);
		return new JSONObject().put("group_id", group.getString("group_id"));
	}

	private JSONObject groupDelete(JSONObject p) throws Failure, JSONException {
		String groupId = need(p, "group_id");
		String doctorId = doctor(p).getString("dr_id");
		JSONObject group = group(groupId);
		if (!doctorId.equals(group.getString("dr_id"))) {
			throw new Failure("1004", "分组不存在");
		}
		if (UNGROUPED.equals(group.getString("group_name"))) {
			throw new Failure("1005", "“未分组”不能删除");
		}
		String ungroupedId = null;
		for (JSONObject other : groupsOf(doctorId)) {
			if (UNGROUPED.equals(other.getString("group_name"))) {
				ungroupedId = other.getString("group_id");
			}
		}
		for (JSONObject patient : patients) {
			if (groupId.equals(patient.optString("group_id"))) {
				patient.put("group_id", ungroupedId);
			}
		}
		groups.remove(group);
		return new JSONObject();
	}

	private JSONObject patientChange(JSONObject p) throws Failure, JSONException {
		JSONObject patient = patientIn(need(p, "pt_id"), need(p, "old_id"));
		JSONObject from = group(patient.getString("group_id"));
		JSONObject to = group(need(p, "new_id"));
		if (!from.getString("dr_id").equals(to.getString("dr_id"))) {
			throw new Failure("1004", "分组不存在");
		}
		patient.put("group_id", to.getString("group_id"));
		return new JSONObject();
	}

	private JSONObject patientDelete(JSONObject p) throws Failure, JSONException {
		String groupId = need(p, "group_id");
		JSONObject patient = patientIn(need(p, "pt_id"), groupId);
		patient.put("group_id", "");
		return new JSONObject();
	}

	private JSONObject followupQuery(JSONObject p) throws Failure, JSONException {
		JSONObject doctor = doctor(p);
		String userId = need(p, "user_id");
		JSONArray li = new JSONArray();
		for (JSONObject followup : followups) {
			if (doctor.getString("dr_id").equals(followup.getString("dr_id"))
					&& (userId.isEmpty() || userId.equals(followup.getString("pt_id")))) {
				JSONObject row = copy(followup);
				JSONObject patient = find(patients, "pt_id", followup.getString("pt_id"));
				row.put("pt_name", patient.getString("pt_name"));
				row.put("pt_sex", patient.getString("pt_sex"));
				row.put("pt_age", patient.get("pt_age"));
				row.put("pt_phone", patient.getString("pt_phone"));
				row.put("pt_identitynumber", patient.getString("pt_idno"));
				row.put("hsp_id", doctor.getString("hsp_id"));
				li.put(row);
			}
		}
		return new JSONObject().put("li", li);
	}

	private JSONObject recordQuery(JSONObject p) throws Failure, JSONException {
		JSONObject followup = followup(need(p, "followupid"), doctor(p));
		JSONArray li = new JSONArray();
		for (JSONObject record : records) {
			if (followup.getString("followupid").equals(record.getString("followupid"))) {
				li.put(copy(record));
			}
		}
		return new JSONObject().put("li", li);
	}

	private JSONObject recordAdd(JSONObject p) throws Failure, JSONException {
		String[] keys = {"followupid", "hsp_id", "dr_id", "dr_name", "pt_id", "pt_name",
				"followup_phone", "followup_comment", "followup_time"};
		JSONObject record = new JSONObject();
		for (String key : keys) {
			record.put(key, need(p, key));
		}
		JSONObject followup = followup(record.getString("followupid"), doctor(p));
		record.put("createtime", System.currentTimeMillis() / 1000);
		records.add(record);
		followup.put("followup_status", "f_3");
		return new JSONObject();
	}

	private JSONObject evaluationList(JSONObject p) throws Failure, JSONException {
		String doctorId = doctor(p).getString("dr_id");
		JSONArray list = new JSONArray();
		for (JSONObject evaluation : evaluations) {
			if (doctorId.equals(evaluation.getString("dr_id"))) {
				JSONObject patient = find(patients, "pt_id", evaluation.getString("pt_id"));
				JSONObject row = new JSONObject();
				row.put("evaluationid", evaluation.getString("evaluationid"));
				row.put("pt_name", patient.getString("pt_name"));
				row.put("pt_sex", patient.getString("pt_sex"));
				row.put("pt_age", patient.get("pt_age"));
				row.put("eval_comment", evaluation.getString("eval_comment"));
				row.put("eval_time", evaluation.getLong("eval_time"));
				row.put("eval_response_flag", evaluation.getInt("eval_response_flag"));
				row.put("eval_satisfied_code", evaluation.getInt("eval_satisfied_code"));
				list.put(row);
			}
		}
		return new JSONObject().put("patient_ls", list);
	}

	private JSONObject evaluationDetail(JSONObject p) throws Failure, JSONException {
		JSONObject evaluation = evaluation(need(p, "evaluation_id"));
		JSONObject data = new JSONObject();
		data.put("item_ls", new JSONArray(evaluation.getJSONArray("items").toString()));
		data.put("response_content", evaluation.optString("response_content"));
		data.put("response_time", evaluation.optLong("response_time"));
		return data;
	}

	private JSONObject responseAdd(JSONObject p) throws Failure, JSONException {
		JSONObject evaluation = evaluation(need(p, "eval_evaluation_id"));
		evaluation.put("response_content", need(p, "response_content"));
		evaluation.put("response_time", System.currentTimeMillis() / 1000);
		evaluation.put("eval_response_flag", 1);
		return new JSONObject();
	}

	private JSONObject imRelations(JSONObject p) throws Failure, JSONException {
		String doctorId = doctor(p).getString("dr_id");
		JSONArray li = new JSONArray();
		for (JSONObject relation : relations) {
			if (doctorId.equals(relation.getString("dr_id"))) {
				JSONObject patient = find(patients, "pt_id", relation.getString("pt_id"));
				JSONObject row = new JSONObject();
				for (String key : new String[]{"pt_id", "pt_name", "pt_sex", "pt_age", "pt_im_account"}) {
					row.put(key, patient.get(key));
				}
				li.put(row);
			}
		}
		return new JSONObject().put("li", li);
	}

	private JSONObject headUpload(JSONObject p) throws Failure, JSONException {
		JSONObject doctor = doctor(p);
		String fileData = need(p, "filedata");
		String type = need(p, "filetype").replace(".", "");
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(fileData);
		} catch (IllegalArgumentException e) {
			throw new Failure("1003", "图片数据有误");
		}
		String name = "head/" + doctor.getString("dr_id") + "-" + newId() + "." + (type.isEmpty() ? "jpg" : type);
		files.put(name, image);
		doctor.put("head_url", fileUrl(name));
		return new JSONObject().put("head_url", fileUrl(name));
	}

	// ---- state helpers ----

	private static String need(JSONObject p, String key) throws Failure {
		if (!p.has(key) || p.isNull(key)) {
			throw new Failure("1003", "缺少参数：" + key);
		}
		return p.optString(key);
	}

	private JSONObject doctor(JSONObject p) throws Failure {
		JSONObject doctor = find(doctors, "dr_id", need(p, "dr_id"));
		if (doctor == null) {
			throw new Failure("1004", "医生不存在");
		}
		return doctor;
	}

	private JSONObject group(String groupId) throws Failure {
		JSONObject group = find(groups, "group_id", groupId);
		if (group == null) {
			throw new Failure("1004", "分组不存在");
		}
		return group;
	}

	private JSONObject patientIn(String patientId, String groupId) throws Failure {
		JSONObject patient = find(patients, "pt_id", patientId);
		if (patient == null || !groupId.equals(patient.optString("group_id"))) {
			throw new Failure("1004", "该分组中没有这位患者");
		}
		return patient;
	}

	private JSONObject followup(String followupId, JSONObject doctor) throws Failure, JSONException {
		JSONObject followup = find(followups, "followupid", followupId);
		if (followup == null || !doctor.getString("dr_id").equals(followup.getString("dr_id"))) {
			throw new Failure("1004", "随访不存在");
		}
		return followup;
	}

	private JSONObject evaluation(String evaluationId) throws Failure {
		JSONObject evaluation = find(evaluations, "evaluationid", evaluationId);
		if (evaluation == null) {
			throw new Failure("1004", "评价不存在");
		}
		return evaluation;
	}

	private List<JSONObject> groupsOf(String doctorId) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject group : groups) {
			if (doctorId.equals(group.getString("dr_id"))) {
				result.add(group);
			}
		}
		return result;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject item : list) {
			if (value.equals(item.optString(key))) {
				return item;
			}
		}
		return null;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- seed ----

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		JSONArray array = seed.getJSONArray(key);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** seed.json from the classpath beside this class, else from stubs/server/stubserver. */
	private static JSONObject loadSeed() throws IOException, JSONException {
		InputStream in = BackendServer.class.getResourceAsStream(SEED);
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/stubserver", SEED));
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** The newest version's download: a generated file of the given size. */
	private static byte[] updateFile(String newest, int size) {
		byte[] head = ("doctor " + newest + " update file made by the backend stand-in\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[Math.max(size, head.length)];
		for (int i = 0; i < body.length; i++) {
			body[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
		}
		return body;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

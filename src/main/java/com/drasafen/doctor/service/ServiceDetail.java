/*
 * A screen where a doctor works on one patient's follow-up request: the list shows a header row
 * built from the intent extras, then the past follow-up records fetched from the server. "Request
 * now" asks for confirmation and then opens the dialer. "Request later" opens a timer dialog to
 * pick a date and morning or afternoon. A slot that is not yet past leads to the same confirm
 * dialog, whose commit then submits a new record. The field confirmAction decides which of these
 * two flows the shared confirm dialog's commit button finishes. Server responses arrive in
 * handleResponse, which refills the list and queries again after each successful add.
 */
package com.drasafen.doctor.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.TimerDialog;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.DateFormatter;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ServerMessages;
import com.drasafen.doctor.request.FollowupAddTask;
import com.drasafen.doctor.request.FollowupDoctorQueryTask;
import com.drasafen.doctor.view.AlterDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Phone follow-up code; compared with followupCode to pick the header type text and the
	 * wording of record rows.
	 */
	private final String phoneServiceCode = "201";

	/**
	 * Only the confirm text checks this code; the other places treat any code that is not the
	 * phone code as delivery.
	 */
	private final String medicineServiceCode = "202";

	/**
	 * Half-day chosen in the timer dialog; the am and pm buttons set it, and showConfirmDialog
	 * reads it.
	 */
	private boolean isAm  = true;

	/**
	 * Values for confirmAction: dialMode makes the commit button dial the patient, and confirmMode
	 * makes it submit the scheduled follow-up.
	 */
	private final int dialMode = 0;

	private final int confirmMode = 1;

	/**
	 * Tab indices passed to timerDialog.setTabSelected for the am and pm buttons.
	 */
	private final int amIndex = 0;

	private final int pmIndex = 1;

	private TimerDialog timerDialog;

	/**
	 * Current tab index; setTabSelected takes the old index and returns the new one, which is
	 * stored back here.
	 */
	private int selectedTab = 0;

	private Context context;

	private TextView requestNowButton;

	private TextView requestLaterButton;

	private LinearLayout sendMessageLayout;

	private ListView followupRecordList;

	/**
	 * Latest record list from the server, sorted by createtime; null when the response had no "li"
	 * list.
	 */
	private JSONArray records;

	private RecordAdapter recordAdapter;

	/**
	 * One confirm dialog serves both flows, so this is set just before the dialog is shown and
	 * read when commit is pressed.
	 */
	private int confirmAction = dialMode;

	private AlterDialog confirmDialog;

	/**
	 * Displayed slot ranges; the cutoff hours 11 and 15 in isFutureDate are their end times.
	 */
	private String amSlot = "09:00-11:00";

	private String pmSlot = "13:00-15:00";

	// intent extras
	private String doctorId;

	private String doctorName;

	private String patientName;

	private String patientSex;

	private String patientAge;

	private String patientPhone;

	private String patientIdNumber;

	private String patientId;

	private String followupCode;

	private String followupId;

	private String followupPhone;

	private String followupAddress;

	private String followupComment;

	private String hospitalId;

	// for follow up submitting
	private int year;

	private int month;

	private int day;

	/**
	 * Submitted slot: year-month-day without zero padding plus "-am" or "-pm"; for example, month
	 * 3, day 5, afternoon ends in "-3-5-pm".
	 */
	private String selectedSlot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.servicerequest_item);
		titleText.setText(R.string.service_request);
		// Views must be bound before initData, which attaches the adapter and click listeners to
		// them.
		bindViews();
		initData();
	}

	private void bindViews() {
		requestNowButton = (TextView) findViewById(R.id.tv_request_now);
		requestLaterButton = (TextView) findViewById(R.id.tv_request_later);
		sendMessageLayout = (LinearLayout) findViewById(R.id.ll_send_message);
		followupRecordList = (ListView) findViewById(R.id.lv_followup_record_list);

	}

	private void initData() {
		// The doctor name comes from the stored session; all other request details are intent
		// string extras, each null if absent.
		JSONObject userInfo = UserSession.getUserInfo(this);
		doctorName = userInfo.optString("dr_name");
		doctorId = getIntent().getStringExtra("dr_id");
		patientName = getIntent().getStringExtra("pt_name");
		patientSex = getIntent().getStringExtra("pt_sex");
		patientAge = getIntent().getStringExtra("pt_age");
		patientPhone = getIntent().getStringExtra("pt_phone");
		patientIdNumber = getIntent().getStringExtra("pt_identitynumber");
		patientId = getIntent().getStringExtra("pt_id");
		followupCode = getIntent().getStringExtra("followup_code");
		followupId = getIntent().getStringExtra("followupid");
		followupPhone = getIntent().getStringExtra("followup_phone");
		followupAddress = getIntent().getStringExtra("followup_address");
		followupComment = getIntent().getStringExtra("followup_comment");
		hospitalId = getIntent().getStringExtra("hsp_id");
		recordAdapter = new RecordAdapter();
		followupRecordList.setAdapter(recordAdapter);
		requestLaterButton.setOnClickListener(this);
		requestNowButton.setOnClickListener(this);
		// Loads existing records; handleResponse fills the list when a
		// "followup.record.doctor.query" response comes in.
		new FollowupDoctorQueryTask(this).execute(new String[]{followupId, doctorId});

		// Must come before initTimerDialog, which wires the buttons only when timerDialog is
		// already non-null.
		timerDialog = new TimerDialog(this);
		initConfirmDialog();
		initTimerDialog();
	}

	/**
	 * Row 0 is the request header; row n shows records[n-1]. Its records reference is separate
	 * from the activity's field and changes only through setRecords.
	 */
	private class RecordAdapter  extends BaseAdapter{
		private int count;

		private JSONArray records;

		private JSONObject currentRecord;
		
		/**
		 * Null is accepted and leaves only the header row.
		 */
		public void setRecords(JSONArray records){
			this.records = records;
			if(null == records){
				this.count = 0;
			}else{
				this.count = records.length();
			}
			notifyDataSetChanged();
		}
		// one extra row for the request header
		@Override
		public int getCount() {
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the lookup throws a JSONException.
			Object item = null;
			try {
				item = records.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position){
			// The header row is type 0 and every other row is type 1, matching the two types
			// counted by getViewTypeCount.
			int viewType = 0;
			if(position != 0){
				viewType = 1;
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount(){
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			int viewType = getItemViewType(position);

			// The record is fetched first because both the inflate branch and the refill branch
			// use currentRecord; a failed lookup sets it to null, and fillRecordItem then leaves
			// the row's text unchanged.
			if(position != 0){
				JSONObject record;
				try {
					record = records.getJSONObject(position - 1);
				} catch (JSONException e) {
					record = null;
					e.printStackTrace();
				}
				currentRecord = record;
			}

			// A new view stores its holder as the tag. A recycled view's tag is cast back, which
			// matches because ListView hands back a convertView of the same view type.
			if(view == null){
				switch(viewType){
				case 0:
					RequestHeaderHolder headerHolder = new RequestHeaderHolder();
					view = inflateRequestHeader(headerHolder, view);
					view.setTag(fillRequestHeader(headerHolder));
					break;
				case 1:
					RecordHolder recordHolder = new RecordHolder();
					view = inflateRecordItem(recordHolder, view, currentRecord);
					view.setTag(fillRecordItem(recordHolder, currentRecord));
					break;
				}
			}else{
				switch(viewType){
				case 0:
					fillRequestHeader((RequestHeaderHolder) view.getTag());
					break;
				case 1:
					fillRecordItem((RecordHolder) view.getTag(), currentRecord);
					break;
				}
			}

			return view;
		}
	}

	private View inflateRecordItem(RecordHolder holder, View view, JSONObject record){
		// Inflated with a null parent, so the layout params of the layout's root are not applied.
		view = LayoutInflater.from(context).inflate(R.layout.list_item_followup_record, null);

		holder.followupTimeView = (TextView) view.findViewById(R.id.tv_followup_time);
		holder.createTimeView = (TextView) view.findViewById(R.id.tv_record_create_time);
		return view;
	}

	private View inflateRequestHeader(RequestHeaderHolder holder, View view){
		view = LayoutInflater.from(context).inflate(R.layout.list_item_followup_record_top, null);
		holder.nameView = (TextView) view.findViewById(R.id.tv_request_name);
		holder.sexView = (TextView) view.findViewById(R.id.tv_request_sex);
		holder.ageView = (TextView) view.findViewById(R.id.tv_request_age);
		holder.phoneView = (TextView) view.findViewById(R.id.tv_request_phone);
		holder.addressView = (TextView) view.findViewById(R.id.tv_request_address);
		holder.otherView = (TextView) view.findViewById(R.id.tv_request_other);
		holder.idView = (TextView) view.findViewById(R.id.tv_request_id);
		holder.typeView = (TextView) view.findViewById(R.id.tv_followup_type);
		return view;
	}

	private class RequestHeaderHolder{
		private TextView nameView;
		private TextView ageView;
		private TextView sexView;
		private TextView idView;
		private TextView phoneView;
		private TextView addressView;
		private TextView otherView;
		private TextView typeView;
	}

	private class RecordHolder{
		private TextView followupTimeView;
		private TextView createTimeView;
	}

	/**
	 * createtime is read as seconds and multiplied by 1000 for milliseconds. followup_time is
	 * split on "-", and its first three parts are printed as year/month/day.
	 */
	private RecordHolder fillRecordItem(RecordHolder holder, JSONObject record){
		if(record != null){
			// The pattern is set on every call because it is set through a static call on
			// DateFormatter.
			DateFormatter.setPattern("yyyy-MM-dd");
			String createTime = DateFormatter.format(record.optLong("createtime") * 1000);
			holder.createTimeView.setText(createTime);

			String followupTimeString = record.optString("followup_time");
			String[] followupTime = followupTimeString.split("-");
			String timeSlot;
			// Only a four-part value whose last part is "pm" picks the afternoon slot; for
			// example, "...-3-5-pm" gives 13:00-15:00, and any other shape gives the morning slot.
			if(4 == followupTime.length && "pm".equals(followupTime[3])){
				timeSlot = pmSlot;
			}else{
				timeSlot = amSlot;
			}

			String content;
			// Any code other than the phone code gets the delivery wording.
			if(phoneServiceCode.equals(followupCode)){
				content = "您的服务已接收，我们将会在\n" + followupTime[0] + "/" + followupTime[1] + "/" + followupTime[2] + ":" + timeSlot + "\n对患者进行电话服务！";
			}else{
				content = "您的服务已接收，我们将会在\n" + followupTime[0] + "/" + followupTime[1] + "/" + followupTime[2] + ":" + timeSlot + "\n将药品送到患者手中！";
			}
			holder.followupTimeView.setText(content);
		}
		return holder;
	}


	/**
	 * Every value comes from the extras read in initData, so rebinding a recycled header writes
	 * the same text again.
	 */
	private RequestHeaderHolder fillRequestHeader(RequestHeaderHolder holder){
		holder.phoneView.setText(patientPhone);
		holder.addressView.setText(followupAddress);
		holder.nameView.setText(patientName);
		holder.sexView.setText(patientSex);
		holder.ageView.setText(patientAge);
		holder.idView.setText(patientIdNumber);
		// An empty comment keeps whatever text the layout already had.
		if(!"".equals(followupComment)){
			holder.otherView.setText(followupComment);
		}
		// Type array entry 0 is used for the phone code, and entry 1 for anything else.
		if(phoneServiceCode.equals(followupCode)){
			holder.typeView.setText(this.getResources().getStringArray(R.array.type_followup)[0]);
		}else{
			holder.typeView.setText(this.getResources().getStringArray(R.array.type_followup)[1]);
		}

		return holder;
	}

	/**
	 * Copies the entries into a list, sorts them with CreateTimeComparator (string order of
	 * createtime), and wraps them in a new JSONArray, leaving the input array as it was.
	 */
	public static JSONArray sortByCreateTime(JSONArray jsonArray){
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		for(int i = 0; i < jsonArray.length(); i ++){
			jsonObjects.add(jsonArray.optJSONObject(i));
		}
		Collections.sort(jsonObjects, new CreateTimeComparator());
		return new JSONArray(jsonObjects);
	}

	private boolean isFutureDate(int year, int month, int day, boolean isAm){
		Calendar now = Calendar.getInstance();
		Calendar targetDate = Calendar.getInstance();
		// Calendar months are 0-based, so the 1-based month is shifted back; a slot counts as past
		// once it ends (amSlot at 11:00, pmSlot at 15:00), so today counts until then.
		targetDate.set(year, month - 1 , day, isAm ? 11 : 15, 0, 0);
		// True when the slot's end is now or later.
		return !targetDate.before(now);
	}

	/**
	 * The date picker's month is 0-based, hence the +1. A past slot only shows a toast. Otherwise
	 * this builds selectedSlot and the confirm text and shows confirmDialog, with confirmAction
	 * already set to confirmMode by the request-later button.
	 */
	private void showConfirmDialog(){
		year = timerDialog.datePicker.getYear();
		month = timerDialog.datePicker.getMonth() + 1;
		day = timerDialog.datePicker.getDayOfMonth();
		if(isFutureDate(year, month, day, isAm)){
			// Unpadded, e.g. month 3, day 5 gives "-3-5"; the display text adds " 13:00-15:00" for
			// afternoon.
			selectedSlot = year + "-" + month + "-" + day;

			StringBuilder dateString = new StringBuilder();
			dateString.append(year);
			dateString.append("-");
			dateString.append(month);
			dateString.append("-");
			dateString.append(day);
			dateString.append(" ");
			if(isAm){
				dateString.append(amSlot);
				selectedSlot += "-am";
			}else{
				dateString.append(pmSlot);
				selectedSlot += "-pm";
			}

			// Phone wording is the default; only the medicine code replaces it.
			String confirmText = "是否确定在\n" + dateString + "对患者进行电话服务吗？";

			if(medicineServiceCode.equals(followupCode)){
				confirmText = "是否确定在\n" + dateString + "将药品送到患者手中？";
			}

			// The text is set through a static AlterDialog call before the dialog is shown.
			AlterDialog.setContentText(confirmText);
			confirmDialog.show();
		}else{
			showToast("亲，您选的时间已经过去了，\n请重新选择！");
		}

	}

	private void submitFollowupRecord(){
		// Positional arguments for FollowupAddTask; selectedSlot must already be set by
		// showConfirmDialog.
		new FollowupAddTask(this).execute(new String[]{followupId, hospitalId, doctorId, doctorName, patientId, patientName, followupPhone, followupComment, selectedSlot});
	}

	private void initConfirmDialog(){
		// Creates the dialog once; both of its buttons route back to onClick.
		if(confirmDialog == null){
			confirmDialog = AlterDialog.create(this);
		}
		confirmDialog.tvCancel.setOnClickListener(this);
		confirmDialog.tvSure.setOnClickListener(this);
	}

	private void initTimerDialog(){
		if(timerDialog != null){
			timerDialog = TimerDialog.createDialog();
			timerDialog.amButton.setOnClickListener(this);
			timerDialog.pmButton.setOnClickListener(this);
			timerDialog.cancelButton.setOnClickListener(this);
			timerDialog.commitButton.setOnClickListener(this);
		}
	}

	private void dialPatient(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		intent.setData(Uri.parse("tel:" + patientPhone));
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on timerDialog having been set in initData during onCreate.
		timerDialog.release();
	}

	@Override
	public void onDataReceived(Object data){
		handleResponse((JSONObject) data);

	}

	public void handleResponse(JSONObject data){
		// The result code is read statically from HttpHelper, not from data; "0" means success,
		// and any other code is shown through ServerMessages.
		String resultCode = HttpHelper.getResultCode();
		if("0".equals(resultCode)){
			String responseType = data.optString("type");
			JSONObject response = data.optJSONObject("data");
			if("followup.record.doctor.query".equals(responseType)){
				// For example, a response of
				// {"type":"followup.record.doctor.query","data":{"li":[...]}} puts the "li" array
				// here.
				records = response.optJSONArray("li");
				// Records are shown in createtime order as sorted above; a follow-up with no
				// records yet may come without a list.
				if (records != null) {
					records = sortByCreateTime(records);
				}
				recordAdapter.setRecords(records);
			}

			if("followup.record.add".equals(responseType)){
				// After a successful add, the records are queried again so the new record appears.
				new FollowupDoctorQueryTask(this).execute(new String[]{followupId, doctorId});
			}
		}else{
			ServerMessages.showCodeMessage(this, resultCode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		// One handler serves the confirm dialog, the timer dialog and the page buttons,
		// dispatching on the view id.
		switch(v.getId()){
		case R.id.alert_button_cancel:
			confirmDialog.dismiss();
			break;
		case R.id.alert_button_commit:
			// Both branches dismiss the dialog before acting.
			switch (confirmAction) {
			case dialMode:
				confirmDialog.dismiss();
				dialPatient();
				break;
			case confirmMode:
				confirmDialog.dismiss();
				submitFollowupRecord();
				break;
			}
			break;
		case R.id.timer_button_am:

			isAm = true;
			// isAm drives the slot chosen in showConfirmDialog; the returned index is passed back
			// to setTabSelected on the next switch.
			selectedTab = timerDialog.setTabSelected(selectedTab, amIndex);
			break;
		case R.id.timer_button_pm:

			isAm = false;
			selectedTab = timerDialog.setTabSelected(selectedTab, pmIndex);
			break;
		case R.id.tv_request_now:
			// The confirm dialog is reused with dial text; commit then calls dialPatient.
			confirmAction = dialMode;
			AlterDialog.setContentText("你确定要对" + patientPhone + "进行电话服务吗？");
			confirmDialog.show();
			break;

		case R.id.tv_request_later:
			confirmAction = confirmMode;
			timerDialog.show();
			break;
		case R.id.iv_timer_cancel:
			timerDialog.dismiss();
			break;
		case R.id.iv_timer_commit:
			// Reads the picker and may show the confirm dialog before the timer dialog is
			// dismissed.
			showConfirmDialog();
			timerDialog.dismiss();
			break;
		}

	}


}

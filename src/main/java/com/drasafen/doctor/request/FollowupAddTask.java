/*
 * Records a follow-up in the background. The nine strings passed to execute() are paired with the
 * request's field names and sent as "followup.record.add". The reply reaches the callback wrapped
 * under "data", with that same name as its type.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowupAddTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public FollowupAddTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    /**
     * This override is empty, so no onLoadStarted() is signalled for this task.
     */
    @Override
    protected void onPreExecute() {
    }

    protected JSONObject request(String... params){
        // params must hold at least nine values, read by position into the keys below, so callers
        // must keep exactly this order. A missing value throws ArrayIndexOutOfBoundsException on
        // the worker thread.
        return HttpClient2.request("followup.record.add", new String[]{
                "followupid", params[0],
                "hsp_id", params[1],
                "dr_id", params[2],
                "dr_name", params[3],
                "pt_id", params[4],
                "pt_name", params[5],
                "followup_phone", params[6],
                "followup_comment", params[7],
                "followup_time", params[8]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "followup.record.add");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

/*
 * Queries a follow-up record for a doctor in the background and returns the reply to a
 * DataCallback. The reply is wrapped under "data", with the service name
 * "followup.record.doctor.query" as its "type".
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowupDoctorQueryTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public FollowupDoctorQueryTask(DataCallback callback){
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
     * This override is empty, so this task raises no onLoadStarted().
     */
    @Override
    protected void onPreExecute() {
    }

    protected JSONObject request(String... params){
        // params[0] is the followupid and params[1] the dr_id; both must be passed to execute().
        return HttpClient2.request("followup.record.doctor.query", new String[]{
                "followupid", params[0],
                "dr_id", params[1]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "followup.record.doctor.query");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

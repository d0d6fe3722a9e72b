/*
 * Sends a "doctor.patient.delete" request for a group_id and a pt_id on a worker thread. The reply
 * is reported to a DataCallback, tagged with the same service name.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDeleteTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public PatientDeleteTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * This override is empty, so no onLoadStarted() precedes this request.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        // Order matters: params[0] is the group_id and params[1] the pt_id. This is the opposite
        // of PatientGroupChangeTask, which takes the pt_id first.
        return HttpClient2.request("doctor.patient.delete", new String[]{"group_id", params[0], "pt_id", params[1]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
            resultJsonObject.put("type", "doctor.patient.delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

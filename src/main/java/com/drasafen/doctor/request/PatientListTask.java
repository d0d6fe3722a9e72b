/*
 * Loads the patient list for a dr_id and an hsp_id on a worker thread. The list is delivered to a
 * DataCallback as an object holding the reply under "data" and "doctor.patient.list" under "type".
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public PatientListTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * onLoadStarted() is called before every request.
     */
    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
    }
    @Override
    protected void onPostExecute(JSONObject result) {
        // This runs on the UI thread, so the callback gets onDataReceived() there, after the
        // onLoadStarted() signalled before the request.
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        // params[0] is the dr_id and params[1] the hsp_id; both must be passed to execute().
        return HttpClient2.request("doctor.patient.list", new String[]{"dr_id", params[0], "hsp_id", params[1]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
            resultJsonObject.put("type", "doctor.patient.list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

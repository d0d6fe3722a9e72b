/*
 * Sends a "doctor.groups.patient.change" request carrying a pt_id with an old_id and a new_id, run
 * on a worker thread. The reply is reported to a DataCallback under that type.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientGroupChangeTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public PatientGroupChangeTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * This override is empty, so no onLoadStarted() is signalled.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        // execute() needs three strings: the pt_id, then the old_id, then the new_id. Swapping the
        // last two sends each id in the other's place.
        return HttpClient2.request("doctor.groups.patient.change", new String[]{"pt_id", params[0], "old_id", params[1], "new_id", params[2]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
            resultJsonObject.put("type", "doctor.groups.patient.change");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

/*
 * Sends a "doctor.groups.add" request with a dr_id and a group name, taken from execute() in that
 * order. The reply goes to a DataCallback under "data", with type "add".
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public GroupAddTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * This override is empty, so there is no onLoadStarted() for this task.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        return HttpClient2.request("doctor.groups.add", new String[]{"dr_id", params[0], "group_name", params[1]});
    }

    /**
     * JSONObject keys are unordered, so putting "data" before "type" makes no difference to the
     * receiver.
     */
    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
            resultJsonObject.put("type", "add");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

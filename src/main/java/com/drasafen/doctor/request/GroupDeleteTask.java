/*
 * Sends a "doctor.groups.delete" request in the background and returns the reply to a
 * DataCallback, tagged with that same service name.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDeleteTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public GroupDeleteTask(DataCallback callback){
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
        // The group_id comes first and the dr_id second. GroupAddTask takes its dr_id first, so
        // argument arrays must not be reused between the two tasks.
        return HttpClient2.request("doctor.groups.delete", new String[]{"group_id", params[0], "dr_id", params[1]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
            resultJsonObject.put("type", "doctor.groups.delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

/*
 * Sends a "system.version.query" request with a version, a client_type and a type on a worker
 * thread. The reply is forwarded to a DataCallback under "data", with no "type" key.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionQueryTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public VersionQueryTask(DataCallback callback){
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
        // The key "type" here is a request field filled from params[2], not the tag that the other
        // tasks add to their replies.
        return HttpClient2.request("system.version.query", new String[]{"version", params[0], "client_type", params[1], "type", params[2]});
    }
    
    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

/*
 * Sends a "followup.followup.query" request built from a dr_id and a user_id in the background and
 * delivers the reply to a DataCallback.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowupQueryTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public FollowupQueryTask(DataCallback callback){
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

    protected JSONObject request(String... params){
        // execute() must receive the dr_id first and the user_id second.
        return HttpClient2.request("followup.followup.query", new String[]{"dr_id", params[0], "user_id", params[1]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            // The type tag is "followup.query", not the service name sent in request(), so
            // receivers must match on this shorter string.
            resultJsonObject.put("type", "followup.query");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

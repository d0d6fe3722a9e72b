/*
 * Runs the relations query for the dr_id given to execute() on a worker thread and forwards the
 * reply to a DataCallback.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class ImRelationsQueryTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public ImRelationsQueryTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * AsyncTask calls this on the UI thread, so onDataReceived() can touch views directly.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        return HttpClient2.request("rongcloud.imaccount.relations.doctor.query", new String[]{"dr_id", params[0]});
    }

    /**
     * The wrapper carries only "data" and no "type", so a receiver that dispatches on "type" has
     * nothing to read for this reply.
     */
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

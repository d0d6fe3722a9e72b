/*
 * Fetches one evaluation's detail off the UI thread and hands it to a DataCallback. execute()
 * takes the evaluation id as its first string. onPreExecute signals onLoadStarted() and
 * doInBackground sends the id through HttpClient2. onPostExecute then wraps the reply under "data"
 * with type "getEvaluDetail" before passing it on.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationDetailTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public EvaluationDetailTask(DataCallback callback){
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
     * onLoadStarted() runs on the UI thread before the request starts, on every execution.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStarted();
    }

    protected JSONObject request(String... params){
        // Only params[0] is read. Calling execute() with no strings throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        return HttpClient2.request("evaluation.doctor.detail.query", new String[]{"evaluation_id", params[0]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "getEvaluDetail");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

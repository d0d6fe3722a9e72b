/*
 * Posts a doctor's reply to an evaluation in the background and reports the server's answer to a
 * DataCallback, tagged with type "evaluDocFeedback". onPreExecute is not overridden, so no
 * onLoadStarted() is signalled.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationFeedbackTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public EvaluationFeedbackTask(DataCallback callback){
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
        // execute() needs two strings in this order: the evaluation id, then the reply text.
        // Passing fewer throws ArrayIndexOutOfBoundsException on the worker thread.
        return HttpClient2.request("response.doctor.add", new String[]{"eval_evaluation_id", params[0], "response_content", params[1]});
    }


    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "evaluDocFeedback");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

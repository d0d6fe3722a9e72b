/*
 * Loads the evaluation list for a doctor id, given as the first execute() argument, and passes the
 * server reply to the callback.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONObject;

public class EvaluationListTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public EvaluationListTask(DataCallback callback){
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
        return HttpClient2.request("evaluation.doctor.list.query", new String[]{"dr_id", params[0]});
    }

    protected void deliverResult(JSONObject result){
        // Unlike every other task here, the reply is handed over as is, with no "type"/"data"
        // wrapper, so the receiver reads its fields directly.
        callback.onDataReceived(result);
    }
}

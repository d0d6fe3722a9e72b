/*
 * Sends file data for a doctor as a "doctor.head.upload" request on a worker thread. The reply,
 * typed with that name, is passed to a DataCallback.
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadUploadTask extends AsyncTask<String, Object, JSONObject> {

    private DataCallback callback;

    public HeadUploadTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    protected JSONObject request(String... params){
        // All three values are forwarded as strings: the dr_id, the file contents as filedata, and
        // the filetype. request() does no encoding of its own, so params[1] is sent exactly as
        // given.
        return HttpClient2.request("doctor.head.upload", new String[]{"dr_id", params[0], "filedata", params[1], "filetype", params[2]});
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "doctor.head.upload");
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

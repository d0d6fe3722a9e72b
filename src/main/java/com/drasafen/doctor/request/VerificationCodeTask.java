/*
 * Asks UserSession to send a verification code in the background. The Boolean it returns is
 * reported to a DataCallback under type "get_vc".
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeTask extends AsyncTask<String, Object, Boolean> {

    private DataCallback callback;

    public VerificationCodeTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return request(strings);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }


    protected Boolean request(String... params){
        // Both strings from execute() go straight to UserSession.sendVerifyCode in the order
        // given.
        return UserSession.sendVerifyCode(params[0], params[1]);
    }

    protected void deliverResult(Boolean result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("type", "get_vc");
            // The Boolean is stored under "data", so receivers read it with getBoolean rather than
            // as a nested object.
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

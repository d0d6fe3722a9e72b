/*
 * Signs a doctor in on a worker thread. execute() supplies two strings, which UserSession.login
 * sends with the "account.doctor.signin" service, the configured platform and the client id from
 * AppUtils. The reply returns to a DataCallback under "data".
 */
package com.drasafen.doctor.request;

import android.os.AsyncTask;

import com.drasafen.doctor.DataCallback;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.Constants.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInTask extends AsyncTask<String, Object, JSONObject> {
    private DataCallback callback;

    public SignInTask(DataCallback callback){
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return request(strings);
    }

    /**
     * onLoadStarted() is signalled before the sign-in starts, on every attempt.
     */
    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }


    protected JSONObject request(String... params){
        // The platform and client id are read on the worker thread each time the task runs, not
        // when it is constructed.
        return UserSession.login("account.doctor.signin", params[0], params[1], AppConfig.platform, AppUtils.getClientId());
    }

    protected void deliverResult(JSONObject result){
        JSONObject resultJsonObject = new JSONObject();
        try {
            // This wrapper has no "type" key, only "data", unlike most of these tasks.
            resultJsonObject.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onDataReceived(resultJsonObject);
    }
}

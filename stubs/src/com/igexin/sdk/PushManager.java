package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.push.core.c.f;
import com.igexin.push.core.g;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK entry point (com.igexin.sdk.PushManager). Written from the app's
 * calls: it receives no pushes. initialize opens the service's own database and loads its config
 * through com.igexin.push.a.a_2.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Files named by the config live in the app's files dir; blobs in the config are keyed with the
     * client id.
     */
    public void initialize(Context context) {
        g.ag = context.getFilesDir().getPath();
        g.D = getClientid(context);
        f.a().open(context);
        com.igexin.push.a.a_2.a().b();
    }

    /**
     * The client id is a random UUID made on the first call and kept in the "push" preferences, so
     * it stays the same for the whole install.
     */
    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        // Getui's own id comes from its server and may be null before registering.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        return clientId;
    }
}

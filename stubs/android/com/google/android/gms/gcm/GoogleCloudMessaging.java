// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. The GCM host
// and server cannot be reached here, so register gives a token made on the device: a random UUID,
// kept in the app's SharedPreferences so it stays the same across calls and restarts. A push
// message arrives as the broadcast the GCM host would send: action
// com.google.android.c2dm.intent.RECEIVE with the payload as extras (an optional "message_type"
// extra names another type; without it the intent is a MESSAGE_TYPE_MESSAGE).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFS = "com.google.android.gms.gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The token for these sender ids: the one made earlier, or a new one, stored. */
    public String register(String... senderIds) throws IOException {
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!prefs.edit().putString(key, token).commit()) {
                    throw new IOException("The registration could not be stored");
                }
            }
            return token;
        }
    }

    /** The type of a received GCM broadcast, or null for any other intent. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}

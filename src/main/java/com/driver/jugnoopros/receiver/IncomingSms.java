package com.driver.jugnoopros.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.smsReciever.OnSmsCatchListener;
import com.driver.jugnoopros.utility.Log;

/**
 * Reads incoming SMS PDUs, logs each message body and hands it to the screen in front when that
 * screen is an OnSmsCatchListener.
 */
public class IncomingSms extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();

    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        Log.e("Recieve","===="+bundle);
        Log.e("myBundle","===="+(bundle!=null));
        if (bundle != null) {
            // Retrieve the SMS Messages received
            Object[] pdus = (Object[]) bundle.get("pdus");
            // The length of the pdus extra sets the loop count on both API paths.
            msgs = new SmsMessage[pdus.length];
            Log.e("pdus.length","===="+pdus.length);
            // For every SMS message received
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage currentMessage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // From M onward the platform parses all messages from the intent, and msgs is
                   // replaced with that array on each pass.
                   msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    currentMessage = msgs[i];

                } else {
                    // On older releases each PDU is parsed on its own.
                    currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                }
                Log.e("currentMessage","=="+currentMessage.getMessageBody());
                // The screen in front takes the body if it waits for one (the OTP screen).
                Activity activity = AppManager.getInstance().getActivity();
                if (activity instanceof OnSmsCatchListener) {
                    ((OnSmsCatchListener<?>) activity).onSmsCatch(currentMessage.getMessageBody());
                }
            }
        }
    }

}

/*
 * Bound service that listens for incoming SMS and can open the SMS app to send texts. A message
 * whose sender matches a stored vehicle SIM number is parsed into an SMSLog and saved through
 * VehicleDBHelper. Its text, and any 14-digit code in it, are posted on the EventBus for the
 * screens. The receiver is registered in onCreate and unregistered in onDestroy, so messages are
 * seen only between those two calls.
 */
package com.talralin.revotrack.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talralin.revotrack.data.SMSDisplayEvent;
import com.talralin.revotrack.data.SMSLog;
import com.talralin.revotrack.data.SMSRegisterEvent;
import com.talralin.revotrack.manager.VehicleDBHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSService extends Service {

    private final String SMS_SENT = "SMS_SENT";
    private final String SMS_DELIVERED ="SMS_DELIVERED";
    private static final String TAG = SMSService.class.getSimpleName();

    private final IBinder mBinder;

    VehicleDBHelper mVehicleDBHelper;

    public SMSService() {

        // Clients reach this instance through the binder's getService after binding.
        mBinder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mVehicleDBHelper = VehicleDBHelper.getInstance(this);
        // Exported so that the system's SMS_RECEIVED broadcast, which comes from outside the app,
        // can reach the receiver.
        ContextCompat.registerReceiver(this, mSmsReceiver,
                new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), ContextCompat.RECEIVER_EXPORTED);
        Log.i(TAG, "SMS Receiver Attached");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSmsReceiver);
        Log.i(TAG, "SMS Receiver Destroyed");
    }

    /**
     * An SMS from the SIM of a stored vehicle is logged, shown, and its registration code (14
     * digits) handed to the register form. Messages from other numbers are left alone.
     */
    private final BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder text = new StringBuilder();
            String sender = null;
            // A long SMS arrives as several parts; their bodies are joined in order, and the
            // sender is taken from the last part.
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                sender = message.getOriginatingAddress();
                text.append(message.getMessageBody());
            }
            String simcard = storedSimcard(sender);
            if (simcard == null) return;
            String body = text.toString();
            mVehicleDBHelper.addSMSLog(readLog(simcard, body));
            EventBus.getDefault().post(new SMSDisplayEvent(body));
            // The word boundaries keep longer digit runs out: 15 digits in a row give no match.
            // Only the first 14-digit code is posted.
            Matcher code = Pattern.compile("\\b\\d{14}\\b").matcher(body);
            if (code.find()) {
                EventBus.getDefault().post(new SMSRegisterEvent(code.group()));
            }
        }
    };

    /**
     * The stored SIM number that the sender's number is, compared by digits with or without the
     * country prefix; null when no stored vehicle has it.
     */
    private String storedSimcard(String sender) {
        // Example: sender +60123456789 becomes 60123456789, and a stored 0123456789 stays as is;
        // the first ends with the second, so they match. Both sides need at least 6 digits, and
        // the first stored number that matches wins.
        String from = sender == null ? "" : sender.replaceAll("\\D", "");
        for (String simcard : mVehicleDBHelper.getAllVehicleSimcardNumber()) {
            String stored = simcard == null ? "" : simcard.replaceAll("\\D", "");
            if (stored.length() >= 6 && from.length() >= 6 && (from.endsWith(stored) || stored.endsWith(from))) {
                return simcard;
            }
        }
        return null;
    }

    /**
     * Reads the car's reply: its first word is the command; "12.6V" the battery, "40km/h" the
     * speed, "3.1390,101.6869" the position, and KEYON or "KEY ON" the key state, where present.
     */
    static SMSLog readLog(String simcard, String body) {
        SMSLog log = new SMSLog();
        log.simcard = simcard;
        // Splitting the trimmed body on whitespace gives the first word; an empty body gives an
        // empty command. Fields whose pattern is absent are left unassigned.
        log.command = body.trim().split("\\s+")[0];
        Matcher battery = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*V\\b").matcher(body);
        if (battery.find()) log.battery = Double.valueOf(battery.group(1));
        Matcher speed = Pattern.compile("(\\d+)\\s*km/h", Pattern.CASE_INSENSITIVE).matcher(body);
        if (speed.find()) log.speed = Integer.valueOf(speed.group(1));
        Matcher position = Pattern.compile("(-?\\d+\\.\\d+)\\s*,\\s*(-?\\d+\\.\\d+)").matcher(body);
        if (position.find()) {
            log.lat = Double.valueOf(position.group(1));
            log.lon = Double.valueOf(position.group(2));
        }
        // Upper-casing makes the check ignore case, and the trailing boundary means text such as
        // KEYONE does not count as key on.
        log.keyOn = body.toUpperCase().matches("(?s).*\\bKEY ?ON\\b.*");
        return log;
    }

    public class LocalBinder extends Binder {
        public SMSService getService() {
            return SMSService.this;
        }
    }

    public void sendSMS(String phoneNumber, String message, String prefix)
    {
        Uri smsUri = Uri.parse("smsto:"+phoneNumber);

        // Create intent to send SMS
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO,smsUri );
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null prefix throws here. An empty prefix sends the message unchanged; any other is
        // appended after a space.
        if(prefix.equals("")){
            smsIntent.putExtra("sms_body",message);
        }else{
            smsIntent.putExtra("sms_body",message+" "+prefix);
        }

        // Nothing happens when no app can handle smsto; NEW_TASK is needed to start an activity
        // from a service context.
        if(smsIntent.resolveActivity(getPackageManager())!=null)
            startActivity(smsIntent);

    }
}

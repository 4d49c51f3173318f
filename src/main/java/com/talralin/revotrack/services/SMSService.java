package com.talralin.revotrack.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talralin.revotrack.manager.VehicleDBHelper;

public class SMSService extends Service {

    private final String SMS_SENT = "SMS_SENT";
    private final String SMS_DELIVERED ="SMS_DELIVERED";
    private static final String TAG = SMSService.class.getSimpleName();

    private final IBinder mBinder;

    VehicleDBHelper mVehicleDBHelper;

    public SMSService() {

        mBinder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "SMS Receiver Attached");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "SMS Receiver Destroyed");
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
        if(prefix.equals("")){
            smsIntent.putExtra("sms_body",message);
        }else{
            smsIntent.putExtra("sms_body",message+" "+prefix);
        }

        if(smsIntent.resolveActivity(getPackageManager())!=null)
            startActivity(smsIntent);

    }
}

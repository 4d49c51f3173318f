/*
 * Runs a four-digit PIN screen that compares entered digits with the password stored in the
 * default shared preferences. Every click goes through onClick, which appends a digit, drops the
 * last one or exits. It then calls checkPassword to redraw the indicator and to test the code once
 * it reaches four digits. A wrong code clears the entry and disables the whole screen until a
 * delayed reset. A correct one records user_authenticated and opens MainActivity in a new task.
 */
package com.talralin.revotrack.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talralin.revotrack.R;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity  implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private SharedPreferences.Editor mEditor;

    private List<ImageButton> mButtons;
    /**
     * Password read once in onCreate, falling back to 0000 when none is stored; later changes to
     * the stored value are not seen by this instance.
     */
    private String mOldPassCode;
    /**
     * Digits entered so far; reset to empty after each four-digit check.
     */
    private String mPinCode;
    private SharedPreferences mSharedPreferences;
    private ViewGroup mViewGroup;
    private ImageView mPinIndication;
    private FrameLayout mOuterTopBar;
    private ImageButton mExitButton;

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        setContentView(R.layout.activity_login);

        Button selectVehicle = findViewById(R.id.selectVehicleButton);
        ImageButton settingsButton = findViewById(R.id.settingsButton);
        // These two buttons are in the layout but hidden on this screen.
        selectVehicle.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mSharedPreferences.edit();
        mPinCode = "";
        mOldPassCode = mSharedPreferences.getString("password", "0000");

        initView();
    }

    private void initView() {

        // The content root, so disabling it recursively reaches every button.
        mViewGroup = findViewById(android.R.id.content);

        // Images to be displayed based on the input of the password
        mPinIndication = findViewById(R.id.pin_code_indication);

        mOuterTopBar = findViewById(R.id.outer_top_bar);
        mExitButton = mOuterTopBar.findViewById(R.id.exitButton);
        mExitButton.setOnClickListener(this);

        // Ten digit buttons plus clear, in digit order; all share this activity as listener.
        mButtons = new ArrayList<>();
        mButtons.add(findViewById(R.id.pin_code_button_0));
        mButtons.add(findViewById(R.id.pin_code_button_1));
        mButtons.add(findViewById(R.id.pin_code_button_2));
        mButtons.add(findViewById(R.id.pin_code_button_3));
        mButtons.add(findViewById(R.id.pin_code_button_4));
        mButtons.add(findViewById(R.id.pin_code_button_5));
        mButtons.add(findViewById(R.id.pin_code_button_6));
        mButtons.add(findViewById(R.id.pin_code_button_7));
        mButtons.add(findViewById(R.id.pin_code_button_8));
        mButtons.add(findViewById(R.id.pin_code_button_9));
        mButtons.add(findViewById(R.id.pin_code_button_clear));

        for (View button : mButtons) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.pin_code_button_0) {
            setPinCode(mPinCode + "0");
        } else if (id == R.id.pin_code_button_1) {
            setPinCode(mPinCode + "1");
        } else if (id == R.id.pin_code_button_2) {
            setPinCode(mPinCode + "2");
        } else if (id == R.id.pin_code_button_3){
            setPinCode(mPinCode + "3");
        } else if(id == R.id.pin_code_button_4) {
            setPinCode(mPinCode + "4");
        } else if (id == R.id.pin_code_button_5) {
            setPinCode(mPinCode + "5");
        } else if (id == R.id.pin_code_button_6) {
            setPinCode(mPinCode + "6");
        } else if (id == R.id.pin_code_button_7) {
            setPinCode(mPinCode + "7");
        } else if (id == R.id.pin_code_button_8) {
            setPinCode(mPinCode + "8");
        } else if (id == R.id.pin_code_button_9) {
            setPinCode(mPinCode + "9");
        } else if (id == R.id.pin_code_button_clear) {
            clearPinCode();
        } else if (id == R.id.exitButton) {
            finishAffinity();
        }

        // Runs after every click, including clear and exit, so the indicator always matches the
        // entry length.
        checkPassword();
    }

    private void clearPinCode() {

        // On an empty entry, clear leaves it empty rather than failing on substring.
        if(!mPinCode.isEmpty()) {
            // Remove the last character in the pin if it is not empty
            setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
        }
        else {
            // Set empty pin code
            setPinCode("");
        }
    }

    /**
     * Shows the indicator image named for the entry length; for example, two digits select
     * passcode_enter_2.
     */
    private void checkPassword() {

        // Change the image icon based on the number of entered characters
        String imageName = "passcode_enter_" +  mPinCode.length();

        // Get the name of the image file from the app
        int resId = getResources().getIdentifier(imageName, "drawable", getPackageName());

        // Update the image icon
        mPinIndication.setImageResource(resId);

        // Check the pin code once four characters have been entered
        if(mPinCode.length() == 4) {

            // On a mismatch the entry is cleared at once and input is blocked, so clicks made
            // during the feedback cannot start a new code.
            if(!mPinCode.equals(mOldPassCode)) {

                Log.d(TAG, "Failed");

                mPinCode = "";

                enableDisableViewGroup(mViewGroup, false);

                // Both runnables go on the main thread's queue. At 300 ms the wrong-code image
                // replaces the full indicator; at 1500 ms the indicator returns to empty and input
                // is re-enabled.
                Handler delay = new Handler();

                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Change color
                        mPinIndication.setImageResource(R.drawable.passcode_enter_wrong);
                    }
                }, 300);

                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset and re-enable the buttons
                        mPinIndication.setImageResource(R.drawable.passcode_enter_0);
                        enableDisableViewGroup(mViewGroup, true);
                    }
                }, 1500);


            } else {
                Log.d(TAG, "Success");

                // password matched
                mPinIndication.setImageResource(resId);

                mPinCode = "";

                // Set the authenticated to true for now.
                // This is used to know if we can jump back to the MainActivity
                // when a user had just minimized the app

                mEditor.putBoolean("user_authenticated", true);
                // commit writes synchronously, so the flag is stored before MainActivity starts.
                mEditor.commit();

                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so going
                // back from MainActivity does not return here.
                Intent goTo = new Intent(this, MainActivity.class);
                goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goTo);

            }
        }
    }

    /**
     * Stores the value as given, with no length or digit check; checkPassword only reacts at
     * exactly four characters.
     */
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }

    /**
     * Sets enabled on every descendant, recursing into nested groups; the group passed in is
     * itself left unchanged.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {

        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);

            view.setEnabled(enabled);

            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup)view, enabled);
            }
        }
    }
}

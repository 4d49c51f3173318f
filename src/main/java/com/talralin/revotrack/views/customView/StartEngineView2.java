/*
 * Image view that logs the masked action of each touch event for down, up, pointer down, pointer
 * up and move, then leaves all handling to AppCompatImageView.
 */
package com.talralin.revotrack.views.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class StartEngineView2 extends AppCompatImageView {

    private final static String TAG = StartEngineView2.class.getSimpleName();

    public StartEngineView2(Context context) {
        super(context);
    }

    public StartEngineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION DOWN!");
                break;

            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION UP!");
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i(TAG, "ACTION POINTER DOWN!");
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.i(TAG, "ACTION POINTER UP!");
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION POINTER MOVE!" );

        }
        return super.onTouchEvent(event);

    }
}

/*
 * An image button for the remote-control screen that posts a command over EventBus when tapped and
 * ignores touches that land on transparent pixels. The constructor reads the buttonName attribute
 * and enables the drawing cache that isPixelTransparent samples. A click picks the command from
 * the view's id, then buttonTouch shows a pressed image for one second and plays a sound.
 */
package com.talralin.revotrack.views.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.SingleMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomRemoteButton extends ImageView {
    private static final String TAG = CustomRemoteButton.class.getSimpleName();
    /**
     * Prefix for the pressed drawable's resource name, read from the buttonName XML attribute.
     */
    private String mButtonName;

    public CustomRemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomRemoteButton,
                0, 0);

        try {
            // If buttonName is not set, mButtonName is null.
            mButtonName = attributes.getString(R.styleable.CustomRemoteButton_buttonName);
        } finally {
            attributes.recycle();
        }

        // The drawing cache must be on before onTouchEvent runs, because isPixelTransparent copies
        // it on every touch event.
        setDrawingCacheEnabled(true);
        setOnClickListener();
    }

    private void setIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }

    private void removeIcon() {
        setImageResource(0);
        setImageDrawable(null);
    }

    public void setOnClickListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only the four ids below trigger a response; a CustomRemoteButton with any other
                // id plays nothing and posts nothing.
                switch (v.getId()) {
                    case R.id.trunkButton:
                        buttonTouch(mButtonName);
                        EventBus.getDefault().post(new SingleMessageEvent("TRUNKOPEN"));
                        break;
                    case R.id.commandButton:
                        buttonTouch(mButtonName);
                        EventBus.getDefault().post(new SingleMessageEvent("COMMAND"));
                        break;

                    case R.id.lockButton:
                        buttonTouch(mButtonName);
                        EventBus.getDefault().post(new SingleMessageEvent("LOCK"));
                        break;

                    case R.id.unlockButton:
                        buttonTouch(mButtonName);
                        EventBus.getDefault().post(new SingleMessageEvent("UNLOCK"));
                        break;
                }
            }
        });
    }

    public void buttonTouch(String buttonName) {
        // The drawable is found by name, so a buttonName of "lock" resolves the drawable
        // lock_button_pressed. getIdentifier returns 0 when no such drawable exists, and
        // getDrawable then throws Resources.NotFoundException.
        String pressedButtonName = buttonName +
                "_button_pressed";
        int id = getResources().getIdentifier(
                pressedButtonName, "drawable", getContext().getPackageName());
        Drawable pressedDrawable = getResources().getDrawable(id);
        setIcon(pressedDrawable);

        // After 1000 ms, removeIcon clears the image drawable instead of restoring whatever was
        // shown before the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Actions to do after 1 seconds
                removeIcon();
            }
        }, 1000);

        final MediaPlayer btnSound = MediaPlayer.create(getContext(), R.raw.voice_1);
        // Each tap creates its own player, and releasing it on completion frees that player's
        // resources.
        btnSound.setOnCompletionListener(MediaPlayer::release);
        btnSound.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on see-through pixels return false, so this view does not consume the event. The
        // setPressed(false) posted for 500 ms later undoes any pressed state that was set in the
        // meantime.
        if (isPixelTransparent((int) event.getX(), (int) event.getY())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPressed(false);
                }
            }, 500);

            // Set view as not pressed
            setPressed(false);
            clearFocus();
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private boolean isPixelTransparent(int x, int y) {
        // Get the image displayed by the ImageView
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());

        int pixel = 0;

        try {
            // Coordinates outside the bitmap throw, and pixel then stays 0, which equals
            // Color.TRANSPARENT, so such touches count as transparent.
            pixel = bitmap.getPixel(x, y);
        } catch (IllegalArgumentException e) {
            // Unable to find pixel.
            setPressed(false);
        }
        return pixel == Color.TRANSPARENT;
    }
}

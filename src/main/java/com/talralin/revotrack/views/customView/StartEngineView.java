/*
 * Works as a press-and-hold start button that animates through 13 frames. While a press is held, a
 * worker thread steps the frame forward every 57 ms; a release, or a slide off the button, steps
 * it back toward frame 0. Reaching the last frame plays a voice clip and posts REMOTE_START on
 * EventBus from the main thread. It then holds that frame for 3000 ms and resets to frame 0. The
 * first five frames are decoded in the constructor. The rest are written to an ImageLoader disk
 * cache in the background, read back into memory by start(), and dropped again when the loop ends.
 * The touch handler and the animation thread share plain fields: animIndex, isStarting, isStarted
 * and mIsCircling.
 */
package com.talralin.revotrack.views.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.SingleMessageEvent;
import com.talralin.revotrack.utility.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class StartEngineView extends AppCompatImageView {
    private static final String ANIM_FILENAME = "start_engine_button_";

    /**
     * Milliseconds the animation thread stays on the last frame after firing, before jumping back
     * to frame 0.
     */
    public final static int HANG_TIME = 3000;
    /**
     * Resources start_engine_button_1 to _13 fill frames[0] to frames[12]. The first FIMG are decoded at
     * once; the rest go through the ImageLoader disk cache.
     */
    private final static int NPIC = 13;
    private final static int FIMG = 5;

    /**
     * Pixels a one-finger press may drift from its down point. Example: down at (100,100) and a
     * move to (120,125) gives sqrt(400+625) ≈ 32, which is over the limit, so the animation
     * reverses.
     */
    public static final int TOLERANCE_DISTANCE = 30;

    /**
     * Sleep per animation step. A full climb from frame 0 to frame 12 takes 12 steps, so at least
     * 684 ms.
     */
    private static final long REFRESH_DURATION = 57L;
    private final String TAG = StartEngineView.class.getSimpleName();
    private final Paint mPaint;
    private Bitmap[] bitmapBg = new Bitmap[2];
    private Bitmap[] frames = new Bitmap[NPIC];
    private int bgIndex = 0;
    /**
     * Current frame. It is written by the animation thread and read by onDraw on the UI thread.
     */
    private int animIndex = 0;
    private ImageLoader mImageLoader;
    private int height;
    private int width;
    /**
     * True while an animation loop is meant to keep running. ACTION_DOWN starts a new loop only
     * when this is false, and stop() clears it.
     */
    private boolean mIsCircling = false;
    private long mCircleTime;
    private long mAliveTime;

    /**
     * DRAG after one finger goes down, ZOOM once a second finger lands more than 10 px away, and
     * NONE after a release.
     */
    private int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oriDis = 1f;
    private PointF curPoint = new PointF();

    /**
     * isStarted is true while the thread holds the last frame, so presses in that window do not
     * restart the animation. isStarting is the held-press flag that sets the direction of each
     * step.
     */
    private boolean isStarted = false;
    private boolean isStarting = false;
    private boolean isFlipping = false;

    private int countdown;

    public StartEngineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        initBitmap();
    }

    public StartEngineView(Context context) {
        this(context, null, 0);
    }

    public StartEngineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Frames 1 to FIMG must resolve to drawables, because the first frame's size becomes the
     * view's size. The background thread scales the remaining frames to that size, so frames[5] to
     * frames[12] stay null until start() reads them back.
     */
    private void initBitmap() {
        // The first frames are decoded right away, the rest are cached in the background
        for (int i = 1; i <= FIMG; i++) {
            int imageResId = getResources()
                    .getIdentifier(ANIM_FILENAME+i, "drawable", getContext().getPackageName());
            frames[i-1] = getBitmapFromResource(getResources(), imageResId);
        }

        width = frames[0].getWidth();
        height = frames[0].getHeight();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // mImageLoader is assigned on this thread. If start() runs before it is set, the
                // disk-cache read throws and is logged, and the frames past index 4 stay null.
                mImageLoader = ImageLoader.build(getContext());
                try {
                    // The try wraps the whole loop, so one failing frame skips every frame after
                    // it.
                    for (int i = FIMG+1; i <= NPIC; i++) {
                        Drawable drawable = ResourcesCompat.getDrawable(
                                getResources(),
                                getResources().getIdentifier(ANIM_FILENAME+i, "drawable", getContext().getPackageName()),
                                null);
                        mImageLoader.loadBitmapFromDrawable(drawable, width, height, ANIM_FILENAME+i);
                    }
            }catch (Exception e) {
                    Log.e(TAG,"loadBitmapFromDrawable failed." + e);
                }
            }
        }).start();
    }

    /**
     * Reads frames FIMG+1 to NPIC back under the same keys and at the first frame's size. start()
     * runs this on a thread of its own.
     */
    private void loadBitmapFromDiskCache() {

        try {
            for (int i = FIMG+1; i <= NPIC; i++) {
                frames[i-1] = mImageLoader.loadBitmapFromDiskCache(ANIM_FILENAME+i, width, height);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBitmapFromDiskCache failed." + e);
        }
    }

    private Bitmap getBitmapFromResource(Resources resources, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeResource(resources, id, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An index outside 0 to 12 falls back to the first frame. Any exception from drawing is
        // logged instead of being propagated.
        if (animIndex >= frames.length || animIndex < 0) {
            Log.wtf(TAG, "animIndex: "+ animIndex);
            canvas.drawBitmap(frames[0], 0.0f, 0.0f, mPaint);
        } else {
            try {
                // Frames are drawn unscaled at the origin, which matches onMeasure fixing the view
                // to the frame size.
                canvas.drawBitmap(frames[animIndex], 0.0f, 0.0f, mPaint);
            } catch (Exception e) {
                Log.wtf(TAG, "Cannot Draw =" + e);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float dis;
        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.d(TAG,"x: "+ x + " y: " + y);
        // A point on or beyond the frame's edges counts as a release, and the event is still
        // consumed. With width 300, x = 300 is already outside.
        if (x <= 0 || y <= 0 || x >= width || y >= height) {
            pointerUp();
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION DOWN!");
                // A press during the HANG_TIME hold changes nothing. A press while the loop is
                // still running backwards only sets isStarting, which turns the next step forward
                // again.
                if (!isStarted) {
                    isStarting = true;
                    if (!mIsCircling) {
                        start();
                    }
                }
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i(TAG, "ACTION POINTER DOWN!");
                oriDis = distance(event);
                // A second finger closer than 10 px leaves the mode at DRAG.
                if (oriDis > 10f) {
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION UP!");
                // falls through: releasing ends the start gesture
            case MotionEvent.ACTION_POINTER_UP:
                Log.i(TAG, "ACTION POINTER UP!");
                isStarting = false;
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION MOVE!");
                mAliveTime = 0L;
                // In DRAG, drifting past TOLERANCE_DISTANCE releases the press. In ZOOM, no drift
                // check is made.
                if (mode == DRAG) {
                    Log.d(TAG, "DRAG!");
                    curPoint.set(event.getX(), event.getY());
                    dis = distance(startPoint, curPoint);
                    Log.d(TAG, "dis" + dis);
                    if (dis > TOLERANCE_DISTANCE) {
                        pointerUp();
                    }
                } else if (mode == ZOOM) {
                    Log.d(TAG, "ZOOM!");
                }
                break;
        }
        return true;
    }


    /**
     * Starts two threads: one reloads the cached frames, and one steps animIndex every
     * REFRESH_DURATION ms. onTouchEvent calls this only when no loop is running.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadBitmapFromDiskCache();
            }
        }).start();
        Log.d(TAG, "start");
        mIsCircling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCircleTime = 0L;
                while (true) {
                    if (!mIsCircling) {
                        break;
                    }
                    Log.d(TAG, "anim:" + animIndex);
                    Log.d(TAG, "mAliveTime: " + mAliveTime);
                    int nextIndex;
                    // A held press climbs and a release descends. A step onto a frame that is
                    // still null is not taken, so while frames[5] is not yet loaded the index
                    // waits at 4.
                    if (isStarting) {
                        nextIndex = animIndex + 1;
                    } else {
                        nextIndex = animIndex - 1;
                    }


                    if (nextIndex >= 0 && nextIndex < frames.length && frames[nextIndex] != null) {
                        animIndex = nextIndex;
                    }
                    Log.d(TAG, "animIndex: " + animIndex);

                    // Reaching either end clears mIsCircling, but this pass still finishes and the
                    // loop ends at its next check. Example: descending from 1 to 0 stops, and the
                    // invalidate below draws frame 0.
                    if (animIndex >= frames.length-1 || animIndex <= 0) {
                        stop();
                    }

                    // The voice clip releases itself on completion. After the hold, animIndex is
                    // reset to 0 so the final redraw of this pass shows frame 0.
                    if (animIndex >= frames.length - 1) {
                        isStarted = true;

                        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.voice_2);
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();

                        sendCommand();

                        try {
                            Thread.sleep(HANG_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        animIndex = 0;
                        isStarted = false;
                    }

                    isFlipping = true;
                    invalidateWrap();
                    mCircleTime += REFRESH_DURATION;
                    mAliveTime += REFRESH_DURATION;

                    try {
                        Thread.sleep(REFRESH_DURATION);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the frames from index FIMG on, keeping only the first five in memory. The
                // next start() reloads them from the disk cache.
                for (int i = FIMG; i < frames.length; i++) {
                    frames[i] = null;
                }
                System.gc();
                return;
            }
        }).start();
    }

    /**
     * Posting through the main looper makes EventBus receive REMOTE_START on the main thread
     * rather than on the animation thread.
     */
    private void sendCommand() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SingleMessageEvent("REMOTE_START"));
                    }
                });
    }

    /**
     * Only flags the loop to end and does not wait for its thread, which finishes its current pass
     * first.
     */
    public void stop() {
        mIsCircling = false;
        mCircleTime = 0L;
        invalidateWrap();
    }

    /**
     * Clearing the held-press flag makes a running loop step back toward frame 0.
     */
    public void pointerUp() {
        isStarting = false;
        mode = NONE;
    }

    public boolean isCircling() {
        return mIsCircling;
    }

    /**
     * Both calls schedule a redraw and can be made from the worker thread. On API 16 and later,
     * the redraw waits for the next display frame.
     */
    private void invalidateWrap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }
    }

    /**
     * Measured size is always the first frame's pixel size, whatever the parent's measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the preferred size at the spec, and UNSPECIFIED
     * keeps the preferred size; the result is then raised to at least padding. Example: size 200,
     * AT_MOST 150 and padding 20 give 150.
     */
    public static int measureSize(int measureSpec, int size, int padding) {
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        int measureSize = size;

        if (specMode == View.MeasureSpec.EXACTLY) {
            measureSize = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            measureSize = Math.min(measureSize, specSize);
        }
        measureSize = Math.max(measureSize, padding);
        return measureSize;
    }

    /**
     * Needs at least two pointers, as ACTION_POINTER_DOWN guarantees.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF middle(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    private float distance(PointF point1, PointF point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        return (float) Math.sqrt(x * x + y * y);
    }
}

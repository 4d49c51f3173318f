/*
 * Binds MapFragment's views from a source view. The constructor looks each one up by id, casts it,
 * stores it in the fragment's fields and routes clicks on the five buttons to the fragment's
 * onClick. The clicked views are also kept here so unbind can detach their listeners. unbind
 * clears the fragment's fields and may run only once per binding.
 */
package com.talralin.revotrack.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralin.revotrack.R;

public class MapFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a second unbind is detected.
     */
    private MapFragment target;

    /**
     * Kept only so unbind can remove the click listeners set on them.
     */
    private View pickDateView;
    private View nowView;
    private View rewindView;
    private View playPauseView;
    private View fastForwardView;

    /**
     * Each required lookup throws when the id is absent or of the wrong type, naming the field in
     * the message, so the layout must contain every id below.
     */
    public MapFragment_ViewBinding(final MapFragment target, View source) {
        this.target = target;

        target.mPlaybackLayout = Utils.findRequiredViewAsType(source, R.id.playbacklayout, "field 'mPlaybackLayout'",
                LinearLayout.class);

        View view;

        view = Utils.findRequiredView(source, R.id.pick_date, "field 'mPickDate' and method 'onClick'");
        target.mPickDate = Utils.castView(view, R.id.pick_date, "field 'mPickDate'", Button.class);
        pickDateView = view;
        // The debouncing listener ignores a repeat click that arrives before it re-enables itself,
        // then forwards the view to the fragment's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.now_btn, "field 'mNow' and method 'onClick'");
        target.mNow = Utils.castView(view, R.id.now_btn, "field 'mNow'", Button.class);
        nowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The seek bar and time label are bound without listeners.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'mSeekBar'", SeekBar.class);
        target.mTimeTextView = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTextView'",
                TextView.class);

        view = Utils.findRequiredView(source, R.id.rewind, "field 'mRewindButton' and method 'onClick'");
        target.mRewindButton = Utils.castView(view, R.id.rewind, "field 'mRewindButton'", ImageButton.class);
        rewindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.playpause, "field 'mPlayPauseButton' and method 'onClick'");
        target.mPlayPauseButton = Utils.castView(view, R.id.playpause, "field 'mPlayPauseButton'",
                ImageButton.class);
        playPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.fast_forward, "field 'mFastForward' and method 'onClick'");
        target.mFastForward = Utils.castView(view, R.id.fast_forward, "field 'mFastForward'", ImageButton.class);
        fastForwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MapFragment target = this.target;
        // A second call throws, since target was cleared by the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are nulled so it holds no views after unbinding.
        target.mPlaybackLayout = null;
        target.mPickDate = null;
        target.mNow = null;
        target.mSeekBar = null;
        target.mTimeTextView = null;
        target.mRewindButton = null;
        target.mPlayPauseButton = null;
        target.mFastForward = null;

        // Removing the listeners stops the kept views from calling into the fragment after
        // unbinding.
        pickDateView.setOnClickListener(null);
        pickDateView = null;
        nowView.setOnClickListener(null);
        nowView = null;
        rewindView.setOnClickListener(null);
        rewindView = null;
        playPauseView.setOnClickListener(null);
        playPauseView = null;
        fastForwardView.setOnClickListener(null);
        fastForwardView = null;
    }
}

/*
 * A GridLayout that finds its name and image children once inflation finishes, and whose toString
 * gives a debug summary of the name, position and measured size.
 */
package com.talralin.revotrack.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.revotrack.R;

public class CommandItemView extends GridLayout {

    private ImageView mCommandImage;
    private TextView mName;

    public CommandItemView(Context context) {
        super(context);
    }

    public CommandItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommandItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children exist only after inflation is complete, so the lookups cannot run in the
     * constructors; toString needs this to have run first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = findViewById(R.id.vehicle_name);
        mCommandImage = findViewById(R.id.commandImage);
    }

    @Override
    public String toString() {
        // For example, a view named Car at left 0, top 120, measured 300 by 80, gives "Car: 0,120:
        // 300x80".
        return mName.getText() + ": "
                + getLeft() + "," + getTop()
                + ": " + getMeasuredWidth() + "x" + getMeasuredHeight();
    }

}

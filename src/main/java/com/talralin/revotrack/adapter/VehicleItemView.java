/*
 * A GridLayout row view that finds its name and icon children once inflation finishes. Its
 * toString reports its position and measured size, for example ": 0,120: 300x96".
 */
package com.talralin.revotrack.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.revotrack.R;

public class VehicleItemView extends GridLayout {
    private TextView mName;
    private ImageView mIcon;

    public VehicleItemView(Context context) {
        super(context);
    }

    public VehicleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children exist only after the XML has been inflated, so the lookups wait until here. When
     * the view is built in code without inflation, both fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = findViewById(R.id.vehicle_name);
        mIcon = findViewById(R.id.vehicle_icon);
    }

    @Override
    public String toString() {
        return ": " + getLeft() + "," + getTop() + ": " + getMeasuredWidth() + "x" + getMeasuredHeight();
    }
}

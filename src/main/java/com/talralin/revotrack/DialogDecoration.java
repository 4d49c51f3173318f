/*
 * Gives every item of a RecyclerView the same margin of 4 dp on all four sides, converted to
 * pixels once when the decoration is built.
 */
package com.talralin.revotrack;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of the picker and command-list dialogs.
 */
public class DialogDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public DialogDecoration(Context context) {
        // Density scales dp to pixels and rounds; at density 2.75 the margin is 4 × 2.75 = 11 px.
        mSpace = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items each add their own margin, so the gap between two items is twice mSpace
        // while the list edges get one.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}

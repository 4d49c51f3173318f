/*
 * Launches the main screen under Robolectric after starting the app host, then prints a flat
 * listing of what is visible and draws the whole window into a PNG. The listing comes from a
 * depth-first walk through print. The screenshot takes the size the decor view was laid out at,
 * and the screen qualifier on the class sets that size.
 */
package com.talralin.revotrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.revotrack.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (README: "Start the app"): launches MainActivity under Robolectric
 * with the real services bound, prints what the first screen shows and saves a screenshot to
 * target/start-screen.png. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 1500 ms pass on the host before the screen is read, so work the first screen
        // schedules after startup shows up in the output.
        AppHost.idle(1500);
        View root = activity.getWindow().getDecorView();
        System.out.println("Server: " + com.talralin.revotrack.rest.NetworkUtil.apiUrl());
        System.out.println("First screen of " + activity.getClass().getSimpleName() + ":");
        print(root, "  ");

        // The bitmap matches the laid-out decor view. A zero width or height would make
        // createBitmap throw, so the activity must be set up before this line.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file goes under target in the working directory;
        // FileOutputStream fails if that directory does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is hidden, not shown through its parents, or without any on-screen area
        // returns before the recursion, so its whole subtree is left out of the listing.
        if (view.getVisibility() != View.VISIBLE || !view.isShown() || view.getGlobalVisibleRect(new android.graphics.Rect()) == false) return;
        // Views without an id get an empty name instead of a resource lookup, because
        // getResourceEntryName throws for NO_ID.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // The branch order decides what is printed: text first, then an image's description, then
        // a bare id only for leaf views. A ViewGroup never prints itself, only its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + id + ": [" + view.getContentDescription() + "]");
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child gets the same indent as its parent, so the output is flat rather than
                // nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

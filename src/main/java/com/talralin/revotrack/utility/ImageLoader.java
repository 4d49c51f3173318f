package com.talralin.revotrack.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A disk cache of bitmaps in the app's cache folder, one PNG file per key.
 */
public class ImageLoader {

    private final File mCacheDir;

    private ImageLoader(Context context) {
        mCacheDir = new File(context.getCacheDir(), "bitmaps");
        mCacheDir.mkdirs();
    }

    public static ImageLoader build(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Draws the drawable at the given size, stores it under key and returns it.
     */
    public Bitmap loadBitmapFromDrawable(Drawable drawable, int width, int height, String key) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(mCacheDir, key + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /**
     * The bitmap stored under key, scaled to the given size, or null when none is stored.
     */
    public Bitmap loadBitmapFromDiskCache(String key, int width, int height) {
        File file = new File(mCacheDir, key + ".png");
        if (!file.exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

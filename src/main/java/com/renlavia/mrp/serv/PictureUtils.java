package com.renlavia.mrp.serv;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

    /**
     * Decodes a drawable no larger than needed for a view of width x height; a view not yet
     * measured (0) gets the full size.
     */
    public static Bitmap getScaledBitmap(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int inSampleSize = 1;
        if (width > 0 && height > 0) {
            inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}

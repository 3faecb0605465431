/*
 * Tests whether the device's fonts can draw a given string by drawing it onto a 200×80 bitmap and
 * comparing the result with an untouched copy.
 */
package com.belrarix.drivingroutefinder.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextBitmapUtil {
    // Draws the text on a blank bitmap and reports whether any pixel changed.
    public static boolean isTextRendered(Context context, String text) {
        float scale = context.getResources().getDisplayMetrics().density;
        Bitmap textBitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        // The copy is taken before anything is drawn, so it stays the empty reference image.
        Bitmap blankBitmap = textBitmap.copy(Bitmap.Config.ARGB_8888, false);

        Canvas canvas = new Canvas(textBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // text size in pixels
        paint.setTextSize((int) (14 * scale));

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (textBitmap.getWidth() - bounds.width()) / 2;
        // The y value is the text baseline; for a height of 80 and bounds 20 high, y = 50, which
        // centres the glyphs vertically.
        int y = (textBitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);
        boolean unicodeAvailable = (!textBitmap.sameAs(blankBitmap));

        // Both bitmaps are freed before returning, since the result is already held in the
        // boolean.
        textBitmap.recycle();
        blankBitmap.recycle();

        return unicodeAvailable;
    }
}

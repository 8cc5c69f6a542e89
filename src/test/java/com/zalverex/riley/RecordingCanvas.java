/*
 * Stands in for a Canvas and keeps each call's arguments in lists instead of drawing. Each bitmap
 * draw adds one entry to bitmaps, places and paints, so the same index in all three describes one
 * call. Each text draw adds to texts. For the rectangle form, places keeps a copy of the source
 * rectangle. For the left and top form, it keeps the destination, from that corner plus the
 * bitmap's size.
 */
package com.zalverex.riley;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

// Keeps what is drawn on it: Robolectric's own canvas draws no pixels on every machine.
class RecordingCanvas extends Canvas {

    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    List<Rect> places = new ArrayList<Rect>();
    List<Paint> paints = new ArrayList<Paint>();
    List<String> texts = new ArrayList<String>();

    /**
     * One blank ARGB image of the given size per name, in the order the names are given.
     */
    static List<BMP> bitmapList(int width, int height, String... names) {
        List<BMP> list = new ArrayList<BMP>();
        for (String name : names) {
            BMP bmp = new BMP();
            bmp.name = name;
            bmp.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            list.add(bmp);
        }
        return list;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        bitmaps.add(bitmap);
        places.add(new Rect(src));
        paints.add(paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        bitmaps.add(bitmap);
        places.add(new Rect((int) left, (int) top, (int) left + bitmap.getWidth(), (int) top + bitmap.getHeight()));
        paints.add(paint);
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        texts.add(text.substring(start, end));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
    }
}

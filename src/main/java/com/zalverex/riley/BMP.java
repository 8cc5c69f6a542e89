package com.zalverex.riley;

import android.graphics.Bitmap;

/**
 * One entry of AppGlobals.bitmapList: a drawable and its resource name, which units look it up by.
 */
public class BMP {
    String name;
    Bitmap bitmap;
}

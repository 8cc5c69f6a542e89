/*
 * Represents one drawable element of a WIG owner: it picks its bitmap from AppGlobals.bitmapList
 * by bitmapIndex, keeps a screen rectangle in bounds and draws itself according to the owner's
 * mode and active flag and its own highlighted and dimmed flags. The place and align methods size
 * bounds in percent of a desk rectangle and record offsets from the desk origin, so refresh can
 * follow a moved desk without recomputing. draw treats mode 10 as a keyboard key whose character
 * comes from the AppGlobals keyboard strings at owner.keyIndex, and modes 15 and 16 as labels.
 * Modes 5, 6, 7 and 17 are text fields showing owner.prefix (and suffix), with a blinking cursor
 * while the owner is AppGlobals.widgetCurrent and input is locked. draw and all place and align
 * methods read the bitmap list first.
 */
package com.zalverex.riley;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class UNIT {

    /**
     * Compared with "b_kb" in mode 10 to keep that key's enlarged copy from moving up; also logged
     * by setAlpha.
     */
    String name;
    /**
     * Index into AppGlobals.bitmapList; an index outside the list makes draw and every place or
     * align method throw.
     */
    int bitmapIndex;

    /**
     * Set only by updateOffsets and read only by refresh; together these fields hold bounds
     * relative to the desk origin.
     */
    int offsetLeft;
    int offsetTop;
    int offsetRight;
    int offsetBottom;

    WIG owner;

    /**
     * No colour is set on it, so it keeps the default opaque alpha and draws bitmaps at full
     * opacity, like plainPaint.
     */
    Paint highlightPaint;
    /**
     * Its alpha is replaced by setAlpha, and only that alpha matters when it draws a bitmap.
     */
    Paint shadowPaint;
    /**
     * Fixed alpha of 100 out of 255, about 39% opacity, used for units of an inactive owner.
     */
    Paint fadePaint;
    Paint textDarkPaint;
    Paint textLightPaint;
    Paint plainPaint;
    /**
     * 0 makes draw return right after the bitmap lookup, hiding the unit; the constructor sets 1.
     */
    int range;
    /**
     * Overwritten by each draw call; the text of modes 5, 6, 7 and 17 is drawn only when it is 0.
     */
    int index;
    /**
     * Keyboard string chosen in mode 10; only its character at owner.keyIndex is drawn.
     */
    String text;
    Rect bounds ;
    /**
     * 0 or 1 flags. draw checks highlighted before dimmed, so highlighted wins when both are 1.
     */
    int highlighted;
    int dimmed;

    /**
     * bounds stays empty until a place or align method sets it.
     */
    public UNIT(WIG owner, String name, int bitmapIndex) {

        this.index = 0;
        this.name = name;
        this.bitmapIndex = bitmapIndex;

        bounds = new Rect();
        highlighted = 0;
        dimmed = 0;

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textDarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highlightPaint.setAntiAlias(true);
        shadowPaint.setAntiAlias(true);
        fadePaint.setAntiAlias(true);
        textDarkPaint.setAntiAlias(true);
        textLightPaint.setAntiAlias(true);

        highlightPaint.setDither(true);
        shadowPaint.setDither(true);
        fadePaint.setDither(true);
        textDarkPaint.setDither(true);
        textLightPaint.setDither(true);

        fadePaint.setColor( Color.argb(100, 0, 0, 0));
        shadowPaint.setColor( Color.argb(100, 0, 0, 0));
        textDarkPaint.setAntiAlias(true);
        textDarkPaint.setTextSize(30);
        textDarkPaint.setColor( Color.argb(255, 0, 0, 0));
        textLightPaint.setTextSize(30);
        textLightPaint.setColor( Color.argb(255, 255, 255, 255));

        plainPaint = new Paint();
        plainPaint.setAntiAlias(true);

        this.owner = owner;
        range = 1;
    }

    /**
     * Clears both flags so draw goes back to its default paint. shadowPaint keeps the alpha from
     * the last setAlpha, which mode 13 still uses.
     */
    void resetAlpha () {
        highlighted = 0;
        dimmed = 0;
    }

    /**
     * Makes the unit draw through shadowPaint at the given alpha (0 to 255) until resetAlpha().
     */
    void setAlpha(int alpha) {
        dimmed = 1;
        // Only the alpha of this black colour affects bitmaps; for example, 128 draws the unit at
        // about half opacity.
        shadowPaint.setColor( Color.argb(alpha, 0, 0, 0));

        Log.i("sss",
                "name:" + this.name +
                        ", alpha:" + alpha +
                        ", index:" + this.index
        );
    }

    /**
     * Stores index first, since the text of modes 5, 6, 7 and 17 and the skipped bitmap of modes 7
     * and 17 depend on it.
     */
    void draw (Canvas canvas, Rect deskRect, int index) {

        int bgWidth;
        double vWidth, vHeight, aWidth, aHeight;

        this.index = index;

        // The lookup comes before the range check, so bitmapIndex must be valid even for a hidden
        // unit.
        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        if (range == 0) {
            return;
        }

        bgWidth = res.bitmap.getWidth();
        int bgHeight = res.bitmap.getHeight();

        // Covers the whole bitmap, which is stretched to fit the target rectangle whatever its
        // aspect ratio.
        Rect bgRect = new Rect (0, 0, bgWidth, bgHeight);

        // Mode 10 draws a keyboard key, shifted down by panelTop.
        if (owner.mode == 10) {

            // 暗いキーの表示
            if (AppGlobals.keyboardMode == 0) {
                // A keyboardMode value outside 0 to 2 leaves the text from the previous draw.
                text = AppGlobals.upperKeyboard;
            } else if (AppGlobals.keyboardMode == 1) {
                text = AppGlobals.lowerKeyboard;
            } else if (AppGlobals.keyboardMode == 2) {
                text = AppGlobals.symbolKeyboard;
            }

            // A separate rectangle, so the panelTop shift and the enlargement below never change
            // bounds; for example, top 100 with panelTop 800 draws at 900.
            Rect bounds2 = new Rect(
                    bounds.left,
                    bounds.top + AppGlobals.panelTop,
                    bounds.right,
                    bounds.bottom + AppGlobals.panelTop
            );

            // A highlighted key shows its bitmap with no character.
            if (highlighted == 1) {
                 canvas.drawBitmap(res.bitmap, bgRect, bounds2, this.highlightPaint);
            } else if (dimmed == 1) {

                // A dimmed key is drawn through shadowPaint with its character, and a doubled copy
                // is then drawn above it.
                vWidth = bounds2.right - bounds2.left;
                vHeight = bounds2.bottom - bounds2.top;

                canvas.drawBitmap(res.bitmap, bgRect, bounds2, shadowPaint);

                // The character is 70% of the key height (e.g. 42 px on a 60 px key), with its
                // baseline 35% of the height above the bottom.
                textDarkPaint.setTextSize((int)(vHeight * 0.70));
                // Only the single character at owner.keyIndex is drawn, so keyIndex must lie in 0 to
                // text.length() - 1.
                canvas.drawText(
                        text,
                        owner.keyIndex, owner.keyIndex + 1,
                        bounds2.left + (int)(vWidth * 0.35),
                        bounds2.bottom - (int)(vHeight * 0.35),
                        textDarkPaint);

                // 明るいキーの底面
                bounds2.left -= (int)((vWidth * 0.50));
                // With the adjacent lines this doubles width and height and puts the new bottom on
                // the key's old top edge. For example, an 80 by 60 key spanning 900 to 960 becomes
                // 160 by 120, spanning 780 to 900.
                bounds2.right += (int)(vWidth * 0.50);
                bounds2.top -= (int)(vHeight * 2.0);
                bounds2.bottom -= (int)(vHeight * 1.0);

                aWidth = bounds2.right - bounds2.left;
                aHeight = bounds2.bottom - bounds2.top;

                // 明るいキーの底面の予測位置の表示
                if (name.equals("b_kb")) {

                } else {
                    // Every key except b_kb moves up by half its enlarged height, e.g. 60 px for a
                    // 120 px copy.
                    bounds2.top -= (int)(aHeight * 0.5);
                    bounds2.bottom -= (int)(aHeight * 0.5);
                }

                canvas.drawBitmap(res.bitmap, bgRect, bounds2, plainPaint);

                // 明るいキーの表示
                if (text.length() > 0) {

                    // Drawn only when the keyboard string is not empty, at 70% of the enlarged
                    // height, e.g. 84 px for 120.
                    textDarkPaint.setTextSize((int) (aHeight * 0.70));
                    canvas.drawText(
                            text,
                            owner.keyIndex, owner.keyIndex + 1,
                            bounds2.left + (int) (aWidth * 0.35),
                            bounds2.bottom - (int) (aHeight * 0.35),
                            textDarkPaint);
                }

            } else {

                // 明るいキーの表示
                canvas.drawBitmap(res.bitmap, bgRect, bounds2, plainPaint);

                vWidth = bounds2.right - bounds2.left;
                vHeight = bounds2.bottom - bounds2.top;

                // A normal key gets an opaque bitmap and a character at 60% of the key height.
                textDarkPaint.setTextSize((int)(vHeight * 0.60));
                canvas.drawText(
                        text,
                        owner.keyIndex, owner.keyIndex + 1,
                        bounds2.left + (int)(vWidth * 0.35),
                        bounds2.bottom - (int)(vHeight * 0.35),
                        textDarkPaint);

            }

        } else {

            // For an inactive owner, modes 11 and 12 stay opaque and others fade through
            // fadePaint. Highlighting and dimming are ignored, but the text block further down
            // still runs.
            if (owner.active == 0) {
                if (owner.mode == 11 || owner.mode == 12) {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, plainPaint);
                } else {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, fadePaint);
                }
            } else if (highlighted == 1) {
                canvas.drawBitmap(res.bitmap, bgRect, bounds, highlightPaint);
            } else if (dimmed == 1) {
                // Mode 14 ignores dimming and stays opaque.
                if (owner.mode == 14) {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, plainPaint);
                } else {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, shadowPaint);
                }
            }  else {
                // Mode 13 always draws through shadowPaint, so its opacity is the last setAlpha
                // value, or 100 out of 255 before any call.
                if (owner.mode == 13) {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, shadowPaint);
                } else if (
                        (owner.mode == 17 || owner.mode == 7) && (this.index == 0)
                ) {
                    // text is drawn below instead of the bitmap
                } else if (owner.mode == 15) {
                    // Modes 15 and 16 draw owner.prefix as text in place of the bitmap, starting
                    // at bounds.left.
                    String fmt = owner.prefix;

                    vWidth = bounds.right - bounds.left;
                    vHeight = bounds.bottom - bounds.top;

                    textLightPaint.setTextSize((int)(vHeight * 0.65));
                    canvas.drawText(
                            fmt,
                            bounds.left,
                            bounds.bottom - (int)(vHeight * 0.35),
                            textLightPaint);
                } else if (owner.mode == 16) {
                    String fmt = owner.prefix;

                    vWidth = bounds.right - bounds.left;
                    vHeight = bounds.bottom - bounds.top;

                    textLightPaint.setTextSize((int)(vHeight * 0.55));
                    // This translucent cyan stays on textLightPaint for later draws; only the mode
                    // 17 branch resets it to white.
                    textLightPaint.setARGB(200, 0, 254, 254);
                    canvas.drawText(
                            fmt,
                            bounds.left,
                            bounds.bottom - (int)(vHeight * 0.35),
                            textLightPaint);
                } else {
                    canvas.drawBitmap(res.bitmap, bgRect, bounds, plainPaint);
                }
            }

            // Runs after the bitmap branch above, so for index 0 the text lands on top of the
            // bitmap, or for mode 7 in place of it.
            if (owner.mode == 5 || owner.mode == 6 || owner.mode == 7) {
                if (this.index == 0) {

                    String fmt = owner.prefix;

                    vWidth = bounds.right - bounds.left;
                    vHeight = bounds.bottom - bounds.top;

                    int fontSize = (int)(vHeight * 0.45);
                    textLightPaint.setTextSize(fontSize);

                    // blinking cursor while this widget is being edited
                    if (AppGlobals.inputLocked != 0 && owner == AppGlobals.widgetCurrent) {
                        // frameCount & 31 cycles through 0 to 31, so the cursor shows for 17 of
                        // every 32 frames. For example, frameCount 40 gives 8 and shows it, while
                        // 50 gives 18 and hides it.
                        if ((AppGlobals.widgetCurrent.frameCount & 31) <= 16) {
                            fmt = fmt + "|";
                        }
                    }

                    // The left margin is 35% of the height, not the width; mode 7 instead starts
                    // at 10% of the screen width.
                    int posX = bounds.left + (int)(vHeight * 0.35);
                    if (owner.mode == 7) {
                        posX = (int)(AppGlobals.screenWidth * 0.1);
                    }

                    // shrink the font when the text is longer than fits
                    if (fmt.length() > (int)(vWidth / (fontSize * 0.7)) + 1) {
                        // Capacity is vWidth / (fontSize * 0.7) + 1 characters, and the size drops
                        // by 11 px for each full capacity of text length. For example, vWidth 500
                        // and vHeight 100 give font 45 and capacity 16. Then 24 characters give 45
                        // - 16 = 29, and 66 characters give 0.
                        int fontSize2 = fontSize - (int)
                                ((double) fmt.length() / ((int)(vWidth / (fontSize * 0.7)) + 1) * 11);
                        textLightPaint.setTextSize(fontSize2);
                    }

                    canvas.drawText(
                            fmt,
                            posX,
                            bounds.bottom - (int)(vHeight * 0.35),
                            textLightPaint);
                }
            } else if (owner.mode == 17) {
                if (this.index == 0) {

                    vWidth = bounds.right - bounds.left;
                    vHeight = bounds.bottom - bounds.top;

                    int fontSize = (int)(vHeight * 0.45);
                    textLightPaint.setTextSize(fontSize);

                    // fmt is used only for the length check; prefix and suffix are drawn
                    // separately.
                    String fmt = owner.prefix + owner.suffix;
                    float val1Offset = 0;

                    String fmtPrefix;
                    fmtPrefix = owner.prefix;

                    // blinking cursor while this widget is being edited, drawn after the prefix
                    if (AppGlobals.inputLocked != 0 && owner == AppGlobals.widgetCurrent) {
                        if ((AppGlobals.widgetCurrent.frameCount & 31) <= 16) {
                            fmt = fmt + "|";
                            // The cursor goes on the prefix, so it appears between prefix and
                            // suffix.
                            fmtPrefix = fmtPrefix + "|";
                        }
                    }

                    String fmtSuffix;
                    fmtSuffix = owner.suffix;

                    // shrink the font when the text is longer than fits
                    if (fmt.length() > (int)(vWidth / (fontSize * 0.7)) + 1) {
                        int fontSize2 = fontSize - (int)
                                ((double) fmt.length() / ((int)(vWidth / (fontSize * 0.7)) + 1) * 11);
                        textLightPaint.setTextSize(fontSize2);
                    }
                    // Measured after the final font size is set, so the suffix starts exactly
                    // where the prefix and cursor end.
                    val1Offset = textLightPaint.measureText(fmtPrefix);

                    // Starts at 12% of the screen width, regardless of bounds.left.
                    int xHead = (int)(AppGlobals.screenWidth * 0.12);
                    textLightPaint.setColor(Color.WHITE);
                    canvas.drawText(
                            fmtPrefix,
                            xHead,
                            bounds.bottom - (int)(vHeight * 0.35),
                            textLightPaint);

                    if (fmtSuffix.length() > 0) {
                        // The suffix is grey at alpha 200; the next mode 17 draw sets white again
                        // before drawing the prefix.
                        textLightPaint.setARGB(200, 150, 150, 150);
                        canvas.drawText(
                                fmtSuffix,
                                xHead + val1Offset,
                                bounds.bottom - (int)(vHeight * 0.35),
                                textLightPaint);
                    }
                }
            }
        }
    }

    /**
     * Stores the position relative to the desk's top-left corner, so refresh can move the
     * unit with the desk without recalculating. Right and bottom are also measured from the desk's
     * left and top.
     */
    void updateOffsets(Rect deskRect) {

        offsetLeft = bounds.left - deskRect.left;
        offsetTop = bounds.top - deskRect.top;
        offsetRight = bounds.right - deskRect.left;
        offsetBottom = bounds.bottom - deskRect.top;
    }

    /**
     * cx and cy give the centre and wp the width, all in percent of the desk, and the height
     * follows the bitmap's aspect ratio. For example, a 1000 by 500 desk with cx 50, cy 50, wp 20
     * and a 100 by 50 image gives w 200, h 100, and bounds of 400 to 600 by 200 to 300 from the
     * desk origin.
     */
    void placeByWidth(Rect deskRect, double cx, double cy, double wp) {

        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        int imageWidth = res.bitmap.getWidth();
        int imageHeight = res.bitmap.getHeight();

        int deskWidth = deskRect.right - deskRect.left,
            deskHeight = deskRect.bottom - deskRect.top;

        int x 	 = (int)(deskWidth * cx * 0.01);
        int y 	 = (int)(deskHeight * cy * 0.01);

        int w 	= (int)(deskWidth * wp * 0.01);
        int h 	= (int)(imageHeight * ((double)w / imageWidth));

        // Integer halving drops one pixel for odd sizes; for example, w 201 gives 100 on each
        // side, so the unit is 200 wide.
        int x1 = x - w / 2;
        int y1 = y - h / 2;
        int x2 = x + w / 2;
        int y2 = y + h / 2;

        bounds.top = y1 + deskRect.top; bounds.bottom = y2 + deskRect.top;
        bounds.left = x1 + deskRect.left; bounds.right = x2 + deskRect.left;

        updateOffsets(deskRect);
    }

    /**
     * Edges are percentages of the desk, so the bitmap's aspect ratio plays no part and draw
     * stretches the bitmap. For example, left 10 and right 30 on a 1000 px desk give 100 to 300.
     */
    void placeInBox(Rect deskRect, double left, double top, double right, double bottom) {

        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        int imageWidth = res.bitmap.getWidth();
        int imageHeight = res.bitmap.getHeight();

        int deskWidth = deskRect.right - deskRect.left,
            deskHeight = deskRect.bottom - deskRect.top;

        int x1 = (int)(deskWidth * left * 0.01);
        int x2 = (int)(deskWidth * right * 0.01);

        int y1 = (int)(deskHeight * top * 0.01);
        int y2 = (int)(deskHeight * bottom * 0.01);

        bounds.top 		= y1 + deskRect.top; 	bounds.bottom = y2 + deskRect.top;
        bounds.left 	= x1 + deskRect.left; 	bounds.right = x2 + deskRect.left;

        updateOffsets(deskRect);
    }

    /**
     * Moves the unit with the desk origin but keeps its pixel size, so after a desk resize a place
     * or align method has to run again.
     */
    void refresh(Rect deskRect) {

        bounds.left = deskRect.left + offsetLeft; bounds.right 	= deskRect.left + offsetRight;
        bounds.top 	= deskRect.top  + offsetTop;  bounds.bottom = deskRect.top + offsetBottom;

    }

    /**
     * Same as placeByWidth, except hp sets the height as a percentage of the desk height and the
     * width follows the aspect ratio.
     */
    void placeByHeight(Rect deskRect, double cx, double cy, double hp) {

        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        int imageWidth = res.bitmap.getWidth();
        int imageHeight = res.bitmap.getHeight();

        int deskWidth = deskRect.right - deskRect.left,
            deskHeight = deskRect.bottom - deskRect.top;

        int x 	 = (int)(deskWidth * cx * 0.01);
        int y    = (int)(deskHeight * cy * 0.01);
        int h 	 = (int)(deskHeight * hp * 0.01);
        // For example, desk height 500 and hp 10 give h 50, and a 200 by 100 image then gets w
        // 100.
        int w 	 = (int)(imageWidth * ((double)h / imageHeight));

        int x1 = x - w / 2;
        int y1 = y - h / 2;
        int x2 = x + w / 2;
        int y2 = y + h / 2;

        bounds.top 		= y1 + deskRect.top; 	bounds.bottom = y2 + deskRect.top;
        bounds.left 	= x1 + deskRect.left; 	bounds.right = x2 + deskRect.left;

        updateOffsets(deskRect);
    }

    /**
     * ox and oy place the top-left corner rather than the centre, and with no halving the width
     * stays exactly w. For example, ox 10 on a 1000 px desk puts the left edge 100 px in.
     */
    void alignByWidth(Rect deskRect, double ox, double oy, double wp) {

        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        int imageWidth = res.bitmap.getWidth();
        int imageHeight = res.bitmap.getHeight();

        int deskWidth = deskRect.right - deskRect.left,
                deskHeight = deskRect.bottom - deskRect.top;

        int x = (int)(deskWidth * ox * 0.01);
        int y = (int)(deskHeight * oy * 0.01);
        int w = (int)(deskWidth * wp * 0.01);
        int h = (int)(imageHeight * ((double)w / imageWidth));

        bounds.top 		= y + deskRect.top; 	bounds.bottom = y + h + deskRect.top;
        bounds.left 	= x + deskRect.left; 	bounds.right = x + w + deskRect.left;

        updateOffsets(deskRect);
    }

    /**
     * Like alignByWidth, but hp gives the height in percent of the desk and the width follows the
     * aspect ratio.
     */
    void alignByHeight(Rect deskRect, double ox, double oy, double hp) {

        BMP res = AppGlobals.bitmapList.get(bitmapIndex);

        int imageWidth = res.bitmap.getWidth();
        int imageHeight = res.bitmap.getHeight();

        int deskWidth = deskRect.right - deskRect.left,
                deskHeight = deskRect.bottom - deskRect.top;

        int x 	 = (int)(deskWidth * ox * 0.01);
        int y    = (int)(deskHeight * oy * 0.01);
        int h 	 = (int)(deskHeight * hp * 0.01);
        // For example, desk height 400 and hp 25 give h 100, and a 300 by 150 image then gets w
        // 200.
        int w 	 = (int)(imageWidth * ((double)h / imageHeight));

        bounds.top 		= y + deskRect.top; 	bounds.bottom = y + h + deskRect.top;
        bounds.left 	= x + deskRect.left; 	bounds.right = x + w + deskRect.left;

        updateOffsets(deskRect);
    }

}

/*
 * Implements a touch widget whose pixel rectangle comes from percentages of AppGlobals.screenWidth
 * and screenHeight, with UNIT images positioned against that rectangle. handleTouch takes action
 * codes 10 (press), 20 (move) and 30 (release) with a pointer index. By mode, it routes them to
 * the button, arrow-pad or slider handler, which track per-pointer state in touchState, downX and
 * downY and report through listener.C_wig_EVT. baseRect keeps the laid-out position so shiftRect,
 * moveTo and restoreRect offset from it, and each rectangle change calls refreshUnits so the units
 * follow. setListener must run before any touch that fires an event, because the handlers call the
 * listener directly.
 */
package com.zalverex.riley;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WIG {

    /**
     * The pointer slot the handlers use. The state arrays hold two entries, so handleTouch must be
     * given index 0 or 1.
     */
    int touchIndex;
    LAY layout;
    inter_cb listener;
    List<UNIT> units;
    Rect rect;
    /**
     * The position the setRect* methods compute. dragTo and the offset methods change only rect,
     * so restoreRect can always return here.
     */
    Rect baseRect;
    Canvas canvas;
    /**
     * handleTouch checks both visible and active, but draw checks only visible, so an inactive
     * widget still paints.
     */
    int visible;
    long lastUpdate = 0;
    /**
     * Per pointer: 0 is idle, 10 pressed and 20 moved while inside. Arrow pads use 30 for pressed
     * and 40 for moved.
     */
    int[] touchState;
    int[] downX;
    int[] downY;
    int counter = 0;
    /**
     * Selects how touches are handled (see handleTouch) and how the widget draws: mode 3 draws
     * without the pressed dimming.
     */
    int mode;
    String label;
    String prefix = "";
    String suffix = "";
    /**
     * Incremented before each button or arrow event. The slider instead sets it to 1 on press and
     * 0 on release, so a listener can read it as the held state.
     */
    int eventCount = 0;
    /**
     * 1 fires the button event on press; 2, the default, fires it on release.
     */
    int eventMode;
    String caption = "";
    int active = 1;
    /**
     * Arrow-pad deflection in percent of half the pad size, roughly -100 to 100. updateDirection
     * writes it, and so does a drag that leaves the pad.
     */
    double offsetX = 0.0D;
    double offsetY = 0.0D;
    int keyIndex = 0;
    int range;
    /**
     * Counts draw calls, including those made while hidden; reset sets it back to 0.
     */
    int frameCount;
    int lastIndex;

    /**
     * Exactly one of w and h may be -1. On a 1080x1920 screen, (10, 20, 30, -1) gives left 108,
     * top 384 and side 30% of 1080 = 324, a square from (108, 384) to (432, 708). When both are
     * given, they are the right and bottom edges in percent, not sizes.
     */
    public WIG(Canvas canvas, LAY layout, double x, double y, double w, double h)
    {
        units = new ArrayList();
        rect = new Rect();
        baseRect = new Rect();
        this.canvas = canvas;
        this.layout = layout;
        mode = 2;
        visible = 1;
        touchState = new int[2];
        downX = new int[2];
        downY = new int[2];
        // baseRect is still all zero here, so rect is emptied. The setRect* call below then
        // overwrites it and copies it into baseRect.
        reset();
        label = "";
        prefix = "";
        range = 100;
        eventMode = 2;

        // -1 marks the size that is derived from the other one
        if(h == -1.0)
            setRectByPercent(x, y, w);
        else if(w == -1.0)
            setRectByHeight(x, y, h);
        else
            setRectByPercentBox(x, y, w, h);

        lastIndex = 0;
    }

    /**
     * Strict comparisons exclude the border pixels. A hit also sets AppGlobals.hitFlag to 1, which
     * nothing here clears.
     */
    int hitTest(int x, int y, Rect area)
    {
        if(x > area.left && x < area.right && y > area.top && y < area.bottom)
        {
            AppGlobals.hitFlag = 1;
            return 1;
        }

        return 0;
    }

    /**
     * Returns the widget to its laid-out position and sets both pointers idle.
     */
    void reset()
    {
        frameCount = 0;
        restoreRect();
        touchState[0] = 0;
        touchState[1] = 0;
        touchIndex = 0;
        eventCount = 0;
    }

    /**
     * The offsets are truncated toward zero, so -2.7 becomes -2. Offsets never accumulate, because
     * each call starts from baseRect; moveTo does the same with int offsets.
     */
    void shiftRect(double dx, double dy)
    {
        rect.left = baseRect.left + (int)dx;
        rect.right = baseRect.right + (int)dx;
        rect.top = baseRect.top + (int)dy;
        rect.bottom = baseRect.bottom + (int)dy;
        refreshUnits();
    }

    /**
     * The side is taken from the screen width in both directions, so the widget stays square on
     * any aspect ratio.
     */
    void setRectByPercent(double x, double y, double size)
    {
        int left = (int)(AppGlobals.screenWidth * x * 0.01D);
        int top = (int)(AppGlobals.screenHeight * y * 0.01D);
        int side = (int)(size * AppGlobals.screenWidth * 0.01D);
        rect.top = top;
        rect.bottom = top + side;
        rect.left = left;
        rect.right = left + side;
        copyRectToBase();
    }

    /**
     * The four arguments are edges, not a size: (10, 20, 30, 40) on 1080x1920 gives left 108, top
     * 384, right 324 and bottom 768.
     */
    void setRectByPercentBox(double left, double top, double right, double bottom)
    {
        int leftPx = (int)(AppGlobals.screenWidth * left * 0.01D);
        int topPx = (int)(AppGlobals.screenHeight * top * 0.01D);
        int rightPx = (int)(right * AppGlobals.screenWidth * 0.01D);
        int bottomPx = (int)(bottom * AppGlobals.screenHeight * 0.01D);
        rect.top = topPx;
        rect.bottom = bottomPx;
        rect.left = leftPx;
        rect.right = rightPx;
        copyRectToBase();
    }

    void setListener(inter_cb listener)
    {
        this.listener = listener;
    }

    void setLabel(String label)
    {
        this.label = label;
    }

    void setTags(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Press step for mode 14. touchPhase goes 10 on press, 20 on drag and 30 on release. Masking to
     * 28 bits keeps the millisecond stamp a non-negative int.
     */
    void recordPress(int y)
    {
        AppGlobals.pressY = y;
        AppGlobals.dragY = 0;
        AppGlobals.releaseY = 0;
        AppGlobals.touchPhase = 10;
        AppGlobals.pressMillis = (int)(System.currentTimeMillis() & 0xfffffffL);
    }

    void recordDrag(int y)
    {
        AppGlobals.dragY = y;
        AppGlobals.touchPhase = 20;
    }

    /**
     * Keeps the size and places the rectangle so that the point grabbed at press (downX, downY)
     * stays under the finger, then holds it on screen. baseRect is not changed, so reset or
     * restoreRect snaps the widget back.
     */
    void dragTo(int x, int y)
    {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        rect.left = x - downX[touchIndex];
        rect.right = width + rect.left;
        rect.top = y - downY[touchIndex];
        rect.bottom = height + rect.top;
        clampRect(0, 0, AppGlobals.screenWidth, AppGlobals.screenHeight);
        refreshUnits();
    }

    void moveTo(int dx, int dy)
    {
        rect.left = baseRect.left + dx;
        rect.right = baseRect.right + dx;
        rect.top = baseRect.top + dy;
        rect.bottom = baseRect.bottom + dy;
        refreshUnits();
    }

    void restoreRect()
    {
        rect.top = baseRect.top;
        rect.bottom = baseRect.bottom;
        rect.left = baseRect.left;
        rect.right = baseRect.right;
        refreshUnits();
    }

    /**
     * Shifts the rectangle without resizing it. When it is larger than the bounds, the right and
     * bottom checks run last. For example, width 500 within 0..400 ends at left -100, right 400.
     */
    void clampRect(int left, int top, int right, int bottom)
    {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        if(rect.left < left)
        {
            rect.left = left;
            rect.right = rect.left + width;
        }
        if(rect.right > right)
        {
            rect.right = right;
            rect.left = rect.right - width;
        }
        if(rect.top < top)
        {
            rect.top = top;
            rect.bottom = rect.top + height;
        }
        if(rect.bottom > bottom)
        {
            rect.bottom = bottom;
            rect.top = rect.bottom - height;
        }
    }

    void copyRectToBase()
    {
        baseRect.top = rect.top;
        baseRect.bottom = rect.bottom;
        baseRect.left = rect.left;
        baseRect.right = rect.right;
    }

    /**
     * Uses the same 28-bit mask as recordPress, so releaseMillis - pressMillis is the hold time in
     * milliseconds unless the counter wrapped in between, which happens about every 74.6 hours.
     */
    void recordRelease(int y)
    {
        AppGlobals.releaseY = y;
        AppGlobals.touchPhase = 30;
        AppGlobals.releaseMillis = (int)(System.currentTimeMillis() & 0xfffffffL);
    }

    /**
     * Same as setRectByPercent, except the side is a percent of the screen height.
     */
    void setRectByHeight(double x, double y, double size)
    {
        int left = (int)(AppGlobals.screenWidth * x * 0.01D);
        int top = (int)(y * AppGlobals.screenHeight * 0.01D);
        int side = (int)(size * AppGlobals.screenHeight * 0.01D);
        rect.top = top;
        rect.bottom = top + side;
        rect.left = left;
        rect.right = left + side;
        copyRectToBase();
    }

    void updateDirection(int x, int y)
    {
        // Looked up before the ranges change. When it is -1 (logged by indexOfUnit), no unit moves
        // and no event fires.
        int coreIndex = indexOfUnit("core_t");
        // All four lit arrows are cleared first, so at most one is lit after the branches below.
        setUnitRange("b_ar_up_1", 0);
        setUnitRange("b_ar_dn_1", 0);
        setUnitRange("b_ar_rt_1", 0);
        setUnitRange("b_ar_lt_1", 0);
        double centerX = (rect.right + rect.left) / 2;
        double centerY = (rect.bottom + rect.top) / 2;
        double width = rect.right - rect.left;
        double height = rect.bottom - rect.top;
        // Rect from x 100 to 300 with touch x 250 gives center 200, half width 100 and dirX 50.
        // The center is computed in int arithmetic before widening. Negative dirY means above
        // center and lights the up arrow.
        double dirX = 100D * ((x - centerX) / (width / 2D));
        double dirY = (y - centerY) / (height / 2D) * 100D;
        if(mode == 11) // four-way arrow pad
        {
            setUnitRange("b_ar_up_0", 1);
            setUnitRange("b_ar_dn_0", 1);
            setUnitRange("b_ar_rt_0", 1);
            setUnitRange("b_ar_lt_0", 1);
            setUnitRange("core", 1);
            setUnitRange("core_t", 0);
            // Mode 11 keeps only the dominant axis. Equal magnitudes, including the exact center,
            // take the vertical branch, where a zero deflection lights no arrow and keeps core
            // shown.
            if(Math.abs(dirX) > Math.abs(dirY))
            {
                dirY = 0.0D;
                if(dirX > 0.0D)
                {
                    setUnitRange("b_ar_rt_1", 1);
                    setUnitRange("core", 0);
                    setUnitRange("core_t", 1);
                } else
                if(dirX < 0.0D)
                {
                    setUnitRange("b_ar_lt_1", 1);
                    setUnitRange("core", 0);
                    setUnitRange("core_t", 1);
                }
            } else
            {
                dirX = 0.0D;
                if(dirY < 0.0D)
                {
                    setUnitRange("b_ar_up_1", 1);
                    setUnitRange("core", 0);
                    setUnitRange("core_t", 1);
                } else
                if(dirY > 0.0D)
                {
                    setUnitRange("b_ar_dn_1", 1);
                    setUnitRange("core", 0);
                    setUnitRange("core_t", 1);
                }
            }
        } else
        if(mode == 12) // up/down arrow pad
        {
            setUnitRange("b_ar_up_0", 1);
            setUnitRange("b_ar_dn_0", 1);
            setUnitRange("core", 1);
            setUnitRange("core_t", 0);
            dirX = 0.0D;
            if(dirY < 0.0D)
            {
                setUnitRange("b_ar_up_1", 1);
                setUnitRange("core", 0);
                setUnitRange("core_t", 1);
            } else
            if(dirY > 0.0D)
            {
                setUnitRange("b_ar_dn_1", 1);
                setUnitRange("core", 0);
                setUnitRange("core_t", 1);
            }
        }
        // In modes other than 11 and 12, the raw deflection is stored unchanged.
        offsetX = dirX;
        offsetY = dirY;
        if(coreIndex != -1)
        {
            UNIT unit = units.get(coreIndex);
            // core_t is placed half the deflection away from the middle: dirX 50 gives 75.
            unit.placeByWidth(rect, 50D + dirX / 2D, 50D + dirY / 2D, 50D);
            eventCount++;
            listener.C_wig_EVT(this);
        }
    }

    /**
     * A press inside records the grab offset. Moving outside sets the pointer idle, so a later
     * release fires nothing; the event fires on press or release according to eventMode.
     */
    void handleButtonTouch(int x, int y, int action)
    {
        // The arrow and slider handlers repeat this lock check.
        if(AppGlobals.inputLocked != 0 && mode != 10)
            return;
        switch(action)
        {
        case 10:
            if(hitTest(x, y, rect) == 1)
            {
                AppGlobals.pressFlag = 1;
                touchState[touchIndex] = 10;
                downX[touchIndex] = x - rect.left;
                downY[touchIndex] = y - rect.top;
                if(eventMode == 1) // event on press
                {
                    eventCount++;
                    listener.C_wig_EVT(this);
                }
                if(mode == 14)
                    recordPress(y);
            } else
            {
                touchState[touchIndex] = 0;
            }
            break;

        case 20:
            if(touchState[touchIndex] == 0)
                break;
            if(hitTest(x, y, rect) == 1)
            {
                AppGlobals.dragFlag = 1;
                touchState[touchIndex] = 20;
                if(mode == 1) // draggable widget
                    dragTo(x, y);
                if(mode == 14)
                    recordDrag(y);
            } else
            {
                touchState[touchIndex] = 0;
            }
            break;

        // A release outside the rectangle fires nothing and leaves touchState as it was.
        case 30:
            if(touchState[touchIndex] == 0)
                break;
            if(hitTest(x, y, rect) == 1)
            {
                AppGlobals.releaseFlag = 1;
                touchState[touchIndex] = 0;
                if(eventMode == 2) // event on release
                {
                    eventCount++;
                    listener.C_wig_EVT(this);
                }
                if(mode == 14)
                    recordRelease(y);
            }
            break;
        }
    }

    /**
     * touchIndex is stored before the visibility check, so draw reads the slot of the last touch
     * even when that touch was ignored.
     */
    void handleTouch(int x, int y, int action, int index)
    {
        touchIndex = index;
        if(visible == 0 || active == 0)
            return;
        switch(mode)
        {
        case 1:
        case 2:
        case 5:
        case 6:
            handleButtonTouch(x, y, action);
            break;

        case 7:
        case 17:
            handleButtonTouch(x, y, action);
            break;

        case 10:
            // Mode 10 widgets are hit-tested with y shifted up by AppGlobals.panelTop.
            handleButtonTouch(x, y - AppGlobals.panelTop, action);
            break;

        case 11:
        case 12:
            handleArrowTouch(x, y, action);
            break;

        case 13:
            handleSliderTouch(x, y, action);
            break;

        case 14:
            handleButtonTouch(x, y, action);
            break;

        // Modes 3, 4, 8, 9, 15 and 16, and any unknown mode, ignore touches.
        case 3:
        case 4:
        case 8:
        case 9:
        case 15:
        case 16:
        default:
            break;
        }
    }

    /**
     * Arrow pads use states 30 and 40 instead of 10 and 20, so draw leaves their alpha unchanged
     * while held.
     */
    void handleArrowTouch(int x, int y, int action)
    {
        if(AppGlobals.inputLocked != 0 && mode != 10)
            return;
        switch(action)
        {
        case 10:
            if(hitTest(x, y, rect) == 1)
            {
                touchState[touchIndex] = 30;
                downX[touchIndex] = x - rect.left;
                downY[touchIndex] = y - rect.top;
                updateDirection(x, y);
            } else
            {
                touchState[touchIndex] = 0;
            }
            break;

        case 20:
            if(touchState[touchIndex] == 0)
                break;
            if(hitTest(x, y, rect) == 1)
            {
                touchState[touchIndex] = 40;
                updateDirection(x, y);
            } else
            {
                // outside the pad: snap to the full deflection of the dominant axis
                double centerX = (rect.right + rect.left) / 2;
                double centerY = (rect.bottom + rect.top) / 2;
                double width = rect.right - rect.left;
                double height = rect.bottom - rect.top;
                double dirX = 100D * ((x - centerX) / (width / 2D));
                double dirY = (y - centerY) / (height / 2D) * 100D;
                if(mode == 11)
                {
                    if(Math.abs(dirX) > Math.abs(dirY))
                    {
                        dirY = 0.0D;
                        if(dirX > 0.0D)
                            dirX = 99D;
                        else
                        if(dirX < 0.0D)
                            dirX = -99D;
                    } else
                    {
                        dirX = 0.0D;
                        if(dirY < 0.0D)
                            dirY = -99D;
                        else
                        if(dirY > 0.0D)
                            dirY = 99D;
                    }
                } else
                if(mode == 12)
                {
                    dirX = 0.0D;
                    if(dirY < 0.0D)
                        dirY = -99D;
                    else
                    if(dirY > 0.0D)
                        dirY = 99D;
                }
                // This path does not call updateDirection, so neither the arrows nor core_t move
                // and no event fires. Dragging out to the right in mode 11 leaves offsetX 99 and
                // offsetY 0.
                offsetX = dirX;
                offsetY = dirY;
            }
            break;

        // Passes the rectangle's own center, which gives a deflection of exactly 0 on both axes.
        // The arrows go dark, core is shown, core_t is placed at 50, 50 and one event fires.
        case 30:
            if(touchState[touchIndex] != 0)
            {
                int centerX = (rect.right + rect.left) / 2;
                int centerY = (rect.bottom + rect.top) / 2;
                updateDirection(centerX, centerY);
                touchState[touchIndex] = 0;
            }
            break;
        }
    }

    /**
     * Fires on press with eventCount 1 and on release with eventCount 0; moves only update
     * touchState.
     */
    void handleSliderTouch(int x, int y, int action)
    {
        if(AppGlobals.inputLocked != 0 && mode != 10)
            return;
        switch(action)
        {
        case 10:
            if(hitTest(x, y, rect) == 1)
            {
                touchState[touchIndex] = 10;
                downX[touchIndex] = x - rect.left;
                downY[touchIndex] = y - rect.top;
                eventCount = 1;
                listener.C_wig_EVT(this);
                break;
            }
            touchState[touchIndex] = 0;
            break;

        case 20:
            if(touchState[touchIndex] == 0)
                break;
            if(hitTest(x, y, rect) == 1)
            {
                touchState[touchIndex] = 20;
            } else
            {
                touchState[touchIndex] = 0;
            }
            break;

        // Neither touchState nor the hit test is checked here, so a release anywhere fires an
        // event, even without a prior press.
        case 30:
            touchState[touchIndex] = 0;
            eventCount = 0;
            listener.C_wig_EVT(this);
            break;
        }
    }

    void setEnabled(int visible)
    {
        this.visible = visible;
    }

    void setActive(int active)
    {
        this.active = active;
    }

    void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Placements 0 and 2 take the same width-based call, and 1 and 3 the same height-based call.
     * Any other value uses the box. A missing name is logged and ignored.
     */
    void updateUnit(String name, double x, double y, double width, double height, int placement)
    {
        int index = indexOfUnit(name);
        if(index != -1)
        {
            UNIT unit = units.get(index);
            if(placement == 0)
                unit.placeByWidth(rect, x, y, width);
            else
            if(placement == 1)
                unit.placeByHeight(rect, x, y, height);
            else
            if(placement == 2)
                unit.placeByWidth(rect, x, y, width);
            else
            if(placement == 3)
                unit.placeByHeight(rect, x, y, height);
            else
                unit.placeInBox(rect, x, y, width, height);
        }
    }

    void setUnitAlpha(String name, int value)
    {
        int index = indexOfUnit(name);
        if(index != -1)
        {
            UNIT unit = units.get(index);
            unit.setAlpha(value);
        }
    }

    void setUnitRange(String name, int value)
    {
        int index = indexOfUnit(name);
        if(index != -1)
        {
            UNIT unit = units.get(index);
            unit.range = value;
        }
    }

    /**
     * Returns -1 when no unit has the name.
     */
    int getUnitRange(String name)
    {
        int index = indexOfUnit(name);
        if(index != -1)
        {
            UNIT unit = units.get(index);
            return unit.range;
        } else
        {
            return -1;
        }
    }

    void setAllUnitRanges(int value)
    {
        int count = units.size();
        for(int i = 0; i < count; i++)
        {
            UNIT unit = units.get(i);
            unit.range = value;
        }

    }

    void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    void setEventMode(int eventMode)
    {
        this.eventMode = eventMode;
    }

    /**
     * Finds the bitmap by linear search of AppGlobals.bitmapList and gives its index to a new UNIT
     * that carries the bitmap's name. One of width and height is expected to be -1; when neither
     * is, the unit is added without a placement call. A missing bitmap is logged and nothing is
     * added.
     */
    void addUnit(String name, double x, double y, double width, double height)
    {
        int count = AppGlobals.bitmapList.size();
        int index;
        for(index = 0; index < count && !AppGlobals.bitmapList.get(index).name.equals(name); index++);
        if(index < count)
        {
            UNIT unit = new UNIT(this, name, index);
            if(height == -1.0D)
                unit.placeByWidth(rect, x, y, width);
            else
            if(width == -1.0D)
                unit.placeByHeight(rect, x, y, height);
            units.add(unit);
        } else
        {
            Log.e("WIG_", String.format("Can't find name=%s !!!", new Object[] {
                name
            }));
        }
    }

    /**
     * Same lookup as addUnit, but uses the align calls, and when both sizes are given it places
     * the unit in the box.
     */
    void addUnitAt(String name, double x, double y, double width, double height)
    {
        int count = AppGlobals.bitmapList.size();
        int index;
        for(index = 0; index < count && !AppGlobals.bitmapList.get(index).name.equals(name); index++);
        if(index < count)
        {
            UNIT unit = new UNIT(this, name, index);
            if(height == -1.0D)
                unit.alignByWidth(rect, x, y, width);
            else
            if(width == -1.0D)
                unit.alignByHeight(rect, x, y, height);
            else
                unit.placeInBox(rect, x, y, width, height);
            units.add(unit);
        } else
        {
            Log.e("WIG_", String.format("Can't find name=%s !!!", new Object[] {
                name
            }));
        }
    }

    /**
     * The unit gets its own name, separate from the bitmap it draws, so one bitmap can back
     * several units that indexOfUnit can tell apart.
     */
    void addNamedUnit(String bitmapName, String unitName, double x, double y, double width, double height)
    {
        int count = AppGlobals.bitmapList.size();
        int index;
        for(index = 0; index < count && !AppGlobals.bitmapList.get(index).name.equals(bitmapName); index++);
        if(index < count)
        {
            UNIT unit = new UNIT(this, unitName, index);
            if(height == -1.0D)
                unit.alignByWidth(rect, x, y, width);
            else
            if(width == -1.0D)
                unit.alignByHeight(rect, x, y, height);
            else
                unit.placeInBox(rect, x, y, width, height);
            units.add(unit);
        } else
        {
            Log.e("WIG_", String.format("Can't find name=%s !!!", new Object[] {
                bitmapName
            }));
        }
    }

    /**
     * Every name-based setter goes through this lookup. It returns the first match; when nothing
     * matches, it logs and returns -1.
     */
    int indexOfUnit(String name)
    {
        int count = units.size();
        for(int i = 0; i < count; i++)
        {
            UNIT unit = units.get(i);
            if(unit.name.equals(name))
                return i;
        }

        Log.e("WIG_", String.format("PosUnit:: Can't find unitName=%s !!!", new Object[] {
            name
        }));
        return -1;
    }

    void refreshUnits()
    {
        int count = units.size();
        for(int i = 0; i < count; i++)
        {
            UNIT unit = units.get(i);
            unit.refresh(rect);
        }
    }

    void draw()
    {
        int count = units.size();
        // Advances before the visibility check, so hidden widgets still count frames.
        frameCount++;
        if(visible == 0)
            return;
        if(mode == 3)
        {
            for(int i = 0; i < count; i++)
            {
                UNIT unit = units.get(i);
                unit.draw(canvas, rect, i);
            }

        } else
        {
            for(int i = 0; i < count; i++)
            {
                UNIT unit = units.get(i);
                // Alpha follows the current pointer's state. Idle restores the unit's alpha, and a
                // press or move inside dims it to 150. The arrow-pad states 30 and 40 leave it as
                // it is.
                switch(touchState[touchIndex])
                {
                case 0:
                    unit.resetAlpha();
                    break;

                case 20:
                case 10:
                    unit.setAlpha(150);
                    break;
                }
                unit.draw(canvas, rect, i);
            }

        }
    }

    /**
     * This class calls only C_wig_EVT; it never invokes C_wig_Init or C_wig_Run.
     */
    interface inter_cb
    {

        public abstract void C_wig_Init(WIG widget);

        public abstract void C_wig_Run(WIG widget);

        public abstract void C_wig_EVT(WIG widget);
    }

}

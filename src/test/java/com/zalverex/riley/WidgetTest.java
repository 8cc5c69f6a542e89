/*
 * Robolectric tests that drive WIG widgets through handleTouch with phase codes 10, 20 and 30 for
 * press, drag and release, then check offsets, unit ranges, global fields and what UNIT draws on a
 * RecordingCanvas. The test class is every widget's listener, so each test counts events in one
 * field, and the @Before step resets the static AppGlobals state that tests change.
 */
package com.zalverex.riley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest implements WIG.inter_cb {

    /**
     * Counts C_wig_EVT calls from every widget in a test; JUnit 4 makes a new instance per test,
     * so it starts at zero each time.
     */
    int events;
    /**
     * Records the bitmaps, paints and texts drawn, which the draw tests read back in order.
     */
    RecordingCanvas canvas = new RecordingCanvas();

    public void C_wig_Init(WIG widget) {
    }

    public void C_wig_Run(WIG widget) {
    }

    public void C_wig_EVT(WIG widget) {
        events++;
    }

    @Before
    public void screen() {
        // AppGlobals is static, so these values must be reset here or a locked input, panel top or
        // keyboard mode from one test would leak into the next.
        AppGlobals.screenWidth = 1000;
        AppGlobals.screenHeight = 2000;
        AppGlobals.inputLocked = 0;
        AppGlobals.panelTop = 2000;
        AppGlobals.keyboardMode = 0;
        AppGlobals.bitmapList = RecordingCanvas.bitmapList(400, 100, "b", "b_ar_up_0", "b_ar_up_1",
                "b_ar_dn_0", "b_ar_dn_1", "core", "core_t");
    }

    // rect (100,200)-(300,400)
    WIG widget(int mode) {
        // The arguments are left, top, right and bottom percents of the screen: 10%, 30% of 1000
        // give 100 and 300, and 10%, 20% of 2000 give 200 and 400.
        WIG wig = new WIG(canvas, null, 10, 10, 30, 20);
        wig.setMode(mode);
        wig.setListener(this);
        wig.addUnitAt("b", 0, 0, 100, 100);
        return wig;
    }

    @Test
    public void pressAndReleaseFireByEventMode() {
        WIG onPress = widget(2);
        // Event mode 1 fires on press, so the release after it adds nothing.
        onPress.setEventMode(1);
        onPress.handleTouch(150, 250, 10, 0);
        assertEquals(1, events);
        onPress.handleTouch(150, 250, 30, 0);
        assertEquals(1, events);

        WIG onRelease = widget(2);
        onRelease.handleTouch(150, 250, 10, 1);
        assertEquals(1, events);
        onRelease.handleTouch(150, 250, 30, 1);
        assertEquals(2, events);
        // a release outside, or after the finger left the rect, fires nothing
        onRelease.handleTouch(150, 250, 10, 1);
        // y 500 is below the bottom at 400.
        onRelease.handleTouch(150, 500, 30, 1);
        assertEquals(2, events);
        // A drag outside cancels the press even though the release lands inside.
        onRelease.handleTouch(150, 500, 20, 1);
        onRelease.handleTouch(150, 250, 30, 1);
        assertEquals(2, events);
    }

    @Test
    public void dragFollowsTheFingerInsideTheScreen() {
        WIG wig = new WIG(canvas, null, 50, 0, 60, 10);
        wig.setMode(1);
        wig.setListener(this);
        wig.handleTouch(510, 10, 10, 0);
        wig.handleTouch(520, 5, 20, 0);
        // The drag adds (+10, -5), but the top is held at 0 rather than -5.
        assertEquals(new Rect(510, 0, 610, 200), wig.rect);
        wig.reset();
        // reset rebuilds the rect from the percents: 50% and 60% of 1000, 10% of 2000.
        assertEquals(new Rect(500, 0, 600, 200), wig.rect);
    }

    @Test
    public void upDownPadTakesOnlyTheVerticalAxis() {
        WIG pad = widget(12);
        for (String name : new String[] {"b_ar_up_0", "b_ar_up_1", "b_ar_dn_0", "b_ar_dn_1", "core", "core_t"}) {
            pad.addUnit(name, 50, 50, 20, -1);
        }
        pad.handleTouch(290, 220, 10, 0);
        assertEquals(0.0, pad.offsetX, 0);
        // The pad's centre is (200, 300) and its half height 100, so y 220 gives (220 - 300) / 100
        // = -80 percent; x 290 is dropped.
        assertEquals(-80.0, pad.offsetY, 0);
        assertEquals(1, pad.getUnitRange("b_ar_up_1"));
        assertEquals(0, pad.getUnitRange("core"));
        // the knob follows: centre at 50 - 40 percent of the pad's height
        assertEquals(220, pad.units.get(pad.indexOfUnit("core_t")).bounds.centerY());
        // outside the pad only the offsets snap to full deflection
        pad.handleTouch(200, 900, 20, 0);
        // y 900 is far below the pad, so the offset stops at 99; the drag fires the first event.
        assertEquals(99.0, pad.offsetY, 0);
        assertEquals(1, events);
        pad.handleTouch(200, 900, 30, 0);
        // Release returns the pad to rest: offset 0, up arrow hidden, core shown.
        assertEquals(0.0, pad.offsetY, 0);
        assertEquals(0, pad.getUnitRange("b_ar_up_1"));
        assertEquals(1, pad.getUnitRange("core"));
        assertEquals(2, events);
    }

    @Test
    public void sliderHoldsWhilePressed() {
        WIG slider = widget(13);
        slider.handleTouch(150, 250, 10, 0);
        assertEquals(1, slider.eventCount);
        assertEquals(1, events);
        slider.handleTouch(900, 900, 30, 0);
        // A release outside still fires an event and clears the held count.
        assertEquals(0, slider.eventCount);
        assertEquals(2, events);
    }

    @Test
    public void sequenceWidgetWritesPhaseCodes() {
        WIG wig = widget(14);
        wig.handleTouch(150, 250, 10, 0);
        assertEquals(250, AppGlobals.pressY);
        assertEquals(10, AppGlobals.touchPhase);
        wig.handleTouch(160, 260, 20, 0);
        assertEquals(260, AppGlobals.dragY);
        assertEquals(20, AppGlobals.touchPhase);
        wig.handleTouch(170, 270, 30, 0);
        assertEquals(270, AppGlobals.releaseY);
        assertEquals(30, AppGlobals.touchPhase);
    }

    @Test
    public void lockedInputReachesOnlyKeysShiftedByTheMargin() {
        // With input locked only a key answers, and only at y 850, which is 250 plus the panel top
        // of 600.
        AppGlobals.inputLocked = 20;
        AppGlobals.panelTop = 600;
        WIG button = widget(2);
        button.handleTouch(150, 250, 10, 0);
        button.handleTouch(150, 250, 30, 0);
        WIG key = widget(10);
        key.handleTouch(150, 250, 10, 0);
        key.handleTouch(150, 250, 30, 0);
        assertEquals(0, events);
        key.handleTouch(150, 850, 10, 0);
        key.handleTouch(150, 850, 30, 0);
        assertEquals(1, events);
    }

    @Test
    public void unitPlacements() {
        // the 400x100 image on a 1000x500 desk at (0,100)
        Rect desk = new Rect(0, 100, 1000, 600);
        UNIT unit = new UNIT(widget(2), "b", 0);
        // 20% of the 1000 wide desk gives width 200 and the 4:1 image height 50, centred at (500,
        // 350).
        unit.placeByWidth(desk, 50, 50, 20);
        assertEquals(new Rect(400, 325, 600, 375), unit.bounds);
        // The desk moved by (10, 20), so the bounds move by the same amount.
        unit.refresh(new Rect(10, 120, 1010, 620));
        assertEquals(new Rect(410, 345, 610, 395), unit.bounds);
        unit.placeByHeight(desk, 50, 50, 20);
        // 20% of the 500 high desk gives height 100 and width 400.
        assertEquals(new Rect(300, 300, 700, 400), unit.bounds);
        unit.placeInBox(desk, 10, 20, 30, 40);
        // Box edges at 10% and 30% of 1000, and 100 plus 20% and 40% of 500.
        assertEquals(new Rect(100, 200, 300, 300), unit.bounds);
        unit.alignByWidth(desk, 10, 20, 20);
        // Top left at (100, 200) and size by width as before, not centred.
        assertEquals(new Rect(100, 200, 300, 250), unit.bounds);
        unit.alignByHeight(desk, 10, 20, 20);
        assertEquals(new Rect(100, 200, 500, 300), unit.bounds);
    }

    @Test
    public void unitDrawRules() {
        WIG wig = widget(2);
        UNIT unit = wig.units.get(0);
        unit.range = 0;
        unit.draw(canvas, wig.rect, 3);
        assertEquals(3, unit.index);
        // Range 0 draws no bitmap but still records the index passed in.
        assertTrue(canvas.bitmaps.isEmpty());
        unit.range = 1;
        wig.setActive(0);
        unit.draw(canvas, wig.rect, 0);
        assertSame(unit.fadePaint, canvas.paints.get(0));
        wig.setMode(11);
        unit.draw(canvas, wig.rect, 0);
        assertSame(unit.plainPaint, canvas.paints.get(1));

        // a key shows its character of the keyboard that keyboardMode picks
        WIG key = widget(10);
        key.keyIndex = 11;
        AppGlobals.keyboardMode = 2;
        key.units.get(0).draw(canvas, key.rect, 0);
        assertEquals("~", canvas.texts.get(0));

        // a mode 17 field being edited shows its cursor after the prefix, before the suffix
        WIG field = widget(17);
        field.setTags("ab", "cd");
        AppGlobals.widgetCurrent = field;
        AppGlobals.inputLocked = 10;
        field.units.get(0).draw(canvas, field.rect, 0);
        // The field counts as being edited because it is the current widget and input is locked.
        assertEquals("ab|", canvas.texts.get(1));
        assertEquals("cd", canvas.texts.get(2));
    }
}

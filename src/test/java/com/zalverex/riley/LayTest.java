/*
 * Checks LAY's methods directly, without the activity, on a 100 x 1000 screen whose bitmap list
 * holds three blank 40 x 20 images. Each test builds a LAY, adds widgets through widget(), sets
 * the globals and robot fields that the method reads, and inspects what it changes. Drawing goes
 * to a RecordingCanvas, so draws are checked by bitmap and rectangle instead of pixels. The test
 * class is also every widget's listener and counts C_wig_Run calls in runs.
 */
package com.zalverex.riley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayTest implements WIG.inter_cb {

    /**
     * One count per C_wig_Run call, that is, per widget run during a draw.
     */
    int runs;
    BOT bot;
    RecordingCanvas canvas = new RecordingCanvas();

    public void C_wig_Init(WIG widget) {
    }

    public void C_wig_Run(WIG widget) {
        runs++;
    }

    public void C_wig_EVT(WIG widget) {
    }

    /**
     * AppGlobals and Sample4Mixed fields are static and outlive a test, so each one is reset here
     * before it runs.
     */
    @Before
    public void screen() {
        AppGlobals.screenWidth = 100;
        AppGlobals.screenHeight = 1000;
        AppGlobals.inputLocked = 0;
        AppGlobals.noneIndex = -1;
        AppGlobals.tickA = 0;
        AppGlobals.bitmapList = RecordingCanvas.bitmapList(40, 20, "b_empty_bg", "b_ac_dock", "b_ac_undock");
        bot = AppGlobals.botSecondary = new BOT();
    }

    /**
     * Each widget covers (0, 0, 10, 10), and each named unit fills the whole widget.
     */
    WIG widget(LAY layout, String label, String... units) {
        WIG wig = new WIG(canvas, layout, 0, 0, 10, 10);
        wig.setLabel(label);
        wig.setListener(this);
        for (String unit : units) {
            wig.addUnitAt(unit, 0, 0, 100, 100);
        }
        layout.widgets.add(wig);
        return wig;
    }

    @Test
    public void decodesPackedYuvToArgb() {
        // Both pixels share the pair's U = 90 and V = 240 and differ only by Y. Y 81 gives red FE
        // and Y 16 gives red B2; green and blue are 0 and alpha is FF.
        int[] argb = new int[2];
        // Y U Y V: a red pair, the second pixel at black level
        new LAY("L_MAIN").decodeYUV420SP(argb, new byte[] {81, 90, 16, (byte) 240}, 2, 1);
        assertArrayEquals(new int[] {0xFFFE0000, 0xFFB20000}, argb);
    }

    @Test
    public void dockButtonsFollowEachDockState() {
        LAY layout = new LAY("L_MAIN");
        WIG dock = widget(layout, "w_ac_dock", "b_ac_dock", "b_ac_undock");
        WIG cancel = widget(layout, "w_ac_cancel");
        WIG standup = widget(layout, "w_standup");
        String states = "nDfdsux";
        // b_ac_dock, b_ac_undock, stand-up active, dockMode, dockCommand, undockCommand, cancel shown
        int[][] expected = {
                {1, 0, 1, 0, 0, 1, 0}, {0, 1, 0, 2, 1, 0, 0}, {1, 0, 7, 1, 0, 1, 0}, {0, 0, 0, 1, 0, 0, 1},
                {1, 0, 7, 1, 0, 1, 0}, {0, 0, 7, 1, 0, 0, 0}, {9, 9, 7, 1, 1, 1, 0}};
        // Every state starts from the same marker values, 9 for the dock images, 7 for the
        // stand-up widget and 1 for the commands, so a value still at its marker shows the state
        // left it alone. For example, 'D' shows undock only, disables stand-up, sets dockMode 2
        // and clears undockCommand but keeps dockCommand at 1; 'x' changes nothing but hides
        // cancel.
        for (int i = 0; i < states.length(); i++) {
            dock.setAllUnitRanges(9);
            standup.setActive(7);
            Sample4Mixed.dockMode = 1;
            Sample4Mixed.dockResume = false;
            Sample4Mixed.undockResume = false;
            bot.dockCommand = bot.undockCommand = bot.cancelCommand = 1;
            AppGlobals.dockState = (byte) states.charAt(i);
            layout.refreshMainButtons();
            int[] got = {dock.getUnitRange("b_ac_dock"), dock.getUnitRange("b_ac_undock"), standup.active,
                    Sample4Mixed.dockMode, bot.dockCommand, bot.undockCommand, cancel.visible};
            assertArrayEquals("state " + states.charAt(i), expected[i], got);
            // cancelling is kept only while docking
            assertEquals(cancel.visible, bot.cancelCommand);
            assertEquals(states.charAt(i) == 'd', Sample4Mixed.dockResume);
            assertEquals(states.charAt(i) == 'u', Sample4Mixed.undockResume);
        }
    }

    @Test
    public void faceDriveReversesOnlyAfterTwoSeconds() {
        LAY layout = new LAY("L_MAIN");
        layout.updateDriveDirection(-10, -5, 5);
        assertEquals(1, bot.driveDirection);
        layout.updateDriveDirection(10, -5, 5);
        assertEquals(1, bot.driveDirection);
        // Moving the last forward time back 2001 ms stands for two seconds passing without a
        // sleep; before that, a value of 10 above the band still gives 1. A value of 0 inside the
        // band from -5 to 5 gives 0 at once.
        layout.lastForwardMillis -= 2001;
        layout.updateDriveDirection(10, -5, 5);
        assertEquals(-1, bot.driveDirection);
        layout.updateDriveDirection(0, -5, 5);
        assertEquals(0, bot.driveDirection);
    }

    @Test
    public void recordedListKeepsOnlyTheSelectedRowOverTheWidgets() {
        // screenMode 0 with selected row 1 and a view top of 20 selects the recorded-list drawing.
        Sample4Mixed.background = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        AppGlobals.screenMode = 0;
        AppGlobals.selectedIndex = 1;
        AppGlobals.roViewTop = 20;
        LAY layout = new LAY("L_RO_LIST");
        layout.selectIndexByName("b_empty_bg");
        for (int i = 0; i < 3; i++) {
            widget(layout, "row");
        }
        layout.drawLayout(canvas);
        // Each of the three rows is run once, and the first recorded draw is the full background.
        assertEquals(3, runs);
        // the background, then the slices above the row (0-200) and below it (850-1000)
        assertEquals(3, canvas.places.size());
        assertEquals(new Rect(0, 0, 100, 200), canvas.places.get(1));
        assertEquals(new Rect(0, 850, 100, 1000), canvas.places.get(2));
        assertEquals(1, layout.drawCount);
    }

    @Test
    public void previewScreenShowsTheBitmapUntilVideoComes() throws Exception {
        AppGlobals.screenMode = 21;
        LAY layout = new LAY("L_PREVIEW");
        layout.selectIndexByName("b_empty_bg");
        layout.drawLayout(canvas);
        // With no frame received, the preview screen draws the selected bitmap.
        assertSame(AppGlobals.bitmapList.get(0).bitmap, canvas.bitmaps.get(0));

        // A 72 x 48 JPEG is placed as live data with a new frameSequence; the next draw shows the
        // decoded layout.frame, reading the 72 x 46 rectangle asserted below.
        byte[] jpeg = Sample4MixedTest.frames(72, 48).get(0);
        System.arraycopy(jpeg, 0, bot.liveFrameData, 0, jpeg.length);
        bot.receivedLength = jpeg.length;
        bot.frameSequence = 1;
        bot.stateCounterEv = 100;
        layout.drawLayout(canvas);
        assertSame(layout.frame, canvas.bitmaps.get(1));
        assertEquals(new Rect(0, 0, 72, 46), canvas.places.get(1));
    }

    @Test
    public void sdPreviewSkipsNullEntries() throws Exception {
        // "0" marks an entry as still waiting for its thumbnail; decodeFrame turns the current
        // entry's mark to "1".
        HashMap<String, String> first = new HashMap<String, String>();
        HashMap<String, String> second = new HashMap<String, String>();
        first.put("sd_thumbnail", "0");
        second.put("sd_thumbnail", "0");
        bot.sdFileList.add(first);
        bot.sdFileList.add(null);
        bot.sdFileList.add(second);
        bot.sdFileCount = 3;
        bot.sdMode = true;
        bot.frameType = 43571;
        byte[] jpeg = Sample4MixedTest.frames(64, 48).get(0);
        System.arraycopy(jpeg, 0, bot.sdFrameData, 0, jpeg.length);
        bot.receivedLength = jpeg.length;

        LAY layout = new LAY("L_MAIN");
        // Each decodeFrame call gets a new frameSequence, and sdReceivedIndex picks the entry that
        // the frame belongs to.
        bot.frameSequence = 1;
        layout.decodeFrame();
        assertEquals("1", first.get("sd_thumbnail"));
        assertFalse(bot.sdPreviewDone);
        // a null current entry doesn't finish the preview while another still waits
        bot.sdReceivedIndex = 1;
        bot.frameSequence = 2;
        layout.decodeFrame();
        assertFalse(bot.sdPreviewDone);
        bot.sdReceivedIndex = 2;
        bot.frameSequence = 3;
        layout.decodeFrame();
        assertTrue(bot.sdPreviewDone);
        // thumbnails keep the file list's places
        assertEquals(3, bot.sdThumbnails.size());
        assertNull(bot.sdThumbnails.get(1));
        assertNotNull(bot.sdThumbnails.get(2));
    }
}

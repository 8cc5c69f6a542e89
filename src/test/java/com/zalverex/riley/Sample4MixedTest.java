/*
 * Runs the real Sample4Mixed under Robolectric on a 1080 x 1920 px screen and plays a robot with
 * RobotStandIn, which feeds frames and status into the activity's layout. Most tests stop the draw
 * thread first and call drawFrame themselves, so each step of the screen happens only when the
 * test asks for it. Touches go through onTouchEvent with one pointer. After each test the activity
 * is destroyed and its draw thread joined, so no draw thread outlives its test.
 */
package com.zalverex.riley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// phone size: the open keyboard panel's top is 600 px
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class Sample4MixedTest {

    ActivityController<Sample4Mixed> controller;
    Sample4Mixed activity;
    BOT bot;
    RobotStandIn robot;

    @Before
    public void start() throws Exception {
        // what an earlier test in this process may have left
        AppGlobals.inputLocked = 0;
        AppGlobals.keyboardMode = 0;
        AppGlobals.noneIndex = -1;
        AppGlobals.dockState = 'n';
        AppGlobals.robotName = "NEW ROBOT";
        // setup runs onCreate, so the draw thread is already running when a test starts.
        controller = Robolectric.buildActivity(Sample4Mixed.class).setup();
        activity = controller.get();
        bot = AppGlobals.botSecondary;
        robot = new RobotStandIn(activity.layout, frames(160, 120));
    }

    @After
    public void stop() throws Exception {
        controller.destroy();
        // destroy only clears drawing; the join waits for the loop to end. A thread that
        // pauseDrawing already joined returns at once.
        activity.drawThread.join();
    }

    static List<byte[]> frames(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Collections.singletonList(out.toByteArray());
    }

    // the test draws the frames itself from here on
    void pauseDrawing() throws Exception {
        activity.drawing = false;
        activity.drawThread.join();
    }

    WIG widget(String label) {
        return activity.layout.widgets.get(activity.layout.findWidgetIndex(label));
    }

    void touch(int action, int x, int y) {
        // A single-pointer event at (x, y) with down and event times of 0.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void tapKey(int key) {
        Rect rect = activity.panel.widgets.get(key).rect;
        // Key rectangles are measured from the panel's top, so panelTop is added to reach screen
        // coordinates.
        tap(rect.centerX(), rect.centerY() + AppGlobals.panelTop);
    }

    @Test
    public void startKeepsDrawingTheMainScreen() throws Exception {
        // 540 dp at xhdpi, twice the base density, gives 1080 px.
        assertEquals(1080, AppGlobals.screenWidth);
        assertEquals("b_empty_bg", AppGlobals.bitmapList.get(activity.layout.selectedIndex).name);
        int drawn = activity.layout.drawCount;
        Thread.sleep(500);
        // Half a second at about 33 ms a frame leaves room for well over three draws.
        assertTrue(activity.layout.drawCount > drawn + 3);
        assertTrue(bot.progressDialog.isShowing());
    }

    @Test
    public void arrowPadSetsTheDriveCommand() throws Exception {
        pauseDrawing();
        WIG pad = widget("w_arrow");
        // Five pixels below the pad's top and at its centre column is within the up arrow.
        touch(MotionEvent.ACTION_DOWN, pad.rect.centerX(), pad.rect.top + 5);
        assertEquals(1, bot.driveDirection);
        assertEquals(1, pad.getUnitRange("b_ar_up_1"));
        assertEquals(1, pad.getUnitRange("core_t"));
        touch(MotionEvent.ACTION_MOVE, pad.rect.left + 5, pad.rect.centerY());
        assertEquals(0, bot.driveDirection);
        assertEquals(-350, bot.leftWheelSpeed);
        assertEquals(350, bot.rightWheelSpeed);
        assertEquals(0, pad.getUnitRange("b_ar_up_1"));
        assertEquals(1, pad.getUnitRange("b_ar_lt_1"));
        touch(MotionEvent.ACTION_UP, pad.rect.left + 5, pad.rect.centerY());
        assertEquals(0, bot.leftWheelSpeed);
        assertEquals(0, bot.rightWheelSpeed);
        assertEquals(0, pad.getUnitRange("b_ar_lt_1"));
        assertEquals(1, pad.getUnitRange("core"));
    }

    @Test
    public void keyboardPanelTypesIntoTheNameField() throws Exception {
        pauseDrawing();
        WIG field = widget("w_robot_name");
        WIG dock = widget("w_ac_dock");
        Rect dockAtRest = new Rect(dock.rect);
        tap(field.rect.centerX(), field.rect.centerY());
        assertEquals(10, AppGlobals.inputLocked);
        activity.drawFrame();
        activity.drawFrame();
        // The panel opens over two drawn frames: inputLocked goes from 10 to 20, and the panel's
        // top reaches 600.
        assertEquals(20, AppGlobals.inputLocked);
        assertEquals(600, AppGlobals.panelTop);
        // the main screen moves so that the field stands above the panel
        int shift = 600 - field.baseRect.bottom - 192;
        // The dock button moves by the same shift as the rest of the main screen.
        assertEquals(dockAtRest.top + shift, dock.rect.top);

        // In upper mode key 0 adds the first character; shift to lower, key 1; shift to symbols,
        // key 2 and key 20; delete removes the last of these; shift wraps back to mode 0.
        tapKey(0);
        tapKey(31);
        tapKey(1);
        tapKey(31);
        tapKey(2);
        tapKey(20);
        tapKey(10);
        tapKey(31);
        assertEquals("NEW ROBOTQw3", field.prefix);
        assertEquals("NEW ROBOTQw3", AppGlobals.robotName);
        assertEquals(0, AppGlobals.keyboardMode);

        // A tap at (500, 300) is above the panel's top of 600; it starts closing, and two frames
        // later the panel is back at the screen height and the dock button is back at rest.
        tap(500, 300);
        assertEquals(30, AppGlobals.inputLocked);
        activity.drawFrame();
        activity.drawFrame();
        assertEquals(0, AppGlobals.inputLocked);
        assertEquals(1920, AppGlobals.panelTop);
        assertEquals(dockAtRest, dock.rect);
    }

    @Test
    public void liveVideoFromTheRobot() throws Exception {
        pauseDrawing();
        robot.connect();
        for (int i = 0; i < 3; i++) {
            robot.sendFrame();
            activity.drawFrame();
            // The dialog's state is read only after the main looper has idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i < 2, bot.progressDialog.isShowing());
        }
        assertTrue(bot.frameReceived);
        assertEquals(160, activity.layout.frame.getWidth());
        assertEquals(120, activity.layout.frame.getHeight());
    }

    @Test
    public void dockButtonsFollowTheRobot() throws Exception {
        pauseDrawing();
        robot.connect();
        robot.dockDelay = 0;
        WIG dock = widget("w_ac_dock");
        activity.drawFrame();
        activity.drawFrame();
        tap(dock.rect.centerX(), dock.rect.centerY());
        assertEquals(1, bot.dockCommand);
        // Each status() call gives the layout a new dock state, which shows after the next two
        // frames: first docking in progress, then 'D'.
        robot.status();
        // the robot docks: no dock button, cancel shown, stand-up disabled
        activity.drawFrame();
        activity.drawFrame();
        assertEquals(0, dock.getUnitRange("b_ac_dock"));
        assertEquals(0, dock.getUnitRange("b_ac_undock"));
        assertEquals(1, widget("w_ac_cancel").visible);
        assertEquals(0, widget("w_standup").active);
        robot.status();
        activity.drawFrame();
        activity.drawFrame();
        assertEquals('D', AppGlobals.dockState);
        assertEquals(0, dock.getUnitRange("b_ac_dock"));
        assertEquals(1, dock.getUnitRange("b_ac_undock"));
        assertEquals(0, widget("w_ac_cancel").visible);
        assertEquals(0, widget("w_standup").active);
        tap(dock.rect.centerX(), dock.rect.centerY());
        assertEquals(1, bot.undockCommand);
        assertEquals(0, bot.dockCommand);
    }

    @Test
    public void faceFollowSteersTowardTheLargestFace() throws Exception {
        pauseDrawing();
        robot.connect();
        robot.follow(true);
        robot.sendFrame();
        activity.drawFrame();
        assertEquals('S', bot.trackingMarker);
        // detection runs at half size, 80x60: the band is 30 +- 4.5 rows and 40 +- 10 columns
        LAY layout = activity.layout;
        // Detection runs at half size, so these centres are in 80 x 60 pixels; the face at (70,
        // 10) has the larger scale, 6. It lies right of and above the band, which gives a right
        // turn with wheel speeds 350 and -350 and forward drive. The face values asserted come
        // from it, not from the scale-4 face.
        layout.faces.add(face(4, 10, 50));
        layout.faces.add(face(6, 70, 10));
        layout.drawFaceMarkers(Sample4Mixed.canvas);
        assertEquals(350, bot.leftWheelSpeed);
        assertEquals(-350, bot.rightWheelSpeed);
        assertEquals(1, bot.driveDirection);
        assertEquals(64, bot.faceLeft);
        assertEquals(4, bot.faceTop);
        assertEquals(15, bot.faceSize);
        layout.faces.clear();
        // With no face, the robot stops and faceSize returns to 0.
        layout.drawFaceMarkers(Sample4Mixed.canvas);
        assertEquals(0, bot.leftWheelSpeed);
        assertEquals(0, bot.driveDirection);
        assertEquals(0, bot.faceSize);
    }

    static FACES face(float scale, float x, float y) {
        FACES face = new FACES();
        face.scale = scale;
        face.center.set(x, y);
        return face;
    }

    @Test
    public void sdPreviewFramesBecomeThumbnails() throws Exception {
        pauseDrawing();
        robot.connect();
        // Two files: each preview frame becomes one thumbnail, and the preview is done after the
        // second; the 160-wide frame gives a thumbnail 20 wide.
        robot.startSd(2);
        robot.sendFrame();
        activity.drawFrame();
        assertEquals(1, bot.sdThumbnails.size());
        assertFalse(bot.sdPreviewDone);
        robot.sendFrame();
        activity.drawFrame();
        assertEquals(2, bot.sdThumbnails.size());
        assertTrue(bot.sdPreviewDone);
        assertEquals(20, bot.sdThumbnails.get(1).getWidth());
        // then the recording plays, its first frame closing the dialog
        robot.sendFrame();
        activity.drawFrame();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bot.sdFrame);
        assertFalse(bot.progressDialog.isShowing());
    }
}

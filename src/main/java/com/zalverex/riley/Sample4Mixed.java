/*
 * Builds the start screen and keeps it drawn and wired to the robot record. onCreate records the
 * screen size, creates a notification channel on API 26 and later, and decodes every drawable in
 * DRAWABLES into AppGlobals.bitmapList. It then shows a connecting dialog on a fresh
 * AppGlobals.botSecondary, builds the main layout and a 32-key keyboard panel, and starts a thread
 * that calls drawFrame about every 33 ms. onTouchEvent passes each touch to the main layout.
 * Widget events come back to Listener.C_wig_EVT, which writes drive and dock commands into the
 * robot record or edits the name field with the keyboard.
 */
package com.zalverex.riley;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Start screen: builds the main layout L_MAIN and the keyboard panel, draws them about 30 times a
 * second into backBitmap, hands each frame to SampleViewBase through secondBitmap and passes touches
 * to the widgets.
 */
public class Sample4Mixed extends Activity implements Runnable {

    static int sdkVersion;
    // screen width and height in pixels
    static int displayWidth;
    static int displayHeight;
    /**
     * drawFrame copies backBitmap into secondBitmap through secondCanvas after each layout draw,
     * so the view's copy is only replaced as a whole frame.
     */
    static Bitmap backBitmap;
    static Canvas canvas;
    static Bitmap secondBitmap;
    static Canvas secondCanvas;
    static Bitmap background;
    /**
     * LAY.refreshMainButtons writes these three from AppGlobals.dockState, as LayTest checks for
     * each state.
     */
    static int dockMode;
    static boolean dockResume;
    static boolean undockResume;

    // every drawable that the screens use, listed in AppGlobals.bitmapList under its resource name
    static final int[] DRAWABLES = {
            R.drawable.b_empty_bg, R.drawable.b_text, R.drawable.core, R.drawable.core_t,
            R.drawable.b_ar_up_0, R.drawable.b_ar_up_1, R.drawable.b_ar_dn_0, R.drawable.b_ar_dn_1,
            R.drawable.b_ar_rt_0, R.drawable.b_ar_rt_1, R.drawable.b_ar_lt_0, R.drawable.b_ar_lt_1,
            R.drawable.b_ac_dock, R.drawable.b_ac_undock, R.drawable.b_ac_cancel, R.drawable.b_standup,
            R.drawable.b_kb, R.drawable.b_kb_del, R.drawable.b_kb_shift};

    LAY layout;
    LAY panel;
    /**
     * One listener serves every widget of both layouts, so C_wig_EVT tells them apart by label.
     */
    Listener listener = new Listener();
    Thread drawThread;
    /**
     * Volatile because onDestroy clears it on the main thread while run reads it on the draw
     * thread; the loop notices only between frames.
     */
    volatile boolean drawing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppGlobals.appContext = getApplicationContext();
        sdkVersion = Build.VERSION.SDK_INT;
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        // From API 26 a notification shows only on an existing channel, which gives its sound and
        // vibration.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_channel_id", "appbot RILEY",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.appbot01),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            channel.enableVibration(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // The list is rebuilt on each onCreate in DRAWABLES order, so index 0 is b_empty_bg.
        AppGlobals.bitmapList = new ArrayList<BMP>();
        for (int id : DRAWABLES) {
            BMP bmp = new BMP();
            // getResourceEntryName gives the bare name, such as "b_ar_up_0", which is the name
            // addUnit and selectIndexByName look up.
            bmp.name = getResources().getResourceEntryName(id);
            bmp.bitmap = BitmapFactory.decodeResource(getResources(), id);
            AppGlobals.bitmapList.add(bmp);
        }
        // Scales entry 0 to the full display, so it depends on b_empty_bg staying first in
        // DRAWABLES.
        background = Bitmap.createScaledBitmap(AppGlobals.bitmapList.get(0).bitmap, displayWidth, displayHeight, true);

        // LAY dismisses the dialog once three frames of the robot's video are decoded.
        AppGlobals.botSecondary = new BOT();
        // The dialog is indeterminate and cancelable, so the user can close it before any video
        // arrives.
        AppGlobals.botSecondary.progressDialog = ProgressDialog.show(this, "", "Connecting...", true, true);
        AppGlobals.botSecondary.waitFirstFrame = true;

        // sets the screen globals and the bitmaps that widgets are built on
        setContentView(new SampleViewBase(this));

        // The layouts come after setContentView because addWidget hands the static canvas to each
        // WIG.
        layout = new LAY("L_MAIN");
        layout.selectIndexByName("b_empty_bg");
        AppGlobals.screenMode = 11;

        // The last four numbers go to WIG as x, y, w, h, but the key loop below passes x + 8.5 and
        // y + 8 for the last two, so they act as right and bottom edges; -1 stands as given.
        WIG arrow = addWidget(layout, "w_arrow", 11, 5, 68, 45, -1);
        String[] arrows = {"b_ar_up_", "b_ar_dn_", "b_ar_rt_", "b_ar_lt_"};
        double[] arrowX = {50, 50, 85, 15};
        double[] arrowY = {15, 85, 50, 50};
        // Each direction gets a resting image ending "0" and a pressed image ending "1" at the
        // same spot; the pressed one starts at range 0, and the tests show it at 1 only while that
        // direction is held. Up sits at (50, 15), down at (50, 85), right at (85, 50), left at
        // (15, 50).
        for (int i = 0; i < 4; i++) {
            arrow.addUnit(arrows[i] + "0", arrowX[i], arrowY[i], 30, -1);
            arrow.addUnit(arrows[i] + "1", arrowX[i], arrowY[i], 30, -1);
            arrow.setUnitRange(arrows[i] + "1", 0);
        }
        // core_t starts at range 0 and is shown while the pad is touched; core is shown again
        // after release.
        arrow.addUnit("core", 50, 50, 50, -1);
        arrow.addUnit("core_t", 50, 50, 50, -1);
        arrow.setUnitRange("core_t", 0);

        // Both images share the button's full area; LAY.refreshMainButtons later picks which one
        // has range 1.
        WIG dock = addWidget(layout, "w_ac_dock", 2, 55, 72, 95, 79);
        dock.addUnitAt("b_ac_dock", 0, 0, 100, 100);
        dock.addUnitAt("b_ac_undock", 0, 0, 100, 100);
        dock.setUnitRange("b_ac_undock", 0);
        addWidget(layout, "w_ac_cancel", 2, 55, 81, 95, 88).addUnitAt("b_ac_cancel", 0, 0, 100, 100);
        // Cancel starts disabled and only becomes usable through LAY's dock-state refresh.
        layout.setWidgetEnabled("w_ac_cancel", 0);
        addWidget(layout, "w_standup", 2, 55, 63, 95, 70).addUnitAt("b_standup", 0, 0, 100, 100);
        WIG name = addWidget(layout, "w_robot_name", 5, 5, 3, 95, 9);
        name.addUnitAt("b_text", 0, 0, 100, 100);
        name.setPrefix(AppGlobals.robotName);

        // keyboard panel: rows of keys 0-10, 11-21 and 22-31, placed from the panel's top
        panel = new LAY("L_KEYBOARD");
        AppGlobals.layoutCurrent = panel;
        // For example, k = 0 gives row 0 at x 0.5, y 4; k = 10, the delete key, gives x 90.5,
        // right edge 99; k = 11 starts row 1 at x 0.5, y 14; k = 31, the shift key, gives row 2 at
        // x 86, y 24, right edge 94.5.
        for (int k = 0; k < 32; k++) {
            int row = k < 11 ? 0 : (k < 22 ? 1 : 2);
            double x = (row == 2 ? 5 : 0.5) + (k - row * 11) * 9;
            double y = 4 + row * 10;
            WIG key = addWidget(panel, "w_key", 10, x, y, x + 8.5, y + 8);
            // keyIndex is what C_wig_EVT reads to pick the character or action, so it must match
            // the key's place in the loop.
            key.addUnitAt(k == 10 ? "b_kb_del" : (k == 31 ? "b_kb_shift" : "b_kb"), 0, 0, 100, 100);
            key.keyIndex = k;
        }

        // Runs once every widget is added to each layout.
        layout.initWidgets();
        panel.initWidgets();

        drawing = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    /**
     * Widgets are appended in call order, so panel.widgets.get(k) is key k, which the tests rely
     * on.
     */
    WIG addWidget(LAY lay, String label, int mode, double x, double y, double w, double h) {
        WIG wig = new WIG(canvas, lay, x, y, w, h);
        wig.setLabel(label);
        wig.setMode(mode);
        wig.setListener(listener);
        lay.widgets.add(wig);
        return wig;
    }

    // draw thread: one frame about every 33 ms
    public void run() {
        while (drawing) {
            long start = System.currentTimeMillis();
            drawFrame();
            long rest = 33 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                layout.LMsec((int) rest);
            }
        }
    }

    void drawFrame() {
        layout.drawLayout(canvas);

        // SampleViewBase reads secondBitmap while secondBitmapBusy is 1
        while (AppGlobals.secondBitmapBusy == 1) {
            layout.LMsec(2);
        }
        // Whoever sets the flag to 1 owns secondBitmap until it sets it back to 0; drawFrame waits
        // in 2 ms steps while the view holds it.
        AppGlobals.secondBitmapBusy = 1;
        secondCanvas.drawBitmap(backBitmap, 0, 0, null);
        AppGlobals.secondBitmapBusy = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only stops the loop after its current frame; the thread is not joined here.
        drawing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // 10 means down, 30 means up or cancel, and 20 covers every other action, such as a move.
        int code = 20;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            code = 10;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            code = 30;
        }
        // WIG keeps state for two pointers; a pointer going down or up alone gets that code.
        for (int i = 0; i < event.getPointerCount() && i < 2; i++) {
            // For example, a second finger going down is ACTION_POINTER_DOWN with action index 1,
            // so only pointer 1 gets code 10 and pointer 0 is not sent again. Pointers past index
            // 1 are never sent.
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                if (i != event.getActionIndex()) {
                    continue;
                }
            }
            layout.dispatchTouchEvent(i, code, (int) event.getX(i), (int) event.getY(i));
        }
        return true;
    }

    class Listener implements WIG.inter_cb {

        public void C_wig_Init(WIG wig) {
        }

        public void C_wig_Run(WIG wig) {
            wig.draw();
        }

        public void C_wig_EVT(WIG wig) {
            BOT bot = AppGlobals.botSecondary;
            switch (wig.label) {
            case "w_arrow":
                // the same commands that LAY.drawFaceMarkers gives for a face
                bot.driveDirection = (int) -Math.signum(wig.offsetY);
                bot.leftWheelSpeed = 350 * (int) Math.signum(wig.offsetX);
                bot.rightWheelSpeed = -bot.leftWheelSpeed;
                break;
            case "w_ac_dock":
                // The press acts on whichever image currently has range 1; when both are 0, as
                // while docking, it sends nothing.
                if (wig.getUnitRange("b_ac_dock") == 1) {
                    bot.dockCommand = 1;
                } else if (wig.getUnitRange("b_ac_undock") == 1) {
                    bot.undockCommand = 1;
                }
                break;
            case "w_ac_cancel":
                bot.cancelCommand = 1;
                break;
            case "w_robot_name":
                // LAY opens the panel on the next draws
                AppGlobals.widgetCurrent = wig;
                AppGlobals.inputLocked = 10;
                break;
            case "w_key":
                WIG field = AppGlobals.widgetCurrent;
                // Delete does nothing on an empty prefix.
                if (wig.keyIndex == 10) {
                    if (field.prefix.length() > 0) {
                        field.prefix = field.prefix.substring(0, field.prefix.length() - 1);
                    }
                } else if (wig.keyIndex == 31) {
                    // Shift cycles 0, 1, 2, back to 0, choosing the upper, lower and symbol
                    // strings in that order.
                    AppGlobals.keyboardMode = (AppGlobals.keyboardMode + 1) % 3;
                } else {
                    String keys = AppGlobals.keyboardMode == 0 ? AppGlobals.upperKeyboard
                            : (AppGlobals.keyboardMode == 1 ? AppGlobals.lowerKeyboard : AppGlobals.symbolKeyboard);
                    // keyIndex runs up to 30 here, so each keyboard string needs at least 31
                    // characters.
                    field.prefix = field.prefix + keys.charAt(wig.keyIndex);
                }
                // The global name follows the field after every key, including delete and shift.
                AppGlobals.robotName = field.prefix;
                break;
            }
        }
    }
}

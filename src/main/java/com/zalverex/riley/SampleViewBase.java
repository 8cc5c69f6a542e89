/*
 * Displays a full-screen off-screen bitmap on a SurfaceView from its own render thread at up to
 * about 30 frames per second. The constructor copies Sample4Mixed's display size into AppGlobals
 * and creates two ARGB bitmaps of that size, each with a Canvas, stored in Sample4Mixed's static
 * fields. The thread starts in surfaceCreated and is stopped and joined in surfaceDestroyed. While
 * it runs, each frame copies secondBitmap to the screen, guarded by the
 * AppGlobals.secondBitmapBusy flag and a lock on this view, and then updates AppGlobals.screenFps
 * and postedFrames.
 */
package com.zalverex.riley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


public class SampleViewBase extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {

    private static final String TAG = "SBJ:BASE";
    private SurfaceHolder mHolder;
    /**
     * volatile, so the render thread sees the change made in surfaceDestroyed.
     */
    private volatile boolean mThreadRun;
    private Thread mThread;
    private int mFrameWidth;
    private int mFrameHeight;
    final int unusedB = 0;
    final int unusedC = 0;

    Context context;

    /**
     * These timestamps hold the low 28 bits of the millisecond clock.
     */
    int lastFrameTime = 0;
    int elapsedMs = 0;
    int frameCount = 0;
    final int unusedG = 0;
    int lastDisplayTime = 0;

    public SampleViewBase(Context context) {
        super(context);

        this.context = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        if (Sample4Mixed.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            // function in old devices.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        } else {
            // function in newer devices
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Both off-screen bitmaps take their size from these globals. screenHeight and
        // panelTop get the same value.
        AppGlobals.screenWidth = Sample4Mixed.displayWidth;
        AppGlobals.screenHeight = Sample4Mixed.displayHeight;
        AppGlobals.panelTop = Sample4Mixed.displayHeight;

        // ARGB_8888 takes 4 bytes per pixel, so at 1080 by 1920 each bitmap is 8,294,400 bytes.
        Sample4Mixed.backBitmap = Bitmap.createBitmap(AppGlobals.screenWidth, AppGlobals.screenHeight, Bitmap.Config.ARGB_8888);
        Sample4Mixed.canvas = new Canvas(Sample4Mixed.backBitmap);

        Sample4Mixed.secondBitmap = Bitmap.createBitmap(AppGlobals.screenWidth, AppGlobals.screenHeight, Bitmap.Config.ARGB_8888);
        Sample4Mixed.secondCanvas = new Canvas(Sample4Mixed.secondBitmap);
    }

    /**
     * Sleeps on the calling thread. An interrupt is printed and swallowed, and because
     * Thread.sleep clears the interrupt status when it throws, callers cannot see it.
     */
    public void DMsec(int msec){

        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Because lastFrameTime starts at 0, the first call adds the whole masked clock value, so the
     * first rate reported is close to zero.
     */
    void updateFps () {

        frameCount++;

        // The mask keeps 28 bits, so the value is a non-negative int. It wraps about every 74.6
        // hours (2^28 ms); differences are masked the same way, so a wrap doesn't make them
        // negative.
        int time = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

        // Example across a wrap: lastFrameTime 268435450 and time 4 give a raw difference of
        // -268435446, which the mask turns into 10.
        elapsedMs += (time - lastFrameTime) & 0xFFFFFFF;
        lastFrameTime = time;

        if (elapsedMs > 1000) {
            // For example, 31 frames over 1020 ms give about 30.4.
            AppGlobals.screenFps = frameCount * 1000.0f / elapsedMs;
            frameCount = 0;
            elapsedMs = 0;
        }

    }

    /**
     * Copies secondBitmap to the surface once, updates the counters, then sleeps so the frame
     * lasts at least 33 ms.
     */
    void drawFrame() {

        int time = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

        // Source and destination are the same rectangle, so the bitmap is copied 1:1 at the
        // surface's top-left corner without scaling.
        Rect src = new Rect (0, 0, AppGlobals.screenWidth, AppGlobals.screenHeight);

        Canvas canvas0 = mHolder.lockCanvas();

        Paint paint = new Paint();
        paint.setFlags(Paint.DITHER_FLAG);

        // When lockCanvas returns null nothing is drawn and no sleep happens, so run() tries again
        // immediately.
        if (canvas0 != null) {

            int ta0 = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

            // wait until no other thread is using the back buffer
            while (AppGlobals.secondBitmapBusy == 1) {
                DMsec(2);

            }

            // Raised only around drawBitmap and lowered right after, so the wait loop above sees
            // the bitmap as in use only during the copy.
            AppGlobals.secondBitmapBusy = 1;
            synchronized (this) {
                canvas0.drawBitmap(Sample4Mixed.secondBitmap, src, src, paint);
            }
            AppGlobals.secondBitmapBusy = 0;

            AppGlobals.postedFrames ++;

            int ta1 = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

            // Posts the frame; it has to pair with every non-null lockCanvas or the surface stays
            // locked.
            mHolder.unlockCanvasAndPost(canvas0);

            int ta2 = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

            updateFps();

            // Time between consecutive posts, used only in the log. It is not masked, so it goes
            // negative across a 28-bit wrap and equals the raw clock value on the first frame.
            int period = ta2 - lastDisplayTime;
            lastDisplayTime = ta2;

            // Pads each frame to 33 ms from its start, capping output near 30 frames per second;
            // for example, 12 ms of work leads to a 21 ms sleep.
            if (((ta2 - time) & 0xFFFFFFF) < 33) {
                DMsec(33 - ((ta2 - time) & 0xFFFFFFF));
            }

            int ta3 = ((int)(System.currentTimeMillis() & 0xFFFFFFFL));

            // The parts logged are locking, waiting plus copying, posting and the pacing sleep,
            // followed by the total since the frame began.
            Log.d("_DISP_", String.format("Period=%d (%d+%d+%d+%d = %d)",
                    period,
                    ta0 - time,
                    ta1 - ta0,
                    ta2 - ta1,
                    ta3  - ta2,
                    ta3  - time));
        }

    }

    /**
     * Each pass renders one frame, and the loop ends once surfaceDestroyed clears mThreadRun.
     */
    public void run() {
        while(mThreadRun) {
            drawFrame();
        }
    }

    /**
     * Size changes are only logged; the bitmaps keep the size chosen in the constructor.
     */
    public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    /**
     * A fresh thread is created on every surface creation, since a finished Thread cannot be
     * restarted.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        mThreadRun = true;
        mThread = new Thread(this);
        mThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        // The render loop notices this only after its current frame, including any pacing sleep.
        mThreadRun = false;
        // waits until the render thread has left its loop, so a new surface's thread runs alone
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}

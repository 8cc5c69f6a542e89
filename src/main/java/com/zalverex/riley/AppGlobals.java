/*
 * Holds the app's shared state as package-visible static fields that other classes, WIG among
 * them, read and write directly with no accessors. WIG converts percent layouts with screenWidth
 * and screenHeight, looks bitmaps up by name in bitmapList, gates touches on inputLocked, offsets
 * mode 10 touches by panelTop, and writes the touch stamps, the flags and hitFlag. The static
 * initializer sets defaults once at class load. Fields it leaves out keep the Java defaults of 0,
 * false or null until other code assigns them.
 */
package com.zalverex.riley;

import android.content.Context;

import java.util.List;

// Application-wide shared state
public class AppGlobals {

    /**
     * The initializer sets none of these, so they start at 0 and false.
     */
    static int appState;
    static int connectState;
    static boolean isConnected;
    static boolean isLoggedIn;
    static boolean isPaused;
    static int retryCount;
    static long lastSyncTime;
    static int menuIndex;
    static int scrollOffset;

    static int mainCounter;
    static int subCounter;
    static int hitCounter;

    static int maxCount;
    static int limitCount;
    static int lastKey;
    /**
     * pressMillis and releaseMillis hold millisecond stamps masked to 28 bits by WIG mode 14.
     */
    static int pressMillis;
    static int releaseMillis;
    // LAY's L_AP_LIST and L_RO_LIST: the selected widget and the top of the band that shows
    // widgets, in percent of the screen height
    static int apViewTop;
    static int defaultDepth;
    static int defaultRetry;
    static int apSelectedIndex;
    static int roViewTop;
    static int defaultLevel;
    static int defaultRetryLimit;
    static int selectedIndex;
    static int selectedSub;
    /**
     * Written by WIG mode 14: pressY on press, dragY on drag, releaseY on release.
     * touchPhase goes 10, 20, 30.
     */
    static int pressY;
    static int dragY;
    static int releaseY;
    static int touchPhase;
    static int versionCode;
    static int flagW;
    static int flagX;
    static int flagY;
    static int secondBitmapBusy;
    static int postedFrames;

    static String headerText;
    static String codecTag;
    static String audioTag;
    static String gcmTag;
    static String messageText;
    static String emptyTextB;

    static int statusA;
    static int releaseFlag;
    /**
     * pressFlag, dragFlag and releaseFlag are set to 1 by WIG on hits, and WIG never clears them.
     */
    static int pressFlag;
    static int dragFlag;
    static int spareM;
    static double ratio;
    static String logFileName;
    static String pathText;

    static int gridColumns;
    static int gridRows;
    static int screenMode;
    static int markerT;
    static int markerU;
    static int markerV;

    // the robot's status, copied from botSecondary by LAY.drawLayout
    static byte statusMark;
    static byte statusType;
    static byte dockState;
    static int statusIndex;
    static int indexAa;

    /**
     * The three robots, botList, bitmapList, layoutCurrent, widgetCurrent and appContext all start
     * null and must be assigned before anything dereferences them.
     */
    static BOT botPrimary;
    static BOT botSecondary;
    static BOT botTertiary;

    static List<BOT> botList;

    static String brandName;
    static String passcodeA;
    static String robotName;
    static String passcodeB;
    static String accountNumber;
    static String phoneNumber;

    static int deviceState;
    static float touchScaleX;
    static float touchScaleY;
    static float touchOffsetXf;
    static float touchOffsetYf;
    static float screenFps;
    /**
     * Frames decoded per second, measured by LAY; screenFps is the rate posted to the screen.
     */
    static float fps;

    static int frameIndex;
    static int frameCountA;
    static int frameCountB;
    static int frameCountC;
    static int frameCountD;

    static int noneIndex;
    static int cornerSize;
    static int borderSize;
    static int marginSize;
    static int panelWidth;
    static int panelHeight;
    static int panelDepth;
    static int iconSize;
    static int buttonSize;
    static int zeroOffset;
    static int gridUnit;
    static int gridBase;
    static int keypadWidth;
    static int keypadHeight;
    static int keyPadding;
    static int keyRadius;
    static int keyStep;

    static int slotA;
    static int slotB;
    static int slotC;
    static int slotD;
    static int slotE;
    static int slotF;
    static int slotG;
    /**
     * These start at 0 and must be set before any WIG is built. With 0, every percent maps to 0
     * pixels, so the widget gets an empty rectangle at the origin that WIG.hitTest's strict
     * comparisons can never hit.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * WIG.addUnit and its variants search this list by BMP name, take the first match and hand its
     * index to UNIT. The list has to be filled before widgets add units.
     */
    static List<BMP> bitmapList;
    static String dbName;
    /**
     * While this is non-zero, each WIG touch handler returns at once unless the widget is in mode
     * 10.
     */
    static int inputLocked;
    static int panelOpenTop;
    /**
     * Subtracted from the touch y before a mode 10 widget hit-tests it. With the default of 1000,
     * a touch at y 1200 is tested at 200.
     */
    static int panelTop;
    static int timeoutLong;
    static int bufferA;
    static int keyboardMode;

    static String upperKeyboard;
    
    static String lowerKeyboard;
    static  String symbolKeyboard;

    static LAY layoutCurrent;
    static WIG widgetCurrent;

    static String serverHost;
    static int tickA;
    static int tickB;
    static int tickC;
    static int tickD;
    static int viewWidth;
    static int viewHeight;
    static int offsetWA;
    static int offsetXA;
    static int offsetYA;
    static int offsetZA;
    static int clipA;
    /**
     * Every widget shares this one flag, so a 1 says that some widget was hit, not which one.
     */
    static int hitFlag;
    static int spareF;
    static String serverDomain;
    static int serverPort;
    static Context appContext;

    static {
        // Runs once, when the class is first used and before any of these fields can be read.
        mainCounter = 0;
        subCounter = 0;
        hitCounter = 0;
        maxCount = 100;
        limitCount = 100;
        lastKey = 0;
        pressMillis = 0;
        releaseMillis = 0;
        apViewTop = 0;
        defaultDepth = 13;
        defaultRetry = 5;
        apSelectedIndex = 0;
        roViewTop = 0;
        defaultLevel = 13;
        defaultRetryLimit = 5;
        selectedIndex = 0;
        selectedSub = 0;
        pressY = 0;
        dragY = 0;
        releaseY = 0;
        touchPhase = 0;
        versionCode = 0;
        flagW = 0;
        flagX = 0;
        flagY = 0;
        secondBitmapBusy = 0;
        postedFrames = 0;
        headerText = "ON_CREAT";
        codecTag = "_CODEC_";
        audioTag = "_AUDIO_";
        gcmTag = "MYGCM";
        messageText = "";
        emptyTextB = "";
        statusA = 0;
        releaseFlag = 0;
        pressFlag = 0;
        dragFlag = 0;
        spareM = 0;
        ratio = 0.0D;
        logFileName = "ApManager.txt";
        pathText = "";
        gridColumns = 5;
        gridRows = 5;
        screenMode = 0;
        markerT = 0;
        markerU = 0;
        markerV = 0;
        statusMark = 110;
        statusType = 98;
        dockState = 110;
        statusIndex = 0;
        indexAa = 0;
        brandName = "examplebrand";
        passcodeA = "12345678";
        robotName = "NEW ROBOT";
        passcodeB = "12345678";
        accountNumber = "222111222";
        phoneNumber = "YOUR_SENDER_ID";
        deviceState = 0;
        touchScaleX = 0.0F;
        touchScaleY = 0.0F;
        touchOffsetXf = 0.0F;
        touchOffsetYf = 0.0F;
        screenFps = 0.0F;
        frameIndex = 0;
        frameCountA = 0;
        frameCountB = 0;
        frameCountC = 0;
        frameCountD = 0;
        noneIndex = -1;
        cornerSize = 20;
        borderSize = 30;
        marginSize = 40;
        panelWidth = 100;
        panelHeight = 160;
        panelDepth = 190;
        iconSize = 45;
        buttonSize = 100;
        zeroOffset = 0;
        gridUnit = 10;
        // Computed after gridUnit is set, so it is 100 - 10 * 6 = 40. Keep these two lines in this
        // order.
        gridBase = 100 - gridUnit * 6;
        keypadWidth = 80;
        keypadHeight = 70;
        keyPadding = 30;
        keyRadius = 80;
        keyStep = 8;
        slotA = 0;
        slotB = 0;
        slotC = 0;
        slotD = 0;
        slotE = 0;
        slotF = 0;
        slotG = 0;
        screenWidth = 0;
        screenHeight = 0;
        dbName = "appbot_RILEY_DB";
        inputLocked = 0;
        panelOpenTop = 600;
        panelTop = 1000;
        timeoutLong = 100;
        bufferA = 0;
        keyboardMode = 0;
        // Each layout is 32 characters, with spaces at the same indices (10, 20, 21 and 31). One
        // key index therefore addresses the same slot on the upper, lower and symbol layouts.
        upperKeyboard = "QWERTYUIOP ASDFGHJKL  -_ZXCVBNM ";
        lowerKeyboard = "qwertyuiop asdfghjkl  -_zxcvbnm ";
        symbolKeyboard = "1234567890 ~!@+=/*()  <>[]:;,.? ";

        layoutCurrent = null;
        widgetCurrent = null;
        serverHost = "203.0.113.10";
        tickA = 0;
        tickB = 0;
        tickC = 0;
        tickD = 0;
        // The default view size of 320 by 240 does not depend on screenWidth or screenHeight.
        viewWidth = 320;
        viewHeight = 240;
        offsetWA = 0;
        offsetXA = 0;
        offsetYA = 0;
        offsetZA = 0;
        clipA = 0;
        hitFlag = 0;
        spareF = 0;
        serverDomain = "server.example";
        serverPort = 34780;
        
    }
}

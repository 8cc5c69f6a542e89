package com.zalverex.riley;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's record of one robot: what the robot last sent (status, dock state, frames) and what the
 * app commands it to do (drive, dock, face follow).
 */
public class BOT {

    // commands to the robot
    int driveDirection;
    int leftWheelSpeed;
    int rightWheelSpeed;
    int faceLeft;
    int faceTop;
    int faceSize;
    int faceFollow;
    int dockCommand;
    int undockCommand;
    int cancelCommand;
    char trackingMarker;

    // robot state
    int timeoutSeconds;
    int stateCounterEv;
    int statusIndex;
    byte statusMark;
    byte statusType;
    byte dockState;

    // frames
    int frameSequence;
    int frameLength;
    int receivedLength;
    int frameType;
    boolean frameReceived;
    boolean waitFirstFrame;
    byte[] liveFrameData = new byte[1 << 20];
    byte[] sdFrameData = new byte[1 << 20];
    byte[] frameData = new byte[1 << 20];

    // SD card review
    boolean sdMode;
    boolean sdPreviewDone;
    boolean sdPlaying;
    boolean sdFirstFrame;
    int sdReceivedIndex;
    int sdFileCount;
    int sdPlayIndex;
    List<HashMap<String, String>> sdFileList = new ArrayList<HashMap<String, String>>();
    List<Bitmap> sdThumbnails = new ArrayList<Bitmap>();
    Bitmap sdFrame;

    ProgressDialog progressDialog;
}

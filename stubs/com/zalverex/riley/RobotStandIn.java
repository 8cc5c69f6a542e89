package com.zalverex.riley;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the robot and its link, which are a device and are not rebuilt here (test class path
 * only, never in the app). It plays the robot through AppGlobals.botSecondary's fields, as the link
 * would: it connects, streams JPEG frames, reports its status and dock state, follows faces when
 * asked, plays SD card frames, and prints each change of what the app commands.
 */
public class RobotStandIn implements Runnable {

    final LAY layout;
    final List<byte[]> frames;
    int nextFrame;
    long dockDelay = 3000;
    long dockSince;
    String lastCommands = "";
    volatile boolean running;
    Thread thread;

    // frames are copied under the layout's lock, the one LAY.decodeFrame reads them under
    RobotStandIn(LAY layout, List<byte[]> frames) {
        this.layout = layout;
        this.frames = frames;
    }

    // the JPEG files of a folder, in name order
    static List<byte[]> readFolder(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
        Arrays.sort(files);
        List<byte[]> frames = new ArrayList<byte[]>();
        for (File file : files) {
            frames.add(Files.readAllBytes(file.toPath()));
        }
        return frames;
    }

    void connect() {
        BOT bot = AppGlobals.botSecondary;
        bot.statusMark = 'n';
        bot.statusType = 'b';
        setDockState('n');
        // the robot's version, which drawLayout compares with cornerSize
        AppGlobals.noneIndex = 20;
        bot.timeoutSeconds = 10;
    }

    void follow(boolean on) {
        AppGlobals.botSecondary.faceFollow = on ? 1 : 0;
    }

    // SD card review: one preview frame per file, then the recording plays
    void startSd(int fileCount) {
        BOT bot = AppGlobals.botSecondary;
        bot.sdFileList.clear();
        for (int i = 0; i < fileCount; i++) {
            HashMap<String, String> file = new HashMap<String, String>();
            file.put("sd_thumbnail", "0");
            bot.sdFileList.add(file);
        }
        bot.sdFileCount = fileCount;
        bot.sdReceivedIndex = 0;
        bot.sdThumbnails.clear();
        bot.sdPreviewDone = false;
        bot.sdPlaying = false;
        bot.frameType = 43571;
        bot.sdMode = true;
    }

    void sendFrame() {
        BOT bot = AppGlobals.botSecondary;
        byte[] frame = frames.get(nextFrame++ % frames.size());
        if (bot.sdMode && bot.frameType == 43571) {
            // the next preview once the app has stored this one
            if (bot.sdPreviewDone) {
                bot.frameType = 43573;
                bot.sdPlayIndex = 0;
                bot.sdFirstFrame = true;
            } else if ("1".equals(bot.sdFileList.get(bot.sdReceivedIndex).get("sd_thumbnail"))
                    && bot.sdReceivedIndex + 1 < bot.sdFileCount) {
                bot.sdReceivedIndex++;
            }
        } else if (bot.sdMode && !bot.sdFirstFrame) {
            bot.sdPlaying = true;
            bot.sdPlayIndex++;
        }
        synchronized (layout) {
            System.arraycopy(frame, 0, bot.sdMode ? bot.sdFrameData : bot.liveFrameData, 0, frame.length);
            bot.receivedLength = frame.length;
        }
        bot.frameSequence++;
    }

    void setDockState(char state) {
        BOT bot = AppGlobals.botSecondary;
        bot.dockState = (byte) state;
        bot.statusIndex++;
        dockSince = System.currentTimeMillis();
        System.out.println("robot dock state: " + state);
    }

    // answers the app's dock commands and prints what it commands
    void status() {
        BOT bot = AppGlobals.botSecondary;
        boolean due = System.currentTimeMillis() - dockSince >= dockDelay;
        switch (bot.dockState) {
        case 'n':
        case 's':
        case 'f':
            if (bot.dockCommand == 1) setDockState('d');
            break;
        case 'd':
            if (bot.cancelCommand == 1) setDockState('s');
            else if (due) setDockState('D');
            break;
        case 'D':
            if (bot.undockCommand == 1) setDockState('u');
            break;
        case 'u':
            if (due) setDockState('n');
            break;
        }
        String commands = "driveDirection=" + bot.driveDirection
                + " leftWheelSpeed=" + bot.leftWheelSpeed + " rightWheelSpeed=" + bot.rightWheelSpeed
                + " trackingMarker=" + String.valueOf(bot.trackingMarker).trim()
                + " face=" + bot.faceLeft + "," + bot.faceTop + "," + bot.faceSize
                + " dockCommand=" + bot.dockCommand + " undockCommand=" + bot.undockCommand
                + " cancelCommand=" + bot.cancelCommand;
        if (!commands.equals(lastCommands)) {
            System.out.println("robot received: " + commands);
            lastCommands = commands;
        }
    }

    void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    // status every 5 ms, a frame about every 33 ms
    public void run() {
        long lastFrame = 0;
        while (running) {
            status();
            if (System.currentTimeMillis() - lastFrame >= 33) {
                lastFrame = System.currentTimeMillis();
                sendFrame();
            }
            layout.LMsec(5);
        }
    }
}

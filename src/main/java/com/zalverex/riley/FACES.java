package com.zalverex.riley;

import android.graphics.PointF;

/**
 * One face found by LAY.detectFaces, in the detection bitmap's pixels: scale is the eye distance.
 */
public class FACES {
    float scale;
    PointF center = new PointF();
}

/*
 * Draws one named screen of widgets each frame and routes touches to them, with a slide-up panel
 * taken from AppGlobals.layoutCurrent drawn on top. drawLayout chooses the background by
 * AppGlobals.screenMode: either a stored bitmap from AppGlobals.bitmapList, or a camera frame. For
 * the camera frame, decodeFrame waits for it, copies it out of the shared byte buffers on
 * AppGlobals.botSecondary and decodes it into the frame field. When face following is on,
 * detectFaces fills the faces list from a scaled copy of that frame. drawFaceMarkers then marks
 * each face and turns the largest one's position into wheel speeds and a drive direction on
 * botSecondary, so within one draw decodeFrame must come before detectFaces, and detectFaces
 * before drawFaceMarkers. Much of the state is shared through AppGlobals statics, and frame is
 * replaced under a lock on this object.
 */
package com.zalverex.riley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class LAY {
	String name;
	int drawCount;
	/**
	 * List order is both the order in which listeners run while drawing and the order in which
	 * touches are delivered.
	 */
	List<WIG> widgets;
	String label;
	Paint bitmapPaint;
	Paint shadePaint;
	/**
	 * Chooses how drawSelectedBitmap paints: 1 uses the anti-aliased bitmapPaint, 2 paints plainly
	 * and then darkens with shadePaint, and any other value paints plainly.
	 */
	int drawMode;
	/**
	 * Index into AppGlobals.bitmapList. It starts at -1, so selectIndexByName must find a name
	 * before any draw reaches drawSelectedBitmap, or the list lookup there throws.
	 */
	int selectedIndex;
	/**
	 * Counts live frames decoded while botSecondary.waitFirstFrame is set.
	 */
	int skipCounter;
	
	/**
	 * The interrupt is printed and swallowed, so the caller always carries on as if the full sleep
	 * had passed.
	 */
	public void LMsec(int ms){try{Thread.sleep(ms);}catch (InterruptedException e){e.printStackTrace();}}
	public void LayMsec(int ms){try{Thread.sleep(ms);}catch (InterruptedException e){e.printStackTrace();}}
	
	public LAY(String inName){
		name=inName;
		drawCount=0;
		widgets=new ArrayList<WIG>();
		label="";
		bitmapPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint=new Paint();
		// Black at alpha 100 of 255. It darkens whatever lies under it, both in drawMode 2 and
		// behind the open panel.
		shadePaint.setColor(Color.argb(100, 0, 0, 0));
		shadePaint.setFlags(Paint.DITHER_FLAG);
		// Dithering is added to the anti-alias flag given to the constructor.
		bitmapPaint.setDither(true);
		drawMode=0;
		selectedIndex=-1;
		skipCounter=0;
		
	}
	
	// find widget index
	int findWidgetIndexById(long inLastUpdate)
	{
		// Returns the first widget whose lastUpdate equals the argument, or -1 when none does.
		int listSize=widgets.size();
		
		for (int i=0;i<listSize;i++)
		{
			WIG wTmp=widgets.get(i);
			if (wTmp.lastUpdate==inLastUpdate)
			{
				return i;
			}
		}
		return -1;
	}
	
	// init widget
	void initWidgets(){
		// Each widget is reset before its listener's init callback runs, in list order. The draw
		// count starts again from zero.
		drawCount=0;
		int listSize=widgets.size();
		for (int i=0;i<listSize;i++)
		{
			WIG wTmp=widgets.get(i);
			wTmp.reset();
			wTmp.listener.C_wig_Init(wTmp);
			Log.e("LAY_", String.format("OnInit_LAY i=%d",i));
		}
		
	}
	
	void setAllWidgetsState(int state)
	{
		// Sets the same active value on every widget; compare highlightWidget, which activates
		// only one label.
		int listSize=widgets.size();
		for (int i=0;i<listSize;i++)
		{
			WIG wTmp=widgets.get(i);
			wTmp.setActive(state);
		}
	}
	
	void moveWidgets(int inX,int inY)
	{
		// drawLayout calls this with the panel offset once the panel is open, and with 0,0 once it
		// has closed.
		int listSize=widgets.size();
		for (int i=0;i<listSize;i++)
		{
			WIG wTmp=widgets.get(i);
			wTmp.moveTo(inX,inY);
		}
	}
	
	void updateDriveDirection(int faceY, int maxBack, int maxForward){
		// Times are kept to 28 bits, so differences, masked the same way, hold only between stamps
		// under about 74 hours apart (2^28 ms).
		int m = (int)((System.currentTimeMillis()) & 0xfffffff);
		
		// A face high in the frame (faceY below maxBack) asks for direction 1, and a low face asks
		// for -1. Each request is refused while the opposite one is less than 2000 ms old.
		// Example: -1 set at t=5000 stamps lastBackwardMillis=5000; a high face at t=6000 gives
		// 1000, not above 2000, so -1 stays until after t=7000. While a request holds, each call
		// re-stamps its time.
		if (faceY < maxBack) {
			
			if (((m - lastBackwardMillis) & 0xfffffff) > 2000) {
				AppGlobals.botSecondary.driveDirection = 1;
				lastForwardMillis = (int)((System.currentTimeMillis()) & 0xfffffff);
			}
			
		}else if(faceY > maxForward){
			
			if (((m - lastForwardMillis) & 0xfffffff) > 2000) {
				AppGlobals.botSecondary.driveDirection = -1;
				lastBackwardMillis = (int)((System.currentTimeMillis()) & 0xfffffff);
			}
			
		}else{
			
			// The middle band stops at once, with no hold time.
			AppGlobals.botSecondary.driveDirection = 0;
		}
	}
		
	void dispatchTouchEvent(int inEvent,int inEventId,int inX,int inY)
	{
		// Panel widgets get every event type with the raw coordinates, before this layout's own
		// widgets see anything.
		if (AppGlobals.inputLocked==20) // if panel is shown
		{
			int listSizeInner=AppGlobals.layoutCurrent.widgets.size();
			for (int j=0;j<listSizeInner;j++)
			{
				WIG wig=AppGlobals.layoutCurrent.widgets.get(j);
				wig.handleTouch(inX,inY,inEventId,inEvent);
			}
			
			// click outside menu
			if (inY>AppGlobals.panelTop)
			{ inY=inY+AppGlobals.screenHeight; }
			// A tap below panelTop was pushed down by screenHeight, so it can never close the
			// panel. That shifted Y is also what this layout's widgets receive below.
			if (inY<AppGlobals.panelOpenTop)
			{
				// close the panel at next drawing
				AppGlobals.inputLocked=30;
			}
		}
		// normal processing
		int listSize=widgets.size();
		// Only ACTION_DOWN and ACTION_UP reach this layout's own widgets. Moves and other actions
		// stop here.
		if (inEvent==MotionEvent.ACTION_DOWN)
		{
			for (int i=0;i<listSize;i++)
			{
				WIG wig=widgets.get(i);
				wig.handleTouch(inX,inY,inEventId,inEvent);
			}
		}
		else
		if (inEvent==MotionEvent.ACTION_UP)
		{
			for (int i=0;i<listSize;i++)
			{
				WIG wig=widgets.get(i);
				wig.handleTouch(inX,inY,inEventId,inEvent);
			}
		}
	}
	
	/**
	 * Reads faces as filled by detectFaces. Face coordinates are in pixels of the scaled detection
	 * bitmap, so fbw and fbh are rebuilt here from the same faceScale.
	 */
	void drawFaceMarkers(Canvas canvas){
				 
				 // Some fixed variables
				 Paint myPaint = new Paint();
				 myPaint.setAntiAlias(true);
				 myPaint.setDither(true);
				 myPaint.setColor(Color.argb(200, 0, 255, 0));
				 myPaint.setStyle(Paint.Style.STROKE);
				 myPaint.setStrokeWidth(10);
				 myPaint.setStrokeCap(Paint.Cap.ROUND);
				 
				 int fbw =  (int)(frame.getWidth()*faceScale);
				 int fbh = (int)(frame.getHeight()*faceScale);
				 
				 int fbwCorrectionFactor = fbw / 2; 
				 int fbhCorrectionFactor = fbh / 2;
				 
				 // Example: a 640x480 frame at faceScale 0.5 gives fbw 320 and fbh 240. The
				 // back/forward band is then ±18 px around the vertical centre, and the left/right
				 // band is ±40 px around the horizontal centre.
				 double bThreshold = -0.15 * fbhCorrectionFactor;
				 double fThreshold = 0.15 * fbhCorrectionFactor;
				 
				 double lThreshold = -0.25 * fbwCorrectionFactor;
				 double rThreshold = 0.25 * fbwCorrectionFactor;
				 
				 int faceCount = faces.size();
				 
				 // draw a frame around each detected face
				 if (faceCount>0) {
					 // Picks the face with the largest eye distance. Because the test is a strict
					 // greater-than, the first of equal faces wins.
					 double largestScale = 0;
					 int addThisOne = 0;
					 for (int i=0; i<faceCount; i++) {
						 FACES myFace = faces.get(i);
						 if (myFace.scale>largestScale) {
							 addThisOne = i;
							 largestScale = myFace.scale;
						 }
					 }			 
					 for (int i=0; i<faceCount; i++) {
						 FACES myFace = faces.get(i);
						 
						 // Scales detection-bitmap pixels to screen pixels. The face size uses the
						 // width factor only.
						 float sWidth = AppGlobals.screenWidth/(float)fbw;
						 float sHeight = AppGlobals.screenHeight/(float)fbh;
						 
						 float fX = myFace.center.x * sWidth;
						 float fY = myFace.center.y * sHeight;
						 float fScale = myFace.scale * sWidth;
											 
						 // The marker box runs 0.9·fScale to each side of the centre, 0.6·fScale
						 // above it and 1.2·fScale below. Each corner is drawn as two strokes
						 // 0.5·fScale long.
						 int left_right = (int) (fScale*0.5);
						 int up_down = (int) (fScale*0.5);
						 
						 int beginX = (int)(fScale*0.9);
						 int beginY = (int)(fScale*0.6);
						 
						 int xleft_up = (int)(fX)-beginX;
						 int yleft_up = (int)(fY)-beginY;
						 
						 int xright_up = (int)(fX)+beginX;
						 int yright_up = (int)(fY)-beginY;
						 
						 int xright_down = (int)(fX)+beginX;
						 int yright_down = (int)(fY)+(int)(fScale*1.2);
						 
						 int xleft_down = (int)(fX)-beginX;
						 int yleft_down = (int)(fY)+(int)(fScale*1.2);
						 
						 
						 // highlight the largest face
						 if(i==addThisOne) {
							 
							 myPaint.setColor(Color.argb(255, 0, 255, 0));
							 
							 // Offsets of the face centre from the centre of the detection bitmap.
							 // A negative hc means the face is above centre.
							 double wc = (myFace.center.x - fbwCorrectionFactor);
							 double hc = (myFace.center.y - fbhCorrectionFactor);
							 
							 // Turn command
							 if(wc<lThreshold){
								 // The (350-350) factor is zero, so the turn speed is 350 whatever
								 // the offset. The wheels get opposite signs so the robot spins in
								 // place.
								 int newR = (int) (350 + ((350-350)*(((lThreshold - wc)/fbwCorrectionFactor))));
								 AppGlobals.botSecondary.leftWheelSpeed = -newR;
								 AppGlobals.botSecondary.rightWheelSpeed = newR;
								 
							 }else if(wc>rThreshold){
								 int newR = (int) (350 + ((350-350)*(((wc - rThreshold)/fbwCorrectionFactor))));
								 AppGlobals.botSecondary.leftWheelSpeed = newR;
								 AppGlobals.botSecondary.rightWheelSpeed = -newR;
								 
							 }else{
								 AppGlobals.botSecondary.leftWheelSpeed = 0;
								 AppGlobals.botSecondary.rightWheelSpeed = 0;
							 }
									 
							 // With the example numbers, a face more than 18 px above centre asks
							 // for direction 1 and one more than 18 px below asks for -1.
							 updateDriveDirection((int)hc, (int)bThreshold, (int)fThreshold);
							 
							 // The face box is reported in detection-bitmap pixels: left and top
							 // are the centre minus the eye distance, and size is 2.5 times the
							 // eye distance. Only left and top are clamped, to [0,fbw] and
							 // [0,fbh].
							 AppGlobals.botSecondary.faceLeft = (int)(myFace.center.x-myFace.scale);
							 AppGlobals.botSecondary.faceTop = (int)(myFace.center.y-myFace.scale);
							 AppGlobals.botSecondary.faceSize = (int)( (myFace.scale*2.5) );
							 
							 if(AppGlobals.botSecondary.faceTop<0)
								 AppGlobals.botSecondary.faceTop=0;
							 if(AppGlobals.botSecondary.faceTop>fbh)
								 AppGlobals.botSecondary.faceTop=fbh;
							 if(AppGlobals.botSecondary.faceLeft<0)
								 AppGlobals.botSecondary.faceLeft=0;
							 if(AppGlobals.botSecondary.faceLeft>fbw)
								 AppGlobals.botSecondary.faceLeft=fbw;	
							 
						 }else {
							 myPaint.setColor(Color.argb(100, 0, 255, 0));
						 }
						 
						 // Draw face
						 canvas.drawLine(xleft_up, yleft_up, xleft_up+left_right, yleft_up, myPaint);
						 canvas.drawLine(xleft_up, yleft_up, xleft_up, yleft_up+up_down, myPaint);
						 canvas.drawLine(xright_up, yright_up, xright_up-left_right, yright_up, myPaint);
						 canvas.drawLine(xright_up, yright_up, xright_up, yright_up+up_down, myPaint);
						 canvas.drawLine(xright_down, yright_down, xright_down-left_right, yright_down, myPaint);
						 canvas.drawLine(xright_down, yright_down, xright_down, yright_down-up_down, myPaint);
						 canvas.drawLine(xleft_down, yleft_down, xleft_down+left_right, yleft_down, myPaint);
						 canvas.drawLine(xleft_down, yleft_down, xleft_down, yleft_down-up_down, myPaint);
					 }
				 }
				 else {
					 // With no face in view, driving and turning stop and faceSize reads 0.
					 AppGlobals.botSecondary.driveDirection = 0;
					 AppGlobals.botSecondary.leftWheelSpeed = 0;
					 AppGlobals.botSecondary.rightWheelSpeed = 0;
					 AppGlobals.botSecondary.faceSize = 0;
				 }
				 // make it stable state
				 if(AppGlobals.botSecondary.faceFollow==0){
					 // Applied after everything above, so with following off no motion command
					 // survives this call.
					 AppGlobals.botSecondary.driveDirection = 0;
					 AppGlobals.botSecondary.leftWheelSpeed = 0;
					 AppGlobals.botSecondary.rightWheelSpeed = 0;
				 }
	}
	
	void runDockAction(WIG wTmp)
	{
			Log.e("SCAN", String.format("AcDockRun: %c",AppGlobals.dockState));
			// The switch keys on a character code, not on a string, so each case compares one
			// char.
			switch (AppGlobals.dockState)
			{
			// Any other dockState leaves buttons and modes unchanged. 'D' only raises dockMode to 2
			// and never lowers it.
			case 'n':
				wTmp.setUnitRange("b_ac_dock",1);
				wTmp.setUnitRange("b_ac_undock",0);
				wTmp.layout.setWidgetActive("w_standup",1);
				Sample4Mixed.dockMode=0;
				AppGlobals.botSecondary.dockCommand=0;	        		 
				break;
			case 'D':
				wTmp.setUnitRange("b_ac_dock",0);
				wTmp.setUnitRange("b_ac_undock",1);
				wTmp.layout.setWidgetActive("w_standup",0);
				AppGlobals.botSecondary.undockCommand=0;
				if (Sample4Mixed.dockMode<2) { Sample4Mixed.dockMode=2; }
				break;
			case 'f':
				wTmp.setUnitRange("b_ac_dock",1);
				wTmp.setUnitRange("b_ac_undock",0);
				AppGlobals.botSecondary.dockCommand=0;
				break;
			// Both buttons are turned off and a docking resume is flagged for Sample4Mixed.
			case 'd':
				wTmp.setUnitRange("b_ac_dock",0);
				wTmp.setUnitRange("b_ac_undock",0);
				wTmp.layout.setWidgetActive("w_standup",0);
				AppGlobals.botSecondary.dockCommand=0;	
				AppGlobals.botSecondary.undockCommand=0;
				Sample4Mixed.dockMode=1;
				Sample4Mixed.dockResume=true;
        		break;
			case 's':
				wTmp.setUnitRange("b_ac_dock",1);
				wTmp.setUnitRange("b_ac_undock",0);
				AppGlobals.botSecondary.dockCommand=0;
				break;
			// Same as 'd' but flags an undocking resume, and w_standup is left as it is.
			case 'u':
				wTmp.setUnitRange("b_ac_dock",0);
				wTmp.setUnitRange("b_ac_undock",0);
				AppGlobals.botSecondary.dockCommand=0;
				AppGlobals.botSecondary.undockCommand=0;
				Sample4Mixed.dockMode=1;
				Sample4Mixed.undockResume=true;
				break;	        		
			}
	}
	
	// select index by name
	void selectIndexByName(String inName)
	{
		// Linear search by name in the shared bitmap list; the first match wins.
		int listSizeOuter=AppGlobals.bitmapList.size();
		int i=0;
		for (i=0;i<listSizeOuter;i++)
		{
			BMP bmpTmp=AppGlobals.bitmapList.get(i);
			if (bmpTmp.name.equals(inName))
			{
				break;
			}
		}
		if (i<listSizeOuter)
		{
			// On a miss the previous selection stays in place and only a log line records it.
			selectedIndex=i;
		}
		else
		{
			Log.e("LAY_", String.format("Can't find name=%s !!!",inName));
		}
	}
	
	void setWidgetEnabled(String inName,int inValue)
	{
		int idx=findWidgetIndex(inName);
		// Missing names are ignored. This sets enabled, while setWidgetActive sets active.
		if (idx!=-1)
		{
			WIG wTmp=widgets.get(idx);
			wTmp.setEnabled(inValue);
		}
	}
	
	// find widget index
	int findWidgetIndex(String inName)
	{
		// Matches on the widget label; the first match is returned, or -1 if none matches.
		int listSizeOuter=widgets.size();
		int i=0;
		for (i=0;i<listSizeOuter;i++)
		{
			WIG wTmp=widgets.get(i);
			if (wTmp.label.equals(inName))
			{
				return i;
			}
		}
		return -1;
	}

	// Detect faces...
	void detectFaces(){
		
		// Caps the number of faces returned per call.
		int maxFaces = 5;
		
		// Scale the frame down for detection
		Bitmap resizedBmp = Bitmap.createScaledBitmap(frame, (int)(frame.getWidth()*faceScale), (int)(frame.getHeight()*faceScale), true);
		
		// The frame is decoded as RGB_565, which is the format FaceDetector works on. frame must
		// be non-null, which both draw paths check before calling.
		int fbw = resizedBmp.getWidth();
		int fbh = resizedBmp.getHeight();
		
		FaceDetector.Face myFaces[] = new FaceDetector.Face[maxFaces];
		
		int faceCount = 0;
		
		// Use/config the SDK to detect the faces in resized bitmap
		FaceDetector faceDetector = new FaceDetector(fbw, fbh, myFaces.length);
		// A new detector is built on every call, sized to the scaled bitmap.
		faceCount = faceDetector.findFaces(resizedBmp, myFaces);
		
		
		// Add the new detected faces in the list
		if(faces.size()>0)
			faces.clear();
		
		// The list is rebuilt from scratch each call. scale holds the eye distance and center
		// holds the midpoint, both in scaled-bitmap pixels.
		for(int i=0; i<faceCount; i++){
			
			FaceDetector.Face face = myFaces[i];
			
			FACES myFace = new FACES();
			
			myFace.scale = face.eyesDistance();
			
			face.getMidPoint(myFace.center);
			
			faces.add(myFace);
			
		}
	}
	
	// Draw Main Screen
	void drawMainScreen(Canvas myCanvas){
		
		Paint myPaint = new Paint();
        myPaint.setFlags(Paint.DITHER_FLAG);
        
        // Video is shown only when timeoutSeconds is 10 and spareM is not 1; otherwise the stored
        // bitmap is drawn.
        if(AppGlobals.botSecondary.timeoutSeconds==10 && AppGlobals.spareM!=1){
        	
        	decodeFrame();
        	Rect src;
			if (frame!=null) {
				int w = frame.getWidth();
				int h = frame.getHeight();
			
				// Two rows are trimmed from both the top and the bottom. Otherwise the bottom 1/36
				// is dropped: for h=480, 480*35/36 gives 466 rows.
				if(AppGlobals.noneIndex>=AppGlobals.panelWidth){
					 h = h-2;
					 src = new Rect(0, 2, (w-0), h);
				}else{
					src = new Rect(0, 0, w, h*35/36);
				}
				Rect dst = new Rect(0,0,AppGlobals.screenWidth,AppGlobals.screenHeight);
				// Draws at three times the frame size from a 20 px inset, so 640x480 maps to
				// (20,20,1920,1440) instead of the full screen.
				if(AppGlobals.statusA==1){
					dst = new Rect(20,20,(w)*3,(h)*3);
				}
				// tickA set to 1 skips painting the frame while still decoding it and tracking
				// faces.
				if(AppGlobals.tickA==0){
					myCanvas.drawBitmap(frame, src, dst, myPaint);
				}
				if(AppGlobals.botSecondary.faceFollow==1){
					AppGlobals.botSecondary.trackingMarker='S';
					detectFaces();
		        	drawFaceMarkers(myCanvas);
				}else{
					AppGlobals.botSecondary.trackingMarker=0;
				}
			}
			else {
				// Flags to the caller that no frame could be shown this draw.
				drawEnabled = 0;
			}
        	lastDrawMillis = (int)((System.currentTimeMillis()) & 0xfffffff);
			
        } else {
        	drawSelectedBitmap(myCanvas);
        	// With -1 stored, the next decodeFrame almost always finds a new sequence at once and
        	// does not wait.
        	lastSequence = -1;
        }
	}

	// Draw Preview Screen
	void drawPreviewScreen(Canvas myCanvas){
		
		Paint myPaint = new Paint();
        myPaint.setFlags(Paint.DITHER_FLAG);
        
		// Unlike drawMainScreen, stateCounterEv equal to 100 also forces the video path. This path
		// has no statusA enlargement and leaves lastSequence untouched when it shows the stored
		// bitmap.
		if ((AppGlobals.botSecondary.timeoutSeconds!=10 || AppGlobals.spareM==1) && AppGlobals.botSecondary.stateCounterEv!=100) {
			
			drawSelectedBitmap(myCanvas);
		
			return;
			
		}
     		decodeFrame();
     		
			if(frame!=null){
				Rect src;	
				int w = frame.getWidth();
				int h = frame.getHeight();
				
				if(AppGlobals.noneIndex>=AppGlobals.panelWidth){
					 // Same cropping rule as drawMainScreen.
					 src = new Rect(0, 2, w, (h-2));
				}else{
					src = new Rect(0, 0, w, h*35/36);
				}
				
				Rect dst = new Rect(0,0,AppGlobals.screenWidth,AppGlobals.screenHeight);
				if(AppGlobals.tickA==0){
					myCanvas.drawBitmap(frame, src, dst, myPaint);
				}
				if(AppGlobals.botSecondary.faceFollow==1){
					AppGlobals.botSecondary.trackingMarker='S';
					detectFaces();
		        	drawFaceMarkers(myCanvas);
				}else{
					AppGlobals.botSecondary.trackingMarker=0;
				}
			}
			else {
				drawEnabled = 0;
			}
	    lastDrawMillis = (int)((System.currentTimeMillis()) & 0xfffffff);
	}
	
	// Widget Highlight
	void highlightWidget(String label){
		// The matching label becomes active and every other widget inactive. If nothing matches,
		// all widgets end up inactive.
		for(int i=0;i<widgets.size();i++){
			WIG myWIG = widgets.get(i);
			if(myWIG.label.equals(label))
				myWIG.setActive(1);
			else
				myWIG.setActive(0);
		}
	}
	
	/**
	 * 28-bit millisecond stamps of the last forward and backward requests, read by
	 * updateDriveDirection.
	 */
	int lastForwardMillis=0;
	int lastBackwardMillis=0;
	int stepIndex=0;
	int lastDrawMillis = 0;
	double highThreshold = 0.5;
	int frameCounter = 0;
	double lowThreshold = 0.3;
	
	// frame buffer
	Bitmap frame = null;
	
	/**
	 * frameSequence value of the last frame decoded; decodeFrame waits while it is unchanged.
	 */
	int lastSequence = 0;
	
	int retryCount = 0;
	
	// detected faces and the scale of the bitmap used for detection
	List<FACES> faces = new ArrayList<FACES>();
	/**
	 * Applied to both sides of the frame, so detection runs on a quarter of the pixels.
	 */
	double faceScale = 0.5;
	
	int tickCount = 0;
	
	// fps counters
	int lastTickMillis = 0;
	int elapsedMillis = 0;
	int frameCount = 0;
	
	/**
	 * Set to 1 at the start of each drawLayout and cleared when no frame exists to draw.
	 */
	int drawEnabled = 1;
	
	// Update/calculate fps
	void updateFrameRate(){
		frameCount++;
		int sysVal=(int)((System.currentTimeMillis()) & 0xfffffff);
		// The masked difference stays correct when the 28-bit clock wraps. On the first call
		// lastTickMillis is 0, so the whole masked clock counts as elapsed and the first reading
		// is near zero.
		elapsedMillis+=(sysVal-lastTickMillis) & 0xfffffff;
		lastTickMillis=sysVal;
		if (elapsedMillis>1000)
		{
			// Example: 31 frames over 1020 ms gives 31·1000/1020 ≈ 30.4 fps.
			AppGlobals.fps=frameCount*1000.0f/elapsedMillis;
			frameCount=0;
			elapsedMillis=0;
		}
	}
	
	// Decode frame
	void decodeFrame(){
		int timeOut = 0;
		// Polls every 2 ms, up to 15 times (about 30 ms), for a new frameSequence. In sdMode it
		// waits with no limit, and frameReceived still ends false if that took 15 polls or more.
		while(lastSequence==AppGlobals.botSecondary.frameSequence && (timeOut<15 || AppGlobals.botSecondary.sdMode)) {LMsec(2); timeOut++;}
		if (timeOut<15) {
			AppGlobals.botSecondary.frameReceived = true;
		} else {
			AppGlobals.botSecondary.frameReceived = false;
		}
		lastSequence=AppGlobals.botSecondary.frameSequence;
		// The length and the bytes are copied together under one lock, so the decode below works
		// on a private buffer with its length.
		synchronized (this) {
			AppGlobals.botSecondary.frameLength = AppGlobals.botSecondary.receivedLength;
			if(AppGlobals.botSecondary.sdMode) { 					    
				System.arraycopy(AppGlobals.botSecondary.sdFrameData,0,AppGlobals.botSecondary.frameData,0,AppGlobals.botSecondary.frameLength); 
			} 
			else {
			    System.arraycopy(AppGlobals.botSecondary.liveFrameData,0,AppGlobals.botSecondary.frameData,0,AppGlobals.botSecondary.frameLength);
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
  	    options.inJustDecodeBounds = false;
  	    if(AppGlobals.botSecondary.sdMode) {
			// For frameType 43571 in sdMode the image is decoded at one eighth of its width and
			// height; every other case decodes at full size.
			if(AppGlobals.botSecondary.frameType==43571)
				options.inSampleSize = 8;
			else
				options.inSampleSize = 1;
  	    }
		else
		    options.inSampleSize = 1;	
  	    options.inPreferredConfig = Bitmap.Config.RGB_565;
  	    // bmp is null when the bytes do not decode. Each branch below checks this and keeps the
  	    // previous frame.
  	    Bitmap bmp=BitmapFactory.decodeByteArray(AppGlobals.botSecondary.frameData, 0, AppGlobals.botSecondary.frameLength, options);		
  	    
  	    // if SD Card swipe
  	    if(AppGlobals.botSecondary.sdMode) {
			
	    	if(AppGlobals.botSecondary.frameType==43571)
	    	{
	    		// An index past the file count ends the call here, before updateFrameRate runs.
	    		if((AppGlobals.botSecondary.sdReceivedIndex+1)>AppGlobals.botSecondary.sdFileCount){return;}
		    	Log.d("SD_MODE","sdFileList Size: "+(AppGlobals.botSecondary.sdFileList.size())+" sdRcvVID: "+AppGlobals.botSecondary.sdReceivedIndex+" Recived RVIEW_PREVIEW");
		    	
		    	if(!AppGlobals.botSecondary.sdPreviewDone){
		    		
		    		if(AppGlobals.botSecondary.sdFileList.get(AppGlobals.botSecondary.sdReceivedIndex)!=null){
		    			// A thumbnail flag that is already non-zero returns early as well, again
		    			// skipping the fps update. The flag is set to 1 even when decoding failed.
		    			if(Integer.parseInt(AppGlobals.botSecondary.sdFileList.get(AppGlobals.botSecondary.sdReceivedIndex).get("sd_thumbnail")) == 0){
		    				if(bmp!=null){
		    					// entries skipped before this one (null, or not decoded) keep their places as null
		    					while(AppGlobals.botSecondary.sdThumbnails.size()<AppGlobals.botSecondary.sdReceivedIndex){AppGlobals.botSecondary.sdThumbnails.add(null);}
		    					AppGlobals.botSecondary.sdThumbnails.add(AppGlobals.botSecondary.sdReceivedIndex, bmp.copy(Bitmap.Config.RGB_565, true));
		    				}
		    				AppGlobals.botSecondary.sdFileList.get(AppGlobals.botSecondary.sdReceivedIndex).put("sd_thumbnail", String.valueOf(1));
		    				Log.d("SD_MODE","["+AppGlobals.botSecondary.sdReceivedIndex+"]"+"SD Thumbnail updated");
		    			}else{
		    				return;
		    			}
		    		}else{
		    			Log.d("SD_MODE","["+AppGlobals.botSecondary.sdReceivedIndex+"] "+"Index of sdFileList is null -> Skipped");
		    		}
		    		
		    		// Preview is marked done only when every non-null entry below sdFileCount has a
		    		// non-zero thumbnail flag.
		    		boolean listFlag = true;
		    		for (int i = 0; i < (AppGlobals.botSecondary.sdFileCount); i++) {
		    			if(AppGlobals.botSecondary.sdFileList.get(i)!=null){
			    			String thumb = AppGlobals.botSecondary.sdFileList.get(i).get("sd_thumbnail");
			    			if(Integer.parseInt(thumb) != 0)
			    				continue;
			    			
			    			listFlag = false;
			    			break;
		    			}
					}
		    		
		    		if(listFlag){
		    			AppGlobals.botSecondary.sdPreviewDone = true;
		    			Log.d("SD_MODE","SD RVIEW_PREVIEW Complete!!");
		    		}
		    	}
	    	} else if (AppGlobals.botSecondary.frameType==43572 || AppGlobals.botSecondary.frameType==43573) {
	    		// Both frame types are handled the same way; only the log text differs.
	    		if(AppGlobals.botSecondary.frameType==43572)
	    			Log.d("SD_MODE",String.format("[%d]Recived RVIEW_PAUSE",AppGlobals.botSecondary.sdPlayIndex));
	    		else
	    			Log.d("SD_MODE",String.format("[%d]Recived RVIEW_PLAY",AppGlobals.botSecondary.sdPlayIndex));
	    		// During playback every decoded frame replaces frame.
	    		if(AppGlobals.botSecondary.sdPlaying){
	    	    	if(bmp!=null) { 
	    	    		synchronized(this) {
	    	    			frame=bmp.copy(Bitmap.Config.RGB_565, true);
	    	    		}
	    	    	}
	    		} else if(AppGlobals.botSecondary.sdFirstFrame){
	    			AppGlobals.botSecondary.sdFirstFrame = false;
	    			if(bmp!=null) { 
	    				synchronized(this) {
	    	    			frame=bmp.copy(Bitmap.Config.RGB_565, true);
	    	    			AppGlobals.botSecondary.sdFrame=bmp.copy(Bitmap.Config.RGB_565, true);
	    				}
	    			} else {
	    				synchronized(this) {
		    			Resources res=AppGlobals.appContext.getResources();
		    			frame = BitmapFactory.decodeResource(res,R.drawable.b_empty_bg);
		    			AppGlobals.botSecondary.sdFrame = BitmapFactory.decodeResource(res,R.drawable.b_empty_bg);
	    				}
	    			}
	    			AppGlobals.botSecondary.progressDialog.dismiss();
	    		}
	    	}
			
	    } else {
			if(bmp!=null) { 
		    	synchronized(this) {
		    		frame=bmp.copy(Bitmap.Config.RGB_565, true);
		    	}
			}
	    	// The dialog is dismissed on the third call that sees waitFirstFrame. Calls are
	    	// counted whether or not decoding succeeded.
	    	if(AppGlobals.botSecondary.waitFirstFrame)
		    {
	    		skipCounter++;
		    	if(skipCounter>2)
		    	{
		    		AppGlobals.botSecondary.waitFirstFrame = false;
		    		skipCounter =0;
				    AppGlobals.botSecondary.progressDialog.dismiss();
		    	}
	    	}
	    }
		updateFrameRate();
	}
	
	// set value
	void setWidgetActive(String inName,int inMode)
	{
		int idx=findWidgetIndex(inName);
		if (idx!=-1)
		{
			WIG wig=widgets.get(idx);
			wig.setActive(inMode);
		}
	}    
	
	// Draw selected bitmap
	void drawSelectedBitmap(Canvas myCanvas){
		Paint myPaint = new Paint();
        myPaint.setFlags(Paint.DITHER_FLAG);
		BMP bmpTmp=AppGlobals.bitmapList.get(selectedIndex);
		int w=bmpTmp.bitmap.getWidth();
		int h=bmpTmp.bitmap.getHeight();
		Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(0,0,AppGlobals.screenWidth,AppGlobals.screenHeight);
		if (drawMode==1) {
			myCanvas.drawBitmap(bmpTmp.bitmap, src, dst,bitmapPaint);
		}
		else if(drawMode==2){
			myCanvas.drawBitmap(bmpTmp.bitmap, src, dst,myPaint);				
			myCanvas.drawRect(dst, shadePaint);
		}
		else
		{
			myCanvas.drawBitmap(bmpTmp.bitmap, src, dst,myPaint);
		}
	}
	
	// Decode packed YUV (Y U Y V per pixel pair) to ARGB
	public void decodeYUV420SP(int[] rgba, byte[] yuvs, int width, int height) {
		
		      // Expects interleaved pairs Y0 U Y1 V, two bytes per pixel, so yuvs needs at least
		      // 2·width·height bytes and width must be even. rgba needs width·height entries.
		      final int frameSize = width * height; 
		      int uvStart = frameSize + (width >> 1) * height;
	 
		      for (int j = 0; j < height; j++) { 
		         int uRow = (width >> 1) * j + frameSize;
		         int vRow = (width >> 1) * j + uvStart;
		         int rowStart = j * width;
		         for (int i = 0; i < width; i++) { 
		            int yp = (i + rowStart) * 2;
		            int y = (yuvs[yp] & 0xff) - 16;            
		            if (y < 0) y = 0; 
		            int u;
		            int v;
		            // Even pixels read U and V after their own Y byte. Odd pixels read U before
		            // their Y and V after it, so both pixels of a pair share one U and V.
		            if ((i & 1) == 0) { 
		               u = (yuvs[yp + 1] & 0xff) - 128;  
		               v = (yuvs[yp + 3] & 0xff) - 128;  
		            } else {
		               u = (yuvs[yp - 1] & 0xff) - 128;  
		               v = (yuvs[yp + 1] & 0xff) - 128;  
		            }
	 
		            // Fixed-point coefficients scaled by 1024. Clamping to 262143 keeps each
		            // channel within 8 bits after the final shifts.
		            int y1192 = 1192 * y;  
		            int r = (y1192 + 1634 * v);  
		            int g = (y1192 - 833 * v - 400 * u);  
		            int b = (y1192 + 2066 * u);  
	 
		            if (r < 0) r = 0; else if (r > 262143) r = 262143;
		            if (g < 0) g = 0; else if (g > 262143) g = 262143;
		            if (b < 0) b = 0; else if (b > 262143) b = 262143;
		            
		            // The shifts move bits 10-17 of each value into the blue, green and red bytes,
		            // with alpha at 0xff. Example: a Y byte of 235 with U=V=128 gives
		            // 1192·219=261048, and 261048>>10=254, so the pixel is 0xFFFEFEFE.
		            rgba[i + rowStart] = ((b >> 10) & 0xff) | ((g >> 2) & 0xff00) | ((r << 6) & 0xff0000) | 0xff000000;  
					
		         } 
		         
		      } 
		   } 
	
	// Refresh main buttons
	void refreshMainButtons(){
		
		// Only the main layout owns these buttons.
		if(name.equals("L_MAIN")){
			// Cancel shows only in the dock state handled by runDockAction's 'd' case.
			if(AppGlobals.dockState=='d'){
		       	setWidgetEnabled("w_ac_cancel",1);
			}else{
				setWidgetEnabled("w_ac_cancel",0);
            	AppGlobals.botSecondary.cancelCommand=0;	
			}
			// Show the correct docking button
			int idxDock=findWidgetIndex("w_ac_dock");
			if (idxDock!=-1)
			{
				WIG wTmp=widgets.get(idxDock);		
				// runDockAction reaches this layout through the widget's own layout field when it
				// sets w_standup.
				runDockAction(wTmp);
			}
		}
	}
	
	void drawLayout(Canvas myCanvas)
	{
		// set flag
		drawEnabled = 1;

		// Show bitmap or movie
		switch(AppGlobals.screenMode){
		
		case 11:
			drawMainScreen(myCanvas);
			break;
		case 21:
			drawPreviewScreen(myCanvas);
			break;
		default:
			drawSelectedBitmap(myCanvas);
			break;
		}
		
		// With tickA set to 1 only the background is drawn. Widgets, panel and status copy are
		// skipped, and drawCount does not advance.
		if(AppGlobals.tickA == 1)
			return;
		
		Paint myPaint = new Paint();
        myPaint.setFlags(Paint.DITHER_FLAG);
        
        boolean customDraw=false;
        Bitmap betweenBitmap0=null;
        Bitmap betweenBitmap1=null;
		
		// Refresh main buttons
		if(AppGlobals.noneIndex>=AppGlobals.cornerSize)
			refreshMainButtons();
		
        
		// Normal widget draw
		int listSize=widgets.size();
		for (int j=0;j<listSize;j++)
		{
			WIG wig=widgets.get(j);
			
			// Check recorded list for main player
			if (name.equals("L_RO_LIST"))
	        {
        		// The selected row index comes from AppGlobals, not from this layout.
        		if (j==AppGlobals.selectedIndex)
    			{
        			customDraw=true;
        			// Slices above and below the selected row are cut from the background, with
        			// heights as percent of screen height. For example, roViewTop=20 and a row span
        			// of 10 on a 1000 px screen give rows 0-200 and 300-1000. They are drawn after
        			// the widgets, so only that row keeps widget drawing.
        			betweenBitmap0=Bitmap.createBitmap(Sample4Mixed.background, 0, 0, AppGlobals.screenWidth,AppGlobals.screenHeight*AppGlobals.roViewTop/100);
        			betweenBitmap1=Bitmap.createBitmap(Sample4Mixed.background, 0,AppGlobals.screenHeight*(AppGlobals.roViewTop+AppGlobals.defaultRetryLimit*AppGlobals.defaultLevel)/100, AppGlobals.screenWidth, (AppGlobals.screenHeight-(AppGlobals.screenHeight*(AppGlobals.roViewTop+AppGlobals.defaultRetryLimit*AppGlobals.defaultLevel)/100)));
    			}   			
	        }else if(name.equals("L_AP_LIST"))
			{
				
				if (j==AppGlobals.apSelectedIndex)
				{
					customDraw=true;
					// Same slicing as the recorded list, using apViewTop and
					// defaultRetry·defaultDepth for the row span.
					betweenBitmap0=Bitmap.createBitmap(Sample4Mixed.background, 0,0, AppGlobals.screenWidth, AppGlobals.screenHeight*AppGlobals.apViewTop/100);
					betweenBitmap1=Bitmap.createBitmap(Sample4Mixed.background, 0,AppGlobals.screenHeight*(AppGlobals.apViewTop+AppGlobals.defaultRetry*AppGlobals.defaultDepth)/100, AppGlobals.screenWidth, (AppGlobals.screenHeight-(AppGlobals.screenHeight*(AppGlobals.apViewTop+AppGlobals.defaultRetry*AppGlobals.defaultDepth)/100)));
				}
			}
			
			 // Every widget's listener runs, including the selected one. The slices drawn
			 // afterwards cover what falls outside the selected row.
			 wig.listener.C_wig_Run(wig);
		}
		
		// for smooth highlighter
		if(customDraw){
			if(name.equals("L_RO_LIST"))
			{
				myCanvas.drawBitmap(betweenBitmap0, 0, 0,myPaint);
				myCanvas.drawBitmap(betweenBitmap1, 0, AppGlobals.screenHeight*(AppGlobals.roViewTop+AppGlobals.defaultRetryLimit*AppGlobals.defaultLevel)/100, myPaint);
			}else if(name.equals("L_AP_LIST"))
			{
				myCanvas.drawBitmap(betweenBitmap0, 0, 0,myPaint);
				myCanvas.drawBitmap(betweenBitmap1, 0, AppGlobals.screenHeight*(AppGlobals.apViewTop+AppGlobals.defaultDepth*AppGlobals.defaultRetry)/100, myPaint);
			}
		}		
		// Any non-zero state dims the screen from panelTop down and runs the panel widgets'
		// listeners over it.
		if (AppGlobals.inputLocked!=0)
		{
			myCanvas.drawRect(new Rect(0,AppGlobals.panelTop,AppGlobals.screenWidth,AppGlobals.screenHeight),AppGlobals.layoutCurrent.shadePaint);
			int listSizeInner=AppGlobals.layoutCurrent.widgets.size();
			for (int j=0;j<listSizeInner;j++)
			{
				WIG wig=AppGlobals.layoutCurrent.widgets.get(j);
				wig.listener.C_wig_Run(wig);
			}
			// Each state sets panelTop in one step and switches state on the next draw, so
			// opening and closing take two draws.
			if (AppGlobals.inputLocked==10)
			{
				if (AppGlobals.panelTop>AppGlobals.panelOpenTop)
				{
					AppGlobals.panelTop=AppGlobals.panelOpenTop;
				}
				else
				{
					AppGlobals.panelTop=AppGlobals.panelOpenTop;
					AppGlobals.inputLocked=20;
					// Shifts this layout's widgets so the bottom of widgetCurrent sits 10% of
					// screen height above panelOpenTop. Example: screen 1000, panelOpenTop 600 and
					// bottom 800 give an offset of 600-800-100 = -300.
					moveWidgets(0, AppGlobals.panelOpenTop-AppGlobals.widgetCurrent.rect.bottom-(int)(0.1*AppGlobals.screenHeight));
				}
			}
			if (AppGlobals.inputLocked==30)
			{
				if (AppGlobals.panelTop < AppGlobals.screenHeight)
				{
					AppGlobals.panelTop=AppGlobals.screenHeight;
				}
				else
				{
					AppGlobals.panelTop=AppGlobals.screenHeight;
					AppGlobals.inputLocked=0;
					// Closing returns the widgets to their resting place and clears the lock, so
					// touches go back to normal handling.
					moveWidgets(0,0);
				}
			}
		}
		
		// Copy the robot status while a video screen is shown
		if((AppGlobals.screenMode==11 || AppGlobals.screenMode==21) && ((AppGlobals.botSecondary.timeoutSeconds==10 || AppGlobals.botSecondary.stateCounterEv==100)&& AppGlobals.noneIndex>=AppGlobals.cornerSize))
		{
			// refreshMainButtons reads AppGlobals.dockState earlier in the next drawLayout, so dock
			// buttons lag the robot's dockState by one draw.
			AppGlobals.statusIndex = AppGlobals.botSecondary.statusIndex;
			AppGlobals.statusMark = AppGlobals.botSecondary.statusMark;
			AppGlobals.statusType = AppGlobals.botSecondary.statusType;
			AppGlobals.dockState = AppGlobals.botSecondary.dockState;
		} // -- if end --
		// Counts the draws that reach this line. initWidgets sets it back to zero.
		drawCount = drawCount + 1;
	}
}

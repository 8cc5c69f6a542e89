/*
 * Keeps at most one static wake lock. acquire releases any lock it holds, then creates and
 * acquires a full wake lock that also turns the screen on. release drops the lock and clears the
 * reference.
 */
package com.zalverex.riley;

import android.content.Context;
import android.os.PowerManager;

public abstract class myWakeLocker
{
  private static PowerManager.WakeLock mWakeLock;
  
  public static void acquire(Context context)
  {
    if (mWakeLock != null) {
      mWakeLock.release();
    }
    mWakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Hello_SBJ");
    mWakeLock.acquire();
  }
  
  public static void release()
  {
    if (mWakeLock != null) {
      mWakeLock.release();
    }
    mWakeLock = null;
  }
}

/*
 * Handler callback for a scanner that exposes its Handler and can stop.
 */
package net.pelvevik.androidcolocator.scanning;

import android.os.Handler;

public interface ScanController  extends android.os.Handler.Callback {

    Handler getHandler();
    void stop();
}

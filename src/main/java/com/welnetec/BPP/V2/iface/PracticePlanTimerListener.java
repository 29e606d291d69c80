/*
 * Single-method callback handing its implementer an int position to start a timer.
 */
package com.welnetec.BPP.V2.iface;

public interface PracticePlanTimerListener {
    void onStartTimer(int position);
}

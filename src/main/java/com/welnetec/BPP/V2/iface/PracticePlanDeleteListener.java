/*
 * Single-method callback handing its implementer an int position for deletion.
 */
package com.welnetec.BPP.V2.iface;

public interface PracticePlanDeleteListener {

        void onDeletePracticePlan(int position);

}

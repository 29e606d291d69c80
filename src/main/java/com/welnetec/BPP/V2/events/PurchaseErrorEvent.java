/*
 * Event object carrying an error message in a public field.
 */
package com.welnetec.BPP.V2.events;

public class PurchaseErrorEvent {

    public String errorMessage;

    public PurchaseErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

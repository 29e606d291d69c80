/*
 * Carries no data; subscribers can only react to its type being posted.
 */
package com.welnetec.BPP.V2.events;

public class RestoredPurchaseEvent {
  public RestoredPurchaseEvent(){

  }
}

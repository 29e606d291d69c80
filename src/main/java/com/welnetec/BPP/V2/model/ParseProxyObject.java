package com.welnetec.BPP.V2.model;

/**
 * Placeholder type of a field that PracticePlanDetailFragment declares and never uses.
 */
public class ParseProxyObject {
}

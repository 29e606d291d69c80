/*
 * Stand-in for the Crashlytics crash reporting kit, which no registry serves. Crash reporting is a
 * remote service; this kit only marks that the app asked for it and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}

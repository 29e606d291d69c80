/*
 * Replacement for the longevitysoft plist parser, which no registry serves: a plist array.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<Object> {
}

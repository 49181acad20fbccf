/*
 * Mutable holder for a rectangle's four edges plus a timestamp.
 */
package com.htc.fm.ap.widget;

public class DigitBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public long timeStamp;
}

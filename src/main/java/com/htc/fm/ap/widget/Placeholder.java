/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.htc.fm.ap.widget;

class Placeholder {
        Placeholder() {
        }
}

// Stand-in for HTC's delete-animation listener cm (com.htc.lib1.cc.widget), as HtcListView calls it.
package com.htc.lib1.cc.widget;

public interface cm {
    /** The delete animation starts. */
    void a();

    /** The delete animation has ended. */
    void b();

    /** The rows must be redrawn. */
    void c();
}

// Stand-in for HTC's theme-change listener f (com.htc.lib1.cc.c).
package com.htc.lib1.cc.c;

public interface f {
    /** The theme of the given type has changed. */
    void a(int type);
}

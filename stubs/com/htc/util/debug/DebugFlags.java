// Stand-in for HTC's DebugFlags (com.htc.util.debug): whether debug logging is on.
package com.htc.util.debug;

public class DebugFlags {
    public static boolean enabled = false;
}

// Stand-in for HTC's CustomizationManager (com.htc.util.config): reads the device's customization
// values. Here they come from Java system properties named "customization.<reader>.<key>", so a run
// can set the region; unset keys give the default.
package com.htc.util.config;

public class CustomizationManager {
    public Reader getReader(String name, int type, boolean writable) {
        return new Reader(name);
    }

    public static class Reader {
        private final String name;

        Reader(String name) {
            this.name = name;
        }

        public int readInt(String key, int defaultValue) {
            return Integer.getInteger("customization." + name + "." + key, defaultValue);
        }
    }
}

/*
 * Holds one preset's values. After construction only favorite can change, through setFavorite.
 * getId and getFrequency return the same field, so two presets with one frequency share an id.
 * isScan and isTagged both return the scan flag.
 */
package com.htc.fm.storage.database;

/**
 * One row of the presets table. The frequency is also the row's _id.
 */
public class Preset {
    private final int frequency;
    private final String name;
    /**
     * The only mutable field; setFavorite changes it in place.
     */
    private boolean favorite;
    private final boolean scan;

    public Preset(int frequency, String name, boolean favorite, boolean scan) {
        this.frequency = frequency;
        this.name = name;
        this.favorite = favorite;
        this.scan = scan;
    }

    public int getId() {
        return frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isScan() {
        return scan;
    }

    /**
     * A tagged preset was found by a scan, so it stays in the local list when it stops being a
     * favorite.
     */
    public boolean isTagged() {
        return scan;
    }
}

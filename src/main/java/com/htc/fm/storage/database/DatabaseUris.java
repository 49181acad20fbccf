package com.htc.fm.storage.database;

import android.net.Uri;

/**
 * This class defines the URIs for accessing the database.
 */
public class DatabaseUris {

    private static final String SCHEME = "content";

    private static final String AUTHORITY = "com.htc.fm.provider";

    /** URI for FM Radio database */
    public static final Uri baseUri = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).build();

    /** URI for FM Radio database table for presets  */
    public static final Uri presetsUri = Uri.withAppendedPath(baseUri, "presets");

    /** URI for FM Radio database table query favorite table  */
    public static final Uri favoriteUri = Uri.withAppendedPath(baseUri, "favorite/1");

    /** URI for FM Radio database table query scan table  */
    public static final Uri scanUri = Uri.withAppendedPath(baseUri, "scan/1");

    /** URI for FM Radio database table query counts table  */
    public static final Uri countsUri = Uri.withAppendedPath(baseUri, "counts");
}

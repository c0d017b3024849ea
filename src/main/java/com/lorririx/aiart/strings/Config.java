/*
 * These static finals are fixed when the class first loads, so a later change to the aiart.api
 * property has no effect in a running process.
 */
package com.lorririx.aiart.strings;

/**
 * App-wide constants. API_HOST and FILE_HOST both follow the "aiart.api" system property when it
 * is set (for example "http://127.0.0.1:8080"), so one setting points the app at another server.
 */
public class Config {
    public static final int DEFAULT_USER_CREDITS = 0;
    public static final int DEFAULT_USER_DAILY_LIMIT = 5;
    public static final int RATING_DIALOG_MAX_COUNT = 3;

    public static final String API_HOST = System.getProperty("aiart.api", "https://api.example");
    // Upload and image host used for the remix source images
    public static final String FILE_HOST = System.getProperty("aiart.api", "https://www.api-host.example");
    /**
     * Sent as the key field of the super resolution request body.
     */
    public static final String API_KEY = "YOUR_API_KEY";
}

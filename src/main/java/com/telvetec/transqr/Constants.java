package com.telvetec.transqr;

/**
 * Central location for application-wide constants and configuration values.
 */
public class Constants {

    /**
     * The base URL for the Retrofit API service; the system property transqr.baseUrl overrides it.
     */
    public static final String BASE_URL = System.getProperty("transqr.baseUrl", "http://203.0.113.10:8080/App/");
}

package com.telvetec.transqr;

/**
 * Central location for application-wide constants and configuration values.
 */
public class Constants {

    /**
     * The base URL for the Retrofit API service.
     */
    public static final String BASE_URL = "http://203.0.113.10:8080/App/";
}

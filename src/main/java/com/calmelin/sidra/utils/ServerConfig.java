package com.calmelin.sidra.utils;

/**
 * Where the app's server is and the key every API call carries as "mikhay". The host comes from
 * the system property "sidra.host" (ending in "/"), so that a run can point the app at its own
 * server; without it the production host is used.
 */
public class ServerConfig {

    public static String getBaseHostURL() {
        return System.getProperty("sidra.host", "http://shop.example/");
    }

    public static String getApiKey() {
        return "sidra-norm-4f1c9a";
    }
}

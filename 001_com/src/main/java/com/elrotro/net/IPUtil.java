package com.elrotro.net;

/**
 * The address of the product's interface service. The apps' one server setting, the system property elrotro.server,
 * points it elsewhere (a local stand-in server).
 */
public class IPUtil {
    public static final String INTERFACE_URL = "http://www.service.example:80/";

    public static String getInterfaceUrl(String path) {
        return System.getProperty("elrotro.server", INTERFACE_URL) + path;
    }
}

package com.app.base.client;

public class APIUtil {
    /**
     * Starts empty and is public and non-final; none of the getters below read it.
     */
    public static String baseUrl = "";

    public static String getVIPHelpUrl() {
        return "https://info.app.example/viphelp3.html";
    }
    public static String getUserPrivayUrl() {
        return "https://info.app.example/privacy3.html";
    }
    public static String getHelpUrl() {
        return "https://info.app.example/help3.html";
    }
    public static String getCopyRightUrl() {
        return "https://info.app.example/copyright3.html";
    }
    public static String getServiceTermUrl() {
        return "https://info.app.example/termservice.html";
    }
}

package com.selrino.selrino.basic;

public class Constants {

    // Base URL of the API, without trailing slash: WebConnect and SelrinoAPI append "/users", "/mirettes"...
    public static String API_BASE_URL = baseUrl();
    // Same base with the API version 1.1 path segment
    public static String API_BASE_URL_11 = API_BASE_URL + "/v1.1";

    // Firebase realtime database root of the users
    public static String DatabaseRefUsers() {
        return "users";
    }

    private static String baseUrl() {
        String url = System.getProperty("selrino.api.url", "http://localhost:8080/");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}

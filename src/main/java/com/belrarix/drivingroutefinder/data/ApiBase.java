/*
 * Repoints request URLs at another server named by a system property.
 */
package com.belrarix.drivingroutefinder.data;

/**
 * Where the app's HTTP calls go. When the system property drf.api.base is set (for example
 * http://127.0.0.1:41234), a URL keeps its path and query and takes that base instead of its
 * own scheme and host; unset, the URL stands.
 */
public final class ApiBase {

    public static String resolve(String url) {
        String base = System.getProperty("drf.api.base");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}

/*
 * Sends a GET to an address passed through ApiBase.resolve in the constructor and returns the body
 * of a 200 reply as text, with each line ending in a newline. fetch opens and checks the
 * connection, then hands the stream to readStream, which reads it and closes it. The result is
 * kept in a field, so a later fetch that hits a non-200 code or an exception before reading
 * returns the earlier body.
 */
package com.belrarix.drivingroutefinder.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetter {

    private String url = null;
    private String response;

    public HttpGetter(String url) {
        this.url = ApiBase.resolve(url);
    }

    /**
     * Returns the body of a GET. Returns null if this instance has never read a 200 response,
     * including after any exception, and when the body of a 200 response was cut short.
     */
    public String fetch() {
        try {
            URL url = new URL(this.url.toString());
            URLConnection conn = url.openConnection();
            // openConnection gives an HttpURLConnection only for http and https URLs. Any other
            // scheme is thrown here, caught below, and fetch returns the stored field.
            if (!(conn instanceof HttpURLConnection))
                throw new IOException("URL is not an Http URL");
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();
            // Other codes, such as 204 or 404, leave response untouched.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = httpConn.getInputStream();
                response = readStream(in);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private String readStream(InputStream in) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        StringBuilder total = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so "a\r\nb" comes back as "a\nb\n".
                total.append(line + "\n");
            }

        } catch (IOException e) {
            // A body cut short is no reply
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing in finally releases the stream both after a full read and after a failed
                // one.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return total.toString();
    }
}

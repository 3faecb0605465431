/*
 * Sends a POST whose form data travels in the URL's query string, not in a request body. post
 * builds the query from a map and calls postRequest. postRequest resolves the address through
 * ApiBase.resolve, connects, and reads the reply with readStream, which reads the same way as
 * HttpGetter's reader. No response code is compared and nothing is kept between calls, so each
 * call returns its own reply or null.
 */
package com.belrarix.drivingroutefinder.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpPoster {

    /**
     * Form-encodes the params (UTF-8) into the URL's query string and posts it through
     * postRequest. Returns the reply text, or null on failure.
     */
    public String post(String url, HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            // HashMap iteration order is unspecified, so the order of the parameters in the query
            // can differ between runs.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // For example, {"from": "A B", "to": "C&D"} yields "from=A+B&to=C%26D", in either
                // order.
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // An empty map still appends the "?", giving "url?".
        return postRequest(url + "?" + query);
    }

    public String postRequest(String requestUrl)
    {
        // Starting at null means every caught failure returns null.
        String response = null;
        try {
            URL url = new URL(ApiBase.resolve(requestUrl));
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection))
                throw new IOException("URL is not an Http URL");
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("POST");
            httpConn.connect();
            // HttpURLConnection throws an IOException here for status 400 and above, so such
            // replies also end as null.
            InputStream in = httpConn.getInputStream();
            response = readStream(in);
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
                total.append(line + "\n");
            }

        } catch (IOException e) {
            // A body cut short is no reply
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return total.toString();
    }
}

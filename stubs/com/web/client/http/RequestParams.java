// Stand-in for the xUtils 2.x RequestParams (the app's HTTP client library, not served as a jar),
// under the name the app's code uses: com.web.client.http.RequestParams.
package com.web.client.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    /** Added to the URL's query string. */
    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    /** A form field of the request body. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** A file part of a multipart request body. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[] { name, file });
    }

    /** Name/value pairs of the form fields. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** Name/File pairs of the file parts. */
    public List<Object[]> getFileParams() {
        return fileParams;
    }

    /** The url with the query parameters appended. */
    public String buildUrl(String url) {
        if (queryParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append(encode(queryParams));
        return sb.toString();
    }

    /** name=value pairs joined with "&", URL-encoded. */
    public static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}

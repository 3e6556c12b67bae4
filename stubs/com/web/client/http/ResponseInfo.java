// Stand-in for the xUtils 2.x ResponseInfo (the app's HTTP client library, not served as a jar),
// under the name the app's code uses: com.web.client.http.ResponseInfo.
package com.web.client.http;

public class ResponseInfo<T> {

    /** The response body as text for send(), the written File for download(). */
    public T result;

    public final int statusCode;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}

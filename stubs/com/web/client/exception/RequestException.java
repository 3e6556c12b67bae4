// Stand-in for the xUtils 2.x HttpException (the app's HTTP client library, not served as a jar),
// under the name the app's code uses: com.web.client.exception.RequestException.
package com.web.client.exception;

public class RequestException extends Exception {

    private final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    /** HTTP status code of the failed request; 0 when the request failed before a response. */
    public int getCode() {
        return code;
    }
}

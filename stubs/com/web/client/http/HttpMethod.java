// Stand-in for the xUtils 2.x HttpRequest.HttpMethod (the app's HTTP client library, not served
// as a jar), under the name the app's code uses: com.web.client.http.HttpMethod.
package com.web.client.http;

public enum HttpMethod {
    POST
}

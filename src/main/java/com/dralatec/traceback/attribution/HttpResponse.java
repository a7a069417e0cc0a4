/*
 * An immutable pair of a response body and its HTTP status code; EventSender counts a response as
 * accepted when the status code divided by 100 is 2.
 */
package com.dralatec.traceback.attribution;

/** The result of one HTTP request. */
public final class HttpResponse {

    private final String body;
    private final int statusCode;

    public HttpResponse(String body, int statusCode, String message) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

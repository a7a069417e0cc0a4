// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the backend answered with an error status.
package com.cybeto.sdk.common.communication;

import java.io.IOException;

public class Bee7HttpClientException extends IOException {

    private final int statusCode;

    public Bee7HttpClientException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

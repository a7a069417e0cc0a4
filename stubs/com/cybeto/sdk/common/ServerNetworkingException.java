// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the backend could not be reached.
package com.cybeto.sdk.common;

import java.io.IOException;

public class ServerNetworkingException extends IOException {
    public ServerNetworkingException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for a part of the Bee7 ads SDK that is not in this repository: told when the publisher is turned on or off.
package com.cybeto.sdk.common;

public interface OnEnableChangeListener {
    void onEnableChange(boolean enabled);
}

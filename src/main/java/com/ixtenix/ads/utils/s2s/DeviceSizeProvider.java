package com.ixtenix.ads.utils.s2s;

/** Tells server-to-server ad requests the size of the device's screen. */
public interface DeviceSizeProvider {
}

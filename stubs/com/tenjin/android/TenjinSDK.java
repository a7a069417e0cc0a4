// Stand-in for the Tenjin SDK (not served by any registry here): the tracking SDK only checks that it is present.
package com.tenjin.android;

public class TenjinSDK {
}

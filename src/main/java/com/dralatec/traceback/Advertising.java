/*
 * Two enums whose constants carry explicit integer codes, so the codes stay the same if the
 * constants are reordered.
 */
package com.dralatec.traceback;

/** The kinds of ads and advertiser ids that the tracking SDK reports. */
public class Advertising {

    public enum AdType {
        /**
         * fromInt matches these codes, not ordinal(), so each new constant needs a code not
         * already used.
         */
        BANNER(0), INTERSTITIAL(1), VIDEO(2), REWARDED_VIDEO(3), NATIVE(4), NATIVE_HTML(5), EXTERNAL(6);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with that value, or null for an unknown value. */
        public static AdType fromInt(int value) {
            // Linear scan over the constants: fromInt(3) gives REWARDED_VIDEO, while fromInt(7) or
            // fromInt(-1) gives null, which callers must handle.
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Has no fromInt, so codes map back to constants only by hand.
     */
    public enum AdvertiserIdType {
        PACKAGE_NAME(0), AMAZON_ID(1), DOMAIN(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

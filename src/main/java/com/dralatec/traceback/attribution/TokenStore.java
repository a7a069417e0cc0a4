/*
 * Keeps per-instance state: a title, a token, enabled and active flags, and an optional extra
 * string. Only the token getter and setter are synchronized on the instance, while the other
 * fields are read and written without locking. The token's starting value comes from the private
 * static decode routine reading the static byte table.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

public final class TokenStore {

    private String title = "";
    private String token = decode((short)0, -1719746019 , 1119764023 , (byte)0X00, -68).intern();
    private boolean enabled = true;
    private boolean active = true;
    private String extra = null;

    private static byte[] encodedBytes = { /* empty */ };
    private static int offsetKey = -1119764023, lengthKey = 75,  seedKey = 1719746097;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String val) {
        title = val;
    }

    public final boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public final synchronized String getToken() {
        return token;
    }

    public final synchronized void setToken(String token) {
        this.token = token;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean val) {
        enabled = val;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Active starts true and no method sets it back, so deactivation is one-way.
     */
    public final void deactivate() {
        active = false;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    // Decodes a string by summing xor-masked table bytes read backwards from the start position.
    private static String decode(short start, int step, int seed, byte c, int l) {
        StringBuilder sb = new StringBuilder();
        // The requested length is shifted by lengthKey, and a sum of exactly -1 means the length
        // is read from the table instead.
        int len = l + lengthKey;
        boolean flag = len == -1;
        if (flag) {
            if (encodedBytes != null) {
                len = (byte) (encodedBytes[offsetKey + seed] + lengthKey);
            } else {
                len = (short) (((short[]) null)[offsetKey + seed] + lengthKey);
            }
        }
        // A length of zero or less skips the loop and returns an empty string.
        if (len > 0) {
            // Reading starts at the segment's last byte and moves backwards, one position further
            // along when the length came from the table.
            int posC = seed + len - 2 + offsetKey + (flag ? 1 : 0);
            // The first character is seedKey plus step, truncated to 16 bits, and each later one
            // is the previous character plus a masked table byte, so the string is a running sum.
            char c2 = (char) (seedKey + step);
            sb.append(c2);
            for (int i = 1; i < len; i++) {
                if (encodedBytes != null) {
                    c2 = (char) (((byte) (encodedBytes[posC] + start) ^ c) + c2);
                } else {
                    c2 = (char) (((short) (((short[]) null)[posC] + start) ^ c) + c2);
                }
                posC--;
                sb.append(c2);
            }
        }
        return sb.toString();
    }
}

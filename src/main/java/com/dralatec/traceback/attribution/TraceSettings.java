/*
 * Holds prefix, suffix, name and marker strings and one static shared value, each set up through
 * the private decode routine. withPrefix joins the prefix, another decoded string and the
 * argument. decode picks its source by the static flags: the bytes of byteText when flagA is set,
 * else the characters of charText when flagB is set, else the index array. In every case elements
 * are read from the end, looked up in keyChars and reduced by keyOffset.
 */
package com.dralatec.traceback.attribution;

public final class TraceSettings {

    private String prefix = decode(null, "", null, 127).intern();
    private String suffix = decode(null, "", null, 127).intern();
    private String name = decode(null, "", null, 127).intern();
    private String marker = decode(null, "", null, 127).intern();

    private static char[] keyChars = new char[]{};
    private static int keyOffset = 189;
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static String sharedValue = decode(null, "", null, 127).intern();

    public static String getSharedValue() {
        String ret = sharedValue;
        return ret;
    }

    public final String withPrefix(String val) {
        // A null prefix or argument becomes empty, so the result never contains the text null.
        return new StringBuilder().append(prefix != null ? prefix : "").append(decode(null, "", null, 127).intern()).append(val != null ? val : "").toString();
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getSuffix() {
        String ret = suffix;
        return ret;
    }

    public final void setPrefix(String val) {
        prefix = val;
    }

    public final void setSuffix(String val) {
        suffix = val;
    }

    public final String getName() {
        String res = name;
        return res;
    }

    // Decodes a string by looking up each (reversed) source value in the key table.
    private static String decode(int[] indices, String byteText, String charText, int flags) {
        try {
            int length;
            char[] chars = charText != null ? charText.toCharArray() : null;
            byte[] bytes = byteText != null ? byteText.getBytes("") : null;
            char[] keys = keyChars;
            int off = keyOffset;
            if (flagA) {
                length = bytes.length;
                char[] a = new char[length];
                for (int i = 0; i < length; i++) {
                    // Element i takes the byte at length-1-i, so the output is reversed; a byte of
                    // 3 with flags 127 reads keys[130] and subtracts 189.
                    a[i] = (char) (keys[bytes[(length - 1) - i] + flags] - off);
                }
                return new String(a);
            }
            if (flagB) {
                length = chars.length;
                char[] a = new char[length];
                for (int i = 0; i < length; i++) {
                    // Characters subtract flags where bytes add it.
                    a[i] = (char) (keys[chars[(length - 1) - i] - flags] - off);
                }
                return new String(a);
            }
            length = indices.length;
            char[] a = new char[length];
            int i = 0;
            while (i < length) {
                a[i] = (char) (keys[indices[(length - 1) - i] - flags] - off);
                i++;
            }
            return new String(a);
        } catch (Throwable ex) {
            // Passing through rethrow lets checked exceptions escape without a throws clause.
            throw rethrow(ex);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown unchanged and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}

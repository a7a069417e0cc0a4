package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * The <code>JsonHttpClient</code> class is a simple HTTP client for JSON requests
 */
public final class JsonHttpClient {

    private static final int READ_TIMEOUT = 60000;
    private static final int CONNECTION_TIMEOUT = 60000;
    private static final int GZIP_THRESHOLD = 256;

    /**
     * Sends the given JSON payload to the given URL.
     *
     * @param payload The payload to send.
     * @param apiUrl  API URL to send to.
     * @return The HTTP response, or null on failure.
     */
    public static HttpResponse sendJson(JSONObject payload, String apiUrl) {
        try {
            final URL url = new URL(apiUrl);
            final HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod (decodeString(95, 4, '\ud001').intern());
            con.setRequestProperty(decodeString(99, 12, '\ubbd0').intern(), decodeString(111, 31, '\0').intern());
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);

            final long timestamp = AppUtils.currentTimeMillis();
            payload.put (decodeString(167, 2, '\0').intern(), timestamp);

            String payloadStr = payload.toString();
            final String signature = AppUtils.computeHmac(payloadStr);
            payloadStr = payloadStr.substring (0, payloadStr.lastIndexOf ('}')) +
                    decodeString(169, 7, '\0').intern() +
                    signature + decodeString(176, 2, '\u25a4').intern();

            byte[] payloadData = payloadStr.getBytes (decodeString(70, 5, '\0').intern());
            boolean requiresGzip = payloadStr.length() > GZIP_THRESHOLD;

            if (requiresGzip) {
                con.setRequestProperty(decodeString(75, 16, '\0').intern(), decodeString(91, 4, '\0').intern());
                payloadData = gzip(payloadData);
            }

            DataOutputStream dos = null;

            try {
                con.connect ();

                dos = new DataOutputStream (con.getOutputStream ());
                dos.write (payloadData);
                dos.flush();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            final String response = readResponse (con);
            final int responseCode = con.getResponseCode ();
            final String responseMessage = con.getResponseMessage ();

            // The connection is only dropped on error responses
            if (responseCode >= 400) {
                con.disconnect();
            }

            return new HttpResponse (response, responseCode, responseMessage);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, 15, '\u78e9').intern(), decodeString(15, 28, '\uf134').intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Simple HTTP request with no extras. (headers, payload, etc.)
     * @param apiUrl API URL to request.
     * @return The HTTP response, or null on failure.
     */
    public static HttpResponse fetch(String apiUrl) {
        try {
            final URL url = new URL (apiUrl);
            final HttpURLConnection con = (HttpURLConnection) url.openConnection ();
            con.setRequestMethod (decodeString(142, 3, '\uc6a9').intern());

            final String response = readResponse (con);
            final int responseCode = con.getResponseCode ();
            final String responseMessage = con.getResponseMessage ();

            // The connection is only dropped on error responses
            if (responseCode >= 400) {
                con.disconnect();
            }

            return new HttpResponse(response, responseCode, responseMessage);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, 15, '\u78e9').intern(), decodeString(43, 27, '\ub017').intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Reads the response from the given connection.
     * @param conn The HTTP connection.
     * @return Reponse as a simple String.
     */
    private static String readResponse(HttpURLConnection conn) {

        InputStream is = null;
        BufferedReader br = null;
        String line;
        String result = null;

        try {
            is = conn.getInputStream ();
            br = new BufferedReader (new InputStreamReader(is));
            StringBuffer out = new StringBuffer();
            while ((line = br.readLine()) != null) {
                if (out.length() > 0) {
                    out.append('\r');
                }
                out.append(line);
            }
            result = out.toString();
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, 15, '\u78e9').intern(), decodeString(145, 22, '\0').intern(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return result;
    }

    /**
     * This method is where we do the actual gzip operation.
     *
     * @param data The bytes to compress.
     *
     * @return The gzip-compressed bytes.
     */
    private static byte[] gzip (byte[] data) {

        byte[] result;
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        try {
            gzip = new GZIPOutputStream (out);
            gzip.write (data);
            gzip.flush ();
            gzip.close ();

            result = out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException (e);
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }

        return result;
    }

    /**
     * Extracts the response string from the given HTTP response.
     *
     * @param httpResponse The HTTP response to extract response string from.
     * @return The response string.
     */
    public static String extractBody(HttpResponse httpResponse) {
        String response = null;

        if (httpResponse != null) {
            response = httpResponse.getBody();
        }

        return response;
    }

        // Decodes a string from the obfuscated string table
        private static String decodeString(int i, int j, char k) {
                char[] c = new char[j];
                for (int i1 = 0; i1 < j; i1++)
                        c[i1] = (char)(STRING_TABLE[i + i1] ^ i1*KEY ^ k);
                return new String(c);
        }
        private static long KEY = 3486854645629683554L;
        private static char[] STRING_TABLE = { };
}

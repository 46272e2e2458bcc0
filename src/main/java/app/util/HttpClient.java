/*
 * Sends one POST, with the body encoded in the given charset, to the configured rule server plus
 * an optional path suffix, and returns the status code with the response text. The base URL check
 * comes first, so no connection is opened when no server is set. The connection is disconnected in
 * the finally block whether the call returns or throws.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * POSTs to the trash-rule server set by TrashCloudPrefs.getServerUrl(); fails at once when none is
 * set.
 */
public final class HttpClient {
    private HttpClient() {
    }

    public static Pair<Integer, String> request(Context context, String extra, String body,
                                                Map<String, String> headers, String charset) throws IOException {
        String base = TrashCloudPrefs.getServerUrl();
        if (TextUtils.isEmpty(base)) {
            throw new IOException("no rule server configured");
        }
        // A null extra adds nothing, so the request goes to the base URL itself; the two strings
        // are joined as they are, with no separator added between them.
        HttpURLConnection conn = NetworkUtils.openConnection2(context, base + (extra == null ? "" : extra));
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The same charset names the body's encoding in this header, encodes the body and
            // decodes the reply, so the three agree.
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            // A null body is sent as zero bytes, so the POST still goes out with an empty entity.
            out.write(body == null ? new byte[0] : body.getBytes(charset));
            out.close();
            int code = conn.getResponseCode();
            // Status 400 and above reads the error stream, which can be null when there is no
            // error body; text then stays null and the pair carries only the code.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = null;
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Collects raw bytes in 4 KB chunks and decodes once at the end, so a multi-byte
                // character split across two chunks still decodes correctly.
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                in.close();
                text = buf.toString(charset);
            }
            return new Pair<Integer, String>(code, text);
        } finally {
            conn.disconnect();
        }
    }
}

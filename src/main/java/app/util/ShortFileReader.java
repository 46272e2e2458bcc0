/*
 * Reads the start of a small file and returns its text up to a delimiter. The single shared
 * instance reuses one 4096-byte buffer for every call, so calls on different threads must not
 * overlap.
 */
package app.util;

import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShortFileReader {
    private static ShortFileReader INSTANCE = new ShortFileReader();

    public static ShortFileReader getInstance() {
        return INSTANCE;
    }

    private byte[] mBuffer;

    private ShortFileReader() {
        mBuffer = new byte[4096];
    }

    /**
     * Read from a short file until delimiter character.
     *
     * @return String, or null if the file is missing, empty or on errors
     */
    public String readUntilChar(String path, char delimiter) {
        File file = new File(path);
        if (!file.exists()) return null;
        FileInputStream inputStream = null;
        // Lets this thread read from disk without StrictMode flagging it; the finally block
        // restores the previous policy.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            inputStream = new FileInputStream(path);
            // A single read is done, so only the first 4096 bytes are looked at. A longer file
            // with no delimiter in that range is cut off there.
            int bytesRead = inputStream.read(mBuffer);
            inputStream.close();
            if (bytesRead > 0) {
                int stringLength = 0;
                for (; stringLength < bytesRead; ++stringLength) {
                    // A signed byte is compared with a char, so only delimiters below 128 can ever
                    // match.
                    if (mBuffer[stringLength] == delimiter) {
                        break;
                    }
                }
                // Decodes with the platform default charset; for example, the bytes of "42\n" with
                // delimiter '\n' give "42".
                return new String(mBuffer, 0, stringLength);
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            StrictMode.setThreadPolicy(policy);
        }
    }
}

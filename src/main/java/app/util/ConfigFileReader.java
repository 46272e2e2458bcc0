/*
 * Reads text files into arrays of lines, either from the app's private files directory or from its
 * assets, swallowing read errors so callers get an empty array instead of an exception or null.
 * The two readers differ only in their source and in how they treat blank lines and surrounding
 * spaces.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConfigFileReader {

    public static final String TAG = "ConfigUtils";

    /**
     * 获取application/files 下面的文件，每个元素表示文件的一行
     */
    public static String[] readFileLines(Context context, String fileName) {
        String[] arr = new String[0];
        List<String> list = new ArrayList<>();

        InputStream inputStream = null;
        try {
            // A missing file throws FileNotFoundException, which is caught below, so the result is
            // an empty array; lines read before a mid-file error are still returned.
            inputStream = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {// ignore
                }
            }
        }
        return (list.isEmpty() ? arr : list.toArray(new String[]{}));
    }

    /**
     * 获取assets 下面的文件，每个元素表示文件的一行(已去除无意义的空格)
     */
    public static String[] readAssetLines(Context context, String fileName) {
        List<String> list = new ArrayList<>();

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only zero-length lines are skipped; a line of spaces passes this check and trims
                // to an empty string, so "  a  " becomes "a" and "   " becomes "".
                if (!TextUtils.isEmpty(line)) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {// ignore
                }
            }
        }
        return (list.isEmpty() ? new String[0] : list.toArray(new String[]{}));
    }
}

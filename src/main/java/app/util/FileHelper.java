package app.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileHelper {
    private static final String TAG = "FileHelper";

    private static final boolean DEBUG = false;
    private static final int BUFFER_SIZE = 1024 * 32;

    /**
     * Closes the Closeable, logging any exception instead of throwing it.
     */
    public static void closeQuietly(Closeable target) {
        try {
            if (target != null) target.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close the target", e);
        }
    }

    public static void deleteRecursively(String parent, String child) {
        deleteRecursively(new File(parent, child));
    }

    /**
     * Deletes a file, or a directory with all of its contents, using an
     * explicit stack instead of recursion.
     */
    public static void deleteRecursively(File targetFile) {
        if (targetFile == null)
            return;
        if (!targetFile.exists())
            return;
        if (targetFile.isFile())
            targetFile.delete();
        else {
            List<File> deletedDirs = new ArrayList<File>();
            Stack<File> dirs = new Stack<File>();
            // Directories stay on the stack until their children are gone, so a parent is deleted
            // only after its subdirectories; files are deleted as soon as they are listed.
            dirs.push(targetFile);

            while (!dirs.isEmpty()) {
                File currentDir = dirs.peek();
                // A directory seen a second time has had all its subdirectories removed, so it is
                // now empty and can be deleted.
                if (deletedDirs.contains(currentDir)) {
                    currentDir.delete();
                    dirs.pop();
                    deletedDirs.remove(currentDir);
                } else if (currentDir.isFile()) {
                    currentDir.delete();
                    dirs.pop();
                } else if (currentDir.isDirectory()) {
                    File[] baseDirFiles = currentDir.listFiles();
                    if (baseDirFiles != null && baseDirFiles.length != 0) {
                        for (int i=0; i<baseDirFiles.length; i++) {
                            if (baseDirFiles[i].isDirectory()) {
                                dirs.push(baseDirFiles[i]);
                            } else {
                                baseDirFiles[i].delete();
                            }
                        }
                    }

                    // If no subdirectory was pushed, the top is still this directory, so it is
                    // empty and deleted at once; otherwise it is marked and revisited after its
                    // children are popped.
                    if (currentDir == dirs.peek()) {
                        currentDir.delete();
                        dirs.pop();
                    } else {
                        deletedDirs.add(currentDir);
                    }
                } else {
                    currentDir.delete();
                    dirs.pop();
                }
            }
        }
    }

    /**
     * Reads an InputStream as UTF-8 into a String, joining the lines with '\n'.
     */
    public static String readToString(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();
        // Line terminators are dropped and rejoined with '\n', so "a\r\nb\n" becomes "a\nb" with
        // no trailing newline.
        while (true) {
            String line = reader.readLine();
            if (line == null) break;
            if (!isFirst) builder.append('\n');
            isFirst = false;
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Copies an InputStream to a file. The method will make sure the file's
     * parent directory exists. The function also makes sure to close the input
     * stream.
     */
    public static void copyStream(InputStream stream, File toFile) throws IOException {
        // A path with no parent component gives a null parent here, so toFile must include a
        // directory.
        File parent = toFile.getParentFile();
        if (!parent.exists()) parent.mkdirs();
        FileOutputStream outputStream = new FileOutputStream(toFile);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int size = stream.read(buffer);
                if (size == -1) break;
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
        } finally {
            closeQuietly(outputStream);
            // Both streams are closed even when a read or write throws, and a close failure is
            // only logged.
            closeQuietly((Closeable) stream);
        }
    }

    /**
     * Returns the file content as a string.
     *
     * @param path The path to the target file.
     * @return The file content as a string, or {@code null} if there is errors.
     */
    public static String readFileToString(String path) {
        FileInputStream inputStream = null;
        try {
            // The stream is closed in finally on every path, including the successful return.
            inputStream = new FileInputStream(path);
            return readToString(inputStream);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Unexpected excetion: ", e);
        } catch (IOException e) {
            Log.w(TAG, "Unexpected excetion", e);
        } finally {
            closeQuietly(inputStream);
        }
        // Reached only after a logged exception, so null always means the read failed.
        return null;
    }

    /**
     * Creates an external dir and return it.
     *
     * @return The directory File object, or {@code null} if external storage
     * is not available.
     */
    public static File getExternalDir(String path) {
        if (ExternalStorage.isAvailable()) {
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            return dir;
        }
        return null;
    }

    /**
     * Gets an external file to the location and custom name, and it
     * will create the directory if not exist.
     *
     * @param path Where to store the file.
     * @param fileName The file name.
     * @return The file to the location.
     */
    public static File getExternalFile(String path, String fileName) {
        // The directory is created only when external storage is available, but the File is
        // returned either way.
        getExternalDir(path);
        return new File(path, fileName);
    }

    /**
     * Replaces the extension of the filename to a given extension.
     *
     * @param fileName The file name whose extension is replaced.
     * @param newExtension The extension that will replace the old extension.
     * It does not contain the ".", and it follows the case formatting.
     * @return The new file name after replacement or {@code null} if the file
     * has no extension.
     */
    public static String replaceExtension(String fileName, String newExtension) {
        int subStringEnd = fileName.lastIndexOf('.');
        // A dot at index 0, as in ".profile", is not counted as an extension, so such names return
        // null.
        if (subStringEnd > 0) {
            // The dot is kept: "a.txt" with "png" gives "a.png".
            return fileName.substring(0, subStringEnd + 1) + newExtension;
        } else {
            return null;// file does not have an extension, so returns null.
        }
    }

    /**
     * Calculates and returns the MD5 value of the file represented by the path.
     *
     * @param file The file target.
     * @return The MD5 value of the file.
     *
     * @throws IOException When read error occurs, or the MD5 algorithm cannot
     * be found.
     */
    public static byte[] computeMd5(File file) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            try {
            MessageDigest digest;
                digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[4096];
                while (true) {
                    int readBytes = fileInputStream.read(buffer);
                    if (readBytes == -1)
                        break;
                    digest.update(buffer, 0, readBytes);
                }
                // Returns the raw 16-byte digest, not a hex string.
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                throw new IOException("MD5 algorithm not found");
            }
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    /**
     * Surrounds a path with double quotes, escaping the double quotes inside it.
     *
     * @param path - path to quote and escape
     * @return a quoted and escaped path
     */
    public static String toQuotedPath(String path) {
        if (path == null) {
            return null;
        }

        // An empty path is returned unquoted rather than as two quote characters.
        if (path.equals("")) {
            return path;
        }

        // Step 1: On samsung devices, use /sdcard instead of the emulated storage prefix.
        final String myPath;
        // Only the exact "/storage/emulated/0" prefix is rewritten, so "/storage/emulated/0/x"
        // becomes "/sdcard/x".
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
                path.startsWith("/storage/emulated/0")) {
            myPath = "/sdcard" + path.substring("/storage/emulated/0".length());
        } else {
            myPath = path;
        }
        StringBuilder pathBuilder = new StringBuilder();
        // Step 2: Opening double quote
        pathBuilder.append('\"');
        // Step 3: Escape double quotes
        pathBuilder.append(myPath.replace("\"", "\\\""));
        // Step 4: Closing double quote
        pathBuilder.append('\"');
        return pathBuilder.toString();
    }

    /**
     * Reads an InputStream into a String without line separators.
     *
     * @param inputStream the stream to be read
     * @return a String with the contents of the stream, or {@code null} on errors
     */
    public static String readStreamNoNewlines(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Decodes with the platform default charset, unlike readToString, which forces UTF-8.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are concatenated with no separator, so "a\nb" becomes "ab".
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof SocketException || e instanceof SocketTimeoutException) {
            } else if (e instanceof UnknownHostException) {
            }
            return null;
        }
    }
}

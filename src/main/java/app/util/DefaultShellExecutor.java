/*
 * Runs a command with sh -c and returns everything it printed, stdout and stderr together, or null
 * when the process can't start, the read fails or the wait is interrupted.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs commands through the non-root system shell.
 */
public class DefaultShellExecutor implements ShellUtils.ShellExecutor {
    private static final String SHELL = "/system/bin/sh";

    @Override
    public boolean isReady() {
        return new File(SHELL).canExecute();
    }

    @Override
    public String execute(String command) {
        InputStream in = null;
        try {
            // stderr is merged into stdout so that only one stream needs draining. Reading to the
            // end of the stream before waitFor keeps the child from blocking on a full pipe.
            Process process = new ProcessBuilder(SHELL, "-c", command).redirectErrorStream(true).start();
            in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            process.waitFor();
            return out.toString();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}

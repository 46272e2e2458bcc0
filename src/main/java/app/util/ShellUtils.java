/*
 * Runs shell commands through a replaceable ShellExecutor held in one static field, and builds an
 * echo redirection that writes text to a file. initDefaultExecutor or setExecutor must run first;
 * until then every command returns null.
 */
package app.util;

import android.text.TextUtils;

/**
 * Shell辅助类
 */
public class ShellUtils {

    /**
     * 初始化默认Shell执行器
     */
    public static void initDefaultExecutor() {
        if (executor != null) {
            return;
        }

        // Keeps an executor that is already set, so it does not override an earlier setExecutor
        // call.
        executor = new DefaultShellExecutor();
    }

    /**
     * 设置Shell执行器
     * @param executor Shell执行器
     */
    public static void setExecutor(ShellExecutor executor) {
        ShellUtils.executor = executor;
    }

    /**
     * Shell是否可用
     * @return 否可用
     */
    public static boolean isAvailable() {
        if (executor == null) {
            return false;
        }

        return executor.isReady();
    }

    /**
     * Shell执行指令
     * @param command 指令
     * @return 控制台输出
     */
    public static String executeCommand(final String command) {
        if (executor == null || !isAvailable() || TextUtils.isEmpty(command)) {
            return null;
        }

        return executor.execute(command);
    }

    /**
     * 向文件中写入数据
     * @param path 文件路径
     * @param data 数据
     */
    public static void writeToFile(final String path, final String data) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(data)) {
            return;
        }

        ShellUtils.executeCommand(String.format("echo \"%s\" > %s", escapeDoubleQuoted(data), quotePath(path)));
    }

    // 转义双引号内对Shell有特殊含义的字符
    private static String escapeDoubleQuoted(final String text) {
        // Backslashes are doubled first, so the backslashes added before quotes, $ and backticks
        // are not doubled again.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    // 用单引号包裹路径，避免被Shell解析
    private static String quotePath(final String path) {
        // Each embedded single quote becomes '\'' so the path O'Brien turns into 'O'\''Brien'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    // Shell执行器
    private static ShellExecutor executor;

    // Shell执行器接口
    public interface ShellExecutor {
        public boolean isReady();
        public String execute(String command);
    }
}

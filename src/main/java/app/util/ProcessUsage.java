package app.util;

/**
 * One row of `top`: a package's process and its CPU share in percent.
 */
public class ProcessUsage {
    public String packageName;
    public int pid;
    /**
     * A whole percent; e.g. 12 means 12%.
     */
    public int cpuPercent;

    public ProcessUsage(String packageName, int pid, int cpuPercent) {
        this.packageName = packageName;
        this.pid = pid;
        this.cpuPercent = cpuPercent;
    }
}

/*
 * Read-only snapshot of two readings, a recent-clean flag and the process list produced by
 * startCooling.
 */
package app.util;

import java.util.List;

public class MemoryStatus {
    private double appMemory;
    private double cacheMemory;
    private boolean recentlyCleaned = false;
    private List<ProcessInfo> processes;

    public MemoryStatus(double memory, double temperatureDrop, boolean cleaned, List<ProcessInfo> processes) {
        this.appMemory = memory;
        this.cacheMemory = temperatureDrop;
        this.processes = processes;
        this.recentlyCleaned = cleaned;
    }

    public int getMemory() {
        // For example, readings of 40.5 and 3.2 give 40 when recentlyCleaned and 43 otherwise,
        // each truncated to int.
        if (recentlyCleaned) {
            return (int)appMemory;
        }
        return (int)(cacheMemory + appMemory);
    }

    public List<ProcessInfo> getProcesses() {
        return processes;
    }
}

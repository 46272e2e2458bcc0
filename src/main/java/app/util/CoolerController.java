/*
 * Declares the contract for a cooling run over a list of processes. Callers set the items, the
 * selection and the options, start cooling, and then follow progress and the final MemoryStatus
 * through CoolerListener callbacks or through the state, progress and result getters.
 */
package app.util;

import java.util.List;

public interface CoolerController
{

    /**
     * Values returned by getState.
     */
    int STATE_IDLE = 0;
    int STATE_RUNNING = 1;
    int STATE_COOLING = 2;
    int STATE_DONE = 3;

    MemoryStatus startCooling(boolean isForce, boolean stopOnResult);

    void setAppItems(List<ProcessInfo> appItems);

    void setSelectedAppItems(List<ProcessInfo> appItems);

    void setCoolingOptions(boolean isForce, boolean stopOnResult);

    void addListener(CoolerListener listener);

    void removeListener(CoolerListener listener);

    int getState();

    boolean isCooling();

    int getProgress();

    int getResultCode();

    public interface CoolerListener
    {
        void onProgress(double current, double total);

        void onResult(MemoryStatus status);
    }

}

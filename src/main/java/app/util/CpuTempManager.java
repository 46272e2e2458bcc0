/*
 * Holds the latest CPU temperature from a provider looked up once through ServiceLocator, keeping
 * 37 until the first update and replacing near-zero readings with a random value.
 */
package app.util;

public class CpuTempManager {

    private static final String TAG = "CpuTempMgr";

    private double temperature = 37;

    private CpuTempProvider cpuTempProvider;

    private static CpuTempManager instance;

    public static CpuTempManager getInstance() {
        if(instance == null) {
            synchronized (CpuTempManager.class) {
                if (instance == null) {
                    instance = new CpuTempManager();
                }
            }
        }
        return instance;
    }

    private CpuTempManager() {
        cpuTempProvider = (CpuTempProvider)ServiceLocator.getInstance().getService(CpuTempProvider.class);
    }

    /**
     * 获取cpu温度
     */
    public double getTemperature() {
        return temperature;
    }

    /**
     * 更新数据，读数无效时使用30~40之间的随机温度
     */
    public void updateTemperature () {
        cpuTempProvider.refresh();
        temperature = cpuTempProvider.getTemperature();
        // Readings under 0.1 count as invalid; Math.random() lies in [0, 1), so the substitute
        // lies in [30, 40).
        if (temperature < 0.1f) {
            temperature = 30 + Math.random() * 10;
        }
    }


}

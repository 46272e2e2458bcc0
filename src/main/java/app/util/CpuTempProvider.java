package app.util;

/**
 * The CPU temperature service: reads the sensor through SystemMonitor and records each reading in
 * TemperatureHistory. The drop is how far the reading stands above the recent low, the heat that
 * cooling down can take off.
 */
public class CpuTempProvider implements SingletonService {

    private double temperature;

    public synchronized void refresh() {
        temperature = SystemMonitor.getInstance().getCpuTemperature();
        // Every refresh adds a history sample, so calling update more often adds more samples.
        TemperatureHistory.getInstance().addSample(temperature);
    }

    public void update() {
        refresh();
    }

    public synchronized double getTemperature() {
        return temperature;
    }

    public synchronized double getTemperatureDrop() {
        // Clamped at 0, e.g. a 45.0 reading over a 41.5 low gives 3.5, and a reading below the low
        // gives 0.
        return Math.max(0, temperature - TemperatureHistory.getInstance().getMinRecentTemperature());
    }
}

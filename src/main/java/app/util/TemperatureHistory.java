/*
 * Keeps a rolling history of CPU temperature samples in a shared, eagerly created instance seeded
 * from SystemMonitor, and derives the latest value, the mean, and the last seven samples with
 * their minimum and maximum.
 */
package app.util;

import java.util.LinkedList;
import java.util.List;

/**
 * 散热记录
 */

public class TemperatureHistory {

    private static TemperatureHistory INSTANCE = new TemperatureHistory();

    LinkedList<Double> history = new LinkedList<>();

    public static TemperatureHistory getInstance(){
        return INSTANCE;
    }

    private TemperatureHistory(){

        /* 初始化 */
        double current = SystemMonitor.getInstance().getCpuTemperature();
        for(int i = 0; i < 7 ; i ++){
            // Seeded with 7 copies of the current reading, so the history has at least 7 entries
            // from the start.
            history.add(current);
        }
    }

    /**
     * get recent temperatures for drawing the curve
     */
    public List<Double> getRecentTemperatures(){

        if(history.size() >= 7){
            // Returns a view backed by history, not a copy; adding a sample while a caller still
            // uses the view makes it throw ConcurrentModificationException.
            return history.subList(history.size() - 7 , history.size());
        }else {
            return history;
        }

    }

    public double getLatestTemperature(){
        // Within this class history starts with seven entries and only shrinks right before an
        // add, so this never sees an empty list.
        return history.get(history.size() - 1);
    }

    /**
     * 添加一个采样，超过3600个时移除最旧的数据
     */
    public void addSample(Double temp) {
        // The poll happens only above 3600 and is followed by an add, so the size peaks at 3601:
        // at 3600 nothing is removed and the add makes 3601.
        if(history.size() > 3600) {
            history.poll();
        }
        history.add(temp);
    }

    //计算平均温度
    public double getAverageTemperature() {
        double sum = 0;
        for (Double v : history) {
            sum += v;
        }
        return sum/history.size();
    }

    public float getMaxRecentTemperature(){

        if(history.size() >= 7){

            List<Double> subList = history.subList(history.size() - 7 , history.size());
            Double max = subList.get(0);

            for(Double item : subList){
                if(max < item){
                    max = item;
                }
            }

            return max.floatValue();
        }else {
            // With fewer than seven samples both range getters return a fixed 40 instead of
            // scanning.
            return 40;
        }
    }

    public float getMinRecentTemperature(){
        if(history.size() >= 7){

            List<Double> subList = history.subList(history.size() - 7 , history.size());
            Double min = subList.get(0);

            for(Double item : subList){
                if(min > item){
                    min = item;
                }
            }

            return min.floatValue();
        }else {
            return 40;
        }
    }
}

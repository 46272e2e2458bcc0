/*
 * Holds a single int, starting at 0, in one eagerly created shared instance with a plain getter
 * and setter.
 */
package app.util;

public class ValueHolder {

    private static ValueHolder INSTANCE = new ValueHolder();

    int value = 0;

    public static ValueHolder getInstance(){
        return INSTANCE;
    }

    public int getValue(){
        return value;

    }

    public void setValue(int value){
        this.value = value;
    }

    private ValueHolder(){

    }
}

/*
 * State constants together with a getter, a setter and a selectability check.
 */
package app.util;

public interface ProcessStateHolder {
    int STATE_DEFAULT = 0;
    int STATE_SELECTED = 2;
    int STATE_KILLED = 9;

    int getState();

    void setState(int value);

    boolean isSelectable();
}

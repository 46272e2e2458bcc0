/*
 * A nested trash group that adds a public expanded flag for display.
 */
package app.util;

/**
 * 抽象的垃圾分组.
 */
public abstract class SubTrashGroup extends TrashGroup {

    public boolean expanded;

    SubTrashGroup(TrashGroup parent) {
        super(parent);
    }
}

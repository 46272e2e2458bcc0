/*
 * An ApkInfo that groups TrashEntry items under a title, a summary and a level, which defaults to
 * 0; it starts unselected.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class TrashGroup2 extends ApkInfo {

    public String title;

    public String summary;

    public int level = 0;

    public List<TrashEntry> entries = new ArrayList<TrashEntry>();

    public TrashGroup2() {
        selected = false;
    }
}

/*
 * Holds one cloud-supplied trash record: its id, timing, path, text for install and uninstall,
 * suggestions, list and type, and the packages it covers. toString flattens everything into a
 * single string for display or logging.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class CloudTrashItem {

    /**
     * The id stays "-1" until a record assigns a real one.
     */
    public String id = "-1";
    public long updateTime;
    public String path;
    public int versionCode;
    public String title;
    public String description;
    public long totalSize;

    public String installDescription;
    public String uninstallDescription;

    public List<PackageInfo2> packageInfos = new ArrayList<CloudTrashItem.PackageInfo2>();

    public int uninstallSuggestion;
    public int installSuggestion;
    public int listId;

    public int type;

    /**
     * PackageInfo2 is a non-static inner class, so each instance needs an enclosing
     * CloudTrashItem.
     */
    public class PackageInfo2 {
        public String packageName;
        public String appName;
    }

    /**
     * Lets outside code create a PackageInfo2 bound to this item without writing the qualified
     * "item.new" syntax.
     */
    public PackageInfo2 newPackageInfo() {
        return new PackageInfo2();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each package becomes "[appName,packageName]"; for example two entries give "[A,a][B,b]",
        // and an empty list gives an empty string.
        for (int i = 0; i < packageInfos.size(); i++) {
            StringBuffer str = new StringBuffer("[");
            PackageInfo2 pa = packageInfos.get(i);
            sb.append(str.append(pa.appName).append("," + pa.packageName).append("]"));
        }
        return "id = " + id + ",update time = " + updateTime
                + ",path = " + path + ",desc = " + description
                + ", instSugg = " + installSuggestion + ",instDesc = " + installDescription
                + "uninSugg = " + uninstallSuggestion + "uninDesc = " + uninstallDescription
                + " , type = " + type + "lid = " + listId + ",pkginfo = " + sb;
    }
}

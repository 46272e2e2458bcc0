/*
 * Copies the given package names into a set. It then reports a TrashPackage as a match when any
 * name split from it is in that set. TrashPackage.listFromCursor drops every row this filter
 * accepts.
 */
package app.util;

import java.util.HashSet;

public class PackageExcludeFilter implements Filter<TrashPackage> {
    private HashSet<String> excludedPackages;

    public PackageExcludeFilter(Iterable<String> paths) {
        HashSet<String> exPkg = new HashSet<String>();
        for (String exclude : paths) {
            exPkg.add(exclude);
        }
        excludedPackages = exPkg;
    }

    @Override
    public boolean accept(TrashPackage tp) {
        // A package string such as "a+b" is checked name by name, and one hit is enough to return
        // true.
        String[] pkgs = tp.splitPackageNames();
        for (String pkg : pkgs) {
            if (excludedPackages.contains(pkg)) {
                return true;
            }
        }
        return false;
    }
}

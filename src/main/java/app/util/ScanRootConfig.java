package app.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots that the cache-folder walk starts from: the mounted volumes that exist.
 */
public class ScanRootConfig {
    private final Context context;

    public ScanRootConfig(Context context) {
        this.context = context;
    }

    public List<String> getRootPaths() {
        List<String> roots = new ArrayList<String>();
        // Null is allowed here and handled below.
        String[] paths = TrashUtils.getStoragePaths(context);
        if (paths != null) {
            for (String p : paths) {
                // Missing or non-directory paths are dropped. The rest are made absolute so roots
                // share one form.
                if (p != null && new File(p).isDirectory()) roots.add(new File(p).getAbsolutePath());
            }
        }
        return roots;
    }
}

/*
 * Walks the folder tree under a root one level per label segment, treating each segment as a regex
 * for a folder name, and records in each holder the folders where all of its segments matched.
 * visit adds a folder's file count and byte size to a holder.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches rule holders' label segments (regexes) against the folders under a root.
 */
public final class FileStats {
    private FileStats() {
    }

    /**
     * Adds every folder that matches all segments of a holder's label to its pkgNames.
     */
    public static void record(File root, List<TrashItemHolder> holders, int depth) {
        Map<String, List<TrashItemHolder>> groups = new HashMap<String, List<TrashItemHolder>>();
        for (TrashItemHolder holder : holders) {
            if (holder.paths == null) {
                String label = holder.item.label;
                // Dropping a leading slash keeps split from producing an empty first segment; the
                // split is cached in holder.paths for the deeper calls.
                if (label.startsWith("/")) label = label.substring(1);
                holder.paths = label.split("/");
            }
            // All segments are consumed, so root is a full match. For the label "/a/b", a folder
            // named a at depth 0 and then b inside it at depth 1 reach depth 2 here.
            if (holder.paths.length <= depth) {
                holder.pkgNames.add(root.getAbsolutePath());
            } else {
                List<TrashItemHolder> bucket = groups.get(holder.paths[depth]);
                if (bucket == null) {
                    bucket = new ArrayList<TrashItemHolder>();
                    groups.put(holder.paths[depth], bucket);
                }
                bucket.add(holder);
            }
        }
        String[] children = TrashUtils.listSubDirs(root);
        if (children == null) return;
        for (String child : children) {
            List<TrashItemHolder> matched = new ArrayList<TrashItemHolder>();
            for (Map.Entry<String, List<TrashItemHolder>> e : groups.entrySet()) {
                Pattern p;
                try {
                    p = Pattern.compile(e.getKey());
                } catch (PatternSyntaxException ex) {
                    throw new IllegalArgumentException("z.m:\"" + e.getKey() + "\".");
                }
                if (p.matcher(child).matches()) matched.addAll(e.getValue());
            }
            // Only the holders whose segment matched this child descend, with the next segment
            // index.
            if (!matched.isEmpty()) record(new File(root, child), matched, depth + 1);
        }
    }

    /**
     * Adds the file's count to holder.time and its byte size to holder.size.
     */
    public static void visit(File file, TrashItemHolder holder) {
        long[] stats = TrashUtils.getFileStats(file, 3);
        holder.time += stats[0];
        holder.size += stats[1];
    }
}

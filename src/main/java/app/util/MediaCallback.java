/*
 * Receives image-scan events from MediaStoreHelper: an empty result, each found image, the total
 * bytes and the album groups.
 */
package app.util;

import java.util.List;

public interface MediaCallback {

    public void onQueryEmpty();

    public void onImageFound(int index, int count, String path);

    public void onQueryTotal(long total);

    public void onAlbumsLoaded(List<TrashGroup2> albums);
}

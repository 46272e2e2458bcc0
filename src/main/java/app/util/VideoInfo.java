package app.util;

/**
 * A video from MediaStore; id is its _ID, duration is "hh:mm:ss".
 */
public class VideoInfo extends ApkInfo {
    public String name, duration, title;
    public long id;
    /**
     * count and enabled are plain fields: nothing in this class sets or checks them.
     */
    public int count;
    public boolean enabled;
}

package app.util;

public class MediaTypes {

    public final static String VIDEO = "video";
    public final static String IMAGE = "image";

   /**
    * This returns a full MIME type such as "video/mp4", or "" when the type is unknown.
    */
   public static String getMediaCategory(String fileName) {
       return MimeTypes.getInstance().lookupMimeType(fileName);
   }
}

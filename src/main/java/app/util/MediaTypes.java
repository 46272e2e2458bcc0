package app.util;

public class MediaTypes {

    public final static String VIDEO = "video";
    public final static String IMAGE = "image";

   /**
    * This returns the media category of the MIME type, such as "video" for "video/mp4", or "" when the type is unknown.
    */
   public static String getMediaCategory(String fileName) {
       String mimeType = MimeTypes.getInstance().lookupMimeType(fileName);
       int slash = mimeType.indexOf('/');
       return slash < 0 ? mimeType : mimeType.substring(0, slash);
   }
}

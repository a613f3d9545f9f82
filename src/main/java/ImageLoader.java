import javax.microedition.lcdui.Image;

/**
 * Loads images from the class path; a missing image is logged and comes back as null.
 */
public final class ImageLoader {

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Image not loaded: " + path + " " + e);
            return null;
        }
    }
}

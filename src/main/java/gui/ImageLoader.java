package gui;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * takes care of loading images in the size variant that fits the heights the
 * system provides.
 */
final class ImageLoader {

    /** contains the heights for list elements, choice group elements and alerts */
    private int[] imageHeights = new int[3];

    /**
     * sets up an image loader for the given display.
     * 
     * @param display
     *            the display that the images should be painted on.
     */
    protected ImageLoader(final Display display) {

        // get the ideal dimensions of various images
        imageHeights[0] = display.getBestImageHeight(Display.LIST_ELEMENT);
        // The indices 0, 1 and 2 are the size values accepted by loadScaledImage.
        imageHeights[1] = display.getBestImageHeight(Display.CHOICE_GROUP_ELEMENT);
        imageHeights[2] = display.getBestImageHeight(Display.ALERT);
    }

    /**
     * loads the 12 or 16 pixel variant of the given picture, depending on the
     * given dimension.
     * 
     * @param picturename
     *            the name of the picture.
     * @param dimension
     *            the desired dimension/height in pixels (without extra space
     *            for image borders).
     * @return the loaded picture, or null if it could not be read.
     */
    private static Image loadImage(final String picturename,
            final int dimension) {
        // Heights from 1 to 15 load the "_12.png" variant, and anything else, including 0, loads
        // "_16.png". For example, "/help" at 14 loads "/help_12.png".
        Image picture = null;
        String realname;

        // find out wether it's small or medium sized
        if (dimension > 0 && dimension < 16) {
            // small icon
            realname = picturename + "_12.png";
        } else {
            // medium or large icon
            realname = picturename + "_16.png";
        }

        // try to read the file
        try {
            // A missing resource ends in null, not an exception.
            picture = Image.createImage(realname);
        } catch (IOException e) {
            // reading failed, null is returned
            e.printStackTrace();
        }

        return picture;
    }

    /**
     * loads a scaled image according to the given size.
     * 
     * @param picturename
     *            the name of the image.
     * @param size
     *            0 for list elements, 1 for choice group elements, 2 for
     *            alerts
     * @return the loaded image
     */
    protected final Image loadScaledImage(final String picturename, final byte
            size) {
        // Any size above 2 is outside imageHeights and throws.
        return ImageLoader.loadImage(picturename, imageHeights[size]);
    }

    /**
     * Creates an image from raw data in the given path.
     * @param path the path; has to start with "/" like in ClassLoader.getResourceAsStream
     * @return Image created from the data, or <code>null</code> on failure
     * @see Image#createImage(java.lang.String)
     */
    protected static final Image loadImage(final String path) {
        try {
            // Any IOException is printed and turned into null, so callers must handle a null
            // image.
            return Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

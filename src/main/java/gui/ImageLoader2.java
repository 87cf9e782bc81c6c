package gui;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ImageLoader2 {
    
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

/*
 * Loads images from resources and cuts strips and grids into frames. Each method catches
 * IOException and returns what it has, so callers may receive null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static Image loadImage(String name) {
        Image img = null;

        try {
            img = Image.createImage(name);
        } catch (IOException e) {
            // On failure the name is printed and null is returned.
            System.out.println(name + "错误," + "附图失败");
        }

        return img;
    }

    public static Image[] splitImageRow(String name, int imgWidth, int imgHeight, int count) {
        Image source = null;
        Image[] result = new Image[10];
        int sourceWidth = 0;
        int sourceHeight = 0;

        try {
            source = Image.createImage(name);
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();
            // The size and count arguments are overwritten: the image is always cut into ten equal
            // frames at full height, so a 200 by 20 image gives ten 20 by 20 frames.
            imgWidth = sourceWidth / 10;
            imgHeight = sourceHeight;

            for (count = 0; count < 10; ++count) {
                result[count] = Image.createImage(source, imgWidth * (count % 10), imgHeight * (count / 10), imgWidth, imgHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
            }
        } catch (IOException e) {}

        return result;
    }

    public static Image[] splitImageGrid(String name, int width, int total) {
        Image source = null;
        Image[] result = new Image[total];
        int imgCount = 0;
        
        try {
            source = Image.createImage(name);
            // Cuts 16-pixel tiles row by row, ignoring width and stopping at total. A 64 by 32
            // image with total 6 yields a first row of 4 tiles and then 2 from the next row.
            int columns = source.getWidth() / 16;
            int rows = source.getHeight() / 16;

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                    if (imgCount < total) {
                        result[imgCount] = Image.createImage(source, col << 4, row << 4, 16, 16, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                        ++imgCount;
                    }
                }
            }
        } catch (IOException e) {}

        return result;
    }
}

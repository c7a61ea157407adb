/*
 * Loads each .sprite file the game ships with the engine's own Sprite reader and checks it against
 * its png, which it reads with ImageIO. It takes the files from four resource folders and from
 * each quoted "/dir/name.sprite" path in the game's source. Each frame rectangle must fit inside
 * the image, and each action entry must name an existing frame.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every .sprite file the game ships loads through Sprite, and its frames lie inside its image. */
public class SpriteDataTest {

    private static void check(File data, File png) throws Exception {
        assertTrue(data + " is missing", data.exists());
        // Builds the resource path the game uses: the folder name plus the file name, for example
        // /ui/name.sprite.
        String path = "/" + data.getParentFile().getName() + "/" + data.getName();
        assertTrue(png + " is missing", png.exists());
        BufferedImage image = ImageIO.read(png);
        Sprite s = new Sprite(path, (Image) null);
        // Each frame is {x, y, width, height}; a frame at x 10 with width 20 needs an image at
        // least 30 px wide.
        short[][] frames = (short[][]) field(s, "frames");
        short[][] actions = (short[][]) field(s, "actions");
        assertTrue(path + " has no action", actions.length > 0);
        for (int i = 0; i < frames.length; i++) {
            short[] f = frames[i];
            assertTrue(path + " frame " + i + " lies outside " + png.getName(),
                    f[0] >= 0 && f[1] >= 0 && f[0] + f[2] <= image.getWidth() && f[1] + f[3] <= image.getHeight());
        }
        for (int a = 0; a < actions.length; a++) {
            for (int k = 0; k < actions[a].length; k++) {
                // Only the upper bound is checked: each entry must be below the frame count.
                assertTrue(path + " action " + a + " names no frame", actions[a][k] < frames.length);
            }
        }
    }

    /**
     * Reads a private Sprite field by its name, so renaming frames or actions breaks this test.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = Sprite.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void everySpriteLoadsWithinItsImage() throws Exception {
        int count = 0;
        for (String dir : new String[] { "spritex", "menu", "ui", "image" }) {
            File[] files = new File("src/main/resources/" + dir).listFiles();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(".sprite")) {
                    // Pairs each .sprite file with the png of the same name in the same folder.
                    check(files[i], new File(files[i].getParent(), name.replace(".sprite", ".png")));
                    count++;
                }
            }
        }
        // Every .sprite path the code names exists.
        File[] code = new File("src/main/java/unnamed").listFiles();
        for (int i = 0; i < code.length; i++) {
            // Matches only two-part paths made of word characters, so "/ui/name.sprite" gives
            // /ui/name, but deeper paths are not caught.
            Matcher m = Pattern.compile("\"(/\\w+/\\w+)\\.sprite\"").matcher(new String(Files.readAllBytes(code[i].toPath()), "UTF-8"));
            while (m.find()) {
                check(new File("src/main/resources" + m.group(1) + ".sprite"), new File("src/main/resources" + m.group(1) + ".png"));
            }
        }
        // BattleScene draws n1's frames from np1.png.
        check(new File("src/main/resources/spritex/n1.sprite"), new File("src/main/resources/spritex/np1.png"));
        // Counts only the folder files, not the paths found in the source.
        assertTrue(count >= 30);
    }
}

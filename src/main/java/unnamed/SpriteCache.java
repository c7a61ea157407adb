/*
 * Keeps actor images in static fields, loading each from a fixed resource path the first time it
 * is asked for. Each image getter checks its field for null, loads through ImageLoader and returns
 * the same Image on later calls. Each path getter returns the sprite description file that callers
 * pair with the matching image, as Boss3 pairs getN3Path with getN3Image. releaseImages nulls the
 * fields it lists, so the next call to one of those getters loads the image again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteCache {
    /**
     * Image fields are null until their getter first runs, and null again after releaseImages.
     */
    private static Image bloodImage;
    private static Image n1Image;
    private static Image n2Image;
    private static Image n3Image;
    private static Image boss1Image;
    private static Image boss2Image;
    private static Image boss3Image;
    private static Image boss11Image;
    private static Image bulletImage;
    private static Image enBoomImage;
    private static Image boomImage;
    private static Image[] trailImages;
    private static Image npc1Image;

    /**
     * Sprite description paths; each matches the .png that the getter of the same name loads.
     */
    private static String bloodPath = "/spritex/blood.sprite";
    private static String n1Path = "/spritex/n1.sprite";
    private static String n2Path = "/spritex/n2.sprite";
    private static String n3Path = "/spritex/n3.sprite";
    private static String boss1Path = "/spritex/boss1.sprite";
    private static String boss2Path = "/spritex/boss2.sprite";
    private static String boss3Path = "/spritex/boss3.sprite";
    private static String boss11Path = "/spritex/boss11.sprite";
    private static String npc1Path = "/spritex/npc_1.sprite";

    public static Image getBloodImage() {
        // If ImageLoader returns null, the field stays null and the next call tries again.
        if (bloodImage == null) {
            bloodImage = ImageLoader.loadImage("/spritex/blood.png");
        }
        return bloodImage;
    }

    public static Image getN1Image() {
        if (n1Image == null) {
            n1Image = ImageLoader.loadImage("/spritex/n1.png");
        }
        return n1Image;
    }

    public static Image getN2Image() {
        if (n2Image == null) {
            n2Image = ImageLoader.loadImage("/spritex/n2.png");
        }
        return n2Image;
    }

    public static Image getN3Image() {
        if (n3Image == null) {
            n3Image = ImageLoader.loadImage("/spritex/n3.png");
        }
        return n3Image;
    }

    public static Image getBoss1Image() {
        if (boss1Image == null) {
            boss1Image = ImageLoader.loadImage("/spritex/boss1.png");
        }
        return boss1Image;
    }

    public static Image getBoss2Image() {
        if (boss2Image == null) {
            boss2Image = ImageLoader.loadImage("/spritex/boss2.png");
        }
        return boss2Image;
    }

    public static Image getBoss3Image() {
        if (boss3Image == null) {
            boss3Image = ImageLoader.loadImage("/spritex/boss3.png");
        }
        return boss3Image;
    }

    public static Image getBoss11Image() {
        if (boss11Image == null) {
            boss11Image = ImageLoader.loadImage("/spritex/boss11.png");
        }
        return boss11Image;
    }

    public static Image getNpc1Image() {
        if (npc1Image == null) {
            npc1Image = ImageLoader.loadImage("/spritex/npc_1.png");
        }
        return npc1Image;
    }

    public static Image getBulletImage() {
        if (bulletImage == null) {
            bulletImage = ImageLoader.loadImage("/spritex/bullet.png");
        }
        return bulletImage;
    }

    public static Image getEnBoomImage() {
        if (enBoomImage == null) {
            enBoomImage = ImageLoader.loadImage("/spritex/en_boom.png");
        }
        return enBoomImage;
    }

    public static Image getBoomImage() {
        if (boomImage == null) {
            boomImage = ImageLoader.loadImage("/spritex/boom.png");
        }
        return boomImage;
    }

    public static Image[] getTrailImages() {
        if (trailImages == null) {
            // The array is created before its images load, so a slot that fails stays null and is
            // not retried while the array exists; Enemy skips the trail when slot 0 is null.
            trailImages = new Image[3];
            for (int i = 0; i < trailImages.length; i++) {
                // Loads hun_0 to hun_2; Enemy draws slot j at trail point j, with the newest point
                // at 0.
                trailImages[i] = ImageLoader.loadImage("/image/hun_" + i + ".png");
            }
        }
        return trailImages;
    }

    /**
     * Path getters return the same String on every call; nothing in this class reassigns these
     * fields.
     */
    public static String getBloodPath() { return bloodPath; }
    public static String getN1Path() { return n1Path; }
    public static String getN2Path() { return n2Path; }
    public static String getN3Path() { return n3Path; }
    public static String getBoss1Path() { return boss1Path; }
    public static String getBoss2Path() { return boss2Path; }
    public static String getBoss3Path() { return boss3Path; }
    public static String getBoss11Path() { return boss11Path; }
    public static String getNpc1Path() { return npc1Path; }

    /**
     * After this call, each getter it covers loads a fresh image the next time it runs; Images
     * already handed out stay usable by whoever holds them.
     */
    public static void releaseImages() {
        n1Image = null;
        n2Image = null;
        n3Image = null;
        boss1Image = null;
        boss2Image = null;
        boss3Image = null;
        boss11Image = null;
        bloodImage = null;
        npc1Image = null;
        boomImage = null;
        bulletImage = null;
        trailImages = null;
        System.out.println("所有角色图片释放");
    }
}

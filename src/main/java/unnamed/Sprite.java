package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture cut from one PNG, described by a .sprite data file.
 *
 * The .sprite file is UTF-8 text, one record a line; a line is a letter, a space and numbers
 * separated by ',' (any other line is a comment):
 * <pre>
 * f x,y,w,h,dx,dy,m     a frame: the image region x,y,w,h, drawn with its top-left corner at
 *                       dx,dy from the reference point, mirrored left to right when m is 1
 * b frame,box,x,y,w,h   a box of a frame, relative to the reference point: box 0 is the body,
 *                       box 1 the attack (given only on the frames that hit)
 * a i,j,k,...           an action: the frame indices it shows in order (a repeated index holds)
 * </pre>
 * Frames are numbered in the order of their f lines and actions in the order of their a lines.
 */
public class Sprite {
    private short[][] frames = new short[0][];
    private short[][][] boxes = new short[0][][];
    private short[][] actions = new short[0][];
    private Image image;
    private int sequence;
    private int frame;
    private int x;
    private int y;

    public Sprite(String dataPath, Image image) {
        this.image = image;
        String text = ResourceText.instance.readText(dataPath);
        if (text == null) {
            System.out.println(dataPath + "错误," + "附图失败");
            return;
        }
        String[] lines = ResourceText.split(text, "\n");
        int frameCount = 0;
        int actionCount = 0;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
            if (lines[i].startsWith("f ")) {
                frameCount++;
            } else if (lines[i].startsWith("a ")) {
                actionCount++;
            }
        }
        frames = new short[frameCount][];
        boxes = new short[frameCount][2][];
        actions = new short[actionCount][];
        frameCount = 0;
        actionCount = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() < 2 || lines[i].charAt(1) != ' ' || "fba".indexOf(lines[i].charAt(0)) < 0) {
                continue;
            }
            short[] v = numbers(lines[i].substring(2));
            switch (lines[i].charAt(0)) {
            case 'f':
                frames[frameCount++] = v;
                break;
            case 'b':
                boxes[v[0]][v[1]] = new short[] { v[2], v[3], v[4], v[5] };
                break;
            case 'a':
                actions[actionCount++] = v;
                break;
            }
        }
    }

    public Sprite(String dataPath, String pngPath) {
        this(dataPath, ImageLoader.loadImage(pngPath));
    }

    /** Shares the other sprite's data and image, with an action, frame and place of its own. */
    public Sprite(Sprite other) {
        frames = other.frames;
        boxes = other.boxes;
        actions = other.actions;
        image = other.image;
    }

    private static short[] numbers(String text) {
        String[] parts = ResourceText.split(text, ",");
        short[] v = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = Short.parseShort(parts[i].trim());
        }
        return v;
    }

    /** Selects an action and starts it at its first frame. */
    public void setSequence(int n) {
        sequence = n;
        frame = 0;
    }

    public int getSequence() {
        return sequence;
    }

    public void setFrame(int n) {
        frame = n;
    }

    /** The step within the current action. */
    public int getFrame() {
        return frame;
    }

    /** The length of the current action. */
    public int getFrameCount() {
        return sequence < actions.length ? actions[sequence].length : 0;
    }

    /** One step of the current action, back to the first after the last. */
    public void nextFrame() {
        if (++frame >= getFrameCount()) {
            frame = 0;
        }
    }

    /** The world position that collisions use. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    private int frameIndex() {
        return frame < getFrameCount() ? actions[sequence][frame] : -1;
    }

    /** Draws the current frame with its reference point at x, y; the position stays. */
    public void paint(Graphics g, int x, int y) {
        int f = frameIndex();
        if (f < 0 || image == null) {
            return;
        }
        short[] r = frames[f];
        g.drawRegion(image, r[0], r[1], r[2], r[3], r[6] == 1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + r[4], y + r[5], Graphics.TOP | Graphics.LEFT);
    }

    public void paint(Graphics g) {
        paint(g, x, y);
    }

    /**
     * Whether box otherBox of the other sprite's current frame overlaps box thisBox of this one's,
     * each placed at its sprite's position; false when either box is absent. mode is kept for the
     * callers: all of them compare the current frames.
     */
    public boolean collidesWith(Sprite other, int otherBox, int thisBox, int mode) {
        if (other == null) {
            return false;
        }
        short[] a = box(thisBox);
        short[] b = other.box(otherBox);
        if (a == null || b == null) {
            return false;
        }
        return MathUtil.rectsOverlap(x + a[0], y + a[1], a[2], a[3], other.x + b[0], other.y + b[1], b[2], b[3]);
    }

    private short[] box(int n) {
        int f = frameIndex();
        return f < 0 || n >= boxes[f].length ? null : boxes[f][n];
    }
}

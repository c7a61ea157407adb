package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Portraits for the dialogue boxes, by face id, and the two frames TextBox draws behind them.
 * MissionTalk names the faces a level's talks use with addFace, then loads them with loadFrames.
 */
public final class FaceImages {
    public static Image[] faces = new Image[0];
    public static Image leftFrame;
    public static Image rightFrame;

    public static void addFace(byte id) {
        if (id >= faces.length) {
            Image[] grown = new Image[id + 1];
            System.arraycopy(faces, 0, grown, 0, faces.length);
            faces = grown;
        }
        if (faces[id] == null) {
            faces[id] = ImageLoader.loadImage("/image/face_" + id + ".png");
        }
    }

    public static void loadFrames() {
        if (leftFrame == null) {
            leftFrame = ImageLoader.loadImage("/image/frame_l.png");
            rightFrame = ImageLoader.loadImage("/image/frame_r.png");
        }
    }

    public static void release() {
        faces = new Image[0];
        leftFrame = null;
        rightFrame = null;
    }
}

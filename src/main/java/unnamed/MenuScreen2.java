/*
 * Runs the sound on/off settings screen. It draws a tiled border, two buttons and a centred sprite
 * whose animation follows Config.musicVolume. A key press changes the flag and starts a transition
 * animation. Later paint calls advance that animation one frame each and, once it reaches its last
 * frame, settle on the steady on or off animation. When turning sound on, that is also the moment
 * the music for GameCanvas.prevScreenState is loaded and played. The screen therefore relies on
 * paint being called repeatedly after each key press.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

//音效设置页面
public final class MenuScreen2 {
    /**
     * Sequence 0 is the steady off look and 2 the steady on look, as the constructor picks them.
     * Sequences 1 and 3 are the turning-on and turning-off animations, and paint moves them on to
     * 2 and 0 when they end.
     */
    private Sprite soundSprite;
    /**
     * Slots 0 to 3 are the top-left, top-right, bottom-right and bottom-left corners. Slots 4 and
     * 5 are the top and bottom edge tiles, and 6 and 7 the left and right edge tiles, as paint
     * places them.
     */
    private Image[] borderImages;
    private Image soundText;
    private Image menuFrame;

    public MenuScreen2() {
        if (this.soundSprite == null) {
            this.soundSprite = new Sprite("/menu/sound.sprite", "/menu/sound.png");
        }
        // Config.musicVolume doubles as the music flag: 0 means off, and playMusicForScene sets it
        // to 66.
        if (Config.musicVolume == 0) {
            this.soundSprite.setSequence(0);
        } else {
            this.soundSprite.setSequence(2);
        }
        loadImages();
    }

    private void loadImages() {
        this.borderImages = new Image[8];

        int i;
        for (i = 0; i < this.borderImages.length; ++i) {
            // Loads /ui/k0.png to /ui/k7.png in order, so the file number equals the slot index
            // that paint uses.
            this.borderImages[i] = ImageLoader.loadImage(new StringBuffer().append("/ui/k").append(i).append(".png").toString());
        }

        this.menuFrame = ImageLoader.loadImage("/ui/menuk.png");
        this.soundText = ImageLoader.loadImage("/wenzi/wenzi_sound.png");
    }

    public final void paint(Graphics g) {
        int i;
        g.setColor(2307107);
        // A fixed rectangle, not scaled to the screen; the border tiles drawn next overlap its
        // edges.
        g.fillRect(11, 4, 223, 285);

        // Tiles step 17 px from x = 16. For example, a 240 px width gives 240 / 17 - 1 = 13 tiles,
        // the last starting at 16 + 12 * 17 = 220. The bottom row is anchored 28 px above the
        // screen bottom.
        for (i = 0; i < ScreenConfig.screenWidth / 17 - 1; ++i) {
            g.drawImage(this.borderImages[4], 16 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.borderImages[5], 16 + i * 17, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
        }

        // For example, a 320 px height gives 320 / 17 - 2 = 16 tiles per side, starting at y = 17,
        // with the last at 17 + 15 * 17 = 272.
        for (i = 0; i < ScreenConfig.screenHeight / 17 - 2; ++i) {
            g.drawImage(this.borderImages[6], 6, 17 + i * 17, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.borderImages[7], ScreenConfig.screenWidth, 17 + i * 17, Graphics.TOP | Graphics.RIGHT);
        }

        // Corners are drawn after the edge tiles, so they sit on top of any edge tile ends that
        // overlap them.
        g.drawImage(this.borderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.borderImages[1], ScreenConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(this.borderImages[2], ScreenConfig.screenWidth, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.borderImages[3], 2, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
        // The first button's byte argument follows the flag: 0 when off, 1 when on. The second
        // call always passes 2.
        if (Config.musicVolume == 0) {
            MenuScreen.drawButton(g, (byte) 0, 0);
        } else {
            MenuScreen.drawButton(g, (byte) 1, 0);
        }

        MenuScreen.drawButton(g, (byte) 2, 1);
        g.drawImage(this.menuFrame, ScreenConfig.centerX, ScreenConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.soundText, ScreenConfig.centerX, ScreenConfig.centerY - 1, Graphics.HCENTER | Graphics.VCENTER);
        if (this.soundSprite != null) {
            this.soundSprite.paint(g, ScreenConfig.centerX, ScreenConfig.centerY - 10);
            switch (this.soundSprite.getSequence()) {
                case 1:
                    // Waits until the last frame of the turn-on animation has been painted.
                    // playMusicForScene then sets musicVolume to 66 and loads the track before
                    // playMusic starts it.
                    if (this.soundSprite.getFrame() >= this.soundSprite.getFrameCount() - 1) {
                        playMusicForScene(GameCanvas.prevScreenState);
                        GameCanvas.instance.musicPlayer.playMusic();
                        this.setSpriteSequence(2);
                    }
                    break;
                case 3:
                    if (this.soundSprite.getFrame() >= this.soundSprite.getFrameCount() - 1) {
                        this.setSpriteSequence(0);
                    }
            }

            // Animation speed is tied to the paint rate, one frame per call, including on the call
            // that switched sequence.
            this.soundSprite.nextFrame();
        }

    }

    /**
     * -7 returns to the saved screen, and clearSettingsScreen runs after setScreen. -6, -5 and the
     * 5 key toggle the sound.
     */
    public final void onKeyPressed(int key) {
        switch (key) {
            case -7:
                GameCanvas.setScreen(GameCanvas.prevScreenState);
                GameCanvas.instance.clearSettingsScreen();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Turning off acts at once, clearing the flag and stopping music before animation
                // 3 plays.
                if (Config.musicVolume > 0) {
                    Config.musicVolume = 0;
                    GameCanvas.instance.musicPlayer.stopMusic();
                    this.setSpriteSequence(3);
                } else {
                    // Turning on only starts animation 1. musicVolume stays 0 until paint calls
                    // playMusicForScene at its end.
                    this.setSpriteSequence(1);
                }

                return;
            default:
                return;
        }

    }

    /**
     * Sets the flag before choosing a track. Scene ids 0, 1, 4, 5 and 6 load "menu", 7 loads "cg",
     * and any other id picks a track from MapRenderer.level.
     */
    public static void playMusicForScene(int sceneID) {
        Config.musicVolume = 66;
        switch (sceneID) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
                GameCanvas.instance.musicPlayer.loadMusic("menu");
                return;
            case 7:
                GameCanvas.instance.musicPlayer.loadMusic("cg");
                return;
            default:
                // Levels 1–3 load "1", 5–8 "2", 11–14 "3", 16–19 "4", 4, 9, 10 and 15 "boss", and
                // 20 "boss2". Any other level loads nothing, yet musicVolume has already been set
                // to 66.
                switch (MapRenderer.level) {
                    case 1:
                    case 2:
                    case 3:
                        GameCanvas.instance.musicPlayer.loadMusic("1");
                        return;
                    case 4:
                    case 9:
                    case 10:
                    case 15:
                        GameCanvas.instance.musicPlayer.loadMusic("boss");
                        return;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        GameCanvas.instance.musicPlayer.loadMusic("2");
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        GameCanvas.instance.musicPlayer.loadMusic("3");
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        GameCanvas.instance.musicPlayer.loadMusic("4");
                        return;
                    case 20:
                        GameCanvas.instance.musicPlayer.loadMusic("boss2");
                    default:
                }
        }
    }

    /**
     * Guards a null sprite, as paint also does.
     */
    private void setSpriteSequence(int sequence) {
        if (this.soundSprite != null) {
            this.soundSprite.setSequence(sequence);
        }

    }
}

/*
 * Shows two timed logo screens and then a sound prompt before handing control to the game. paint
 * runs the timeline: phases 0 and 1 fill a palette colour, draw the logo and count 62 paints
 * before loading the next logo, and phase 2 draws a framed prompt instead. onKey acts only in
 * phase 2. Key -6 starts the sound sprite's confirm animation, and paint turns its last frame into
 * music setup plus enterGame; key -7 calls enterGame at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class SplashScreen {
    private Image logoImage;
    private final int[] palette = new int[]{0xff9000, 0x423331, 0xff};
    /**
     * A byte counter, reset to 0 on every phase change, so it stays far below the byte limit.
     */
    private byte timer = 0;
    /**
     * 0 and 1 are logo screens; 2 is the sound prompt.
     */
    private byte phase = 0;
    private boolean finished = false;
    private Sprite soundSprite;
    private Image[] borderImages;
    private Image soundTextImage;
    private Image menuImage;

    public SplashScreen() {
        loadLogo(phase);
        loadImages();
    }

    private void loadImages() {
        if (soundSprite == null) {
            soundSprite = new Sprite("/menu/sound.sprite", "/menu/sound.png");
        }
        // Sequence 0 is the idle prompt; onKey(-6) switches to sequence 1.
        soundSprite.setSequence(0);

        // Slots 0 to 3 are corners, 4 and 5 the top and bottom edges, 6 and 7 the left and right
        // edges, as paint uses them.
        borderImages = new Image[8];
        for (int i = 0; i < borderImages.length; i++) {
            borderImages[i] = ImageLoader.loadImage("/ui/k" + i + ".png");
        }

        menuImage = ImageLoader.loadImage("/ui/menuk.png");
        soundTextImage = ImageLoader.loadImage("/wenzi/wenzi_sound.png");
    }

    public final void paint(Graphics g) {
        if (phase == 2) {
            g.setColor(0x233423);
            g.fillRect(11, 4, ScreenConfig.screenWidth - 17, ScreenConfig.screenHeight - 35);

            // Edge tiles are spaced 17 px apart. For a width of 240 this gives 240/17 - 1 = 13
            // tiles, at x = 16, 33, ... 220.
            for (int i = 0; i < ScreenConfig.screenWidth / 17 - 1; i += 1) {
                g.drawImage(borderImages[4], 16 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(borderImages[5], 16 + i * 17, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
            }
            // Side tiles start at y = 17. For a height of 320 this gives 320/17 - 2 = 16 tiles.
            for (int i = 0; i < ScreenConfig.screenHeight / 17 - 2; i += 1) {
                g.drawImage(borderImages[6], 6, 16 + i * 17 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawImage(borderImages[7], ScreenConfig.screenWidth, 16 + i * 17 + 1, Graphics.TOP | Graphics.RIGHT);
            }

            // Corners are drawn after the edges so they cover the tile ends.
            g.drawImage(borderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderImages[1], ScreenConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(borderImages[2], ScreenConfig.screenWidth, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(borderImages[3], 2, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);

            MenuScreen.drawButton(g, (byte) 0, 0);
            MenuScreen.drawButton(g, (byte) 1, 1);

            g.drawImage(menuImage, ScreenConfig.centerX, ScreenConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(soundTextImage, ScreenConfig.centerX, ScreenConfig.centerY - 1, Graphics.HCENTER | Graphics.VCENTER);

            if (soundSprite != null) {
                soundSprite.paint(g, ScreenConfig.centerX, ScreenConfig.centerY - 10);
                // The prompt's animation decides the exit. When sequence 1 ends, music is set to
                // volume 66 with track "cg" and the game starts; when sequence 3 ends, the game
                // starts without touching the music.
                switch (soundSprite.getSequence()) {
                    case 1:
                        if (soundSprite.getFrame() >= (soundSprite.getFrameCount() - 1)) {
                            Config.musicVolume = 66;
                            GameCanvas.instance.musicPlayer.closeMusic();
                            GameCanvas.instance.musicPlayer.loadMusic("cg");
                            enterGame();
                        }
                        break;
                    case 3:
                        if (soundSprite.getFrame() >= (soundSprite.getFrameCount() - 1)) {
                            enterGame();
                        }
                        break;
                }
                // The frame check comes before nextFrame, so enterGame runs in the same call that
                // draws the last frame.
                soundSprite.nextFrame();
            }
            return;
        }

        // palette is indexed by phase, so only its first two colours are used here.
        g.setColor(palette[phase]);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        g.drawImage(logoImage, ScreenConfig.centerX, ScreenConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);

        // timer is compared before it increments, so the logo is drawn while timer runs from 0 to
        // 61, which is 62 paints per logo.
        if (timer++ > 60) {
            if (phase < 3) {
                phase++;
                timer = 0;
                if (phase > 2) {
                    enterGame();
                    return;
                }
            }
            loadLogo(phase);
        }
    }

    public final void onKey(int key) {
        switch (key) {
            // Key -6 does not leave at once; it starts the confirm animation, and paint finishes
            // the exit.
            case -6:
                if (phase == 2) {
                    if (soundSprite != null) {
                        soundSprite.setSequence(1);
                    }
                    return;
                }
                break;
            // Key -7 leaves without changing the music.
            case -7:
                if (phase == 2) {
                    enterGame();
                    return;
                }
                break;
        }
    }

    private Image loadLogo(int type) {
        // The old image is dropped before loading, so only the new one stays referenced; a type
        // outside 0 to 2 leaves logoImage null.
        if (logoImage != null) {
            logoImage = null;
        }
        switch (type) {
            case 0:
                logoImage = ImageLoader.loadImage("/logo/logo0.png");
                break;
            case 1:
                logoImage = ImageLoader.loadImage("/logo/logo2.png");
                break;
            case 2:
                logoImage = ImageLoader.loadImage("/logo/logo.png");
                break;
        }
        return logoImage;
    }

    /**
     * Reached from three places: the timer, the end of the sound animation and key -7. It switches
     * to screen 7, starts the opening scene and clears the splash screen, in that order.
     */
    private static void enterGame() {
        GameCanvas.setScreen((byte) 7);
        GameCanvas.instance.playOpeningScene();
        GameCanvas.instance.clearSplashScreen();
    }
}

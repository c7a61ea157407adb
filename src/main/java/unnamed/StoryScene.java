/*
 * Plays story cutscenes. setStage picks a stage, loads its picture or pictures and first text into
 * the shared ScrollText, and rebuilds an opaque black overlay buffer for the top 119 rows. Each
 * paint call draws the bottom-right label, the scroll text and the picture. It then steps the
 * overlay alpha by 10 toward clear or black and draws the overlay last. When the text ends, it
 * leaves through GameCanvas to screen 1 or 2, and key -7 in onKeyPressed jumps straight to that
 * same exit. setStage must run before paint, because paint reads the pixels and background that
 * setStage sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

//CG/剧情动画
public final class StoryScene {
    /**
     * Starts at 0, which matches no case, so paint and onKeyPressed do nothing until setStage
     * picks a stage.
     */
    private byte stage = 0;
    /**
     * Used only while building pixels and set back to null straight after. The null check
     * therefore passes on every call, and each setStage rebuilds the overlay fully black.
     */
    private Image tempImage;
    /**
     * ARGB buffer, width × 119, drawn with alpha processing over the top of the screen. After
     * setup only the top alpha byte changes, while the colour bits stay black.
     */
    private int[] pixels;
    /**
     * Overlay opacity from 0 to 255: 255 hides the top rows behind black, 0 leaves the picture
     * fully visible.
     */
    private int alpha = 255;
    /**
     * Read once when the object is built, so a later change to screenWidth does not resize the
     * overlay.
     */
    private final int width = ScreenConfig.screenWidth;
    /**
     * Used only by stages -7 and -4 to step through their six parts, 0 to 5.
     */
    private int phase = 0;
    private Image background;
    private Image secondImage;

    /**
     * The only place pixels and background are set. Stage -6 just resets alpha and returns, so it
     * leaves the buffer and pictures as they were.
     */
    public final void setStage(byte newStage) {
        this.stage = newStage;
        // The overlay is rebuilt opaque below, so the fade starts again from 255.
        this.alpha = 255;
        switch (this.stage) {
            case -10:
                if (tempImage == null) {
                    tempImage = Image.createImage(this.width, 119);
                    Graphics graphics = tempImage.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, 119);
                    pixels = new int[this.width * 119];
                    // Reading the black image back gives every pixel 0xFF000000, so the buffer
                    // starts opaque, matching alpha 255.
                    tempImage.getRGB(pixels, 0, this.width, 0, 0, this.width, 119);
                    tempImage = null;
                }
                background = ImageLoader.loadImage("/cgImage/cg_5.png");
                // Every stage passes the same box values after the text, so the text sits in the
                // same place in all cutscenes.
                ScrollText.instance.wrapScrollText("      能源工厂在我们到来之前便已经被帝国军清空，我们中了帝国军的陷阱~而我们最后的机会，到达塞拉-玛斯的核心部分，解放能量.....", 20, 129, ScreenConfig.screenWidth - 40, 140);
                break;
            case -9:
                if (tempImage == null) {
                    tempImage = Image.createImage(this.width, 119);
                    Graphics graphics = tempImage.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, 119);
                    pixels = new int[this.width * 119];
                    tempImage.getRGB(pixels, 0, this.width, 0, 0, this.width, 119);
                    tempImage = null;
                }
                background = ImageLoader.loadImage("/cgImage/cg_4.png");
                ScrollText.instance.wrapScrollText("      达奇，我们失去了伟大的反抗军领袖，在议会的统一推举下奥利安成为了我们新的领袖。在奥利安的带领下，我们准备夺回塞拉-玛斯的能源工厂，但是一切会那么顺利吗.....", 20, 129, ScreenConfig.screenWidth - 40, 140);
                return;
            case -8:
                if (tempImage == null) {
                    tempImage = Image.createImage(this.width, 119);
                    Graphics graphics = tempImage.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, 119);
                    pixels = new int[this.width * 119];
                    tempImage.getRGB(pixels, 0, this.width, 0, 0, this.width, 119);
                    tempImage = null;
                }
                background = ImageLoader.loadImage("/cgImage/cg_3.png");
                ScrollText.instance.wrapScrollText("      凯恩城，帝国军的据点，广播讯号来自这里，我们决定混入凯恩城找到首领。", 20, 129, ScreenConfig.screenWidth - 40, 140);
                return;
            // -7 and -4 share this setup and the multi-part sequence in paint. phase restarts at
            // 0, and secondImage holds the second picture used from phase 2 on.
            case -7:
            case -4:
                if (tempImage == null) {
                    tempImage = Image.createImage(this.width, 119);
                    Graphics graphics = tempImage.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, 119);
                    pixels = new int[this.width * 119];
                    tempImage.getRGB(pixels, 0, this.width, 0, 0, this.width, 119);
                    tempImage = null;
                }
                background = ImageLoader.loadImage("/cgImage/cg_1.png");
                secondImage = ImageLoader.loadImage("/cgImage/cg_2.png");
                this.phase = 0;
                ScrollText.instance.wrapScrollText("      塞拉-玛斯星，我们的家，曾经也有繁荣和和平的时代。", 20, 129, ScreenConfig.screenWidth - 40, 140);
                return;
            case -6:
                return;
            case -5:
                if (tempImage == null) {
                    tempImage = Image.createImage(this.width, 119);
                    Graphics graphics = tempImage.getGraphics();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, 119);
                    pixels = new int[this.width * 119];
                    tempImage.getRGB(pixels, 0, this.width, 0, 0, this.width, 119);
                    tempImage = null;
                }
                ScrollText.instance.wrapScrollText("      我们来到了塞拉-玛斯的核心，可是一切已经太迟了，常年的战乱已经使塞拉-玛斯的能源即将枯竭，最后我们不得不做出一个艰难的决定，离开塞拉-玛斯，重新找寻一个可以生存的家，总有一天，塞拉-玛斯会再放光芒！！", 20, 129, ScreenConfig.screenWidth - 40, 140);
                background = ImageLoader.loadImage("/cgImage/cg_6.png");
                return;
            default:
                break;
        }
    }

    /**
     * Key -7 leaves early, matching the label drawn at the bottom right. -6 and other keys do
     * nothing. For -10, -9, -8 and -5 the key makes the same call as a finished text. For -7 the
     * key opens screen 2, as its finished sequence does.
     */
    public final void onKeyPressed(int key) {
        switch (this.stage) {
            case -10:
                switch (key) {
                    case -7:
                        finishIntro();
                        break;
                    case -6:
                        break;
                }
                return;
            case -9:
                switch (key) {
                    case -7:
                        returnToGame();
                        break;
                    case -6:
                        return;
                }
                return;
            case -8:
                switch (key) {
                    case -7:
                        advanceToGame();
                        break;
                    case -6:
                        return;
                }
                return;
            case -7:
                switch (key) {
                    case -7:
                        GameCanvas.instance.clearStoryScene();
                        GameCanvas.setScreen((byte) 2);
                        break;
                    case -6:
                        return;
                }
                return;
            // Stage -6 has no picture or text of its own in setStage or paint, but key -7 still
            // leaves to screen 1 from it.
            case -6:
                switch (key) {
                    case -7:
                        GameCanvas.instance.clearStoryScene();
                        GameCanvas.setScreen((byte) 1);
                        break;
                    case -6:
                        return;
                }
                return;
            case -5:
                switch (key) {
                    case -7:
                        returnToMenu();
                        break;
                    case -6:
                        return;
                }
                return;
            // Leaves to the menu, matching where phase 5 of stage -4 ends.
            case -4:
                switch (key) {
                    case -7:
                        advanceToMenu();
                        break;
                    case -6:
                        return;
                }
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        switch (this.stage) {
            case -10:
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                // The label sits 4 px in from the bottom-right corner.
                g.drawString("进入游戏", ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
                ScrollText.instance.drawScroll(g);
                // Starting from 255, each fade(-1) takes 10 off, so 25 steps reach 5 and the 26th
                // clamps to 0. The picture's top rows are therefore fully clear after 26 frames.
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                fade(-1);
                // The exit runs mid-frame, but the overlay below is still drawn on this call,
                // since pixels stays set.
                if (ScrollText.instance.isFinished()) {
                    finishIntro();
                }
                g.drawRGB(pixels, 0, this.width, 0, 0, this.width, 119, true);
                break;
            case -9:
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                g.drawString("进入游戏", ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
                ScrollText.instance.drawScroll(g);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                fade(-1);
                if (ScrollText.instance.isFinished()) {
                    returnToGame();
                }
                g.drawRGB(pixels, 0, this.width, 0, 0, this.width, 119, true);
                return;
            case -8:
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                g.drawString("进入游戏", ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
                ScrollText.instance.drawScroll(g);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                fade(-1);
                if (ScrollText.instance.isFinished()) {
                    advanceToGame();
                }
                g.drawRGB(pixels, 0, this.width, 0, 0, this.width, 119, true);
                return;
            case -7:
            case -4:
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                g.drawString("进入游戏", ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
                ScrollText.instance.drawScroll(g);
                // Phase 0 fades in under the first text. Phase 1 shows the second text, then fades
                // to black. Phase 2 fades in the second picture with the third text. Phase 3
                // shows the fourth text. Phase 4 fades to black. Phase 5 shows the last line, then
                // leaves.
                switch (this.phase) {
                    case 0:
                        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        fade(-1);
                        if (ScrollText.instance.isFinished()) {
                            this.phase = 1;
                            ScrollText.instance.wrapScrollText("      但是权利和荣誉改变了我们，往日的兄弟反目开始互相残杀，这使得我们的家园面目全非，走向毁灭。", 20, 129, ScreenConfig.screenWidth - 40, 140);
                        }
                        break;
                    case 1:
                        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // The fade to black waits for the text to end. It then climbs from 0 by 10
                        // per frame: 25 steps reach 250, and the clamp turns the next 260 into
                        // 255. That clamp is what lets the exact test below pass.
                        if (ScrollText.instance.isFinished()) {
                            fade(1);
                            if (this.alpha == 255) {
                                this.phase = 2;
                                ScrollText.instance.wrapScrollText("      保尔-塞拉的首都，帝国军已经占领了这里，夺回保尔，我们将有一线生机。", 20, 129, ScreenConfig.screenWidth - 40, 140);
                            }
                        }
                        break;
                    case 2:
                        // Phase 2 fades the second picture in while its text plays. It does not
                        // wait for the fade, so the text ending alone moves it to phase 3.
                        fade(-1);
                        g.drawImage(this.secondImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (ScrollText.instance.isFinished()) {
                            this.phase = 3;
                            ScrollText.instance.wrapScrollText("      但是我们反抗军不会放弃，我们必须捍卫我们的家园，如果我们失败......塞拉—玛斯将不复存在~", 20, 129, ScreenConfig.screenWidth - 40, 140);
                        }
                        break;
                    case 3:
                        g.drawImage(this.secondImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (ScrollText.instance.isFinished()) {
                            this.phase = 4;
                        }
                        break;
                    case 4:
                        // Phase 4 fades to black straight away, without waiting on any text.
                        fade(1);
                        g.drawImage(this.secondImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (this.alpha == 255) {
                            this.phase = 5;
                            ScrollText.instance.wrapScrollText("      反抗军的弟兄们，出发！！", 20, 129, ScreenConfig.screenWidth - 40, 140);
                        }
                        break;
                    case 5:
                        // Alpha is already 255 here, so fade(1) returns at once. No picture is
                        // drawn, and the black overlay stays over the top rows while the last line
                        // plays.
                        fade(1);
                        if (ScrollText.instance.isFinished()) {
                            // The new-game intro (-7) goes on into the game, -4 to the menu.
                            if (this.stage == -7) {
                                advanceToGame();
                            } else {
                                advanceToMenu();
                            }
                        }
                        break;
                }
                // Drawn after every phase so the overlay always sits above whichever picture was
                // drawn.
                g.drawRGB(pixels, 0, this.width, 0, 0, this.width, 119, true);
                return;
            case -6:
                return;
            case -5:
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                // Unlike the other stages, -5 shows a different label and draws its scroll text
                // after the picture. Its exit is screen 1.
                g.drawString("返回主菜单", ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, Graphics.BASELINE | Graphics.RIGHT);
                fade(-1);
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                ScrollText.instance.drawScroll(g);
                if (ScrollText.instance.isFinished()) {
                    returnToMenu();
                }
                g.drawRGB(pixels, 0, this.width, 0, 0, this.width, 119, true);
                return;
            default:
                return;
        }
    }

    /**
     * Direction -1 lowers alpha by 10 toward 0, and 1 raises it toward 255, clamping at either
     * end. Any other value does nothing. At a limit it returns before the pixel pass, so repeated
     * calls at the end cost nothing.
     */
    private void fade(int direction) {
        int i;
        switch (direction) {
            case -1:
                if (this.alpha == 0) {
                    return;
                }
                this.alpha -= 10;
                if (this.alpha < 0) {
                    this.alpha = 0;
                }
                for (i = 0; i < pixels.length; i++) {
                    // Keeps each pixel's colour bits and replaces its top byte. For example, alpha
                    // 5 turns black into 0x05000000, and alpha 255 gives 0xFF000000.
                    this.pixels[i] = (this.alpha << 24) | (this.pixels[i] & 0xFFFFFF);
                }
                return;
            case 1:
                if (this.alpha == 255) {
                    return;
                }
                this.alpha += 10;
                if (this.alpha > 255) {
                    this.alpha = 255;
                }
                for (i = 0; i < pixels.length; i++) {
                    this.pixels[i] = (this.alpha << 24) | (this.pixels[i] & 0xFFFFFF);
                }
                return;
        }
    }

    /**
     * Same effect as returnToMenu: both open screen 1 after clearStoryScene.
     */
    private static void advanceToMenu() {
        GameCanvas.instance.clearStoryScene();
        GameCanvas.setScreen((byte) 1);
    }

    private static void returnToMenu() {
        GameCanvas.instance.clearStoryScene();
        GameCanvas.setScreen((byte) 1);
    }

    /**
     * Same effect as returnToGame: both open screen 2 after clearStoryScene.
     */
    private static void advanceToGame() {
        GameCanvas.instance.clearStoryScene();
        GameCanvas.setScreen((byte) 2);
    }

    private static void returnToGame() {
        GameCanvas.instance.clearStoryScene();
        GameCanvas.setScreen((byte) 2);
    }

    /**
     * Used by stage -10 both when its text ends and on key -7. It sets MapRenderer.level to 16
     * before switching to screen 2 and GameScreen.state to -1 after. With level 16,
     * playMusicForScene picks track "4" for scenes outside its menu and cg ids.
     */
    private static void finishIntro() {
        GameCanvas.instance.clearStoryScene();
        MapRenderer.level = 16;
        GameCanvas.setScreen((byte) 2);
        GameScreen.state = -1;
    }
}

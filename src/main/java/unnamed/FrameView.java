/*
 * Draws a framed, paginated help screen and turns key presses into page changes or a return to the
 * previous screen. The constructor splits Config.helpText into pages on the shared
 * ScrollText.instance and loads eight border pieces and two header images. paint tiles the border,
 * draws the header and the current page with a page counter, and the static handleKey moves the
 * same ScrollText page index or leaves through GameCanvas. The constructor must run before paint
 * or handleKey, since both rely on the pages it prepares.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class FrameView {

    /**
     * Eight border pieces, /ui/k0.png to /ui/k7.png. paint uses 0 to 3 as the top-left, top-right,
     * bottom-right and bottom-left corners, 4 and 5 as top and bottom edge tiles, and 6 and 7 as
     * left and right edge tiles.
     */
    private Image[] frameImages;
    private Image titleImage;
    private Image menuImage;

    public FrameView() {
        ScrollText.instance.paginate(Config.helpText, 200, 220);
        loadImages();
    }

    private void loadImages() {
        frameImages = new Image[8];
        for (int i = 0; i < frameImages.length; i++) {
            frameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/ui/k").append(i).append(".png").toString());
        }
        menuImage = ImageLoader.loadImage("/ui/menuk.png");
        titleImage = ImageLoader.loadImage("/wenzi/sys_1.png");
    }

    public final void paint(Graphics g) {
        g.setColor(0x233423);
        g.fillRect(11, 4, 223, 285);
        // Edge tiles repeat every 17 pixels from x = 16. With a screen width of 240 that gives 240
        // / 17 − 1 = 13 tiles, the last at x = 220. The bottom row sits 28 pixels above the screen
        // bottom.
        for (int i = 0; i < ScreenConfig.screenWidth / 17 - 1; i++) {
            g.drawImage(this.frameImages[4], 16 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.frameImages[5], 16 + i * 17, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
        }
        for (int i = 0; i < ScreenConfig.screenHeight / 17 - 2; i++) {
            g.drawImage(this.frameImages[6], 6, 17 + i * 17, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.frameImages[7], ScreenConfig.screenWidth, 17 + i * 17, Graphics.TOP | Graphics.RIGHT);
        }
        // The corners are drawn after the edges so that they cover the ends of the tiled rows and
        // columns.
        g.drawImage(this.frameImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.frameImages[1], ScreenConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(this.frameImages[2], ScreenConfig.screenWidth, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.frameImages[3], 2, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
        MenuScreen.drawButton(g, (byte) 2, 1);
        g.drawImage(this.menuImage, ScreenConfig.centerX, 31, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.titleImage, ScreenConfig.centerX, 30, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xffffff);
        ScrollText.instance.drawPage(g, 20, 50);
        // Both the page index and the page count are shown plus one.
        g.drawString(new StringBuffer().append(ScrollText.instance.pageIndex + 1).append("/").append(ScrollText.instance.pageCount + 1).toString(), ScreenConfig.centerX, ScreenConfig.screenHeight - 5, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * -7 returns to the previous screen and clears the help screen; other keys do nothing.
     */
    public static void handleKey(int key) {
        // Up (−1 or 2) and down (−2 or 8) turn the shared ScrollText page. The other listed keys
        // are consumed with no effect.
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2: {
                ScrollText.instance.prevPage();
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                ScrollText.instance.nextPage();
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                return;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                return;
            }
            case -5:
            case Canvas.KEY_NUM5: {
                return;
            }
            case -6: {
                return;
            }
            case -7: {
                GameCanvas.setScreen(GameCanvas.prevScreenState);
                GameCanvas.instance.clearHelpScreen();
                return;
            }
            default:
                break;
        }
    }
}

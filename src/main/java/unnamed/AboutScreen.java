/*
 * Builds the about page: a dark panel edged with tiled border images and corners, a button, the
 * shared ScrollText pages with a page counter, and two header images. The constructor hands the
 * about text to the ScrollText singleton and loads the images, so paint relies on it having run.
 * The static handleKey pages that text up and down or returns to the screen saved in
 * GameCanvas.prevScreenState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class AboutScreen {
	private String aboutText = "<游戏名称>\n  变形机甲\n"
			+ "<开发商>\n  示例工作室\n"
			+ "<客服电话>\n  000-00000000\n"
			+ "<客服邮箱>\n  support@studio.example";
	
	private Image[] borderTiles;	//边框
	private Image titleImage;		//标题
	private Image menuImage;

	public AboutScreen() {
		// The text area is 200x200 at (20,60). ScrollText.instance is shared, so building this
		// screen replaces whatever text it held before.
		ScrollText.instance.setTextArea(aboutText, 20, 60, 200, 200);

		loadImages();
	}
	
	public final void paint(Graphics g) {
		//绘制界面
		g.setColor(0x233423);
		g.fillRect(11, 4, 223, 285);

		// Top and bottom edges are tiled 17 pixels apart from x=16. A width of 240 gives 240/17-1
		// = 13 tiles. The bottom row is anchored 28 pixels above the screen bottom.
		for (int i = 0; i<  ScreenConfig.screenWidth / 17 - 1; i ++) {
			g.drawImage(borderTiles[4], 16 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(borderTiles[5], 16 + i * 17, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
		}

		// Side edges use the same 17-pixel step from y=17. A height of 320 gives 320/17-2 = 16
		// tiles per side.
		for (int i = 0; i<  ScreenConfig.screenHeight / 17 - 2; i++) {
			g.drawImage(borderTiles[6], 6, 17 + i * 17, Graphics.TOP | Graphics.LEFT);
			g.drawImage(borderTiles[7],  ScreenConfig.screenWidth, 17 + i * 17, Graphics.TOP | Graphics.RIGHT);
		}
		// Corners are drawn after the edges so they cover the ends of the edge tiles.
		g.drawImage(borderTiles[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderTiles[1],  ScreenConfig.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(borderTiles[2],  ScreenConfig.screenWidth, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(borderTiles[3], 2, ScreenConfig.screenHeight - 28, Graphics.BOTTOM | Graphics.LEFT);
		
		MenuScreen.drawButton(g, (byte) 2, 1);
		
		ScrollText.instance.draw(g);
		// Both values are shown plus one, so pageCount acts as the last zero-based index:
		// pageIndex 0 with pageCount 2 shows "1/3".
		g.drawString((ScrollText.instance.pageIndex+1)+"/"+(ScrollText.instance.pageCount+1),
				 ScreenConfig.centerX,  ScreenConfig.screenHeight-5, Graphics.HCENTER|Graphics.BASELINE);

		g.drawImage(menuImage,  ScreenConfig.centerX, 31,
				Graphics.HCENTER | Graphics.VCENTER);
		// Drawn after menuImage so the title lies on top of it.
		g.drawImage(titleImage,  ScreenConfig.centerX, 30,
				Graphics.HCENTER | Graphics.VCENTER);
	
	
	}

	
	public static void handleKey(int key) {
		switch (key) {
		case -7: {
			// The previous screen is restored before the about screen is cleared.
			GameCanvas.setScreen(GameCanvas.prevScreenState);
			GameCanvas.instance.clearAboutScreen();
			break;
		}
		// -1 and the 2 key page back; -2 and the 8 key page forward; -7 returns
		// to the previous screen.
		case -1:
		case Canvas.KEY_NUM2:
			ScrollText.instance.prevPage();
			break;
		case -2:
		case Canvas.KEY_NUM8:
			ScrollText.instance.nextPage();
			break;
		// These keys are accepted but do nothing here.
		case Canvas.KEY_NUM6:
		case -4:
		
			break;
		case Canvas.KEY_NUM4:
		case -3: 
		
			break;
		case Canvas.KEY_NUM5:
		case -5: 

			break;
		case -6:
		


			break;
		}
	}
	
	private void loadImages() {
		// load the border
		borderTiles = new Image[8];
		for (int i = 0; i < borderTiles.length; i++) {
			// Indices 0-3 are the corners, 4-5 the top and bottom edges, and 6-7 the left and
			// right edges, as paint uses them.
			borderTiles[i] = ImageLoader.loadImage("/ui/k" + i + ".png");
		}

		menuImage = ImageLoader.loadImage("/ui/menuk.png");

		titleImage = ImageLoader.loadImage("/wenzi/guanyu.png");
	}
}

/*
 * Loads a level's tile layers and AI layer, places the player and camera, and draws the tiles and
 * a scrolling background. loadMap must run first: it picks the tileset and background by level
 * group, parses both layers and sets playerX, playerY, cameraX and cameraY. getSpawnPoints then
 * reads the AI layer once and frees it, while drawMap and drawBackground draw each frame from the
 * offsets passed in or stored. clearMap drops the tiles and images until the next loadMap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//             游    戏    地    图    相    机    处    理
public final class MapRenderer {

	public static int playerX = 0, playerY = 0;
	public static int cameraX, cameraY;
	public static int mapPixelWidth = 0, mapPixelHeight = 0;
	public static int level = 1, previousLevel = 1;
	/**
	 * Tile count of each tileset image, indexed by level group.
	 */
	private static final int tileVariantCounts[] = { 56, 25 };
	private static byte mapAIData[][][];
	public static byte mapData[][][];
	private static Image mapImages[], leftArrow, rightArrow, bgImage;
	public static int bgX = 0;
	private static int CPosMax = 0, arrowSway;
	private static int swayDir = 1;

	public static void loadMap(int mapID) {
		if (leftArrow == null)
			leftArrow = ImageLoader.loadImage("/image/jtl.png");
		if (rightArrow == null)
			rightArrow = ImageLoader.loadImage("/image/jtr.png");
		// Levels 1 to 10 give group 0, 11 to 20 group 1 and so on; levels 11 to 15 reuse the first
		// tileset with bg_2.
		int mapGroup = (MapRenderer.level - 1) / 10;
		switch (mapGroup) {
		case 0:
			mapImages = ImageLoader.splitImageGrid("/mapImage/map0.png",
					16, tileVariantCounts[0]);
			switch (MapRenderer.level) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				bgImage = ImageLoader.loadImage("/mapImage/bg_1.png");
				break;
			default:
				bgImage = ImageLoader.loadImage("/mapImage/bg_0.png");
				break;
			}
			break;
		case 1:
			switch (MapRenderer.level) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				mapImages = ImageLoader.splitImageGrid("/mapImage/map0.png",
						16, tileVariantCounts[0]);
				bgImage = ImageLoader.loadImage("/mapImage/bg_2.png");
				break;
			default:
				mapImages = ImageLoader.splitImageGrid("/mapImage/map1.png",
						16, tileVariantCounts[1]);
				bgImage = ImageLoader.loadImage("/mapImage/bg_3.png");
				break;
			}
			break;
		default:
			mapImages = ImageLoader.splitImageGrid("/mapImage/map" + mapGroup
					+ ".png", 16, tileVariantCounts[mapGroup]);
			bgImage = ImageLoader.loadImage("/mapImage/bg_" + mapGroup + ".png");
			break;
		}
		mapData = MapParser.parseMap("/mapData/mapID_" + mapID + ".txt");
		mapAIData = MapParser.parseMap("/aiData/mapAI_" + mapID + ".txt");
		// Tiles are 16 pixels square, so shifting the column and row counts left by 4 gives the
		// map size in pixels.
		mapPixelWidth = mapData[0][0].length << 4;
		mapPixelHeight = mapData[0].length << 4;
		if (mapPixelWidth < 400)
			CPosMax = 280;
		else
			CPosMax = 320;
		// The AI cell equal to the last tile index marks the player start. break leaves only the
		// inner loop, so a marker in a later row wins; with no marker, playerX and playerY keep
		// their earlier values.
		for (int i = 0; i < mapAIData[0].length; i++) {
			for (int j = 0; j < mapAIData[0][0].length; j++) {
				if (mapAIData[0][i][j] == (mapImages.length - 1)) {
					playerX = (j << 4) + 8;
					playerY = i << 4;
					break;
				}
			}
		}

		// cameraX is a negative pixel offset. With centerX 120 and an 800-pixel map: playerX 700
		// pins the view to the right edge at -(800 - screenWidth), playerX 300 gives 60 + 10 - 300
		// = -230, and playerX 100 leaves 0.
		if (playerX + (ScreenConfig.centerX) + 10 > mapPixelWidth) {
			cameraX = -(mapPixelWidth - ScreenConfig.screenWidth);
		} else if (playerX > ScreenConfig.centerX + 10) {
			cameraX = ScreenConfig.centerX / 2 + 10 - playerX;
		} else {
			cameraX = 0;
		}
		if (MapRenderer.level == 1) {
			MapRenderer.cameraX = -100;
			if (GameScreen.scriptPlayer.script.played[1][0])
				MapRenderer.playerX = 130;
		}
		// Vertically, when the player is neither near the bottom nor above centerY, playerY 160
		// gives -160 / 16 * 10 = -100.
		if (playerY + (ScreenConfig.centerY) > mapPixelHeight) {
			cameraY = -(mapPixelHeight - ScreenConfig.screenHeight + 30);
		} else if (playerY < ScreenConfig.centerY) {
			cameraY = -20;
		} else {
			cameraY = -playerY / 16 * 10;
		}
	}

	public static int[][] getSpawnPoints() {
		int pointCount = 0;
		int[][] result = null;
		// Counted first so the result is sized exactly; each AI cell other than the player marker
		// and -1 becomes {type, centre x, top y}.
		for (int i = 0; i < mapAIData[0].length; i++) {
			for (int j = 0; j < mapAIData[0][0].length; j++) {
				if (mapAIData[0][i][j] != mapImages.length - 1
						&& mapAIData[0][i][j] != -1)
					pointCount++;
			}
		}
		result = new int[pointCount][3];
		int index = 0;
		for (int i = 0; i < mapAIData[0].length; i++) {
			for (int j = 0; j < mapAIData[0][0].length; j++) {
				if (mapAIData[0][i][j] != mapImages.length - 1
						&& mapAIData[0][i][j] != -1) {
					result[index][0] = mapAIData[0][i][j];
					result[index][1] = (j << 4) + 8;
					result[index][2] = i << 4;
					index++;
				}
			}
		}
		// The AI layer is freed here, so a second call before the next loadMap would dereference
		// null.
		mapAIData = null;
		return result;
	}

	/**
	 * Searches layer 0 and returns the tile's bottom centre in pixels; as in loadMap, a match in a
	 * later row wins, and {0, 0} means no match.
	 */
	public static int[] findTilePosition(int tileID) {
		int[] pos = new int[2];
		for (int i = 0; i < mapData[0].length; i++) {
			for (int j = 0; j < mapData[0][0].length; j++) {
				if (mapData[0][i][j] == tileID) {
					pos[0] = (j << 4) + 8;
					pos[1] = (i << 4) + 16;
					break;
				}
			}
		}
		return pos;
	}

	public static void drawMap(Graphics g, int posX, int posY) {
		// arrowSway swings between -6 and 6, one step per call, swaying the edge arrows. It advances
		// even before a map is loaded.
		if (swayDir == 0) {
			arrowSway--;
			if (arrowSway < -5)
				swayDir = 1;
		} else if (swayDir == 1) {
			arrowSway++;
			if (arrowSway > 5)
				swayDir = 0;
		}
		if (mapImages == null || mapData == null) {
			return;
		}
		for (int i = 0; i < mapData[0].length; i++) {
			for (int j = 0; j < mapData[0][0].length; j++) {
				if ((j << 4) + 16 + 6 + posX <= 0
						|| (j << 4) + posX >= ScreenConfig.screenWidth + 6
						|| (i << 4) + 16 + 6 + posY <= 0
						|| (i << 4) + posY >= ScreenConfig.screenHeight + 6) {
					// 图块在屏幕范围外，不绘制
				} else {
					// Layer 1 is drawn before layer 2, so layer 2 lies on top; the 6-pixel margin
					// in the test above keeps tiles at the screen border drawn.
					if (mapData[1][i][j] != -1) {
						g.drawImage(mapImages[mapData[1][i][j]], (j << 4)
								+ posX, (i << 4) + posY, Graphics.LEFT
								| Graphics.TOP);
					}
					if (mapData.length > 2) {
						if (mapData[2][i][j] != -1) {
							g.drawImage(mapImages[mapData[2][i][j]], (j << 4)
									+ posX, (i << 4) + posY, Graphics.LEFT
									| Graphics.TOP);
						}
					}
					// Layer 0 is not drawn. Its values 1 to 79 on the first or last column get an
					// edge arrow, hidden while GameField.blocking is set.
					if (mapData[0][i][j] > 0 && mapData[0][i][j] < 80) {
						if (j == 0) {
							if(!GameField.blocking)
							g.drawImage(leftArrow, (j << 4) + posX + 16 + arrowSway, (i
									<< 4)
									+ posY - 32, Graphics.HCENTER | Graphics.VCENTER);
						}
						if (j == mapData[0][i].length - 1) {
							if(!GameField.blocking)
							g.drawImage(rightArrow, (j << 4) + posX + arrowSway - 8, (i << 4)
									+ posY - 32, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
			}
		}
	}

	public static void drawBackground(Graphics g) {
		// Scales cameraX by (CPosMax - screenWidth) / (mapPixelWidth - screenWidth) for parallax:
		// CPosMax 320, screenWidth 240, a 640-pixel map and cameraX -200 give 80 × -200 / 400 =
		// -40. Six copies are then tiled to the right.
		bgX = (CPosMax - ScreenConfig.screenWidth) * cameraX * 1000
				/ (mapPixelWidth - ScreenConfig.screenWidth) / 1000;
		for (int i = 0; i < 6; i++)
			g.drawImage(bgImage, bgX + i * (bgImage.getWidth()), 0,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * drawMap checks for this null state and draws no tiles until loadMap runs again.
	 */
	public static void clearMap() {
		// leftArrow and rightArrow are kept, and loadMap loads them only once.
		mapData = null;
		mapImages = null;
		bgImage = null;
	}

}

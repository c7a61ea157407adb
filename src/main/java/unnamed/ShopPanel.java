/*
 * Draws and drives an in-game heads-up display, a sliding four-tab pause panel and a two-option
 * shop overlay for a MIDP game, all using images loaded by the constructor. render paints the HUD
 * each frame, renderDeathOverlay paints the closing black bars, paintTabs with update animates the
 * tab panel, and paintSubMenu paints the shop. The key and pointer handlers mostly move cursors
 * and set flags. A shop or mission confirmation is applied later by paintSubMenu on the first
 * frame of its result toast, so painting must keep running for a purchase to take effect. Static
 * fields such as energy, the combo state and particles are shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * Holds separate cursor state for the tab panel (status, items, missions, system) and for the shop
 * overlay, so leaving one does not disturb the other.
 */
public final class ShopPanel {

	/**
	 * Source of the energy, rage, attack and shield values drawn here, and the object that shop
	 * upgrades and revive act on.
	 */
	private Player2 player;
	/**
	 * Vertical offset of the ScrollText page inside a description box. updateScroll advances it,
	 * and any cursor move resets it to 0 so new text starts at the top.
	 */
	private int scrollOffset;

	/**
	 * Counts frames while a result toast is shown: the action is applied when it reaches 1, and
	 * the toast is cleared after 15 frames for missions and 10 for the shop.
	 */
	private int confirmTimer;

	/**
	 * Set by handleSubKey on confirm and cleared by paintSubMenu when the toast ends. While it is
	 * true, handleSubKey ignores every key.
	 */
	private static boolean showResultToast;

	/**
	 * paintSubMenu draws nothing unless this is true. A back key on the shop's two-option chooser
	 * clears it.
	 */
	public static boolean panelOpen;
	/**
	 * False while the two-option shop chooser is shown; true once a mission-purchase or item-shop
	 * screen is open.
	 */
	private boolean subMenuOpen;

	/**
	 * 0 selects the mission-purchase screen and 1 selects the item shop, both in the chooser
	 * highlight and in paintSubMenu's switch.
	 */
	private int subMenuIndex;

	/**
	 * Result of the last confirm, decided when the key is pressed and read by paintSubMenu to
	 * choose the toast text and whether to apply the purchase.
	 */
	private boolean lastActionOk;

	/**
	 * Highlighted row, 0 to 3, among the four visible mission-purchase rows. The task description
	 * index is 4 + listScroll + listOffset.
	 */
	private int listScroll;

	/**
	 * Number of mission-purchase rows scrolled past the top, capped at taskDescriptions.length - 8
	 * by handleSubKey.
	 */
	private int listOffset = 0;

	/**
	 * Shop grid cursor: two rows of four columns plus a page offset. The item index is gridCol + 4
	 * * (gridRow + gridPage), written in the code as * 3 plus the same sum again.
	 */
	private int gridRow;
	private int gridCol;
	private int gridPage;
	/**
	 * Set by the back key in the tab panel. update then slides the panel off to the left and
	 * clears it once off screen.
	 */
	private boolean exitRequested;
	/**
	 * When true, keys drive the contents of the current tab; when false, they switch between tabs.
	 */
	public boolean inputActive; // item focus

	/**
	 * Confirmation dialog on the system tab. While open, handleKey only accepts confirm or cancel.
	 */
	private boolean confirmOpen;

	/**
	 * Horizontal offset of the whole tab panel. It starts off screen at -100 and update eases it
	 * in to 10.
	 */
	private int slideX = -100;

	/**
	 * Per-frame step of slideX. update lowers it by 4 while sliding in and raises it by 4 while
	 * sliding out.
	 */
	private int slideSpeed = 32;

	/**
	 * Eleven images: indexes 0 to 9 are digits and index 10 is drawn as the separator between a
	 * current and a maximum value.
	 */
	private Image[] hpNumberImages; // 血量
	private Image[] numberImages;
	/**
	 * Row 0 comes from the attputong files and row 1 from attbaoji. drawAttackNumber picks the row
	 * with type - 1.
	 */
	private static Image[][] attackNumberImages; // 攻击
	/**
	 * Combo digits, reordered after loading so that a digit character minus 48 indexes the right
	 * frame.
	 */
	private static Image[] comboImages;
	private static Image comboLabel;
	private static int comboCount;
	/**
	 * Frames left before the combo display is cleared. triggerCombo sets it to 50 and render
	 * counts it down.
	 */
	private static int comboTimer;
	private static String comboText = "0";
	/**
	 * Becomes true only from the second consecutive hit, so a single hit shows no counter.
	 */
	private static boolean comboVisible = false;
	
	/**
	 * Currency spent in the shop and shown zero-padded on the status tab. It starts at 5000 and is
	 * shared by all instances.
	 */
	public static int energy = 5000;
	/**
	 * Amount still to be moved into energy. render drains it a little each frame so the total
	 * appears to count up.
	 */
	private static int energyGainPending = 0;
	/**
	 * Full pixel widths of the HP and rage bars. render scales them by the current-to-maximum
	 * ratio.
	 */
	private int hpBarWidth;
	private int mpBarWidth;

	private Image hpIcon, mpIcon;
	private Sprite uiSprite;
	private Image bannerImage;
	private Image avatarImage;
	/**
	 * Brightness added to the highlight colour. updatePulse ramps it between 0 and 80 in steps of
	 * 5.
	 */
	private int pulseValue;
	private int pulsePhase;
	private Image slotFrame;
	/**
	 * Current tab of the panel: 0 status, 1 items, 2 missions, 3 system. update resets it to 0
	 * after the panel slides out.
	 */
	private int tabIndex;

	/**
	 * Mission tab cursor: missionCursor is the visible row, 0 to 3, and missionScroll is how many
	 * tasks are scrolled past. Together they index Config.tasks.
	 */
	private int missionScroll;
	private int missionCursor;

	/**
	 * Item tab cursor. rowCursor is 0 or 1, colCursor 0 to 3 with wrap, and pageCursor 0 to 2. The
	 * slot index is colCursor + 4 * (rowCursor + pageCursor).
	 */
	private int rowCursor;
	private int colCursor;
	private int pageCursor;

	private Image statusImage;

	/**
	 * Ten icons indexed by item id. Only ids 0 to 4 have their own file; ids 5 to 9 reuse icon 4.
	 */
	public Image[] itemImages;

	private Image[] borderImages;
	private Image listCursorImage;
	private Image[] tabImages;
	private Image menuHeaderImage;
	private Image[] shopTextImages;
	private Image menuFooterImage;

	private Image menuRowImage;
	private Image menuEdgeImage;

	private Image selectFrameImage;
	private Image alertImage;
	private Image menuKnobImage;
	private Image missionEasyImage;
	private Image missionHardImage;

	private Image[] sysTextImages;
	/**
	 * Twenty starfield streaks, each holding x, y, length and speed in that order.
	 */
	private static int[][] particles = new int[20][4];

	/**
	 * Highlighted entry of the system tab, 0 to 2. Entry 2 opens the confirmation dialog.
	 */
	private int menuIndex;

	/**
	 * Both loaders must run before any paint method, because every draw call here reads the images
	 * they fill.
	 */
	public ShopPanel(Player2 mainPlayer) {
		hpBarWidth = 145;
		mpBarWidth = 81;
		pulseValue = 0; // 高亮
		pulsePhase = 0;
		tabIndex = 0;
		menuIndex = 0;
		player = mainPlayer;
		loadNumberImages();
		loadMenuImages();
	}

	/**
	 * Loads every menu, HUD and shop image from fixed resource paths. The tab and system text
	 * arrays are sized here, and their lengths later drive tab wrapping and system menu wrapping.
	 */
	private void loadMenuImages() {
		menuHeaderImage = ImageLoader.loadImage("/ui/image_menu_1.png");
		menuFooterImage = ImageLoader.loadImage("/ui/image_menu_2.png");
		menuRowImage = ImageLoader.loadImage("/ui/image_menu_3.png");
		menuEdgeImage = ImageLoader.loadImage("/ui/image_menu_4.png");
		menuKnobImage = ImageLoader.loadImage("/ui/menuk.png");
		slotFrame = ImageLoader.loadImage("/ui/z2.png");
		statusImage = ImageLoader.loadImage("/ui/statek.png");
		hpIcon = ImageLoader.loadImage("/ui/hp.png");
		mpIcon = ImageLoader.loadImage("/ui/mp.png");
		uiSprite = new Sprite("/ui/ui_1.sprite", "/ui/ui_1.png");
		bannerImage = ImageLoader.loadImage("/ui/bb.png");

		avatarImage = ImageLoader.loadImage("/image/touxiang.png");
		ImageLoader.loadImage("/image/wenhao.png");
		alertImage = ImageLoader.loadImage("/image/tanhao.png");

		selectFrameImage = ImageLoader.loadImage("/ui/xuank.png");
		missionEasyImage = ImageLoader.loadImage("/wenzi/mission_0.png");
		missionHardImage = ImageLoader.loadImage("/wenzi/mission_1.png");

		shopTextImages = new Image[2];
		borderImages = new Image[8];
		tabImages = new Image[4];
		sysTextImages = new Image[3];
		itemImages = new Image[10];
		
		shopTextImages[0] = ImageLoader.loadImage("/wenzi/wenzi_shop_0.png");
		shopTextImages[1] = ImageLoader.loadImage("/wenzi/wenzi_shop_1.png");
		
		// Icons 0 to 4 are loaded from item_0 to item_4. Icons 2 and 3 are the two potions drawn
		// on the HUD and in the inventory.
		for (int i = 0; i < 5; i++)
			itemImages[i] = ImageLoader.loadImage("/item/item_" + i + ".png");

		// Slots 5 to 9 point at the same Image as slot 4, so shop items with those ids all show
		// icon 4.
		itemImages[5] = itemImages[4];
		itemImages[6] = itemImages[4];
		itemImages[7] = itemImages[4];
		itemImages[8] = itemImages[4];
		itemImages[9] = itemImages[4];

		for (int i = 0; i < borderImages.length; i++)
			borderImages[i] = ImageLoader.loadImage("/ui/k" + i + ".png");
		for (int i = 0; i < tabImages.length; i++)
			tabImages[i] = ImageLoader.loadImage("/ui/wenzi_menu_" + i + ".png");
		for (int i = 0; i < sysTextImages.length; i++)
			sysTextImages[i] = ImageLoader.loadImage("/wenzi/sys_" + i + ".png");
		listCursorImage = ImageLoader.loadImage("/ui/list.png");
	}

	/**
	 * Fills the digit image arrays. Three of them are static, so a new ShopPanel also reloads the
	 * arrays that releaseImages clears.
	 */
	private void loadNumberImages() {
		hpNumberImages = new Image[11];
		numberImages = new Image[10];
		attackNumberImages = new Image[2][10];
		comboImages = new Image[10];
		int i;
		for (i = 0; i < attackNumberImages[0].length; i++) {
			attackNumberImages[0][i] = ImageLoader.loadImage("/numbers/attputong_" + i + ".png");
			attackNumberImages[1][i] = ImageLoader.loadImage("/numbers/attbaoji_" + i + ".png");
		}
		for (i = 0; i < numberImages.length; i++)
			numberImages[i] = ImageLoader.loadImage("/numbers/num_" + i + ".png");
		for (i = 0; i < hpNumberImages.length; i++)
			hpNumberImages[i] = ImageLoader.loadImage("/numbers/hpNum_" + i + ".png");
		// Splits one strip image into 10 combo frames, replacing the array allocated above.
		comboImages = ImageLoader.splitImageRow("/numbers/lianji1.png", 1, 10, 10);
		comboLabel = ImageLoader.loadImage("/numbers/lianji3.png");
		// rotate the strip right by one so that index 0 holds the last frame
		Image last = comboImages[9];
		// The loop bound is the length of attackNumberImages[0], which is 10, the same as the
		// combo frame count. After the shift, digit d uses strip frame d - 1 and digit 0 uses the
		// tenth frame.
		for (i = attackNumberImages[0].length - 1; i > 0; i--)
			comboImages[i] = comboImages[i - 1];
		comboImages[0] = last;

	}

	/**
	 * Paints the HUD layer over the game once per frame. It also advances the starfield, the combo
	 * countdown and the energy drain, so calling it twice in a frame speeds them up.
	 */
	public final void render(Graphics g) {

		if (Player3.starfieldOn) {
			// Restricts drawing to an 80-pixel band starting at y 120. The two full-screen fills
			// below therefore only darken that band.
			g.setClip(0, 120, ScreenConfig.screenWidth, 80);
			g.setColor(0x161920);
			g.fillRect(0, 0, 240, 320);
			if (Player3.starfieldOn) {
				g.setColor(0);
				g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
				g.setColor(0x7bccfa);
				// Each streak is drawn as a horizontal line of its stored length, then moved right
				// by its speed. The wrap check uses the position from before this frame's move.
				for (int i = 0; i < particles.length; i++) {
					g.drawLine(particles[i][0], particles[i][1], particles[i][0] + particles[i][2], particles[i][1]);
					// A streak past the right edge is respawned just left of the screen, at minus
					// its new length, with a new row, length from 20 to 100 and speed from 20 to
					// 30.
					if (particles[i][0] > ScreenConfig.screenWidth) {
						particles[i][2] = MathUtil.randomRange(20, 100);
						particles[i][0] = -particles[i][2];
						particles[i][1] = MathUtil.randomRange(5, ScreenConfig.screenHeight - 5);
						particles[i][3] = MathUtil.randomRange(20, 30);
					}
					particles[i][0] += particles[i][3];
				}
			}

			// The avatar sits at the top of the band, shifted horizontally by Player3's offset.
			// The clip reset after it restores full-screen drawing for the rest of the HUD.
			g.drawImage(avatarImage, Player3.avatarBaseX + Player3.avatarOffset, 120, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		}

		// comboLabel
		int x = ScreenConfig.screenWidth;
		int y;
		// While visible, the counter shows for comboTimer frames. When the timer reaches 0, the
		// next call resets the count and text and hides the counter.
		if (comboVisible)
			if (comboTimer > 0) {
				comboTimer--;
				// The label sits against the right edge, ending at y 70.
				g.drawImage(comboLabel, x, 70, Graphics.BOTTOM | Graphics.RIGHT);
				y = 95;
				x -= 25;
				// Counts below 999 draw the digits of comboText, aligned right at x, with their
				// bottom edge at y 95.
				if (comboCount < 999) {
					// Digits are right-aligned: the last character sits at x, and each earlier one
					// a glyph width further left. For example, "42" puts 2 at x and 4 one width
					// left of it. charAt minus 48 turns a digit character into its index.
					for (int i = comboText.length() - 1; i >= 0; i--)
						g.drawImage(comboImages[comboText.charAt(i) - 48], x - (comboText.length() - 1 - i) * comboImages[0].getWidth(), y, Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					// Counts of 999 or more show three 9 glyphs side by side instead of the real
					// number.
					g.drawImage(comboImages[9], x, y, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(comboImages[9], x - comboImages[0].getWidth(), y, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(comboImages[9], x - (comboImages[0].getWidth() << 1), y, Graphics.BOTTOM | Graphics.RIGHT);
				}
			} else {
				comboCount = 0;
				comboText = "0";
				comboVisible = false;
			}

		// The sprite is painted with its anchor at the bottom-left corner of the screen and moves
		// to its next frame on each render.
		uiSprite.paint(g, 0, ScreenConfig.screenHeight);
		uiSprite.nextFrame();
		// The banner image is drawn only while GameCanvas.vibrateEnabled is false.
		if (!GameCanvas.vibrateEnabled)
			g.drawImage(bannerImage, 0, 257, Graphics.TOP | Graphics.LEFT);

		// HP/RAGE
		g.setClip(45, 279, player.displayedEnergy * hpBarWidth / player.maxEnergy, 10);
		// The clip set just above reveals only the left part of the bar image. For example, 50 of
		// 100 energy gives 50 * 145 / 100 = 72 pixels. Multiplying before dividing keeps small
		// ratios from truncating to 0, and maxEnergy must be nonzero.
		g.drawImage(hpIcon, 45, 279, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

		// The same scaling applies to rage over 81 pixels. For example, 30 of 60 gives 40 pixels
		// of a 4-pixel-high strip.
		g.setClip(53, 299, player.displayedRage * mpBarWidth / player.maxRage, 4);
		g.drawImage(mpIcon, 53, 299, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

		// Potion icons 2 and 3 are drawn with their counts from potionCounts rows 0 and 1, the
		// same rows the shop increments.
		g.drawImage(itemImages[2], 155, 306, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImages[3], 183, 306, Graphics.HCENTER | Graphics.VCENTER);
		drawNumberRight(g, 167, 297, Config.potionCounts[0][0], hpNumberImages);
		drawNumberRight(g, 195, 297, Config.potionCounts[1][0], hpNumberImages);
		// Draws a box four font heights wide, centred on screen, with a one-pixel lighter border
		// around a dark fill, and the message on it.
		if (Player2.lowEnergyWarning) { // LowEnergyPopup
			g.setColor(0x00A0A0A0);
			g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1) - 1, ScreenConfig.centerY - Config.fontHeight - 1, (Config.fontHeight << 2) + 2, Config.fontHeight + 2);
			g.setColor(0x00233423);
			g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1), ScreenConfig.centerY - Config.fontHeight, Config.fontHeight << 2, Config.fontHeight);
			g.setColor(0x00dd9d22);
			g.drawString("能量不足", ScreenConfig.centerX, ScreenConfig.centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Moves pending energy into energy in steps of 90 while more than 100 remains, then 10
		// while more than 20 remains, then 1. For example, 215 pending moves as 90, 90, then 10,
		// 10, 10, then 1 five times.
		if (energyGainPending > 100) {// animate pending energy
			energyGainPending -= 90;
			energy += 90;
		} else if (energyGainPending > 20) {
			energyGainPending -= 10;
			energy += 10;
		} else if (energyGainPending > 0) {
			energyGainPending--;
			energy++;
		}
	}

	/**
	 * Runs a two-way animation on player.deathBarHeight. Bars close by 10 pixels a frame until
	 * they meet at mid-screen and the death text appears. Once player.disabled is set, they reopen
	 * by 10 a frame and then player.revive is called.
	 */
	public final void renderDeathOverlay(Graphics g) {
		if (!player.dead) {
			return;
		}
		g.setColor(0);
		// deathBarHeight is the height of the black bars closing in from top and bottom.
		g.fillRect(0, 0, ScreenConfig.screenWidth, player.deathBarHeight);
		g.fillRect(0, ScreenConfig.screenHeight - player.deathBarHeight, ScreenConfig.screenWidth, player.deathBarHeight);
		// The height can step below zero, for example from 5 to -5. The fillRect calls draw
		// nothing for a negative height, and the next frame revives.
		if (player.disabled) {
			if (player.deathBarHeight > 0) {
				player.deathBarHeight -= 10;
				return;
			}
			player.revive();
			return;
		}
		// The text is drawn only once the bars have reached half the screen height, so it appears
		// on a fully black screen.
		if (player.deathBarHeight < (ScreenConfig.screenHeight / 2)) {
			player.deathBarHeight += 10;
			return;
		}
		g.setColor(-1); // DeathScreen
		g.drawString("您已阵亡", ScreenConfig.centerX, ScreenConfig.centerY - 20, Graphics.BASELINE | Graphics.HCENTER);
		g.drawString("取消将返回主菜单!", ScreenConfig.centerX, ScreenConfig.centerY - 20 + (TextBox.bodyFont.getHeight() << 1), Graphics.BASELINE | Graphics.HCENTER);
		// The prompt and the left-side option appear only while GameCanvas.vibrateEnabled is set;
		// the right-side option is drawn in both cases.
		if (GameCanvas.vibrateEnabled) {
			g.drawString("是否继续游戏?", ScreenConfig.centerX, ScreenConfig.centerY - 20 + TextBox.bodyFont.getHeight(), Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("复活", 0, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}

		g.drawString("取消", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Turns the starfield band in render on or off. Turning it on seeds all 20 streaks at random
	 * positions, from -20 to 20 pixels short of the right edge, so they start spread across the
	 * screen rather than all entering from the left.
	 */
	public static void setStarfield(boolean flag) {
		int i;
		Player3.starfieldOn = flag;
		if (flag) {
			for (i = 0; i < particles.length; i++) {
				particles[i][0] = MathUtil.randomRange(-20, ScreenConfig.screenWidth - 20);
				particles[i][1] = MathUtil.randomRange(5, ScreenConfig.screenHeight - 5);
				particles[i][2] = MathUtil.randomRange(20, 100);
				particles[i][3] = MathUtil.randomRange(20, 30);
			}

		}
	}

	/**
	 * Static and reads the static digit images, so it fails after releaseImages until a new
	 * ShopPanel reloads them.
	 */
	public static void drawAttackNumber(Graphics g, int x, int y, int value, int type) {
		if (value < 0) value = 0;
		String digits = value + "";
		// Digits are 12 pixels apart and centered on x. For example, 345 gives half = 12, so
		// digits sit at x - 12, x and x + 12. type selects row type - 1, so only 1 or 2 are valid.
		int half = (digits.length() - 1) * 12 / 2;
		for (int l = 0; l < digits.length(); l++)
			g.drawImage(attackNumberImages[type - 1][Integer.parseInt(digits.substring(l, l + 1))], x + l * 12 - half, y, Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Increments first, so the first hit records 1 and stays hidden, and the second shows "2".
	 * Each hit restarts the 50-frame countdown.
	 */
	public static void triggerCombo() {
		comboText = String.valueOf(++comboCount);
		comboTimer = 50;
		if (comboCount > 1) comboVisible = true;
	}

	/**
	 * A negative amount can be passed to spend energy. The result is floored at 0; for example, 30
	 * plus -50 leaves 0.
	 */
	public static void addEnergy(int amount) {
		if ((energy += amount) < 0) energy = 0;
	}

	/**
	 * Restores the starting total of 5000.
	 */
	public static void resetEnergy(int amount) {
		energy = 5000;
	}

	/**
	 * Clears the static combo and attack digit images. render with a combo showing, or
	 * drawAttackNumber, must not run again until a constructor reloads them.
	 */
	public static void releaseImages() {
		attackNumberImages = null;
		comboLabel = null;
		comboImages = null;
	}

	/**
	 * Paints the tab panel frame at slideX, then the active tab's contents at an origin 22 pixels
	 * further in, then the system confirmation dialog at fixed screen positions on top.
	 */
	public final void paintTabs(Graphics g) {
		// The panel slides horizontally, so update's slideX is the x offset of the whole frame.
		int x = slideX;
		int y = 34;
		// y becomes 44 here, and every tab layout below is placed relative to that value.
		g.drawImage(menuHeaderImage, x + 22, y += 10, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 7; i++)
			g.drawImage(menuRowImage, x + 26, 76 + i * 23, Graphics.TOP | Graphics.LEFT);

		g.drawImage(menuFooterImage, x + 22, 226, Graphics.TOP | Graphics.LEFT);
		// Each tab draws its own title image at a different x under the header, then its body.
		switch (tabIndex) {
			case 0 : // StatusPanel
				g.drawImage(tabImages[0], x + 56, y + 6, Graphics.TOP | Graphics.LEFT);

				g.drawImage(statusImage, x + 33, y + 35, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x233423);
				g.fillRect(x + 43, y + 136, 141, 41);
				g.drawImage(borderImages[0], x + 32, y + 132, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[1], x + 172, y + 132, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[2], x + 172, y + 164, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[3], x + 34, y + 164, Graphics.TOP | Graphics.LEFT);
				for (int j = 0; j < 8; j++) {
					g.drawImage(borderImages[4], x + 47 + j * 17, y + 132, Graphics.TOP | Graphics.LEFT);
					g.drawImage(borderImages[5], x + 47 + j * 17, y + 177, Graphics.TOP | Graphics.LEFT);
				}
				 g.drawImage(borderImages[6], x + 38, y + 149, Graphics.TOP | Graphics.LEFT); //两边竖条
				g.drawImage(borderImages[7], x + 184, y + 148, Graphics.TOP | Graphics.LEFT);

				// Player Status
				drawNumberRight(g, x + 80, y + 47, player.energy, hpNumberImages);
				// Current and maximum values meet at the separator: the current value ends at x +
				// 80, the separator is at x + 81, and the maximum starts at x + 86.
				g.drawImage(hpNumberImages[10], x + 81, y + 47, Graphics.TOP | Graphics.LEFT);
				drawNumberLeft(g, x + 86, y + 47, player.maxEnergy, hpNumberImages);
				drawNumberRight(g, x + 80, y + 68, player.rage, hpNumberImages);
				g.drawImage(hpNumberImages[10], x + 81, y + 68, Graphics.TOP | Graphics.LEFT);
				drawNumberLeft(g, x + 86, y + 68, player.maxRage, hpNumberImages);

				// Moves the origin to the lower block, so the energy, slot frame and stats below
				// are placed relative to the new x and y.
				y += 107;
				x += 67;
				String energyText = ""; // energy, zero-padded to six digits
				if ("".length() < 10) {
					String zeros = "";
					String digits = energy + "";
					// Pads energy with leading zeros to six characters; for example, 5000 becomes
					// 005000. Values with six or more digits get no padding.
					for (int k = 0; k < 6 - digits.length(); k++)
						zeros = zeros + 0;

					energyText = energyText + energyText + zeros + energy;
				}
				// Each character is drawn 6 pixels apart, centred on its position, with the small
				// HP digit images.
				for (int l = 0; l < energyText.length(); l++){
					g.drawImage(hpNumberImages[Integer.parseInt(energyText.substring(l, l + 1))], x + l * 6, y, Graphics.TOP | Graphics.HCENTER);
				}
				

				g.drawImage(slotFrame, x - 22, y + 32, Graphics.TOP | Graphics.LEFT);
				// Attack power and shield level are drawn with 15-pixel digit spacing inside the
				// slot frame.
				drawNumberSpaced(g, x + 25, y + 33, player.attackPower, numberImages);
				drawNumberSpaced(g, x + 25, y + 53, player.shieldLevel, numberImages);
				g.setColor(0x162d27);
				g.fillRect(x - 32, y + 85, 20, 11);
				break;
			case 1 :// ItemPanel
				g.drawImage(tabImages[1], x + 85, y + 6, Graphics.TOP | Graphics.LEFT);
				paintInventory(g, x + 22, y);
				break;
			case 2 :// MissionPanel
				g.drawImage(tabImages[2], x + 113, y + 6, Graphics.TOP | Graphics.LEFT);
				paintMissionList(g, x + 22, y);
				break;
			case 3 :
				g.drawImage(tabImages[3], x + 140, y + 6, Graphics.TOP | Graphics.LEFT);
				paintSysMenu(g, x + 22, y);
				break;
		}

		// The dialog is drawn after the tab switch so it covers the system tab. It does not move
		// with slideX.
		if (confirmOpen) {
			g.drawImage(menuEdgeImage, 32, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuRowImage, 36, 146, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuFooterImage, 32, 169, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuKnobImage, 66, 146, Graphics.TOP | Graphics.LEFT);
			// When the system tab highlight is also drawn this frame, updatePulse runs twice and
			// the glow cycles twice as fast.
			updatePulse();
			g.setColor(93, 35, 35);
			g.fillRect(81, 151, 78, 9);
			g.setColor(70 + pulseValue, pulseValue, pulseValue);
			g.fillRect(82, 152, 76, 7);
			g.drawImage(sysTextImages[2], ScreenConfig.centerX, 160, Graphics.BOTTOM | Graphics.HCENTER);
		}

	}

	/**
	 * A triangle wave: 16 rises of 5 up to 80, one frame switching phase, 16 falls to 0, and
	 * another switch, so one full cycle is 34 calls.
	 */
	private void updatePulse() {
		switch (pulsePhase) {
			case 0 :
				if (pulseValue < 80)
					pulseValue += 5;
				else
					pulsePhase = 1;
				break;

			case 1 :
				if (pulseValue > 0)
					pulseValue -= 5;
				else
					pulsePhase = 0;
				break;
		}
	}

	/**
	 * Draws three knobs 26 pixels apart with the highlight under the row at menuIndex, then the
	 * three system text images on top.
	 */
	private void paintSysMenu(Graphics g, int x, int y) {
		for (int i = 0; i < sysTextImages.length; i++)
			g.drawImage(menuKnobImage, x + 34, y + 68 + i * 26, Graphics.TOP | Graphics.LEFT);

		// The pulsing highlight and its matching updatePulse call happen only when the tab has
		// input focus.
		if (inputActive) {
			updatePulse();
			g.setColor(35, 93, 35);
			g.fillRect(x + 49, y + 73 + menuIndex * 26, 78, 9);
			g.setColor(pulseValue, 70 + pulseValue, pulseValue);
			g.fillRect(x + 50, y + 74 + menuIndex * 26, 76, 7);
		}
		for (int j = 0; j < sysTextImages.length; j++)
			g.drawImage(sysTextImages[j], x + ScreenConfig.centerX - 32, y + 82 + j * 26, Graphics.BOTTOM | Graphics.HCENTER);

	}

	/**
	 * Draws the inventory: a 2-by-4 grid of slot frames, a scrollbar, and a bordered description
	 * box that scrolls its text when input is active.
	 */
	private void paintInventory(Graphics g, int x, int y) {
		g.setColor(0x162d27);
		g.fillRect(x + 10, y + 35, 136, 74); // frame fill
		g.fillRect(x + 150, y + 35, 6, 74);
		g.setColor(0x0f1917);
		g.fillRect(x + 156, y + 35, 6, 74); // frame shadow
		// The scrollbar knob moves 18 pixels for each step of rowCursor + pageCursor, so 0 to 3
		// covers its range.
		g.drawImage(listCursorImage, x + 157, y + 37 + (rowCursor + pageCursor) * 18, Graphics.TOP | Graphics.LEFT);
		// Slots are 34 pixels apart across and 37 apart down, which matches the highlight maths
		// below.
		for (int j = 0; j < 4; j++) {
			g.drawImage(selectFrameImage, x + 11 + j * 34, y + 36, Graphics.TOP | Graphics.LEFT);
			g.drawImage(selectFrameImage, x + 11 + j * 34, y + 73, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x233423);
		g.fillRect(x + 21, y + 122, 141, 56);
		g.drawImage(borderImages[0], x + 10, y + 118, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[1], x + 150, y + 118, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[2], x + 150, y + 164, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[3], x + 12, y + 164, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 8; i++) {
			g.drawImage(borderImages[4], x + 25 + i * 17, y + 118, Graphics.TOP | Graphics.LEFT);
			g.drawImage(borderImages[5], x + 25 + i * 17, y + 177, Graphics.TOP | Graphics.LEFT);
		}
		 g.drawImage(borderImages[6], x + 16, y + 135, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[7], x + 162, y + 134, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[6], x + 16, y + 149, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[7], x + 162, y + 148, Graphics.TOP | Graphics.LEFT);

		if (inputActive) {
			updatePulse();
			g.setColor(35, 93, 35);
			g.fillRect(x + 15 + colCursor * 34, y + 39 + rowCursor * 37, 22, 22);
			g.setColor(pulseValue, 70 + pulseValue, pulseValue);
			g.fillRect(x + 16 + colCursor * 34, y + 40 + rowCursor * 37, 20, 20);
			// The clip keeps the scrolling description inside the box. It is reset right after so
			// later drawing is not cut.
			g.setClip(x + 20, y + 119, 142, 58);
			ScrollText.instance.drawPage(g, x + 21, y + 120 - scrollOffset);
			g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
			updateScroll();
			g.setColor(0x162d27);
			g.fillRect(x + 13, y + 192, 20, 11);
		}
		// Only page 0 shows content: the two potion icons in its first two slots.
		if (pageCursor == 0) {
			g.drawImage(itemImages[2], x + 26, y + 50, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(itemImages[3], x + 60, y + 50, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	/**
	 * Scrolls text of more than one row up by one pixel on every second frame. After it passes
	 * (rows + 1) * charWidth it restarts at -4 * charWidth, below the box; for example, 3 rows of
	 * width 12 wrap after 48 and restart at -48.
	 */
	private void updateScroll() {
		if (ScrollText.instance.currentRow > 1) {
			if (MathUtil.frameCounter % 2 == 0) {
				scrollOffset++;
				if (scrollOffset > ScrollText.instance.currentRow * ScrollText.instance.charWidth + ScrollText.instance.charWidth)
					scrollOffset = -4 * ScrollText.instance.charWidth;
			}
		} else
			scrollOffset = 0;
	}

	/**
	 * Lists up to four tasks from Config.tasks, starting at missionScroll, with a scrollbar, a
	 * pulsing row highlight and the selected task's text in a box below.
	 */
	private void paintMissionList(Graphics g, int x, int y) {
		g.setColor(0x162d27);
		g.fillRect(x + 34, y + 35, 112, 84);
		g.fillRect(x + 150, y + 35, 6, 84);
		g.setColor(0x0f1917);
		g.fillRect(x + 156, y + 35, 6, 84);

		int steps = 0;
		
		// With one task the divisor would be 0, so it is forced to 1. The step is 65 / steps
		// pixels; 5 tasks give 16.
		if (Config.tasks.length == 1) {
			steps = 1;
		} else {
			steps = Config.tasks.length - 1;
		}
		
		// The scrollbar step is 65 / steps pixels per position of missionCursor + missionScroll.
		g.drawImage(listCursorImage, x + 157, y + 37 + (missionCursor + missionScroll) * (65 / steps), Graphics.TOP | Graphics.LEFT);
		for (int j = 0; j < 4; j++) {
			g.drawImage(menuKnobImage, x + 11, y + 36 + j * 21, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x233423);
		g.fillRect(x + 21, y + 127, 141, 50);
		g.drawImage(borderImages[0], x + 10, y + 123, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[1], x + 150, y + 123, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[2], x + 150, y + 164, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[3], x + 12, y + 164, Graphics.TOP | Graphics.LEFT);
		for (int k = 0; k < 8; k++) {
			g.drawImage(borderImages[4], x + 25 + k * 17, y + 123, Graphics.TOP | Graphics.LEFT);
			g.drawImage(borderImages[5], x + 25 + k * 17, y + 177, Graphics.TOP | Graphics.LEFT);
		}
		 g.drawImage(borderImages[6], x + 16, y + 140, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[7], x + 162, y + 139, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[6], x + 16, y + 154, Graphics.TOP | Graphics.LEFT);
		g.drawImage(borderImages[7], x + 162, y + 153, Graphics.TOP | Graphics.LEFT);
		if (inputActive) {
			updatePulse();
			g.setColor(35, 93, 35);
			g.fillRect(x + 26, y + 41 + missionCursor * 21, 78, 9);
			g.setColor(pulseValue, 70 + pulseValue, pulseValue);
			g.fillRect(x + 27, y + 42 + missionCursor * 21, 76, 7);
			g.setColor(0x4fb24f);
			g.setClip(x + 20, y + 129, 142, 48);
			ScrollText.instance.drawPage(g, x + 21, y + 120 - scrollOffset);
			g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
			updateScroll();
			g.setColor(0x162d27);
			g.fillRect(x + 13, y + 192, 20, 11);
		}
		// Row l shows task l + missionScroll. Config.tasks[i][0] is a description id and [i][1] a
		// status flag.
		for (int l = 0; l < 4; l++) {
			if (l < Config.tasks.length) {
				// Status 0 gets the alert icon beside the row; status 1 sets red, which affects no
				// image drawn afterwards.
				if (Config.tasks[l + missionScroll][1] == 0) {
					g.setColor(-1);
					g.drawImage(alertImage, x + 130, y + 46 + l * 21, Graphics.HCENTER | Graphics.VCENTER);
				} else if (Config.tasks[l + missionScroll][1] == 1) {
					g.setColor(0xff0000);
				}
				// Description ids below 4 use the first mission label image and ids from 4 up use
				// the second.
				if (Config.tasks[l + missionScroll][0] < 4) {
					g.drawImage(missionEasyImage, x + 65, y + 42 + l * 21, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(missionHardImage, x + 65, y + 42 + l * 21, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Draws a frame of an edge strip, seven row strips 23 pixels apart and a footer. paintSubMenu
	 * uses it for both shop screens.
	 */
	private void paintMenuFrame(Graphics g, int x, int y) {
		g.drawImage(menuEdgeImage, x, y + 6, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 7; i++)
			g.drawImage(menuRowImage, x + 4, y + 32 + i * 23, Graphics.TOP | Graphics.LEFT);

		g.drawImage(menuFooterImage, x, y + 182, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints the shop overlay. When the chooser is closed, it shows two options; otherwise it
	 * shows the chosen screen. A pending confirmation is applied from here while its toast is
	 * visible.
	 */
	public final void paintSubMenu(Graphics g) {
		if (!panelOpen) return;
		// Chooser: two knobs 26 pixels apart, with the pulsing highlight under the row at
		// subMenuIndex.
		if (!subMenuOpen) {
			g.drawImage(menuEdgeImage, 32, 90, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuRowImage, 36, 116, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuRowImage, 36, 139, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuFooterImage, 32, 161, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuKnobImage, 66, 116, Graphics.TOP | Graphics.LEFT);
			g.drawImage(menuKnobImage, 66, 142, Graphics.TOP | Graphics.LEFT);

			updatePulse();
			g.setColor(35, 93, 35);
			g.fillRect(81, 121 + subMenuIndex * 26, 78, 9); // shadow
			g.setColor(pulseValue, 70 + pulseValue, pulseValue); // glow
			g.fillRect(82, 122 + subMenuIndex * 26, 76, 7); // body

			g.drawImage(shopTextImages[0], ScreenConfig.centerX, 130, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(shopTextImages[1], ScreenConfig.centerX, 156, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}

		switch (subMenuIndex) {
			case 0 :// MissionPurchase

				int y = 40;
				int x = 32;
				paintMenuFrame(g, x, y); // 绘制边框
				g.setColor(0x162d27);
				g.fillRect(66, 75, 112, 84); 
				g.fillRect(182, 75, 6, 84);
				g.setColor(0x0f1917);
				g.fillRect(188, 75, 6, 84);
				int steps = 0;
				
				// The visible list starts at task description index 4, and up to 4 rows are shown.
				steps = Config.taskDescriptions.length - 5;
				
				// steps divides the scrollbar step, so taskDescriptions must not have exactly 5
				// entries. For example, 9 entries give steps = 4 and a step of 16 pixels.
				g.drawImage(listCursorImage, 189, 77 + (listOffset + listScroll) * (65 / steps), Graphics.TOP | Graphics.LEFT);
				for (int l = 0; l < 4; l++) {
					g.drawImage(menuKnobImage, 68, 76 + l * 21, Graphics.TOP | Graphics.LEFT);
				}

				g.setColor(0x233423); // fill
				g.fillRect(53, 167, 141, 50); //text
				g.drawImage(borderImages[0], 42, 163, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[1], 182, 163, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[2], 182, 204, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[3], 44, 204, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 8; i++) {
					g.drawImage(borderImages[4], 57 + i * 17, 163, Graphics.TOP | Graphics.LEFT);
					g.drawImage(borderImages[5], 57 + i * 17, 217, Graphics.TOP | Graphics.LEFT);
				}
				 g.drawImage(borderImages[6], 48, 180, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[7], 194, 179, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[6], 48, 194, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[7], 194, 193, Graphics.TOP | Graphics.LEFT);

				updatePulse();
				g.setColor(35, 93, 35);
				g.fillRect(83, 81 + listScroll * 21, 78, 9); //highlight
				g.setColor(pulseValue, 70 + pulseValue, pulseValue);
				g.fillRect(84, 82 + listScroll * 21, 76, 7);

				// Row j stands for description 4 + listOffset + j. The alert icon marks tasks that
				// Config.hasTask reports as not yet held.
				for (int j = 0; j < 4; j++) {
					g.drawImage(missionHardImage, 122, 82 + j * 21, Graphics.TOP | Graphics.HCENTER);
					if (!Config.hasTask(4 + listOffset + j)) {
						g.drawImage(alertImage, 52, 85 + j * 21, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				// Task text is clipped to the box and scrolled by scrollOffset, the same way as in
				// the tab panel.
				g.setClip(52, 169, 142, 48);
				ScrollText.instance.drawPage(g, 53, 160 - scrollOffset);
				g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
				updateScroll();
				// The toast box is four font heights wide at y 141, with the message chosen by
				// lastActionOk.
				if (showResultToast) {
					g.setColor(0x00dcdfff);
					g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1) - 1, 141, (Config.fontHeight << 2) + 2, Config.fontHeight + 2);
					g.setColor(0x00233423);
					g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1), 142, Config.fontHeight << 2, Config.fontHeight);
					g.setColor(0x00e6ff4f);
					if (lastActionOk)
						g.drawString("接取成功", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawString("重复接取", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
					confirmTimer++;
					// The task at listScroll + listOffset + 4 is accepted on the toast's first
					// frame. The toast then stays up to frame 15, when its state is cleared for
					// the next confirm.
					if (confirmTimer == 1)
						Config.acceptTask(listScroll + listOffset + 4);
					else if (confirmTimer > 15) {
						lastActionOk = false;
						showResultToast = false;
						confirmTimer = 0;
					}
				}
				break;
			// Item shop: current energy across the top, a 2-by-4 item grid with pages, a
			// description box and a purchase toast.
			case 1 : // ShopPurchase
				y = 40;
				x = 32;
				g.setColor(0);
				// Blacks out one font height at the top of the screen so the energy total is
				// readable over the game.
				g.fillRect(0, 0, ScreenConfig.screenWidth, Config.fontHeight);
				g.setColor(0x1e90ff);
				g.drawString("能源x" + energy, ScreenConfig.centerX, 0, Graphics.TOP | Graphics.HCENTER);
				paintMenuFrame(g, x, y);
				g.setColor(0x162d27);
				g.fillRect(42, 75, 136, 74);
				g.fillRect(182, 75, 6, 74);
				g.setColor(0x0f1917);
				g.fillRect(188, 75, 6, 74);
				// The knob step is 55 divided by the last row index, (itemIds.length - 1) / 4. For
				// example, 8 items give 7 / 4 = 1 and a 55-pixel step. Fewer than 5 items would
				// divide by zero.
				g.drawImage(listCursorImage, 189, 77 + (gridPage + gridRow) * (55 / ((Config.itemIds.length - 1) / 4)), Graphics.TOP | Graphics.LEFT);
				for (int l = 0; l < 4; l++) {
					g.drawImage(selectFrameImage, 43 + l * 34, 76, Graphics.TOP | Graphics.LEFT);
					g.drawImage(selectFrameImage, 43 + l * 34, 113, Graphics.TOP | Graphics.LEFT);
				}

				g.setColor(0x233423);
				g.fillRect(53, 162, 141, 56);
				g.drawImage(borderImages[0], 42, 158, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[1], 182, 158, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[2], 182, 204, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[3], 44, 204, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 8; i++) {
					g.drawImage(borderImages[4], 57 + i * 17, 158, Graphics.TOP | Graphics.LEFT);
					g.drawImage(borderImages[5], 57 + i * 17, 217, Graphics.TOP | Graphics.LEFT);
				}
				 g.drawImage(borderImages[6], 48, 175, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[7], 194, 174, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[6], 48, 189, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderImages[7], 194, 188, Graphics.TOP | Graphics.LEFT);

				updatePulse();
				g.setColor(35, 93, 35);
				g.fillRect(47 + gridCol * 34, 79 + gridRow * 37, 22, 22); //highlight
				g.setColor(pulseValue, 70 + pulseValue, pulseValue);
				g.fillRect(48 + gridCol * 34, 80 + gridRow * 37, 20, 20);
				// Slot (row, col) shows item row * 4 + col + gridPage * 4, using the icon named by
				// itemIds. Slots past the end of the list stay empty.
				for (int row = 0; row < 2; row++) { // render items
					for (int col = 0; col < 4; col++) {
						int idx = (row * 4 + col) + (gridPage << 2);
						if (idx < Config.itemIds.length) g.drawImage(itemImages[Config.itemIds[idx]], 58 + col * 34, 91 + row * 37, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				g.setClip(52, 159, 142, 58);
				ScrollText.instance.drawPage(g, 53, 160 - scrollOffset);
				g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
				updateScroll();
				// Indexes 0 and 1 are the potions, whose counts cap at 99. Higher indexes are
				// upgrades.
				if (showResultToast) {
					int idx = gridCol + (gridRow + gridPage) * 3 + (gridRow + gridPage);
					g.setColor(0x00dcdfff);
					g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1) - 1, 141, (Config.fontHeight << 2) + 2, Config.fontHeight + 2);
					g.setColor(0x00233423);
					g.fillRect(ScreenConfig.centerX - (Config.fontHeight << 1), 142, Config.fontHeight << 2, Config.fontHeight);
					g.setColor(0x00e6ff4f);
					// For a potion, a full stack of 99 shows its own message ahead of the energy
					// message.
					if (idx < 2) {
						if (lastActionOk && Config.potionCounts[idx][0] < 99)
							g.drawString("购买成功", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
						else if (Config.potionCounts[idx][0] == 99)
							g.drawString("背包已满", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
						else
							g.drawString("能源不足", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
					} else if (lastActionOk)
						g.drawString("升级成功", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawString("能源不足", ScreenConfig.centerX, 142, Graphics.TOP | Graphics.HCENTER);
					confirmTimer++;
					// The effect is applied once, on the first toast frame, and only when the key
					// press found enough energy.
					if (confirmTimer == 1 && lastActionOk) {
						if ((idx = gridCol + (gridRow + gridPage) * 3 + (gridRow + gridPage)) < 2) {
							// A full stack returns before incrementing or charging, so energy is
							// not spent. The toast keeps running on later frames.
							if (Config.potionCounts[idx][0] >= 99)
								return;
							Config.potionCounts[idx][0]++;
						} else {
							// 升级效果
							switch (idx) {
								// Upgrade index 2 raises maxEnergy by 10, 3 raises maxRage by 5, 4
								// and 6 raise attackPower by 10 and 20, and 5 and 7 raise
								// shieldLevel by 1 and 2.
								case 2 :
									player.maxEnergy += 10;
									break;
								case 3 :
									player.maxRage += 5;
									break;
								case 4 :
									player.attackPower += 10;
									break;
								case 5 :
									player.shieldLevel++;
									break;
								case 6 :
									player.attackPower += 20;
									break;
								case 7 :
									player.shieldLevel += 2;
									break;
							}
						}
						// The price is taken from itemPrices at the grid index, not at
						// itemIds[idx].
						energy -= Config.itemPrices[idx];
					} else if (confirmTimer > 10) {
						// When the toast closes after a failed purchase and vibrateEnabled is set,
						// GameCanvas.showingPrompt is raised.
						if (GameCanvas.vibrateEnabled && !lastActionOk) GameCanvas.showingPrompt = true;
						showResultToast = false;
						lastActionOk = false;
						confirmTimer = 0;
					}
				}
				break;
		}

	}

	/**
	 * Key codes come in pairs throughout: NUM2 or -1 is up, NUM8 or -2 down, NUM4 or -3 left, NUM6
	 * or -4 right, NUM5, -5 or -6 confirm, and -7 back. The tab's contents get the key when
	 * inputActive is set; otherwise the key moves between tabs.
	 */
	public final void handleKey(int key) {
		if (inputActive)
			switch (tabIndex) {
				case 1 : // item panel
					switch (key) {
						default :
							break;
						case Canvas.KEY_NUM2 :
						case -1 :
							// Up moves the row first and the page only from the top row. Down
							// works the same way, with pageCursor going no higher than 2.
							if (rowCursor > 0)
								rowCursor--;
							else if (pageCursor > 0) pageCursor--;
							break;
						case Canvas.KEY_NUM8 :
						case -2 :
							if (rowCursor < 1)
								rowCursor++;
							else if (pageCursor < 2) pageCursor++;
							break;
						case Canvas.KEY_NUM4 :
						case -3 :
							// Left and right wrap around the four columns, from 0 to 3 and back.
							if (colCursor > 0)
								colCursor--;
							else
								colCursor = 3;
							break;
						case Canvas.KEY_NUM6 :
						case -4 :
							if (colCursor < 3)
								colCursor++;
							else
								colCursor = 0;
							break;
						// Back clears the item cursor, so the next activation starts at the first
						// slot.
						case -7 :
							rowCursor = 0;
							colCursor = 0;
							pageCursor = 0;
							inputActive = false;
							break;
					}
					scrollOffset = 0;

					// Slot s = col + 4 * (row + page) shows itemDescriptions[s + 2], skipping the
					// first two descriptions. For example, slot 0 shows description 2. Slots at or
					// past potionCounts.length show a placeholder instead.
					if (colCursor + (rowCursor << 2) + (pageCursor << 2) < Config.potionCounts.length)
						ScrollText.instance.paginate(Config.itemDescriptions[colCursor + (rowCursor << 2) + (pageCursor << 2) + 2] + "。", 140, 140); // showSelectedShopDesc
					else
						ScrollText.instance.paginate("没有物品", 140, 100);

					break;
				case 2 : // mission list
					switch (key) {
						case Canvas.KEY_NUM2 :
						case -1 :
							if (missionCursor > 0) {
								missionCursor--;
							} else if (missionScroll > 0) {
								missionScroll--;
							} else {
								// Up from the very top wraps to the last task. With 6 tasks, the
								// cursor becomes 3 and the scroll 2, selecting task 5.
								if (Config.tasks.length > 3) {
									missionCursor = 3;
									missionScroll = Config.tasks.length - 4;
								} else {
									missionCursor = Config.tasks.length - 1;
								}
							}

							String upStatus = null;
							if (Config.tasks[missionCursor + missionScroll][1] == 1)
								upStatus = "（完成）";
							else
								upStatus = "（未完成）";

							scrollOffset = 0;
							ScrollText.instance.paginate(upStatus + Config.taskDescriptions[Config.tasks[missionCursor + missionScroll][0]], 140, 140);
							break;
						case Canvas.KEY_NUM8 :
						case -2 :
							// With more than three tasks, down moves the cursor to row 3, then
							// scrolls, then wraps to the top. With three or fewer, tasks.length -
							// 4 is negative, so it only steps and wraps the cursor.
							if (Config.tasks.length > 3) {
								if (missionCursor < 3) {
									missionCursor++;
								} else {
									if (missionScroll < Config.tasks.length - 4)
										missionScroll++;
									else {
										missionCursor = 0;
										missionScroll = 0;
									}
								}
							} else {
								if (missionCursor < Config.tasks.length - 1) {
									missionCursor++;
								} else if (missionScroll < Config.tasks.length - 4) {
									missionScroll++;
								} else {
									missionCursor = 0;
								}
							}

							String downStatus;
							// The completed flag in tasks[i][1] chooses the status prefix put
							// before the description. Config.tasks must not be empty here.
							if (Config.tasks[missionCursor + missionScroll][1] == 1)
								downStatus = "（完成）";
							else
								downStatus = "（未完成）";

							scrollOffset = 0;
							ScrollText.instance.paginate(downStatus + Config.taskDescriptions[Config.tasks[missionCursor + missionScroll][0]], 140, 140);
							break;
						case -7 :
							missionCursor = 0;
							missionScroll = 0;
							inputActive = false;
							break;

						default :
							break;
					}
					break;

				case 3 :
					// Confirm saves the game, switches GameCanvas to screen 1 and resets the game
					// screen and Config. Cancel only closes the dialog.
					if (confirmOpen)
						switch (key) {
							case -5 : // confirm
							case -6 :
							case Canvas.KEY_NUM5 :
								MyMIDlet.saveStore.saveGame();
								GameCanvas.setScreen((byte) 1);
								GameCanvas.gameScreen.resetAll();
								GameCanvas.clearGameScreen();
								Config.reset();
								break;
							case -7 : // cancel
								confirmOpen = false;
								break;
						}
					else
						switch (key) {
							case Canvas.KEY_NUM2 : // up
							case -1 :
								// Up and down wrap over the three system entries, using the length
								// of sysTextImages.
								if (menuIndex == 0)
									menuIndex = sysTextImages.length - 1;
								else
									menuIndex--;

								break;
							case Canvas.KEY_NUM8 : // down
							case -2 :
								if (menuIndex == sysTextImages.length - 1)
									menuIndex = 0;
								else
									menuIndex++;

								break;
							case -7 : // back
								menuIndex = 0;
								inputActive = false;
								break;
							case -5 : // confirm
							case -6 :
							case Canvas.KEY_NUM5 :
								// Entries 0 and 1 switch GameCanvas to screens 6 and 4. Entry 2
								// asks for confirmation first.
								switch (menuIndex) {
									case 0 :
										GameCanvas.setScreen((byte) 6);
										break;
									case 1 :
										GameCanvas.setScreen((byte) 4);
										break;
									case 2 : // open confirmation
										confirmOpen = true;
										break;
								}
								break;
							// Left and right are consumed with no effect on this tab.
							case Canvas.KEY_NUM4 :
							case -3 :
								break;
							case Canvas.KEY_NUM6 :
							case -4 :
								break;
						}
					break;

				default :
					break;
			}
		else
			switch (key) {
				// Without input focus, up and left both go to the previous tab and down and right
				// to the next, wrapping over four. Confirm gives the tab focus.
				case Canvas.KEY_NUM2 : // Up - Switch Previous Tab
				case -1 :
					moveTabLeft();
					break;
				case Canvas.KEY_NUM8 : // Down - Switch Next Tab
				case -2 :
					moveTabRight();
					break;

				case Canvas.KEY_NUM4 : // Switch to Previous Tab
				case -3 :
					moveTabLeft();
					break;

				case Canvas.KEY_NUM6 : // Switch to Next Tab
				case -4 :
					moveTabRight();
					break;

				// Only flags the exit; update performs the slide-out and the reset.
				case -7 : // close panel
					exitRequested = true;
					break;
				case -5 : // Activate Selected Tab
				case -6 :
				case Canvas.KEY_NUM5 :
					activateTab();
					break;
			}
	}

	/**
	 * Maps screen taps to the same actions as keys. The soft-button areas at y 235 are checked
	 * first and go through handleKey.
	 */
	public final void handlePointer(int x, int y) {
		
		if(MathUtil.contains(x,y,40,235,25,12))
			this.handleKey(-6);
		if(MathUtil.contains(x,y,175,235,25,12))
			this.handleKey(-7);
		// A tap that just gave a tab focus also stops here, so it is not treated as a tab tap as
		// well.
		if (inputActive) {
			return;
		}
		// Tapping the status tab only selects it, since activating it has no effect; the other
		// three tabs also get focus.
		if (MathUtil.contains(x, y, 65, 50, 25, 15)) {// 顶部四个按钮
			tabIndex = 0;
			
		}
		if (MathUtil.contains(x, y, 93, 50, 25, 15)) {
			tabIndex = 1;
			activateTab();
		}
		if (MathUtil.contains(x, y, 121, 50, 25, 15)) {
			tabIndex = 2;
			activateTab();
		}
		if (MathUtil.contains(x, y, 149, 50, 25, 15)) {
			tabIndex = 3;
			activateTab();
		}
		if (MathUtil.contains(x, y, 149, 50, 25, 15)) {
			tabIndex = 3;
			activateTab();
		}
	
	}

	/**
	 * Maps taps on the shop overlay. Button areas sit at y 170 while the chooser is shown and at y
	 * 235 once a screen is open.
	 */
	public final void handleSubPointer(int x, int y) {
	
		if (!subMenuOpen) {
			if(MathUtil.contains(x,y,40,170,25,12))
				this.handleSubKey(-6);
			if(MathUtil.contains(x,y,175,170,25,12))
				this.handleSubKey(-7);
			// Tapping an option row opens its screen directly and loads the first description,
			// like confirming from the keyboard.
			if (MathUtil.contains(x, y, 65, 115, 110, 20)) {// 商店选项
				subMenuIndex = 0;
				subMenuOpen = true;// 显示任务描述
				ScrollText.instance.paginate(Config.taskDescriptions[4 + listScroll + listOffset], 140, 140);// 显示一条任务内容
			}
			if (MathUtil.contains(x, y, 65, 140, 110, 20)) {
				subMenuIndex = 1;
				subMenuOpen = true;
				ScrollText.instance.paginate(Config.itemDescriptions[2], 140, 140);// 第一个道具描述
			}
		} else {
			if(MathUtil.contains(x,y,40,235,25,12))
				this.handleSubKey(-6);
			if(MathUtil.contains(x,y,175,235,25,12))
				this.handleSubKey(-7);
		}

	}

	/**
	 * Shop input. It is ignored entirely while a result toast is showing, so the confirmed index
	 * cannot change before paintSubMenu applies it.
	 */
	public final void handleSubKey(int key) {
		if (showResultToast) return;
		if (subMenuOpen)
			switch (subMenuIndex) {
				case 0 : // mission list
					switch (key) {
						case Canvas.KEY_NUM2 : // Up key - Decrease Scroll
						case -1 :
							if (listScroll > 0)
								listScroll--;
							else if (listOffset > 0) listOffset--;

							break;
						case Canvas.KEY_NUM8 : // Down key - Increase Scroll
						case -2 :

							// Down moves the highlight to row 3, then scrolls. With 12
							// descriptions, listOffset stops at 4, so the last index reached is 4
							// + 3 + 4 = 11, the final entry.
							if (listScroll < 3) {
								listScroll++;
							} else {
								if (listOffset < Config.taskDescriptions.length - 8) listOffset++;
							}

							break;

						case -7 : // 任务购买返回
							listScroll = 0;
							listOffset = 0;
							subMenuOpen = false;
							break;

						// Confirm only records the result: it succeeds when the task is not
						// already held. acceptTask runs later from paintSubMenu.
						case Canvas.KEY_NUM5 : // 任务确认购买
						case -5 :
						case -6 :
							showResultToast = true;
							if (!Config.hasTask(4 + listScroll + listOffset)) {
								lastActionOk = true;
							} else
								lastActionOk = false;

							break;
					}
					// Every key, including back, reloads the description for the current mission
					// index and resets its scroll.
					scrollOffset = 0;
					ScrollText.instance.paginate(Config.taskDescriptions[4 + listScroll + listOffset], 140, 140);
					break;
				case 1 : // shop grid
					if (!showResultToast) {
						// Index of the item under the cursor before this key is handled. The
						// right-key check and the price check both use it.
						int idx = gridCol + (gridRow + gridPage) * 3 + (gridRow + gridPage);
						switch (key) {
							default :
								break;
							case Canvas.KEY_NUM2 :
							case -1 :
								if (gridRow > 0)
									gridRow--;
								else if (gridPage > 0) gridPage--;
								break;
							case Canvas.KEY_NUM8 :
							case -2 :
								// Down stops on the last row, (itemIds.length - 1) / 4, and moves
								// the page once the cursor is already on row 1.
								if (gridRow + gridPage >= (Config.itemIds.length - 1) / 4)
									break;
								if (gridRow < 1)
									gridRow++;
								else
									gridPage++;
								// Keeps the column from landing past the last item. With 6 items,
								// moving down from column 3 gives index 7, so the column becomes 5
								// - 4 = 1.
								if (gridCol + (gridRow + gridPage) * 3 + (gridRow + gridPage) > Config.itemIds.length - 1)
									gridCol = Config.itemIds.length - 1 - ((gridRow + gridPage) * 3 + (gridRow + gridPage));
								break;
							case Canvas.KEY_NUM4 :
							case -3 :
								if (gridCol > 0) gridCol--;
								break;
							case Canvas.KEY_NUM6 :
							case -4 :
								// Right stops at column 3 and at the last item, judged from the
								// index before the move.
								if (gridCol < 3 && idx < Config.itemIds.length - 1) gridCol++;
								break;
							case -7 :
								gridRow = 0;
								gridCol = 0;
								gridPage = 0;
								subMenuOpen = false;
								break;
							case -5 :
							case -6 :
							case Canvas.KEY_NUM5 :
								showResultToast = true;
								// Succeeds when energy covers the price of the item under the
								// cursor. The charge itself happens in paintSubMenu.
								if (energy >= Config.itemPrices[idx])
									lastActionOk = true;
								else
									lastActionOk = false;
								break;
						}
						scrollOffset = 0;
						int newIdx;
						// Shows the description for the item's id from itemIds, but only while the
						// index is inside itemPrices.
						if ((newIdx = gridCol + (gridRow + gridPage) * 3 + (gridRow + gridPage)) < Config.itemPrices.length) ScrollText.instance.paginate(Config.itemDescriptions[Config.itemIds[newIdx]], 140, 140);
					}

					break;
			}
		else
			switch (key) {
				// Up and down wrap between the two chooser options.
				case Canvas.KEY_NUM2 : // up
				case -1 :
					if (subMenuIndex > 0)
						subMenuIndex--;
					else
						subMenuIndex = 1;
					break;
				case Canvas.KEY_NUM8 : // down
				case -2 :
					if (subMenuIndex < 1)
						subMenuIndex++;
					else
						subMenuIndex = 0;
					break;
				// Back closes the whole shop overlay and resets the chooser to its first option.
				case -7 :
					panelOpen = false; //退出商店
					subMenuIndex = 0;
					break;
				// Opening a screen loads its first description: the current mission entry, or
				// itemDescriptions[2] for the shop.
				case Canvas.KEY_NUM5 :// 购买确认
				case -5 :
				case -6 :
					subMenuOpen = true;
					if (subMenuIndex == 0) {
						ScrollText.instance.paginate(Config.taskDescriptions[4 + listScroll + listOffset], 140, 140); // 第一条显示
					} else {
						ScrollText.instance.paginate(Config.itemDescriptions[2], 140, 140);
					}
					break;
			}
	}

	/**
	 * Call once per frame to animate the panel. From -100 with speed 32, entry goes -72, -48, -28,
	 * -12, 0, 8, 12 and then settles at 10. Exit starts from the speed left over, for example 4,
	 * and adds 4 each frame until slideX is at or below -100.
	 */
	public final void update() { // popupShow/Hide
		if (exitRequested) {
			// Once off screen, the panel returns to the status tab, clears
			// GameScreen.overlayActive and restores the starting position and speed for the next
			// opening.
			if (slideX > -100) {
				slideSpeed += 4;
				slideX -= slideSpeed;
			} else { // 重置
				tabIndex = 0;
				GameScreen.overlayActive = false;
				slideSpeed = 32;
				slideX = -100;
				exitRequested = false;
			}
		} else if (slideX < 10) {
			// The speed is floored at 1 so the panel keeps creeping toward 10 instead of stalling
			// or moving back.
			slideSpeed -= 4;
			if (slideSpeed < 0) slideSpeed = 1;
			slideX += slideSpeed;
		} else
			slideX = 10;
	}

	/**
	 * Both tab moves wrap over the four tab images, so left from tab 0 goes to tab 3 and right
	 * from tab 3 goes to tab 0.
	 */
	private void moveTabLeft() {
		if (tabIndex == 0)
			tabIndex = tabImages.length - 1;
		else
			tabIndex--;
	}

	private void moveTabRight() {
		if (tabIndex == tabImages.length - 1)
			tabIndex = 0;
		else
			tabIndex++;
	}

	/**
	 * Gives input focus to tabs 1 to 3 and loads the first description for the item and mission
	 * tabs. The status tab stays unfocused.
	 */
	private void activateTab() { // tab
		switch (tabIndex) {
			case 0 : // status Panel nothing todo
				break;
			case 1 : // itemPanel itemDesc
				inputActive = true;
				// Uses the same slot-to-description mapping as handleKey: description index = slot
				// + 2.
				if (colCursor + (rowCursor << 2) + (pageCursor << 2) < Config.potionCounts.length)
					ScrollText.instance.paginate(Config.itemDescriptions[colCursor + (rowCursor << 2) + (pageCursor << 2) + 2] + "。", 140, 140); // showSelectedShopDesc
				else
					ScrollText.instance.paginate("没有物品", 140, 140);
				break;
			case 2 :// MissionPanelActivation
				inputActive = true;// 光标控制
				String status = "（未完成）";
				// The status prefix starts as not completed and changes when tasks[i][1] is 1.
				// Config.tasks must not be empty.
				if (Config.tasks[missionCursor + missionScroll][1] == 1)
					status = "（完成）";
				ScrollText.instance.paginate(status + Config.taskDescriptions[Config.tasks[missionCursor + missionScroll][0]], 140, 140);
				break;
			case 3 : // 光标控制
				inputActive = true;
				break;
		}
	}

	/**
	 * Draws from the last digit leftwards, 5 pixels apart, anchored TOP|RIGHT. For example, 120
	 * puts 0 at x, 2 at x - 5 and 1 at x - 10. The string only counts digits, and negative values
	 * show as 0.
	 */
	private static void drawNumberRight(Graphics graphics, int x, int y, int value, Image digitImages[]) {
		if (value < 0) value = 0;
		int unit = 1;
		for (String rest = value + ""; rest.length() > 0; x -= 5) {
			graphics.drawImage(digitImages[value / unit % 10], x, y, Graphics.TOP | Graphics.RIGHT);
			unit *= 10;
			rest = rest.substring(0, rest.length() - 1);
		}

	}

	/**
	 * Draws digits left to right from x, 5 pixels apart; for example, 120 puts 1 at x, 2 at x + 5
	 * and 0 at x + 10. Negative values show as 0.
	 */
	private static void drawNumberLeft(Graphics graphics, int x, int y, int value, Image digitImages[]) {
		if (value < 0) value = 0;
		String digits = value + "";
		for (int l = 0; l < digits.length(); l++) {
			graphics.drawImage(digitImages[Integer.parseInt(digits.substring(l, l + 1))], x, y, Graphics.TOP | Graphics.LEFT);
			x += 5;
		}
	}

	/**
	 * Same as drawNumberLeft but 15 pixels apart, for the larger digit images of the status slot.
	 */
	private static void drawNumberSpaced(Graphics graphics, int x, int y, int value, Image digitImages[]) {
		if (value < 0) value = 0;
		String digits = value + "";
		for (int l = 0; l < digits.length(); l++) {
			graphics.drawImage(digitImages[Integer.parseInt(digits.substring(l, l + 1))], x, y, Graphics.TOP | Graphics.LEFT);
			x += 15;
		}
	}

}

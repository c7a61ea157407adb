/*
 * Drives the title menu through two states. In the startup state, render paints a loading overlay,
 * creating it on the first call, and loads all menu art on the frame the load progress equals 50.
 * A key or touch once progress reaches 100 ends the loading and enters the menu state. There
 * render draws the menu and steps its small animations, while handleKey cycles seven items and
 * starts, continues or opens other screens. Keys go first to the save-overwrite prompt and then to
 * the exit confirmation when either is open; handlePointer turns touches into the same key codes,
 * so all input ends in handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMIDlet;

public final class MenuScreen {
    // ---- States ----
    private static final int STATE_MENU_STARTUP = -1;   // logo splash animation
    private static final int STATE_MENU_IDLE = 0;   // main menu navigation
    // ---- Menu item indices ----
    private static final int MENU_START = 0;
    private static final int MENU_CONTINUE = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_ABOUT = 4;
    private static final int MENU_MORE_GAMES = 5;
    private static final int MENU_EXIT = 6;
    /**
     * Shared by every drawButton call and filled only by loadMenuImages, which must run first;
     * valid iconIndex values are 0 to 2.
     */
    private static Image[] buttonImages; // bottom-bar buttons
    private PlatformLink platform;
    private Image background;
    private Sprite leftArrowSprite;
    private Sprite rightArrowSprite;
    private Image selectionFrame;
    /**
     * Seven icons, one per menu item index; their count also sets where the selection wraps.
     */
    private Image[] menuIcons;
    private Image overwritePromptImage;
    private Image pressedButton;
    /**
     * Counts renders while the pressed image is shown; the image clears after two.
     */
    private int pressTimer;
    private Image nameImage;
    /**
     * Pixels the title image is lifted, swinging between 0 and 7.
     */
    private int bounceOffset;
    private boolean bouncingUp;
    private boolean buttonPressed;
    private boolean confirmShown;
    /**
     * Stays in startup until handleKey sees the load progress at 100.
     */
    private int menuState = STATE_MENU_STARTUP;
    private int selectedItem = MENU_START;
    private boolean overwritePrompt = false;

    public MenuScreen() {
        platform = new PlatformLink(GameCanvas.midlet);
        // With a save present, the menu opens on Continue instead of Start.
        if (MyMIDlet.saveStore.hasSave()) selectedItem = MENU_CONTINUE;
    }

    // =========================
    // Static button helpers for bottom bar
    // =========================

    public static void loadMenuImages() {
        buttonImages = new Image[3];
        buttonImages[0] = ImageLoader.loadImage("/menu/open.png");
        buttonImages[1] = ImageLoader.loadImage("/menu/close.png");
        buttonImages[2] = ImageLoader.loadImage("/menu/back.png");
    }

    public static void drawButton(Graphics g, byte iconIndex, int position) {
        // Any position other than 0 or 1 draws nothing.
        if (position == 0) {
            // bottom-left corner
            g.drawImage(buttonImages[iconIndex], 3, ScreenConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        } else if (position == 1) {
            // bottom-right corner
            g.drawImage(buttonImages[iconIndex], ScreenConfig.screenWidth - 3, ScreenConfig.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // =========================
    // Render / key handling, dispatched on menuState
    // =========================

    public final void render(Graphics g) {
        switch (menuState) {
            case STATE_MENU_IDLE:
                // The exit confirmation replaces the whole menu with white text only: the confirm
                // label at bottom left and the back label at bottom right, matching keys -6 and -7
                // and the two touch zones.
                if (confirmShown) {
                    g.setColor(-1);
                    g.drawString("是否退出游戏?", ScreenConfig.centerX, ScreenConfig.centerY, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("确定", 0, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("返回", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(selectionFrame, 0, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // The arrows advance one frame per render, so their speed follows the frame rate.
                leftArrowSprite.nextFrame();
                rightArrowSprite.nextFrame();
                leftArrowSprite.paint(g, ScreenConfig.centerX - 91, ScreenConfig.screenHeight - 49);
                rightArrowSprite.paint(g, ScreenConfig.centerX + 91, ScreenConfig.screenHeight - 49);
                // Right after a press, the pressed image replaces the selected item's icon.
                if (!buttonPressed) {
                    g.drawImage(menuIcons[selectedItem], ScreenConfig.centerX, ScreenConfig.screenHeight - 27, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(pressedButton, ScreenConfig.centerX, ScreenConfig.screenHeight - 27, Graphics.BOTTOM | Graphics.HCENTER);
                }
                g.drawImage(nameImage, ScreenConfig.centerX, ScreenConfig.centerY - 80 - bounceOffset, Graphics.HCENTER | Graphics.VCENTER);
                if (overwritePrompt) {
                    g.drawImage(overwritePromptImage, ScreenConfig.centerX, ScreenConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (buttonPressed) {
                    pressTimer++;
                    // pressTimer reaches 2 on the second render after a press, so the pressed
                    // image lasts two renders.
                    if (pressTimer > 1) {
                        pressTimer = 0;
                        buttonPressed = false;
                    }
                }
                // The offset counts up to 7, then down to 0, and repeats; it is subtracted from
                // the title's y, so the title rises and falls.
                if (bouncingUp) {
                    bounceOffset++;
                    if (bounceOffset > 6) bouncingUp = false;
                } else {
                    bounceOffset--;
                    if (bounceOffset <= 0) bouncingUp = true;
                }
                return;
            case STATE_MENU_STARTUP:
                // The first startup render only creates the loading overlay; painting starts on
                // the next render.
                if (GameCanvas.instance.overlay != null) {
                    GameCanvas.instance.overlay.paint(g);
                    // Progress climbs by 10 each render. The render that sees exactly 50 loads the
                    // menu art and also adds 10, and any other value under 100 just adds 10, so it
                    // stops at 100.
                    if (LoadingScreen.loadProgress == 50) {
                        menuIcons = new Image[7];
                        for (int i = 0; i < menuIcons.length; i++) {
                            // Icon files are named by index, menu_0.png to menu_6.png.
                            menuIcons[i] = ImageLoader.loadImage(new StringBuffer().append("/menu/menu_").append(i).append(".png").toString());
                        }
                        background = ImageLoader.loadImage("/menu/background.png");
                        pressedButton = ImageLoader.loadImage("/menu/temp.png");
                        leftArrowSprite = new Sprite("/menu/jt.sprite", "/menu/jt.png");
                        // The right arrow copies the left arrow's sprite and uses sequence 1.
                        rightArrowSprite = new Sprite(leftArrowSprite);
                        rightArrowSprite.setSequence(1);
                        selectionFrame = ImageLoader.loadImage("/menu/xuankuang.png");
                        overwritePromptImage = ImageLoader.loadImage("/menu/new.png");
                        nameImage = ImageLoader.loadImage("/menu/name.png");
                        LoadingScreen.loadProgress += 10;
                    } else if (LoadingScreen.loadProgress < 100) {
                        LoadingScreen.loadProgress += 10;
                    }
                } else {
                    GameCanvas.instance.overlay = new LoadingScreen();
                }
                return;
            default:
        }
    }

    public final void handleKey(int key) {
        // overwritePrompt means starting a new game would overwrite the save, so this dialog takes
        // every key first.
        if (overwritePrompt) {
            switch (key) {
                case -6:  // left soft
                    // Same steps as a start without a save, plus clearData to discard the old
                    // save, before screen 7 and the new-game scene.
                    GameField.blocking = false;
                    MyMIDlet.saveStore.initScriptStore();
                    MyMIDlet.saveStore.saveDialogue(new byte[9999]);
                    MyMIDlet.saveStore.clearData();
                    GameCanvas.setScreen((byte) 7);
                    GameCanvas.instance.playNewGameScene();
                    GameCanvas.instance.clearMenuScreen();
                    return;
                case -7:  // right soft
                    // Cancel only closes the prompt; the selection stays on Start.
                    overwritePrompt = false;
                    return;
                default:
                    return;
            }
        }
        if (menuState == STATE_MENU_STARTUP) {
            // Keys are ignored until render has created the overlay, and then until progress
            // reaches 100.
            if (GameCanvas.instance.overlay == null) return;
            if (LoadingScreen.loadProgress == 100) {
                LoadingScreen.endLoading();
                menuState = STATE_MENU_IDLE;
            }
            return;
        }
        if (confirmShown) {
            switch (key) {
                case -7:  // right: cancel confirm dialog
                    // Music stopped when the confirmation opened is restarted on cancel.
                    GameCanvas.instance.musicPlayer.playMusic();
                    confirmShown = false;
                    return;
                case -6:  // left: confirm exit
                    GameCanvas.midlet.exitGame();
                    return;
                default:
                    return;
            }
        }
        switch (key) {
            // Keys -6, -5 and 5 all act on the selected item.
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                switch (selectedItem) {
                    case MENU_START:
                        // With a save, Start only opens the overwrite prompt, and the next key
                        // decides what happens.
                        if (MyMIDlet.saveStore.hasSave()) {
                            overwritePrompt = true;
                        } else {
                            GameField.blocking = false;
                            MyMIDlet.saveStore.initScriptStore();
                            MyMIDlet.saveStore.saveDialogue(new byte[9999]);
                            GameCanvas.setScreen((byte) 7);
                            GameCanvas.instance.playNewGameScene();
                            GameCanvas.instance.clearMenuScreen();
                        }
                        return;
                    case MENU_CONTINUE:
                        if (MyMIDlet.saveStore.hasSave()) {
                            // With a save, Continue flags the saved stats for loading; without one
                            // it sets up fresh stores like a new game. Either way it goes to
                            // screen 2.
                            Config.loadSavedStats = true;
                        } else {
                            GameField.blocking = false;
                            MyMIDlet.saveStore.initScriptStore();
                            MyMIDlet.saveStore.saveDialogue(new byte[9999]);
                        }
                        GameCanvas.setScreen((byte) 2);
                        GameCanvas.instance.clearMenuScreen();
                        return;
                    case MENU_SETTINGS:
                        GameCanvas.setScreen((byte) 6);
                        return;
                    case MENU_HELP:
                        GameCanvas.setScreen((byte) 4);
                        return;
                    case MENU_ABOUT:
                        GameCanvas.setScreen((byte) 5);
                        return;
                    case MENU_MORE_GAMES:
                        // If the platform request throws, the error is dropped and the menu stays;
                        // otherwise the game exits after the request.
                        try {
                            GameCanvas.midlet.platformRequest(PlatformLink.getExitUrl());
                            GameCanvas.midlet.exitGame();
                        } catch (Exception e) {
                        }
                        return;
                    case MENU_EXIT:
                        // Exit only opens the confirmation and stops the music; the next key
                        // decides what happens.
                        confirmShown = true;
                        GameCanvas.instance.musicPlayer.stopMusic();
                        return;
                    default:
                        return;
                }
            case -4:
            case Canvas.KEY_NUM6:  // next item
                buttonPressed = true;
                // Wraps from the last icon, 6, back to 0; menuIcons is loaded by render before
                // startup can end.
                selectedItem++;
                if (selectedItem > menuIcons.length - 1) selectedItem = MENU_START;
                return;
            case -3:
            case Canvas.KEY_NUM4:  // previous item
                buttonPressed = true;
                selectedItem--;
                // Wraps from 0 to the last icon.
                if (selectedItem < 0) selectedItem = menuIcons.length - 1;
                return;
            default:
        }
    }

    public final void handlePointer(int x, int y) {
        // While the prompt is open, touches only reach it: two fixed zones stand for confirm and
        // cancel.
        if (overwritePrompt) {
            if (MathUtil.contains(x, y, 36, 182, 34, 30)) handleKey(-6);
            if (MathUtil.contains(x, y, 171, 182, 34, 30)) handleKey(-7);
            return;
        }
        if (menuState == STATE_MENU_STARTUP) {
            // Any touch skips startup once loading is complete
            handleKey(-5);
            return;
        }
        if (confirmShown) {
            // Bottom-corner zones match where render draws the two confirmation labels.
            if (MathUtil.contains(x, y, 0, ScreenConfig.screenHeight - 20, 30, 20)) handleKey(-6);
            if (MathUtil.contains(x, y, ScreenConfig.screenWidth - 30, ScreenConfig.screenHeight - 20, 30, 20)) handleKey(-7);
            return;
        }
        // Touch zones mapped to key codes
        if (MathUtil.contains(x, y, 60, 260, 115, 30)) handleKey(-5);   // confirm / enter
        if (MathUtil.contains(x, y, 20, 260, 35, 30)) handleKey(-3);   // navigate left
        if (MathUtil.contains(x, y, 180, 260, 35, 30)) handleKey(-4);  // navigate right
    }
}

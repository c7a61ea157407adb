/*
 * Drives the whole game on one full-screen canvas. A thread started in the constructor repaints
 * roughly every 41 ms and advances game logic only while screenState is 2. Paint, key and pointer
 * events are routed by the static screenState byte to one lazily built screen object per state,
 * and the clear methods null those objects so they are rebuilt on a later visit. Two overlay flags
 * take precedence over every screen: paused, set by hideNotify and cleared by the next key or tap,
 * and showingPrompt, whose soft keys either open state 8 or dismiss it. Two sound/vibration flags,
 * a saved byte and eight ints in scores persist in two records of one RMS store through loadData
 * and saveData.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.MenuScreen;
import unnamed.SplashScreen;
import unnamed.WipeEffect;
import unnamed.MusicPlayer;
import unnamed.StoryScene;
import unnamed.MenuScreen2;
import unnamed.ChargeMenu;
import unnamed.ScreenConfig;
import unnamed.GameScreen;
import unnamed.AboutScreen;
import unnamed.LoadingScreen;
import unnamed.FrameView;
import unnamed.MathUtil;
import unnamed.Config;

public final class GameCanvas extends Canvas
    implements Runnable
{

    public GameCanvas(MyMIDlet app)
    {
    	// The loop thread starts before midlet, purchaseScreen and the saved data are set up, so
    	// these fields are filled while it may already be painting state 0.
    	spare = 0;
        scores = new int[8];
        instance = this;
        setFullScreenMode(true);
        (new Thread(this)).start();
        midlet = app;
        purchaseScreen = new ChargeMenu();
        WipeEffect.init();
        MenuScreen.loadMenuImages();
        loadData();
        // This runs after loadData and overwrites whatever was loaded for indices 4–7, leaving
        // scores[4] = 4 and scores[5..7] = 2, the caps that canUpgrade checks against.
        for(int i = 0; i < 4; i++)
            if(i == 0)
                scores[i + 4] = 4;
            else
                scores[i + 4] = 2;

    }

    public static void setScreen(byte newState)
    {
        // prevScreenState keeps the state being left. The music block below goes through instance,
        // so it needs the constructor to have run.
        prevScreenState = screenState;
        screenState = newState;
        // Music is swapped only when Config.musicVolume is positive. The old track is closed
        // before the new scene's track is chosen and started.
        if(Config.musicVolume > 0)
        {
            instance.musicPlayer.closeMusic();
            MenuScreen2.playMusicForScene(screenState);
            instance.musicPlayer.playMusic();
        }
    }

    public final void paint(Graphics g)
    {
        // Every frame starts from a black fill, so a state that draws nothing (such as 3) shows a
        // blank screen.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(paused)
        {
            g.setColor(0xffffff);
            g.drawString("\u4efb\u610f\u952e\u7ee7\u7eed", ScreenConfig.centerX, ScreenConfig.centerY, Graphics.BASELINE | Graphics.HCENTER);
            return;
        }
        if(showingPrompt)
        {
            g.setColor(0xffffff);
            // The second line sits one font height below the first.
            g.drawString("\u80fd\u6e90\u4e0d\u8db3", ScreenConfig.centerX, ScreenConfig.centerY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("\u662f\u5426\u8fdb\u5165\u5546\u57ce\u8d2d\u4e70\uff1f", ScreenConfig.centerX, ScreenConfig.centerY + Config.fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
            // These bottom-corner labels pair with keys -6 and -7 in keyPressed.
            g.drawString("\u786e\u8ba4", 0, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u53d6\u6d88", ScreenConfig.screenWidth, ScreenConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        // Each case paints its screen if the object exists; otherwise it builds it and breaks. The
        // first frame after entering a state therefore shows only the black fill, and drawing
        // starts on the next repaint. States 2 and 8 also draw the banner from drawMessage on top.
        switch(screenState)
        {
        case 0:
            if(splashScreen != null)
            {
                splashScreen.paint(g);
                return;
            }
            if(splashScreen == null)
                splashScreen = new SplashScreen();
            break;

        case 1:
            if(menuScreen != null)
            {
                menuScreen.render(g);
                return;
            }
            if(menuScreen == null)
                menuScreen = new MenuScreen();
            break;

        case 2:
            if(gameScreen != null)
            {
                gameScreen.render(g);
                drawMessage(g);
                return;
            }
            if(gameScreen == null)
                gameScreen = new GameScreen();
            break;

        case 3:
            break;

        case 4:
            if(helpScreen != null)
            {
                helpScreen.paint(g);
                return;
            }
            if(helpScreen == null)
                helpScreen = new FrameView();
            break;

        case 5:
            if(aboutScreen != null)
            {
                aboutScreen.paint(g);
                return;
            }
            if(aboutScreen == null)
                aboutScreen = new AboutScreen();
            break;

        case 6:
            if(settingsScreen != null)
            {
                settingsScreen.paint(g);
                return;
            }
            if(settingsScreen == null)
                settingsScreen = new MenuScreen2();
            break;

        case 7:
            if(storyScene != null)
            {
                storyScene.paint(g);
                return;
            }
            if(storyScene == null)
                storyScene = new StoryScene();
            // A newly built StoryScene starts at stage -4, the same stage playOpeningScene sets.
            storyScene.setStage((byte)-4);
            break;

        case 8:
            // purchaseScreen is built in the constructor, so this case has no lazy construction.
            if(purchaseScreen != null)
            {
                purchaseScreen.paint(g);
                drawMessage(g);
                return;
            }
            break;
        }
    }

    public final void keyPressed(int keyCode)
    {
        // The key that ends the pause is consumed here and only resumes the music; the current
        // screen does not see it.
        if(paused)
        {
            paused = false;
            musicPlayer.playMusic();
            return;
        }
        if(showingPrompt)
        {
            // Only the two soft keys close the prompt: -6 resets the purchase screen's selection
            // fields and switches to state 8, and -7 just dismisses. Any other key returns with
            // the prompt still showing.
            switch(keyCode)
            {
            case -7: 
                break;

            case -6: 
                purchaseScreen.dataLoaded = false;
                purchaseScreen.selectedIndex = 2;
                purchaseScreen.cursorOffset = 0;
                purchaseScreen.confirming = 0;
                setScreen((byte)8);
                break;

            default:
                return;
            }
            showingPrompt = false;
            return;
        }
        switch(screenState)
        {
        case 0:
            if(splashScreen != null)
                splashScreen.onKey(keyCode);
            return;

        case 1:
            if(menuScreen != null)
                menuScreen.handleKey(keyCode);
            return;

        case 2:
            if(gameScreen != null)
                gameScreen.onKeyPressed(keyCode);
            return;

        case 3:
            return;

        case 4:
            // FrameView and AboutScreen take keys through static methods, but these are reached
            // only while the matching instance field is non-null.
            if(helpScreen != null)
                FrameView.handleKey(keyCode);
            return;

        case 5:
            if(aboutScreen != null)
                AboutScreen.handleKey(keyCode);
            return;

        case 6:
            if(settingsScreen != null)
                settingsScreen.onKeyPressed(keyCode);
            return;

        case 7:
            if(storyScene != null)
            {
                storyScene.onKeyPressed(keyCode);
                return;
            }
            break;

        case 8:
            if(purchaseScreen != null)
                purchaseScreen.handleKey(keyCode);
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Only state 2 forwards releases; every other state ignores them.
        switch(screenState)
        {
        case 2:
            if(gameScreen != null)
                gameScreen.onKeyReleased(keyCode);
            break;

        case 0:
            return;

        case 1:
            return;

        case 8:
            return;
        }
    }

    public final void pointerPressed(int x, int y)
    {
        // Like keyPressed, a tap while paused only resumes the music and is not passed on.
        if(paused)
        {
            paused = false;
            musicPlayer.playMusic();
            return;
        }
        // Taps are translated into the same key codes the screens get from keyPressed. The region
        // tests are separate ifs, not an else chain, so a point lying in two regions sends both
        // codes in order. showingPrompt is not checked here, so taps reach the current screen even
        // while the prompt is drawn.
        switch(screenState)
        {
        case 2:
            if(gameScreen != null)
                gameScreen.onPointerPressed(x, y);
            return;

        case 3:
            return;

        case 4:
            if(helpScreen != null)
            {
                // The bottom-right corner maps to -7; the upper half maps to -1 and the band below
                // centerY maps to -2.
                if(MathUtil.contains(x, y, ScreenConfig.screenWidth - 30, ScreenConfig.screenHeight - 20, 30, 20))
                    FrameView.handleKey(-7);
                if(MathUtil.contains(x, y, 0, 0, ScreenConfig.screenWidth, ScreenConfig.centerY))
                    FrameView.handleKey(-1);
                if(MathUtil.contains(x, y, 0, ScreenConfig.centerY, ScreenConfig.screenWidth, ScreenConfig.centerY - 30))
                    FrameView.handleKey(-2);
            }
            return;

        case 5:
            if(aboutScreen != null)
            {
                if(MathUtil.contains(x, y, ScreenConfig.screenWidth - 30, ScreenConfig.screenHeight - 20, 30, 20))
                    AboutScreen.handleKey(-7);
                if(MathUtil.contains(x, y, 0, 0, ScreenConfig.screenWidth, ScreenConfig.centerY))
                    AboutScreen.handleKey(-1);
                if(MathUtil.contains(x, y, 0, ScreenConfig.centerY, ScreenConfig.screenWidth, ScreenConfig.centerY - 30))
                    AboutScreen.handleKey(-2);
            }
            return;

        case 6:
            if(settingsScreen != null)
            {
                // Two separate regions send the same code -5.
                if(MathUtil.contains(x, y, 0, ScreenConfig.screenHeight - 30, 40, 30))
                    settingsScreen.onKeyPressed(-5);
                if(MathUtil.contains(x, y, 70, 120, 100, 75))
                    settingsScreen.onKeyPressed(-5);
                if(MathUtil.contains(x, y, ScreenConfig.screenWidth - 40, ScreenConfig.screenHeight - 20, 40, 20))
                    settingsScreen.onKeyPressed(-7);
            }
            break;

        case 7:
            if(storyScene != null)
            {
                // Only the bottom-right corner is active in this state, and it sends -7.
                if(MathUtil.contains(x, y, ScreenConfig.screenWidth - 50, ScreenConfig.screenHeight - 20, 50, 20))
                    storyScene.onKeyPressed(-7);
                return;
            }
            break;

        case 1:
            if(menuScreen != null)
            {
                menuScreen.handlePointer(x, y);
                return;
            }
            break;

        case 8:
            if(purchaseScreen != null)
            {
                purchaseScreen.handlePointer(x, y);
                return;
            }
            break;

        case 0:
            if(splashScreen != null)
            {
                // The bottom-left corner sends -6 and the bottom-right corner sends -7, matching
                // the soft-key codes.
                if(MathUtil.contains(x, y, 0, ScreenConfig.screenHeight - 30, 40, 30))
                    splashScreen.onKey(-6);
                if(MathUtil.contains(x, y, ScreenConfig.screenWidth - 40, ScreenConfig.screenHeight - 30, 40, 30))
                    splashScreen.onKey(-7);
                return;
            }
            break;
        }
    }

    public final void pointerReleased(int x, int y)
    {
        // As with keyReleased, only state 2 receives pointer releases.
        switch(screenState)
        {
        case 2:
            if(gameScreen != null)
                gameScreen.onPointerReleased(x, y);
            break;

        case 0:
            return;

        case 1:
            return;

        case 8:
            return;
        }
    }

    public final void run()
    {
        // The loop never exits. While paused it skips the tick but still repaints, so the paused
        // text stays on screen.
        do
        {
            frameStartTime = System.currentTimeMillis();
            if(!paused)
            {
                // The shared frame counter wraps to 0 once it passes 10000, so it runs 1..10000
                // and then restarts at 0.
                if(++MathUtil.frameCounter > 10000)
                    MathUtil.frameCounter = 0;
                switch(screenState)
                {
                case 2:
                    if(gameScreen != null)
                        gameScreen.tick();
                    break;

                case 8:
                    if(purchaseScreen != null);
                    break;
                }
            }
            repaint();
            // A collection is requested only when free memory drops below 20 bytes.
            if(20L > Runtime.getRuntime().freeMemory())
                System.gc();
            frameEndTime = System.currentTimeMillis();
            frameDuration = frameEndTime - frameStartTime;
            try
            {
                // Pads each frame to 41 ms: a frame that took 15 ms sleeps 26 ms, and one that
                // took 41 ms or more does not sleep.
                if(41L > frameDuration)
                    Thread.sleep(41L - frameDuration);
            }
            catch(InterruptedException e) { }
        } while(true);
    }

    protected final void hideNotify()
    {
        // Resuming is left to the next keyPressed or pointerPressed, since showNotify does
        // nothing.
        musicPlayer.stopMusic();
        paused = true;
    }

    protected final void showNotify()
    {
    }

    /**
     * Each of these builds the StoryScene if needed, then sets the stage of one cutscene.
     */
    public final void playOpeningScene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-4);
    }

    public final void playEndingScene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-5);
    }

    public final void playNewGameScene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-7);
    }

    public final void playLevel5Scene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-8);
    }

    public final void playLevel11Scene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-9);
    }

    public final void playLevel16Scene()
    {
        if(storyScene == null)
            storyScene = new StoryScene();
        storyScene.setStage((byte)-10);
    }

    /**
     * Nulling a screen makes paint rebuild it the next time its state is shown. For storyScene,
     * the rebuild also resets the stage to -4.
     */
    public final void clearStoryScene()
    {
        storyScene = null;
    }

    public final void clearSplashScreen()
    {
        splashScreen = null;
    }

    public final void clearMenuScreen()
    {
        menuScreen = null;
    }

    public final void clearHelpScreen()
    {
        helpScreen = null;
    }

    public final void clearAboutScreen()
    {
        aboutScreen = null;
    }

    public final void clearSettingsScreen()
    {
        settingsScreen = null;
    }

    /**
     * Static because gameScreen is static, so other classes can drop it without going through
     * instance.
     */
    public static void clearGameScreen()
    {
        gameScreen = null;
    }

    public final void clearOverlay()
    {
        overlay = null;
    }

    /**
     * Animates a yellow banner centred on centerY that is 2 × messageHeight tall, and advances one
     * step per repaint in states 2 and 8. Starting from height 0, it grows by one per call until
     * it reaches 21 (21 calls). It then draws message for 51 calls while messageTimer climbs to
     * 51. After that it shrinks by one per call, and when it reaches 0 it resets the timer, hides
     * itself and empties message.
     */
    private void drawMessage(Graphics g)
    {
        if(!messageVisible)
            return;
        g.setColor(0xffff00);
        g.fillRect(0, ScreenConfig.centerY - messageHeight, ScreenConfig.screenWidth, messageHeight << 1);
        if(messageTimer > 50)
        {
            messageHeight--;
            if(messageHeight == 0)
            {
                messageHeight = 0;
                messageTimer = 0;
                messageVisible = false;
                message = "";
            }
            return;
        }
        if(messageHeight > 20)
        {
            messageTimer++;
            g.setColor(0);
            g.drawString(message, ScreenConfig.centerX, ScreenConfig.centerY + Config.fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        } else
        {
            messageHeight++;
            return;
        }
    }

 

    /**
     * Record 1 holds three bytes (vibrate flag, sound flag, savedFlag), and record 2 holds scores
     * as eight big-endian ints. An empty store is first filled with the current defaults by
     * saveData. The flags are only ever switched on here, never off.
     */
    private void loadData()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("tf_qqfufei", true);
            if(recordStore.getNumRecords() == 0)
            {
                // saveData opens and closes the store itself, so recordStore still points at that
                // closed store when the close below runs.
                saveData();
            } else
            {
                // RMS numbers the records of a new store from 1, so the two records saveData adds
                // first become IDs 1 and 2.
                byte data[] = recordStore.getRecord(1);
                if(data[0] == 1)
                    vibrateEnabled = true;
                if(data[1] == 1)
                    soundEnabled = true;
                savedFlag = data[2];
                byte data2[] = null;
                try
                {
                    recordStore = RecordStore.openRecordStore("tf_qqfufei", true);
                    // If reading record 2 fails, data2 stays null and the stream setup below
                    // throws into the outer catch, so scores keep their current values.
                    data2 = recordStore.getRecord(2);
                }
                catch(RecordStoreNotOpenException e) { }
                catch(InvalidRecordIDException e) { }
                catch(RecordStoreException e) { }
                ByteArrayInputStream bais = new ByteArrayInputStream(data2);
                DataInputStream dis = new DataInputStream(bais);
                // A record 2 shorter than 32 bytes makes readInt throw part way. Scores read
                // before that point keep their new values, and the rest keep their old ones.
                for(int i = 0; i < scores.length; i++)
                    scores[i] = dis.readInt();

                dis.close();
                bais.close();
            }
        }
        catch(Exception exception)
        {
            String s = "\u6ca1\u6709\u8bb0\u5f55\u5b58\u6863";
        }
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        String f = "READ_Script_over";
    }

    /**
     * Writes the same layout that loadData reads: three flag bytes in record 1 and 4 × 8 = 32
     * bytes of ints in record 2.
     */
    public final void saveData()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("tf_qqfufei", true);
            if(recordStore.getNumRecords() == 0)
            {
                // A new store gets two one-byte placeholder records so that setRecord has IDs 1
                // and 2 to overwrite.
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
            }
            byte bytes2[] = new byte[3];
            if(vibrateEnabled)
                bytes2[0] = 1;
            else
                bytes2[0] = 0;
            if(soundEnabled)
                bytes2[1] = 1;
            else
                bytes2[1] = 0;
            bytes2[2] = savedFlag;
            recordStore.setRecord(1, bytes2, 0, bytes2.length);
            Object obj = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            for(int i = 0; i < scores.length; i++)
                daos.writeInt(scores[i]);

            byte b1[] = baos.toByteArray();
            recordStore.setRecord(2, b1, 0, b1.length);
            daos.close();
            baos.close();
            recordStore.closeRecordStore();
        }
        catch(IOException e) { }
        catch(RecordStoreFullException e) { }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e) { }
        String f = "SAVE_Script_over";
    }

    /**
     * v is expected in 0..3, because scores[v + 4] holds the cap for scores[v]. With scores[0] = 3
     * and cap scores[4] = 4 the result is true, and at 4 it is false. A v outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final boolean canUpgrade(int v)
    {
        if(scores[v] >= scores[v + 4])
            return false;
        return true;
    }

public static MyMIDlet midlet;
public MusicPlayer musicPlayer = new MusicPlayer();
private byte spare;
/**
 * Selects the active screen: 0 splashScreen, 1 menuScreen, 2 gameScreen, 3 none, 4 helpScreen, 5
 * aboutScreen, 6 settingsScreen, 7 storyScene, 8 purchaseScreen.
 */
public static byte screenState = 0;
public static byte prevScreenState = 0;
public static GameCanvas instance;
public LoadingScreen overlay;
private SplashScreen splashScreen;
private MenuScreen menuScreen;
private FrameView helpScreen;
private AboutScreen aboutScreen;
private MenuScreen2 settingsScreen;
private StoryScene storyScene;
public ChargeMenu purchaseScreen;
public static GameScreen gameScreen;
/**
 * Static and shared by the loop thread and the event handlers. While it is true, paint shows only
 * the paused text and run skips ticking.
 */
private static boolean paused = false;
private long frameStartTime;
private long frameEndTime;
private long frameDuration;
/**
 * Setting this to true starts the drawMessage banner, which shows the text in message and clears
 * both when the animation ends.
 */
public static boolean messageVisible;
private int messageHeight;
private int messageTimer;
public static String message = "";
public static boolean soundEnabled = false;
public static boolean vibrateEnabled = false;
public static boolean showingPrompt;
private RecordStore recordStore;
private static byte savedFlag = 0;

/**
 * Indices 0–3 are the values canUpgrade compares, and indices 4–7 are their caps.
 */
public int scores[];

}

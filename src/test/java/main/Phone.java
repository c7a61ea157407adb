package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MenuScreen;

/**
 * Starts main.MyMIDlet in MicroEmulator's windowless host, as the phone would, and hands keys and
 * taps to it through the host's event queue. One MIDlet runs in each test JVM (surefire forks one
 * a test class).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static void start() {
        if (GameCanvas.instance != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "main.MyMIDlet" });
            }
        }).start();
        waitFor("the canvas is shown", 20000, new Condition() {
            public boolean holds() {
                return GameCanvas.instance != null && GameCanvas.instance.isShown();
            }
        });
    }

    /** From a fresh start: the logos, the sound prompt (music off), the intro skipped, the menu. */
    public static MenuScreen toMenu() {
        start();
        waitFor("the sound prompt", 20000, new Condition() {
            public boolean holds() {
                Object splash = get(GameCanvas.instance, "splashScreen");
                return splash != null && ((Byte) get(splash, "phase")).byteValue() == 2;
            }
        });
        key(SOFT_RIGHT);
        waitForScreen(7, 3000);
        frames(3);
        key(SOFT_RIGHT);
        waitForScreen(1, 3000);
        waitFor("the menu to load", 5000, new Condition() {
            public boolean holds() {
                return get(GameCanvas.instance, "menuScreen") != null && GameCanvas.instance.overlay != null
                        && LoadingScreen.loadProgress == 100;
            }
        });
        key(FIRE);
        MenuScreen menu = (MenuScreen) get(GameCanvas.instance, "menuScreen");
        assertEquals(0, ((Integer) get(menu, "menuState")).intValue());
        return menu;
    }

    /** From the menu with no save: New game, the intro skipped, level 1 loaded and play begun. */
    public static void newGame() {
        key(FIRE);
        waitForScreen(7, 5000);
        frames(5);
        key(SOFT_RIGHT);
        waitForScreen(2, 5000);
        waitForLevel();
    }

    /** Waits for the level-loading overlay to reach 100, then starts play with a key. */
    public static void waitForLevel() {
        waitFor("the level to load", 20000, new Condition() {
            public boolean holds() {
                return GameScreen.state == -1 && LoadingScreen.loadProgress == 100;
            }
        });
        key(FIRE);
    }

    /** Waits for a level's talk and pages through it until the level's event 0 has ended. */
    public static void talkThrough(final int level) {
        waitFor("the talk", 10000, new Condition() {
            public boolean holds() {
                return GameScreen.state == 1;
            }
        });
        waitFor("the event to end", 15000, new Condition() {
            public boolean holds() {
                key(FIRE);
                frames(5);
                return GameScreen.state == 0 && GameScreen.scriptPlayer.script.played[level][0];
            }
        });
    }

    /** The stage of the story scene on screen (StoryScene). */
    public static byte stage() {
        return ((Byte) get(get(GameCanvas.instance, "storyScene"), "stage")).byteValue();
    }

    /** A story scene that leads into play: checks its stage, skips it, and waits for the level. */
    public static void skipSceneIntoLevel(int stage) {
        frames(3);
        assertEquals(stage, stage());
        key(SOFT_RIGHT);
        waitForScreen(2, 3000);
        waitForLevel();
    }

    /** Whether the MIDlet has ended and the host took over. */
    public static boolean quit() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets a few frames pass. */
    public static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        frames(3);
    }

    public static void press(int code) {
        display().keyPressed(code);
        frames(2);
    }

    public static void release(int code) {
        display().keyReleased(code);
        frames(2);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(3);
    }

    /** Waits about n frames of the game's 41 ms loop. */
    public static void frames(int n) {
        try {
            Thread.sleep(45L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            frames(1);
        }
    }

    public static void waitForScreen(final int state, long millis) {
        waitFor("screen " + state, millis, new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == state;
            }
        });
    }

    /** A field of the game's objects, however private. */
    public static Object get(Object owner, String name) {
        try {
            Class c = owner instanceof Class ? (Class) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

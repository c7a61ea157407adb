/*
 * Drives the main menu of the running MIDlet through Phone, which sends key codes, waits on
 * GameCanvas.screenState and reads private fields by reflection. The tests run in name order and
 * share the MenuScreen captured once in the class setup, so each test relies on the menu position
 * the previous one left. z_exitLeftQuits sorts last because it ends the MIDlet that every other
 * test in this JVM uses.
 */
package main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Config;
import unnamed.MenuScreen;
import unnamed.ScrollText;

/** The main menu and the screens it opens; each test starts and ends on the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    private static MenuScreen menu;

    @BeforeClass
    public static void toMenu() {
        menu = Phone.toMenu();
    }

    /**
     * Reads the private selectedItem, the index of the highlighted menu entry (0 to 6).
     */
    private static int item() {
        return ((Integer) Phone.get(menu, "selectedItem")).intValue();
    }

    /**
     * Steps forward with key 54 until the wanted entry is highlighted. Seven presses reach any of
     * the seven entries after wrapping, so the assertion fails only if stepping is broken. It must
     * start on screen 1.
     */
    private static void select(int item) {
        assertEquals(1, GameCanvas.screenState);
        for (int i = 0; i < 7 && item() != item; i++) {
            Phone.key(54);
        }
        assertEquals(item, item());
        Phone.key(Phone.FIRE);
    }

    /**
     * Traced: LEFT from 0 wraps to 6. Key 54 wraps 6 to 0, and RIGHT moves 0 to 1, so both step
     * forward. Key 52 steps back from 1 to 0.
     */
    @Test
    public void a_menuCyclesBothWaysAndWraps() {
        assertEquals(0, item());
        Phone.key(Phone.LEFT);
        assertEquals(6, item());
        Phone.key(54);
        Phone.key(Phone.RIGHT);
        assertEquals(1, item());
        Phone.key(52);
        assertEquals(0, item());
    }

    @Test
    public void b_soundSettingsToggleMusicAndGoBack() {
        select(2);
        Phone.waitForScreen(6, 2000);
        Phone.frames(3);
        // Music starts at 0 because toMenu answers the sound prompt with the right soft key.
        assertEquals(0, Config.musicVolume);
        Phone.key(Phone.SOFT_LEFT);
        // The switch animation runs, then music is on.
        Phone.waitFor("music on", 3000, new Phone.Condition() {
            public boolean holds() {
                return Config.musicVolume > 0;
            }
        });
        Phone.frames(15);
        Phone.key(53);
        assertEquals(0, Config.musicVolume);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 2000);
    }

    /**
     * item is the menu entry to open, and screen is the screen state it should lead to.
     */
    private static void pages(int item, int screen) {
        select(item);
        Phone.waitForScreen(screen, 2000);
        Phone.frames(3);
        assertEquals(0, ScrollText.instance.pageIndex);
        Phone.key(Phone.DOWN);
        // Paging stops at the last page.
        assertEquals(Math.min(1, ScrollText.instance.pageCount), ScrollText.instance.pageIndex);
        Phone.key(Phone.UP);
        assertEquals(0, ScrollText.instance.pageIndex);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 2000);
    }

    @Test
    public void c_helpPagesAndGoesBack() {
        pages(3, 4);
    }

    @Test
    public void d_aboutPagesAndGoesBack() {
        pages(4, 5);
    }

    @Test
    public void e_hidingTheCanvasPausesUntilAKey() {
        Display display = Display.getDisplay(GameCanvas.midlet);
        display.setCurrent(new Form("call"));
        Phone.frames(5);
        display.setCurrent(GameCanvas.instance);
        Phone.frames(5);
        // Phone.get on a Class reads a static field.
        assertTrue((Boolean) Phone.get(GameCanvas.class, "paused"));
        Phone.key(Phone.FIRE);
        assertFalse((Boolean) Phone.get(GameCanvas.class, "paused"));
        assertEquals(1, GameCanvas.screenState);
    }

    @Test
    public void f_exitAsksFirstAndRightCancels() {
        select(6);
        assertTrue((Boolean) Phone.get(menu, "confirmShown"));
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse((Boolean) Phone.get(menu, "confirmShown"));
        assertFalse(Phone.quit());
    }

    /** A text that fills its page to the last cell is one page; one character more opens a second. */
    @Test
    public void g_pagesEndWhereTheTextEnds() {
        ScrollText text = new ScrollText();
        // The page is three characters wide and two rows of charWidth+2 pixels high. Six
        // characters fill it exactly (pageCount 0), and a seventh starts page 1 alone.
        int width = text.charWidth * 3, height = (text.charWidth + 2) * 2;
        text.paginate("一二三四五六", width, height);
        assertEquals(0, text.pageCount);
        text.paginate("一二三四五六七", width, height);
        assertEquals(1, text.pageCount);
        text.nextPage();
        assertEquals("七", Phone.get(text, "currentPage"));
    }

    @Test
    public void z_exitLeftQuits() {
        select(6);
        Phone.press(Phone.SOFT_LEFT); // the MIDlet may end before a release
        Phone.waitFor("the MIDlet to end", 3000, new Phone.Condition() {
            public boolean holds() {
                return Phone.quit();
            }
        });
    }
}

package main;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MapRenderer;
import unnamed.MenuScreen;
import unnamed.Player2;
import unnamed.PlatformLink;
import unnamed.ShopPanel;
import unnamed.StoryScene;

/**
 * Story scenes (StoryScene stages -4/-7/-8/-9/-10/-5), the screens' touch zones and "more games".
 * One MIDlet for the class: each test leaves the game where the next one starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryAndTouchTest {

    private static int num(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    private static StoryScene scene() {
        return (StoryScene) Phone.get(GameCanvas.instance, "storyScene");
    }

    private static MenuScreen menu() {
        return (MenuScreen) Phone.get(GameCanvas.instance, "menuScreen");
    }

    /** The sound prompt's bottom-right zone sends -7 (intro opens); the intro's sends -7 (skip). */
    @Test
    public void a_splashAndStoryTapsSendRightSoft() {
        Phone.start();
        Phone.waitFor("the sound prompt", 20000, () -> {
            Object splash = Phone.get(GameCanvas.instance, "splashScreen");
            return splash != null && num(splash, "phase") == 2;
        });
        Phone.tap(220, 305);
        Phone.waitForScreen(7, 3000);
        Phone.frames(3);
        assertEquals(-4, num(scene(), "stage"));
        Phone.tap(215, 310);
        Phone.waitForScreen(1, 3000);
    }

    /** Menu zones: any tap ends loading, the arrows send -3/-4, the centre -5; help and sound zones. */
    @Test
    public void b_menuHelpAndSoundTaps() {
        Phone.waitFor("the menu to load", 5000, () -> menu() != null && LoadingScreen.loadProgress == 100);
        Phone.tap(120, 100);
        assertEquals(0, num(menu(), "menuState"));
        Phone.tap(190, 270);
        Phone.tap(190, 270);
        Phone.tap(190, 270);
        Phone.tap(30, 270);
        assertEquals(2, num(menu(), "selectedItem"));
        Phone.tap(100, 270);
        Phone.waitForScreen(6, 2000);
        Phone.frames(3);
        Phone.tap(225, 310);
        Phone.waitForScreen(1, 2000);
        Phone.tap(190, 270);
        Phone.tap(100, 270);
        Phone.waitForScreen(4, 2000);
        Phone.frames(3);
        Phone.tap(225, 310);
        Phone.waitForScreen(1, 2000);
        // The exit prompt's right zone cancels it.
        for (int i = 0; i < 3; i++) {
            Phone.tap(190, 270);
        }
        Phone.tap(100, 270);
        assertTrue((Boolean) Phone.get(menu(), "confirmShown"));
        Phone.tap(225, 310);
        assertFalse((Boolean) Phone.get(menu(), "confirmShown"));
        Phone.tap(190, 270);
        assertEquals(0, num(menu(), "selectedItem"));
    }

    /** New game: the intro (-7) fades its pictures in and out, scrolls five texts, then play begins. */
    @Test
    public void c_newGameIntroWatchedToTheEndEntersTheGame() {
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(7, 3000);
        Phone.frames(2);
        final StoryScene intro = scene();
        assertEquals(-7, num(intro, "stage"));
        final int[] seen = new int[2];
        Phone.waitFor("the intro to end", 150000, () -> {
            if (num(intro, "phase") == 0 && num(intro, "alpha") == 0) {
                seen[0] = 1;
            }
            seen[1] = Math.max(seen[1], num(intro, "phase"));
            return GameCanvas.screenState != 7;
        });
        assertEquals(1, seen[0]);
        assertEquals(5, seen[1]);
        assertEquals(255, num(intro, "alpha"));
        assertEquals(2, GameCanvas.screenState);
        Phone.waitForLevel();
        assertEquals(1, MapRenderer.level);
    }

    /** A talk in play, paged to its end by taps. */
    private static void readTalkByTaps() {
        Phone.waitFor("the talk", 5000, () -> GameScreen.state == 1);
        for (int i = 0; i < 20 && GameScreen.state != 0; i++) {
            Phone.tap(120, 30);
            Phone.frames(10);
        }
        assertEquals(0, GameScreen.state);
    }

    /** Play: a tap pages the talk, the arrow zones walk, the right-soft zones open and close menus. */
    @Test
    public void d_playTaps() {
        final Player2 hero = GameCanvas.gameScreen.field.hero;
        readTalkByTaps();
        Phone.tap(30, 150);
        assertEquals(-1, hero.direction);
        Phone.tap(200, 150);
        assertEquals(1, hero.direction);
        Phone.tap(215, 265);
        assertTrue(GameScreen.overlayActive);
        Phone.frames(10);
        Phone.tap(185, 240);
        Phone.waitFor("the overlay to close", 3000, () -> !GameScreen.overlayActive);

        // Level 2's NPC panel: its shop option zone opens the list, the right-soft zones close.
        int[] exit = MapRenderer.findTilePosition(2);
        hero.posX = exit[0];
        hero.posY = exit[1];
        Phone.waitFor("level 2", 5000, () -> MapRenderer.level == 2);
        Phone.waitForLevel();
        readTalkByTaps();
        hero.posX = 136;
        Phone.waitFor("the hero at the NPC", 3000, () -> hero.nearMarker && hero.state == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the NPC panel", 3000, () -> ShopPanel.panelOpen);
        Phone.release(Phone.FIRE);
        Phone.tap(70, 120);
        assertTrue((Boolean) Phone.get(GameCanvas.gameScreen.hud, "subMenuOpen"));
        Phone.tap(185, 240);
        assertFalse((Boolean) Phone.get(GameCanvas.gameScreen.hud, "subMenuOpen"));
        Phone.tap(185, 175);
        assertFalse(ShopPanel.panelOpen);
    }

    private static void scene(Runnable open, int stage, int screen) {
        open.run();
        Phone.waitForScreen(7, 2000);
        Phone.frames(3);
        assertEquals(stage, num(scene(), "stage"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(screen, GameCanvas.screenState);
    }

    /**
     * Each other scene, skipped, ends where its own end leads. The scene is set up before its
     * screen opens: a paint of screen 7 with no scene yet would start the intro (-4) instead.
     */
    @Test
    public void e_otherScenesEndWhereTheirCodeSays() {
        scene(() -> {
            GameCanvas.instance.playLevel5Scene();
            GameCanvas.setScreen((byte) 7);
        }, -8, 2);
        scene(() -> {
            GameCanvas.instance.playLevel11Scene();
            GameCanvas.setScreen((byte) 7);
        }, -9, 2);
        // The level-15 script's opcode 23: the level-16 intro, then level 16 loads.
        scene(() -> {
            GameCanvas.instance.playLevel16Scene();
            GameCanvas.setScreen((byte) 7);
        }, -10, 2);
        assertEquals(16, MapRenderer.level);
        Phone.waitForLevel();
        // The ending leads to the menu.
        scene(() -> {
            GameCanvas.instance.playEndingScene();
            GameCanvas.setScreen((byte) 7);
        }, -5, 1);
    }

    /** More games: the platform is asked to open the link, then the MIDlet ends. */
    @Test
    public void z_moreGamesOpensTheLinkAndQuits() {
        final List<String> asked = new ArrayList<String>();
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> asked.add(text));
        Phone.waitFor("the menu to load", 5000, () -> menu() != null && LoadingScreen.loadProgress == 100);
        Phone.key(Phone.FIRE);
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals(5, num(menu(), "selectedItem"));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 3000, Phone::quit);
        Phone.waitFor("the link request", 3000, () -> asked.toString().contains(PlatformLink.getExitUrl()));
    }
}

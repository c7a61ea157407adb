package main;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/**
 * A new game through its intro, level 1's event and talks, the exits both ways (jobs 19 to 21),
 * the cage of level 9 and the hero's death (job 17), with the checks of issue 7. Level 9 is
 * entered the way GameField.update does on an exit tile (MapRenderer.level set, GameScreen.state
 * -1).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFlowTest {
    private static Player2 hero;

    @BeforeClass
    public static void menu() {
        Phone.toMenu();
    }

    /**
     * Pages the open talk with fire to its end; returns each line shown, with the portrait id
     * before it.
     */
    static List<String> talk() {
        final TextBox box = (TextBox) Phone.get(GameScreen.talkManager, "box");
        final List<String> lines = new ArrayList<String>();
        Phone.waitFor("the talk to end", 20000, () -> {
            Object text = Phone.get(box, "text");
            if (GameScreen.state == 1 && TextBox.state == 0 && text != null) {
                String line = Phone.get(box, "faceIndex") + ":" + text;
                if (lines.isEmpty() || !line.equals(lines.get(lines.size() - 1))) {
                    lines.add(line);
                    assertEquals(((Integer) Phone.get(box, "faceIndex")) >= 0, Phone.get(box, "faceSprite") != null);
                }
                Phone.key(Phone.FIRE);
            }
            return GameScreen.state != 1;
        });
        return lines;
    }

    private static void walk(int key, String what, Phone.Condition done) {
        Phone.press(key);
        Phone.waitFor(what, 30000, () -> {
            if (hero.state == 0) {
                Phone.press(key);
            }
            return done.holds();
        });
        Phone.release(key);
    }

    /** A new game with the intro skipped (StoryAndTouchTest watches the intro to its end). */
    @Test
    public void a_newGameOpensLevel1() {
        Phone.newGame();
        assertEquals(1, MapRenderer.level);
        hero = GameCanvas.gameScreen.field.hero;
    }

    /**
     * Level 1's event (x 0-200) walks the hero in and opens its script talk: three lines, two
     * with the officer's portrait (1) and one with the hero's (0), each paged with fire.
     */
    @Test
    public void b_level1EventWalksTheHeroInAndTalks() {
        Phone.waitFor("the script to talk", 5000, () -> GameScreen.state == 1);
        assertTrue(hero.posX > 104);
        assertEquals(Arrays.asList("1:帝国军的巡逻队挡住了去路。", "1:打倒他们，从右边的出口前进！", "0:明白，出发！"), talk());
        Phone.waitFor("the event to end", 3000, () -> GameScreen.state == 0);
        assertTrue(GameScreen.scriptPlayer.script.played[1][0]);
    }

    /**
     * Issue 7(c): level 1's area talk (x 416-512) opens on entering the area and shows the file's
     * last text line; it opens only once.
     */
    @Test
    public void c_level1AreaTalkShowsTheLastLineOnce() {
        walk(Phone.RIGHT, "the area talk", () -> GameScreen.state == 1);
        assertTrue(hero.posX >= 416 && hero.posX < 512);
        assertEquals(Arrays.asList("1:前面就是出口了，继续向右走。"), talk());
        walk(Phone.RIGHT, "the end of the area", () -> hero.posX >= 512 || GameScreen.state == 1);
        assertEquals(0, GameScreen.state);
    }

    /**
     * Job 19 and issue 7(a): the right edge leads to level 2, where the hero still walks; the left
     * edge of level 2 leads back to level 1, by its exit.
     */
    @Test
    public void d_exitsLeadOnAndBackAndTheHeroStillWalks() {
        walk(Phone.RIGHT, "level 2", () -> MapRenderer.level == 2);
        Phone.waitForLevel();
        talk();
        Phone.waitFor("the event to end", 3000, () -> GameScreen.state == 0);
        final int x = hero.posX;
        walk(Phone.RIGHT, "the hero to walk", () -> hero.posX > x + 20);
        walk(Phone.LEFT, "level 1", () -> MapRenderer.level == 1);
        assertEquals(2, MapRenderer.previousLevel);
        Phone.waitForLevel();
        assertEquals(616, hero.posX);
        assertEquals(0, GameScreen.state);
        walk(Phone.RIGHT, "level 2 again", () -> MapRenderer.level == 2);
        Phone.waitForLevel();
        assertEquals(56, hero.posX);
    }

    /** Enters level 9 and lets its event slide the cage (SlideActor) in and out again. */
    private static void cage() {
        MapRenderer.previousLevel = MapRenderer.level;
        MapRenderer.level = 9;
        GameScreen.state = -1;
        Phone.waitForLevel();
        Phone.waitFor("the cage to go", 20000, () -> {
            if (GameScreen.state == 1) {
                Phone.key(Phone.FIRE);
            }
            return GameScreen.state == 0 && count(SlideActor.class) == 0;
        });
    }

    /** Issue 7(b): level 9's cage lets out exactly one Monster2. */
    @Test
    public void e_level9CageLetsOutOneMonster2() {
        cage();
        assertEquals(1, count(Monster2.class));
        assertEquals(0, count(Monster.class));
    }

    private static int count(Class<?> c) {
        int n = 0;
        for (int i = 0; i < ActorList.actors.size(); i++) {
            n += c.isInstance(ActorList.actors.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    /**
     * The hero, out of potions and low on HP, stands still until Monster2 has beaten him (with more
     * HP, its knock-backs can pin the two at the map's left edge, where its hits no longer land).
     */
    private static void die() {
        Config.potionCounts[0][0] = 0;
        hero.energy = 40;
        final boolean[] seen = new boolean[2];
        final int[] energy = { hero.energy };
        Phone.waitFor("the hero to die", 60000, () -> {
            seen[0] |= hero.energy < energy[0];
            seen[1] |= hero.state == 3;
            energy[0] = hero.energy;
            return hero.dead;
        });
        assertTrue("HP falls and the hero is knocked down", seen[0] && seen[1]);
        Phone.waitFor("the death overlay", 3000, () -> hero.deathBarHeight >= 160);
    }

    /**
     * Job 17: hits take HP and knock the hero down; at 0 HP he dies and the death overlay closes
     * in. Without the full version its left soft key does nothing; the right soft key returns to
     * the menu.
     */
    @Test
    public void f_deathLeadsToTheMenu() {
        die();
        Phone.key(Phone.SOFT_LEFT);
        Phone.frames(5);
        assertEquals(2, GameCanvas.screenState);
        assertTrue(hero.dead);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 3000);
        assertNull(GameCanvas.gameScreen);
    }

    /** The script's remove takes every actor of its group, also two side by side in the list. */
    @Test
    public void g_removeTakesTheWholeGroup() {
        GameField.spawnCopNpc((byte) -22, 100, 200);
        GameField.spawnCopNpc((byte) -22, 130, 200);
        GameField.removeById(-22);
        assertEquals(0, ActorList.actors.size());
    }

    /** A talk's lowercase letters are typed out too: only '$' and its colour letter are codes. */
    @Test
    public void h_talkTextWithLettersTypesToItsEnd() {
        TextBox box = new TextBox();
        box.show(TextBox.bodyFont, "$aok, go ahead", -1, null, 0, 0, 240, 80);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 80).getGraphics();
        for (int i = 0; i < 200; i++) {
            box.tick(i);
            box.paint(g);
        }
        assertEquals(12, ((Integer) Phone.get(box, "drawnCount")).intValue());
    }
}

package main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.ActorList;
import unnamed.Boss;
import unnamed.Config;
import unnamed.GameObject;
import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MapRenderer;
import unnamed.Player2;
import unnamed.ScrollText;

/**
 * Play from a new game: level loading, the hero's moves on the maps of levels 1 to 3, attacks and
 * skills with their rage costs, the automatic potions, then the save on entering level 15 and a
 * bomb that kills its boss.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayBasicsTest {
    private static Player2 hero;

    /** Records the text a paint draws and ignores the rest. */
    private static final class Text extends Graphics {
        final StringBuffer s = new StringBuffer();
        public void drawString(String t, int x, int y, int a) { s.append(t).append('|'); }
        public void drawChar(char c, int x, int y, int a) { s.append(c); }
        public void setColor(int c) {}
        public void setFont(Font f) {}
        public void setClip(int x, int y, int w, int h) {}
        public void fillRect(int x, int y, int w, int h) {}
        public void drawLine(int x, int y, int x2, int y2) {}
        public void drawImage(Image i, int x, int y, int a) {}
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
    }

    /** The text one more paint of a part draws, run on the event thread between the game's paints. */
    private static String painted(final Consumer<Graphics> part) {
        final Text g = new Text();
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameCanvas.midlet).callSerially(() -> {
            try {
                part.accept(g);
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(2, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return g.s.toString();
    }

    private static String loadingText() {
        return painted(g -> {
            LoadingScreen o = GameCanvas.instance.overlay;
            if (o != null && GameScreen.state == -1) o.paint(g);
        });
    }

    /** Pages through the talk a level opens on arrival. */
    private static void talkThrough() {
        Phone.waitFor("the arrival talk", 5000, () -> GameScreen.state == 1);
        for (int i = 0; i < 20 && GameScreen.state != 0; i++) {
            Phone.key(Phone.FIRE);
            Phone.frames(10);
        }
        assertEquals(0, GameScreen.state);
    }

    /** Takes the map's enemies off the field (they stop updating), so their shots do not cut into the moves. */
    private static void parkEnemies() {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject o = (GameObject) ActorList.actors.elementAt(i);
            if (o.typeId > 0) o.posX = -1000;
        }
    }

    private static void idle() {
        Phone.waitFor("the hero at rest", 8000, () -> hero.state == 0 && !Player2.gameFrozen);
    }

    private static void landed(final int y) {
        Phone.waitFor("landing at y " + y, 5000, () -> hero.state == 0 && hero.posY == y);
    }

    private static int airJumps() {
        return ((Byte) Phone.get(hero, "airJumps")).intValue();
    }

    private static void walkToLevel(final int level) {
        Phone.waitFor("the exit to level " + level, 30000, () -> {
            if (GameScreen.state == 1) Phone.key(Phone.FIRE); // a talk on the way
            else if (hero.state == 0) Phone.press(Phone.RIGHT);
            return MapRenderer.level == level;
        });
        Phone.waitForLevel();
        Phone.release(Phone.RIGHT);
        talkThrough();
        parkEnemies();
    }

    @Test
    public void a_levelLoadingShowsTipAndPercentThenAnyKeyStarts() {
        Phone.toMenu();
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(7, 5000);
        Phone.frames(5);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2, 5000);
        Phone.waitFor("the loading overlay", 5000, () -> GameCanvas.instance.overlay != null);
        String tip = (String) Phone.get(ScrollText.instance, "text");
        assertTrue(Arrays.asList((String[]) Phone.get(LoadingScreen.class, "tips")).contains(tip));
        String shown = loadingText();
        assertTrue(shown, shown.contains("提示:") && shown.contains(tip.substring(0, 8)));
        assertTrue(shown, Pattern.compile("\\d+%\\|").matcher(shown).find());
        // A key before 100% does nothing.
        Phone.key(Phone.FIRE);
        assertEquals(-1, GameScreen.state);
        Phone.waitFor("100%", 20000, () -> LoadingScreen.loadProgress == 100);
        assertFalse(loadingText().contains("%"));
        hero = GameCanvas.gameScreen.field.hero;
        Phone.key(42);
        // Play begins (the level's opening event may already have taken over, state 2).
        assertNotEquals(-1, GameScreen.state);
        assertNull(GameCanvas.instance.overlay);
        assertEquals(1, MapRenderer.level);
    }

    @Test
    public void b_potionsAreUsedWhenHpRunsOutAndRageRunsLow() {
        talkThrough();
        // Two HP potions and one rage potion, as if bought; the hero on his last point.
        Config.potionCounts[0][0] = 2;
        Config.potionCounts[1][0] = 1;
        hero.energy = 1;
        // Up to the first soldier, who hits back.
        final GameObject soldier = (GameObject) ActorList.actors.elementAt(1);
        assertEquals(1, soldier.typeId);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the soldier", 8000, () -> hero.posX >= soldier.posX - 40);
        Phone.release(Phone.RIGHT);
        Phone.waitFor("a soldier's hit", 15000, () -> Config.potionCounts[0][0] == 1);
        assertTrue("energy " + hero.energy, hero.energy > hero.maxEnergy - 20);
        assertNotEquals(3, hero.state);
        parkEnemies();
        idle();
        hero.rage = 45;
        Phone.key(57); // the cannon's 10 leaves 35, under 40
        assertEquals(0, Config.potionCounts[1][0]);
        assertEquals(hero.maxRage, hero.rage);
    }

    @Test
    public void c_walkDashJumpAndDiagonalJumps() {
        // Level 1 is flat; its talk area from x 416 is kept out of.
        idle();
        Phone.press(Phone.LEFT);
        Phone.waitFor("the walk left", 5000, () -> hero.state == 1 && hero.posX <= 250);
        Phone.release(Phone.LEFT);
        assertEquals(0, hero.state);
        int x = hero.posX;
        Phone.press(54);
        Phone.frames(8);
        assertEquals(1, hero.state);
        assertTrue(hero.posX > x + 20);
        Phone.release(54);
        assertEquals(0, hero.state);

        // Dash: a second tap within six ticks.
        idle();
        Phone.press(52);
        Phone.release(52);
        x = hero.posX;
        Phone.press(52);
        assertEquals(14, hero.state);
        Phone.frames(4);
        assertTrue(hero.posX <= x - 40);
        Phone.release(52);

        idle();
        Phone.key(50);
        assertEquals(15, hero.state);
        assertTrue(hero.posY < 240);
        Phone.key(50);
        assertEquals(35, hero.state);
        landed(240);
        Phone.key(Phone.UP);
        assertEquals(15, hero.state);
        landed(240);

        x = hero.posX;
        Phone.key(51);
        landed(240);
        assertTrue(hero.posX > x + 60);
        x = hero.posX;
        Phone.key(49);
        landed(240);
        assertTrue(hero.posX < x - 60);
    }

    @Test
    public void d_attacksSkillsAndTransformSpendRage() {
        assertFalse(GameCanvas.soundEnabled);
        idle();
        Phone.key(54); // a step to face right
        idle();
        // Fire in the second half of each swing chains the combo up to the finisher (state 13).
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 80 && hero.state != 13; i++) {
            DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
            d.keyPressed(Phone.FIRE);
            d.keyReleased(Phone.FIRE);
            Phone.frames(1);
            if (hero.state != 0 && seen.indexOf(" " + hero.state) < 0) seen.append(' ').append(hero.state);
        }
        assertEquals(" 9 10 11 12 13", seen.toString());

        idle();
        Phone.key(50);
        Phone.frames(2);
        Phone.key(Phone.FIRE);
        assertEquals(19, hero.state);
        landed(240);

        Phone.press(56);
        Phone.waitFor("the guard", 3000, () -> hero.state == 31);
        Phone.frames(10);
        assertEquals(31, hero.state);
        Phone.release(56);
        assertTrue(hero.state == 32 || hero.state == 0);

        idle();
        int rage = hero.rage, actors = ActorList.actors.size();
        Phone.key(55);
        assertEquals(23, hero.state);
        assertEquals(rage - 5, hero.rage);
        Phone.waitFor("the shots", 3000, () -> ActorList.actors.size() > actors);

        idle();
        Phone.key(57);
        assertEquals(21, hero.state);
        assertEquals(rage - 15, hero.rage);
        Phone.waitFor("the shell", 3000, () -> hero.bulletActive);

        idle();
        Phone.key(42);
        assertEquals(22, hero.state);
        assertTrue(Player2.gameFrozen);
        assertEquals(rage - 55, hero.rage);

        idle();
        int x = hero.posX;
        Phone.key(35);
        assertEquals(rage - 80, hero.rage);
        // The glow dash runs in the changed form and ends there.
        Phone.waitFor("the glow dash", 5000, () -> hero.state == 25 && !Player2.gameFrozen);
        assertEquals(1, hero.stance);
        assertEquals(x + 120, hero.posX);
        Phone.key(48);
        Phone.waitFor("the change back", 3000, () -> hero.state == 0);
        assertEquals(0, hero.stance);
        Phone.key(48);
        assertEquals(1, hero.stance);
        Phone.waitFor("the change", 3000, () -> hero.state == 25);
        Phone.key(Phone.FIRE);
        assertEquals(27, hero.state);
        Phone.waitFor("the shot", 3000, () -> hero.state == 25);
        Phone.key(48);
        idle();
        assertEquals(0, hero.stance);

        Phone.key(42);
        idle();
        assertEquals(rage - 120, hero.rage);
        Phone.key(42);
        assertEquals(rage - 120, hero.rage);
        assertTrue(hero.state == 0 || hero.state == 5);
        assertTrue(Player2.lowEnergyWarning);
        String hud = painted(g -> GameCanvas.gameScreen.hud.render(g));
        assertTrue(hud, hud.contains("能量不足"));
    }

    /** An attacktime after a playskill swings from its first stage (the tests' script_21). */
    @Test
    public void d_scriptedSkillThenAttack() {
        idle();
        hero.rage = hero.maxRage;
        GameScreen.scriptPlayer.loadScript((byte) 21);
        GameScreen.scriptPlayer.script.played[MapRenderer.level][0] = false;
        final boolean[] swung = { false };
        Phone.waitFor("the event to end", 15000, () -> {
            swung[0] |= hero.state == 9;
            return GameScreen.scriptPlayer.script.played[MapRenderer.level][0];
        });
        assertEquals(hero.maxRage - 40, hero.rage);
        assertTrue(swung[0]);
    }

    @Test
    public void e_mapWallsPlatformsAndFalls() {
        idle();
        walkToLevel(2);
        // Level 2: a one-way platform (tiles 80) at y 176 over x 336 to 415.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("under the platform", 10000, () -> hero.posX >= 360);
        Phone.release(Phone.RIGHT);
        idle();
        Phone.key(50);
        Phone.frames(4);
        Phone.key(50);
        landed(176);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the fall off its edge", 5000, () -> hero.state == 17);
        Phone.release(Phone.RIGHT);
        landed(240);

        walkToLevel(3);
        // Level 3: a block of two solid tiles at x 432 to 463 stops the walk; a jump clears it.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the block", 10000, () -> hero.posX >= 420);
        Phone.frames(10);
        assertEquals(426, hero.posX);
        Phone.release(Phone.RIGHT);
        idle();
        Phone.key(51);
        landed(240);
        assertTrue(hero.posX > 463);
    }

    @Test
    public void f_rageIsNotSpentWhenShortAndPotionsCountDown() {
        idle();
        Config.potionCounts[1][0] = 0;
        hero.rage = 4;
        for (int k : new int[] { 55, 57, 42, 35 }) {
            Player2.lowEnergyWarning = false;
            Phone.key(k);
            assertEquals(4, hero.rage);
            assertTrue(hero.state == 0 || hero.state == 5); // no skill began
            assertTrue(Player2.lowEnergyWarning);
        }
        // The warning shows for 22 ticks.
        Phone.frames(30);
        assertFalse(Player2.lowEnergyWarning);
        Config.potionCounts[1][0] = 2;
        Phone.key(56);
        assertEquals(hero.maxRage, hero.rage);
        assertEquals(1, Config.potionCounts[1][0]);
        // At 40 or more no potion is taken.
        idle();
        hero.rage = 40;
        Phone.key(Phone.FIRE);
        assertEquals(1, Config.potionCounts[1][0]);
    }

    @Test
    public void g_twoJumpsUntilLandingOneAirAttackAndTheDashWindow() {
        idle();
        Phone.key(50);
        Phone.key(50);
        assertEquals(0, airJumps());
        Phone.waitFor("the fall", 3000, () -> hero.state == 16 || hero.state == 17);
        Phone.key(50);
        assertNotEquals(35, hero.state);
        assertEquals(0, airJumps());
        landed(240);
        assertEquals(2, airJumps());

        idle();
        Phone.key(50);
        Phone.frames(2);
        Phone.key(Phone.FIRE);
        assertEquals(19, hero.state);
        Phone.waitFor("the fall after it", 3000, () -> hero.state == 16 || hero.state == 17);
        Phone.key(Phone.FIRE);
        assertNotEquals(19, hero.state);
        landed(240);

        // Taps further apart than six ticks walk, they do not dash.
        idle();
        Phone.key(52);
        Phone.frames(8);
        Phone.press(52);
        assertEquals(1, hero.state);
        Phone.release(52);
    }

    @Test
    public void h_enteringLevel15SavesWhileTheLoadingSaysSo() throws Exception {
        assertFalse(MyMIDlet.saveStore.hasSave());
        idle();
        // Straight to level 14, as its exit tile would; then onto its exit to level 15.
        MapRenderer.previousLevel = MapRenderer.level;
        MapRenderer.level = 14;
        GameScreen.state = -1;
        Phone.waitForLevel();
        talkThrough();
        parkEnemies();
        int[] exit = MapRenderer.findTilePosition(15);
        hero.setPosition(exit[0], exit[1]);
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 5000;
        while (MapRenderer.level != 15 || GameScreen.state != -1 || LoadingScreen.loadProgress < 20) {
            assertTrue(System.currentTimeMillis() < end);
            shown.append(loadingText());
            Thread.sleep(3);
        }
        assertTrue(shown.toString(), shown.indexOf("正在保存...") >= 0);
        assertTrue(shown.toString(), shown.indexOf("保存完毕!") > shown.indexOf("正在保存..."));
        assertTrue(MyMIDlet.saveStore.hasSave());
        RecordStore store = RecordStore.openRecordStore("tfsave", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readInt();
        assertEquals(15, in.readInt());
        assertEquals(14, in.readInt());
        Phone.waitForLevel();
        assertNotEquals(-1, GameScreen.state);
    }

    /**
     * A bomb (key 42) deals level 15's boss its last hit early in its last pass, so that the boss's
     * event 1 starts the hero's scripted blast while the bomb still flies: the event plays on to
     * the level-16 intro (story stage -10), then level 16.
     */
    @Test
    public void i_aBombThatKillsTheLevel15BossLetsItsEventPlayOn() {
        talkThrough();
        GameObject boss = null;
        for (int i = 0; i < ActorList.actors.size(); i++) {
            if (ActorList.actors.elementAt(i) instanceof Boss) boss = (GameObject) ActorList.actors.elementAt(i);
        }
        boss.hitPoints = 1;
        hero.rage = hero.maxRage;
        idle();
        Phone.key(54); // facing right, the last pass comes in from the left edge
        idle();
        Phone.key(42);
        Phone.waitFor("the last pass", 5000, () -> ((Integer) Phone.get(hero, "blastPhase")) == 3);
        // At the left edge the boss is hit as the pass comes in, and its event starts before the
        // pass ends.
        boss.posX = -MapRenderer.cameraX;
        Phone.waitFor("the level-16 intro", 30000, () -> GameCanvas.screenState == 7);
        assertTrue(boss.hitPoints <= 0);
        Phone.skipSceneIntoLevel(-10);
        assertEquals(16, MapRenderer.level);
    }
}

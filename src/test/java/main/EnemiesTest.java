package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/**
 * Job 16 (and the boss ends of jobs 19 and 20): the actors each level spawns fight the hero. A
 * later level is entered the way GameField.update does on an exit tile (MapRenderer.level set,
 * GameScreen.state -1). The hero's attack stat (attackPower, raised in the shop) is set to 4000 and
 * the bag to 99 health potions, so that fights are short and the hero lives through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemiesTest {
    private static Player2 hero;
    private static boolean moved, hurt, shook, number;
    private static int combo;

    @BeforeClass
    public static void newGame() {
        Phone.toMenu();
        Phone.newGame();
        hero = GameCanvas.gameScreen.field.hero;
        hero.attackPower = 4000;
        talkThrough();
    }

    private static void enter(int level) {
        MapRenderer.previousLevel = MapRenderer.level;
        MapRenderer.level = level;
        GameScreen.state = -1;
        Phone.waitForLevel();
        Config.potionCounts[0][0] = 99;
        assertEquals(level, MapRenderer.level);
    }

    /** Lets the level's script run, paging its talks with fire, until play is back. */
    private static void talkThrough() {
        Phone.waitFor("the event to end", 30000, () -> {
            if (GameScreen.state == 1) {
                Phone.key(Phone.FIRE);
            }
            return GameScreen.state == 0;
        });
    }

    private static GameObject find(Class<?> c) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            if (c.isInstance(ActorList.actors.elementAt(i))) {
                return (GameObject) ActorList.actors.elementAt(i);
            }
        }
        return null;
    }

    private static int count(Class<?> c) {
        int n = 0;
        for (int i = 0; i < ActorList.actors.size(); i++) {
            n += c.isInstance(ActorList.actors.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    /** The foe's damage-number slots {kind, x, y, speed, value}; kind 0 is a free slot. */
    private static int[][] numbers(GameObject foe) throws Exception {
        for (Field f : foe.getClass().getDeclaredFields()) {
            if (f.getType() == int[][].class) {
                f.setAccessible(true);
                int[][] a = (int[][]) f.get(foe);
                if (a.length == 10 && a[0].length == 5) {
                    return a;
                }
            }
        }
        throw new AssertionError("no damage numbers in " + foe);
    }

    private static void look(GameObject foe, int x, int y, int[] energy) throws Exception {
        moved |= foe.posX != x || foe.posY != y;
        hurt |= hero.energy < energy[0];
        energy[0] = hero.energy;
        shook |= Player3.offsetX != 0 || Player3.offsetY != 0;
        for (int[] n : numbers(foe)) {
            number |= n[0] != 0 && n[4] > 0;
        }
        combo = Math.max(combo, (Integer) Phone.get(ShopPanel.class, "comboCount"));
    }

    /**
     * Walks up to the foe, lets it strike first (for up to 10 s from when the two are near), then
     * strikes back until its hit points are gone, watching what it does.
     */
    private static void fight(GameObject foe) throws Exception {
        moved = hurt = shook = number = false;
        combo = 0;
        int x = foe.posX, y = foe.posY;
        int[] energy = { hero.energy };
        long end = System.currentTimeMillis() + 90000, wait = 0;
        while (foe.hitPoints > 0) {
            assertTrue("the fight to end", System.currentTimeMillis() < end);
            look(foe, x, y, energy);
            boolean near = Math.abs(foe.posX - hero.posX) < 60;
            wait = wait == 0 && near ? System.currentTimeMillis() + 10000 : wait;
            if (!hurt && near && System.currentTimeMillis() < wait) {
                Phone.frames(3);
            } else {
                strike(foe);
            }
        }
        look(foe, x, y, energy);
        String what = foe.getClass().getSimpleName();
        assertTrue(what + " moves", moved);
        assertTrue(what + " hits the hero", hurt);
        assertTrue(what + " shows its damage", number);
        assertTrue(what + " shakes the screen", shook);
        assertTrue(what + " counts a combo", combo >= 2);
    }

    /**
     * One move against the foe: a talk is paged, a far foe approached, a near one struck with 5
     * (in a key talk's area, fire would open the talk).
     */
    private static void strike(GameObject foe) {
        int dir = foe.posX > hero.posX ? Phone.RIGHT : Phone.LEFT;
        if (GameScreen.state == 1) {
            Phone.key(Phone.FIRE);
        } else if (Math.abs(foe.posX - hero.posX) > 30) {
            Phone.press(dir);
            Phone.frames(2);
            Phone.release(dir);
        } else {
            Phone.key(dir);
            Phone.key(53);
        }
    }

    /** Holds the key, pressing it again whenever the hero stands, until the condition holds. */
    private static void walk(int key, String what, Phone.Condition done) {
        Phone.press(key);
        Phone.waitFor(what, 20000, () -> {
            if (hero.state == 0) {
                Phone.press(key);
            }
            return done.holds();
        });
        Phone.release(key);
    }

    /** Strikes the nearest living foe until the condition holds. */
    private static void clear(String what, Phone.Condition done) {
        long end = System.currentTimeMillis() + 120000;
        while (!done.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            GameObject foe = null;
            for (int i = 0; i < ActorList.actors.size(); i++) {
                GameObject o = (GameObject) ActorList.actors.elementAt(i);
                boolean nearer = foe == null || Math.abs(o.posX - hero.posX) < Math.abs(foe.posX - hero.posX);
                if (o.typeId > 0 && o.typeId < 4 && o.hitPoints > 0 && nearer) {
                    foe = o;
                }
            }
            if (foe == null) {
                Phone.frames(3);
            } else {
                strike(foe);
            }
        }
    }

    /** Fights a common foe to its death: it explodes, leaves the actor list and drops orbs. */
    private static void kill(GameObject foe) throws Exception {
        int energy = ShopPanel.energy;
        fight(foe);
        Phone.waitFor("the foe to go", 5000, () -> !ActorList.actors.contains(foe));
        Phone.waitFor("its orbs to be picked up", 10000, () -> count(Enemy.class) == 0);
        assertTrue(ShopPanel.energy > energy);
        assertEquals(0, (ShopPanel.energy - energy) % 5);
    }

    /** Level 2's soldiers (Monster) and tank (Boss4). */
    @Test
    public void a_level2SoldiersAndTank() throws Exception {
        enter(2);
        talkThrough();
        kill(find(Monster.class));
        kill(find(Boss4.class));
        kill(find(Monster.class));
    }

    /**
     * Job 21: level 2's key talk (x 560-656) opens with fire whenever the hero stands in its
     * area, and fire outside it is an attack.
     */
    @Test
    public void b_level2KeyTalkOpensWithFire() {
        walk(hero.posX < 600 ? Phone.RIGHT : Phone.LEFT, "the talk's area", () -> Math.abs(hero.posX - 600) < 30);
        for (int i = 0; i < 2; i++) {
            Phone.key(Phone.FIRE);
            assertEquals(1, GameScreen.state);
            assertEquals(Arrays.asList("0:墙上刻着反抗军的标记，我们离凯恩城不远了。"), LevelFlowTest.talk());
            Phone.waitFor("the talk to close", 3000, () -> GameScreen.state == 0);
        }
        walk(Phone.LEFT, "out of the area", () -> hero.posX < 540);
        Phone.key(Phone.FIRE);
        assertEquals(0, GameScreen.state);
        assertTrue(hero.state >= 9 && hero.state <= 13);
    }

    /** Orbs add 5 能源; health and rage potions go to the bag, which holds at most 99. */
    @Test
    public void c_pickupsFillTheBagUpTo99() {
        Config.potionCounts[0][0] = 98;
        Config.potionCounts[1][0] = 5;
        int orbs = ShopPanel.energy;
        for (byte kind : new byte[] { 1, 3, 3, 4 }) {
            GameCanvas.gameScreen.field.spawnEffect((byte) 30, hero.posX, hero.posY, kind, 1);
        }
        Phone.waitFor("the pickups", 5000, () -> count(Enemy.class) == 0);
        assertEquals(99, Config.potionCounts[0][0]);
        assertEquals(6, Config.potionCounts[1][0]);
        assertEquals(orbs + 5, ShopPanel.energy);
    }

    /** Level 3's flyer (Enemy2). */
    @Test
    public void d_level3FlyingSoldier() throws Exception {
        enter(3);
        talkThrough();
        kill(find(Enemy2.class));
    }
    /**
     * Level 4's event starts the trap: five waves of five soldiers, each wave once the last is
     * down; the last kill runs event 1, which opens the exits. Leaving forward without the full
     * version opens the purchase screen; once bought, the 4-to-5 cutscene plays and level 5 loads.
     */
    @Test
    public void e_level4TrapWavesThenTheExit() {
        enter(4);
        talkThrough();
        assertTrue(GameField.blocking);
        final java.util.Set<GameObject> soldiers = new java.util.HashSet<GameObject>();
        clear("the trap's waves", () -> {
            for (int i = 0; i < ActorList.actors.size(); i++) {
                GameObject o = (GameObject) ActorList.actors.elementAt(i);
                if (o instanceof Monster) {
                    soldiers.add(o);
                }
            }
            return count(TrapTrigger.class) == 0;
        });
        assertEquals(25, soldiers.size());
        Phone.waitFor("event 1 to open the exits", 3000, () -> !GameField.blocking);
        walk(Phone.RIGHT, "the purchase screen", () -> GameCanvas.screenState == 8);
        assertEquals(4, MapRenderer.level);
        ChargeMenu shop = GameCanvas.instance.purchaseScreen;
        assertEquals(0, shop.selectedIndex);
        org.microemu.cldc.sms.Connection.accept = true;
        Phone.waitFor("the full version", 20000, () -> {
            Phone.key(Phone.SOFT_LEFT);
            Phone.frames(5);
            return GameCanvas.vibrateEnabled;
        });
        org.microemu.cldc.sms.Connection.accept = false;
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(7, 3000);
        assertEquals(5, MapRenderer.level);
        Phone.skipSceneIntoLevel(-8);
        talkThrough();
    }

    private static boolean effect(int type) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            Object o = ActorList.actors.elementAt(i);
            if (o instanceof Enemy && ((Enemy) o).type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Level 9's event slides the cage (SlideActor) in; it lets out one Monster2 and slides away.
     * Monster2's death runs event 1, which opens the exits.
     */
    @Test
    public void f_level9CageAndMonster2() throws Exception {
        enter(9);
        final GameObject cage = find(SlideActor.class);
        final int x = cage.posX;
        final boolean[] slid = { false };
        Phone.waitFor("the cage to come and go", 20000, () -> {
            if (GameScreen.state == 1) {
                Phone.key(Phone.FIRE);
            }
            slid[0] |= cage.posX != x;
            return GameScreen.state == 0 && count(SlideActor.class) == 0;
        });
        assertTrue(slid[0]);
        int energy = ShopPanel.energy;
        fight(find(Monster2.class));
        Phone.waitFor("event 1 to open the exits", 5000, () -> !GameField.blocking);
        Phone.waitFor("the orbs", 10000, () -> ShopPanel.energy > energy);
    }

    /**
     * Level 10's event plays the battle scene (crew, ship and its bomb) and sends the airship
     * (Boss3) over, bombing; it then drops three waves of three flyers, and the ninth kill runs
     * event 1. The exit then leads through the 10-to-11 cutscene to level 11, where the boss
     * (Boss) comes in, talks and leaves, opening its exits.
     */
    @Test
    public void g_level10SceneAirshipAndFlyersThenLevel11() {
        enter(10);
        final GameObject ship = find(Boss3.class);
        assertEquals(1, count(BattleScene.class));
        final int x = ship.posX;
        final boolean[] seen = new boolean[3];
        Phone.waitFor("the scene to play", 40000, () -> {
            if (GameScreen.state == 1) {
                Phone.key(Phone.FIRE);
            }
            seen[0] |= effect(13);
            seen[1] |= effect(14);
            seen[2] |= ship.posX != x;
            return GameScreen.state == 0 && count(BattleScene.class) == 0;
        });
        assertTrue("the ship's bomb and the airship's bombs fall, and it flies", seen[0] && seen[1] && seen[2]);
        final java.util.Set<GameObject> flyers = new java.util.HashSet<GameObject>();
        clear("the flyers", () -> {
            for (int i = 0; i < ActorList.actors.size(); i++) {
                if (ActorList.actors.elementAt(i) instanceof Enemy2) {
                    flyers.add((GameObject) ActorList.actors.elementAt(i));
                }
            }
            return count(Boss3.class) == 0;
        });
        assertEquals(9, flyers.size());
        Phone.waitFor("event 1 to open the exits", 3000, () -> !GameField.blocking);
        walk(Phone.RIGHT, "the cutscene", () -> GameCanvas.screenState == 7);
        assertEquals(11, MapRenderer.level);
        Phone.skipSceneIntoLevel(-9);
        assertEquals(1, count(Boss.class));
        assertTrue(GameField.blocking);
        talkThrough();
        Phone.waitFor("the boss to leave", 10000, () -> count(Boss.class) == 0);
        assertFalse(GameField.blocking);
    }

    /**
     * Level 15's boss fights to its death; event 1 brings in the rescued officer (CopNpc), who
     * walks up and is taken away, and ends on the level-16 intro, then level 16.
     */
    @Test
    public void h_level15BossThenTheLevel16Intro() throws Exception {
        enter(15);
        talkThrough();
        int energy = ShopPanel.energy;
        fight(find(Boss.class));
        // Event 1 brings the officer in 30 px behind the hero, and he walks only from left of x 140.
        hero.setPosition(100, hero.posY);
        final int[] officer = { 0, 0 };
        Phone.waitFor("the level-16 intro", 30000, () -> {
            for (int i = 0; i < ActorList.actors.size(); i++) {
                GameObject o = (GameObject) ActorList.actors.elementAt(i);
                if (o instanceof CopNpc) {
                    officer[0] = officer[0] == 0 ? o.posX : officer[0];
                    officer[1] = o.posX;
                }
            }
            return GameCanvas.screenState == 7;
        });
        assertTrue(ShopPanel.energy > energy);
        assertTrue("the officer walks in", officer[1] > officer[0]);
        assertEquals(0, count(CopNpc.class));
        assertFalse(GameField.blocking);
        Phone.skipSceneIntoLevel(-10);
        assertEquals(16, MapRenderer.level);
    }

    /** Level 20's boss (Boss2) falls; event 1 fades to black and ends in the ending scene, then the menu. */
    @Test
    public void i_level20BossEndsTheGame() throws Exception {
        talkThrough();
        enter(20);
        talkThrough();
        fight(find(Boss2.class));
        final GameScreen screen = GameCanvas.gameScreen;
        final int[] fade = { 0 };
        Phone.waitFor("the ending", 30000, () -> {
            fade[0] = Math.max(fade[0], screen.fadeLevel);
            return GameCanvas.screenState == 7;
        });
        assertEquals(255, fade[0]);
        Phone.frames(3);
        assertEquals(-5, Phone.stage());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 3000);
    }

}

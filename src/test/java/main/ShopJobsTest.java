/*
 * Plays a fresh game through the emulated phone's keys and checks game state after each step,
 * reading public statics directly and private fields by name through Phone.get. The letter
 * prefixes with NAME_ASCENDING fix the run order, and each test depends on where the previous one
 * stopped. Test a leaves play on level 1, b returns to it, c ends with the NPC panel's shop list
 * open on the max-HP upgrade, d relies on that selection and closes the panel, and e needs task 4,
 * which c accepted. Test f resets Config and checks the task rules on their own.
 */
package main;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ActorList;
import unnamed.Config;
import unnamed.GameObject;
import unnamed.GameScreen;
import unnamed.MapRenderer;
import unnamed.Player2;
import unnamed.ScrollText;
import unnamed.ShopPanel;
import unnamed.TargetMarker;

/**
 * A fresh game from Continue, the in-game menu, the NPC panel on level 2 and a kill task. The
 * tests run in order on one MIDlet, each leaving play where the next begins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {

    /**
     * Reads through GameCanvas.gameScreen on every call, so callers get the hero of whatever level
     * is current.
     */
    private static Player2 hero() {
        return GameCanvas.gameScreen.field.hero;
    }

    private static ShopPanel hud() {
        return GameCanvas.gameScreen.hud;
    }

    /**
     * Reads one of the panel's fields by name; callers cast the result to Boolean or Integer, so
     * the named field must hold that type.
     */
    private static Object hud(String field) {
        return Phone.get(hud(), field);
    }

    private static String text() {
        return (String) Phone.get(ScrollText.instance, "text");
    }


    /** Confirms in the NPC panel and waits for the result toast to close. */
    private static boolean confirm() {
        // lastActionOk is read straight after FIRE, before the toast wait, so it reports this
        // confirmation; the wait (up to 3000 ms) makes the next step start with no toast showing.
        Phone.key(Phone.FIRE);
        boolean ok = (Boolean) hud("lastActionOk");
        Phone.waitFor("the toast to close", 3000, () -> !(Boolean) hud("showResultToast"));
        return ok;
    }

    @Test
    public void a_continueWithoutSaveStartsFresh() {
        Phone.toMenu();
        // Continue only starts a fresh game when the save store holds no save.
        assertFalse(MyMIDlet.saveStore.hasSave());
        Phone.key(54);
        Phone.key(Phone.FIRE);
        // Straight into play, without the intro.
        Phone.waitForScreen(2, 2000);
        Phone.waitForLevel();
        assertEquals(1, MapRenderer.level);
        Player2 hero = hero();
        // Starting stats in this order: energy 300 of 300, rage 150 of 150, attack power 1000,
        // shield level 0.
        assertArrayEquals(new int[] { 300, 300, 150, 150, 1000, 0 },
                new int[] { hero.energy, hero.maxEnergy, hero.rage, hero.maxRage, hero.attackPower, hero.shieldLevel });
        // ShopPanel.energy is the currency that the shop in test c spends.
        assertEquals(5000, ShopPanel.energy);
        // Only the starting task row exists.
        assertEquals(1, Config.tasks.length);
        assertEquals(0, Config.potionCounts[0][0]);
        // Pages through the level-1 talk so that the keys in test b reach the game.
        Phone.talkThrough(1);
    }

    @Test
    public void b_inGameMenuTabsAndSystem() {
        Phone.key(Phone.SOFT_RIGHT);
        assertTrue(GameScreen.overlayActive);
        // Items, Missions, System; Status is tab 0.
        Phone.key(Phone.RIGHT);
        // RIGHT moved to tab 1 (Items); FIRE opens its list, and the first entry shown is item
        // description 2.
        Phone.key(Phone.FIRE);
        assertTrue(hud().inputActive);
        assertEquals(Config.itemDescriptions[2] + "。", text());
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse(hud().inputActive);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        // Tab 2 (Missions) shows task 0 with the unfinished prefix.
        assertEquals("（未完成）" + Config.taskDescriptions[0], text());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(3, ((Integer) hud("tabIndex")).intValue());
        // Two FIREs open the first System entry as screen 6; the frames let it draw before the
        // right soft key returns to play.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(6, 1000);
        Phone.frames(3);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2, 1000);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(4, 1000);
        Phone.frames(3);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2, 1000);
        Phone.key(Phone.DOWN);
        // The third System entry opens a confirmation prompt; the right soft key cancels it, and
        // the level check after the menu closes shows nothing was left.
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) hud("confirmOpen"));
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse((Boolean) hud("confirmOpen"));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu to close", 2000, () -> !GameScreen.overlayActive);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(1, MapRenderer.level);
    }

    @Test
    public void c_npcPanelAcceptsTasksAndSells() {
        // Level 1's map cell coded 2 is the exit to level 2, so placing the hero on it loads that
        // level.
        int[] exit = MapRenderer.findTilePosition(2);
        hero().setPosition(exit[0], exit[1]);
        Phone.waitFor("level 2", 3000, () -> MapRenderer.level == 2);
        Phone.waitForLevel();
        Phone.talkThrough(2);
        TargetMarker npc = null;
        // The loop has no upper bound and stops at the first TargetMarker, so level 2 must spawn
        // one.
        for (int i = 0; npc == null; i++) {
            Object o = ActorList.actors.elementAt(i);
            npc = o instanceof TargetMarker ? (TargetMarker) o : null;
        }
        // The marker lies to the right, so holding RIGHT walks the hero onto it.
        assertTrue(hero().posX < npc.posX);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the hero at the marker", 5000, () -> hero().nearMarker);
        Phone.release(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        assertTrue(ShopPanel.panelOpen);

        // Tasks: the first offer is task 4; a second accept is refused.
        Phone.key(Phone.FIRE);
        assertEquals(Config.taskDescriptions[4], text());
        assertTrue(confirm());
        assertTrue(Config.hasTask(4));
        assertFalse(confirm());
        // Two rows: the starting row and task 4.
        assertEquals(2, Config.tasks.length);
        Phone.key(Phone.SOFT_RIGHT);

        // Shop: an HP potion for 200, then the max-HP upgrade for 1000.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // The snapshot traces the spending from 5000: 4800 after the potion and 3800 after the
        // upgrade.
        int energy = ShopPanel.energy;
        assertTrue(confirm());
        assertEquals(1, Config.potionCounts[0][0]);
        assertEquals(energy - 200, ShopPanel.energy);
        // Two RIGHTs move from the potion to item 4.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(Config.itemDescriptions[4], text());
        assertTrue(confirm());
        assertEquals(310, hero().maxEnergy);
        assertEquals(energy - 1200, ShopPanel.energy);
    }

    /** 能源不足 for an upgrade and a potion, 背包已满 at 99 potions: nothing is taken. */
    @Test
    public void d_shopRefusesWithoutEnergyOrRoom() {
        // Still on the upgrade from test c: 999 is one short of its 1000.
        ShopPanel.energy = 999;
        assertFalse(confirm());
        assertEquals(310, hero().maxEnergy);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        // Two LEFTs returned to the potion, and 199 is one short of its 200.
        ShopPanel.energy = 199;
        assertFalse(confirm());
        assertEquals(1, Config.potionCounts[0][0]);
        ShopPanel.energy = 5000;
        Config.potionCounts[0][0] = 99;
        // Its result is not checked; the counts after it show that neither potions nor energy
        // changed at the 99 cap.
        confirm();
        assertEquals(99, Config.potionCounts[0][0]);
        assertEquals(5000, ShopPanel.energy);
        // Puts the count back to 1 so later steps see the value from test c.
        Config.potionCounts[0][0] = 1;
        // The first press leaves the shop list and the second closes the panel.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse(ShopPanel.panelOpen);
    }

    @Test
    public void e_acceptedTaskCountsKillsAndPays() {
        // Four soldiers of task 4's five are down; the next kill completes it.
        Config.tasks[1][3] = 4;
        // Row 1 is task 4 from test c, and column 3 holds its kill count.
        final Player2 hero = hero();
        GameObject soldier = null;
        for (int i = 0; soldier == null; i++) {
            // Each actor up to the first one of type 1 is cast to GameObject.
            GameObject o = (GameObject) ActorList.actors.elementAt(i);
            soldier = o.typeId == 1 ? o : null;
        }
        final GameObject target = soldier;
        final int energy = ShopPanel.energy;
        // Each poll closes the panel if walking past the marker opened it, steps toward the
        // soldier while it is more than 40 px away or the hero faces away (direction 1 is right,
        // -1 left), and otherwise attacks; it ends within 60 s once task 4 leaves the list.
        Phone.waitFor("the task to be done", 60000, () -> {
            int dir = target.posX > hero.posX ? Phone.RIGHT : Phone.LEFT;
            if (ShopPanel.panelOpen) {
                Phone.key(Phone.SOFT_RIGHT);
            } else if (Math.abs(target.posX - hero.posX) > 40 || hero.direction != (dir == Phone.RIGHT ? 1 : -1)) {
                Phone.press(dir);
                Phone.release(dir);
            } else {
                Phone.key(Phone.FIRE);
            }
            return !Config.hasTask(4);
        });
        assertTrue(GameCanvas.messageVisible);
        assertEquals("奖励任务完成!", GameCanvas.message);
        assertEquals(1, Config.tasks.length);
        // The payout for the task must be between 100 and 120 inclusive.
        assertTrue(ShopPanel.energy - energy >= 100 && ShopPanel.energy - energy <= 120);
    }

    @Test
    public void f_taskRules() {
        Config.reset();
        // Id 0 is the starting row; ids past the table are refused.
        Config.acceptTask(0);
        Config.acceptTask(12);
        assertEquals(1, Config.tasks.length);
        Config.acceptTask(6);
        // A new row is {id 6, 0, 15, 0}; column 1 is the done flag that the next lines set.
        assertArrayEquals(new int[] { 6, 0, 15, 0 }, Config.tasks[1]);
        // Done side tasks are dropped, done main tasks (ids 0 to 3) stay.
        Config.tasks[0][1] = 1;
        Config.tasks[1][1] = 1;
        Config.removeCompletedTasks();
        assertEquals(1, Config.tasks.length);
        assertEquals(0, Config.tasks[0][0]);
    }
}

/*
 * Drives the game's save and settings paths on one shared MIDlet and reads the record stores
 * straight through RMS to check what was written. The tests run in name order and share state:
 * most leave play where the next one starts (level 1, then level 15 after the save, then a fresh
 * level 1 after overwriting). The helpers reach the hero and the main menu through the static
 * GameCanvas, open the in-game menu and walk back to the main menu, and read raw records for byte
 * checks. The last tests write records by hand and reload the settings through reflection.
 */
package main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ChargeMenu;
import unnamed.Config;
import unnamed.GameScreen;
import unnamed.MapRenderer;
import unnamed.MenuScreen;
import unnamed.Player2;
import unnamed.ShopPanel;

/**
 * New game, saving at level entry and on return to the menu, Continue, and the settings record.
 * The tests run in order on one MIDlet, each leaving play where the next begins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveJobsTest {
    /**
     * Only valid during play: if GameCanvas.gameScreen is null, this throws a
     * NullPointerException.
     */
    private static Player2 hero() {
        return GameCanvas.gameScreen.field.hero;
    }

    /**
     * Read by reflection; it is null until the main menu exists, which is why returnToMenu polls
     * for it to be non-null.
     */
    private static MenuScreen menu() {
        return (MenuScreen) Phone.get(GameCanvas.instance, "menuScreen");
    }

    /**
     * Opens with create set to true, so a missing store is made rather than failing. A missing
     * record id makes getRecord throw, and the test passes that on.
     */
    private static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        byte[] data = rs.getRecord(id);
        rs.closeRecordStore();
        return data;
    }


    /** Right soft in play opens the in-game menu, which stops the field. */
    private static void openMenu() {
        // The key is pressed again on each poll, so a press the game ignores is retried until
        // overlayActive is true or 5 s pass.
        Phone.waitFor("the in-game menu", 5000, () -> {
            Phone.key(Phone.SOFT_RIGHT);
            return GameScreen.overlayActive;
        });
    }

    /** The System tab, return to menu, confirm; then the menu's loading. */
    private static void returnToMenu() {
        // The key sequence depends on the in-game menu's item order, so reordering that menu
        // breaks every test that returns to the main menu.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // The confirm dialog must be open before the left soft key accepts it.
        assertTrue((Boolean) Phone.get(GameCanvas.gameScreen.hud, "confirmOpen"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForScreen(1, 2000);
        // The menu screen is reached before its loading ends, so this waits for the menu, the
        // overlay and 100% progress before FIRE dismisses the loading.
        Phone.waitFor("the menu", 5000, () -> menu() != null && GameCanvas.instance.overlay != null
                && unnamed.LoadingScreen.loadProgress == 100);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_newGameWithoutSaveStartsAtOnce() {
        // With no save, the cursor starts on item 0 and FIRE goes straight to screen 7 without the
        // overwrite prompt. Test d shows that prompt once a save exists.
        MenuScreen menu = Phone.toMenu();
        assertFalse(MyMIDlet.saveStore.hasSave());
        assertEquals(0, ((Integer) Phone.get(menu, "selectedItem")).intValue());
        Phone.key(Phone.FIRE);
        assertFalse((Boolean) Phone.get(menu, "overwritePrompt"));
        Phone.waitForScreen(7, 2000);
        Phone.frames(5);
        assertEquals(-7, Phone.stage());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2, 5000);
        Phone.waitForLevel();
        assertEquals(1, MapRenderer.level);
        Phone.talkThrough(1);
    }

    @Test
    public void b_enteringLevelFifteenSavesGameAndStoryFlags() throws Exception {
        // As the exit from level 13 does.
        MapRenderer.previousLevel = MapRenderer.level;
        // Setting previousLevel, level and state -1 makes the game load level 14 as if arriving
        // through an exit.
        MapRenderer.level = 14;
        GameScreen.state = -1;
        Phone.waitForLevel();
        Phone.talkThrough(14);
        // Entering level 14 wrote no save. Stepping onto the exit tile to 15 does write one, which
        // is checked next.
        assertFalse(MyMIDlet.saveStore.hasSave());
        int[] exit = MapRenderer.findTilePosition(15);
        hero().setPosition(exit[0], exit[1]);
        Phone.waitFor("the exit to level 15", 3000, () -> MapRenderer.level == 15);
        assertTrue(MyMIDlet.saveStore.hasSave());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("tfsave", 1)));
        // The record starts with the marker 0, then 15 and 14, the new level and the level it was
        // entered from.
        assertEquals(0, in.readInt());
        assertEquals(15, in.readInt());
        assertEquals(14, in.readInt());
        // The events played so far (level 1's intro, level 14's talk) are written to tf_script.
        byte[] flags = record("tf_script", 1);
        // Each flag byte is indexed by level number. Level 2 was never played, so its byte stays
        // 0.
        assertEquals(1, flags[1]);
        assertEquals(1, flags[14]);
        assertEquals(0, flags[2]);
        Phone.waitForLevel();
        Phone.talkThrough(15);
    }

    @Test
    public void c_returnToMenuSavesAndContinueRestores() throws Exception {
        openMenu();
        Player2 hero = hero();
        // Each saved field gets a distinct non-default value, so a field restored from a default
        // fails the check.
        hero.maxEnergy = 320;
        hero.energy = 222;
        hero.maxRage = 155;
        hero.rage = 99;
        hero.attackPower = 1020;
        hero.shieldLevel = 3;
        ShopPanel.energy = 4321;
        Config.potionCounts[0][0] = 3;
        Config.potionCounts[1][0] = 2;
        Config.acceptTask(5);
        Config.tasks[1][3] = 4;
        returnToMenu();
        // Returning resets play: level 1, 5000 energy, no tasks.
        assertEquals(1, MapRenderer.level);
        assertEquals(5000, ShopPanel.energy);
        assertEquals(1, Config.tasks.length);
        // With a save present, the cursor starts on item 1, so FIRE continues.
        assertEquals(1, ((Integer) Phone.get(menu(), "selectedItem")).intValue());
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(2, 2000);
        Phone.waitForLevel();
        assertEquals(15, MapRenderer.level);
        assertEquals(14, MapRenderer.previousLevel);
        hero = hero();
        assertArrayEquals(new int[] { 222, 320, 99, 155, 1020, 3 },
                new int[] { hero.energy, hero.maxEnergy, hero.rage, hero.maxRage, hero.attackPower, hero.shieldLevel });
        assertEquals(4321, ShopPanel.energy);
        assertEquals(3, Config.potionCounts[0][0]);
        assertEquals(2, Config.potionCounts[1][0]);
        // acceptTask(5) filled the first three entries; the fourth was set to 4 above and survives
        // the round trip.
        assertArrayEquals(new int[] { 5, 0, 10, 4 }, Config.tasks[1]);
        // Story flags saved on entering level 15 stay played.
        assertTrue(GameScreen.scriptPlayer.script.played[1][0]);
        assertTrue(GameScreen.scriptPlayer.script.played[14][0]);
        Phone.talkThrough(15);
    }

    @Test
    public void d_newGameWithSaveAsksFirst() throws Exception {
        openMenu();
        returnToMenu();
        MenuScreen menu = menu();
        // Key 52 moves the cursor off Continue, and FIRE then raises the overwrite prompt.
        Phone.key(52);
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) Phone.get(menu, "overwritePrompt"));
        // Right soft declines: the prompt closes, the menu stays, and the save is kept.
        Phone.key(Phone.SOFT_RIGHT);
        assertFalse((Boolean) Phone.get(menu, "overwritePrompt"));
        assertEquals(1, GameCanvas.screenState);
        assertTrue(MyMIDlet.saveStore.hasSave());
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) Phone.get(menu, "overwritePrompt"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForScreen(7, 2000);
        // Accepting clears the save and overwrites both records with zeros: 99 bytes of flags and
        // 9999 bytes of save.
        assertFalse(MyMIDlet.saveStore.hasSave());
        assertArrayEquals(new byte[99], record("tf_script", 1));
        assertArrayEquals(new byte[9999], record("tfsave", 2));
        Phone.frames(5);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(2, 5000);
        Phone.waitForLevel();
        assertEquals(1, MapRenderer.level);
        assertFalse(GameScreen.scriptPlayer.script.played[1][0]);
        Phone.talkThrough(1);
    }

    /** saveGame's order: marker, level, phase, six hero stats, energy, progress, flag, slots, tasks. */
    @Test
    public void e_saveRecordLayout() throws Exception {
        Player2 hero = hero();
        hero.energy = 211;
        hero.maxEnergy = 312;
        hero.rage = 113;
        hero.maxRage = 154;
        hero.attackPower = 1015;
        hero.shieldLevel = 16;
        ShopPanel.energy = 17;
        Config.progress = 18;
        Config.taskFlag = true;
        Config.potionCounts[0][0] = 19;
        Config.potionCounts[1][0] = 20;
        Config.acceptTask(4);
        MyMIDlet.saveStore.saveGame();
        byte[] data = record("tfsave", 1);
        // 4 marker + 36 for nine ints (level, phase, six stats, energy) + 4 progress + 1 flag + 8
        // for two slots + 4 task count + 2 tasks × 16 = 89 bytes.
        assertEquals(4 + 36 + 4 + 1 + 8 + 4 + 2 * 16, data.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[] ints = new int[11];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        assertArrayEquals(new int[] { 0, 1, 1, 211, 312, 113, 154, 1015, 16, 17, 18 }, ints);
        assertTrue(in.readBoolean());
        assertEquals(19, in.readInt());
        assertEquals(20, in.readInt());
        // The task count is 2: tasks[0] plus the one just accepted. skipBytes(16) passes tasks[0]
        // so the next four ints are the new task.
        assertEquals(2, in.readInt());
        in.skipBytes(16);
        assertArrayEquals(new int[] { 4, 0, 5, 0 }, new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt() });
        // Config is reset first, so progress, slots and tasks can only come back from the record.
        // saveData holds the nine ints after the marker.
        Config.reset();
        MyMIDlet.saveStore.loadGame();
        assertArrayEquals(new int[] { 1, 1, 211, 312, 113, 154, 1015, 16, 17 }, MyMIDlet.saveStore.saveData);
        assertEquals(18, Config.progress);
        assertEquals(20, Config.potionCounts[1][0]);
        assertEquals(4, Config.tasks[1][0]);
    }

    private static void pay() {
        final ChargeMenu shop = GameCanvas.instance.purchaseScreen;
        // Waits up to 20 s for the offer text to finish, then presses left soft and waits for
        // state to leave 0.
        Phone.waitFor("the text to be shown", 20000, () -> (Boolean) Phone.get(shop, "scrollDone"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor("the payment", 3000, () -> ((Byte) Phone.get(shop, "state")).byteValue() != 0);
    }

    private static void restartSettings() throws Exception {
        // The three in-memory values are cleared before the private loadData is called by
        // reflection, so anything they hold afterwards came from the stored settings.
        GameCanvas.vibrateEnabled = false;
        GameCanvas.soundEnabled = false;
        GameCanvas.instance.scores = new int[8];
        Method load = GameCanvas.class.getDeclaredMethod("loadData");
        load.setAccessible(true);
        load.invoke(GameCanvas.instance);
    }

    @Test
    public void f_paidFlagsAndAmountsSurviveARestart() throws Exception {
        org.microemu.cldc.sms.Connection.accept = true;
        ChargeMenu shop = GameCanvas.instance.purchaseScreen;
        // The activation offer, opened as the level-4 exit opens it; two 2-unit messages.
        shop.dataLoaded = false;
        shop.selectedIndex = 0;
        shop.confirming = 1;
        GameCanvas.setScreen((byte) 8);
        pay();
        pay();
        // State 30 follows the second message being accepted. The unlimited-rage purchase below
        // ends in the same state.
        assertEquals(30, ((Byte) Phone.get(shop, "state")).byteValue());
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
        // Full version: left soft in play opens the list; unlimited rage is the second entry.
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(8, GameCanvas.screenState);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SOFT_LEFT);
        pay();
        assertEquals(30, ((Byte) Phone.get(shop, "state")).byteValue());
        Phone.key(Phone.SOFT_RIGHT);
        org.microemu.cldc.sms.Connection.accept = false;
        // Purchases turned on vibrate and sound and changed scores, and all of these must come
        // back from the settings store alone.
        restartSettings();
        assertTrue(GameCanvas.vibrateEnabled);
        assertTrue(GameCanvas.soundEnabled);
        assertArrayEquals(new int[] { 4, 0, 0, 2, 4, 2, 2, 2 }, GameCanvas.instance.scores);
    }

    @Test
    public void g_shortSettingsRecordKeepsTheIntsRead() throws Exception {
        // Record 2 holds two ints and a short, 10 bytes. The loader gets 7 and 8, cannot read a
        // third int from the 2 bytes left, and keeps the other six entries at 0.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(7);
        out.writeInt(8);
        out.writeShort(9);
        RecordStore rs = RecordStore.openRecordStore("tf_qqfufei", true);
        // Record 1's three bytes load as vibrate off and sound on.
        rs.setRecord(1, new byte[] { 0, 1, 0 }, 0, 3);
        rs.setRecord(2, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        restartSettings();
        assertFalse(GameCanvas.vibrateEnabled);
        assertTrue(GameCanvas.soundEnabled);
        assertArrayEquals(new int[] { 7, 8, 0, 0, 0, 0, 0, 0 }, GameCanvas.instance.scores);
    }

    /** A save record that can't be read is no save: Continue starts a fresh game. */
    @Test
    public void h_unreadableSaveContinuesAFreshGame() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("tfsave", true);
        // With record 1 deleted, hasSave reports false even after the return to the menu.
        rs.deleteRecord(1);
        rs.closeRecordStore();
        openMenu();
        returnToMenu();
        assertFalse(MyMIDlet.saveStore.hasSave());
        // Key 54 puts the cursor on item 1, so FIRE continues. Play starts at level 1 with the
        // hero's fresh energy of 300 rather than any saved value.
        Phone.key(54);
        assertEquals(1, ((Integer) Phone.get(menu(), "selectedItem")).intValue());
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(2, 2000);
        Phone.waitForLevel();
        assertEquals(1, MapRenderer.level);
        assertEquals(300, hero().energy);
    }
}

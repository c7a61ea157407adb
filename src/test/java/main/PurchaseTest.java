package main;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ChargeMenu;
import unnamed.GameField;
import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MapRenderer;
import unnamed.Player2;
import unnamed.ShopPanel;
import unnamed.SmsSender;

/**
 * The purchase screen (screen 8, ChargeMenu): where it is offered, paying through SmsSender, what
 * each item grants and where its keys lead. One MIDlet for the class, tests in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    private static final ChargeMenu shop() {
        return GameCanvas.instance.purchaseScreen;
    }

    private static int num(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    private static Player2 hero() {
        return GameCanvas.gameScreen.field.hero;
    }

    /** From the main menu: new game, the intro talk read, play at level 1. */
    private static void newGame() {
        Phone.newGame();
        readTalk();
    }

    /** The level's opening talk, read to its end with the fire key. */
    private static void readTalk() {
        Phone.waitFor("the opening talk", 5000, () -> GameScreen.state == 1);
        for (int i = 0; i < 20 && GameScreen.state != 0; i++) {
            Phone.key(Phone.FIRE);
            Phone.frames(10);
        }
        assertEquals(0, GameScreen.state);
    }

    /** Back on the main menu from play: its loading ends with a key. */
    private static void menuLoaded() {
        Phone.waitForScreen(1, 2000);
        Phone.waitFor("the menu to load", 5000,
                () -> Phone.get(GameCanvas.instance, "menuScreen") != null && LoadingScreen.loadProgress == 100);
        Phone.key(Phone.FIRE);
    }

    /** Level 4 entered as from level 3, its talk read, its trap waves cleared, the hero on the exit to 5. */
    private static void toLevelFourExit() {
        MapRenderer.previousLevel = 3;
        MapRenderer.level = 4;
        GameScreen.state = -1;
        Phone.waitForLevel();
        readTalk();
        GameField.blocking = false;
        int[] exit = MapRenderer.findTilePosition(5);
        hero().posX = exit[0];
        hero().posY = exit[1];
        Phone.waitForScreen(8, 3000);
        Phone.frames(3);
    }

    private static void die() {
        hero().takeHit(hero().energy);
        Phone.waitFor("the death screen", 10000, () -> hero().dead && hero().deathBarHeight >= 160);
    }

    private static void pay(final int state) {
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor("state " + state, 3000, () -> num(shop(), "state") == state);
    }

    /** Without the full version the left soft key offers nothing, in play or on the death screen. */
    @Test
    public void a_noOfferWithoutTheFullVersion() {
        Phone.toMenu();
        newGame();
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(2, GameCanvas.screenState);
        die();
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(2, GameCanvas.screenState);
        Phone.key(Phone.SOFT_RIGHT);
        menuLoaded();
    }

    /** The level-4 exit offers the full version; the billing stand-in refuses: 支付失败, nothing granted. */
    @Test
    public void b_levelFourExitOffersTheFullVersionAndPaymentFails() {
        newGame();
        toLevelFourExit();
        assertEquals(0, shop().selectedIndex);
        assertEquals(1, shop().confirming);
        assertTrue((Boolean) Phone.get(shop(), "scrollDone"));
        assertEquals(2, num(shop(), "messageCount"));
        pay(27);
        assertFalse(GameCanvas.vibrateEnabled);
        assertEquals(0, GameCanvas.instance.scores[0]);
        // 确定 on the failure of the full version leads to the main menu.
        Phone.key(Phone.SOFT_RIGHT);
        assertNull(GameCanvas.gameScreen);
        menuLoaded();
    }

    /** Paid: the full version takes two messages, then the exit leads on to the level-5 scene. */
    @Test
    public void c_paidFullVersionOpensTheLevelFourExit() {
        org.microemu.cldc.sms.Connection.accept = true;
        newGame();
        toLevelFourExit();
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor("the first message", 3000, () -> GameCanvas.instance.scores[0] == 2);
        assertEquals(1, num(shop(), "state"));
        assertFalse(GameCanvas.vibrateEnabled);
        pay(30);
        assertEquals(4, GameCanvas.instance.scores[0]);
        assertTrue(GameCanvas.vibrateEnabled);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(7, 3000);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
        Phone.waitForLevel();
        assertEquals(5, MapRenderer.level);
        readTalk();
    }

    /** Full version: left soft in play opens the list; 10000 能源 and unlimited rage are granted. */
    @Test
    public void d_listGrantsEnergyAndUnlimitedRage() {
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(2, shop().selectedIndex);
        assertEquals(0, shop().confirming);
        Phone.key(Phone.DOWN);
        assertEquals(3, shop().selectedIndex);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(2, shop().selectedIndex);
        // The bottom-right touch zone is the right soft key: back to play.
        Phone.tap(230, 310);
        assertEquals(2, GameCanvas.screenState);

        int energy = ShopPanel.energy;
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(1, shop().confirming);
        // 返回 on the confirm page goes back to the list.
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(0, shop().confirming);
        Phone.key(Phone.SOFT_LEFT);
        pay(30);
        assertEquals(energy + 10000, ShopPanel.energy);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);

        hero().rage = 0;
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SOFT_LEFT);
        pay(30);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(hero().maxRage, hero().rage);
        Phone.key(Phone.SOFT_RIGHT);
        // Once bought, it is not offered again.
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(0, shop().confirming);
        assertTrue(GameCanvas.messageVisible);
        Phone.waitFor("the banner to go", 10000, () -> !GameCanvas.messageVisible);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }

    /** Full version: the death screen's left soft offers revive, and a paid revive brings the hero back. */
    @Test
    public void e_deathScreenRevive() {
        die();
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(1, shop().selectedIndex);
        assertEquals(1, shop().confirming);
        Phone.frames(3);
        pay(30);
        assertEquals(hero().maxEnergy, hero().energy);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
        Phone.waitFor("the hero to revive", 5000, () -> !hero().dead);
    }

    /** SmsSender's codes (0 sent, 1 refused by the user, 2 no connection) and the menu's answer. */
    @Test
    public void f_sendResults() {
        org.microemu.cldc.sms.Connection.accept = true;
        assertEquals(0, SmsSender.sendSms("0", "x"));
        org.microemu.cldc.sms.Connection.denied = true;
        assertEquals(1, SmsSender.sendSms("0", "x"));
        int energy = ShopPanel.energy;
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        Phone.frames(3);
        pay(29);
        assertEquals(energy, ShopPanel.energy);
        // 支付取消 of an item other than the full version or revive goes back to play.
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
        org.microemu.cldc.sms.Connection.denied = false;
        org.microemu.cldc.sms.Connection.accept = false;
        assertEquals(2, SmsSender.sendSms("0", "x"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        Phone.frames(3);
        pay(27);
        assertEquals(energy, ShopPanel.energy);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }
}

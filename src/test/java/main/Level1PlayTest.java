package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ActorList;
import unnamed.GameObject;
import unnamed.GameScreen;
import unnamed.MapRenderer;
import unnamed.Player2;

/** Level 1 from a new game: the intro event, then the hero walks, hits a soldier and takes the exit. */
public class Level1PlayTest {

    @Test
    public void newGameWalksFightsAndLeavesForLevel2() {
        Phone.toMenu();
        Phone.newGame();
        final Player2 hero = GameCanvas.gameScreen.field.hero;
        assertEquals(1, MapRenderer.level);
        // The intro event walks the hero in from the start marker (x 104) and opens its talk.
        Phone.waitFor("the intro talk", 5000, () -> GameScreen.state == 1);
        assertTrue(hero.posX > 104);
        for (int i = 0; i < 20 && GameScreen.state != 0; i++) {
            Phone.key(Phone.FIRE);
            Phone.frames(10);
        }
        assertEquals(0, GameScreen.state);

        GameObject soldier = null;
        for (int i = 0; soldier == null; i++) {
            GameObject o = (GameObject) ActorList.actors.elementAt(i);
            soldier = o.typeId == 1 ? o : null;
        }
        final int x = hero.posX, target = soldier.posX;
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the hero to walk to the soldier", 10000, () -> hero.posX >= target - 50);
        Phone.release(Phone.RIGHT);
        assertTrue(hero.posX > x);
        final GameObject hit = soldier;
        Phone.waitFor("the soldier to take damage", 10000, () -> {
            Phone.key(Phone.FIRE);
            return hit.hitPoints < 8000;
        });

        Phone.press(Phone.RIGHT);
        Phone.waitFor("the exit to level 2", 40000, () -> {
            if (GameScreen.state == 1) {
                // The exit hint's talk stops the hero, though its key is held; it is paged away. The
                // soldiers go on meanwhile, and a hit may still knock him back.
                int at = hero.posX;
                Phone.frames(5);
                assertTrue(hero.posX <= at);
                Phone.key(Phone.FIRE);
            } else if (MapRenderer.level == 1 && hero.state == 0) {
                Phone.press(Phone.RIGHT);
            }
            return MapRenderer.level == 2;
        });
        Phone.release(Phone.RIGHT);
        assertEquals(1, MapRenderer.previousLevel);
    }
}

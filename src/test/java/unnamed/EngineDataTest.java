package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The .sprite reader with its collision rules, and the map reader. */
public class EngineDataTest {

    private static Sprite actor() {
        return new Sprite("/test/actor.sprite", (Image) null);
    }

    @Test
    public void spriteActionsStepAndWrap() {
        Sprite s = actor();
        s.setSequence(1);
        assertEquals(3, s.getFrameCount());
        s.nextFrame();
        s.nextFrame();
        assertEquals(2, s.getFrame());
        s.nextFrame();
        assertEquals(0, s.getFrame());
        s.nextFrame();
        s.setSequence(0);
        assertEquals(0, s.getFrame());
        assertEquals(1, s.getFrameCount());
        // An action the file lacks has no frames.
        s.setSequence(5);
        assertEquals(0, s.getFrameCount());
    }

    @Test
    public void attackBoxHitsOnlyOnHittingFramesAndInReach() {
        Sprite hero = actor();
        Sprite enemy = new Sprite(hero);
        enemy.setSequence(0);
        enemy.setPosition(130, 100);
        hero.setPosition(100, 100);
        hero.setSequence(1);
        // Frame 0 has no attack box.
        assertFalse(hero.collidesWith(enemy, 0, 1, 1));
        hero.nextFrame();
        // The attack box spans x 110..125, the enemy's body 120..140.
        assertTrue(hero.collidesWith(enemy, 0, 1, 1));
        assertFalse(hero.collidesWith(enemy, 0, 0, 1));
        enemy.setPosition(150, 100);
        assertFalse(hero.collidesWith(enemy, 0, 1, 1));
        assertFalse(hero.collidesWith(null, 0, 1, 1));
    }

    @Test
    public void mapCellsAreStoredMinusOneByLayerRowColumn() {
        byte[][][] map = MapParser.parseMap("/test/map.txt");
        assertEquals(2, map.length);
        assertEquals(2, map[0].length);
        assertEquals(3, map[0][0].length);
        assertEquals(0, map[0][0][0]);
        assertEquals(5, map[0][1][2]);
        // Cells run on across the line break into layer 1.
        assertEquals(6, map[1][0][0]);
        assertEquals(11, map[1][1][2]);
    }
}

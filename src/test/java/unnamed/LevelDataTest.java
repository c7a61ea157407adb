/*
 * Loads every level from 1 to 20 with the game's own readers and checks that the data fits
 * together. Each map and spawn layer must be 20 rows high, share one width, lead to the previous
 * and next levels through edge exits, and hold exactly one start marker. Each level's script must
 * use only known commands, and each talk record must name texts that exist. Spawn codes are
 * collected across all levels, so the final set check fails if any actor code goes unused or a new
 * code appears.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/**
 * Levels 1 to 20 read by the game's own loaders: map and spawn layer (MapParser, with the checks
 * MapRenderer.loadMap relies on), script (ScriptStore) and talk (MissionTalk). The phone host is
 * started for RMS and images.
 */
public class LevelDataTest {
    /**
     * Every event command a script uses must appear in this list.
     */
    private static final List<String> COMMANDS = Arrays.asList(ScriptPlayer.commandNames);
    /** Spawn codes whose actor calls selectEvent(1) or sets GameField.blocking. */
    private static final List<Integer> BOSSES = Arrays.asList(-10, -11, -12, -19, -20, -21);

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void levelsFormOnePathWithStartsSpawnsScriptsAndTalks() {
        Set<Integer> codes = new HashSet<Integer>();
        for (int n = 1; n <= 20; n++) {
            String at = "level " + n;
            byte[][][] map = MapParser.parseMap("/mapData/mapID_" + n + ".txt");
            byte[][][] ai = MapParser.parseMap("/aiData/mapAI_" + n + ".txt");
            // Levels 1 to 15 use 56 tiles and later levels 25; in layers 1 and up, -1 is an empty
            // cell and anything else must be a tile index below that count.
            int rows = map[0].length, cols = map[0][0].length, tiles = n <= 15 ? 56 : 25;
            assertEquals(at, 20, rows);
            // With 16-px cells, more than 240 px means at least 16 columns, because 15 columns
            // give exactly 240; level 1 needs at least 22 columns (352 px), because 21 columns
            // give only 336.
            assertTrue(at, cols * 16 > 240 && (n > 1 || cols * 16 >= 340));
            assertTrue(at + " has a tile layer", map.length >= 2);
            assertEquals(at, rows, ai[0].length);
            assertEquals(at, cols, ai[0][0].length);
            int back = 0, next = 0, starts = 0;
            boolean boss = false;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    for (int l = 1; l < map.length; l++) {
                        assertTrue(at + " tile", map[l][r][c] >= -1 && map[l][r][c] < tiles);
                    }
                    int v = map[0][r][c];
                    // Layer-0 values from 1 to 79 are exits that name a level; an exit in column 0
                    // is the back exit, and one in the last column is the next exit.
                    if (v > 0 && v < 80) {
                        assertTrue(at + " exit off the edge", c == 0 || c == cols - 1);
                        assertEquals(at + " exit over a floor", 0, map[0][r + 1][c]);
                        if (c == 0) back = v; else next = v;
                    }
                    int s = ai[0][r][c];
                    // The spawn code one below the tile count, 55 or 24, marks the start; its own
                    // layer-0 cell must be 0 and the cell above it must not be.
                    if (s == tiles - 1) {
                        starts++;
                        assertEquals(at + " start on the floor", 0, map[0][r][c]);
                        assertTrue(at + " start under air", map[0][r - 1][c] != 0);
                    } else if (s != -1) {
                        assertTrue(at + " spawn " + s, Arrays.asList(1, 2, 3, -2, -100).contains(s) || BOSSES.contains(s));
                        codes.add(s);
                        boss |= BOSSES.contains(s);
                    }
                }
            }
            // Level 1 has no back exit and level 20 has no next exit; for example, level 7 needs a
            // back exit of 6 and a next exit of 8.
            assertEquals(at + " back exit", n > 1 ? n - 1 : 0, back);
            assertEquals(at + " next exit", n < 20 ? n + 1 : 0, next);
            assertEquals(at + " start marker", 1, starts);

            ScriptStore script = new ScriptStore();
            script.loadScene((byte) n);
            assertTrue(at + " script", script.loaded);
            String[][] names = (String[][]) Phone.get(script, "eventNames");
            int[][] bounds = (int[][]) Phone.get(script, "eventBounds");
            // A boss level carries a second event, so it has 2; every other level has 1.
            assertEquals(at + " events", boss ? 2 : 1, names.length);
            MissionTalk talk = new MissionTalk();
            talk.loadTalk((byte) n);
            assertTrue(at + " talk", talk.loaded);
            int[][] records = (int[][]) Phone.get(talk, "records");
            String[] texts = (String[]) Phone.get(talk, "texts");
            for (int i = 0; i < records.length; i++) {
                // A record is an inclusive range of text indexes, from its first to its last
                // entry.
                assertTrue(at, records[i][0] <= records[i][1] && records[i][1] < texts.length);
                for (int t = records[i][0]; t <= records[i][1]; t++) {
                    assertTrue(at + " face", Arrays.asList(0, 1).contains((int) talk.getFlags(t)[1]));
                }
            }
            for (int e = 0; e < names.length; e++) {
                for (int k = 0; k < names[e].length; k++) {
                    assertTrue(at + " command " + names[e][k], COMMANDS.contains(names[e][k]));
                    if (names[e][k].equals("talknum")) {
                        // A talknum command's first argument indexes a talk record of the same
                        // level.
                        assertTrue(at + " talk record", script.eventArgs[e][k][0] < records.length);
                    }
                }
            }
            if (boss) {
                // Event 1 is started by the boss's death only; it opens the exits or ends the game.
                assertEquals(at, 0, bounds[1][2]);
                List<String> last = Arrays.asList(names[1]);
                assertTrue(at, last.contains("bossdead") || last.contains("gameover"));
            }
        }
        // Every actor of the spawn codes; Monster2 (-10) comes out of the SlideActor (-21).
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, -2, -11, -12, -19, -20, -21, -100)), codes);
        assertLast(15, "gomap");
        assertLast(20, "gameover");
    }

    /**
     * Reads the last command of event 1 from a fresh script load, so the level must have two
     * events.
     */
    private static void assertLast(int level, String command) {
        ScriptStore script = new ScriptStore();
        script.loadScene((byte) level);
        String[] last = ((String[][]) Phone.get(script, "eventNames"))[1];
        assertEquals(command, last[last.length - 1]);
    }
}

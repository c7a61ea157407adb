package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MyMIDlet;

/**
 * Runs a level's talks: the MissionTalk records of /missionTalk/talk_N.txt shown line by line in a
 * TextBox, with GameScreen in state 1 while a talk is open.
 *
 * A record's nine numbers are: first text line, last text line, the area x, y, w, h (world
 * pixels) the hero must stand in, how the talk opens (0 on entering the area, once per game;
 * 1 with the fire key in the area; 2 only by the script's talknum), then two unused numbers.
 * Each text line is "flag|face|flag|text": face is the portrait id, -1 for none.
 */
public final class SoundManager {
    /** One byte per talk, 100 a level: 1 once an area talk has been shown. */
    public byte[] shownTalks;
    private MissionTalk talk = new MissionTalk();
    private TextBox box = new TextBox();
    private int level;
    private int heroX;
    private int heroY;
    /** The text line shown, and the talk's last one; -1 while no talk is open. */
    private int line = -1;
    private int lastLine;
    private int returnState;

    public SoundManager() {
        shownTalks = MyMIDlet.saveStore.loadDialogue();
        if (shownTalks == null) {
            shownTalks = new byte[9999];
        }
    }

    public void loadScene(byte level) {
        this.level = level;
        talk.loadTalk(level);
    }

    /** Called each tick of play with the hero's place: opens an area talk not shown yet. */
    public void openAt(int x, int y) {
        heroX = x;
        heroY = y;
        int i = talk.findRecord(0, x, y);
        if (i != -1 && shownTalks[level * 100 + i] == 0) {
            shownTalks[level * 100 + i] = 1;
            open(i);
        }
    }

    /** The fire key in play: opens the key talk where the hero stands. */
    public void openKeyTalk() {
        int i = talk.findRecord(1, heroX, heroY);
        if (i != -1) {
            open(i);
        }
    }

    /** The script's talknum:n opens talk record n. */
    public void handleEvent(int n) {
        open(n);
    }

    private void open(int record) {
        int[] r = talk.getRecord(record);
        if (r == null || line != -1) {
            return;
        }
        returnState = GameScreen.state;
        // Keys held in play are let go, as startsp does: releases don't reach the hero in state 1.
        main.GameCanvas.gameScreen.releaseAllKeys();
        GameScreen.state = 1;
        lastLine = r[1];
        show(r[0]);
    }

    private void show(int n) {
        line = n;
        box.show(TextBox.bodyFont, talk.getText(n), talk.getFlags(n)[1], null, 0, 0, ScreenConfig.screenWidth, 80);
    }

    /** Each tick: moves the box on, shows the next line when one is read, and ends the talk. */
    public void update() {
        if (line == -1) {
            return;
        }
        box.tick(MathUtil.frameCounter);
        if (TextBox.state == 5) {
            if (line < lastLine) {
                show(line + 1);
            } else {
                line = -1;
                GameScreen.state = returnState;
            }
        }
    }

    public void paint(Graphics g) {
        if (line != -1) {
            box.paint(g);
        }
    }

    public void onKeyPressed(int key) {
        box.onKey(key);
    }

    public void tap() {
        box.onKey(-5);
    }
}

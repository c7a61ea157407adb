/*
 * Drives a boss drawn as two bodies that runs off to the left on command, then holds the battle
 * open until waves of spawned enemies are cleared. onCommand(0) starts the run. update slides the
 * sprite left until it passes -75, then parks it, marks it defeated and calls spawnWave. After
 * that, update checks the static killCount on every frame: at 3 it raises stage and spawns another
 * wave, and once stage is 2 the next 3 ends the fight. The constructor resets both statics, so
 * building a second instance restarts the count for every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class Boss3 extends GameObject {
    private boolean defeated = false;
    /**
     * -2 means idle. Only 0 has behaviour in update, and the end of the run sets it back to -2.
     */
    private int animState = -2;
    private boolean started = false;

    /**
     * killCount is static, shared by every instance and reset by the constructor. Kills count only
     * after defeat. Every three kills advance stage. At stage 2, three more kills end the battle and
     * remove this group.
     */
    public static int killCount = 0;
    private static int stage = 0;

    public Boss3(int typeId, int groupId, int x, int y) {
        super(typeId, -20, x, y);
        this.direction = -1;
        this.sprite = new Sprite(SpriteCache.getN3Path(), SpriteCache.getN3Image());
        this.sprite.setSequence(17);
        this.sprite.setPosition(x, y);
        killCount = 0;
        stage = 0;
    }

    @Override
    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (!visible) return;

        if (sprite != null) {
            sprite.paint(g, posX + cameraX, posY + cameraY);
            // A second copy is drawn 40 px right and 25 px up; the smoke in update uses the same
            // offset.
            sprite.paint(g, posX + cameraX + 40, posY + cameraY - 25);
        }
    }

    public final void onCommand(byte command) {
        switch (command) {
            case 0:
                animState = 0;
                sprite.setSequence(19);
                break;
        }
    }

    public final void update() {
        if (!visible) return;

        if (sprite != null) {
            switch (animState) {
                case 0:
                    // Moves 10 px per frame, so a run from x = 200 passes -75 on the 28th frame
                    // (200 - 280 = -80).
                    posX -= 10;
                    if (posX < -75) {
                        // Parking at (50, -100) and resetting animState stops further movement;
                        // defeated is what enables the kill checks below.
                        posX = 50;
                        posY = -100;
                        animState = -2;
                        defeated = true;
                        spawnWave();
                    }
                    // Smoke appears every eighth frame, at both drawn copies.
                    if (MathUtil.frameCounter % 8 == 0) {
                        GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX, posY - 10, (byte) 14, -1);
                        GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX + 40, posY - 10 - 25, (byte) 14, -1);
                    }
                    break;
            }
            sprite.setPosition(posX, posY);
            sprite.nextFrame();
        }

        // Stages 0 and 1 each end on a third kill and spawn the next wave, so the fight spans
        // three waves (the first from the run-off) and nine counted kills.
        if (stage < 2 && defeated) {
            if (killCount == 3) {
                stage++;
                killCount = 0;
                spawnWave();
            }
        } else if (defeated && killCount == 3) {
            // The fight ends here: script event 1 is selected, GameField.blocking is cleared and
            // every actor sharing this groupId is removed.
            GameScreen.scriptPlayer.selectEvent(1);
            GameField.blocking = false;
            int id = this.groupId;
            try {
                for (int i = 0; i < ActorList.actors.size(); i++) {
                    if (id == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
                        // The i-- after a removal re-examines the slot the next element shifted
                        // into, so adjacent matches are not skipped.
                        ActorList.actors.removeElementAt(i--);
                    }
                }
            } catch (Exception e) {
                String message = "删除角色出错";
            }
        }
    }

    /**
     * Three type-3 enemies at y = 10, spaced 40 px apart starting from x = 200.
     */
    private static void spawnWave() {
        GameCanvas.gameScreen.field.spawnEnemy2((byte)3, 200, 10);
        GameCanvas.gameScreen.field.spawnEnemy2((byte)3, 240, 10);
        GameCanvas.gameScreen.field.spawnEnemy2((byte)3, 280, 10);
    }
}

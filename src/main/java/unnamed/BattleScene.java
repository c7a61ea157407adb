/*
 * Plays a scripted scene on the map with marching sprites, a drifting ship, a moving bomb,
 * explosions and a walking npc. initSprites builds every sprite, onCommand takes numbered cues
 * from outside, update advances the animation and a phase counter each tick, and paint draws the
 * result shifted by the camera offset. Phases 0 → 1 → 2 and 3 → 4 → 5 advance on their own, while
 * commands 2, 3 and 4 jump to phases 3, 6 and 7; phases 2 and 5 have no case in update and wait
 * for the next command. frameCount is one shared tick timer for the phase waits and for the delay
 * before the flash sprites animate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class BattleScene extends GameObject {
    /**
     * Set by command 0. It hides npc1 and stops its animation and effects, while npc2 and npc3
     * keep being placed from its last position.
     */
    private boolean npc1Gone;
    private int bombY;
    private Sprite npc1;
    private Sprite npc2;
    private Sprite npc3;
    /**
     * Subtracted from npc1's x for all three npc sprites in paint. With 110, npc1 is drawn 90
     * pixels left of its position, npc2 130 and npc3 165 (before npcShift).
     */
    private int npcGap = 110;
    private Sprite ship;
    private boolean bombActive;
    /**
     * shipX and shipY hold the ship's next position. Phase 0 moves the ship to them and then steps
     * them by -5 and +3, so the ship trails the stored value by one tick.
     */
    private int shipX;
    private int shipY;
    private Sprite npcSprite;
    private Sprite crewLeader;
    private Sprite crewSecond;
    private Sprite crewThird;
    private Sprite crewFourth;
    private Sprite crewFifth;
    private Sprite crewFlashA;
    private Sprite crewFlashB;
    /**
     * Set once the leader finishes sequence 9. From then on, paint replaces the five crew sprites
     * with the two flash sprites and draws booms at the five crew slots.
     */
    private boolean crewFinished;
    /**
     * Extra x shift for the flash pair, grown by update one pixel at a time.
     */
    private int scrollX;
    private int npcX;
    private boolean showNpc;
    /**
     * Added in paint to npc2 and npc3 only. Phase 6 grows it by 7 per tick once npc2 has left
     * sequence 24.
     */
    private int npcShift;
    private Sprite boomSprite;
    private boolean explosionActive;
    /**
     * Ticks since the last reset. It is zeroed on entering phase 1 and again when the crew
     * finishes.
     */
    private int frameCount;
    private int bombX;
    private byte mode;
    private int phase;

    /**
     * The object is created with group -100, the value phase 7 later matches to remove actors. The
     * bomb starts at the spawn point until command 1 moves it.
     */
    public BattleScene(final int typeId, final int groupId, final int x, final int y) {
        super(typeId, -100, x, y);
        this.mode = 0;
        this.phase = 0;
        this.bombX = x;
        this.bombY = y;
    }

    /**
     * Must run before paint, which uses every sprite without a null check; update skips its work
     * while sprite is still null. The crew and npc copies are built from one sprite each and given
     * start frames 3, 7, 11, 4, 9 and 3, 7, 11, so they do not animate in step.
     */
    public final void initSprites() {
        this.sprite = new Sprite("/spritex/hongzha.sprite", "/spritex/hongzha.png");
        this.sprite.setSequence(4);
        this.npcSprite = new Sprite("/spritex/npcop.sprite", "/spritex/npcop.png");
        this.npcSprite.setSequence(6);
        this.crewFlashA = new Sprite("/spritex/nn1.sprite", "/spritex/nn1.png");
        this.crewFlashB = new Sprite(this.crewFlashA);
        this.crewFlashB.setFrame(5);
        this.boomSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
        this.ship = new Sprite("/spritex/ship.sprite", "/spritex/ship.png");
        // The ship starts 150 pixels right of the spawn point and 280 above it. That start is
        // cached in shipX and shipY for phase 0.
        this.ship.setPosition(this.posX + 150, this.posY - 280);
        this.shipX = this.ship.getX();
        this.shipY = this.ship.getY();
        this.crewLeader = new Sprite(SpriteCache.getN1Path(), SpriteCache.getN1Image());
        this.crewLeader.setPosition(this.posX + 70, this.posY);
        this.crewSecond = new Sprite(this.crewLeader);	//手动创建
        this.crewThird = new Sprite(this.crewLeader);
        this.crewFourth = new Sprite(this.crewLeader);
        this.crewFifth = new Sprite(this.crewLeader);
        this.crewLeader.setSequence(23);
        this.crewSecond.setSequence(23);
        this.crewThird.setSequence(23);
        this.crewFourth.setSequence(23);
        this.crewFifth.setSequence(23);
        this.crewLeader.setFrame(3);
        this.crewSecond.setFrame(7);
        this.crewThird.setFrame(11);
        this.crewFourth.setFrame(4);
        this.crewFifth.setFrame(9);
        this.npc1 = new Sprite(SpriteCache.getN1Path(), "/spritex/np1.png");
        this.npc1.setPosition(this.posX, this.posY);
        this.npc2 = new Sprite(this.npc1);
        this.npc3 = new Sprite(this.npc1);
        this.npc1.setSequence(22);
        this.npc2.setSequence(22);
        this.npc3.setSequence(22);
        this.npc1.setFrame(3);
        this.npc2.setFrame(7);
        this.npc3.setFrame(11);
    }

    /**
     * Draws in a fixed order, later sprites over earlier ones: crew or flash pair, ship, npcs,
     * booms, bomb, then the walking npc. Each x comes from crewLeader or npc1 plus an offset, so
     * the other copies' own positions do not affect drawing.
     */
    public final void paint(final Graphics g, final int xOffset, final int yOffset) {
        if (!this.crewFinished) {
            this.crewLeader.paint(g, this.crewLeader.getX()+xOffset, this.crewLeader.getY()+yOffset);
            this.crewSecond.paint(g, this.crewLeader.getX()+xOffset+20, this.crewLeader.getY()+yOffset);
            this.crewThird.paint(g, this.crewLeader.getX()+xOffset+55, this.crewLeader.getY()+yOffset);
            this.crewFourth.paint(g, this.crewLeader.getX()+xOffset+78, this.crewLeader.getY()+yOffset);
            this.crewFifth.paint(g, this.crewLeader.getX()+xOffset+98, this.crewLeader.getY()+yOffset);
        }
        else {
            // After the crew finishes, the flash pair stands at slots 0 and 78 and slides right by
            // scrollX.
            this.crewFlashA.paint(g, this.crewLeader.getX()+xOffset+this.scrollX, this.crewLeader.getY()+yOffset);
            this.crewFlashB.paint(g, this.crewLeader.getX()+xOffset+78+this.scrollX, this.crewLeader.getY()+yOffset);
        }
        this.ship.paint(g, this.ship.getX()+xOffset, this.ship.getY()+yOffset);
        if (!this.npc1Gone) {
            this.npc1.paint(g, this.npc1.getX()+xOffset-this.npcGap+20, this.npc1.getY()+yOffset );
        }
        // npc2 and npc3 are drawn even after npc1 is gone, from npc1's last position. For example,
        // npc1 at x 300 with npcGap 110 and npcShift 0 places them at 170 and 135 before the
        // camera offset.
        this.npc2.paint(g, this.npc1.getX()+xOffset-20-this.npcGap+this.npcShift, this.npc1.getY()+yOffset);
        this.npc3.paint(g, this.npc1.getX()+xOffset-55-this.npcGap+this.npcShift, this.npc1.getY()+yOffset);
        // While the crew is up, the boom is drawn where npc1 stands. Once the crew has finished,
        // it is drawn at all five crew slots. animate ends it after one run.
        if (this.explosionActive && !this.crewFinished) {
            this.boomSprite.paint(g, this.npc1.getX()+xOffset-this.npcGap+20, this.npc1.getY()+yOffset);
        }
        if (this.explosionActive && this.crewFinished) {
            this.boomSprite.paint(g, this.crewLeader.getX()+xOffset, this.crewLeader.getY()+yOffset);
            this.boomSprite.paint(g, this.crewLeader.getX()+xOffset+20, this.crewLeader.getY()+yOffset);
            this.boomSprite.paint(g, this.crewLeader.getX()+xOffset+55, this.crewLeader.getY()+yOffset);
            this.boomSprite.paint(g, this.crewLeader.getX()+xOffset+78, this.crewLeader.getY()+yOffset);
            this.boomSprite.paint(g, this.crewLeader.getX()+xOffset+98, this.crewLeader.getY()+yOffset);
        }
        if (this.bombActive) {
            this.sprite.paint(g, this.bombX+xOffset, this.bombY+yOffset);
        }
        // The walking npc uses npcX but takes its height from the scene's posY.
        if (this.showNpc) {
            this.npcSprite.paint(g, this.npcX+xOffset, this.posY+yOffset);
        }
    }

    /**
     * Commands only set flags, positions and sequences; the movement they lead to happens in later
     * update calls. Values outside 0 to 5 do nothing.
     */
    public final void onCommand(final byte cmd) {
        switch (cmd) {
            case 0: {
                this.explosionActive = true;
                this.npc1Gone = true;
                break;
            }
            case 1: {
                // Phase 0 only moves the bomb while bombActive is set, so this command starts its
                // sweep from x 50.
                this.bombX = 50;
                this.bombY = 260;
                this.bombActive = true;
                break;
            }
            case 2: {
                // Starts the walk-in of phase 3. npcX begins at 0 unless an earlier walk left it
                // further right.
                this.phase = 3;
                this.showNpc = true;
                break;
            }
            case 3: {
                // Phase 6 waits for these sequences to reach their last frame before walking
                // npcSprite on and shifting npc2 and npc3.
                this.phase = 6;
                this.npcSprite.setSequence(2);
                this.npc2.setSequence(24);
                this.npc3.setSequence(24);
                break;
            }
            case 4: {
                // Phase 7 holds the bomb still until sequence 2 ends, then moves it right until it
                // passes x 420.
                this.phase = 7;
                this.sprite.setSequence(2);
                break;
            }
            case 5: {
                this.sprite.setSequence(1);
                this.sprite.setFrame(17);
                break;
            }
            default: {}
        }
    }

    /**
     * Runs one tick. It does nothing while invisible or before initSprites. Otherwise it advances
     * every sprite, runs the step for the current phase, and finally advances the boom through
     * animate.
     */
    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.setPosition(this.bombX, this.bombY);
            this.sprite.nextFrame();
            // Whenever sequence 0 or 1 reaches its last frame, it is put back to frame 17, so the
            // part from frame 17 keeps playing.
            if ((this.sprite.getSequence() == 0 || this.sprite.getSequence() == 1)
                    && this.sprite.getFrameCount() - 1 == this.sprite.getFrame()) {
                this.sprite.setFrame(17);
            }
            if (!this.crewFinished) {
                this.crewLeader.setPosition(this.crewLeader.getX(), this.crewLeader.getY());
                // Phase 0 uses these positions to place the spawned effects; paint recomputes the
                // same offsets from the leader itself.
                this.crewSecond.setPosition(this.crewLeader.getX()+20, this.crewLeader.getY());	//手动处理该对象间位移
                this.crewThird.setPosition(this.crewLeader.getX()+55, this.crewLeader.getY());
                this.crewFourth.setPosition(this.crewLeader.getX()+78, this.crewLeader.getY());
                this.crewFifth.setPosition(this.crewLeader.getX()+98, this.crewLeader.getY());
                this.crewLeader.nextFrame();
                this.crewSecond.nextFrame();
                this.crewThird.nextFrame();
                this.crewFourth.nextFrame();
                this.crewFifth.nextFrame();
                // The leader enters sequence 9 when phase 0 ends. Once that sequence plays
                // through, the crew is swapped for the flash pair and a boom starts.
                if (this.crewLeader.getSequence() == 9 && this.crewLeader.getFrame() == this.crewLeader.getFrameCount() - 1) {
                    this.crewFinished = true;
                    this.explosionActive = true;
                    // Zeroing the shared timer here also restarts phase 1's 85-tick wait if that
                    // phase is still running. It also starts the 10-tick delay before the flash
                    // pair animates.
                    this.frameCount = 0;
                }
            }
            else if (this.frameCount > 10) {
                // scrollX grows by one only on every third global frame, and only while flashA's
                // frame is 0 to 8 or 15 to 23. For example, at frame 12 the pair stands still.
                if ((this.crewFlashA.getFrame() < 9 || this.crewFlashA.getFrame() > 14) && this.crewFlashA.getFrame() < 24 && MathUtil.frameCounter % 3 == 0) {
                    ++this.scrollX;
                }
                this.crewFlashA.setPosition(this.crewLeader.getX(), this.crewLeader.getY());
                this.crewFlashB.setPosition(this.crewLeader.getX()+78, this.crewLeader.getY());
                this.crewFlashA.nextFrame();
                this.crewFlashB.nextFrame();
            }
            if (this.showNpc) {
                this.npcSprite.setPosition(this.npcX, this.npcSprite.getY());
                this.npcSprite.nextFrame();
            }
            if (!this.npc1Gone) {
                this.npc1.setPosition(this.npc1.getX(), this.npc1.getY());
                this.npc1.nextFrame();
            }
            // With npcGap 110, npc2 and npc3 are kept 130 and 165 pixels left of npc1, even after
            // npc1 is gone.
            this.npc2.setPosition(this.npc1.getX()-20 - this.npcGap, this.npc1.getY());
            this.npc3.setPosition(this.npc1.getX()-55 - this.npcGap, this.npc1.getY());
            this.npc2.nextFrame();
            this.npc3.nextFrame();
            if (this.sprite != null) {
                // Counts only ticks in which this block runs, which means while visible and after
                // initSprites.
                ++this.frameCount;
                switch (this.phase) {
                    case 0: {
                        // In phase 0, each marcher spawns effect 30 five pixels below its position
                        // whenever its own frame is 3. The last argument is -1 for the crew and 1
                        // for the npcs, and the staggered start frames spread the spawns out.
                        switch (this.crewLeader.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.crewLeader.getX(), this.crewLeader.getY()+5, (byte) 11, -1);
                            }
                        }
                        switch (this.crewSecond.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.crewSecond.getX(), this.crewSecond.getY()+5, (byte) 11, -1);
                            }
                        }
                        switch (this.crewThird.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.crewThird.getX(), this.crewThird.getY()+5, (byte) 11, -1);
                            }
                        }
                        switch (this.crewFourth.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.crewFourth.getX(), this.crewFourth.getY()+5, (byte) 11, -1);
                            }
                        }
                        switch (this.crewFifth.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.crewFifth.getX(), this.crewFifth.getY()+5, (byte) 11, -1);
                            }
                        }
                        if (!this.npc1Gone) {
                            switch (this.npc1.getFrame()) {
                                case 3: {
                                    GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.npc1.getX(), this.npc1.getY()+5, (byte) 11, 1);
                                }
                            }
                        }
                        switch (this.npc2.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.npc2.getX(), this.npc2.getY()+5, (byte) 11, 1);
                            }
                        }
                        switch (this.npc3.getFrame()) {
                            case 3: {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.npc3.getX(), this.npc3.getY()+5, (byte) 11, 1);
                            }
                        }
                        // Once frameCount passes 65, the ship drifts 5 pixels left and 3 down per
                        // tick. The screen is shaken and flashed each tick while shipX stays above
                        // 10.
                        if (this.frameCount > 65) {
                            this.ship.setPosition(this.shipX, this.shipY);
                            this.shipX -= 5;
                            this.shipY += 3;
                            if (this.shipX > 10) {
                                Player3.shakeScreen();
                                Player3.flashScreen();
                            }
                        }
                        // Until command 1 sets bombActive, the bomb stays put and phase 0 cannot
                        // reach phase 1.
                        if (!this.bombActive) {
                            break;
                        }
                        // Trace with cameraX 0 and the bomb starting at x 50: it moves 15 per tick
                        // to 305 in 17 ticks. It then moves 10 per tick, spawning a trail on even
                        // frames, and passes 350 at 355 on the 22nd tick.
                        if (this.bombX < 300) {
                            this.bombX += 15;
                        }
                        else {
                            this.bombX += 10;
                            if (MathUtil.frameCounter%2 == 0) {
                                GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.bombX, this.bombY - 70, (byte) 13, 1);
                            }
                        }
                        // The test adds MapRenderer.cameraX, so the tick at which phase 1 starts
                        // depends on the map scroll as well as on the bomb.
                        if (this.bombX+MapRenderer.cameraX > 350) {
                            this.phase = 1;
                            this.bombX = 50;
                            this.bombY = 272;
                            // Switching the crew to sequence 9 is what later sets crewFinished.
                            // The bomb is put back at x 50 for its slower run in phase 1.
                            this.crewLeader.setSequence(9);
                            this.crewSecond.setSequence(9);
                            this.crewThird.setSequence(9);
                            this.crewFourth.setSequence(9);
                            this.crewFifth.setSequence(9);
                            this.npc2.setSequence(0);
                            this.npc3.setSequence(0);
                            this.frameCount = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // After the 85-tick wait, the bomb steps 10 per tick from 50 and reaches
                        // 230 after 18 ticks. There, sequence 0 starts and phase 2 waits for a
                        // command.
                        if (this.frameCount > 85) {
                            if (this.bombX < 230) {
                                this.bombX += 10;
                                break;
                            }
                            this.sprite.setSequence(0);
                            this.phase = 2;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // Starting from 0, npcX moves 8 per tick and reaches 272 after 34 ticks;
                        // the next tick starts sequence 5.
                        if (this.npcX < 265) {
                            this.npcX += 8;
                            break;
                        }
                        this.npcSprite.setSequence(5);
                        this.phase = 4;
                        break;
                    }
                    case 4: {
                        // When sequence 5 finishes, the npc switches to sequence 1 and the bomb
                        // restarts at frame 17 of sequence 0. Phase 5 then waits for the next
                        // command.
                        if (this.npcSprite.getFrame() == this.npcSprite.getFrameCount() - 1) {
                            this.npcSprite.setSequence(1);
                            this.sprite.setSequence(0);
                            this.sprite.setFrame(17);
                            this.phase = 5;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        // npcSprite and npc2 each play their sequence to the end and only then
                        // move: npcSprite right by 8 per tick, and npc2 with npc3 together through
                        // npcShift by 7 per tick.
                        switch (this.npcSprite.getSequence()) {
                            case 2: {
                                if (this.npcSprite.getFrame() == this.npcSprite.getFrameCount() - 1) {
                                    this.npcSprite.setSequence(6);
                                    break;
                                }
                                break;
                            }
                            default: {
                                this.npcX += 8;
                                break;
                            }
                        }
                        switch (this.npc2.getSequence()) {
                            case 24: {
                                if (this.npc2.getFrame() == this.npc2.getFrameCount() - 1) {
                                    this.npc2.setSequence(28);
                                    break;
                                }
                                break;
                            }
                            default: {
                                this.npcShift += 7;
                                break;
                            }
                        }
                        // npc3 only changes sequence here; its movement comes from npcShift, which
                        // npc2's branch drives.
                        switch (this.npc3.getSequence()) {
                            case 24: {
                                if (this.npc3.getFrame() != this.npc3.getFrameCount() - 1) {
                                    break;
                                }
                                this.npc3.setSequence(28);
                            }
                        }
                        break;
                    }
                    case 7: {
                        // The bomb stays in place until sequence 2 ends, then plays sequence 4
                        // while moving 10 per tick.
                        switch (this.sprite.getSequence()) {
                            case 2: {
                                if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                                    this.sprite.setSequence(4);
                                    break;
                                }
                                break;
                            }
                            default: {
                                this.bombX += 10;
                                break;
                            }
                        }
                        if (this.bombX > 420) {
                            // the bomb has left the screen: remove every actor of this group
                            final int id = this.groupId;
                            // Any exception stops the removal loop and ends this tick's phase
                            // step.
                            try {
                                // The i-- after a removal makes the loop also check the element
                                // that moved into index i. This object is removed as well if it is
                                // in ActorList.actors with the same group.
                                for (int i = 0; i < ActorList.actors.size(); ++i) {
                                    if (id == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
                                        ActorList.actors.removeElementAt(i--);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                final String err = "删除角色出错";
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
            }
            // The boom advances only while this block runs, so it freezes while the scene is
            // invisible.
            this.animate();
        }
    }

    /**
     * Plays the boom once per trigger. As soon as it reaches its last frame, it is reset to frame
     * 0 and switched off, so command 0 and the crew finishing each start a fresh run.
     */
    public final void animate() {
        if (this.explosionActive) {
            this.boomSprite.nextFrame();
            this.boomSprite.setPosition(this.posX, this.posY);
            if (this.boomSprite.getFrame() >= this.boomSprite.getFrameCount() - 1) {
                this.boomSprite.setFrame(0);
                this.explosionActive = false;
            }
        }
    }
}

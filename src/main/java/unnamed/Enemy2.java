/*
 * Runs one enemy with 12000 hit points that fights a single Player2 target. update is called once
 * a tick: it tracks aggro, applies hits from the target's melee, bullet and glow sprites and from
 * type 30 actors, then advances a byte-coded state machine covering idling, walking, chasing,
 * climbing, dashing, attacking, a knockback hop and death. onCommand is the only writer of state
 * and picks the matching animation, so every transition goes through it. setTarget must run before
 * update, animate or paintEffect, because it supplies the target and builds the effect sprites
 * they use. A lethal hit leads through the hop (3) and the death animation (4) to the explosion,
 * which animate finishes by spawning loot, crediting kill tasks and removing the enemy's group
 * from ActorList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * Facing lives in the inherited direction, which this class sets to 1 or -1. onCommand maps a
 * negative value to the left-facing sequences, and states 6 and 14 multiply their speed by it.
 */
public final class Enemy2 extends GameObject {
    private Player2 target;
    /**
     * Horizontal knockback speed in the hop (state 3). It starts at 12, loses 1 a tick down to a
     * floor of 1, and is set back to 12 on landing.
     */
    private int hopSpeed = 12;
    /**
     * Launch speed that the hop restores on landing.
     */
    private int initialVelocityY = 6;
    /**
     * Upward speed in the hop. It is subtracted from posY, so positive values rise and negative
     * ones fall, and it drops by 1 a tick to a floor of -15.
     */
    private int velocityY = initialVelocityY;
    /**
     * Roam choices rolled when state 10 hands off to 11: roamVertical picks a vertical walk over a
     * horizontal one, and roamUp then picks up over down.
     */
    private boolean roamVertical = false;
    private boolean roamUp = false;
    /**
     * Current state code. Only onCommand assigns it, and that call also picks the sequence; codes
     * without a case there keep the previous sequence.
     */
    private byte state = 0;
    /**
     * Always 0 or 1: states 0 and 9 set 0, state 8 sets 1, and it starts at 1. It decides between
     * 16/7 and 9 when the target is near in state 0, and it gates the re-approach in update and
     * the climb in states 8, 11 and 12.
     */
    private byte stance = 1;
    /**
     * Tick counter shared by states 0, 1, 10, 11, 12 and 17. Not every transition clears it, so a
     * state can start with part of its wait already counted.
     */
    private int stateTimer = 0;
    /**
     * Wait counter used only by state 16.
     */
    private int idleTimer = 0;
    /**
     * Hits raise swinging, showingCrit and showingBlood, and animate lowers each one at the end of
     * its sprite. dying is raised at the end of the death animation (state 4) and hides the body
     * in paint.
     */
    private boolean swinging;
    private boolean showingCrit;
    private boolean dying;
    private boolean showingBlood;
    /**
     * Effect sprites created in setTarget; all four stay null until then.
     */
    private Sprite swingSprite;
    private Sprite critSprite;
    private Sprite explosionSprite;
    private Sprite bloodSprite;
    /**
     * Jitter rolled on each hit and added to the swing and crit positions in paintEffect.
     */
    private int spriteOffsetX;
    private int spriteOffsetY;
    /**
     * Per-tick speed in state 6. It counts down from 12 and is reset to 12 when that state ends.
     */
    private int dashFrames = 12;
    /**
     * Set once the target comes within 180 px horizontally. The field is private and nothing in
     * this class clears it, so the enemy stays aggressive from then on. With it set, states 5, 8
     * and 10 lead into further attacks instead of idling.
     */
    private boolean aggro = false;
    /**
     * Patrol span written by setPatrolZone: [0] is the left edge, [1] the centre y and [2] the
     * width. Horizontal roaming in state 11 turns back when it leaves [0]..[0]+[2], and state 7
     * gives up more than 180 px past it.
     */
    private final int[] patrolZone = { 0, 0, 0 };
    /**
     * Half-width and half-height of the sighting rect, which is 280 by 110 px and centred on the
     * enemy. A target inside it starts an attack or a chase.
     */
    private final short[] attackRange = { 140, 55 };
    /**
     * Half-sizes of the close-contact rect, which is 150 by 40 px and centred on the enemy. A
     * target inside it counts as in reach.
     */
    private final short[] bodyBox = { 75, 20 };
    /**
     * Facing stored when states 5, 13 and 14 start. The effects those states spawn travel this way
     * even if direction changes later.
     */
    private int savedDirection;
    // per mark: [0] kind (0 = free), [1] x, [2] y, [3] remaining rise, [4] damage value
    private int[][] hitMarks;
    /**
     * Full bar width in pixels. paint recomputes healthBarWidth from hitPoints on each call.
     */
    private int maxHealthBar = 30;
    private int healthBarWidth = maxHealthBar;

    /**
     * Starts facing left in state 10 at posX, posY, with 12000 hit points and an attackDamage of
     * 6. No target is set here, so setTarget must follow before the first update.
     */
    public Enemy2(final int typeId, final int groupId, final int posX, final int posY) {
        super(typeId, groupId, posX, posY);
        this.sprite = new Sprite(SpriteCache.getN3Path(), SpriteCache.getN3Image());
        this.sprite.setPosition(posX, posY);
        this.hitPoints = 12000;
        this.attackDamage = 6;
        this.direction = -1;
        // direction is set to -1 beforehand, so the starting state 10 uses the left-facing sequence.
        this.onCommand((byte) 10);
        // The patrol zone spans posX - 50 to posX + 50. It moves with the enemy whenever the enemy
        // lands.
        this.setPatrolZone(this.posX, this.posY);
        this.hitMarks = new int[10][5];
        // Each of the 10 damage-number slots starts free (kind 0) with a rise step of 8. paint
        // restores this same value when it frees a slot.
        for (int i = 0; i < this.hitMarks.length; ++i) {
            this.hitMarks[i][3] = 8;
        }
    }

    /**
     * Builds a 100-px span centred on centerX: centerX 300 gives a left edge of 250 and a right
     * edge of 350.
     */
    private void setPatrolZone(final int centerX, final int centerY) {
        this.patrolZone[0] = centerX - 50;
        this.patrolZone[1] = centerY;
        this.patrolZone[2] = 100;
    }

    /**
     * Stores the target and builds the four effect sprites. Swing and crit come from the target's
     * own effect sprites, and explosion and blood come from SpriteCache. update, animate and
     * paintEffect all rely on these fields.
     */
    public final void setTarget(final Player2 player) {
        this.target = player;
        this.swingSprite = new Sprite(this.target.hitEffectSprite);
        this.critSprite = new Sprite(this.target.critSprite);
        this.explosionSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
        this.bloodSprite = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
    }

    /**
     * While alive, draws the body, its floating damage numbers and a health bar. Once dying is
     * set, it draws only the explosion, and it draws nothing when invisible. camX and camY are
     * added to world positions to get screen positions.
     */
    public final void paint(final Graphics g, final int camX, final int camY) {
        if (!this.visible) {
            return;
        }
        if (this.sprite != null && !this.dying) {
            this.sprite.paint(g, this.posX + camX, this.posY + camY);
            final int screenX = this.posX + camX;
            final int screenY = this.posY + camY;
            // Hit marks hold screen coordinates taken at hit time, so they are drawn as stored and
            // do not follow later camera moves. They are advanced here, so paint calls set the
            // pace of their rise.
            if (this.hitMarks != null) {
                for (int i = 0; i < this.hitMarks.length; ++i) {
                    if (this.hitMarks[i][0] != 0) {
                        // the mark rises by a shrinking step each frame
                        this.hitMarks[i][2] -= this.hitMarks[i][3]--;
                        ShopPanel.drawAttackNumber(g, this.hitMarks[i][1], this.hitMarks[i][2] - (this.halfSize << 1), this.hitMarks[i][4], this.hitMarks[i][0]);
                        // The steps run 8, 7, ..., 0, a rise of 36 px over 9 paints. The decrement
                        // after the 0 step leaves -1, which frees the slot and restores the step
                        // to 8.
                        if (this.hitMarks[i][3] < 0) {
                            this.hitMarks[i][0] = 0;
                            this.hitMarks[i][3] = 8;
                        }
                    }
                }
            }
            // hitPoints serves as hit points out of 12000, so the bar is proportional: 6000 left gives
            // 6000*30/12000 = 15 px. At zero or below, the width is not positive and
            // Graphics.fillRect draws nothing. The largest product is 360000, which fits an int.
            this.healthBarWidth = this.hitPoints * this.maxHealthBar / 12000;
            g.setColor(0);
            // A black outline sits one pixel around the 30 by 4 bar, 80 px above the enemy's
            // position. The dark fill shows the lost part beneath the orange remainder.
            g.drawRect(screenX - 18, screenY - 80 - 1, 31, 5);
            g.setColor(6, 86, 111);
            g.fillRect(screenX - 17, screenY - 80, 30, 4);
            g.setColor(255, 121, 10);
            g.fillRect(screenX - 17, screenY - 80, this.healthBarWidth, 4);
        }
        // The explosion replaces the body; animate advances it and completes the removal.
        if (this.dying) {
            this.explosionSprite.paint(g, this.posX + camX, this.posY + camY);
        }
    }

    /**
     * Switches to newState and picks its animation. With no sprite the call is ignored entirely,
     * state included. Sequences come in right/left pairs, so each base index is even and facing
     * adds 1 when direction is negative. States 0 and 9 set stance to 0 and state 8 sets it to 1.
     * States 5, 13 and 14 record direction in savedDirection so their effects keep the direction they
     * started with.
     */
    public final void onCommand(final byte newState) {
        if (this.sprite == null) {
            return;
        }
        this.state = newState;
        // odd sequences are the left-facing variants
        int facing = 0;
        if (this.direction < 0) {
            facing = 1;
        }
        switch (this.state) {
            case 0:
                this.stance = 0;
                this.sprite.setSequence(facing + 0);
                return;
            case 1:
            case 7:
                this.sprite.setSequence(facing + 2);
                return;
            case 2:
                this.sprite.setSequence(facing + 4);
                return;
            case 3:
                this.sprite.setSequence(facing + 6);
                return;
            case 4:
                this.sprite.setSequence(facing + 8);
                return;
            case 5:
                this.savedDirection = this.direction;
                this.sprite.setSequence(facing + 10);
                return;
            case 6:
                this.sprite.setSequence(facing + 12);
                return;
            case 8:
                this.stance = 1;
                this.sprite.setSequence(facing + 14);
                return;
            case 9:
                this.stance = 0;
                this.sprite.setSequence(facing + 24);
                return;
            case 10:
                this.sprite.setSequence(facing + 16);
                break;
            case 11:
            case 12:
            case 17:
                this.sprite.setSequence(facing + 20);
                return;
            case 13:
                this.savedDirection = this.direction;
                this.sprite.setSequence(facing + 22);
                return;
            case 14:
                this.savedDirection = this.direction;
                this.sprite.setSequence(facing + 18);
                return;
            // States 15 and 16 reuse state 0's sequence but, unlike state 0, leave stance
            // unchanged.
            case 15:
                this.sprite.setSequence(facing + 0);
                return;
            case 16:
                this.sprite.setSequence(facing + 0);
                return;
            // Codes with no case, such as -2, are still stored in state but keep whatever sequence
            // was playing.
            default:
                break;
        }
    }

    /**
     * Draws the hit effects at the jittered offsets chosen per hit. The blood sits 15 px behind
     * the facing.
     */
    public final void paintEffect(final Graphics g, final int camX, final int camY) {
        if (this.swinging) {
            this.swingSprite.paint(g, this.posX + camX + this.spriteOffsetX, this.posY + camY - this.halfSize + this.spriteOffsetY);
        }
        // The crit effect uses the same jitter as the swing but sits one more halfSize higher.
        if (this.showingCrit) {
            this.critSprite.paint(g, this.posX + camX + this.spriteOffsetX, this.posY + camY - this.halfSize + this.spriteOffsetY - this.halfSize);
        }
        if (this.showingBlood) {
            this.bloodSprite.paint(g, this.posX + camX - this.direction * 15, this.posY + camY - 20);
        }
    }

    /**
     * Every hit test in update goes through here, and each one calls collidesWith on the first
     * sprite with the same fixed arguments.
     */
    private static boolean spritesOverlap(final Sprite a, final Sprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    /**
     * From the approach and attack states (8 to 14 and 17) a hit plays state 9. From any other
     * state it plays 3 if the target is in its state 13, otherwise 2. Both paths reset
     * Config.freezeFrames.
     */
    private void enterRecovery() {
        switch (this.state) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17: {
                Config.freezeFrames = 0;
                // State 9 plays to its end and returns to 0 with stance 0. A target that is far
                // away then triggers the re-approach at the top of update.
                this.onCommand((byte) 9);
                break;
            }
            // State 3 is the knockback hop handled in update. State 2 is a hurt animation that
            // returns to 0 when it ends.
            default: {
                Config.freezeFrames = 0;
                if (this.target.state == 13) {
                    this.onCommand((byte) 3);
                    break;
                }
                this.onCommand((byte) 2);
                break;
            }
        }
    }

    /**
     * Subtracts a hit from hitPoints and starts the swing and blood effects. The blood sequence
     * follows the current facing.
     */
    private void takeHit(final int baseDamage, final boolean isCritical) {
        this.swinging = true;
        this.swingSprite.setFrame(0);
        this.spriteOffsetX = MathUtil.randomRange(-4, 4);
        this.spriteOffsetY = MathUtil.randomRange(-12, 2);
        this.showingBlood = true;
        this.bloodSprite.setSequence((this.direction == 1) ? 0 : 1);
        Player3.shakeScreen();
        Player3.flashScreen();
        // baseDamage plus 10 per Config.levelValues[0], plus a randomRange(-100, 101) spread.
        int damage = baseDamage + 10 * Config.levelValues[0] + MathUtil.randomRange(-100, 101);
        // A critical hit adds randomRange(10, 25) percent with integer division. For example, 230
        // damage with a roll of 20 gives 230 + 4600 / 100 = 276.
        if (isCritical) {
            damage += damage * MathUtil.randomRange(10, 25) / 100;
        }
        // hitPoints is not clamped and can fall well below zero. At zero or below the hop (3)
        // starts, and landing from it moves on to the death animation (4).
        this.hitPoints -= damage;
        if (this.hitPoints <= 0) {
            this.onCommand((byte) 3);
        }
        // While a script runs, the damage, effects and screen shake still apply, but no combo is
        // counted and no damage number appears.
        if (ScriptPlayer.scriptRunning) {
            return;
        }
        ShopPanel.triggerCombo();
        // Takes the first free slot. With all 10 slots in use, no number is shown for this hit.
        for (int i = 0; i < this.hitMarks.length; ++i) {
            if (this.hitMarks[i][0] == 0) {
                // Kind 2 marks a critical hit and kind 1 a normal one. paint passes the kind on to
                // drawAttackNumber.
                this.hitMarks[i][0] = isCritical ? 2 : 1;
                this.hitMarks[i][1] = this.posX + MapRenderer.cameraX;
                // Math.abs keeps the stored y non-negative when the computed screen y would be
                // negative.
                this.hitMarks[i][2] = Math.abs(this.posY + MapRenderer.cameraY - (this.halfSize << 1));
                this.hitMarks[i][4] = damage;
                break;
            }
        }
    }

    /**
     * Advances the effect animations by one frame. The swing tests for its last frame after
     * stepping, while crit and blood test before stepping. When the explosion finishes, the
     * enemy drops loot, credits kill tasks and is removed.
     */
    public final void animate() {
        if (this.swinging) {
            this.swingSprite.nextFrame();
            if (this.swingSprite.getFrame() == this.swingSprite.getFrameCount() - 1) {
                this.swinging = false;
            }
        }
        if (this.showingCrit) {
            if (this.critSprite.getFrame() == this.critSprite.getFrameCount() - 1) {
                this.showingCrit = false;
            }
            this.critSprite.nextFrame();
        }
        if (this.dying) {
            this.explosionSprite.nextFrame();
            // The explosion follows the enemy's position while it plays.
            this.explosionSprite.setPosition(this.posX, this.posY);
            if (this.explosionSprite.getFrame() >= this.explosionSprite.getFrameCount() - 1) {
                // coinCount spawns of kind 1, sent opposite to the facing (-direction).
                final int coinCount = MathUtil.randomRange(3, 5);
                for (int j = 0; j < coinCount; ++j) {
                    GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, (byte)1, -this.direction);
                }
                // A roll under 15 from randomRange(0, 100) adds one extra spawn, of kind 3 or kind
                // 4 on a second roll.
                final int dropRoll = MathUtil.randomRange(0, 100);
                if (dropRoll < 15) {
                    GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, (MathUtil.randomRange(0, 100) < 50) ? (byte)3 : (byte)4, -this.direction);
                }
                boolean progressChanged = false;
                // Task rows are read as [0] kind, [1] done flag (1 means done), [2] goal and [3]
                // progress, and only kinds 10 and 11 count kills. The loop stops after the first
                // row whose progress rose, so one kill advances at most one task.
                for (int i = 0; i < Config.tasks.length; ++i) {
                    switch (Config.tasks[i][0]) {
                        case 10:
                        case 11: {
                            if (Config.tasks[i][1] != 1) {
                                if (Config.tasks[i][3] < Config.tasks[i][2]) {
                                    Config.tasks[i][3]++;
                                    progressChanged = true;
                                }
                                // A row that has reached its goal completes even when this kill
                                // did not raise it. Completion pays Config.taskRewards for the
                                // row's kind and shows the message. For example, goal 5 with
                                // progress 4 becomes 5/5 and completes on this kill.
                                if (Config.tasks[i][3] == Config.tasks[i][2]) {
                                    Config.tasks[i][1] = 1;
                                    ShopPanel.addEnergy(Config.taskRewards[Config.tasks[i][0]]);
                                    GameCanvas.messageVisible = true;
                                    GameCanvas.message = "奖励任务完成!";
                                    Config.removeCompletedTasks();
                                }
                            }
                            break;
                        }
                    }
                    if (progressChanged) {
                        break;
                    }
                }
                // Clearing dying stops the explosion from being painted, and the visible check at
                // the top of paint and update skips this enemy from now on.
                this.dying = false;
                this.visible = false;
                Boss3.killCount++;
                try {
                    // Removes every actor that shares this groupId. k-- revisits the same index so
                    // the element that slid into it is not skipped.
                    for (int k = 0; k < ActorList.actors.size(); ++k) {
                        if (this.groupId == ((GameObject) ActorList.actors.elementAt(k)).groupId) {
                            ActorList.actors.removeElementAt(k--);
                        }
                    }
                } catch (Exception e) {
                    final String writErr = "删除角色出错";
                }
            }
        }
        if (this.showingBlood) {
            if (this.bloodSprite.getFrame() == this.bloodSprite.getFrameCount() - 1) {
                this.showingBlood = false;
            }
            this.bloodSprite.nextFrame();
        }
    }

    /**
     * Re-centres the patrol zone on the current position. States 3 and 15 call it on landing, so
     * later patrols run around the new spot.
     */
    private void snapToPosition() {
        this.setPatrolZone(this.posX, this.posY);
    }

    /**
     * Moves by dx, dy and then clamps. y below 10 becomes 10, x below 0 becomes 0, and x above
     * mapPixelWidth becomes mapPixelWidth - 1, so 1030 on a 1024-px map gives 1023. y has no lower
     * limit; update handles falling past mapPixelHeight.
     */
    private void move(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
        if (this.posY < 10) {
            this.posY = 10;
        }
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > MapRenderer.mapPixelWidth) {
            this.posX = MapRenderer.mapPixelWidth - 1;
        }
    }

    /**
     * Runs one tick in a fixed order: aggro and re-approach, the sprite step and climb check, the
     * fall-out check, hit detection, then the per-state behaviour. Later phases see any state an
     * earlier phase chose, so a new state can run its first tick in the same call.
     */
    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.hitPoints > 0) {
            switch (this.state) {
                // States -2 and 3 skip the aggro and re-approach checks, so a hopping enemy is not
                // turned around mid-air.
                case -2:
                case 3: {
                    break;
                }
                default: {
                    // Aggro needs the target strictly within 180 px on x; y is not tested here.
                    if (this.target.posX > this.posX - 180 && this.target.posX < this.posX + 180 && !this.aggro) {
                        this.aggro = true;
                    }
                    // Runs before the state step every tick. With stance 0 and the target beyond
                    // 140 px, face it and restart the approach (8), which sets stance 1. direction is
                    // left as is when both x are equal.
                    if ((this.target.posX < this.posX - this.attackRange[0] || this.target.posX > this.posX + this.attackRange[0]) && this.aggro && this.stance == 0 && this.aggro) {
                        if (this.posX < this.target.posX) {
                            this.direction = 1;
                        }
                        if (this.posX > this.target.posX) {
                            this.direction = -1;
                        }
                        this.onCommand((byte) 8);
                        break;
                    }
                    break;
                }
            }
        }
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX, this.posY);
            // The sprite is stepped before the state switch, so the end-of-animation tests below
            // see the new frame.
            this.sprite.nextFrame();
            switch (this.state) {
                case 8: {}
                case 11: {}
                case 12: {
                    // In states 8, 11 and 12, a target more than 180 px away on the same row can
                    // trigger the climb (17), which leads into the dash (14). That needs stance 1
                    // and MathUtil.random(100) above 70.
                    if ((this.target.posX < this.posX - 180 || this.target.posX > this.posX + 180) && this.target.posY == this.posY) {
                        if (this.posX < this.target.posX) {
                            this.direction = 1;
                        }
                        if (this.posX > this.target.posX) {
                            this.direction = -1;
                        }
                        switch (this.stance) {
                            case 1: {
                                if (this.target.posY == this.posY && MathUtil.random(100) > 70) {
                                    this.onCommand((byte) 17);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // Past the bottom of the map, a living enemy in stance 0 restarts the approach (8),
            // and a dead one goes straight to the death animation (4).
            if (this.posY > MapRenderer.mapPixelHeight) {
                if (this.hitPoints > 0) {
                    switch (this.stance) {
                        case 0: {
                            this.onCommand((byte) 8);
                            break;
                        }
                    }
                }
                else {
                    this.onCommand((byte) 4);
                }
            }
            // Hits are taken only while hitPoints is positive, and every overlapping tick counts as a
            // new hit.
            if (this.hitPoints > 0) {
                // hitPoints is tested once, before all the hit sources below, so several sources
                // can land in one tick even after an earlier one was lethal.
                if (spritesOverlap(this.target.sprite, this.sprite)) {
                    boolean isCritical = false;
                    // MathUtil.random(100) above 85 makes the hit critical, plays the crit effect and
                    // raises Player3.criticalHit.
                    if (MathUtil.random(100) > 85) {
                        this.showingCrit = true;
                        this.critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        isCritical = true;
                    }
                    this.enterRecovery();
                    // enterRecovery picks the hurt state first. takeHit runs after it so that a
                    // killing hit's switch to state 3 is the one that sticks.
                    this.takeHit(this.target.attackPower, isCritical);
                }
                // A bullet counts only while its x is on screen, meaning between 0 and screenWidth
                // after the camera offset, and only while bulletActive is set.
                if (this.target.bulletSprite != null && this.target.bulletSprite.getX() + MapRenderer.cameraX > 0 && this.target.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && spritesOverlap(this.target.bulletSprite, this.sprite) && this.target.bulletActive) {
                    boolean isCritical = false;
                    if (MathUtil.random(100) > 85) {
                        this.showingCrit = true;
                        this.critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        isCritical = true;
                    }
                    Config.freezeFrames = 0;
                    this.enterRecovery();
                    this.takeHit(this.target.attackPower, isCritical);
                    // Forcing state 3 after takeHit makes every bullet hit knock the enemy back,
                    // even from the approach and attack states that enterRecovery sends to 9.
                    this.onCommand((byte) 3);
                }
                if (this.target.glowSprite != null && this.target.glowSprite.getX() + MapRenderer.cameraX > 0 && this.target.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && spritesOverlap(this.target.glowSprite, this.sprite) && this.target.glowActive) {
                    boolean isCritical = false;
                    if (MathUtil.random(100) > 85) {
                        this.showingCrit = true;
                        this.critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        isCritical = true;
                    }
                    Config.freezeFrames = 0;
                    this.enterRecovery();
                    // Glow hits are scaled by the target's glowDamageFactor.
                    this.takeHit(this.target.attackPower * this.target.glowDamageFactor, isCritical);
                }
                // Scans for type 30 actors whose Enemy type is 11 and that touch the body. The
                // cast assumes every typeId 30 actor is an Enemy. The enemy is turned toward the
                // target and hit with the plain attackPower, and the actor is removed, with i--
                // keeping the scan on the next element.
                for (int i = 0; i < ActorList.actors.size(); ++i) {
                    final GameObject obj = (GameObject) ActorList.actors.elementAt(i);
                    if (obj.typeId == 30 && ((Enemy)obj).type == 11 && spritesOverlap(obj.sprite, this.sprite)) {
                        boolean isCritical = false;
                        if (MathUtil.random(100) > 85) {
                            this.showingCrit = true;
                            this.critSprite.setFrame(0);
                            Player3.criticalHit = true;
                            isCritical = true;
                        }
                        this.swinging = true;
                        this.swingSprite.setFrame(0);
                        this.spriteOffsetX = MathUtil.randomRange(-4, 4);
                        this.spriteOffsetY = MathUtil.randomRange(-12, 2);
                        if (this.posX > this.target.posX) {
                            this.direction = -1;
                        }
                        else {
                            this.direction = 1;
                        }
                        this.enterRecovery();
                        this.takeHit(this.target.attackPower, isCritical);
                        ActorList.actors.removeElementAt(i--);
                    }
                }
                // Follows the same pattern for Enemy type 13, except that the test uses its
                // boomSprite and the damage is scaled by the target's bombDamageFactor.
                for (int i = 0; i < ActorList.actors.size(); ++i) {
                    final GameObject obj = (GameObject) ActorList.actors.elementAt(i);
                    if (obj.typeId == 30 && ((Enemy)obj).type == 13 && spritesOverlap(((Enemy)obj).boomSprite, this.sprite)) {
                        boolean isCritical = false;
                        if (MathUtil.random(100) > 85) {
                            this.showingCrit = true;
                            this.critSprite.setFrame(0);
                            Player3.criticalHit = true;
                            isCritical = true;
                        }
                        this.swinging = true;
                        this.swingSprite.setFrame(0);
                        this.spriteOffsetX = MathUtil.randomRange(-4, 4);
                        this.spriteOffsetY = MathUtil.randomRange(-12, 2);
                        if (this.posX > this.target.posX) {
                            this.direction = -1;
                        }
                        else {
                            this.direction = 1;
                        }
                        this.enterRecovery();
                        this.takeHit(this.target.attackPower * this.target.bombDamageFactor, isCritical);
                        ActorList.actors.removeElementAt(i--);
                    }
                }
            }
            if (this.sprite != null) {
                switch (this.state) {
                    // Falls 10 px a tick until a walkable or special tile lies under its position,
                    // then lands in state 0.
                    case 15: {
                        this.move(0, 10);
                        if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                            // Rounds y down to a 16-px tile row: 173 / 16 = 10, and 10 shifted
                            // left by 4 gives 160.
                            this.posY = this.posY / 16 << 4;
                            this.snapToPosition();
                            this.onCommand((byte) 0);
                            break;
                        }
                        break;
                    }
                    // At the last frame of the death animation, dying is set. From then on, paint
                    // draws the explosion and animate completes the removal.
                    case 4: {
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.dying = true;
                            break;
                        }
                        break;
                    }
                    // The hop rises by velocityY and moves hopSpeed away from the facing, which
                    // means rightward when facing left, and both speeds shrink each tick. Starting
                    // from 6, the rises are 6, 5, ..., 1, 0, a peak of 21 px after 7 ticks. After
                    // that it falls at up to 15 px a tick while drifting 1 px a tick.
                    case 3: {
                        this.move(0, -this.velocityY);
                        if (this.direction < 0) {
                            this.move(this.hopSpeed, 0);
                        }
                        else {
                            this.move(-this.hopSpeed, 0);
                        }
                        if (this.hopSpeed > 1) {
                            --this.hopSpeed;
                        }
                        if (this.velocityY > -15) {
                            --this.velocityY;
                        }
                        // If the tile halfSize ahead in the direction of travel is walkable, x is
                        // aligned to its 16-px column, offset by halfSize.
                        if (this.direction < 0) {
                            if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                                // With halfSize 10 and posX 75, (85 / 16) * 16 - 10 = 70.
                                this.posX = (this.posX + this.halfSize) / 16 * 16 - this.halfSize;
                            }
                        }
                        else if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
                            this.posX = TileMap.nextCellEdge(this.posX - this.halfSize) + this.halfSize;
                        }
                        // Alignment can move x past the map edges, so the same clamps as move are
                        // applied again.
                        if (this.posX < 0) {
                            this.posX = 0;
                        }
                        if (this.posX > MapRenderer.mapPixelWidth) {
                            this.posX = MapRenderer.mapPixelWidth - 1;
                        }
                        // Landing snaps y to the tile row, restores hopSpeed and velocityY,
                        // returns to 0 and re-centres the patrol zone. A dead enemy moves straight
                        // on to the death animation (4).
                        if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                            this.posY = this.posY / 16 << 4;
                            this.hopSpeed = 12;
                            this.velocityY = this.initialVelocityY;
                            this.onCommand((byte) 0);
                            this.snapToPosition();
                            if (this.hitPoints <= 0) {
                                this.onCommand((byte) 4);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    // Dashes 10 px a tick and spawns a kind 14 effect whenever
                    // MathUtil.frameCounter is a multiple of 8.
                    case 14: {
                        this.move(10 * this.direction, 0);
                        if (MathUtil.frameCounter % 8 == 0) {
                            GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY - 10, (byte)14, this.savedDirection);
                        }
                        // The dash continues only while the target is ahead or at most 60 px
                        // behind and the tile just ahead is not walkable. Otherwise, or at either
                        // map edge, it returns to 10.
                        boolean keepDashing = false;
                        if (this.direction == -1) {
                            if (this.target.posX - this.posX <= 60 && !TileMap.isWalkable(this.posX - this.halfSize - 16, this.posY - this.halfSize)) {
                                keepDashing = true;
                            }
                        }
                        else if (this.posX - this.target.posX <= 60 && !TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                            keepDashing = true;
                        }
                        if (!keepDashing || this.posX == 0 || this.posX == MapRenderer.mapPixelWidth - 1) {
                            this.onCommand((byte) 10);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        this.move(0, -3);
                        // Climbs 3 px a tick until the tile 2*halfSize above is walkable or special,
                        // or for at most 12 ticks, then dashes. The counter is cleared on both
                        // exits.
                        if (TileMap.isWalkable(this.posX, this.posY - (this.halfSize << 1)) || TileMap.isSpecialTile(this.posX, this.posY - (this.halfSize << 1))) {
                            this.stateTimer = 0;
                            this.onCommand((byte) 14);
                        }
                        else if (this.stateTimer++ > 10) {
                            this.stateTimer = 0;
                            this.onCommand((byte) 14);
                        }
                        break;
                    }
                    // Waits 12 ticks, passing the test when idleTimer reads 11, then rolls
                    // MathUtil.random(2): 0 starts state 5 and 1 starts state 6.
                    case 16: {
                        if (this.idleTimer++ > 10) {
                            this.idleTimer = 0;
                            switch (MathUtil.random(2)) {
                                case 0: {
                                    this.onCommand((byte) 5);
                                    break;
                                }
                                case 1: {
                                    this.onCommand((byte) 6);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    // Spawns a kind 12 effect in savedDirection at frames 2, 5 and 8, then returns
                    // to 10 when the animation ends.
                    case 13: {
                        switch (this.sprite.getFrame()) {
                            case 2:
                            case 5:
                            case 8: {
                                GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, (byte)12, this.savedDirection);
                                break;
                            }
                        }
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.onCommand((byte) 10);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        // The speed drops by 1 a tick: 12+11+...+1 = 78 px over 13 ticks, then it
                        // resets to 12 and idles. Touching the target calls takeHeavyHit with attackDamage +
                        // 10, which is 16 with the constructor's attackDamage.
                        this.move(this.dashFrames * this.direction, 0);
                        if (this.dashFrames > 0) {
                            --this.dashFrames;
                        }
                        else {
                            this.dashFrames = 12;
                            this.onCommand((byte) 0);
                        }
                        // Contact is tested on every tick of this state, so each overlapping tick
                        // calls takeHeavyHit again.
                        if (spritesOverlap(this.sprite, this.target.sprite)) {
                            this.target.takeHeavyHit(this.attackDamage + 10);
                        }
                        if (this.posX < 0) {
                            this.posX = 0;
                        }
                        if (this.posX > MapRenderer.mapPixelWidth) {
                            this.posX = MapRenderer.mapPixelWidth - 1;
                            break;
                        }
                        break;
                    }
                    case 9: {
                        // States 9 and 2 play out their animation and then return to 0.
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.onCommand((byte) 0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.onCommand((byte) 0);
                            break;
                        }
                        break;
                    }
                    // When the approach animation ends, an aggro enemy chases (12); any other
                    // enemy waits in 10.
                    case 8: {
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            if (this.aggro) {
                                this.onCommand((byte) 12);
                                break;
                            }
                            this.onCommand((byte) 10);
                            break;
                        }
                        break;
                    }
                    // Works like state 13, but spawns at frames 5, 8 and 11 and 10 px higher. At
                    // the end, an aggro enemy goes to 7 and any other to 0.
                    case 5: {
                        switch (this.sprite.getFrame()) {
                            case 5:
                            case 8:
                            case 11: {
                                GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY - 10, (byte)12, this.savedDirection);
                                break;
                            }
                        }
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            if (this.aggro) {
                                this.onCommand((byte) 7);
                                break;
                            }
                            this.onCommand((byte) 0);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    // Walks 2 px a tick in its facing. A target inside the sighting rect turns the
                    // enemy and starts 7. After 22 ticks the enemy faces the target and returns to
                    // 0.
                    case 1: {
                        if (this.direction == -1) {
                            this.move(-2, 0);
                            if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                // The timer test below still runs in this tick, so a state 7 just
                                // chosen is replaced by 0 if the count runs out at the same time.
                                this.onCommand((byte) 7);
                            }
                        }
                        else if (this.direction == 1) {
                            this.move(2, 0);
                            if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 7);
                            }
                        }
                        if (this.stateTimer++ > 20) {
                            this.stateTimer = 0;
                            if (this.posX < this.target.posX) {
                                this.direction = 1;
                            }
                            if (this.posX > this.target.posX) {
                                this.direction = -1;
                            }
                            this.onCommand((byte) 0);
                            break;
                        }
                        break;
                    }
                    // Closes in 2 px a tick until the target is inside the body rect. While no
                    // more than 180 px past the patrol zone's edge on the facing side, two cases
                    // lead to 16, which picks an attack: the target leaving the sighting rect, or
                    // a living target in reach. Farther out, the enemy falls back to 8.
                    case 7: {
                        if (this.direction == -1) {
                            if (!MathUtil.rectsOverlap(this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                                this.move(-2, 0);
                            }
                            if (this.patrolZone[0] - this.posX < 180) {
                                if (!MathUtil.rectsOverlap(this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                                    this.onCommand((byte) 16);
                                    break;
                                }
                                if (MathUtil.rectsOverlap(this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                                    this.onCommand((byte) 16);
                                    break;
                                }
                                break;
                            }
                            else {
                                this.onCommand((byte) 8);
                                break;
                            }
                        }
                        else {
                            if (!MathUtil.rectsOverlap(this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                                this.move(2, 0);
                            }
                            if (this.posX - (this.patrolZone[0] + this.patrolZone[2]) < 180) {
                                if (!MathUtil.rectsOverlap(this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                                    this.onCommand((byte) 16);
                                    break;
                                }
                                if (MathUtil.rectsOverlap(this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                                    this.onCommand((byte) 16);
                                    break;
                                }
                                break;
                            }
                            else {
                                this.onCommand((byte) 8);
                                break;
                            }
                        }
                    }
                    // Idle state. A living target in the body rect turns the enemy and leads to 16
                    // in stance 0 or to 9 in stance 1. A target only in the sighting rect leads to
                    // 7 or 9 by stance. Otherwise the enemy starts walking (1) after 32 ticks.
                    // While a script runs it does nothing.
                    case 0: {
                        if (ScriptPlayer.scriptRunning) {
                            return;
                        }
                        else {
                            if (MathUtil.rectsOverlap(this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                switch (this.stance) {
                                    case 0: {
                                        this.onCommand((byte) 16);
                                        break;
                                    }
                                    case 1: {
                                        this.onCommand((byte) 9);
                                        break;
                                    }
                                }
                                break;
                            }
                            if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                switch (this.stance) {
                                    case 0: {
                                        this.onCommand((byte) 7);
                                        break;
                                    }
                                    case 1: {
                                        this.onCommand((byte) 9);
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.stateTimer++ > 30) {
                                this.stateTimer = 0;
                                this.onCommand((byte) 1);
                                break;
                            }
                            break;
                        }
                    }
                    // Waits 22 ticks, then faces the target. An aggro enemy starts the chase (12);
                    // any other enemy rolls new roam choices and roams (11).
                    case 10: {
                        if (ScriptPlayer.scriptRunning) {
                            return;
                        }
                        if (this.stateTimer++ > 20) {
                            this.stateTimer = 0;
                            if (this.posX < this.target.posX) {
                                this.direction = 1;
                            }
                            if (this.posX > this.target.posX) {
                                this.direction = -1;
                            }
                            if (this.aggro) {
                                this.onCommand((byte) 12);
                                break;
                            }
                            this.roamVertical = (MathUtil.random(100) < 50);
                            this.roamUp = (MathUtil.random(100) < 60);
                            this.onCommand((byte) 11);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // With roamVertical set, roamUp chooses up 4 px, otherwise down 4 px,
                        // snapping to the tile row on a walkable or special tile. Without roamVertical,
                        // it walks 6 px and returns to 10 on leaving the patrol zone. On any
                        // route, the target in the attack rect starts the chase (12), and the
                        // state ends after 32 ticks.
                        if (this.roamVertical) {
                            if (this.roamUp) {
                                this.move(0, -4);
                                if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                    if (this.posX < this.target.posX) {
                                        this.direction = 1;
                                    }
                                    if (this.posX > this.target.posX) {
                                        this.direction = -1;
                                    }
                                    this.onCommand((byte) 12);
                                }
                            }
                            else {
                                this.move(0, 4);
                                if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                    if (this.posX < this.target.posX) {
                                        this.direction = 1;
                                    }
                                    if (this.posX > this.target.posX) {
                                        this.direction = -1;
                                    }
                                    this.onCommand((byte) 12);
                                }
                            }
                            // Vertical roaming snaps to the tile row on any walkable or special
                            // tile, which keeps y on a 16-px multiple once it lands.
                            if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                                this.posY = this.posY / 16 << 4;
                            }
                        }
                        else if (this.direction == -1) {
                            this.move(-6, 0);
                            if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 12);
                            }
                            else if (this.posX < this.patrolZone[0]) {
                                this.onCommand((byte) 10);
                            }
                        }
                        else if (this.direction == 1) {
                            this.move(6, 0);
                            if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                                if (this.posX < this.target.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.target.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 12);
                            }
                            else if (this.posX > this.patrolZone[0] + this.patrolZone[2]) {
                                this.onCommand((byte) 10);
                            }
                        }
                        if (this.stateTimer++ > 30) {
                            this.stateTimer = 0;
                            this.onCommand((byte) 10);
                        }
                        break;
                    }
                    // Chase state. It gives up and returns to 10 when the target is more than 180
                    // px behind the facing. On the target's row it runs 8 px a tick and attacks
                    // (13) after 22 ticks. On the ground it runs and climbs 3 px at a walkable
                    // tile ahead. In the air it closes on the target's y.
                    case 12: {
                        if (this.direction == -1) {
                            if (this.target.posX - this.posX > 180) {
                                this.stateTimer = 0;
                                this.onCommand((byte) 10);
                                break;
                            }
                        }
                        else if (this.posX - this.target.posX > 180) {
                            this.stateTimer = 0;
                            this.onCommand((byte) 10);
                            break;
                        }
                        if (this.posY == this.target.posY) {
                            if (this.direction < 0) {
                                this.move(-8, 0);
                            }
                            else {
                                this.move(8, 0);
                            }
                            if (this.stateTimer++ > 20) {
                                this.stateTimer = 0;
                                this.onCommand((byte) 13);
                                break;
                            }
                        }
                        else if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                            this.posY = this.posY / 16 << 4;
                            if (this.direction < 0) {
                                this.move(-8, 0);
                            }
                            else {
                                this.move(8, 0);
                            }
                            if (this.direction < 0) {
                                if (TileMap.isWalkable(this.posX - this.halfSize - 16, this.posY - this.halfSize)) {
                                    this.move(0, -3);
                                }
                            }
                            else if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                                this.move(0, -3);
                            }
                        }
                        else {
                            // Steps of 3 px, then 1 px once within 3, make y meet the target's
                            // exactly, which the row test above needs: a gap of 7 goes 4, 1, 0.
                            final int dy = Math.abs(this.target.posY - this.posY);
                            if (dy >= 3) {
                                if (this.posY > this.target.posY) {
                                    this.move(0, -3);
                                }
                                else {
                                    this.move(0, 3);
                                }
                            }
                            else if (this.posY > this.target.posY) {
                                this.move(0, -1);
                            }
                            else {
                                this.move(0, 1);
                            }
                        }
                        // Unless the chase already switched to 13 or 10 above, a target inside the
                        // body rect ends it in 9.
                        if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.bodyBox[0], this.posY - this.bodyBox[1], this.bodyBox[0] << 1, this.bodyBox[1] << 1)) {
                            this.onCommand((byte) 9);
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
}

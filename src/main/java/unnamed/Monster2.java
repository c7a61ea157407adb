/*
 * Runs a boss enemy as a byte-coded state machine that reacts to the player's melee, bullet, glow
 * and thrown attacks, shows floating damage numbers and a health bar, and ends the encounter by
 * spawning effects and advancing tasks and a script. onCommand stores the state and picks the
 * facing-dependent animation. update is the per-frame step: it first tests incoming hits, then
 * runs the current state's movement or timer. onHurt and takeHit turn a hit into a reaction state
 * and lost health. setPlayer must be called before update, because the hit handlers use the effect
 * sprites it builds; paint, paintEffect, paintHud and animate draw that state and advance the
 * number, bar-fill and effect animations.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class Monster2 extends GameObject {
    /**
     * Full health, used only to scale the 176-pixel health bar. The constructor starts hitPoints
     * at the same value, so the bar opens full.
     */
    private final int MAX_HP = 30000;
    private Player2 player;

    private int speed = 3;
    /**
     * Return point, 40 pixels left of the spawn x, where state 15 places the boss.
     */
    private int homeX;
    private int homeY;
    /**
     * Sideways knockback per frame in state 3. It starts at 12, drops by one each frame down to 1,
     * and is set back to 12 on landing.
     */
    private int dashDistance = 12;
    private int maxJumpFrames = 6;
    /**
     * Upward step of the state-3 knockback arc. It drops by one each frame, so after six frames it
     * becomes a downward step; landing restores it to maxJumpFrames.
     */
    private int riseSpeed = maxJumpFrames;
    /**
     * Step of the state-17 entrance jump, 0 while rising and 1 while falling. Nothing sets it back
     * to 0 afterward.
     */
    private int entrancePhase = 0;

    /**
     * The bar is drawn only while hpActive is set; state 17 sets it and death clears it. drawHp
     * and changeHp drive the fill-up animation that hpBarFilling enables.
     */
    private boolean hpActive;
    private int drawHp = 0;
    private int changeHp;
    private boolean hpBarFilling;

    /**
     * Current behaviour code. update switches on it, and onCommand is the only place that writes
     * it.
     */
    private byte state = 0;
    /**
     * Vertical step for the jump states. It is 9 when a jump (state 6) starts and 5 for the
     * entrance (state 17); it drops by one each frame while rising and grows again while falling.
     */
    private int jumpSpeed = 9;

    /**
     * Frame counter shared by states 0, 1, 9, 11 and 12. Only states 0, 1 and 11 reset it, so
     * states 9 and 12 continue from whatever count they inherit.
     */
    private int waitTimer = 0;
    /**
     * Frames that state 10 waits before returning to idle: set to 10 after attack 4 and to 30
     * after attack 5.
     */
    private int restTimer = 0;

    /**
     * Each flag keeps its hit effect drawn by paintEffect and stepped by animate until the
     * effect's last frame.
     */
    private boolean sparkActive;
    private boolean critActive;
    private boolean bloodActive;

    private Sprite sparkSprite;
    private Sprite critSprite;
    private Sprite explosionSprite;
    private Sprite bloodSprite;

    /**
     * Random offset, picked per hit, that shifts the spark and crit effects around the hit point.
     */
    private int vibrationX;
    private int vibrationY;

    /**
     * Half-width and half-height of a wide box around the boss. An idle boss walks toward a player
     * inside it but outside FIND_AREA (state 11); during a state-1 walk it triggers state 11 or a
     * jump.
     */
    private final short[] ATTACK_AREA = {95, 25};
    /**
     * Half-extents of the nearer box. A player inside it makes the boss face them and wind up an
     * attack in state 9.
     */
    private final short[] FIND_AREA = {45, 20};

    /**
     * Ten floating damage numbers, each {kind (0 free, 1 normal, 2 crit), screen x, screen y, rise
     * speed, amount}. A free slot keeps rise speed 8.
     */
    private int[][] damageData;

    public Monster2(int typeId, int groupId, int posX, int posY) {
        super(typeId, -10, posX, posY);
        this.homeX = posX - 40;
        this.homeY = posY;
        sprite = new Sprite(SpriteCache.getBoss1Path(), SpriteCache.getBoss1Image());
        sprite.setPosition(posX, posY);
        this.hitPoints = 30000;
        this.attackDamage = 12;
        // direction is set before onCommand, so the idle sequence it picks is the left-facing one.
        this.direction = -1;
        this.onCommand((byte) 0);
        this.damageData = new int[10][5];
        // Each slot starts with rise speed 8, the same value paint restores when it frees a slot.
        for (int i = 0; i < this.damageData.length; i++) {
            this.damageData[i][3] = 8;
        }
    }

    /**
     * Must run before the first update or hit. The hit handlers and paintEffect use the four
     * effect sprites created here, and update reads the player's position, sprites and attack
     * flags.
     */
    public final void setPlayer(Player2 target) {
        this.player = target;
        this.sparkSprite = new Sprite(this.player.hitEffectSprite);
        this.critSprite = new Sprite(this.player.critSprite);
        this.explosionSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
        this.bloodSprite = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!this.visible) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.paint(g, this.posX + offsetX, this.posY + offsetY);
            if (this.damageData != null) {
                for (int i = 0; i < this.damageData.length; i++) {
                    if (this.damageData[i][0] != 0) {
                        // Each number rises by its speed, which then drops by one: 8, 7, … 0, so
                        // it climbs 36 pixels over nine frames. When the speed goes below zero the
                        // slot is freed and reset to 8. The stored coordinates were fixed at hit
                        // time and ignore offsetX and offsetY.
                        this.damageData[i][2] -= this.damageData[i][3]--;
                        ShopPanel.drawAttackNumber(g, this.damageData[i][1], this.damageData[i][2] - (this.halfSize << 1), this.damageData[i][4], this.damageData[i][0]);
                        if (this.damageData[i][3] < 0) {
                            this.damageData[i][0] = 0;
                            this.damageData[i][3] = 8;
                        }
                    }
                }
            }
        }
    }

    public final void paintHud(Graphics g) {
        // The bar stays hidden until the entrance (state 17), after death, and while
        // GameScreen.overlayActive is set.
        if (!this.hpActive || GameScreen.overlayActive) {
            return;
        }
        // Width of the green part is 176 · hitPoints / MAX_HP; for example, 15000 health gives 88
        // pixels.
        int left = this.hitPoints * 176 / MAX_HP;
        // While hpBarFilling is set the bar shows drawHp, not health. changeHp grows by 100 every
        // call, so drawHp rises 100, 300, 600, … and passes MAX_HP after 24 calls, since
        // 100·24·25/2 = 30000. changeHp is never reset, so a second fill would start fast.
        if (this.hpBarFilling) {
            this.changeHp += 100;
            this.drawHp += this.changeHp;
            if (this.drawHp > MAX_HP) {
                this.drawHp = MAX_HP;
                this.hpBarFilling = false;
            }
            left = this.drawHp * 176 / MAX_HP;
        }
        // Draws a black outline, then a 176-pixel red background, then green over it up to the
        // computed width, so lost health shows as red.
        g.setColor(0);
        g.drawRect(31, 59, 177, 8);
        g.setColor(249, 61, 61);
        g.fillRect(32, 60, 176, 7);
        g.setColor(127, 215, 110);
        g.fillRect(32, 60, left, 7);
    }

    /**
     * Stores the state and picks its animation. Sequences come in pairs, the even one for facing
     * right and the odd one (base 1) for facing left, so direction must be set before the call.
     * Codes with no case here, such as 14, keep the current animation. With no sprite, the state
     * is left unchanged.
     */
    public final void onCommand(byte value) {
        if (this.sprite == null) {
            return;
        }
        this.state = value;
        int base = direction < 0 ? 1 : 0;
        switch (this.state) {
            case -2:
            case 0:
            case 10:
                this.sprite.setSequence(0 + base);
                return;
            case 1:
            case 11:
                this.sprite.setSequence(2 + base);
                return;
            case 2:
                this.sprite.setSequence(4 + base);
                return;
            case 3:
                this.sprite.setSequence(6 + base);
                return;
            case 4:
                this.sprite.setSequence(8 + base);
                return;
            case 5:
                this.sprite.setSequence(10 + base);
                return;
            case 6:
                // Every new jump starts at upward speed 9.
                this.jumpSpeed = 9;
                this.sprite.setSequence(12 + base);
                return;
            case 7:
                this.sprite.setSequence(14 + base);
                return;
            case 8:
            case 12:
                this.sprite.setSequence(16 + base);
                return;
            case 9:
                this.sprite.setSequence(0 + base);
                return;
            case 13:
                this.sprite.setSequence(14 + base);
                return;
            case 15:
                // State 15 snaps back to the home point with a fixed sequence regardless of
                // facing. update runs no behaviour for 15, so the boss then stands still.
                this.posX = this.homeX;
                this.posY = this.homeY;
                this.sprite.setSequence(17);
                return;
            case 16:
                // State 16 clears GameField.blocking and walks right. Its end is handled in
                // update.
                GameField.blocking = false;
                this.sprite.setSequence(2);
                return;
            case 17:
                // State 17 is the entrance jump. It also shows the bar, starts its fill-up, and
                // uses the lower jump speed of 5.
                this.hpBarFilling = true;
                this.hpActive = true;
                this.jumpSpeed = 5;
                this.sprite.setSequence(base + 12);
                return;
            default:
                return;
        }
    }

    private static boolean collides(Sprite a, Sprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    /**
     * Moves by (dx, dy) and clamps x: to 0 below, and to mapPixelWidth − 1 once it exceeds
     * mapPixelWidth. It then tests the top corner on the facing side; if TileMap.isWalkable is
     * true there, x is pushed back to a 16-pixel cell boundary. Facing right with halfSize 10 and
     * posX 45: (55 / 16) · 16 − 10 = 38. The test follows direction, not the sign of dx.
     */
    private void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > MapRenderer.mapPixelWidth) {
            this.posX = MapRenderer.mapPixelWidth - 1;
        }
        if (direction < 0) {
            if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
                this.posX = TileMap.nextCellEdge(this.posX - this.halfSize) + this.halfSize;
            }
        } else if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
            this.posX = ((this.posX + this.halfSize) / 16 << 4) - this.halfSize;
        }
    }

    /**
     * Picks the reaction before takeHit applies damage. Knockback (3) when the player is in state
     * 13 or the boss is jumping (6 or 7); no change during the heavy attack (5) or landing (8); a
     * flinch (2) otherwise. Callers still call takeHit in every case.
     */
    private void onHurt() {
        Config.freezeFrames = 0;
        if (this.player.state == 13) {
            this.onCommand((byte) 3);
            return;
        }
        switch (this.state) {
            case 5:
            case 8:
                return;
            case 6:
            case 7:
                this.onCommand((byte) 3);
                return;
            default:
                this.onCommand((byte) 2);
                return;
        }
    }

    /**
     * Damage to this monster: dmg = base + 10·Config.levelValues[0] + a random term in about ±100. For
     * example, base 500 with Config.levelValues[0] = 3 gives about 530. A crit adds a further 10–25% by
     * integer division, so 530 gains 53 to 132. Health may go below zero; state 3 is entered and
     * death is decided on landing.
     */
    private void takeHit(int base, boolean crit) {
        int i;
        this.sparkActive = true;
        this.sparkSprite.setFrame(0);
        this.vibrationX = MathUtil.randomRange(-4, 4);
        this.vibrationY = MathUtil.randomRange(-12, 2);
        this.bloodActive = true;
        this.bloodSprite.setSequence(this.direction == 1 ? 0 : 1);
        Player3.shakeScreen();
        Player3.flashScreen();
        int dmg = base + 10 * Config.levelValues[0] + MathUtil.randomRange(-100, 101);
        if (crit) {
            Player3.criticalHit = true;
            dmg += dmg * MathUtil.randomRange(10, 25) / 100;
        }
        this.hitPoints -= dmg;
        if (this.hitPoints <= 0) {
            this.onCommand((byte) 3);
        }
        // While a script runs, the damage still lands, but no combo is counted and no number is
        // shown.
        if (ScriptPlayer.scriptRunning) {
            return;
        }
        ShopPanel.triggerCombo();
        // The number goes into the first free slot; if all ten are in use it is dropped. Its y is
        // the screen y two halfSizes above posY, made non-negative by Math.abs.
        for (i = 0; i < this.damageData.length; i++) {
            if (this.damageData[i][0] == 0) {
                this.damageData[i][0] = crit ? 2 : 1;
                this.damageData[i][1] = this.posX + MapRenderer.cameraX;
                this.damageData[i][2] = Math.abs(this.posY + MapRenderer.cameraY - (this.halfSize << 1));
                this.damageData[i][4] = dmg;
                return;
            }
        }
    }

    public final void paintEffect(Graphics g, int offsetX, int offsetY) {
        // Spark is drawn one halfSize above posY and crit a further halfSize up, both shifted by
        // the per-hit vibration. Blood sits 15 pixels behind the facing side and 10 pixels up.
        if (this.sparkActive) {
            this.sparkSprite.paint(g, this.posX + offsetX + this.vibrationX, this.posY + offsetY - this.halfSize + this.vibrationY);
        }
        if (this.critActive) {
            this.critSprite.paint(g, this.posX + offsetX + this.vibrationX, this.posY + offsetY - this.halfSize + this.vibrationY - this.halfSize);
        }
        if (this.bloodActive) {
            this.bloodSprite.paint(g, this.posX + offsetX - (this.direction * 15), this.posY + offsetY - 10);
        }
    }

    /**
     * The spark effect ends as soon as it reaches its last frame. The crit and blood effects end
     * one call later, after their last frame has been current.
     */
    public final void animate() {
        // The hit paths set each effect's frame to 0 before raising its flag, so every effect
        // replays from its first frame.
        if (this.sparkActive) {
            this.sparkSprite.nextFrame();
            if (this.sparkSprite.getFrame() == this.sparkSprite.getFrameCount() - 1) {
                this.sparkActive = false;
            }
        }
        if (this.critActive) {
            if (this.critSprite.getFrame() == this.critSprite.getFrameCount() - 1) {
                this.critActive = false;
            }
            this.critSprite.nextFrame();
        }
        if (this.bloodActive) {
            if (this.bloodSprite.getFrame() == this.bloodSprite.getFrameCount() - 1) {
                this.bloodActive = false;
            }
            this.bloodSprite.nextFrame();
        }
    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.sprite != null) {
            // The sprite is moved to the world position before the collision tests, so they use
            // this frame's position.
            this.sprite.setPosition(this.posX, this.posY);
            this.sprite.nextFrame();
            switch (this.state) {
                case 1:
                case 11:
                    // While walking (1 or 11), if neither TileMap.isWalkable nor isSpecialTile
                    // holds at the foot point inside the map, the boss drops straight down in
                    // state 13.
                    if (!TileMap.isWalkable(this.posX, this.posY) && !TileMap.isSpecialTile(this.posX, this.posY) && this.posX > 0 && this.posX < MapRenderer.mapPixelWidth) {
                        this.onCommand((byte) 13);
                    }
                    break;
            }
            // Incoming hits are tested only while health is positive, so a beaten boss can't be
            // hit again during its knockback and death.
            if (this.hitPoints > 0) {
                // Melee contact counts as a hit on every frame the two sprites overlap. It is a
                // crit when MathUtil.random(100) exceeds 85.
                if (collides(this.player.sprite, this.sprite)) {
                    boolean isCrit = false;
                    if (MathUtil.random(100) > 85) {
                        this.critActive = true;
                        this.critSprite.setFrame(0);
                        isCrit = true;
                    }
                    this.onHurt();
                    this.takeHit(this.player.attackPower, isCrit);
                }
                // Bullet and glow hits count only while their x, shifted by cameraX, lies strictly
                // inside the screen width and the player's matching active flag is set.
                if (this.player.bulletSprite != null && this.player.bulletSprite.getX() + MapRenderer.cameraX > 0 && this.player.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && collides(this.player.bulletSprite, this.sprite) && this.player.bulletActive) {
                    onBulletHit();
                }
                if (this.player.glowSprite != null && this.player.glowSprite.getX() + MapRenderer.cameraX > 0 && this.player.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && collides(this.player.glowSprite, this.sprite) && this.player.glowActive) {
                    onGlowHit();
                }
                // Type-11 and type-13 enemies that touch the boss hit it and are removed. i--
                // keeps the loop from skipping the element that shifts into the freed index. Type
                // 13 is tested with its boomSprite.
                for (int i = 0; i < ActorList.actors.size(); i++) {
                    GameObject actor = (GameObject) ActorList.actors.elementAt(i);
                    if (actor.typeId == 30 && ((Enemy) actor).type == 11 && collides(actor.sprite, this.sprite)) {
                        onShotHit();
                        ActorList.actors.removeElementAt(i--);
                    }
                }
                for (int i = 0; i < ActorList.actors.size(); i++) {
                    GameObject actor = (GameObject) ActorList.actors.elementAt(i);
                    if (actor.typeId == 30 && ((Enemy) actor).type == 13 && collides(((Enemy) actor).boomSprite, this.sprite)) {
                        onBombHit();
                        ActorList.actors.removeElementAt(i--);
                    }
                }
            }
            if (this.sprite != null) {
                switch (this.state) {
                    // Idle: does nothing while a script runs. Otherwise a living player in
                    // FIND_AREA (±45 by ±20) starts a wind-up, and one in ATTACK_AREA (±95 by ±25)
                    // starts an approach. With the player in neither box, the boss walks on the
                    // 32nd frame, since waitTimer++ > 30 first holds when the old count is 31.
                    case 0:
                        if (!ScriptPlayer.scriptRunning) {
                            if (MathUtil.rectsOverlap(this.posX - this.FIND_AREA[0], this.posY - this.FIND_AREA[1], this.FIND_AREA[0] << 1, this.FIND_AREA[1] << 1, this.player.posX, this.player.posY, 1, 1) && !this.player.dead) {
                                if (this.posX < this.player.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.player.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 9);
                                return;
                            }
                            if (MathUtil.contains(this.player.posX, this.player.posY, this.posX - this.ATTACK_AREA[0], this.posY - this.ATTACK_AREA[1], this.ATTACK_AREA[0] << 1, this.ATTACK_AREA[1] << 1)) {
                                if (this.posX < this.player.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.player.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 11);
                                return;
                            } else if (this.waitTimer++ > 30) {
                                this.waitTimer = 0;
                                if (this.posX < this.player.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.player.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 1);
                                return;
                            }
                        }
                        break;
                    // Walk: on every 22nd frame it faces the player again and applies
                    // randomAttack. It moves speed << 1 = 6 pixels a frame; a player entering
                    // ATTACK_AREA draws an approach (11) or a jump (6) at even odds.
                    case 1:
                        if (this.waitTimer++ > 20) {
                            this.waitTimer = 0;
                            if (this.posX < this.player.posX) {
                                this.direction = 1;
                            }
                            if (this.posX > this.player.posX) {
                                this.direction = -1;
                            }
                            this.onCommand(randomAttack());
                        }
                        if (this.direction != -1) {
                            if (this.direction == 1) {
                                this.move(this.speed << 1, 0);
                                if (MathUtil.contains(this.player.posX, this.player.posY, this.posX - this.ATTACK_AREA[0], this.posY - this.ATTACK_AREA[1], this.ATTACK_AREA[0] << 1, this.ATTACK_AREA[1] << 1)) {
                                    if (this.posX < this.player.posX) {
                                        this.direction = 1;
                                    }
                                    if (this.posX > this.player.posX) {
                                        this.direction = -1;
                                    }
                                    this.onCommand(MathUtil.random(100) < 50 ? (byte) 11 : (byte) 6);
                                    return;
                                }
                            }
                        } else {
                            this.move(-this.speed << 1, 0);
                            if (MathUtil.contains(this.player.posX, this.player.posY, this.posX - this.ATTACK_AREA[0], this.posY - this.ATTACK_AREA[1], this.ATTACK_AREA[0] << 1, this.ATTACK_AREA[1] << 1)) {
                                if (this.posX < this.player.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.player.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand(MathUtil.random(100) < 50 ? (byte) 11 : (byte) 6);
                                return;
                            }
                        }
                        break;
                    case 2:
                        // Flinch ends when its animation reaches the last frame.
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.onCommand((byte) 0);
                            return;
                        }
                        break;
                    case 3:
                        // Knockback arc: up by riseSpeed 6, 5, …, so it peaks about 21 pixels
                        // higher after six frames, then falls ever faster. Sideways it moves away
                        // from the facing side by 12, 11, … 2, which is 77 pixels over eleven
                        // frames, then 1 pixel a frame.
                        this.move(0, -this.riseSpeed);
                        if (this.direction < 0) {
                            this.move(this.dashDistance, 0);
                        } else {
                            this.move(-this.dashDistance, 0);
                        }
                        if (this.dashDistance > 1) {
                            this.dashDistance--;
                        }
                        this.riseSpeed--;
                        // move tests the facing side, but knockback travels the other way, so the
                        // side being moved toward is checked here with the same snapping.
                        if (this.direction < 0) {
                            if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                                this.posX = ((this.posX + this.halfSize) / 16 << 4) - this.halfSize;
                            }
                        } else if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
                            this.posX = TileMap.nextCellEdge(this.posX - this.halfSize) + this.halfSize;
                        }
                        if (this.posX < 1) {
                            this.posX = 1;
                        }
                        if (this.posX >= MapRenderer.mapPixelWidth) {
                            this.posX = MapRenderer.mapPixelWidth - 1;
                        }
                        // Landing: y snaps down to a multiple of 16 (173 becomes 160) and the arc
                        // resets. The boss then rests in state 12 or, if its health is gone, dies
                        // in state 14.
                        if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                            this.posY = (this.posY / 16) << 4;
                            this.dashDistance = 12;
                            this.riseSpeed = this.maxJumpFrames;
                            this.onCommand((byte) 12);
                            if (this.hitPoints <= 0) {
                                this.onCommand((byte) 14);
                                return;
                            }
                            return;
                        }
                        return;
                    case 4:
                        // The player is hurt on every frame of contact during this attack
                        // animation, not once per attack.
                        if (collides(this.sprite, this.player.sprite) && collides(this.sprite, this.player.sprite)) {
                            this.player.takeHeavyHit(this.attackDamage);
                        }
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.restTimer = 10;
                            this.onCommand((byte) 10);
                            return;
                        }
                        break;
                    case 5:
                        // Before frame 38, Player3 stays in phase 1 with shake and flash every
                        // frame. Frame 49 is the impact, which hurts the player only where
                        // TileMap.isWalkable is true at the player's position. The last frame sets
                        // phase 2 and a rest of restTimer 30.
                        if (this.sprite.getFrame() < 38) {
                            Player3.setPhase(1);
                            Player3.shakeScreen();
                            Player3.flashScreen();
                        }
                        if (this.sprite.getFrame() == 49) {
                            Player3.setPhase(3);
                            Player3.shakeScreen();
                            Player3.flashScreen();
                            if (TileMap.isWalkable(this.player.posX, this.player.posY)) {
                                Player3.criticalHit = true;
                                this.player.takeHeavyHit(this.attackDamage);
                            }
                        }
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            Player3.setPhase(2);
                            this.restTimer = 30;
                            this.onCommand((byte) 10);
                            return;
                        }
                        break;
                    case 6:
                        // Rising half of a jump: 6 pixels forward and up by 9, 8, … 1, which is 45
                        // pixels over nine frames. onCommand(7) keeps jumpSpeed, so the fall
                        // starts at speed 1.
                        if (this.direction == -1) {
                            this.move(-this.speed << 1, -this.jumpSpeed);
                        } else {
                            this.move(this.speed << 1, -this.jumpSpeed);
                        }
                        if (this.jumpSpeed > 1) {
                            this.jumpSpeed--;
                            return;
                        } else {
                            this.onCommand((byte) 7);
                            return;
                        }
                    case 7:
                        // Fall speed grows by one each frame up to 9. Landing snaps y to the
                        // 16-pixel grid and plays the landing animation (8).
                        if (this.direction == -1) {
                            this.move(-this.speed << 1, this.jumpSpeed);
                        } else {
                            this.move(this.speed << 1, this.jumpSpeed);
                        }
                        if (this.jumpSpeed < 9) {
                            this.jumpSpeed++;
                        }
                        if (this.posX < 0) {
                            this.posX = 0;
                        }
                        if (this.posX > MapRenderer.mapPixelWidth) {
                            this.posX = MapRenderer.mapPixelWidth - 1;
                        }
                        if (TileMap.isWalkable(this.posX, this.posY)) {
                            this.posY = (this.posY / 16) << 4;
                            this.onCommand((byte) 8);
                            return;
                        }
                        return;
                    case 8:
                        // Landing animation returns to idle on its last frame; onHurt leaves this
                        // state alone.
                        if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                            this.onCommand((byte) 0);
                            return;
                        }
                        break;
                    case 9:
                        // Wind-up: once waitTimer passes 10, attack 4 when MathUtil.random(100) <
                        // 75, else heavy attack 5. waitTimer is not reset, so a count carried in
                        // from state 0 or 11 can fire this on the first frame.
                        if (this.waitTimer++ > 10) {
                            if (MathUtil.random(100) < 75) {
                                this.onCommand((byte) 4);
                            } else {
                                this.onCommand((byte) 5);
                            }
                        }
                        break;
                    case 10:
                        // The test reads restTimer before decrementing it, so a rest of 10 lasts
                        // 11 frames.
                        if (this.restTimer-- <= 0) {
                            this.onCommand((byte) 0);
                            return;
                        }
                        break;
                    case 11:
                        // Approach: on every 22nd frame it faces the player again and picks from
                        // two rolls. With uniform rolls, state 11 comes 30% of the time, a jump
                        // 0.7 · 0.6 = 42%, and the heavy attack 28%. Between picks it moves 6
                        // pixels a frame and enters the wind-up (9) once the player is inside
                        // FIND_AREA.
                        if (this.waitTimer++ > 20) {
                            this.waitTimer = 0;
                            if (this.posX < this.player.posX) {
                                this.direction = 1;
                            }
                            if (this.posX > this.player.posX) {
                                this.direction = -1;
                            }
                            if (MathUtil.random(100) < 30) {
                                this.onCommand((byte) 11);
                            } else if (MathUtil.random(100) < 60) {
                                this.onCommand((byte) 6);
                            } else {
                                this.onCommand((byte) 5);
                            }
                        }
                        if (this.direction != -1) {
                            if (this.direction == 1) {
                                this.move(this.speed << 1, 0);
                                if (MathUtil.rectsOverlap(this.posX - this.FIND_AREA[0], this.posY - this.FIND_AREA[1], this.FIND_AREA[0] << 1, this.FIND_AREA[1] << 1, this.player.posX, this.player.posY, 1, 1)) {
                                    if (this.posX < this.player.posX) {
                                        this.direction = 1;
                                    }
                                    if (this.posX > this.player.posX) {
                                        this.direction = -1;
                                    }
                                    this.onCommand((byte) 9);
                                    return;
                                }
                            }
                        } else {
                            this.move(-this.speed << 1, 0);
                            if (MathUtil.rectsOverlap(this.posX - this.FIND_AREA[0], this.posY - this.FIND_AREA[1], this.FIND_AREA[0] << 1, this.FIND_AREA[1] << 1, this.player.posX, this.player.posY, 1, 1)) {
                                if (this.posX < this.player.posX) {
                                    this.direction = 1;
                                }
                                if (this.posX > this.player.posX) {
                                    this.direction = -1;
                                }
                                this.onCommand((byte) 9);
                                return;
                            }
                        }
                        break;
                    case 12:
                        // Rests after a knockback landing until waitTimer passes 35; the count is
                        // not reset on entry.
                        if (this.waitTimer++ > 35) {
                            this.onCommand((byte) 0);
                            return;
                        }
                        break;
                    case 13:
                        // Drops straight down 10 pixels a frame until the foot point is on a
                        // walkable or special tile.
                        this.move(0, 10);
                        if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                            this.posY = (this.posY / 16) << 4;
                            this.onCommand((byte) 8);
                            return;
                        }
                        return;
                    case 14: {
                        // Death: spawns randomRange(5, 8) effects, passing −direction as the last
                        // argument. It sets column 1 to 1 in the first task whose column 0 is 1,
                        // hides the bar, accepts task 2, starts script event 1, and parks in state
                        // −2. update has no case for −2, and hit tests are off with no health, so
                        // the boss then does nothing.
                        int count = MathUtil.randomRange(5, 8);
                        for (int i = 0; i < count; i++) {
                            GameCanvas.gameScreen.field.spawnEffect((byte) 30, this.posX, this.posY, (byte) 1, -this.direction);
                        }
                        for (int i = 0; i < Config.tasks.length; i++) {
                            if (Config.tasks[i][0] == 1) {
                                Config.tasks[i][1] = 1;
                                break;
                            }
                        }
                        this.hpActive = false;
                        Config.acceptTask(2);
                        GameScreen.scriptPlayer.selectEvent(1);
                        this.onCommand((byte) -2);
                        return;
                    }
                    case 16: {
                        // Walks right at speed 3 a frame until x reaches 340, then removes every
                        // actor whose groupId matches the boss's. i-- keeps the index valid after
                        // each removal, and any exception during removal just ends the step.
                        if (this.posX < 340) {
                            this.posX += this.speed;
                            return;
                        }
                        try {
                            for (int i = 0; i < ActorList.actors.size(); i++) {
                                if (this.groupId == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
                                    ActorList.actors.removeElementAt(i--);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            String str = "删除角色出错";
                            return;
                        }
                    }
                    case 17:
                        // Entrance: phase 0 moves 6 pixels forward and 5, 4, … 1 up, 15 pixels in
                        // five frames. Phase 1 falls 3 pixels forward a frame, with fall speed
                        // growing up to 5. Landing sets state −2.
                        switch (this.entrancePhase) {
                            case 0:
                                if (this.direction == -1) {
                                    this.move(-this.speed << 1, -this.jumpSpeed);
                                } else {
                                    this.move(this.speed << 1, -this.jumpSpeed);
                                }
                                if (this.jumpSpeed > 1) {
                                    this.jumpSpeed--;
                                    return;
                                }
                                this.entrancePhase = 1;
                                return;
                            case 1:
                                if (this.direction == -1) {
                                    this.move(-this.speed, this.jumpSpeed);
                                } else {
                                    this.move(this.speed, this.jumpSpeed);
                                }
                                if (this.jumpSpeed < 5) {
                                    this.jumpSpeed++;
                                }
                                if (this.posX < 0) {
                                    this.posX = 0;
                                }
                                if (this.posX > MapRenderer.mapPixelWidth) {
                                    this.posX = MapRenderer.mapPixelWidth - 1;
                                }
                                if (TileMap.isWalkable(this.posX, this.posY)) {
                                    this.posY = (this.posY / 16) << 4;
                                    this.onCommand((byte) -2);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Two rolls: walk again (1) when the first is below 30, else a jump (6) when the second is
     * below 70, else the heavy attack (5). With uniform rolls that is 30%, 49% and 21%.
     */
    private byte randomAttack() {
        return MathUtil.random(100) < 30 ? (byte) 1 : MathUtil.random(100) < 70 ? (byte) 6 : (byte) 5;
    }

    // 计算是否触发攻击效果并更新角色状态
    private void onBulletHit() {
        boolean isCrit;
        isCrit = false;
        if (MathUtil.random(100) > 85) {
            critActive = true;
            critSprite.setFrame(0);
            isCrit = true;
        }
        Config.freezeFrames = 0;
        // A bullet always knocks the boss back (state 3) and bypasses onHurt, so even the heavy
        // attack and landing are interrupted.
        onCommand((byte) 3);
        takeHit(player.attackPower, isCrit);
    }

    // 与 typeId 为 30、type 为 11 的角色碰撞时的受击处理
    private void onShotHit() {
        boolean isCrit;
        isCrit = false;
        if (MathUtil.random(100) > 85) {
            critActive = true;
            critSprite.setFrame(0);
            isCrit = true;
        }
        // The boss turns to face the player before onHurt, so the reaction animation and the blood
        // side follow the player's position.
        if (posX > player.posX) {
            direction = -1;
        } else {
            direction = 1;
        }
        onHurt();
        takeHit(player.attackPower, isCrit);
    }

    // 与 typeId 为 30、type 为 13 的角色碰撞时的受击处理
    private void onBombHit() {
        boolean isCrit;
        isCrit = false;
        if (MathUtil.random(100) > 85) {
            critActive = true;
            critSprite.setFrame(0);
            isCrit = true;
        }
        // Facing the player before the knockback makes the arc push the boss away from them, since
        // state 3 moves opposite the facing side.
        if (posX > player.posX) {
            direction = -1;
        } else {
            direction = 1;
        }
        onCommand((byte) 3);
        // The damage base is scaled by player.bombDamageFactor, and knockback is always applied.
        takeHit(player.attackPower * player.bombDamageFactor, isCrit);
    }

    private void onGlowHit() {
        boolean isCrit;
        isCrit = false;
        if (MathUtil.random(100) > 85) {
            critActive = true;
            critSprite.setFrame(0);
            Player3.criticalHit = true;
            isCrit = true;
        }
        Config.freezeFrames = 0;
        onHurt();
        // The glow hit uses attackPower scaled by glowDamageFactor as the damage base.
        takeHit(player.attackPower * player.glowDamageFactor, isCrit);
    }
}

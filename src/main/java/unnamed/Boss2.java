/*
 * Runs one boss through a byte state machine with these states: entrance descent, idle hover,
 * chase, dash, a three-step claw attack, death and sinking. Before that, each update tests every
 * player attack source for overlap, and takeHit turns each overlap into damage, hit effects and a
 * floating damage number. Painting is split: paintShadow draws the body, paint draws the numbers
 * from hitEffects, paintEffect draws hit effects and places and draws both claws, paintHud draws
 * the health bar, and animate steps the effect sprites. The claw strike tests against the claw
 * positions paintEffect sets, so painting must run between updates. Every state change goes
 * through onCommand, which picks the body's sprite sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Boss driven by a byte state machine. The field hitPoints holds its hit points, counted down from
 * 75000, and direction is its horizontal facing (1 or -1). setPlayer must be called before any state
 * that reads player or before paintEffect draws the claw sprites.
 */
public final class Boss2 extends GameObject {

    // ---- Constants ----
    private static final byte STATE_HALTED = -2;   // halted, no action
    private static final byte STATE_IDLE = 0;    // idle
    private static final byte STATE_CHASE = 1;    // chase player
    private static final byte STATE_DASH = 2;    // dash attack
    private static final byte STATE_CLAW_WINDUP = 3;    // claw strike windup
    private static final byte STATE_DEATH = 4;    // death
    private static final byte STATE_ENTRANCE = 5;    // entrance descent
    private static final byte STATE_SINKING = 6;    // sinking with explosions
    private static final byte STATE_CLAW_STRIKE = 7;    // claw strike
    private static final byte STATE_CLAW_RETURN = 8;    // claw return

    // ---- State ----
    private Player2 player;
    /**
     * Pixels per update for chase and dash movement, and also the amount dashCounter drops on each
     * dash update.
     */
    private int moveSpeed = 1;
    private boolean healthBarVisible;
    /**
     * Hit points the bar shows while the fill-in animation runs; it only climbs, from 0 up to
     * 75000.
     */
    private int displayedHp = 0;
    private int hpFillSpeed;
    private boolean hpFilling;

    private byte state = STATE_IDLE;
    /**
     * Frame counter for idle, chase and claw windup; chase does not reset it when it hands over to
     * the windup, so a windup that starts from a nonzero count is shorter.
     */
    private int stateTimer = 0;
    /**
     * updateBob and the entrance shake both count with it, and the entrance resets it to 0 when it
     * finishes.
     */
    private int phaseTimer = 0;       // generic timer used across states
    /**
     * Hits taken since the last dash; idle turns six or more into a dash and clears the count.
     */
    private int attackCount = 0;
    /**
     * -1 moves the left claw and anything else moves the right one; the windup sets it from the
     * player's screen x.
     */
    private int facing = 0;           // direction hint for claw attack (-1/1)

    // ---- Effect flags ----
    private boolean attackAnimating;
    private boolean critAnimating;
    private boolean bloodVisible;

    private Sprite attackAnim;
    private Sprite critAnim;
    private Sprite bloodFx;
    private boolean dashing;
    private Sprite dashSprite;
    private Sprite clawLeftSprite;
    private Sprite clawRightSprite;
    private int dashCounter = 40;
    /**
     * The left claw is drawn at posX minus clawLeftX and the right claw at posX plus clawRightX,
     * so lowering either offset pulls that claw toward the body; 180 is the resting value.
     */
    private int clawLeftX = 180;      // offset for left claw (extend outward)
    private int clawRightX = 180;     // offset for right claw

    // ---- Idle hover ----
    private int bobOffset = 80;      // current Y bob offset
    private int bobPhase = 0;       // 0=going up, 1=going down
    private int clawSpeed;           // claw extend speed

    // ---- Effects ----
    private int attackOffsetX;        // slight random X offset for attack visuals
    private int attackOffsetY;
    private Image bossImage;
    /**
     * Ten floating damage numbers, one row each: [0] is 0 for a free slot, 1 for a normal hit and
     * 2 for a crit, [1] and [2] are screen x and y, [3] is the rise speed starting at 8, and [4]
     * is the damage shown.
     */
    private int[][] hitEffects;

    // =========================

    public Boss2(int typeId, int groupId, int x, int y) {
        super(typeId, -12, x, y);
        // The boss starts 140 pixels above the top, and the entrance state lowers it 30 pixels per
        // update until posY passes 110.
        this.posY = -140;
        sprite = new Sprite(SpriteCache.getBoss3Path(), SpriteCache.getBoss3Image());
        sprite.setPosition(x, y);

        this.hitPoints = 75000;
        this.attackDamage = 25;
        this.direction = -1;
        onCommand(STATE_IDLE);

        hitEffects = new int[10][5];
        for (int i = 0; i < hitEffects.length; i++) {
            // Each slot's rise speed starts at 8, the same value paint restores when it frees a
            // slot.
            hitEffects[i][3] = 8;
        }
    }

    public final void setPlayer(Player2 p) {
        player = p;
        // The hit and crit effects are copies of the player's own sprites, so player must be set
        // before they are built.
        attackAnim = new Sprite(player.hitEffectSprite);
        critAnim = new Sprite(player.critSprite);
        bloodFx = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
        bossImage = ImageLoader.loadImage("/spritex/boss3_1.png");
        dashSprite = new Sprite("/spritex/jg.sprite", "/spritex/jg.png");
        clawLeftSprite = new Sprite("/spritex/zhua.sprite", "/spritex/zhua.png");
        // The right claw copies the left claw's sprite and is told apart only by sequence 1.
        clawRightSprite = new Sprite(clawLeftSprite);
        clawRightSprite.setSequence(1);
    }

    // =========================
    // Painting
    // =========================

    public final void paint(Graphics g, int viewX, int viewY) {
        if (!this.visible) return;
        if (sprite != null) {
            if (hitEffects != null) {
                for (int i = 0; i < hitEffects.length; i++) {
                    if (hitEffects[i][0] != 0) {
                        // The number moves up by the speed, then the speed drops by one: from 8 it
                        // rises 8+7+...+0 = 36 pixels over nine paints before the slot is freed.
                        hitEffects[i][2] -= hitEffects[i][3]--;
                        ShopPanel.drawAttackNumber(
                                g,
                                hitEffects[i][1],
                                hitEffects[i][2] - (halfSize << 1),
                                hitEffects[i][4],
                                hitEffects[i][0]
                        );
                        // Freeing a slot restores its speed, so takeHit can reuse it straight
                        // away.
                        if (hitEffects[i][3] < 0) {
                            hitEffects[i][0] = 0;
                            hitEffects[i][3] = 8;
                        }
                    }
                }
            }
        }
    }

    public final void paintHud(Graphics g) {
        if (healthBarVisible && !GameScreen.overlayActive) {
            // 176 pixels stand for 75000 hit points, so hitPoints 37500 draws 88 pixels.
            int barWidth = hitPoints * 176 / 75000;
            // Fill-in animation: the speed grows by 100 each frame, so displayedHp after n frames
            // is 100*n(n+1)/2. It reaches 78000 on frame 39, gets clamped to 75000, and the bar
            // shows hitPoints after that.
            if (hpFilling) {
                hpFillSpeed += 100;
                displayedHp += hpFillSpeed;
                if (displayedHp > 75000) {
                    displayedHp = 75000;
                    hpFilling = false;
                }
                barWidth = displayedHp * 176 / 75000;
            }
            g.setColor(0);
            // A black outline sits one pixel around the 176 by 7 red track, and the green
            // remaining-health fill is drawn over the red from the left.
            g.drawRect(31, 229, 177, 8);
            g.setColor(249, 61, 61);
            g.fillRect(32, 230, 176, 7);
            g.setColor(127, 215, 110);
            g.fillRect(32, 230, barWidth, 7);
        }
    }

    public final void paintShadow(Graphics g, int viewX, int viewY) {
        // The image is centred on posX, 50 pixels above posY.
        g.drawImage(bossImage, posX + viewX, posY + viewY - 50, Graphics.TOP | Graphics.HCENTER);
        if (sprite != null) {
            sprite.paint(g, posX + viewX, posY + viewY);
        }
    }

    // =========================
    // State transition
    // =========================

    public final void onCommand(byte newState) {
        // Without a sprite the call is ignored and state keeps its old value.
        if (sprite == null) return;
        state = newState;
        // States with no case here (halted, claw strike, claw return) keep whatever sprite
        // sequence is current.
        switch (state) {
            case STATE_IDLE:
            case STATE_CHASE:
                sprite.setSequence(0);
                break;

            // The boss faces the player once, at the start of the dash, and keeps that direction
            // until the dash ends.
            case STATE_DASH:
                // If both x positions are equal, direction keeps its old value.
                if (posX < player.posX) direction = 1;
                if (posX > player.posX) direction = -1;
                sprite.setSequence(1);
                break;

            case STATE_DEATH:
                sprite.setSequence(2);
                break;

            case STATE_ENTRANCE:
                // Entering the entrance sets Player3's phase to 4; the entrance's finish in update
                // sets it to 2.
                Player3.setPhase(4);
                sprite.setSequence(0);
                break;

            case STATE_CLAW_WINDUP:
                // The claw is chosen from the player's screen x: below 120 uses the left claw, 120
                // and above uses the right one.
                if (player.posX + MapRenderer.cameraX < 120) facing = -1;
                else facing = 1;
                sprite.setSequence(0);
                break;

            case STATE_SINKING:
                sprite.setSequence(2);
                break;
        }
    }

    // =========================
    // Internal helpers
    // =========================

    /** Hover oscillation of bobOffset between 70 and 80. */
    private void updateBob() {
        // Phase 0 lowers bobOffset by one per update down to 70 and holds there for 12 updates
        // (phaseTimer counts 0 to 11). Phase 1 then raises it to 80 and holds for 7 updates. The
        // claws follow bobOffset in paintEffect.
        if (bobPhase == 0) {
            if (bobOffset > 70) { bobOffset--; return; }
            if (phaseTimer++ > 10) { phaseTimer = 0; bobPhase = 1; }
        } else if (bobPhase == 1) {
            if (bobOffset < 80) { bobOffset++; return; }
            if (phaseTimer++ > 5) { phaseTimer = 0; bobPhase = 0; }
        }
    }

    private static boolean collides(Sprite a, Sprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    private void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Player-hit handler. Triggers visual effects then applies damage.
     *
     * @param baseDamage  raw damage before crit/tier scaling
     * @param isCrit      whether this was a critical hit
     */
    private void takeHit(int baseDamage, boolean isCrit) {
        // Restarts the hit effect at frame 0 with a random offset, so repeated hits are not drawn
        // on the same spot.
        attackAnimating = true;
        attackAnim.setFrame(0);
        attackOffsetX = MathUtil.randomRange(-4, 4);
        attackOffsetY = MathUtil.randomRange(-12, 2);
        bloodVisible = true;
        // The blood sequence follows direction: 0 when direction is 1, and 1 for any other value.
        bloodFx.setSequence(direction == 1 ? 0 : 1);

        Player3.shakeScreen();
        Player3.flashScreen();

        // Example: baseDamage 500 and Config.levelValues[0] 3 give 530, plus or minus about 100.
        int finalDamage = baseDamage + Config.levelValues[0] * 10
                + MathUtil.randomRange(-100, 101);

        if (isCrit) {
            Player3.criticalHit = true;
            // A crit adds 10 to 25 percent with integer division: 530 with a roll of 20 adds 106,
            // for 636.
            finalDamage += finalDamage * MathUtil.randomRange(10, 25) / 100;
        }

        // Counted on every hit, including the one that kills.
        attackCount++;
        hitPoints -= finalDamage;

        // Death is entered right here, so later hits in the same update still subtract from hitPoints.
        if (hitPoints <= 0) {
            // Clearing dashing stops animate from shaking the screen and stops paintEffect from
            // drawing the dash sprite.
            dashing = false;
            onCommand(STATE_DEATH);
        }

        // During a script the damage still lands, but no combo and no floating number is added.
        if (ScriptPlayer.scriptRunning) return;

        ShopPanel.triggerCombo();

        // Takes the first free slot of ten; if all ten are in use, this hit shows no number.
        for (int i = 0; i < hitEffects.length; i++) {
            if (hitEffects[i][0] == 0) {
                hitEffects[i][0] = isCrit ? 2 : 1;
                hitEffects[i][1] = posX + MapRenderer.cameraX;
                // Stores the screen y minus twice halfSize, made positive by Math.abs; paint
                // subtracts twice halfSize again when it draws.
                hitEffects[i][2] = Math.abs(posY + MapRenderer.cameraY - (halfSize << 1));
                hitEffects[i][4] = finalDamage;
                return;
            }
        }
    }

    public final void paintEffect(Graphics g, int viewX, int viewY) {
        if (attackAnimating) {
            // The offsets come from takeHit; the crit effect is drawn a further halfSize higher
            // than the hit effect.
            attackAnim.paint(g, posX + viewX + attackOffsetX, posY + viewY - halfSize + attackOffsetY);
        }
        if (critAnimating) {
            critAnim.paint(g, posX + viewX + attackOffsetX, posY + viewY - halfSize + attackOffsetY - halfSize);
        }
        if (bloodVisible) {
            // Blood is drawn 15 pixels to the side opposite direction: direction 1 puts it at posX
            // - 15.
            bloodFx.paint(g, posX + viewX - direction * 15, posY + viewY - 10);
        }
        if (dashing) {
            dashSprite.paint(g, posX + viewX, posY + viewY + 30);
        }
        // The claws get world positions here, and hurtPlayer tests against them in the next
        // update, so the claw hit boxes lag one paint behind.
        clawLeftSprite.setPosition(posX - clawLeftX, posY + bobOffset);
        clawRightSprite.setPosition(posX + clawRightX, posY + bobOffset);
        clawLeftSprite.paint(g, posX + viewX - clawLeftX, posY + viewY + bobOffset);
        clawRightSprite.paint(g, posX + viewX + clawRightX, posY + viewY + bobOffset);
    }

    public final void animate() {
        if (attackAnimating) {
            attackAnim.nextFrame();
            // This check comes after advancing, so the hit effect stops once it has stepped onto
            // its last frame.
            if (attackAnim.getFrame() == attackAnim.getFrameCount() - 1) {
                attackAnimating = false;
            }
        }
        if (critAnimating) {
            // Crit and blood effects check before advancing, so they clear on the tick that begins
            // on the last frame.
            if (critAnim.getFrame() == critAnim.getFrameCount() - 1) {
                critAnimating = false;
            }
            critAnim.nextFrame();
        }
        if (bloodVisible) {
            if (bloodFx.getFrame() == bloodFx.getFrameCount() - 1) {
                bloodVisible = false;
            }
            bloodFx.nextFrame();
        }
        if (dashing) {
            // While dashing, every animate tick shakes and flashes the screen.
            Player3.shakeScreen();
            Player3.flashScreen();
            dashSprite.nextFrame();
        }
    }

    // =========================
    // Update dispatch
    // =========================

    public final void update() {
        if (!this.visible) return;

        if (sprite == null) return;
        // The body sprite is placed before the collision tests, so hits use the position from
        // before this update's movement.
        sprite.setPosition(posX, posY);
        sprite.nextFrame();

        // ---- Generic damage dealing ----
        if (hitPoints > 0) {
            // Player sprite hit
            if (collides(player.sprite, sprite)) {
                // Each source below is tested on its own, so one update can apply several hits,
                // and a kill by an earlier hit does not stop the later ones.
                boolean isCrit = false;
                // A crit needs random(100) above 85; the crit effect is restarted here because
                // takeHit only restarts the normal hit effect.
                if (MathUtil.random(100) > 85) {
                    critAnimating = true;
                    critAnim.setFrame(0);
                    isCrit = true;
                }
                Config.freezeFrames = 0;
                takeHit(player.attackPower, isCrit);
            }

            // Bullet hit
            if (player.bulletSprite != null
                    && player.bulletSprite.getX() + MapRenderer.cameraX > 0
                    && player.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth
                    && collides(player.bulletSprite, sprite)
                    && player.bulletActive) {
                // This branch runs only while the bullet's screen x is strictly between 0 and the
                // screen width and bulletActive is set.
                boolean isCrit = false;
                if (MathUtil.random(100) > 85) {
                    critAnimating = true;
                    critAnim.setFrame(0);
                    isCrit = true;
                }
                Config.freezeFrames = 0;
                takeHit(player.attackPower, isCrit);
            }

            // Glow hit
            if (player.glowSprite != null
                    && player.glowSprite.getX() + MapRenderer.cameraX > 0
                    && player.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth
                    && collides(player.glowSprite, sprite)
                    && player.glowActive) {
                boolean isCrit = false;
                if (MathUtil.random(100) > 85) {
                    critAnimating = true;
                    critAnim.setFrame(0);
                    Player3.criticalHit = true;
                    isCrit = true;
                }
                Config.freezeFrames = 0;
                // Glow damage is attackPower times glowDamageFactor, before takeHit adds its bonus
                // and the crit scaling.
                takeHit(player.attackPower * player.glowDamageFactor, isCrit);
            }

            // Type-11 enemy hit
            for (int i = 0; i < ActorList.actors.size(); i++) {
                GameObject enemy = (GameObject) ActorList.actors.elementAt(i);
                // The typeId test runs before the cast, so only actors with typeId 30 are cast to
                // Enemy, and of those only type 11 counts.
                if (enemy.typeId == 30 && ((Enemy) enemy).type == 11 && collides(enemy.sprite, sprite)) {
                    boolean isCrit = false;
                    if (MathUtil.random(100) > 85) {
                        critAnimating = true;
                        critAnim.setFrame(0);
                        isCrit = true;
                    }
                    // Face away from the player, so bloodFx, the blood spray, points the right
                    // way.
                    if (posX > player.posX) direction = -1;
                    else direction = 1;
                    Config.freezeFrames = 0;
                    takeHit(player.attackPower, isCrit);
                    // Removing at i and then stepping i back keeps the loop from skipping the
                    // actor that slides into slot i.
                    ActorList.actors.removeElementAt(i--);
                }
            }

            // Type-13 enemy (boom) hit
            for (int i = 0; i < ActorList.actors.size(); i++) {
                GameObject enemy = (GameObject) ActorList.actors.elementAt(i);
                // Type-13 enemies hit through their boomSprite, not their own sprite.
                if (enemy.typeId == 30
                        && ((Enemy) enemy).type == 13
                        && collides(((Enemy) enemy).boomSprite, sprite)) {
                    boolean isCrit = false;
                    if (MathUtil.random(100) > 85) {
                        critAnimating = true;
                        critAnim.setFrame(0);
                        isCrit = true;
                    }
                    if (posX > player.posX) direction = -1;
                    else direction = 1;
                    // Boom damage scales with bombDamageFactor, and glow damage scales with glowDamageFactor.
                    takeHit(player.attackPower * player.bombDamageFactor, isCrit);
                    // As above, i steps back after the removal so the next actor is not skipped.
                    ActorList.actors.removeElementAt(i--);
                }
            }
        }

        // ---- State machine ----
        if (sprite == null) return;

        // The state machine runs after the damage checks, so a kill from takeHit is handled by the
        // death case in this same update.
        switch (state) {
            case STATE_HALTED:
                // Halted — do nothing
                return;

            case STATE_IDLE:
                updateBob();
                if (ScriptPlayer.scriptRunning) return;
                // Six hits since the last dash trigger a dash even mid-idle, before the timer is
                // checked.
                if (attackCount > 5) {
                    attackCount = 0;
                    onCommand(STATE_DASH);
                    return;
                }
                // After delay, face player and go move
                if (stateTimer++ > 20) {
                    // stateTimer++ > 20 first passes on the 22nd update, after the timer has
                    // counted 0 to 21.
                    stateTimer = 0;
                    if (posX < player.posX) direction = 1;
                    if (posX > player.posX) direction = -1;
                    onCommand(STATE_CHASE);
                    return;
                }
                break;

            case STATE_CHASE:
                updateBob();
                // Every 22 updates chase either renews itself or, when random(100) is 70 or more,
                // switches to dash; the movement below still runs in this update.
                if (stateTimer++ > 20) {
                    stateTimer = 0;
                    byte next = STATE_CHASE;
                    if (MathUtil.random(100) >= 70) next = STATE_DASH;
                    onCommand(next);
                }
                // Chase player
                if (posX > player.posX) move(-moveSpeed, 0);
                else if (posX < player.posX) move(moveSpeed, 0);
                // Near the screen centre: keep chasing or wind up a claw strike
                if (posX + MapRenderer.cameraX > 110 && posX + MapRenderer.cameraX < 130) {
                    // This runs on every update that screen x is 111 to 129, and can replace a
                    // choice made above: a roll under 40 keeps chasing, anything else starts the
                    // claw windup.
                    byte next = STATE_CLAW_WINDUP;
                    if (MathUtil.random(100) < 40) next = STATE_CHASE;
                    onCommand(next);
                }
                // Past either map edge, chase is issued again, which only resets the sprite to
                // sequence 0.
                if (posX < 0) { onCommand(STATE_CHASE); return; }
                if (posX > MapRenderer.mapPixelWidth) { onCommand(STATE_CHASE); return; }
                break;

            case STATE_DASH:
                // Contact damages the player on every dash update, not just once.
                if (collides(sprite, player.sprite)) {
                    player.takeHit(attackDamage);
                }
                dashCounter -= moveSpeed;
                // The body only starts sliding once the dash sequence passes frame 7; earlier
                // frames hold it still.
                if (sprite.getFrame() > 7) {
                    dashing = true;
                    if (direction == -1) move(-moveSpeed, 0);
                    else move(moveSpeed, 0);
                }
                // The dash lasts exactly one pass through sequence 1; on its last frame it resets
                // dashCounter to 40 and returns to idle.
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    dashing = false;
                    dashCounter = 40;
                    onCommand(STATE_IDLE);
                }
                break;

            case STATE_DEATH: {
                // Spawn effects, mark task 3 done and halt
                int bloodCount = MathUtil.randomRange(8, 12);
                // Spawns 8 to 12 effects of kind 30 at the body, aimed opposite to direction.
                for (int i = 0; i < bloodCount; i++) {
                    GameCanvas.gameScreen.field.spawnEffect(
                            (byte) 30, posX, posY, (byte) 1, -direction);
                }
                // Marks done only the first task whose id column is 3.
                for (int i = 0; i < Config.tasks.length; i++) {
                    if (Config.tasks[i][0] == 3) {
                        Config.tasks[i][1] = 1;
                        break;
                    }
                }
                healthBarVisible = false;
                GameScreen.scriptPlayer.selectEvent(1);
                // Halting makes the death case run only once.
                onCommand(STATE_HALTED);
                return;
            }

            case STATE_ENTRANCE: {
                // From -140 the descent takes 9 updates to reach 130. The next 10 updates only
                // shake and flash, and the 11th shows the bar with its fill-in, sets phase 2 and
                // halts.
                if (posY > 110) {
                    if (phaseTimer++ < 10) {
                        Player3.shakeScreen();
                        Player3.flashScreen();
                        return;
                    }
                    hpFilling = true;
                    healthBarVisible = true;
                    Player3.setPhase(2);
                    phaseTimer = 0;
                    onCommand(STATE_HALTED);
                } else {
                    move(0, 30);
                }
                return;
            }

            case STATE_CLAW_WINDUP:
                // From stateTimer 0 the windup pulls the chosen claw in by 1 for 25 updates, from
                // 180 to 155, then switches to the strike on the following update.
                if (stateTimer++ < 25) {
                    if (facing == -1) clawLeftX--;
                    else clawRightX--;
                } else {
                    stateTimer = 0;
                    onCommand(STATE_CLAW_STRIKE);
                }
                break;

            case STATE_SINKING:
                Player3.shakeScreen();
                Player3.flashScreen();
                // One explosion effect every fifth global frame, scattered up to 80 pixels either
                // side and from 10 above to 150 below posY.
                if (MathUtil.frameCounter % 5 == 0) {
                    GameCanvas.gameScreen.field.spawnEffect(
                            (byte) 30,
                            posX + MathUtil.randomRange(-80, 80),
                            posY + MathUtil.randomRange(-10, 150),
                            (byte) 16, 0);
                }
                // Sinks 2 pixels per update until posY reaches 450, then stays there, still
                // shaking.
                if (posY < 450) move(0, 2);
                break;

            case STATE_CLAW_STRIKE: {
                // Strike speed climbs 5, 10, 15, 20 and then stays at 25. From 155 the offset goes
                // 150, 140, 125, 105, 80, 55, 30, 5, -20, so the strike ends on its ninth update.
                if (clawSpeed < 25) clawSpeed += 5;
                if (facing == -1) {
                    // The player is tested before the claw moves, against the position paintEffect
                    // last set.
                    hurtPlayer(clawLeftSprite);
                    clawLeftX -= clawSpeed;
                } else {
                    hurtPlayer(clawRightSprite);
                    clawRightX -= clawSpeed;
                }
                // Either offset going below 0 ends the strike, and clawSpeed is zeroed for the
                // next one.
                if (clawLeftX < 0 || clawRightX < 0) {
                    Player3.shakeScreen();
                    Player3.flashScreen();
                    clawSpeed = 0;
                    onCommand(STATE_CLAW_RETURN);
                }
                break;
            }

            case STATE_CLAW_RETURN:
                // Only the claw that struck moves back, 10 per update; the other stays at 180, so
                // from -20 the return takes 20 updates.
                if (facing == -1) clawLeftX += 10;
                else clawRightX += 10;
                if (clawLeftX >= 180 && clawRightX >= 180) {
                    // Both offsets are clamped to 180, so the next windup starts from rest.
                    clawLeftX = 180;
                    clawRightX = 180;
                    onCommand(STATE_IDLE);
                }
                break;
        }
    }

    private void hurtPlayer(Sprite attack) {
        if (collides(attack, player.sprite)) {
            // Claw contact deals attackDamage plus 30, which is 55 with the constructor's 25,
            // through takeHeavyHit on every overlapping update.
            player.takeHeavyHit(attackDamage + 30);
        }
    }
}

/*
 * Runs a boss enemy as a byte state machine: onCommand() stores the command in state, picks the
 * facing animation and switches mode between a normal group (commands 0 to 11) and a charge group
 * (12 to 19), while update() re-issues commands each tick. update() first decides on chasing from
 * the player's position, then resolves hits from the player's melee, bullet, glow and two kinds of
 * actors through reactToHit() and takeHit(), then runs the branch for the current state. animate()
 * advances the hurt, crit, blood, death, bullet and flash effects, and it handles death drops,
 * task progress and removal from ActorList. paint() and paintEffect() draw the body, damage
 * popups, HP bar and effects. setPlayer() must run before update(), animate() or takeHit(),
 * because they read player and the effect sprites it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

/**
 * Boss enemy that patrols a stretch of ground, shoots bullets and charges
 * at the player. Its states are split between a normal mode and a charge mode.
 * Extends {@link GameObject}.
 */
public final class Boss4 extends GameObject {

    /**
     * Read on every tick by update() and animate() for positions, sprites and attack values, so it
     * must be set through setPlayer() first.
     */
    private Player2 player;
    /**
     * Holds the last command given to onCommand(). update() uses it for the hit-reaction choice
     * and the per-tick branch, and reverse() uses it for the wall turn-around.
     */
    private byte state;
    /**
     * Commands 0, 9 and 13 set this to 0, command 12 sets it to 1, and update() sets -1 when a
     * chase runs too far from the patrol centre. The value -1 matches neither branch of the mode
     * switches, so those switches issue nothing until another command resets it.
     */
    private byte mode = 1;

    // ── Timers and combat flags ──
    private int idleTicks;
    /**
     * The idleTicks counter above is shared by states 0, 9 and 19 and is reset only when one of
     * them fires, so a count left over from one state shortens the wait in the next. attackTicks
     * counts the wind-up in state 8.
     */
    private int attackTicks;
    /**
     * Set by takeHit() and cleared in animate() once hurtSprite reaches its last frame.
     */
    private boolean hurt;
    /**
     * Set by the crit roll in update() and cleared in animate() after critSprite passes its last
     * frame.
     */
    private boolean critShown;
    /**
     * Set when the death animation (state 7) ends. While it is true, paint() draws deathSprite
     * instead of the body, and animate() finishes the death and hides the boss.
     */
    private boolean dying;
    /**
     * Set by takeHit() and cleared by animate() after bloodSprite passes its last frame.
     */
    private boolean bloodShown;

    // ── Effect sprites ──
    private Sprite hurtSprite;
    /**
     * These effect sprites are created in setPlayer() and stay null until then.
     */
    private Sprite critSprite;
    private Sprite deathSprite;
    private Sprite bloodSprite;
    /**
     * Random jitter chosen on each hit. It is applied to both the hurt and crit effects, so they
     * line up.
     */
    private int hurtOffsetX;
    private int hurtOffsetY;

    // ── Bullet projectile ──
    private Sprite bulletSprite;
    /**
     * The muzzle flash is drawn beside the boss, not at the bullet, and it runs only until its own
     * animation ends.
     */
    private Sprite bulletEffect;
    /**
     * World coordinates of the boss's bullet, advanced by 15 px per tick in animate().
     */
    private int bulletX;
    private int bulletY;
    /**
     * Copied from direction when the bullet fires, so the bullet keeps its course even if the boss
     * turns afterwards.
     */
    private int bulletDir;
    /**
     * Set when state 11 or 17 fires. It is cleared only in animate(), once the bullet is more than
     * 20 px past either screen edge.
     */
    private boolean bulletActive;
    /**
     * Set together with bulletActive when firing, and cleared when bulletEffect reaches its last
     * frame.
     */
    private boolean flashActive;

    // ── Chase state ──
    private boolean chasing;

    // Patrol bounds: {leftX, y, width}
    // bounds[0] = left edge, bounds[2] = width (right edge = bounds[0]+width)
    private final int[] bounds;

    /** Detection range: [horizontal, vertical] pixels to spot the player. */
    private final short[] sightRange;

    /** Melee attack trigger distance: [horizontal, vertical] pixels. */
    private final short[] attackRange;

    /** Saved direction for locked-direction attack animations. */
    private int savedDir;

    // Damage popups: 10 slots of {kind, x, y, rise speed, damage}
    private int[][] damagePopups;

    // ── HP bar ──
    private int barWidth;
    /**
     * Recomputed from hitPoints on every paint, so the value set in the constructor only matters
     * before the first paint.
     */
    private int barFill;

    /**
     * Constructs a Boss4 enemy.
     *
     * @param typeId   type id
     * @param groupId  group id
     * @param x  spawn x position
     * @param y  spawn y position
     */
    public Boss4(int typeId, int groupId, int x, int y) {
        super(typeId, groupId, x, y);
        bounds = new int[]{0, 0, 0};
        // Boxes built from these halves are centred on the boss, so 100 and 25 give a 200 by 50 px
        // sight box.
        sightRange = new short[]{100, 25};	// [horizontal, vertical]
        // The attack box is 80 by 40 px around the boss, well inside the sight box, so an attack
        // check that passes implies the player is also in sight.
        attackRange = new short[]{40, 20};		// [horizontal, vertical]
        // barFill starts equal to barWidth, so the bar is full until paint() recomputes it.
        barWidth = 30;
        barFill = barWidth;

        // The sprite must exist before onCommand(19) below, because onCommand() returns without
        // setting state when sprite is null.
        sprite = new Sprite(SpriteCache.getN2Path(), SpriteCache.getN2Image());
        sprite.setPosition(x, y);
        // hitPoints: takeHit() subtracts damage from it and a value of 0 or
        // less starts the death command. The HP bar in paint() treats 14000 as full.
        hitPoints = 14000;
        // Melee in state 3 deals this amount, and the boss's bullet deals this plus 10 (18)
        // through takeHeavyHit.
        attackDamage = 8;
        // onCommand() reads direction, so this must be set before the command below to pick the
        // left-facing sequence.
        direction = -1;
        // Command 19 does not touch mode, so the boss starts idling in the charge group with mode
        // still 1 from its initializer.
        onCommand((byte) 19);
        // The patrol box is centred on the spawn point. Spawn x 400 gives bounds {365, y, 70},
        // spanning 365 to 435.
        setBounds(posX, posY);

        // Initialize the damage popup pool
        damagePopups = new int[10][5];
        // Each popup slot starts with a rise speed of 8. Kind 0 in column 0 marks the slot as
        // free.
        for (int i = 0; i < damagePopups.length; i++) {
            damagePopups[i][3] = 8;
        }

        // direction was set to -1 above, so in the constructor the flipped, left-facing branch always
        // runs and the bullet starts 50 px to the left.
        boolean flip = false;
        // The same aiming code reruns in states 11 and 17 when firing. Here it only prepares the
        // sprites, and bulletActive stays false.
        bulletX = posX + 50;
        bulletY = posY - 35;
        if (direction < 0) {
            flip = true;
            bulletX = posX - 50;
        }
        bulletDir = direction;

        // The bullet sprite is built once, and later shots only change its sequence and position.
        if (bulletSprite == null) {
            bulletSprite = new Sprite("/spritex/bullet.sprite", SpriteCache.getBulletImage());
            bulletEffect = new Sprite(bulletSprite);
        }
        // Sequences 2 and 3 are the right and left bullet, and 6 and 7 are the right and left
        // flash.
        bulletSprite.setSequence(flip ? 3 : 2);
        bulletEffect.setSequence(flip ? 7 : 6);
    }

    /**
     * Sets the patrol/detection bounding box relative to the given position.
     *
     * @param x  center x
     * @param y  y
     */
    private void setBounds(int x, int y) {
        // The box spans 35 px on each side of x, so bounds[0] + 35 throughout update() is the
        // patrol centre it was built around.
        bounds[0] = x - 35;
        bounds[1] = y;
        bounds[2] = 70;
    }

    /**
     * Assigns the player reference and initializes the effect sprites.
     *
     * @param p  the player instance
     */
    public final void setPlayer(Player2 p) {
        // This must be called before update() or takeHit(), because both dereference player,
        // hurtSprite and bloodSprite without null checks.
        player = p;
        // The boss gets its own copies of the player's hit and crit sprites, so it can set their
        // frames without changing the player's.
        hurtSprite = new Sprite(player.hitEffectSprite);
        critSprite = new Sprite(player.critSprite);
        deathSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
        bloodSprite = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
    }

    /** {@inheritDoc} */
    public final void paint(Graphics g, int tx, int ty) {
        // visible becomes false only after the death sequence in animate() ends, so nothing is
        // drawn once the boss is removed.
        if (!visible) {
            return;
        }
        // The body, popups and HP bar are hidden while the death effect plays.
        if (sprite != null && !dying) {
            sprite.paint(g, posX + tx, posY + ty);

            if (damagePopups != null) {
                for (int i = 0; i < damagePopups.length; i++) {
                    if (damagePopups[i][0] != 0) {
                        // Each paint moves the popup up by its speed and then lowers the speed, so
                        // the rises are 8, 7, ..., 0: 36 px over 9 paints. The slot frees when the
                        // speed drops below 0.
                        damagePopups[i][2] -= damagePopups[i][3]--;
                        // Popups are drawn two halfSizes above their stored y, with the stored
                        // damage and kind (1 normal, 2 crit).
                        ShopPanel.drawAttackNumber(g, damagePopups[i][1], damagePopups[i][2] - (halfSize << 1), damagePopups[i][4], damagePopups[i][0]);
                        if (damagePopups[i][3] < 0) {
                            damagePopups[i][0] = 0;
                            damagePopups[i][3] = 8;
                        }
                    }
                }
            }

            // Screen-space centre of the boss, used for the bar position.
            int cx = posX + tx;
            int cy = posY + ty;

            // Draw HP bar above the boss
            barFill = hitPoints * barWidth / 14000;
            // barFill scales hitPoints against the starting 14000 with integer division: hitPoints 7000
            // gives 7000*30/14000 = 15 px. The outline is drawn one pixel outside the 4 px bar, 70
            // px above the boss's position.
            g.setColor(0);
            // With barWidth 30 the outline is 31 by 5 px, starting one pixel left of and above the
            // 30 by 4 fill.
            g.drawRect(cx - (barWidth >> 1) - 3, cy - 70 - 1, barWidth + 1, 5);
            g.setColor(6, 86, 111);
            // The dark background is drawn at full width, then the orange fill at barFill width
            // over it.
            g.fillRect(cx - (barWidth >> 1) - 2, cy - 70, barWidth, 4);
            g.setColor(255, 121, 10);
            g.fillRect(cx - (barWidth >> 1) - 2, cy - 70, barFill, 4);
        }

        // deathSprite is positioned in world space by animate(), but it is drawn here with the
        // same camera offset as the body.
        if (dying) {
            deathSprite.paint(g, posX + tx, posY + ty);
        }
    }

    /**
     * Sets animation and mode based on the given command.
     *
     * @param cmd  the action command
     */
    public final void onCommand(byte cmd) {
        if (sprite == null) {
            return;
        }
        // state is stored before the switch, so an unlisted command still becomes the current
        // state, with the default leaving the old animation playing.
        state = cmd;
        int dirOffset = 0;
        // The facing is read when the command is issued, so callers set direction before calling
        // onCommand. Changing direction afterwards does not flip the current animation.
        if (direction < 0) {
            dirOffset = 1;
        }
        // Sequences come in pairs: even numbers face right, and the next odd number is the
        // left-facing version chosen by dirOffset.
        switch (state) {
            case 0:
            case 9:
                // Commands 0, 9 and 13 return the boss to normal mode, and 12 enters charge mode.
                // A hit during a charge goes through 13 (see reactToHit), so being hit ends charge
                // mode.
                mode = 0;
                sprite.setSequence(0 + dirOffset);
                return;
            case 1:
            case 2:
            case 5:
                // The walking commands (patrol, chase and walk back) share one animation.
                sprite.setSequence(2 + dirOffset);
                return;
            case 3:
                // Command 3 is the melee swing that update() state 3 uses to damage the player.
                sprite.setSequence(8 + dirOffset);
                return;
            case 4:
                // Command 4 is the hit reaction that reactToHit() issues outside the charge group.
                sprite.setSequence(4 + dirOffset);
                return;
            case 6:
                sprite.setSequence(0 + dirOffset);
                return;
            case 7:
                // Command 7 plays the death animation, and update() state 7 waits for its last
                // frame.
                sprite.setSequence(6 + dirOffset);
                return;
            case 8:
                sprite.setSequence(0 + dirOffset);
                return;
            case 10:
                // Commands 10, 11 and 17 record the facing at the start of the attack, so effects
                // spawned later in the animation keep that direction even if direction changes.
                savedDir = direction;
                sprite.setSequence(10 + dirOffset);
                return;
            case 11:
                savedDir = direction;
                sprite.setSequence(12 + dirOffset);
                return;
            case 12:
                // Command 12 is the only one that sets mode 1.
                mode = 1;
                sprite.setSequence(14 + dirOffset);
                return;
            case 13:
                mode = 0;
                sprite.setSequence(20 + dirOffset);
                return;
            case 14:
            case 15:
            case 16:
            case 18:
                // The charge run, the walk back, the fall and the patrol of the charge group share
                // one animation.
                sprite.setSequence(16 + dirOffset);
                return;
            case 17:
                savedDir = direction;
                sprite.setSequence(18 + dirOffset);
                return;
            case 19:
                // Command 19 is the idle of the charge group and the constructor's starting
                // command.
                sprite.setSequence(22 + dirOffset);
                return;
            default:
                return;
        }
    }

    private static boolean collides(Sprite a, Sprite b) {
        // Every overlap test in this class goes through this one call, so all checks use the same
        // collidesWith arguments.
        return a.collidesWith(b, 0, 1, 1);
    }

    /**
     * Moves the boss by the given offsets, stops it at walls and
     * turns it around there while patrolling in charge mode.
     *
     * @param dx  horizontal offset
     * @param dy  vertical offset
     */
    private void move(int dx, int dy) {
        // Movement is clamped to the map from 0 to mapPixelWidth before the wall check.
        posX += dx;
        posY += dy;
        if (posX < 0) {
            posX = 0;
        }
        if (posX > MapRenderer.mapPixelWidth) {
            posX = MapRenderer.mapPixelWidth;
        }
        // Only the side the boss faces is tested, so a move against the facing, such as recoil, is
        // not stopped here.
        if (direction < 0) {
            // A true result from TileMap.isWalkable at the leading edge, halfSize ahead and halfSize
            // up, is treated as a wall. The boss is snapped back against it.
            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                // TileMap.nextCellEdge gives the position the boss's leading edge is snapped to
                // against the wall on the left.
                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                reverse();
            }
        } else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
            // This puts the leading edge on the left boundary of its 16 px tile. For example, posX
            // 100 with halfSize 10 gives (110/16)<<4 = 96, minus 10 = 86.
            posX = ((posX + halfSize) / 16 << 4) - halfSize;
            reverse();
        }
    }

    private void reverse() {
        // Only charge-mode patrol (18) turns around at a wall. The command is re-issued after
        // flipping direction so the animation faces the new way.
        switch (state) {
            case 18:
                direction = -direction;
                onCommand((byte) 18);
            // In every other state, move() only snaps the boss against the wall, and the state's
            // own logic must turn it.
            default:
        }
    }

    /**
     * Resets the freeze frames and plays the hit reaction that fits the current state.
     */
    private void reactToHit() {
        // Hits during commands 12 to 17 answer with 13, which steps the boss and then ends in
        // command 0. All other states play the normal hit reaction, 4.
        switch (state) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // freezeFrames is cleared on every hit, whichever reaction is chosen.
                Config.freezeFrames = 0;
                onCommand((byte) 13);
                break;
            default:
                Config.freezeFrames = 0;
                onCommand((byte) 4);
                break;
        }
    }

    /**
     * Applies incoming damage, starts the hit effects and queues a damage popup.
     */
    private void takeHit(int baseDamage, boolean crit) {
        // The caller's order matters: reactToHit() runs first, so a lethal hit here can still
        // replace its reaction with the death command 7.
        hurt = true;
        // The hurt effect restarts from frame 0 on each hit, even if one is already playing.
        hurtSprite.setFrame(0);
        hurtOffsetX = MathUtil.randomRange(-4, 4);
        hurtOffsetY = MathUtil.randomRange(-12, 2);
        bloodShown = true;
        // Sequence 0 is used when the boss faces right, and 1 for every other direction.
        bloodSprite.setSequence(direction == 1 ? 0 : 1);
        Player3.shakeScreen();
        Player3.flashScreen();
        // Example: base 300, Config.levelValues[0] = 5 and a roll of 0 give 350. With crit set, a 20 %
        // roll adds 350*20/100 = 70, for 420 in total.
        int totalDamage = baseDamage + 10 * Config.levelValues[0] + MathUtil.randomRange(-100, 101);
        // The crit bonus is a percentage of the already rolled damage, so it scales with the level
        // bonus.
        if (crit) {
            totalDamage += totalDamage * MathUtil.randomRange(10, 25) / 100;
        }
        hitPoints -= totalDamage;
        // The damage popup below is still queued for the killing hit.
        if (hitPoints <= 0) {
            onCommand((byte) 7);
        }
        // During a script the damage still applies, but no combo or popup is added.
        if (ScriptPlayer.scriptRunning) {
            return;
        }
        ShopPanel.triggerCombo();
        int slot = 0;
        // The first free slot is used. If all 10 are busy, the popup is dropped and the damage has
        // still been applied.
        for (; slot < damagePopups.length; slot++) {
            if (damagePopups[slot][0] == 0) {
                // Column 0 doubles as the slot's in-use flag, so a kind of 0 would free the slot.
                damagePopups[slot][0] = crit ? 2 : 1;
                damagePopups[slot][1] = posX + MapRenderer.cameraX;
                // The stored y is made non-negative before paint() starts raising it.
                damagePopups[slot][2] = Math.abs(posY + MapRenderer.cameraY - (halfSize << 1));
                damagePopups[slot][4] = totalDamage;
                return;
            }
        }
    }

    /**
     * Draws hit/blood/bullet visual effects.
     */
    public final void paintEffect(Graphics g, int tx, int ty) {
        if (hurt) {
            // The effect is centred halfSize above the boss's feet, plus the random jitter from
            // takeHit().
            hurtSprite.paint(g, posX + tx + hurtOffsetX, posY + ty - halfSize + hurtOffsetY);
        }
        if (critShown) {
            // The crit effect is drawn halfSize higher than the hurt effect, with the same random
            // offset.
            critSprite.paint(g, posX + tx + hurtOffsetX, posY + ty - halfSize + hurtOffsetY - halfSize);
        }
        if (bloodShown) {
            // The blood is drawn 15 px behind the facing and 20 px up. Facing right (direction 1)
            // puts it 15 px to the left.
            bloodSprite.paint(g, posX + tx - direction * 15, posY + ty - 20);
        }

        if (bulletActive) {
            if (bulletSprite != null) {
                bulletSprite.paint(g, bulletX + tx, bulletY + ty);
            }
        }
        if (flashActive && bulletEffect != null) {
            // The flash is drawn relative to the boss, not the bullet, 15 px against the firing
            // direction and 25 px up.
            bulletEffect.paint(g, posX + tx - bulletDir * 15, posY + ty - 25);
        }
    }

    /**
     * Advances all animations and projectiles, handles death drops and task completion.
     */
    public final void animate() {
        // Effects advance here, separately from update(), which advances the body sprite.
        if (hurt) {
            hurtSprite.nextFrame();
            // hurt clears once the frame just advanced to is the last one. critShown and bloodShown
            // test before advancing, so they stay on for one more tick.
            if (hurtSprite.getFrame() == hurtSprite.getFrameCount() - 1) {
                hurt = false;
            }
        }
        if (critShown) {
            if (critSprite.getFrame() == critSprite.getFrameCount() - 1) {
                critShown = false;
            }
            critSprite.nextFrame();
        }
        // dying is set by update() state 7. The drops, task update and removal run once, on the
        // tick the death sprite reaches its last frame.
        if (dying) {
            deathSprite.nextFrame();
            deathSprite.setPosition(posX, posY);
            if (deathSprite.getFrame() >= deathSprite.getFrameCount() - 1) {
                // dropRoll effects of kind 1 are spawned at the boss, aimed against its facing.
                int dropRoll = MathUtil.randomRange(2, 4);
                for (int i = 0; i < dropRoll; i++) {
                    GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX, posY, (byte) 1, -direction);
                }

                // A roll under 15 adds one more effect, of kind 3 or 4, split by a second roll
                // under 50.
                int chest = MathUtil.randomRange(0, 100);
                if (chest < 15) {
                    GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX, posY, MathUtil.randomRange(0, 100) < 50 ? (byte) 3 : (byte) 4, -direction);
                }

                boolean updated = false;
                // Task rows are read as {type, done flag, target, progress}. Only types 8 and 9
                // count, and the loop stops after the first row whose progress it raised.
                for (int ti = 0; ti < Config.tasks.length; ti++) {
                    switch (Config.tasks[ti][0]) {
                        case 8:
                        case 9:
                            if (Config.tasks[ti][1] != 1) {
                                // Progress rises only while below the target. Reaching the target
                                // sets the done flag, pays taskRewards for that type and shows the
                                // message.
                                if (Config.tasks[ti][3] < Config.tasks[ti][2]) {
                                    Config.tasks[ti][3]++;
                                    updated = true;
                                }
                                if (Config.tasks[ti][3] == Config.tasks[ti][2]) {
                                    Config.tasks[ti][1] = 1;
                                    ShopPanel.addEnergy(Config.taskRewards[Config.tasks[ti][0]]);
                                    GameCanvas.messageVisible = true;
                                    GameCanvas.message = "\u5956\u52b1\u4efb\u52a1\u5b8c\u6210!";
                                    Config.removeCompletedTasks();
                                }
                            }
                            break;
                    }
                    if (updated) {
                        break;
                    }
                }
                // The death sprite is rewound so it can play again, and visible = false stops both
                // update() and paint().
                deathSprite.setFrame(0);
                dying = false;
                visible = false;
                int groupId = this.groupId;
                try {
                    // Every actor sharing this groupId is removed. Decrementing i keeps the scan
                    // on the element that shifted into the freed index.
                    for (int i = 0; i < ActorList.actors.size(); i++) {
                        if (groupId == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
                            ActorList.actors.removeElementAt(i--);
                        }
                    }
                } catch (Exception caught) {
                    String error = "\u5220\u9664\u89d2\u8272\u51fa\u9519";
                }
            }
        }
        if (bloodShown) {
            if (bloodSprite.getFrame() == bloodSprite.getFrameCount() - 1) {
                bloodShown = false;
            }
            bloodSprite.nextFrame();
        }

        if (bulletSprite != null) {
            if (bulletActive) {
                // The hit test uses the bullet's position from the previous tick, before it moves
                // 15 px in bulletDir.
                if (collides(bulletSprite, player.sprite)) {
                    player.takeHeavyHit(attackDamage + 10);
                }
                bulletX += 15 * bulletDir;
                bulletSprite.nextFrame();
                bulletSprite.setPosition(bulletX, bulletY);
                // The bullet is checked in screen space with a 20 px margin, so it ends once it is
                // off-camera rather than at a map edge.
                if (bulletSprite.getX() + MapRenderer.cameraX < -20 || bulletSprite.getX() + MapRenderer.cameraX > ScreenConfig.screenWidth + 20) {
                    bulletActive = false;
                }
            }
        }
        if (flashActive && bulletEffect != null) {
            bulletEffect.nextFrame();
            // The flash plays once: at its last frame it rewinds and turns off.
            if (bulletEffect.getFrame() >= bulletEffect.getFrameCount() - 1) {
                bulletEffect.setFrame(0);
                flashActive = false;
            }
        }
    }

    private void resetBounds() {
        // This re-centres the 70 px patrol box on the current position. Landing after a fall uses
        // it, so the boss patrols where it landed.
        setBounds(posX, posY);
    }

    /**
     * Main update: handles chase triggering, boundary reversal,
     * animation frames, player collision checks, and AI state machine.
     */
    public final void update() {
        // The boss becomes invisible only at the end of its death sequence, which stops all logic.
        if (!visible) {
            return;
        }
        // Start or stop chasing depending on where the player is
        if (state != -2 && hitPoints > 0) {
            // A player inside the 200 by 50 sight box arms chasing. Only leaving the patrol range,
            // reaching a pit or a state 14 give-up clears it.
            if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], this.posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                chasing = true;
            }
            // In mode 0, a player who left the sight box sideways but is within 200 px of the
            // patrol centre makes the boss face them and charge (12). With centre 400, that is a
            // player x between 200 and 600.
            if ((player.posX < posX - sightRange[0] || player.posX > posX + sightRange[0]) && chasing && player.posX > bounds[0] + 35 - 200
                    && player.posX < bounds[0] + 35 + 200 && mode == 0 && chasing) {
                if (posX < player.posX) {
                    direction = 1;
                }
                if (posX > player.posX) {
                    direction = -1;
                }
                onCommand((byte) 12);
            }
            // Once the boss is more than 200 px from the patrol centre, it stops chasing, turns
            // around and walks back, with 5 in mode 0 and 15 in mode 1. mode is then -1 until a
            // command resets it.
            if ((posX < bounds[0] + 35 - 200 || posX > bounds[0] + 35 + 200) && chasing && state != 8) {
                chasing = false;
                switch (mode) {
                    case 0:
                        mode = -1;
                        direction = -direction;
                        onCommand((byte) 5);
                        break;
                    case 1:
                        mode = -1;
                        direction = -direction;
                        onCommand((byte) 15);
                        break;
                    default:
                        break;
                }
            }
        }
        if (sprite != null) {
            // The body frame advances before the state logic, so the frame checks below see this
            // tick's frame.
            sprite.setPosition(posX, this.posY);
            sprite.nextFrame();

            // Ranged attack when the player is just outside the patrol area; pit checks while walking
            switch (state) {
                case 1:
                case 2:
                case 18:
                    if (player.posY == posY && (player.posX > bounds[0] - 100 && player.posX < bounds[0] - 70 || player.posX < bounds[0] + bounds[2] + 100 && player.posX > bounds[0] + bounds[2] + 70)) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        switch (mode) {
                            case 0:
                                // In mode 0 a roll under 75 picks attack 10, and otherwise 11. In
                                // mode 1 a roll over 50 fires shot 17, and otherwise the boss
                                // keeps walking.
                                onCommand(MathUtil.random(100) < 75 ? (byte) 10 : (byte) 11);
                                break;
                            case 1:
                                if (MathUtil.random(100) > 50) {
                                    onCommand((byte) 17);
                                }
                                break;
                        }
                    }
                    break;
                case 5:
                case 12:
                case 13:
                case 14:
                case 15:
                    // No ground under the feet (isWalkable and isSpecialTile both false) inside
                    // the map means the boss walked onto a pit edge, so it turns back with the
                    // walk-back command of its mode.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY) && posX > 0 && posX < MapRenderer.mapPixelWidth) {
                        chasing = false;
                        switch (mode) {
                            case 0:
                                direction = -direction;
                                onCommand((byte) 5);
                                break;
                            case 1:
                                direction = -direction;
                                onCommand((byte) 15);
                                break;
                        }
                    }
                    break;
            }

            // Fall out of map
            // Falling below the map counts as a death.
            if (posY > MapRenderer.mapPixelHeight) {
                // Command 7 starts the death animation, so state 7 later sets dying as for a
                // killing blow.
                onCommand((byte) 7);
            }

            // Player melee collision
            if (hitPoints > 0) {
                if (collides(player.sprite, sprite)) {
                    boolean critHit = false;
                    // Each hit source uses the same roll. A result above 85 from
                    // MathUtil.random(100) makes a critical hit, which plays the crit effect, sets
                    // Player3.criticalHit and applies the 10–25 % crit bonus in takeHit().
                    if (MathUtil.random(100) > 85) {
                        critShown = true;
                        critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        critHit = true;
                    }
                    // reactToHit() must come before takeHit(): if takeHit() kills the boss, its
                    // command 7 would otherwise be overwritten by the hit reaction.
                    reactToHit();
                    takeHit(player.attackPower, critHit);
                }

                // Player bullet collision
                // Player bullets count only while on screen in camera space, from 0 to
                // screenWidth.
                if (player.bulletSprite != null
                        && player.bulletSprite.getX() + MapRenderer.cameraX > 0
                        && player.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth
                        && collides(player.bulletSprite, sprite)
                        && player.bulletActive) {
                    boolean critHit = false;
                    if (MathUtil.random(100) > 85) {
                        critShown = true;
                        critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        critHit = true;
                    }
                    Config.freezeFrames = 0;
                    reactToHit();
                    takeHit(player.attackPower, critHit);
                }

                // Player charge (glow) collision
                if (player.glowSprite != null
                        && player.glowSprite.getX() + MapRenderer.cameraX > 0
                        && player.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth
                        && collides(player.glowSprite, sprite)
                        && player.glowActive) {
                    boolean critHit = false;
                    if (MathUtil.random(100) > 85) {
                        critShown = true;
                        critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        critHit = true;
                    }
                    Config.freezeFrames = 0;
                    reactToHit();
                    // Glow hits scale the damage by the player's bombDamageFactor.
                    takeHit(player.attackPower * player.bombDamageFactor, critHit);
                }

                // Type-11 actor collision
                for (int ei = 0; ei < ActorList.actors.size(); ei++) {
                    GameObject other = (GameObject) ActorList.actors.elementAt(ei);
                    if (other.typeId == 30 && ((Enemy) other).type == 11 && collides(other.sprite, sprite)) {
                        boolean critHit = false;
                        if (MathUtil.random(100) > 85) {
                            critShown = true;
                            critSprite.setFrame(0);
                            Player3.criticalHit = true;
                            critHit = true;
                        }
                        // The boss turns toward the player before reacting, so the reaction
                        // animation faces the player.
                        if (posX > player.posX) {
                            direction = -1;
                        } else {
                            direction = 1;
                        }
                        reactToHit();
                        takeHit(player.attackPower, critHit);
                        // Decrementing ei keeps the scan on the element that shifted into the
                        // removed index.
                        ActorList.actors.removeElementAt(ei--);
                    }
                }

                // Type-13 boom collision
                for (int ei = 0; ei < ActorList.actors.size(); ei++) {
                    GameObject other = (GameObject) ActorList.actors.elementAt(ei);
                    // Type 13 actors are tested with their boomSprite rather than their body, and
                    // their damage is scaled by bombDamageFactor like the glow.
                    if (other.typeId == 30 && ((Enemy) other).type == 13 && collides(((Enemy) other).boomSprite, sprite)) {
                        boolean critHit = false;
                        if (MathUtil.random(100) > 85) {
                            critShown = true;
                            critSprite.setFrame(0);
                            Player3.criticalHit = true;
                            critHit = true;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        } else {
                            direction = 1;
                        }
                        reactToHit();
                        takeHit(player.attackPower * player.bombDamageFactor, critHit);
                        ActorList.actors.removeElementAt(ei--);
                    }
                }
            }

            // ── Per-frame AI state machine ──
            if (sprite == null) {
                return;
            }

            switch (state) {
                case 0:
                    // While a script runs, the idle boss neither attacks nor wanders.
                    if (ScriptPlayer.scriptRunning) {
                        break;
                    }
                    // A player in the attack box makes the boss face them and start the wind-up
                    // (8) in mode 0 or the step attack (13) in mode 1. In mode -1 it does nothing
                    // this tick.
                    if (MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1) && !player.dead) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        switch (mode) {
                            case 0:
                                onCommand((byte) 8);
                                return;
                            case 1:
                                onCommand((byte) 13);
                                return;
                        }
                        return;
                    }
                    // A player in the sight box starts the chase (2) in mode 0 or 13 in mode 1.
                    if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        switch (mode) {
                            case 0:
                                onCommand((byte) 2);
                                return;
                            case 1:
                                onCommand((byte) 13);
                                return;
                        }
                        return;
                    }
                    // The counter is compared before it is incremented, so from 0 the boss waits
                    // 101 ticks and acts on the 102nd. If it is outside the patrol box, it walks
                    // back (5) toward the centre instead of picking a random patrol direction.
                    if (idleTicks++ > 100) {
                        idleTicks = 0;
                        direction = MathUtil.random(100) < 50 ? -1 : 1;
                        if (posX < bounds[0]) {
                            direction = 1;
                            onCommand((byte) 5);
                        } else if (posX > bounds[0] + bounds[2]) {
                            direction = -1;
                            onCommand((byte) 5);
                        } else {
                            onCommand((byte) 1);
                        }
                    }
                    break;
                case 1:
                    // The patrol moves 1 px per tick. It switches to the chase on sight and idles
                    // again once it passes the patrol edge it was heading for.
                    if (direction == -1) {
                        move(-1, 0);
                        if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                            if (posX < player.posX) {
                                direction = 1;
                            }
                            if (posX > player.posX) {
                                direction = -1;
                            }
                            onCommand((byte) 2);
                            return;
                        }
                        if (posX < bounds[0]) {
                            onCommand((byte) 0);
                            return;
                        }
                        return;
                    }
                    // Any direction other than ±1 leaves the boss standing in this state.
                    if (direction != 1) {
                        return;
                    }
                    move(1, 0);
                    if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        onCommand((byte) 2);
                        return;
                    }
                    if (posX > bounds[0] + bounds[2]) {
                        onCommand((byte) 0);
                        return;
                    }
                    return;
                case 2:
                    // The boss steps toward the player only while they are outside the attack box.
                    // Within 200 px past the patrol edge it keeps chasing, and beyond that it
                    // turns and walks back with 5.
                    if (direction == -1) {
                        if (!MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1)) {
                            move(-1, 0);
                        }
                        if (bounds[0] - posX < 200) {
                            if (!MathUtil.rectsOverlap(posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1, player.posX, player.posY, 1, 1)) {
                                onCommand((byte) 0);
                            } else if (MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1) && !player.dead) {
                                onCommand((byte) 8);
                            }
                        } else {
                            direction = 1;
                            onCommand((byte) 5);
                        }
                        // A wall at the leading edge pushes the boss back 1 px, undoing the step
                        // into it.
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            move(1, 0);
                        }
                    } else {
                        if (!MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1)) {
                            move(1, 0);
                        }
                        if (posX - (bounds[0] + bounds[2]) < 200) {
                            if (!MathUtil.rectsOverlap(posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1, player.posX, player.posY, 1, 1)) {
                                onCommand((byte) 0);
                            } else if (MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1) && !player.dead) {
                                onCommand((byte) 8);
                            }
                        } else {
                            direction = -1;
                            onCommand((byte) 5);
                        }
                        if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            move(-1, 0);
                        }
                    }
                    // With no ground underfoot, the boss falls (6) in mode 0.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY) && posX > 0 && posX < MapRenderer.mapPixelWidth) {
                        mode = 0;
                        onCommand((byte) 6);
                        return;
                    }
                    return;
                case 3:
                    // The melee swing damages the player on every tick the sprites overlap, then
                    // ends in the cooldown (9) at its last frame.
                    if (collides(sprite, player.sprite) && collides(sprite, player.sprite)) {
                        player.takeHit(attackDamage);
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 9);
                        break;
                    }
                    break;
                case 4:
                    // The hit reaction plays to its last frame and then returns to idle.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                        break;
                    }
                    break;
                case 5:
                    // While walking back, a player in the attack box starts the wind-up, and the
                    // code below can still replace it in the same tick.
                    if (MathUtil.rectsOverlap(posX - attackRange[0], posY - attackRange[1], attackRange[0] << 1, attackRange[1] << 1, player.posX, player.posY, 1, 1) && !player.dead) {
                        if (posX < player.posX) {
                            direction = 1;
                        } else if (posX > player.posX) {
                            direction = -1;
                        }
                        onCommand((byte) 8);
                    }
                    if (direction == -1) {
                        // The boss walks 1 px per tick back to the patrol centre bounds[0] + 35,
                        // then idles.
                        if (posX > bounds[0] + 35) {
                            move(-1, 0);
                            return;
                        }
                        onCommand((byte) 0);
                        return;
                    }
                    if (posX < bounds[0] + 35) {
                        move(1, 0);
                        return;
                    }
                    onCommand((byte) 0);
                    return;
                case 6:
                    // The boss falls 10 px per tick until it lands on walkable or special ground.
                    move(0, 10);
                    if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                        // Snap to the top of the tile that was landed on
                        posY = posY / 16 << 4;
                        onCommand((byte) 0);
                        // The patrol box is re-centred on the landing spot unless posY is 0.
                        if (0 != posY) {
                            resetBounds();
                            return;
                        }
                        return;
                    }
                    return;
                case 7:
                    // Once the death animation ends, dying hands the rest of the death to
                    // animate() and paint().
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        dying = true;
                        return;
                    }
                    return;
                case 8:
                    // The counter is compared before it is incremented, so the attack is chosen on
                    // the 12th tick in this state. A result other than 0 to 2 leaves the boss
                    // waiting again.
                    if (attackTicks++ > 10) {
                        attackTicks = 0;
                        switch (MathUtil.random(3)) {
                            case 0:
                                onCommand((byte) 3);
                                return;
                            case 1:
                                onCommand((byte) 10);
                                return;
                            case 2:
                                onCommand((byte) 11);
                                return;
                            default:
                                return;
                        }
                    } else {
                        return;
                    }
                case 9:
                    // Cooldown after the melee swing. The shared counter passing 30 returns the
                    // boss to idle.
                    if (idleTicks++ > 30) {
                        idleTicks = 0;
                        onCommand((byte) 0);
                        break;
                    }
                    break;
                case 10:
                    // Frames 3, 5 and 7 each spawn a kind 12 effect 8 px above the boss in the
                    // direction saved when the attack started, then fall through to the
                    // end-of-animation check.
                    switch (sprite.getFrame()) {
                        case 3:
                        case 5:
                        case 7:
                            GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX, posY - 8, (byte) 12, savedDir);
                        default:
                            if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                                onCommand((byte) 0);
                                return;
                            }
                            return;
                    }
                case 11:
                    // The shot fires at frame 11 from 50 px ahead and 35 px up.
                    if (sprite.getFrame() == 11) {
                        boolean flip = false;
                        bulletX = posX + 50;
                        bulletY = posY - 35;
                        if (direction < 0) {
                            flip = true;
                            bulletX = posX - 50;
                        }
                        bulletDir = direction;
                        bulletSprite.setSequence(flip ? 3 : 2);
                        bulletEffect.setSequence(flip ? 7 : 6);
                        bulletActive = true;
                        flashActive = true;
                        Player3.shakeScreen();
                        Player3.flashScreen();
                    }
                    // Frames 12 to 17 push the boss back by 19 minus the frame: 7, 6, 5, 4, 3 and
                    // 2 px, 27 px in all.
                    if (sprite.getFrame() > 11 && sprite.getFrame() < 18) {
                        move(-direction * (19 - sprite.getFrame()), 0);
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                    }
                    // The ground check runs after the end check, so a missing floor replaces the
                    // return to idle with the fall.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 6);
                        return;
                    }
                    // Recoil moves backwards, so the wall check looks behind the facing: the
                    // trailing side when direction > 0.
                    if (direction > 0) {
                        // The recoil is pushed out of a wall with the same snaps that move() uses
                        // for the opposite side.
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            return;
                        }
                        return;
                    }
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = ((posX + halfSize) / 16 << 4) - halfSize;
                        return;
                    }
                    return;
                case 12:
                    // The charge wind-up creeps 1 px per tick and runs at full speed (14) when its
                    // animation ends.
                    if (direction < 0) {
                        move(-1, 0);
                    } else {
                        move(1, 0);
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 14);
                        return;
                    }
                    return;
                case 13:
                    // Command 13 steps 1 px per tick and ends in idle (0) at its last frame.
                    // Because onCommand(13) set mode 0, the boss is in the normal group from then
                    // on.
                    if (direction < 0) {
                        move(-1, 0);
                    } else {
                        move(1, 0);
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                        return;
                    }
                    return;
                case 14:
                    // The charge runs at 3 px per tick, and a player in sight cuts it short with
                    // 13.
                    if (direction < 0) {
                        move(-3, 0);
                    } else {
                        move(3, 0);
                    }
                    if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                        onCommand((byte) 13);
                    }
                    // The boss gives up once the player is 150 px or more beyond the patrol edge
                    // it is heading past. With bounds[0] 365 running left, it keeps going while
                    // the player's x is above 215.
                    if (direction == -1) {
                        if (bounds[0] - player.posX < 150) {
                            return;
                        }
                        direction = 1;
                        chasing = false;
                        onCommand((byte) 15);
                        return;
                    }
                    if (player.posX - (bounds[0] + bounds[2]) < 150) {
                        return;
                    }
                    direction = -1;
                    chasing = false;
                    onCommand((byte) 15);
                    return;
                case 15:
                    // While walking back in the charge group, a player in the sight box makes the
                    // boss face them and switch to 13.
                    if (MathUtil.rectsOverlap(posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1, player.posX, player.posY, 1, 1) && !player.dead) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        onCommand((byte) 13);
                    }
                    if (direction == -1) {
                        // The boss walks back at 2 px per tick to the patrol centre and idles (19)
                        // there.
                        if (posX > bounds[0] + 35) {
                            move(-2, 0);
                            return;
                        }
                        onCommand((byte) 19);
                        return;
                    }
                    if (posX < bounds[0] + 35) {
                        move(2, 0);
                        return;
                    }
                    onCommand((byte) 19);
                    return;
                case 16:
                    move(0, 10);
                    // This fall tests the ground one pixel toward the facing, then lands into a
                    // charge run (14) instead of idle.
                    if (TileMap.isWalkable(posX + direction, posY) || TileMap.isSpecialTile(posX, posY)) {
                        // Snap to the top of the tile that was landed on
                        posY = posY / 16 << 4;
                        onCommand((byte) 14);
                        if (0 != posY) {
                            resetBounds();
                            return;
                        }
                        return;
                    }
                    return;
                case 17:
                    // The charge-group shot fires at frame 2 from 25 px up, 10 px lower than state
                    // 11's shot.
                    if (sprite.getFrame() == 2) {
                        boolean flip = false;
                        bulletX = posX + 50;
                        bulletY = posY - 25;
                        if (direction < 0) {
                            flip = true;
                            bulletX = posX - 50;
                        }
                        bulletDir = direction;
                        bulletSprite.setSequence(flip ? 3 : 2);
                        bulletEffect.setSequence(flip ? 7 : 6);
                        bulletActive = true;
                        flashActive = true;
                        Player3.shakeScreen();
                        Player3.flashScreen();
                    }
                    // Frames 3 to 7 push the boss back by 9 minus the frame: 6, 5, 4, 3 and 2 px,
                    // 20 px in all.
                    if (sprite.getFrame() > 2 && sprite.getFrame() < 8) {
                        move(-direction * (9 - sprite.getFrame()), 0);
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 19);
                    }
                    // A missing floor during the shot switches to the fall of the charge group
                    // (16).
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 16);
                        return;
                    }
                    if (direction > 0) {
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            return;
                        }
                        return;
                    }
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = ((posX + halfSize) / 16 << 4) - halfSize;
                        return;
                    }
                    return;
                case 18:
                    // This patrol moves 1 px per tick. It charges (14) when it sees the player,
                    // and at the patrol edge it turns and idles (19).
                    if (direction == -1) {
                        move(-1, 0);
                        if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                            if (posX < player.posX) {
                                direction = 1;
                            }
                            if (posX > player.posX) {
                                direction = -1;
                            }
                            onCommand((byte) 14);
                            return;
                        }
                        if (posX < bounds[0]) {
                            direction = -direction;
                            onCommand((byte) 19);
                            return;
                        }
                        return;
                    }
                    if (direction != 1) {
                        return;
                    }
                    move(1, 0);
                    if (MathUtil.contains(player.posX, player.posY, posX - sightRange[0], posY - sightRange[1], sightRange[0] << 1, sightRange[1] << 1)) {
                        if (posX < player.posX) {
                            direction = 1;
                        }
                        if (posX > player.posX) {
                            direction = -1;
                        }
                        onCommand((byte) 14);
                        return;
                    }
                    if (posX > bounds[0] + bounds[2]) {
                        direction = -direction;
                        onCommand((byte) 19);
                        return;
                    }
                    return;
                case 19:
                    // The counter passing 20 starts a patrol (18) in a random direction, or a walk
                    // back (15) if the boss stands outside the patrol box.
                    if (idleTicks++ > 20) {
                        idleTicks = 0;
                        direction = MathUtil.random(100) < 50 ? -1 : 1;
                        if (posX < bounds[0]) {
                            direction = 1;
                            onCommand((byte) 15);
                        } else if (posX > bounds[0] + bounds[2]) {
                            direction = -1;
                            onCommand((byte) 15);
                        } else {
                            onCommand((byte) 18);
                        }
                    }
                    break;
            }
        }
    }
}

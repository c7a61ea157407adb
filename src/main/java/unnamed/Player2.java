/*
 * Runs the player character as a state machine: the byte state picks both the animation and the
 * per-tick behaviour, and stance (0 or 1) picks the key map and the hit, fall and death states.
 * onKey and onKeyRelease record held directions, spend rage on special moves and call onCommand;
 * update then runs once per tick, moving the player against TileMap, advancing bullet, blast, glow
 * and slash effects, easing the HUD bars and changing state when an animation ends. takeHit,
 * takeLightHit and takeHeavyHit share changeEnergy and spend stored refills from
 * Config.potionCounts. The static gameFrozen flag, raised by special moves, blocks input, hits and
 * energy changes until update lowers it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * Tile tests use three heights: posY for the ground under the player, posY - halfSize for walls at
 * the sides, and posY - 2 * halfSize for the ceiling. Landing snaps posY down to a multiple of 16.
 */
public final class Player2
extends GameObject
{
    public int glowDamageFactor;
    public int bombDamageFactor;
    /**
     * True while a left movement key is held. startMoveLeft sets it and clears rightHeld, and
     * releases and stopMoving clear it. When an animation ends, update reads both flags to choose
     * idle or walking, and left wins when both are set.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * Walk step in pixels per tick. moveLeft and moveRight move by the value passed in and then
     * raise this by 2 while it is below 5. After a release resets it to 1, a walk moves 1, 3, 5, 5
     * pixels per tick. The starting value 2 gives 2, 4, 6, 6, and stance-1 walking passes it plus
     * 3.
     */
    private int walkPace;
    /**
     * Set only by the diagonal jump keys. It keeps sideways drift going in states 15, 16, 17 and
     * 35 after the key is up. startMoveLeft and startMoveRight clear both drift flags, and so does
     * the end of landing state 18.
     */
    private boolean driftLeft;
    private boolean driftRight;
    /**
     * Set when a direction key is released during the stance changes 28 or 29. Those states keep
     * the held flags until their animation ends, then clear them together with this flag.
     */
    private boolean releasePending;
    public int attackPower;
    /**
     * Subtracted from incoming damage in changeEnergy. It is loaded from save slot 7 when saved
     * stats apply.
     */
    public int shieldLevel;
    public int maxEnergy;
    public int maxRage;
    /**
     * Energy is capped at maxEnergy by changeEnergy and rage at maxRage by changeRage, but neither
     * has a lower bound. Rage pays for the special keys in onKey.
     */
    public int energy;
    public int rage;
    /**
     * HUD copies that update moves toward energy and rage a few points per tick, so the bars slide
     * instead of jumping.
     */
    public int displayedEnergy;
    public int displayedRage;
    /**
     * Set when the attack key arrives in the second half of an attack animation. The attack states
     * read and clear it at their last frame to chain the next hit. takeHit and takeLightHit clear
     * it.
     */
    private boolean comboQueued;
    /**
     * Static, so every instance shares it. The glow, blast and shot moves raise it. While it is
     * set, onKey, onKeyRelease, the pointer handlers and changeEnergy do nothing, and the three
     * hit methods apply no damage. It is lowered by the end of each move in update, by state 38
     * and by resetAll.
     */
    public static boolean gameFrozen = false;
    /**
     * Written from outside this class. While it is true, the attack key in either stance sets
     * pendingInteract instead of attacking.
     */
    public boolean nearMarker;
    public boolean pendingInteract;
    /**
     * Static flag raised when a special key is pressed without enough rage. update clears it again
     * using warningTimer.
     */
    public static boolean lowEnergyWarning = false;
    private int warningTimer;
    /**
     * Holds 0 or 1. It selects which half of onKey applies and which reaction and knock-out states
     * the damage methods use. In stance 1, changeEnergy scales amounts by nine tenths. onCommand
     * changes it on entering states 28, 29, 38, 42 and 43, and KEY_NUM0 also sets it directly.
     */
    public byte stance;
    /**
     * Current state code. Apart from the constructor's 0, only onCommand writes it, so every state
     * that update or onKey reacts to is entered through that method.
     */
    public byte state;
    /**
     * Hits counted by takeHit and takeLightHit. update clears it after a 50-tick gap without hits.
     * A stance-0 takeHit that pushes it past 6 knocks the player down.
     */
    private int hitStreak;
    private int hitStreakTimer;
    /**
     * Horizontal push per tick during knock-down state 3, applied against the facing direction.
     */
    private int slideSpeed;
    /**
     * Phase of the knock-down hop in state 3: 0 while rising, 1 while falling.
     */
    private int arcPhase;
    /**
     * Vertical step of the knock-down hop. It counts down from 8 while rising and up to 12 while
     * falling, and landing sets it back to 8.
     */
    private int hopHeight;
    /**
     * Push per tick in the stance-1 hit reaction, state 26. It steps 6, 4, 2, 0 and is then reset
     * to 6.
     */
    private int slideStep;
    /**
     * Set when a hit lands during state 31. State 31 then slides the player back by
     * recoilDistance.
     */
    private boolean recoilQueued;
    /**
     * Recoil step for state 31. It counts 4 down to 0 and is then reset to 4.
     */
    private int recoilDistance;
    /**
     * Dash speed in state 14. onCommand resets it to 12 on entering states 2, 3 and 14, and the
     * dash lowers it by 4 per tick from frame 8.
     */
    private int dashSpeed;
    /**
     * Ticks since the dash window was armed. update counts it only while dashArmed is set.
     */
    private int dashWindowTimer;
    /**
     * Direction, 1 or -1, of the tap that armed the dash window.
     */
    private int dashTapDirection;
    /**
     * Together with dashTapDirection and dashWindowTimer, this forms the double-tap dash window.
     */
    private boolean dashArmed;
    /**
     * Vertical speed in pixels per tick. It is upward while rising in 15 and 35, going from 16
     * down to 4, and downward while falling in 16, 17, 28, 29 and 33, growing back to 16. After an
     * air attack it restarts at 4.
     */
    private int fallSpeed;
    /**
     * Jumps left. Each jump key spends one, and landing, resetJump and restart restore 2.
     */
    private byte airJumps;
    private byte airMoveSpeed;
    private boolean airAttackUsed;
    /**
     * Trail drawn behind the body while slashVisible is set. State 35 starts it, and update hides
     * it when its animation ends.
     */
    private Sprite slashEffect;
    private boolean slashVisible;
    /**
     * Set on entering states 8 and 26 and by restart. paint counts its blink and clears it after
     * 50 calls.
     */
    private boolean flashing;
    private int flashTimer;
    private int flashPhase;
    /**
     * Ticks spent lying in state 7 before the get-up animation starts.
     */
    private int getUpTimer;
    /**
     * Ticks spent in state 0. update plays the idle animation, state 5, once it passes 120.
     */
    private int idleCounter = 0;
    /**
     * Set every tick of state 34 and at the end of state 4; revive clears it. All three hit
     * methods apply no damage while it is set.
     */
    public boolean dead;
    public boolean disabled;
    public int deathBarHeight;
    /**
     * Facing saved on entering states 22 and 23 and passed to spawnEffect. Effects spawned later
     * in those moves keep the facing the move began with, even if the player turns.
     */
    private int effectDirection;
    public Sprite bulletSprite;
    /**
     * Muzzle flash drawn at the player. It plays once per shot, then is rewound to frame 0 and
     * hidden.
     */
    private Sprite muzzleSprite;
    private int bulletX;
    private int bulletY;
    /**
     * Sign of the bullet's travel. It is copied from direction when a shot is aimed, so the bullet
     * keeps its course if the player turns.
     */
    private int bulletDirection = 1;
    /**
     * bulletX and bulletY are world pixels. This turns true at the firing frame of state 21 or 27
     * and false once the bullet is more than 20 pixels off screen.
     */
    public boolean bulletActive;
    private boolean muzzleActive;
    /**
     * Special blast: blastX and blastY are world pixels, blastDirection is the facing at launch,
     * and blastPhase runs 0 to 3 through launch, flight and the wrap-around pass.
     */
    private Sprite blastSprite;
    private int blastX;
    private int blastY;
    private int blastDirection = 1;
    /**
     * True from frame 10 of state 22 until update finishes the blast's last pass.
     */
    private boolean blastActive;
    private int blastPhase = 0;
    /**
     * Glow drawn glowOffsetX pixels from the player during the glow dash. update drops the sprite
     * when the dash ends, and startGlow reloads it.
     */
    public Sprite glowSprite;
    public boolean glowActive;
    private int glowOffsetX;
    /**
     * Current glow dash step. It counts 15 down to 0 in state 37 and is then reset to 15.
     */
    private int glowDashSpeed = 15;
    /**
     * Shows blastSprite for the scripted states 38 and 39. It is separate from blastActive, and
     * paint advances its frames.
     */
    private boolean blastSpriteShown = false;
    /**
     * Plays critLoopSprite once. takeHeavyHit and any energy change during state 31 set it, and
     * animate clears it.
     */
    private boolean critActive;
    public Sprite hitEffectSprite;
    public Sprite critSprite;
    private Sprite critLoopSprite;
    /**
     * Hit spark placed by startHitEffect where the player was hit, then played once by animate.
     */
    private boolean hitEffectActive;
    private int hitEffectX;
    private int hitEffectY;

    /**
     * Default stats are set first. When Config.loadSavedStats is set they are replaced by stored
     * values, and the flag is cleared so only this construction reads them.
     */
    public Player2(int typeId, int groupId, int x, int y) {
        super(typeId, -1, x, y);
        glowDamageFactor = 4;
        bombDamageFactor = 6;
        walkPace = 2;
        releasePending = false;
        attackPower = 1000;
        shieldLevel = 0;
        maxEnergy = 300;
        maxRage = 150;
        energy = maxEnergy;
        rage = maxRage;
        displayedEnergy = energy;
        displayedRage = rage;
        stance = 0;
        state = 0;
        hitStreak = 0;
        hitStreakTimer = 0;
        slideSpeed = 4;
        arcPhase = 0;
        hopHeight = 8;
        slideStep = 6;
        recoilDistance = 4;
        dashSpeed = 12;
        dashWindowTimer = 0;
        fallSpeed = 16;
        airJumps = 2;
        airMoveSpeed = 6;
        idleCounter = 0;
        warningTimer = 0;
        // Every sprite loads here except the blast and glow, which load when first used.
        sprite = new Sprite("/spritex/p1.sprite", "/spritex/p1.png");
        slashEffect = new Sprite("/spritex/yan.sprite", "/spritex/yan.png");
        critSprite = new Sprite("/spritex/baoji.sprite", "/spritex/baoji.png");
        critLoopSprite = new Sprite("/spritex/baoji_2.sprite", "/spritex/baoji_2.png");
        hitEffectSprite = new Sprite("/spritex/gongji_4.sprite", "/spritex/gongji_4.png");
        bulletSprite = new Sprite("/spritex/bullet.sprite", SpriteCache.getBulletImage());
        // The muzzle flash is built from bulletSprite. The bullet uses sequences 2 and 3 of that
        // sheet and the muzzle 6 and 7.
        muzzleSprite = new Sprite(bulletSprite);
        // direction must be set before onCommand, which picks the facing from it.
        direction = 1;
        onCommand((byte) 0);
        // Places the body sprite at the spawn point before the first update.
        sprite.setPosition(posX, posY);
        if (Config.loadSavedStats) {
            // Save slots 2 to 7 hold energy, maxEnergy, rage, maxRage, attackPower and
            // shieldLevel. The loaded values are not clamped against each other here.
            energy = MyMIDlet.saveStore.saveData[2];
            maxEnergy = MyMIDlet.saveStore.saveData[3];
            rage = MyMIDlet.saveStore.saveData[4];
            maxRage = MyMIDlet.saveStore.saveData[5];
            // With GameCanvas.soundEnabled set, rage starts full. This matches onKey, which
            // charges no rage under the same flag.
            if (GameCanvas.soundEnabled) {
                rage = maxRage;
            }
            attackPower = MyMIDlet.saveStore.saveData[6];
            shieldLevel = MyMIDlet.saveStore.saveData[7];
        }
        Config.loadSavedStats = false;
    }

    /**
     * Aims a blast 50 pixels ahead of the player and selects its launch sequence: 0 facing right,
     * 1 facing left. blastActive is not set here; frame 10 of state 22, which the caller enters
     * next, sets it. The sprite is reloaded when null, since the end of a blast and state 41 drop
     * it.
     */
    private void startBlast() {
        int facing = 0;
        blastX = posX + 50;
        blastY = posY;
        if (direction < 0) {
            facing = 1;
            blastX = posX - 50;
            blastY = posY;
        }
        blastDirection = direction;
        if (blastSprite == null) {
            blastSprite = new Sprite("/spritex/hongzha.sprite", "/spritex/hongzha.png");
        }
        blastSprite.setSequence(facing);
    }

    /**
     * Prepares the glow 50 pixels ahead in the facing direction. glowOffsetX stays relative to the
     * player, so the glow travels with the dash. glowActive is set later by state 37, and the
     * sprite is reloaded here after update drops it at the end of each dash.
     */
    private void startGlow() {
        int facing = 0;
        glowOffsetX = 50;
        if (direction < 0) {
            facing = 1;
            glowOffsetX = -50;
        }
        if (glowSprite == null) {
            glowSprite = new Sprite("/spritex/g.sprite", "/spritex/g.png");
        }
        glowSprite.setSequence(facing);
    }

    /**
     * Draws the body and its attached effects at world position plus the camera offset. Part of
     * the animation runs here: the scripted blast and the glow advance one frame per paint call,
     * not per update.
     */
    public final void paint(final Graphics graphics, final int offsetX, final int offsetY) {
        // Blink: flashTimer counts paint calls, flashPhase flips every third call, and the player
        // is not drawn while it is 1. After 50 calls blinking stops. takeHit, takeLightHit and takeHeavyHit
        // ignore hits while flashing.
        if (flashing) {
            ++flashTimer;
            if (flashTimer > 50) {
                flashing = false;
                flashTimer = 0;
                flashPhase = 0;
            }
            if (flashTimer % 3 == 0) {
                flashPhase = ((flashPhase == 0) ? 1 : 0);
            }
            if (flashPhase == 1) {
                return;
            }
        }
        if (sprite != null) {
            if (slashVisible) {
                // The slash trail is drawn first, so the body covers it. It sits 5 pixels behind
                // the facing and 27 pixels up.
                slashEffect.setPosition(posX + offsetX + -direction * 5, posY + offsetY - 27);
                slashEffect.paint(graphics);
            }
            sprite.paint(graphics, posX + offsetX, posY + offsetY);
            // During a script, commands 16 and 18 draw a marker 60 pixels above the player.
            if (ScriptPlayer.scriptRunning) {
                switch (GameScreen.scriptPlayer.script.currentCommand()) {
                    case 16:
                    case 18: {
                        GameField.paintMark(graphics, posX + offsetX, posY + offsetY - 60, 0);
                        break;
                    }
                }
            }
            if (bulletActive && bulletSprite != null) {
                bulletSprite.paint(graphics, bulletX + offsetX, bulletY + offsetY);
            }
            if (muzzleActive && muzzleSprite != null) {
                // The muzzle height follows the stance: 35 pixels up in stance 0 and 30 in stance
                // 1. Its x is 15 pixels behind the bullet's direction of travel.
                int muzzleHeight = 0;
                switch (stance) {
                    case 0: {
                        muzzleHeight = 35;
                        break;
                    }
                    case 1: {
                        muzzleHeight = 30;
                        break;
                    }
                }
                muzzleSprite.paint(graphics, posX + offsetX - bulletDirection * 15, posY + offsetY - muzzleHeight);
            }
            // blastActive draws the special blast, whose frames update advances. blastSpriteShown
            // draws the scripted blast of states 38 and 39 and advances it here instead.
            if (blastActive && blastSprite != null) {
                blastSprite.paint(graphics, blastX + offsetX, blastY + offsetY);
            }
            if (blastSpriteShown && blastSprite != null) {
                blastSprite.paint(graphics, blastX + offsetX, blastY + offsetY);
                blastSprite.nextFrame();
            }
            // The glow's world position is stored with setPosition. It is then drawn at screen
            // position and advanced one frame.
            if (glowActive && glowSprite != null) {
                glowSprite.setPosition(posX + glowOffsetX, posY);
                glowSprite.paint(graphics, posX + offsetX + glowOffsetX, posY + offsetY);
                glowSprite.nextFrame();
            }
        }
    }

    /**
     * Exactly one of leftHeld and rightHeld stays set. Drift and release flags are cleared, so callers
     * wanting a diagonal jump set driftLeft or driftRight afterwards.
     */
    private void startMoveLeft() {
        leftHeld = true;
        rightHeld = false;
        releasePending = false;
        driftLeft = false;
        driftRight = false;
    }

    private void startMoveRight() {
        rightHeld = true;
        leftHeld = false;
        releasePending = false;
        driftLeft = false;
        driftRight = false;
    }

    /**
     * Handles one key press. The outer switch is the stance and the inner switch the state, so a
     * key acts only in states that list it. Negative codes share handling with number keys: -1
     * with 2, -2 with 8, -3 with 4, -4 with 6 and -5 with 5. After the switch, a stored rage
     * refill may be spent.
     */
    public final void onKey(final int keyCode) {
        // While frozen even the menu keys are ignored, and the rage refill below is not checked.
        if (Player2.gameFrozen) {
            return;
        }
        switch (stance) {
            case 0: {
                switch (state) {
                    // Idle (0), walking (1) and the idle animation (5) accept the full stance-0
                    // key set.
                    case 0:
                    case 1:
                    case 5: {
                        switch (keyCode) {
                            // -7 raises the game screen's overlay and stops HUD input. The
                            // player's state is left as it is.
                            case -7: {
                                GameScreen.overlayActive = true;
                                GameCanvas.gameScreen.hud.inputActive = false;
                                break;
                            }
                            // -6 switches to screen 8 only when GameCanvas.vibrateEnabled is set.
                            // It first sets the purchase screen's selectedIndex to 2 and clears
                            // dataLoaded, cursorOffset and confirming.
                            case -6: {
                                if (GameCanvas.vibrateEnabled) {
                                    GameCanvas.instance.purchaseScreen.dataLoaded = false;
                                    GameCanvas.instance.purchaseScreen.selectedIndex = 2;
                                    GameCanvas.instance.purchaseScreen.cursorOffset = 0;
                                    GameCanvas.instance.purchaseScreen.confirming = 0;
                                    GameCanvas.setScreen((byte) 8);
                                }
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Near a marker, the attack key only requests an interaction, and
                                // the break skips the attack.
                                if (nearMarker) {
                                    pendingInteract = true;
                                    break;
                                }
                                // State 9 is the first hit of the ground combo, which runs 9 to
                                // 13.
                                onCommand((byte) 9);
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                // startMoveRight runs before direction changes and before
                                // onCommand, which reads direction to choose the facing animation.
                                startMoveRight();
                                direction = 1;
                                // a second tap in the same direction within a few frames starts a dash
                                if (dashTapDirection != direction || dashWindowTimer > 5 || !dashArmed || ScriptPlayer.scriptRunning) {
                                    dashArmed = false;
                                    onCommand((byte) 1);
                                }
                                else {
                                    onCommand((byte) 14);
                                }
                                // The first tap arms the dash window: dashArmed is set and
                                // dashTapDirection records the side. update clears dashArmed once
                                // dashWindowTimer passes 5, so the second tap must come within 6 ticks.
                                // The window is never armed while ScriptPlayer.scriptRunning.
                                if (!dashArmed && !ScriptPlayer.scriptRunning) {
                                    dashArmed = true;
                                    dashTapDirection = direction;
                                }
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                // A tap toward the other side fails the direction test, disarms
                                // the window and then re-arms it for the new side. Example: right
                                // then left walks twice, and only a second left tap in time dashes
                                // left.
                                if (dashTapDirection != direction || dashWindowTimer > 5 || !dashArmed || ScriptPlayer.scriptRunning) {
                                    dashArmed = false;
                                    onCommand((byte) 1);
                                }
                                else {
                                    onCommand((byte) 14);
                                }
                                if (!dashArmed && !ScriptPlayer.scriptRunning) {
                                    dashArmed = true;
                                    dashTapDirection = direction;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                onCommand((byte) 30);
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                // A ground jump (15) spends one of the two jumps, which leaves one
                                // for the air jump (35) in states 15 to 17.
                                if (airJumps > 0) {
                                    onCommand((byte) 15);
                                    --airJumps;
                                }
                                break;
                            }
                            // Costs: KEY_POUND takes 25 rage, KEY_STAR 40, KEY_NUM7 5, and KEY_NUM9 10.
                            // Nothing is deducted while GameCanvas.soundEnabled is set. Below the
                            // cost, only the warning flag is raised.
                            case Canvas.KEY_POUND: {
                                if (rage < 25) {
                                    Player2.lowEnergyWarning = true;
                                }
                                // The glow needs no glow already running. State 42 plays a
                                // wind-up, sets stance 1 and then enters the glow dash 37, so the
                                // dash ends in stance 1's idle state 25. stopMoving clears the
                                // held keys so no walk resumes afterwards.
                                if (!glowActive && rage >= 25) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 25;
                                    }
                                    startGlow();
                                    Player2.gameFrozen = true;
                                    onCommand((byte) 42);
                                    stopMoving();
                                }
                                break;
                            }
                            case Canvas.KEY_STAR: {
                                if (rage < 40) {
                                    Player2.lowEnergyWarning = true;
                                }
                                // State 22 plays the throw and sets blastActive at frame 10.
                                // gameFrozen stays raised until update finishes the blast's last
                                // pass.
                                if (!blastActive && rage >= 40) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 40;
                                    }
                                    startBlast();
                                    Player2.gameFrozen = true;
                                    onCommand((byte) 22);
                                    ShopPanel.setStarfield(true);
                                    stopMoving();
                                }
                                break;
                            }
                            // KEY_NUM0 enters stance 1 here; in stance 1 the same key returns to
                            // stance 0.
                            case Canvas.KEY_NUM0: {
                                stance = 1;
                                onCommand((byte) 28);
                                break;
                            }
                            // Diagonal jump left. direction is set before onCommand so the jump
                            // animation faces left. driftLeft is set after startMoveLeft because
                            // that method clears it.
                            case Canvas.KEY_NUM1: {
                                if (airJumps > 0) {
                                    direction = -1;
                                    startMoveLeft();
                                    driftLeft = true;
                                    driftRight = false;
                                    onCommand((byte) 15);
                                    --airJumps;
                                }
                                break;
                            }
                            case Canvas.KEY_NUM3: {
                                if (airJumps > 0) {
                                    direction = 1;
                                    startMoveRight();
                                    driftLeft = false;
                                    driftRight = true;
                                    onCommand((byte) 15);
                                    --airJumps;
                                }
                                break;
                            }
                            // KEY_NUM7 checks only rage. State 23 spawns its effect at frames 3
                            // and 7, using the facing saved on entry.
                            case Canvas.KEY_NUM7: {
                                if (rage >= 5) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 5;
                                    }
                                    onCommand((byte) 23);
                                    break;
                                }
                                Player2.lowEnergyWarning = true;
                                break;
                            }
                            case Canvas.KEY_NUM9: {
                                if (rage < 10) {
                                    Player2.lowEnergyWarning = true;
                                }
                                // The bullet is aimed 50 pixels ahead and 35 up. bulletActive
                                // stays false until frame 14 of state 21, so nothing is drawn or
                                // moved before then. The shot is refused while an earlier bullet
                                // is still flying.
                                if (!bulletActive && rage >= 10) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 10;
                                    }
                                    int facing = 0;
                                    bulletX = posX + 50;
                                    bulletY = posY - 35;
                                    if (direction < 0) {
                                        facing = 1;
                                        bulletX = posX - 50;
                                    }
                                    bulletDirection = direction;
                                    bulletSprite.setSequence(facing + 2);
                                    muzzleSprite.setSequence(facing + 6);
                                    Player2.gameFrozen = true;
                                    onCommand((byte) 21);
                                    stopMoving();
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // In the hit reaction (2) and the special 23, direction keys only update the
                    // held flags and facing. The state's own end logic in update reads them to
                    // pick walking or idle.
                    case 2:
                    case 23: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                    case 4:
                    case 36: {
                        // Keys -7 and -6 only act once deathBarHeight has reached half the screen
                        // height.
                        if (deathBarHeight >= ScreenConfig.screenHeight / 2) {
                            switch (keyCode) {
                                case -7: {
                                    // -7 leaves for screen 1 and resets the game screen.
                                    GameCanvas.setScreen((byte) 1);
                                    GameCanvas.gameScreen.resetAll();
                                    GameCanvas.clearGameScreen();
                                    break;
                                }
                                case -6: {
                                    if (GameCanvas.vibrateEnabled) {
                                        GameCanvas.instance.purchaseScreen.dataLoaded = false;
                                        GameCanvas.instance.purchaseScreen.selectedIndex = 1;
                                        GameCanvas.instance.purchaseScreen.confirming = 1;
                                        GameCanvas.setScreen((byte) 8);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // During a combo hit, the attack key queues the next hit only from the middle
                    // frame on. With a 10-frame animation, frames 5 to 9 queue it and earlier
                    // presses are dropped.
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        switch (keyCode) {
                            case -5:
                            case Canvas.KEY_NUM5: {
                                if (sprite.getFrame() >= sprite.getFrameCount() / 2) {
                                    comboQueued = true;
                                }
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                    // During the last combo hit (13) and the dash (14), direction keys set the
                    // held flags but keep direction, so the move finishes facing the way it
                    // started.
                    case 13: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                break;
                            }
                        }
                        break;
                    }
                    case 14: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                break;
                            }
                        }
                        break;
                    }
                    // Airborne states: rising (15), falling (16, 17) and the air jump (35).
                    case 15:
                    case 16:
                    case 17:
                    case 35: {
                        switch (keyCode) {
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Only one air attack is allowed per airborne period; airAttackUsed is
                                // cleared on landing and by resetJump.
                                if (!airAttackUsed) {
                                    airAttackUsed = true;
                                    onCommand((byte) 19);
                                }
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                direction = 1;
                                startMoveRight();
                                // setAirFacing swaps to the other facing of the same jump
                                // animation without restarting it.
                                setAirFacing(0);
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                direction = -1;
                                startMoveLeft();
                                setAirFacing(1);
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                if (airJumps > 0) {
                                    // The air jump spends one jump. After a ground jump one is
                                    // left; after walking or dashing off a ledge, two are.
                                    onCommand((byte) 35);
                                    --airJumps;
                                }
                                break;
                            }
                            case Canvas.KEY_NUM1: {
                                direction = -1;
                                startMoveLeft();
                                driftLeft = true;
                                driftRight = false;
                                setAirFacing(1);
                                if (airJumps > 0) {
                                    onCommand((byte) 35);
                                    --airJumps;
                                }
                                break;
                            }
                            case Canvas.KEY_NUM3: {
                                direction = 1;
                                startMoveRight();
                                driftLeft = false;
                                driftRight = true;
                                setAirFacing(0);
                                if (airJumps > 0) {
                                    onCommand((byte) 35);
                                    --airJumps;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // In the landing animations 18 and 29, keys only steer.
                    case 18:
                    case 29: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                    // The air attack 19 accepts only the attack key, which queues the follow-up
                    // 20.
                    case 19: {
                        switch (keyCode) {
                            case -5:
                            case Canvas.KEY_NUM5: {
                                if (sprite.getFrame() >= sprite.getFrameCount() / 2) {
                                    comboQueued = true;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 20: {
                        switch (keyCode) {
                            case -5:
                            case Canvas.KEY_NUM5: {
                                if (sprite.getFrame() >= sprite.getFrameCount() / 2) {
                                    comboQueued = true;
                                }
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Stance 1: state 24 is moving and 25 is standing.
            case 1: {
                switch (state) {
                    case 24:
                    case 25: {
                        switch (keyCode) {
                            case -7: {
                                GameScreen.overlayActive = true;
                                GameCanvas.gameScreen.hud.inputActive = false;
                                break;
                            }
                            case -6: {
                                if (GameCanvas.vibrateEnabled) {
                                    GameCanvas.instance.purchaseScreen.dataLoaded = false;
                                    GameCanvas.instance.purchaseScreen.selectedIndex = 2;
                                    GameCanvas.instance.purchaseScreen.cursorOffset = 0;
                                    GameCanvas.instance.purchaseScreen.confirming = 0;
                                    GameCanvas.setScreen((byte) 8);
                                }
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                if (nearMarker) {
                                    pendingInteract = true;
                                    break;
                                }
                                // The stance-1 shot costs no rage. It is aimed 55 pixels ahead and
                                // 30 up, and state 27 fires it at frame 2.
                                int facing = 0;
                                bulletX = posX + 55;
                                bulletY = posY - 30;
                                if (direction < 0) {
                                    facing = 1;
                                    bulletX = posX - 55;
                                }
                                bulletDirection = direction;
                                bulletSprite.setSequence(facing + 2);
                                muzzleSprite.setSequence(facing + 6);
                                onCommand((byte) 27);
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                // Both directions enter the stance-1 walk 24. The direction set
                                // just above picks its facing.
                                onCommand((byte) 24);
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                onCommand((byte) 24);
                                break;
                            }
                            case Canvas.KEY_POUND: {
                                if (rage < 25) {
                                    Player2.lowEnergyWarning = true;
                                }
                                if (!glowActive && rage >= 25) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 25;
                                    }
                                    startGlow();
                                    Player2.gameFrozen = true;
                                    // In stance 1 the glow skips the wind-up of state 42 and
                                    // starts the dash 37 at once.
                                    onCommand((byte) 37);
                                    ShopPanel.setStarfield(true);
                                    stopMoving();
                                }
                                break;
                            }
                            case Canvas.KEY_STAR: {
                                if (rage < 40) {
                                    Player2.lowEnergyWarning = true;
                                }
                                if (!blastActive && rage >= 40) {
                                    if (!GameCanvas.soundEnabled) {
                                        rage -= 40;
                                    }
                                    startBlast();
                                    Player2.gameFrozen = true;
                                    // State 43 sets stance 0 and then plays the blast throw of
                                    // state 22, so a stance-1 blast ends in stance 0.
                                    onCommand((byte) 43);
                                    stopMoving();
                                }
                                break;
                            }
                            case Canvas.KEY_NUM0: {
                                stance = 0;
                                onCommand((byte) 29);
                                break;
                            }
                        }
                        break;
                    }
                    case 26: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                    case 28: {
                        switch (keyCode) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                startMoveRight();
                                direction = 1;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                startMoveLeft();
                                direction = -1;
                                break;
                            }
                        }
                        break;
                    }
                    // State 34 is the stance-1 knock-out. As in stance 0, its keys wait for
                    // deathBarHeight.
                    case 34: {
                        if (deathBarHeight >= ScreenConfig.screenHeight / 2) {
                            switch (keyCode) {
                                case -7: {
                                    GameCanvas.setScreen((byte) 1);
                                    GameCanvas.gameScreen.resetAll();
                                    GameCanvas.clearGameScreen();
                                    break;
                                }
                                case -6: {
                                    if (GameCanvas.vibrateEnabled) {
                                        GameCanvas.instance.purchaseScreen.selectedIndex = 1;
                                        GameCanvas.instance.purchaseScreen.confirming = 1;
                                        GameCanvas.setScreen((byte) 8);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // use a stored rage refill once rage runs low
        if (rage < 40 && Config.potionCounts[1][0] > 0) {
            --Config.potionCounts[1][0];
            changeRage(maxRage);
        }
    }

    /**
     * Handles a key release by state only, whatever the stance. Most releases clear held flags and
     * let the state's end logic in update pick the next state.
     */
    public final void onKeyRelease(final int keyCode) {
        if (Player2.gameFrozen) {
            return;
        }
        // Any release ends the interaction requested while nearMarker.
        pendingInteract = false;
        switch (state) {
            case 0: {
                break;
            }
            // Releasing one side of a walk returns to idle only when no other direction is still
            // held, and resets the walk ramp to 1. KEY_NUM1 and KEY_NUM3 count as left and right
            // here.
            case 1: {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM6: {
                        rightHeld = false;
                        if (!leftHeld && !rightHeld) {
                            walkPace = 1;
                            onCommand((byte) 0);
                        }
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM4: {
                        leftHeld = false;
                        if (!leftHeld && !rightHeld) {
                            walkPace = 1;
                            onCommand((byte) 0);
                        }
                        break;
                    }
                }
                break;
            }
            // In the hit reactions only the flag is cleared. update chooses idle or walking when
            // the animation ends.
            case 2:
            case 26: {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6: {
                        rightHeld = false;
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM4: {
                        leftHeld = false;
                        break;
                    }
                }
                break;
            }
            // In these states any release clears both held flags, whichever key it is. In the dash
            // (14), its end then goes to idle unless a direction is pressed again.
            case 3:
            case 4:
            case 14:
            case 34:
            case 36: {
                stopMoving();
                break;
            }
            // Attacks and air states clear just the released side, so a still-held other side
            // keeps steering.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 35: {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM6: {
                        rightHeld = false;
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM4: {
                        leftHeld = false;
                        break;
                    }
                }
                break;
            }
            // Stance-1 version of the walk release; it ends in the stance-1 idle state 25.
            case 24: {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6: {
                        rightHeld = false;
                        if (!leftHeld && !rightHeld) {
                            walkPace = 1;
                            onCommand((byte) 25);
                        }
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM4: {
                        leftHeld = false;
                        if (!leftHeld && !rightHeld) {
                            walkPace = 1;
                            onCommand((byte) 25);
                        }
                        break;
                    }
                }
                break;
            }
            // The stance change keeps the flags and only records the release. States 28 and 29
            // apply it at their last frame.
            case 28: {
                switch (keyCode) {
                    case -4:
                    case -3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6: {
                        releasePending = true;
                        break;
                    }
                }
                break;
            }
            case 29: {
                switch (keyCode) {
                    case -4:
                    case -3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6: {
                        releasePending = true;
                        break;
                    }
                }
                break;
            }
            // Pressing -2 or KEY_NUM8 enters 30, which moves on to 31 at its last frame. Releasing in
            // either state ends it through 32.
            case 30:
            case 31: {
                switch (keyCode) {
                    case -2:
                    case Canvas.KEY_NUM8: {
                        onCommand((byte) 32);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears both held flags but leaves the drift flags and the state alone. The special moves
     * call it so no walk resumes after them.
     */
    public final void stopMoving() {
        leftHeld = false;
        rightHeld = false;
    }

    /**
     * Moves distance pixels left and raises the walking ramp. x is kept at 0 or more, and at 100 or more
     * on stage 1, where restart spawns at 110.
     */
    private void moveLeft(final int distance) {
        if (walkPace < 5) {
            walkPace += 2;
        }
        posX -= distance;
        if (posX <= 0) {
            posX = 0;
        }
        if (MapRenderer.level == 1 && posX < 100) {
            posX = 100;
        }
        // The full requested distance is reported as camera scroll even when x was clamped.
        setCameraOffset(-distance, 0);
    }

    /**
     * The right limit is mapWidth - halfSize.
     */
    private void moveRight(final int distance) {
        if (walkPace < 5) {
            walkPace += 2;
        }
        posX += distance;
        if (posX >= MapRenderer.mapPixelWidth - halfSize) {
            posX = MapRenderer.mapPixelWidth - halfSize;
        }
        setCameraOffset(distance, 0);
    }

    /**
     * Moves by any offset and clamps x with the same limits as moveLeft and moveRight, then
     * reports the offset as camera scroll. y is not clamped; update catches a fall past the map
     * bottom. Unlike those two methods, it leaves walkPace unchanged.
     */
    private void moveWithinMap(final int dx, final int dy) {
        posX += dx;
        posY += dy;
        if (posX <= 0) {
            posX = 0;
        }
        if (MapRenderer.level == 1 && posX < 100) {
            posX = 100;
        }
        if (posX >= MapRenderer.mapPixelWidth - halfSize) {
            posX = MapRenderer.mapPixelWidth - halfSize;
        }
        setCameraOffset(dx, dy);
    }

    /**
     * GameField.stepX is written on every call, even with 0. stepY keeps its previous value when
     * scrollY is 0.
     */
    private static void setCameraOffset(final int scrollX, final int scrollY) {
        GameField.stepX = scrollX;
        if (scrollY != 0) {
            GameField.stepY = scrollY;
        }
    }

    /**
     * Enters a state and picks its animation. Animations come in right/left pairs: the base for
     * facing right (direction >= 0) and base + 1 for facing left, e.g. state 9 facing left plays 11.
     * direction must be set before the call. Every call resets idleCounter.
     */
    public final void onCommand(final byte state) {
        int facing = 0;
        if (direction < 0) {
            facing = 1;
        }
        // The field is written before the switch. A code with no case, such as 40, is still
        // entered and keeps the current animation.
        this.state = state;
        switch (this.state) {
            case 0: {
                sprite.setSequence(facing + 0);
                break;
            }
            case 1: {
                sprite.setSequence(facing + 2);
                break;
            }
            case 2: {
                // States 2, 3 and 14 reset dashSpeed, which the dash lowers as it runs.
                dashSpeed = 12;
                sprite.setSequence(facing + 4);
                break;
            }
            case 3: {
                dashSpeed = 12;
                sprite.setSequence(facing + 6);
                break;
            }
            case 4: {
                sprite.setSequence(facing + 8);
                break;
            }
            case 5: {
                // State 5 is the idle animation that update enters after 120 idle ticks.
                sprite.setSequence(facing + 60);
                break;
            }
            case 6: {
                sprite.setSequence(facing + 32);
                break;
            }
            // States 7 and 36 share one lying-down animation.
            case 7:
            case 36: {
                sprite.setSequence(facing + 62);
                break;
            }
            case 8: {
                // State 8, getting up, and state 26 both start the blink that paint times.
                flashing = true;
                sprite.setSequence(facing + 34);
                break;
            }
            case 9: {
                sprite.setSequence(facing + 10);
                break;
            }
            case 10: {
                sprite.setSequence(facing + 12);
                break;
            }
            case 11: {
                sprite.setSequence(facing + 14);
                break;
            }
            case 12: {
                sprite.setSequence(facing + 16);
                break;
            }
            case 13: {
                sprite.setSequence(facing + 18);
                break;
            }
            case 14: {
                dashSpeed = 12;
                sprite.setSequence(facing + 36);
                break;
            }
            case 15:
            case 35: {
                // A jump restores the full upward speed. The second setSequence replaces the
                // first.
                fallSpeed = 16;
                sprite.setSequence(facing + 2);
                sprite.setSequence(facing + 20);
                break;
            }
            case 16: {
                sprite.setSequence(facing + 22);
                break;
            }
            case 17: {
                sprite.setSequence(facing + 24);
                break;
            }
            case 18: {
                sprite.setSequence(facing + 26);
                break;
            }
            case 19: {
                sprite.setSequence(facing + 28);
                break;
            }
            case 20: {
                sprite.setSequence(facing + 30);
                break;
            }
            case 21: {
                sprite.setSequence(facing + 56);
                break;
            }
            case 22: {
                effectDirection = direction;
                sprite.setSequence(facing + 58);
                break;
            }
            case 23: {
                effectDirection = direction;
                sprite.setSequence(facing + 54);
                break;
            }
            case 24: {
                sprite.setSequence(facing + 50);
                break;
            }
            case 25: {
                sprite.setSequence(facing + 48);
                break;
            }
            case 26: {
                flashing = true;
                sprite.setSequence(facing + 50);
                break;
            }
            case 27: {
                sprite.setSequence(facing + 52);
                break;
            }
            case 28: {
                // Entering 28 or 42 switches to stance 1, and 29 or 43 switches back to stance 0.
                // 42 and 43 reuse the stance-change animations.
                stance = 1;
                sprite.setSequence(facing + 44);
                break;
            }
            case 29: {
                stance = 0;
                sprite.setSequence(facing + 46);
                break;
            }
            case 30: {
                sprite.setSequence(facing + 38);
                break;
            }
            case 31: {
                sprite.setSequence(facing + 40);
                break;
            }
            case 32: {
                sprite.setSequence(facing + 42);
                break;
            }
            case 33: {
                sprite.setSequence(facing + 50);
                break;
            }
            case 34: {
                sprite.setSequence(facing + 48);
                break;
            }
            case 37: {
                sprite.setSequence(facing + 50);
                break;
            }
            case 38: {
                // Scripted state. On levels 15 and 10 the player is placed at a fixed point; on
                // other levels it stays where it is.
                switch (MapRenderer.level) {
                    case 15: {
                        setPosition(78, 224);
                        break;
                    }
                    case 10: {
                        setPosition(78, 240);
                        break;
                    }
                }
                // A bomb still in flight ends here, as at the end of its last pass, so that it
                // cannot take the sprite from this scripted blast.
                blastActive = false;
                Player2.gameFrozen = false;
                blastPhase = 0;
                if (blastSprite == null) {
                    blastSprite = new Sprite("/spritex/hongzha.sprite", "/spritex/hongzha.png");
                }
                // The scripted blast starts at frame 18 of sequence 0. update's case 38 keeps it
                // looping from frame 17 while paint advances it.
                blastSprite.setSequence(0);
                blastSprite.setFrame(18);
                blastSpriteShown = true;
                blastX = posX - 25;
                blastY = posY;
                stance = 0;
                direction = 1;
                // Sequence 0 is the right-facing idle, which matches the direction 1 set just
                // above. The facing computed at the top is not used here.
                sprite.setSequence(0);
                break;
            }
            case 39: {
                // State 39 uses the blast sprite that state 38 loaded, so it must follow 38.
                blastSprite.setSequence(2);
                break;
            }
            case 41: {
                // State 41 hides the scripted blast and drops its sprite.
                blastSpriteShown = false;
                blastSprite = null;
                break;
            }
            case 42: {
                stance = 1;
                sprite.setSequence(facing + 44);
                break;
            }
            case 43: {
                stance = 0;
                sprite.setSequence(facing + 46);
                break;
            }
        }
        idleCounter = 0;
    }

    /**
     * Switches the current jump or fall animation to the given facing (0 right, 1 left) while keeping the
     * frame, so turning in the air does not restart it.
     */
    private void setAirFacing(final int facing) {
        final int frame = sprite.getFrame();
        int base = 0;
        switch (state) {
            case 15:
            case 35: {
                base = 20;
                break;
            }
            case 16: {
                base = 22;
                break;
            }
            case 17: {
                base = 24;
                break;
            }
        }
        sprite.setSequence(base + facing);
        sprite.setFrame(frame);
    }

    /**
     * Sets the position only; the body sprite follows at the end of the next update.
     */
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final byte getState() {
        return state;
    }

    /**
     * Applies an energy change after the shield, guard and stance adjustments, and caps the result
     * at maxEnergy. There is no lower bound, so callers test energy <= 0. Nothing changes while
     * gameFrozen is set.
     */
    private void changeEnergy(int amount) {
        if (Player2.gameFrozen) {
            return;
        }
        // damage is reduced by the shield level, but always costs at least one point
        if (amount < 0) {
            // Example: shield 5 against a hit of -3 gives 2, which is not negative, so the cost is
            // 1. A hit of -20 gives -15.
            if (shieldLevel + amount >= 0) {
                amount = -1;
            }
            else {
                amount = shieldLevel + amount;
            }
        }
        // During state 31 the amount becomes -1, and the crit effect and the recoil slide start.
        if (state == 31) {
            amount = -1;
            critActive = true;
            recoilQueued = true;
        }
        if (stance == 1) {
            // In stance 1, amount / 10 truncates toward zero, so -25 becomes -23.
            amount -= amount / 10;
        }
        energy += amount;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
    }

    /**
     * Adds to rage and caps it at maxRage. There is no lower bound.
     */
    public final void changeRage(final int amount) {
        rage += amount;
        if (rage > maxRage) {
            rage = maxRage;
        }
    }

    /**
     * Applies a hit of damage. The hit effect always starts. Unless frozen, blinking (flashing) or
     * dead, the player loses energy and plays a hit reaction. A drained bar spends one stored
     * refill from Config.potionCounts[0][0] before leading to the knock-down state (3 or 34).
     */
    public final void takeHit(final int damage) {
        // A hit during state 2 is ignored entirely, including the hit effect.
        if (state == 2) {
            return;
        }
        // The hit effect starts before the immunity test, so it also plays while frozen, blinking
        // or dead.
        startHitEffect();
        if (!Player2.gameFrozen && !flashing && !dead) {
            comboQueued = false;
            Player3.shakeScreen();
            Player3.flashScreen();
            // Being hit restores both air jumps and the air attack.
            resetJump();
            ++hitStreak;
            hitStreakTimer = 0;
            changeEnergy(-damage);
            // The drained test follows the damage. A refill adds maxEnergy to what is left and is
            // then capped: energy -12 with maxEnergy 300 becomes 288. In stance 1 the refill
            // itself shrinks to 270, giving 258. After a refill, the state switch below still
            // runs.
            if (energy <= 0) {
                if (Config.potionCounts[0][0] > 0) {
                    --Config.potionCounts[0][0];
                    changeEnergy(maxEnergy);
                }
                else {
                    switch (stance) {
                        case 0: {
                            onCommand((byte) 3);
                            return;
                        }
                        case 1: {
                            onCommand((byte) 34);
                            return;
                        }
                    }
                }
            }
            // In attacks, the dash, stance changes, the guard states 30 to 32 and the air states,
            // the damage is applied but the state is unchanged.
            switch (state) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 19:
                case 20:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32: {
                    return;
                }
                case 15:
                case 16:
                case 17:
                case 18:
                case 35: {
                    return;
                }
                default: {
                    switch (stance) {
                        case 0: {
                            // Stance 0 plays the hit reaction 2. When hitStreak passes 6, the
                            // knock-down 3 replaces it at once, so the seventh counted hit without
                            // a 50-tick gap knocks the player down.
                            onCommand((byte) 2);
                            if (hitStreak > 6) {
                                hitStreak = 0;
                                onCommand((byte) 3);
                                return;
                            }
                            break;
                        }
                        case 1: {
                            // Stance 1 plays 26, which slides the player back and starts the
                            // blink.
                            onCommand((byte) 26);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * This works like takeHit but with a fixed cost of 3 before shield and stance adjustments, and
     * it sets no hit reaction state.
     */
    public final void takeLightHit(final int damage) {
        // Unlike takeHit, a hit in state 2 is not skipped here.
        startHitEffect();
        if (!Player2.gameFrozen && !flashing && !dead) {
            comboQueued = false;
            Player3.shakeScreen();
            Player3.flashScreen();
            resetJump();
            ++hitStreak;
            hitStreakTimer = 0;
            // Example: with shield 0 this costs 3 in either stance, since -3 / 10 is 0 in stance
            // 1. With shield 2 or more it costs 1.
            changeEnergy(-3);
            if (energy <= 0) {
                if (Config.potionCounts[0][0] > 0) {
                    --Config.potionCounts[0][0];
                    changeEnergy(maxEnergy);
                }
                else {
                    switch (stance) {
                        case 0: {
                            onCommand((byte) 3);
                            return;
                        }
                        case 1: {
                            onCommand((byte) 34);
                            return;
                        }
                    }
                }
            }
            switch (state) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 19:
                case 20:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32: {
                    return;
                }
                case 15:
                case 16:
                case 17:
                case 18:
                case 35: {
                    return;
                }
            }
        }
    }

    /**
     * Heavy hit. It starts no hit spark and adds nothing to hitStreak, but it plays the crit
     * effect. It sets the knock-down 3 in stance 0 or the slide 26 in stance 1 before the drained
     * test. In state 31, stance 0 keeps the guard state and changeEnergy turns the hit into a
     * 1-point recoil.
     */
    public final void takeHeavyHit(final int damage) {
        if (!Player2.gameFrozen && !flashing && !dead) {
            critActive = true;
            resetJump();
            Player3.shakeScreen();
            Player3.flashScreen();
            changeEnergy(-damage);
            switch (stance) {
                case 0: {
                    if (state != 31) {
                        onCommand((byte) 3);
                    }
                    break;
                }
                case 1: {
                    onCommand((byte) 26);
                    break;
                }
            }
            // A drained bar overrides the reaction with 3 or 34, unless a refill is spent; then
            // the reaction chosen above stays.
            if (energy <= 0) {
                if (Config.potionCounts[0][0] > 0) {
                    --Config.potionCounts[0][0];
                    changeEnergy(maxEnergy);
                    return;
                }
                switch (stance) {
                    case 0: {
                        onCommand((byte) 3);
                        return;
                    }
                    case 1: {
                        onCommand((byte) 34);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clears dead and disabled only; state and energy are left as they are.
     */
    public final void revive() {
        dead = false;
        disabled = false;
    }

    /**
     * Restores the airborne allowances: one air attack, full rise speed and two jumps. It is
     * called on every hit and by resetAll and restart.
     */
    private void resetJump() {
        airAttackUsed = false;
        fallSpeed = 16;
        airJumps = 2;
    }

    /**
     * The hit effect is drawn at posY - 2 * halfSize, since paintEffects subtracts halfSize again.
     */
    private void startHitEffect() {
        hitEffectActive = true;
        hitEffectX = posX;
        hitEffectY = posY - halfSize;
    }

    /**
     * Lowers the freeze and resets the knock-down hop and jump values. State, energy and effects
     * are left as they are.
     */
    public final void resetAll() {
        Player2.gameFrozen = false;
        slideSpeed = 4;
        arcPhase = 0;
        hopHeight = 8;
        resetJump();
    }

    /**
     * Draws the crit loop above the player and the hit spark where the hit landed. Both positions
     * are world pixels shifted by the camera offset.
     */
    public final void paintEffect(final Graphics graphics, final int offsetX, final int offsetY) {
        if (critActive) {
            critLoopSprite.paint(graphics, posX + offsetX, posY + offsetY - halfSize - halfSize);
        }
        if (hitEffectActive) {
            hitEffectSprite.paint(graphics, hitEffectX + offsetX, hitEffectY + offsetY - halfSize);
        }
    }

    /**
     * Advances the crit and hit effects once per call. The crit test runs before advancing and the
     * hit test after. So the crit clears when called on its last frame, while the hit spark clears
     * when advancing lands on its last frame.
     */
    public final void animate() {
        if (critActive) {
            if (critLoopSprite.getFrame() == critLoopSprite.getFrameCount() - 1) {
                critActive = false;
            }
            critLoopSprite.nextFrame();
        }
        if (hitEffectActive) {
            hitEffectSprite.nextFrame();
            if (hitEffectSprite.getFrame() == hitEffectSprite.getFrameCount() - 1) {
                hitEffectActive = false;
            }
        }
    }

    /**
     * Runs one tick in this order: HUD easing, projectile and effect movement, the state's
     * behaviour, sprite placement, the dash window, the map-bottom check and the warning timer. A
     * state entered by onCommand inside the switch runs its own case from the next tick.
     */
    public final void update() {
        if (sprite != null) {
            // hitStreak drops to 0 once 50 ticks pass without a hit; takeHit resets hitStreakTimer on
            // every hit.
            if (hitStreakTimer < 50 && hitStreak > 0) {
                ++hitStreakTimer;
            }
            else if (hitStreak > 0) {
                hitStreak = 0;
            }
            // Example: displayed 300 against energy 240 steps 290, 280, 275, 270, 265, 260, 255,
            // 250, then falls 1 per tick to 240. When the bar is rising, gaps over 10 close 10 per
            // tick and smaller ones 1.
            if (displayedEnergy - energy > 40) {
                displayedEnergy -= 10;
            }
            else if (displayedEnergy - energy > 10) {
                displayedEnergy -= 5;
            }
            else if (displayedEnergy > energy) {
                --displayedEnergy;
            }
            else if (energy - displayedEnergy > 10) {
                displayedEnergy += 10;
            }
            else if (displayedEnergy < energy) {
                ++displayedEnergy;
            }
            if (displayedRage - rage > 40) {
                displayedRage -= 10;
            }
            else if (displayedRage - rage > 10) {
                displayedRage -= 5;
            }
            else if (displayedRage > rage) {
                --displayedRage;
            }
            else if (rage - displayedRage > 10) {
                displayedRage += 10;
            }
            else if (displayedRage < rage) {
                ++displayedRage;
            }
            if (bulletSprite != null && bulletActive) {
                // The bullet moves 15 pixels per tick. It is dropped once its x plus
                // MapRenderer.cameraX is more than 20 pixels beyond either screen edge.
                bulletX += 15 * bulletDirection;
                bulletSprite.nextFrame();
                bulletSprite.setPosition(bulletX, bulletY);
                if (bulletSprite.getX() + MapRenderer.cameraX < -20 || bulletSprite.getX() + MapRenderer.cameraX > ScreenConfig.screenWidth + 20) {
                    bulletActive = false;
                }
            }
            // The muzzle flash plays once: at its last frame it is rewound and hidden.
            if (muzzleActive && muzzleSprite != null) {
                muzzleSprite.nextFrame();
                if (muzzleSprite.getFrame() >= muzzleSprite.getFrameCount() - 1) {
                    muzzleSprite.setFrame(0);
                    muzzleActive = false;
                }
            }
            // Blast passes: phase 0 plays the launch sequence and 1 the next. Phase 2 flies 12
            // pixels per tick with sequence 4 or 5, and phase 3 is the return pass at 20 pixels
            // per tick. Sequences follow blastDirection, fixed at launch, so the player turning
            // does not turn the blast.
            if (blastActive) {
                blastSprite.nextFrame();
                blastSprite.setPosition(blastX, blastY);
                switch (blastPhase) {
                    case 0: {
                        if (blastSprite.getFrame() >= blastSprite.getFrameCount() - 1) {
                            int facing = 0;
                            if (blastDirection < 0) {
                                facing = 1;
                            }
                            blastSprite.setSequence(facing + 2);
                            blastPhase = 1;
                        }
                        break;
                    }
                    case 1: {
                        if (blastSprite.getFrame() >= blastSprite.getFrameCount() - 1) {
                            int facing = 0;
                            if (blastDirection < 0) {
                                facing = 1;
                            }
                            blastSprite.setSequence(facing + 4);
                            blastPhase = 2;
                        }
                        break;
                    }
                    case 2: {
                        // after leaving the screen the blast wraps around to the other side
                        blastX += 12 * blastDirection;
                        if (blastDirection == -1) {
                            if (blastX + MapRenderer.cameraX < -80) {
                                blastX = -MapRenderer.cameraX + ScreenConfig.screenWidth + 100;
                                blastPhase = 3;
                                blastY -= 40;
                            }
                        }
                        else if (blastX + MapRenderer.cameraX > ScreenConfig.screenWidth + 80) {
                            // Example with a 240-pixel screen, moving right: phase 2 ends when the
                            // blast's screen x passes 320. The blast reappears at screen x -100,
                            // 40 pixels higher, and phase 3 ends on its 24th tick, when the screen
                            // x reaches 380.
                            blastX = -MapRenderer.cameraX - 100;
                            blastPhase = 3;
                            blastY -= 40;
                        }
                        break;
                    }
                    case 3: {
                        blastX += 20 * blastDirection;
                        if (MathUtil.frameCounter % 2 == 0) {
                            // On every second frame-counter tick, the return pass spawns an effect
                            // 70 pixels above the blast, using the facing saved on entering state
                            // 22.
                            GameCanvas.gameScreen.field.spawnEffect((byte) 30, blastX, blastY - 70, (byte) 13, effectDirection);
                        }
                        // The exit margin of 120 must stay wider than the 100-pixel re-entry
                        // offset above, or the blast would be dropped on the very tick it wraps.
                        // Finishing here (or state 38 taking the sprite over) is what lifts
                        // gameFrozen after a blast.
                        if (blastX + MapRenderer.cameraX < -120 || blastX + MapRenderer.cameraX > ScreenConfig.screenWidth + 120) {
                            blastSprite = null;
                            blastActive = false;
                            Player2.gameFrozen = false;
                            blastPhase = 0;
                        }
                        break;
                    }
                }
            }
            // The slash follows the current facing each tick while keeping its frame, so turning
            // in the air flips it without restarting it.
            if (slashVisible && slashEffect != null) {
                int facing = 0;
                if (direction == -1) {
                    facing = 1;
                }
                final int frame = slashEffect.getFrame();
                slashEffect.setSequence(facing);
                slashEffect.setFrame(frame);
                slashEffect.nextFrame();
                if (slashEffect.getFrame() >= slashEffect.getFrameCount() - 1) {
                    slashEffect.setFrame(0);
                    slashVisible = false;
                }
            }
            switch (state) {
                case 0: {
                    // Pre-increment: the idle animation starts on the 121st tick in state 0, and
                    // never while a script runs.
                    if (++idleCounter > 120 && !ScriptPlayer.scriptRunning) {
                        onCommand((byte) 5);
                    }
                    break;
                }
                // The stance-1 knock-out sets dead on every tick it lasts.
                case 34: {
                    dead = true;
                    break;
                }
                case 2: {
                    // Hit reaction 2 ends in walking toward a held direction, with left winning
                    // when both are held, or in idle.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 4: {
                    // Stance-0 fall death: when the animation ends, dead is set and the lying
                    // state 36 begins.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        dead = true;
                        onCommand((byte) 36);
                    }
                    break;
                }
                case 37: {
                    // Glow dash: moves glowDashSpeed pixels per tick while the speed drops by 1,
                    // giving 15 + 14 + ... + 1 + 0 = 120 pixels over 16 ticks.
                    moveWithinMap(glowDashSpeed * direction, 0);
                    // Without ground under the feet this tick's move is undone, but moveWithinMap has
                    // already clamped x and reported the camera scroll.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        if (direction < 0) {
                            posX += glowDashSpeed;
                        }
                        else {
                            posX -= glowDashSpeed;
                        }
                    }
                    else if (direction < 0) {
                        // Moving left, a walkable tile at the rear-left edge snaps x using
                        // TileMap.nextCellEdge. This is the left-hand counterpart of the
                        // right-edge grid snap.
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                    }
                    else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    glowActive = true;
                    if (glowDashSpeed > 0) {
                        --glowDashSpeed;
                        break;
                    }
                    // The dash is over: the freeze lifts, and the player stands in stance 1's idle
                    // state. Both routes into state 37, the wind-up 42 and the stance-1 key, have
                    // already set stance 1.
                    glowDashSpeed = 15;
                    glowActive = false;
                    Player2.gameFrozen = false;
                    glowSprite = null;
                    onCommand((byte) 25);
                    break;
                }
                case 5: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                    }
                    break;
                }
                case 6: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        // End of the knock-down landing: a drained bar leads to the fall-death
                        // state 4; otherwise the player lies in state 7.
                        if (energy <= 0) {
                            onCommand((byte) 4);
                            break;
                        }
                        onCommand((byte) 7);
                    }
                    break;
                }
                case 7: {
                    // Post-increment: the player lies for 22 ticks before getting up in state 8,
                    // which starts the blink.
                    if (getUpTimer++ > 20) {
                        getUpTimer = 0;
                        onCommand((byte) 8);
                    }
                    break;
                }
                case 8: {
                    // Getting up ends in idle, and the blink keeps running on its own timer in
                    // paint.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                    }
                    break;
                }
                case 9: {
                    // Combo hits 9 to 12 go on to the next hit when one is queued; otherwise they
                    // end in walking or idle, as state 2 does.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (comboQueued) {
                            comboQueued = false;
                            onCommand((byte) 10);
                            break;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 10: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (comboQueued) {
                            comboQueued = false;
                            onCommand((byte) 11);
                            break;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 11: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (comboQueued) {
                            comboQueued = false;
                            onCommand((byte) 12);
                            break;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 12: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (comboQueued) {
                            comboQueued = false;
                            onCommand((byte) 13);
                            break;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 13: {
                    // Frame 5 of the last combo hit shakes the screen and sets
                    // Player3.criticalHit.
                    if (sprite.getFrame() == 5) {
                        Player3.shakeScreen();
                        Player3.criticalHit = true;
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 14: {
                    if (direction < 0) {
                        moveWithinMap(-dashSpeed, 0);
                        setCameraOffset(-dashSpeed, 0);
                    }
                    else {
                        moveWithinMap(dashSpeed, 0);
                        setCameraOffset(dashSpeed, 0);
                    }
                    // From frame 8 the dash slows 12, 8, 4, 0 and then stays at 0. The move above
                    // has already used this tick's speed.
                    if (sprite.getFrame() >= 8 && dashSpeed > 0) {
                        dashSpeed -= 4;
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                        }
                        else {
                            if (leftHeld) {
                                direction = -1;
                            }
                            else {
                                direction = 1;
                            }
                            onCommand((byte) 1);
                        }
                        // A finished dash disarms the double-tap window, so the next tap walks.
                        dashArmed = false;
                        dashWindowTimer = 0;
                        dashSpeed = 12;
                    }
                    // The ground test runs after the end handling, so losing the ground on the
                    // last dash frame still turns into a fall (16).
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 16);
                        break;
                    }
                    if (direction < 0) {
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        break;
                    }
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    break;
                }
                case 1: {
                    // With no ground under the walk, the player goes straight to the falling state
                    // 17, with no rise as in a jump.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 17);
                        break;
                    }
                    if (direction < 0) {
                        moveLeft(walkPace);
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        break;
                    }
                    moveRight(walkPace);
                    // Tile snap: when the tile at the leading edge tests walkable, x moves back so
                    // that edge sits on the 16-pixel grid. Example with halfSize 10 and x 45: the
                    // edge at 55 snaps to 48, so x becomes 38.
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    break;
                }
                case 3: {
                    // Knock-down hop: hopHeight is lowered before each rise, so the player climbs
                    // 7 + 6 + ... + 0 = 28 pixels. It then falls 1, 2, 3 and up to 12 pixels per
                    // tick until landing.
                    switch (arcPhase) {
                        case 0: {
                            if (hopHeight > 0) {
                                --hopHeight;
                                moveWithinMap(0, -hopHeight);
                                break;
                            }
                            ++arcPhase;
                            break;
                        }
                        case 1: {
                            if (hopHeight < 12) {
                                ++hopHeight;
                            }
                            moveWithinMap(0, hopHeight);
                            break;
                        }
                    }
                    // The slide runs against the facing: a player facing left is pushed right by
                    // slideSpeed, with the wall snap on the leading side.
                    if (direction == -1) {
                        moveWithinMap(slideSpeed, 0);
                        if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                        if (posX > MapRenderer.mapPixelWidth) {
                            posX = MapRenderer.mapPixelWidth - 1;
                        }
                    }
                    else if (direction == 1) {
                        moveWithinMap(-slideSpeed, 0);
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        if (posX < 0) {
                            posX = 0;
                        }
                    }
                    // When the tile 2 * halfSize above the feet tests walkable, the rise stops and
                    // the fall begins.
                    if (TileMap.isWalkable(posX, posY - (halfSize << 1))) {
                        arcPhase = 1;
                    }
                    if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                        // Landing snaps y down to the 16-pixel grid (53 becomes 48), resets the
                        // hop and enters the landing state 6.
                        posY = posY / 16 * 16;
                        arcPhase = 0;
                        hopHeight = 8;
                        onCommand((byte) 6);
                    }
                    break;
                }
                case 15: {
                    // Frames 0 and 1 are a crouch with no rise. From frame 2 the player rises 16,
                    // 14, 12, 10, 8, 6 and then 4 pixels per tick.
                    if (sprite.getFrame() > 1) {
                        moveWithinMap(0, -fallSpeed);
                        if (fallSpeed > 4) {
                            fallSpeed -= 2;
                        }
                    }
                    // A ceiling two half-sizes above the player ends the rise and starts the fall.
                    if (TileMap.isWalkable(posX, posY - (halfSize << 1))) {
                        onCommand((byte) 16);
                    }
                    // The drift flags keep a diagonal jump drifting after its key is released;
                    // landing in state 18 clears them.
                    if (leftHeld || driftLeft) {
                        moveWithinMap(-airMoveSpeed, 0);
                    }
                    else if (rightHeld || driftRight) {
                        moveWithinMap(airMoveSpeed, 0);
                    }
                    // The wall snap is skipped where a special tile sits at mid-body height.
                    if (!TileMap.isSpecialTile(posX, posY - halfSize)) {
                        if (direction < 0) {
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                        }
                        else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                    }
                    // If the rise animation ends before reaching a ceiling, the fall begins.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 16);
                    }
                    break;
                }
                case 16: {
                    // The player falls by fallSpeed first, then ground is tested at the new
                    // position.
                    moveWithinMap(0, fallSpeed);
                    // Landing restores fallSpeed and both air jumps and clears airAttackUsed, so
                    // another air attack is allowed.
                    if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                        posY = posY / 16 * 16;
                        fallSpeed = 16;
                        airJumps = 2;
                        // Landing with no direction held plays the landing animation 18; with one
                        // held, the player walks at once.
                        if (!leftHeld && !rightHeld) {
                            onCommand((byte) 18);
                        }
                        else {
                            onCommand((byte) 1);
                        }
                        airAttackUsed = false;
                    }
                    else {
                        if (leftHeld || driftLeft) {
                            moveWithinMap(-airMoveSpeed, 0);
                        }
                        else if (rightHeld || driftRight) {
                            moveWithinMap(airMoveSpeed, 0);
                        }
                        // Fall speed grows by 2 per tick back to 16, for example 4, 6, 8 after an
                        // air attack.
                        if (fallSpeed < 16) {
                            fallSpeed += 2;
                        }
                    }
                    if (!TileMap.isSpecialTile(posX, posY - halfSize)) {
                        if (direction < 0) {
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                        }
                        else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                    }
                    // When the falling animation ends, state 17 continues the same fall but has no
                    // animation-end exit.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 17);
                    }
                    break;
                }
                case 17: {
                    moveWithinMap(0, fallSpeed);
                    if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                        posY = posY / 16 * 16;
                        fallSpeed = 16;
                        airJumps = 2;
                        if (!leftHeld && !rightHeld) {
                            onCommand((byte) 18);
                        }
                        else {
                            onCommand((byte) 1);
                        }
                        airAttackUsed = false;
                    }
                    else {
                        if (leftHeld || driftLeft) {
                            moveWithinMap(-airMoveSpeed, 0);
                        }
                        else if (rightHeld || driftRight) {
                            moveWithinMap(airMoveSpeed, 0);
                        }
                        if (fallSpeed < 16) {
                            fallSpeed += 2;
                        }
                    }
                    if (!TileMap.isSpecialTile(posX, posY - halfSize)) {
                        if (direction < 0) {
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                        }
                        else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                    }
                    break;
                }
                case 35: {
                    if (sprite.getFrame() > 1) {
                        moveWithinMap(0, -fallSpeed);
                        if (fallSpeed > 4) {
                            fallSpeed -= 2;
                        }
                    }
                    if (TileMap.isWalkable(posX, posY - (halfSize << 1))) {
                        onCommand((byte) 16);
                    }
                    if (leftHeld || driftLeft) {
                        moveWithinMap(-airMoveSpeed, 0);
                    }
                    else if (rightHeld || driftRight) {
                        moveWithinMap(airMoveSpeed, 0);
                    }
                    // The slash trail appears at frame 1 unless airJumps is exactly 1 after the
                    // key's decrement. An air jump after a ground jump leaves 0 and shows it; the
                    // first air jump after walking off a ledge leaves 1 and does not.
                    if (airJumps != 1 && sprite.getFrame() == 1) {
                        int facing = 0;
                        if (direction == -1) {
                            facing = 1;
                        }
                        slashEffect.setSequence(facing);
                        slashVisible = true;
                    }
                    if (!TileMap.isSpecialTile(posX, posY - halfSize)) {
                        if (direction < 0) {
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                        }
                        else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 16);
                    }
                    break;
                }
                case 18: {
                    // The end of the landing animation also stops diagonal drift.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        driftLeft = false;
                        driftRight = false;
                        if (!leftHeld && !rightHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 21: {
                    // Frame 14 fires the bullet and the muzzle flash. Frames 15 to 19 push the
                    // player back 8, 7, 6, 5 and 4 pixels against the facing, 30 in all when each
                    // frame lasts one tick.
                    if (sprite.getFrame() == 14) {
                        bulletActive = true;
                        muzzleActive = true;
                        Player3.shakeScreen();
                        Player3.flashScreen();
                    }
                    if (sprite.getFrame() > 14 && sprite.getFrame() < 20) {
                        moveWithinMap(-direction * (23 - sprite.getFrame()), 0);
                    }
                    // The freeze ends with the animation; losing the ground ends it early with a
                    // fall.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        Player2.gameFrozen = false;
                        onCommand((byte) 0);
                    }
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        Player2.gameFrozen = false;
                        onCommand((byte) 16);
                        break;
                    }
                    // The push runs against the facing, so a player facing right tests the
                    // rear-left edge.
                    if (direction > 0) {
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        break;
                    }
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    break;
                }
                case 19: {
                    // Without a queued follow-up, the air attack ends in a slow fall starting at 4
                    // pixels per tick. stopMoving clears the held flags, but drift flags from a
                    // diagonal jump still move the player.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (comboQueued) {
                            comboQueued = false;
                            onCommand((byte) 20);
                            break;
                        }
                        fallSpeed = 4;
                        onCommand((byte) 16);
                        stopMoving();
                    }
                    break;
                }
                case 20: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        fallSpeed = 4;
                        onCommand((byte) 16);
                    }
                    break;
                }
                case 24: {
                    // Stance-1 walking moves walkPace + 3 per tick, and losing the ground enters
                    // the stance-1 fall 33.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 33);
                        break;
                    }
                    if (direction < 0) {
                        moveLeft(walkPace + 3);
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        break;
                    }
                    moveRight(walkPace + 3);
                    if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    break;
                }
                case 23: {
                    // Frames 3 and 7 each spawn an effect at the player with the facing saved on
                    // entry.
                    switch (sprite.getFrame()) {
                        case 3:
                        case 7: {
                            GameCanvas.gameScreen.field.spawnEffect((byte) 30, posX, posY, (byte) 11, effectDirection);
                            break;
                        }
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (!leftHeld && !rightHeld) {
                            stopMoving();
                            onCommand((byte) 0);
                            break;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 22: {
                    // Frame 10 releases the blast that startBlast prepared. The blast then runs in
                    // its own block above, whatever the state, and the player returns to idle
                    // while still frozen.
                    if (sprite.getFrame() == 10) {
                        blastActive = true;
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                    }
                    break;
                }
                case 26: {
                    // Stance-1 hit slide: 6 + 4 + 2 + 0 = 12 pixels against the facing over 4
                    // ticks, then walking or standing in stance 1.
                    if (direction == -1) {
                        moveWithinMap(slideStep, 0);
                        if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                        if (posX > MapRenderer.mapPixelWidth) {
                            posX = MapRenderer.mapPixelWidth - 1;
                        }
                    }
                    else if (direction == 1) {
                        moveWithinMap(-slideStep, 0);
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                        if (posX < 0) {
                            posX = 0;
                        }
                    }
                    if (slideStep > 0) {
                        slideStep -= 2;
                        break;
                    }
                    slideStep = 6;
                    if (!leftHeld && !rightHeld) {
                        onCommand((byte) 25);
                        break;
                    }
                    if (leftHeld) {
                        direction = -1;
                    }
                    else {
                        direction = 1;
                    }
                    onCommand((byte) 24);
                    break;
                }
                case 27: {
                    // Frame 2 fires. Frames 3 to 6 push the player back 5, 4, 3 and 2 pixels, 14
                    // in all when each frame lasts one tick.
                    if (sprite.getFrame() == 2) {
                        bulletActive = true;
                        muzzleActive = true;
                        Player3.shakeScreen();
                        Player3.flashScreen();
                    }
                    if (sprite.getFrame() > 2 && sprite.getFrame() < 7) {
                        moveWithinMap(-direction * (8 - sprite.getFrame()), 0);
                    }
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        onCommand((byte) 33);
                        break;
                    }
                    if (direction > 0) {
                        if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                            posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                        }
                    }
                    else if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                        posX = (posX + halfSize) / 16 * 16 - halfSize;
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 25);
                    }
                    break;
                }
                case 30: {
                    // The guard wind-up 30 leads into 31, which lasts until the key is released.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 31);
                    }
                    break;
                }
                case 31: {
                    if (recoilQueued) {
                        // Recoil from a hit during the guard: 4 + 3 + 2 + 1 + 0 = 10 pixels over 5
                        // ticks, after which recoilDistance returns to 4.
                        moveWithinMap(recoilDistance * -direction, 0);
                        if (recoilDistance > 0) {
                            --recoilDistance;
                        }
                        else {
                            recoilDistance = 4;
                            recoilQueued = false;
                        }
                        if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                            recoilQueued = false;
                            Player2.gameFrozen = false;
                            // Pushed off a ledge, the guard ends in a fall and lifts the freeze.
                            onCommand((byte) 16);
                            break;
                        }
                        if (direction > 0) {
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                            break;
                        }
                        if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                            posX = (posX + halfSize) / 16 * 16 - halfSize;
                        }
                    }
                    break;
                }
                case 32: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        onCommand((byte) 0);
                    }
                    break;
                }
                case 33: {
                    // Stance-1 fall: on landing, y snaps to the grid and fall speed and jumps are
                    // restored, then the player walks or stands in stance 1. airAttackUsed is left
                    // as it is.
                    moveWithinMap(0, fallSpeed);
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        break;
                    }
                    posY = posY / 16 * 16;
                    fallSpeed = 16;
                    airJumps = 2;
                    if (!leftHeld && !rightHeld) {
                        onCommand((byte) 25);
                        break;
                    }
                    onCommand((byte) 24);
                    break;
                }
                case 28: {
                    // During the stance change the player falls if there is no ground, and
                    // otherwise is held on the grid with fall speed and jumps restored.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        moveWithinMap(0, fallSpeed);
                    }
                    else {
                        posY = posY / 16 * 16;
                        fallSpeed = 16;
                        airJumps = 2;
                    }
                    // Held keys keep the player drifting during the stance change. Once a key has
                    // been released (releasePending), drifting stops after frame 27, or frame 19 in
                    // state 29.
                    if (sprite.getFrame() <= 27 || !releasePending) {
                        if (rightHeld) {
                            moveRight(walkPace - 2);
                            if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                                posX = (posX + halfSize) / 16 * 16 - halfSize;
                            }
                            if (posX > MapRenderer.mapPixelWidth) {
                                posX = MapRenderer.mapPixelWidth - 1;
                            }
                        }
                        else if (leftHeld) {
                            moveLeft(walkPace - 2);
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                            if (posX < 0) {
                                posX = 0;
                            }
                        }
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        // A release recorded during the animation now clears both held flags.
                        if (releasePending) {
                            rightHeld = false;
                            leftHeld = false;
                            releasePending = false;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 25);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 24);
                    }
                    break;
                }
                case 29: {
                    // Same as state 28, except that the drift cut-off is frame 19 and it ends in
                    // the stance-0 states 0 or 1.
                    if (!TileMap.isWalkable(posX, posY) && !TileMap.isSpecialTile(posX, posY)) {
                        moveWithinMap(0, fallSpeed);
                    }
                    else {
                        posY = posY / 16 * 16;
                        fallSpeed = 16;
                        airJumps = 2;
                    }
                    if (sprite.getFrame() <= 19 || !releasePending) {
                        if (rightHeld) {
                            moveRight(walkPace - 2);
                            if (TileMap.isWalkable(posX + halfSize, posY - halfSize)) {
                                posX = (posX + halfSize) / 16 * 16 - halfSize;
                            }
                            if (posX > MapRenderer.mapPixelWidth) {
                                posX = MapRenderer.mapPixelWidth - 1;
                            }
                        }
                        else if (leftHeld) {
                            moveLeft(walkPace - 2);
                            if (TileMap.isWalkable(posX - halfSize, posY - halfSize)) {
                                posX = TileMap.nextCellEdge(posX - halfSize) + halfSize;
                            }
                            if (posX < 0) {
                                posX = 0;
                            }
                        }
                    }
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        if (releasePending) {
                            rightHeld = false;
                            leftHeld = false;
                            releasePending = false;
                        }
                        if (!rightHeld && !leftHeld) {
                            onCommand((byte) 0);
                            break;
                        }
                        if (leftHeld) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                        onCommand((byte) 1);
                    }
                    break;
                }
                case 38: {
                    // Holds the scripted blast on its last frames by rewinding to frame 17
                    // whenever paint reaches the end.
                    if (blastSprite.getFrame() >= blastSprite.getFrameCount() - 1) {
                        blastSprite.setFrame(17);
                    }
                    break;
                }
                case 39: {
                    // After sequence 2 finishes, sequence 4 travels right 12 pixels per tick until
                    // blastX passes 350 world pixels. The sprite is then dropped and the player
                    // idles.
                    if (blastSprite.getSequence() == 2 && blastSprite.getFrame() >= blastSprite.getFrameCount() - 1) {
                        blastSprite.setSequence(4);
                    }
                    if (blastSprite.getSequence() == 4) {
                        blastX += 12;
                        if (blastX > 350) {
                            blastSpriteShown = false;
                            blastSprite = null;
                            onCommand((byte) 0);
                        }
                    }
                    break;
                }
                case 40: {
                    // Spawns an NPC 30 pixels to the left and enters state 38 on the same tick.
                    GameField.spawnCopNpc((byte) -22, posX - 30, posY);
                    onCommand((byte) 38);
                    break;
                }
                case 42: {
                    // Wind-ups: 42 leads to the glow dash 37, and 43 to the blast throw 22.
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        ShopPanel.setStarfield(true);
                        onCommand((byte) 37);
                    }
                    break;
                }
                case 43: {
                    if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                        ShopPanel.setStarfield(true);
                        onCommand((byte) 22);
                    }
                    break;
                }
            }
            // The body sprite takes the final position and advances one frame after the state
            // logic.
            sprite.setPosition(posX, posY);
            sprite.nextFrame();
            if (dashArmed) {
                ++dashWindowTimer;
                if (dashWindowTimer > 5) {
                    dashWindowTimer = 0;
                    dashArmed = false;
                }
            }
            // Below the map bottom, stance 0 enters the fall-death 4 and stance 1 the knock-out
            // 34.
            if (posY > MapRenderer.mapPixelHeight) {
                switch (stance) {
                    case 0: {
                        onCommand((byte) 4);
                        break;
                    }
                    case 1: {
                        onCommand((byte) 34);
                        break;
                    }
                }
            }
            // Post-increment: the warning clears on the 22nd tick after it was raised.
            if (Player2.lowEnergyWarning && warningTimer++ > 20) {
                Player2.lowEnergyWarning = false;
                warningTimer = 0;
            }
        }
    }

    // touch zones of the on-screen buttons, mapped to key codes
    public final void onPointerPress(final int x, final int y) {
        // Each zone is tested on its own, so a touch inside several zones sends each of their
        // keys, in this order. gameFrozen is checked here as well as in onKey.
        if (Player2.gameFrozen) {
            return;
        }
        if (MathUtil.contains(x, y, 80, 110, 80, 105)) {
            onKey(Canvas.KEY_NUM5);
        }
        if (MathUtil.contains(x, y, 15, 110, 50, 100)) {
            onKey(-3);
        }
        if (MathUtil.contains(x, y, 180, 110, 50, 100)) {
            onKey(-4);
        }
        if (MathUtil.contains(x, y, 10, 40, 55, 60)) {
            onKey(Canvas.KEY_NUM1);
        }
        if (MathUtil.contains(x, y, 175, 40, 60, 60)) {
            onKey(Canvas.KEY_NUM3);
        }
        if (MathUtil.contains(x, y, 70, 40, 100, 60)) {
            onKey(-1);
        }
        if (MathUtil.contains(x, y, 60, 220, 120, 40)) {
            onKey(-2);
        }
        if (MathUtil.contains(x, y, 197, 279, 30, 15)) {
            onKey(Canvas.KEY_STAR);
        }
        if (MathUtil.contains(x, y, 204, 299, 30, 15)) {
            onKey(Canvas.KEY_POUND);
        }
        if (MathUtil.contains(x, y, 0, 257, 46, 16)) {
            onKey(-6);
        }
        if (MathUtil.contains(x, y, 195, 257, 46, 16)) {
            onKey(-7);
        }
    }

    /**
     * Maps a touch release to key releases. The star, pound, -6 and -7 zones send none.
     */
    public final void onPointerRelease(final int x, final int y) {
        if (Player2.gameFrozen) {
            return;
        }
        pendingInteract = false;
        // The zones for KEY_NUM5 and -1 differ from those used on press; a release outside them sends no
        // key release.
        if (MathUtil.contains(x, y, 80, 130, 80, 85)) {
            onKeyRelease(Canvas.KEY_NUM5);
        }
        if (MathUtil.contains(x, y, 15, 110, 50, 100)) {
            onKeyRelease(-3);
        }
        if (MathUtil.contains(x, y, 180, 110, 50, 100)) {
            onKeyRelease(-4);
        }
        if (MathUtil.contains(x, y, 60, 40, 120, 60)) {
            onKeyRelease(-1);
        }
        if (MathUtil.contains(x, y, 60, 220, 120, 40)) {
            onKeyRelease(-2);
        }
        if (MathUtil.contains(x, y, 10, 40, 55, 60)) {
            onKeyRelease(Canvas.KEY_NUM1);
        }
        if (MathUtil.contains(x, y, 175, 40, 60, 60)) {
            onKeyRelease(Canvas.KEY_NUM3);
        }
    }

    /**
     * Respawns at the map's start point. It starts the blink, sets disabled, resets the camera and
     * position, enters the current stance's idle state and refills energy and rage. On stage 1 the
     * camera starts at -100 and x at 110, inside the 100-pixel floor of moveLeft. dead is not
     * cleared here; revive clears it.
     */
    public final void restart() {
        flashing = true;
        disabled = true;
        if (MapRenderer.level == 1) {
            MapRenderer.cameraX = -100;
        }
        else {
            MapRenderer.cameraX = 0;
        }
        setPosition(MapRenderer.playerX, MapRenderer.playerY);
        if (MapRenderer.level == 1) {
            posX = 110;
        }
        switch (stance) {
            case 0: {
                onCommand((byte) 0);
                break;
            }
            case 1: {
                onCommand((byte) 25);
                break;
            }
        }
        resetJump();
        energy = maxEnergy;
        rage = maxRage;
    }
}

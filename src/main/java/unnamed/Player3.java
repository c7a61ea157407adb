package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen shake and hit feedback, shared by the map and every actor: both are drawn at the camera
 * plus offsetX and offsetY. A hit starts a shake with shakeScreen and a flash with flashScreen; a
 * strong hit then raises criticalHit, which doubles the shake and shows the flash. The hero's
 * special attacks show a cut-in (ShopPanel.setStarfield) that stops every actor while it runs.
 */
public final class Player3 {
    public static int offsetX;
    public static int offsetY;
    public static boolean battleStopped;
    public static boolean criticalHit;
    /** The cut-in band ShopPanel draws, with its portrait sliding in from avatarBaseX. */
    public static boolean starfieldOn;
    public static final int avatarBaseX = -100;
    public static int avatarOffset;
    /** The shake strength by phase: 1 a boss charging, 3 its impact, 4 one descending, else 2. */
    private static final int[] amplitudes = { 3, 1, 3, 8, 1 };
    private static int phase = 2;
    private static int shakeTimer;
    private static int flashTimer;
    private static int cutInTimer;

    public static void shakeScreen() {
        shakeTimer = 6;
        criticalHit = false;
    }

    public static void flashScreen() {
        flashTimer = 2;
    }

    public static void setPhase(int newPhase) {
        phase = newPhase;
    }

    /** Runs once a tick before the actors move. */
    public static void updateBattle() {
        if (starfieldOn) {
            battleStopped = true;
            if (avatarOffset < 140) {
                avatarOffset += 20;
            }
            if (++cutInTimer > 20) {
                starfieldOn = false;
            }
        } else {
            battleStopped = false;
            cutInTimer = 0;
            avatarOffset = 0;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
            int amplitude = amplitudes[phase] * (criticalHit ? 2 : 1);
            offsetX = (shakeTimer % 2 == 0 ? amplitude : -amplitude);
            offsetY = MathUtil.randomRange(-amplitude, amplitude + 1);
        } else {
            offsetX = 0;
            offsetY = 0;
            criticalHit = false;
        }
    }

    /** A strong hit's flash, drawn over the actors. */
    public static void paintBattle(Graphics g) {
        if (flashTimer > 0) {
            flashTimer--;
            if (criticalHit) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            }
        }
    }

    /** Clears every effect, when a level is left or loaded. */
    public static void reset() {
        offsetX = 0;
        offsetY = 0;
        shakeTimer = 0;
        flashTimer = 0;
        criticalHit = false;
        starfieldOn = false;
        battleStopped = false;
        phase = 2;
    }

    /** The level is loaded and play begins: nothing holds the actors. */
    public static void start() {
        battleStopped = false;
        cutInTimer = 0;
    }
}

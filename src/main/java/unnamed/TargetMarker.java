/*
 * Marker actor that plays an approach animation while the player's sprite overlaps it, draws a
 * bobbing mark above itself, and opens the shop panel when the player interacts nearby. update()
 * moves through states 0→1→2 while overlapping and 2→3→0 after the player leaves, and each
 * animated state advances on its sequence's last frame. setPlayer() must be called before
 * update(), which reads player.sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 接触触发的标记：玩家靠近时播放提示动画，并可打开面板
 */
public final class TargetMarker extends GameObject {

    /* ---- 状态 ---- */
    private byte state = 0;
    /**
     * Copy of GameField's shared mark sprite, shown with sequence 1 above the marker.
     */
    private Sprite markerSprite;
    /**
     * Together with bobOffset, this moves the mark one pixel per update between -3 and 3, flipping
     * direction once it passes ±2.
     */
    private boolean bobDown;
    private int bobOffset;

    /* ---- 关联 ---- */
    private Player2 player;

    /**
     * The id argument is not used; the id is always -2. The marker starts in state 0 with direction -1.
     */
    public TargetMarker(int type, int id, int x, int y) {
        super(type, -2, x, y);
        sprite = new Sprite(SpriteCache.getNpc1Path(), SpriteCache.getNpc1Image());
        sprite.setPosition(x, y);

        markerSprite = new Sprite(GameField.markSprite);
        markerSprite.setSequence(1);

        direction = -1;
        onCommand((byte) 0);
    } // end TargetMarker()

    public final void setPlayer(Player2 player) {
        this.player = player;
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!visible) return;
        if (sprite != null) {
            sprite.paint(g, posX + offsetX, posY + offsetY);
            // The mark is drawn 65 px above the marker, plus the bob offset.
            markerSprite.paint(g, posX + offsetX, posY + offsetY - 65 + bobOffset);
            markerSprite.nextFrame();
        }
    } // end paint()

    /**
     * States 0 to 3 select sequences 0 to 3; any other value is stored but leaves the sequence
     * unchanged.
     */
    public final void onCommand(byte state) {
        if (sprite == null) return;
        this.state = state;
        switch (state) {
            case 0:
                sprite.setSequence(0);
                break;
            case 1:
                sprite.setSequence(1);
                break;
            case 2:
                sprite.setSequence(2);
                break;
            case 3:
                sprite.setSequence(3);
                break;
        }
    } // end onCommand()

    private static boolean overlaps(Sprite a, Sprite b) {
        return a.collidesWith(b, 0, 0, 1);
    } // end overlaps()

    public final void update() {
        if (!visible) return;
        if (sprite == null) return;
        if (overlaps(player.sprite, sprite)) {
            // nearMarker is rewritten on every update, so it tracks the current overlap.
            player.nearMarker = true;
            switch (state) {
                case 0:
                    onCommand((byte) 1);
                    break;
            }
        } else {
            player.nearMarker = false;
            switch (state) {
                case 2:
                    onCommand((byte) 3);
                    break;
            }
        }
        // 上下晃动动画
        if (bobDown) {
            bobOffset--;
            if (bobOffset < -2) bobDown = false;
        } else {
            bobOffset++;
            if (bobOffset > 2) bobDown = true;
        }
        sprite.setPosition(posX, posY);
        sprite.nextFrame();
        if (sprite == null) return;
        // State 1 ends in state 2, which holds while the player stays; state 3 ends back in idle
        // state 0.
        switch (state) {
            case 1:
                if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                    onCommand((byte) 2);
                }
                break;
            case 3:
                if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                    onCommand((byte) 0);
                }
                break;
        }
        // A pending interaction is consumed only while the sprites overlap; otherwise it stays
        // pending.
        if (overlaps(player.sprite, sprite) && player.pendingInteract) {
            ShopPanel.panelOpen = true;
            player.pendingInteract = false;
        }
    } // end update()

} // end TargetMarker

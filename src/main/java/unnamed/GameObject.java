/*
 * Supplies the state and empty hooks that scene objects share. ActorList holds these objects, and
 * BattleScene overrides update, paint, onCommand and animate while reading posX, posY, visible,
 * sprite and groupId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for scene objects. Every hook is a no-op to override. New objects start visible, with direction
 * 1 and halfSize 6.
 */
public class GameObject {
    public int typeId;
    /**
     * Actors with equal groupId are removed together in BattleScene's phase 7.
     */
    public int groupId;
    public int posX;
    public int posY;
    public int hitPoints;
    public int direction;
    public int attackDamage;
    /**
     * BattleScene.update returns at once while this is false.
     */
    public boolean visible;
    /**
     * BattleScene uses it for its bomb, and update skips its work while it is null.
     */
    public Sprite sprite;
    public byte halfSize;

    public GameObject(final int typeId, final int groupId, final int posX, final int posY) {
        this.direction = 1;
        this.visible = true;
        this.halfSize = 6;
        this.typeId = typeId;
        this.groupId = groupId;
        this.posX = posX;
        this.posY = posY;
    }

    public void update() {
    }

    public void paint(final Graphics g, final int xOffset, final int yOffset) {
    }

    public void paintEffect(final Graphics g, final int xOffset, final int yOffset) {
    }

    public void paintShadow(final Graphics g, final int xOffset, final int yOffset) {
    }

    public void paintHud(final Graphics g) {
    }

    public void onPointerRelease(final int x, final int y) {
    }

    public void onPointerPress(final int dx, final int dy) {
    }

    public void onCommand(final byte cmd) {
    }

    public void onKey(final int keyCode) {
    }

    public void onKeyRelease(final int keyCode) {
    }

    public void animate() {
    }
}

/*
 * Scripted NPC that stays on its starting sprite sequence until onCommand sets state 0. It then
 * walks right to x 140, plays sequence 4 once, and settles on sequence 0 in state 2. update must
 * run each frame to advance both the sprite and this script; paint only draws at the stored
 * position plus the given offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CopNpc extends GameObject {
    private int state = -1;

    /**
     * The groupId argument is ignored; the object always gets group -22.
     */
    public CopNpc(int typeId, int groupId, int x, int y) {
        super(typeId, -22, x, y);
        this.sprite = new Sprite("/spritex/npcop.sprite", "/spritex/npcop.png");
        this.sprite.setSequence(6);
        this.sprite.setPosition(x, y);
    }

    public final void paint(Graphics g, int x, int y) {
        if (!this.visible) {
            return;
        }

        if (this.sprite != null) {
            this.sprite.paint(g, this.posX + x, this.posY + y);
        }
    }

    public final void onCommand(byte command) {
        this.state = command;
    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX, this.posY);
            this.sprite.nextFrame();
            if (this.sprite != null) {
                switch (this.state) {
                    case 0: {
                        // Moves 8 pixels per update: starting from x 100, it reaches 140 after
                        // five updates and switches state on the sixth.
                        if (this.posX < 140) {
                            this.posX += 8;
                        } else {
                            this.state = 1;
                            this.sprite.setSequence(4);
                        }
                        return;
                    }
                    case 1: {
                        // Waits for the last frame of sequence 4, then falls into default and
                        // returns.
                        if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                            this.sprite.setSequence(0);
                            this.state = 2;
                        }
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }
}

/*
 * Runs several short-lived actors that are told apart by the public type field: a homing orb with
 * a trail (1), two bobbing pickups (3 and 4), horizontal shots (11 and 12), falling bombs (13 to
 * 15) and a one-shot explosion (16). type, setState and setTarget are independent. type drives
 * paintEffect and animate, setState switches on its own argument to build the sprites, and animate
 * reads target on every call, including in the pickup test at its end. In each frame, update
 * advances the sprite and copies the position into it, animate moves the actor and resolves hits,
 * and paintEffect draws it, because paint draws nothing. Actors leave the game by group id through
 * ActorList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class Enemy extends GameObject {
    private Player2 target;
    private int speed;
    /**
     * -1 matches no case, so until type is set, paintEffect draws nothing and animate ends without
     * effect.
     */
    public byte type = -1;
    public Sprite boomSprite;
    /**
     * While false, nothing is drawn; only the pickups toggle it, to flash before they expire.
     */
    private boolean blink = true;
    private Image[] trailImages;
    /**
     * trail[0] is the newest point and trail[2] the oldest; each homing step shifts them.
     */
    private int[][] trail = new int[3][2]; // x and y of each trail point
    /**
     * Starts at 10, but the default branch of setState (which kinds 3 and 4 reach) sets it to 0,
     * so pickups bob around their spawn height.
     */
    private int wobble = 10;
    /**
     * Set once a bomb meets an actor, the target or the map, and never cleared; from then on the
     * bomb only plays boomSprite.
     */
    private boolean hit = false;
    private boolean wobbleDown;
    /**
     * Frames the orb waits before homing: counting 10 down to -1 gives 11 idle frames.
     */
    private int delay = 10;
    /**
     * Number of animate calls a pickup has lived through.
     */
    private int age;

    public Enemy(int typeId, int groupId, int posX, int posY) {
        super(typeId, groupId, posX, posY);
    }

    public final void setState(int kind) {
        // Kinds without a case keep sprite null, which makes update skip them.
        sprite = null;

        switch (kind) {
            case 1:
                trailImages = SpriteCache.getTrailImages();
                // Random jitter, so orbs spawned at one point spread apart.
                this.posX += MathUtil.randomRange(-10, 11);
                this.posY += MathUtil.randomRange(-12, 1);

                // All trail points start at the current position
                trail[0][0] = this.posX; trail[0][1] = this.posY;
                trail[1][0] = trail[0][0]; trail[1][1] = trail[0][1];
                trail[2][0] = trail[1][0]; trail[2][1] = trail[1][1];
                break;
            case 11:
            case 12:
                // Both shot kinds share the bullet sprite; they differ only in animate.
                sprite = new Sprite("/spritex/bullet.sprite", SpriteCache.getBulletImage());
                sprite.setPosition(this.posX, this.posY);
                break;
            case 13:
            case 14:
                sprite = new Sprite("/spritex/bullet.sprite", SpriteCache.getBulletImage());
                sprite.setPosition(this.posX, this.posY);
                // Bombs also get an explosion sprite, placed at the spawn point and left there
                // until a hit moves it.
                boomSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
                boomSprite.setPosition(this.posX, this.posY);
                break;
            case 15:
                sprite = new Sprite("/spritex/en_boom.sprite", SpriteCache.getEnBoomImage());
                sprite.setPosition(this.posX, this.posY);
                boomSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
                boomSprite.setPosition(this.posX, this.posY);
                break;
            case 16:
                // Kind 16 is only an explosion; animate removes it after its last frame.
                sprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
                sprite.setPosition(this.posX, this.posY);
                break;
            default:
                // A wobble of 0 starts the bobbing cycle at rest; see animate cases 3 and 4.
                wobble = 0;
                break;
        }
    }

    public final void setTarget(Player2 target) {
        this.target = target;
    }

    @Override
    public final void paint(Graphics g, int cameraX, int cameraY) {
    }

    public final void paintEffect(Graphics g, int cameraX, int cameraY) {
        if (!blink) return;

        switch (type) {
            case 1:
                // If the first trail image is missing, the whole trail is skipped.
                if (trailImages[0] != null) {
                    // Draw the trail from the oldest point to the newest
                    for (int j = trailImages.length - 1; j >= 0; j--) {
                        // Each trail image is centred 15 px above its stored point.
                        g.drawImage(trailImages[j],
                                cameraX + trail[j][0],
                                cameraY + trail[j][1] - 15,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 3:
                // Pickups draw HUD item images 0 and 1, anchored bottom-centre so they stand on
                // their position.
                g.drawImage(GameCanvas.gameScreen.hud.itemImages[0], cameraX + posX, cameraY + posY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 4:
                g.drawImage(GameCanvas.gameScreen.hud.itemImages[1], cameraX + posX, cameraY + posY, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 11:
            case 12:
                if (sprite != null && blink) {
                    sprite.paint(g, cameraX + posX, cameraY + posY);
                }
                break;
            case 13:
            case 14:
            case 15:
                // The bullet sprite is drawn until the hit; after it, the explosion takes its
                // place.
                if (sprite != null && blink && !hit) {
                    sprite.paint(g, cameraX + posX, cameraY + posY);
                } else if (hit) {
                    boomSprite.paint(g, cameraX + posX, cameraY + posY);
                }
                break;
            case 16:
                if (sprite != null) {
                    sprite.paint(g, cameraX + posX, cameraY + posY);
                }
                break;
            default:
                break;
        }
    }

    public final void update() {
        if (!visible) return;

        // Only the animation frame and the sprite position change here; all movement happens in
        // animate.
        if (sprite != null) {
            sprite.nextFrame();
            sprite.setPosition(posX, posY);
        }
    }

    /**
     * Applies one frame of per-type behaviour, then runs the pickup test. target must be set
     * first, because that final test reads it for every type.
     */
    public final void animate() {

        switch (type) {
            case 1:
                // delay counts down first; homing begins once it drops below zero.
                if (delay < 0) {
                    // speed climbs by 1 per frame, up to 15, while the target is offset
                    // horizontally. direction records it.
                    if (posX > target.posX) {
                        direction = -1;
                        if (posX < target.posX) {
                            speed = 1;
                        } else {
                            if (speed < 15) {
                                speed++;
                            }
                        }
                    } else if (posX < target.posX) {
                        direction = 1;
                        if (posX > target.posX) {
                            speed = 1;
                        } else {
                            if (speed < 15) {
                                speed++;
                            }
                        }
                    }

                    // Move towards the target by `speed` pixels along the connecting line; on the
                    // target itself (distance 0) the step is 0.
                    long distance = Math.max(1, MathUtil.sqrt((long) ((posX - target.posX) * (posX - target.posX)
                            + (posY - target.posY) * (posY - target.posY))));

                    // Example: an offset of (30, 40) gives distance 50, and with speed 5, dx =
                    // 5*-30/50 = -3 and dy = -4, a 5 px step toward the target. Integer division
                    // truncates toward zero, so small steps can round an axis to 0.
                    long dx = speed * -(posX - target.posX) / distance;
                    long dy = speed * -(posY - target.posY) / distance;

                    posX += dx;
                    posY += dy;
                    // Older points move back before the new position is stored, so the trail holds
                    // the last three positions, newest first.
                    trail[2][0] = trail[1][0]; trail[2][1] = trail[1][1];
                    trail[1][0] = trail[0][0]; trail[1][1] = trail[0][1];
                    trail[0][0] = posX;
                    trail[0][1] = posY;
                } else {
                    delay--;
                }
                break;
            case 3:
                // wobble walks between -2 and 2 and is added to posY. Starting from 0, the offsets
                // run -1, -2, -1, 0, 1, 2, 1, 0 and repeat; they sum to 0, so the pickup returns
                // to its height every 8 frames.
                if (wobbleDown) {
                    wobble++;
                    if (wobble > 1) {
                        wobbleDown = false;
                    }
                } else {
                    wobble--;
                    if (wobble < -1) {
                        wobbleDown = true;
                    }
                }
                posY += wobble;

                // age is compared before it increments, so removal happens on the call where age
                // was 151, the 152nd call.
                if (age++ > 150) {
                    visible = false;
                    removeActor(groupId);
                }

                // From age 121, blink flips on every third frameCounter tick, so the pickup
                // flashes for roughly its last 30 frames.
                if (age > 120) {
                    if (MathUtil.frameCounter % 3 == 0) {
                        blink = !blink;
                    }
                }
                break;
            case 4:
                if (wobbleDown) {
                    wobble++;
                    if (wobble > 1) {
                        wobbleDown = false;
                    }
                } else {
                    wobble--;
                    if (wobble < -1) {
                        wobbleDown = true;
                    }
                }
                // Same bobbing and expiry as type 3.
                posY += wobble;

                if (age++ > 150) {
                    visible = false;
                    removeActor(groupId);
                }

                if (age > 120) {
                    if (MathUtil.frameCounter % 3 == 0) {
                        blink = !blink;
                    }
                }
                break;
            case 11:
                posX += direction * 10;
                // sprite.getX() plus the camera gives the screen x; more than 20 px past either
                // edge removes every actor with this groupId.
                if (sprite.getX() + MapRenderer.cameraX < -20 || sprite.getX() + MapRenderer.cameraX > ScreenConfig.screenWidth + 20) {
                    for (int k = 0; k < ActorList.actors.size(); k++) {
                        GameObject obj = (GameObject) ActorList.actors.elementAt(k);
                        if (groupId == obj.groupId) {
                            // k-- revisits the slot the next element moved into.
                            ActorList.actors.removeElementAt(k--);
                        }
                    }
                }
                break;
            case 12:
                // Type 12 calls takeLightHit(3) on contact and removes itself.
                if (collides(sprite, target.sprite)) {
                    target.takeLightHit(3);
                    removeActor(groupId);
                }

                // direction << 3 equals direction * 8, negative values included, so the shot moves
                // 8 px per frame either way.
                posX += direction << 3;
                if (sprite.getX() + MapRenderer.cameraX < -20 || sprite.getX() + MapRenderer.cameraX > ScreenConfig.screenWidth + 20) {
                    for (int k = 0; k < ActorList.actors.size(); k++) {
                        GameObject obj = (GameObject) ActorList.actors.elementAt(k);
                        if (groupId == obj.groupId) {
                            ActorList.actors.removeElementAt(k--);
                        }
                    }
                }
                break;
            case 13:
                boolean bomb_hit_tag = false;

                // Collision with any other actor
                for (int k = 0; k < ActorList.actors.size(); k++) {
                    GameObject obj = (GameObject) ActorList.actors.elementAt(k);
                    // Actors of typeId 0 and 30 are ignored; the first overlap with any other
                    // actor ends the scan.
                    if (obj.typeId != 30 && obj.typeId != 0 && collides(sprite, obj.sprite)) {
                        bomb_hit_tag = true;
                        break;
                    }
                }

                if (bomb_hit_tag) hit = true;

                // Collision with the map
                if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                    hit = true;
                }

                if (!hit) {
                    // Falls in an arc: direction*2 px sideways and 8 px down per frame.
                    posX += direction << 1;
                    posY += 8;
                } else {
                    // Play the explosion, then remove this actor
                    boomSprite.nextFrame();
                    // The explosion sits 10 px below the impact point, and removal waits for its
                    // last frame.
                    boomSprite.setPosition(posX, posY + 10);
                    if (boomSprite.getFrame() >= boomSprite.getFrameCount() - 1) {
                        removeActor(groupId);
                    }
                }
                break;
            case 14:
                // Until the hit, boomSprite stays at its spawn point, so this test uses that spot.
                // takeHeavyHit(10) is applied every frame the two overlap.
                if (collides(boomSprite, target.sprite)) {
                    target.takeHeavyHit(10);
                }

                // Touching the target's own sprite also sets off the explosion.
                if (collides(sprite, target.sprite)) {
                    hit = true;
                }

                // Collision with the map
                if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                    hit = true;
                }

                if (!hit) {
                    posX += direction << 1;
                    posY += 8;
                } else {
                    // Play the explosion, then remove this actor
                    boomSprite.nextFrame();
                    boomSprite.setPosition(posX, posY + 10);
                    if (boomSprite.getFrame() >= boomSprite.getFrameCount() - 1) {
                        removeActor(groupId);
                    }
                }
                break;
            case 15:
                // Works like type 14, but deals 20 damage on each overlapping frame and falls
                // straight down.
                if (collides(boomSprite, target.sprite)) {
                    target.takeHeavyHit(20);
                }

                if (collides(sprite, target.sprite)) {
                    hit = true;
                }

                // Collision with the map
                if (TileMap.isWalkable(posX, posY) || TileMap.isSpecialTile(posX, posY)) {
                    hit = true;
                }

                if (!hit) {
                    posY += 8; // Only moves down
                } else {
                    boomSprite.nextFrame();
                    boomSprite.setPosition(posX, posY + 10);
                    if (boomSprite.getFrame() >= boomSprite.getFrameCount() - 1) {
                        removeActor(groupId);
                    }
                }
                break;
            case 16:
                // Frames advance only in update, so this removal depends on update running as
                // well.
                if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                    removeActor(groupId);
                }
                break;
            default:
                break;
        }

        // Pickup when the target is close enough
        if (MathUtil.contains(posX, posY, target.posX - 15, target.posY - 15, 30, 30)) {
            // The pickup box is 30 by 30 and centred on the target. Types 1 and 4 fall through to
            // the shared removal below, type 3 removes itself inside its case, and every other
            // type returns, so shots and bombs are never collected here.
            switch (type) {
                case 1:
                    // Each orb collected adds 5 energy.
                    ShopPanel.addEnergy(5);
                    break;
                case 3:
                    // The potion count stops at 99, but the pickup is consumed either way.
                    if (Config.potionCounts[0][0] < 99) {
                        Config.potionCounts[0][0]++;
                    }
                    visible = false;
                    removeActor(groupId);
                    return;
                case 4:
                    if (Config.potionCounts[1][0] < 99) {
                        Config.potionCounts[1][0]++;
                    }
                    break;
                default:
                    return;
            }
            visible = false;
            removeActor(groupId);
        }
    }

    private static boolean collides(Sprite s1, Sprite s2) {
        // Every collision test in this class passes the same fixed extra arguments to
        // Sprite.collidesWith.
        return s1.collidesWith(s2, 0, 1, 1);
    }

    // Removes every actor with the given group id
    private static void removeActor(int groupId) {
        // Uses the same k-- walk as above. Any exception during the walk is caught, so the frame
        // carries on.
        try {
            for (int k = 0; k < ActorList.actors.size(); k++) {
                GameObject obj = (GameObject) ActorList.actors.elementAt(k);
                if (groupId == obj.groupId) {
                    ActorList.actors.removeElementAt(k--);
                }
            }
        } catch (Exception e) {
            String message = "删除角色出错";
        }
    }
}

/*
 * Builds the actors of the current map from MapRenderer's spawn table, keeps the camera following
 * one focus actor, and drives drawing, updating and input for everything in ActorList. rebuild()
 * reuses or creates the hero and places it beside the exit of the level just left, then spawns one
 * actor per table row; update() runs the battle step, updates nearby actors, switches level when
 * the hero stands on an exit tile, and scrolls the camera. The constructor must run before any
 * TargetMarker is built, because each marker copies the static markSprite. Camera scrolling works
 * in two modes: mode 0 follows the focus, while mode 1 (started by beginDrag) moves toward a drag
 * target until isSettled() reports both axes settled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * 游戏场景：管理角色、相机、事件发射
 */
public final class GameField {

    /* ---- 主角 ---- */
    public Player2 hero;

    /* ---- 相机跟随 ---- */
    private GameObject focus;
    /**
     * Copy of the focus actor's map position, refreshed by bindFocus() and again at each update().
     */
    public int focusX;
    public int focusY;

    /* ---- 焦点相对屏幕的坐标 ---- */
    private int relX;
    /**
     * Focus position on screen, which update() recomputes as map position plus camera offset and
     * compares with the screen centre to pick a scroll direction.
     */
    private int relY;

    /* ---- 静态标志位 ---- */
    public static boolean blocking = false;

    /* ---- 场景 ID 生成器 ---- */
    private static int nextId = 0;

    /* ---- 地图数据 ---- */
    private int[][] spawnTable;

    /**
     * Shared mark sprite, created in the constructor; TargetMarker copies it, so a GameField must
     * exist before any marker is built.
     */
    public static Sprite markSprite;

    /* ---- 相机微调 ---- */
    public static int stepX = 0;
    /**
     * Per-frame scroll steps for mode 0; update() zeroes them after use, so the next frame falls
     * back to the defaults of 10 and 9 unless they are set in between.
     */
    public static int stepY = 0;
    /**
     * 0 makes the camera follow the focus; 1 moves it toward the drag target set by beginDrag().
     */
    public int mode = 0;
    /**
     * Set when a mode 1 axis reaches the centre or when a scroll hits a map edge; isSettled()
     * needs both.
     */
    private static boolean xSettled = false;
    private static boolean ySettled = false;
    /**
     * The anchor and drag fields hold the drag target in screen coordinates; dragBy() shifts them
     * against each scroll so the target approaches the centre.
     */
    private int anchorX;
    private int anchorY;
    private int dragX;
    private int dragY;

    /**
     * markSprite is assigned before rebuild() because rebuild can spawn TargetMarkers (kind -2),
     * which copy it.
     */
    public GameField() {
        markSprite = new Sprite("/spritex/fuhao.sprite", "/spritex/fuhao.png");
        rebuild();
    }

    /* ================================================================ */
    /*  构建场景                                                         */
    /* ================================================================ */

    public final void rebuild() {
        // Each row is read as [kind, x, y] by the spawn loop below.
        spawnTable = MapRenderer.getSpawnPoints();
        // Ids for numbered monsters, Boss4 and effects restart at 0 for each map.
        nextId = 0;

        // These spawn coordinates are used only when the hero is created; an existing hero is
        // placed by the branches below.
        int spawnX = MapRenderer.playerX;
        int spawnY = MapRenderer.playerY;

        // The hero gets typeId 0, so the first loop in paint() skips it and draws it separately
        // after the other actors.
        if (hero == null) {
            hero = new Player2(0, -1, spawnX, spawnY);
            ActorList.add(hero);
        } else {
            // Stance 1 receives command 25 and stance 0 receives command 0; any other stance gets
            // no command before the reset.
            switch (hero.stance) {
                case 1:
                    hero.onCommand((byte) 25);
                    break;
                case 0:
                    hero.onCommand((byte) 0);
                    break;
            }
            hero.stopMoving();
            hero.resetAll();
            // previousLevel holds the level just left, because update() copies level into it before
            // changing maps. The hero is placed 16 px from that map's exit tile toward its facing
            // side: facing 1 with the tile at x=200 gives 200 - 16*(-1) = 216. The camera puts the
            // tile at the left screen edge, clamped to the right map edge, and shows the bottom of
            // the map.
            if (MapRenderer.previousLevel > MapRenderer.level) {
                hero.setPosition(MapRenderer.findTilePosition(MapRenderer.previousLevel)[0] - 16 * (-hero.direction), MapRenderer.findTilePosition(MapRenderer.previousLevel)[1]);
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.previousLevel)[0];
                if (MapRenderer.cameraX < -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth)) MapRenderer.cameraX = -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth);
                MapRenderer.cameraY = -(MapRenderer.mapPixelHeight - ScreenConfig.screenHeight);
            } else if (MapRenderer.previousLevel == 33) {
                hero.setPosition(MapRenderer.findTilePosition(MapRenderer.previousLevel)[0] - 16 * (-hero.direction), MapRenderer.findTilePosition(MapRenderer.previousLevel)[1]);
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.previousLevel)[0];
                if (MapRenderer.cameraX < -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth)) MapRenderer.cameraX = -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth);
                MapRenderer.cameraY = -(MapRenderer.mapPixelHeight - ScreenConfig.screenHeight);
            } else if (MapRenderer.previousLevel == 37) {
                // Going from 37 to 38 forces facing 1, so the hero lands 16 px to the right of the
                // tile (x + 16).
                if (MapRenderer.previousLevel == 37 && MapRenderer.level == 38) {
                    hero.direction = 1;
                    hero.onCommand((byte) 0);
                }
                hero.setPosition(MapRenderer.findTilePosition(MapRenderer.previousLevel)[0] - 16 * (-hero.direction), MapRenderer.findTilePosition(MapRenderer.previousLevel)[1]);
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.previousLevel)[0];
                if (MapRenderer.cameraX < -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth)) MapRenderer.cameraX = -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth);
                MapRenderer.cameraY = -(MapRenderer.mapPixelHeight - ScreenConfig.screenHeight);
            } else {
                hero.setPosition(MapRenderer.playerX, MapRenderer.playerY);
            }

        }

        // The focus is bound only after placement, so focusX and focusY hold the new position.
        bindFocus(hero);

        /* spawn entities from map data */
        for (int i = 0; i < spawnTable.length; i++) {
            switch (spawnTable[i][0]) {
                case -100:
                    // Script-gated kinds spawn only while played[level][0] is false.
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        BattleScene prop = new BattleScene(-100, -100, spawnTable[i][1], spawnTable[i][2]);
                        prop.initSprites();
                        ActorList.add(prop);
                    }
                    break;
                case 1:
                    // Kind 1 monsters take a numbered id from nextId, which effects, Enemy2 and
                    // Boss4 share.
                    spawnMonster((byte) 1, spawnTable[i][1], spawnTable[i][2]);
                    break;
                case 2: {
                    Boss4 m = new Boss4(2, nextId, spawnTable[i][1], spawnTable[i][2]);
                    m.setPlayer(hero);
                    ActorList.add(m);
                    nextId++;
                }
                break;
                case 3:
                    spawnEnemy2((byte) 3, spawnTable[i][1], spawnTable[i][2]);
                    break;
                case -2: {
                    // Markers use the fixed id -2, do not consume nextId and are not gated by the
                    // script flag.
                    TargetMarker tm = new TargetMarker(-2, -2, spawnTable[i][1], spawnTable[i][2]);
                    tm.setPlayer(hero);
                    ActorList.add(tm);
                }
                break;
                case -10:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        spawnTrap((byte) -10, spawnTable[i][1], spawnTable[i][2]);
                    }
                    break;
                case -11:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        // Once blocking is true, update() no longer lets exit tiles change the
                        // level.
                        blocking = true;
                        Boss b = new Boss(-11, -11, spawnTable[i][1], spawnTable[i][2]);
                        b.setPlayer(hero);
                        ActorList.add(b);
                    }
                    break;
                case -20:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        blocking = true;
                        Boss3 b3 = new Boss3(-20, -20, spawnTable[i][1], spawnTable[i][2]);
                        ActorList.add(b3);
                    }
                    break;
                case -12:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        blocking = true;
                        Boss2 b2 = new Boss2(-12, -12, spawnTable[i][1], spawnTable[i][2]);
                        b2.setPlayer(hero);
                        ActorList.add(b2);
                    }
                    break;
                case -13:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {

                    }
                    break;
                case -14:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {

                    }
                    break;
                case -15:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {

                    }
                    break;
                case -16:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {

                    }
                    break;
                case -19:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        blocking = true;
                        TrapTrigger tt = new TrapTrigger(-19, -19, spawnTable[i][1], spawnTable[i][2]);
                        ActorList.add(tt);
                    }
                    break;
                case -21:
                    if (!GameScreen.scriptPlayer.script.played[MapRenderer.level][0]) {
                        blocking = true;
                        // SlideActor gets no player link, unlike the bosses above.
                        ActorList.add(new SlideActor(-21, -21, spawnTable[i][1], spawnTable[i][2]));
                    }
                    break;
            }
        }
    }

    /* ================================================================ */
    /*  焦点与角色生成                                                    */
    /* ================================================================ */

    public final void sendAction(byte action) {
        // focus must be set; after rebuild() it is the hero.
        focus.onCommand(action);
    }

    private void bindFocus(GameObject target) {
        // A null target keeps the previous focus.
        if (target == null) return;
        focus = target;
        focusX = focus.posX;
        focusY = focus.posY;
        relX = focusX - MapRenderer.cameraX;
        relY = focusY - MapRenderer.cameraY;
    }

    /**
     * Binds the first actor whose groupId matches; if none matches, the focus stays unchanged.
     */
    public final void focusOnId(int targetId) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject obj = (GameObject) ActorList.actors.elementAt(i);
            if (obj.groupId == targetId) {
                bindFocus(obj);
                return;
            }
        }
    }

    /**
     * Effects are type 30, which update() runs even off screen. A negative direction selects the
     * mirrored action. Kinds 11/12 move 45 px per step unit and 25 px up: direction 1 at x=100 gives
     * x=145. Kinds 13/14 move up 5 px and use action 4 or 5.
     */
    public final void spawnEffect(byte type, int x, int y, byte kind, int direction) {
        Enemy e = new Enemy(30, nextId, x, y);
        e.setState(kind);
        e.type = kind;
        e.direction = direction;
        int flip = 0;
        // flip picks the mirrored sequence: 0/1 for kinds 11 and 12, or 4/5 for kinds 13 and 14.
        if (e.direction < 0) flip = 1;
        // 按种类调整出现位置与朝向帧
        switch (e.type) {
            case 11:
            case 12:
                e.posX += e.direction * 45;
                e.posY -= 25;
                // Only kinds 11 and 12 move the sprite to the shifted position at once; kinds 13
                // and 14 leave the sprite where the constructor put it.
                e.sprite.setSequence(flip);
                e.sprite.setPosition(e.posX, e.posY);
                break;
            case 13:
            case 14:
                e.posY -= 5;
                e.sprite.setSequence(flip + 4);
                break;
        }
        e.setTarget(hero);
        ActorList.add(e);
        nextId++;
    }

    public final void spawnMonster(byte type, int x, int y) {
        // The actor is created with typeId 1 and linked to the hero as its target.
        Monster m = new Monster(1, nextId, x, y);
        m.setTarget(hero);
        ActorList.add(m);
        nextId++;
    }

    public final void spawnEnemy2(byte type, int x, int y) {
        // The actor is created with typeId 3 and an id from the shared nextId counter.
        Enemy2 m = new Enemy2(3, nextId, x, y);
        m.setTarget(hero);
        ActorList.add(m);
        nextId++;
    }

    public final void spawnTrap(byte id, int x, int y) {
        // A trap also blocks exit tiles, as the gated boss kinds in rebuild() do.
        blocking = true;
        Monster2 m = new Monster2(-10, -10, x, y);
        m.setPlayer(hero);
        ActorList.add(m);
    }

    public static void spawnCopNpc(byte type, int x, int y) {
        // Static, so it can be called without a field; the NPC has the fixed id -22 and no player
        // link.
        CopNpc item = new CopNpc(-22, -22, x, y);
        ActorList.add(item);
    }

    /* ================================================================ */
    /*  事件发射到当前焦点                                                */
    /* ================================================================ */

    public final void keyPressed(int keyCode) {
        // Input reaches only the focus actor and is dropped while there is none.
        if (focus != null) focus.onKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (focus != null) focus.onKeyRelease(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        if (focus != null) focus.onPointerPress(x, y);
    }

    public final void pointerReleased(int x, int y) {
        if (focus != null) focus.onPointerRelease(x, y);
    }

    /* ================================================================ */
    /*  绘制                                                             */
    /* ================================================================ */

    public final void paint(Graphics g) {
        // 遍历全部角色，跳过类型 0
        for (int i = 0; i < ActorList.actors.size(); i++) {
            // Actors are culled unless their screen x lies between -50 and screenWidth+60; for
            // example, cameraX -300 and posX 320 give screen x 20, which is drawn. Every actor is
            // drawn with the camera offset plus Player3's offset, shifted 7 px down.
            GameObject actor = (GameObject) ActorList.actors.elementAt(i);
            if (actor.typeId != 0) {
                if (actor.posX + MapRenderer.cameraX > -50
                        && actor.posX + MapRenderer.cameraX < ScreenConfig.screenWidth + 60) {
                    actor.paint(g,
                            MapRenderer.cameraX + 0 + Player3.offsetX,
                            MapRenderer.cameraY + 7 + Player3.offsetY);
                }
            }
        }

        // 绘制主角
        if (hero != null) {
            // The hero is drawn after the other actors and without culling, so it always sits on
            // top of them.
            hero.paint(g,
                    0 + MapRenderer.cameraX + Player3.offsetX,
                    7 + MapRenderer.cameraY + Player3.offsetY);
        }

        // 绘制特效覆盖
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject actor = (GameObject) ActorList.actors.elementAt(i);
            // The effect pass covers every actor, with no culling or type filter, so effects sit
            // above the hero.
            actor.paintEffect(g,
                    0 + MapRenderer.cameraX + Player3.offsetX,
                    7 + MapRenderer.cameraY + Player3.offsetY);
        }

        // The battle overlay is drawn last, above everything else.
        Player3.paintBattle(g);
    }

    /**
     * HUDs get no camera offset, so each actor draws its HUD in screen coordinates.
     */
    public static void paintHuds(Graphics g) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject actor = (GameObject) ActorList.actors.elementAt(i);
            actor.paintHud(g);
        }
    }

    public static void paintShadows(Graphics g) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject actor = (GameObject) ActorList.actors.elementAt(i);
            // Shadows use the same offset as paint(), 7 px down, so they line up with the actors.
            actor.paintShadow(g,
                    MapRenderer.cameraX + 0 + Player3.offsetX,
                    MapRenderer.cameraY + 7 + Player3.offsetY);
        }
    }

    /**
     * Every call advances the shared mark sprite by one frame.
     */
    public static void paintMark(Graphics g, int x, int y, int frameIdx) {
        markSprite.setSequence(0);
        markSprite.paint(g, x, y);
        markSprite.nextFrame();
    }

    /* ================================================================ */
    /*  更新                                                             */
    /* ================================================================ */

    public final void update() {
        if (hero != null) {
            // The battle step runs on every frame with a hero, even while battleStopped holds the
            // actors still.
            Player3.updateBattle();
        }
        if (hero != null) {
            if (!Player3.battleStopped) {
                if (Config.freezeFrames == 0) {
                    for (int i = 0; i < ActorList.actors.size(); i++) {
                        GameObject actor = (GameObject) ActorList.actors.elementAt(i);
                        // Non-effect actors update only within 100 px of either screen edge; type
                        // 30 effects always update. While freezeFrames is above 0 it counts down by
                        // one per frame and no actor updates.
                        if (actor.posX + MapRenderer.cameraX > -100 && actor.posX + MapRenderer.cameraX < ScreenConfig.screenWidth + 100 && actor.typeId != 30) {
                            actor.update();
                        }
                        if (actor.typeId == 30) {
                            actor.update();
                        }
                    }
                } else if (Config.freezeFrames > 0) {
                    Config.freezeFrames--;
                }
                // animate() runs for every actor regardless of freezeFrames, but not while the battle
                // is stopped.
                for (int i = 0; i < ActorList.actors.size(); i++) {
                    GameObject actor = (GameObject) ActorList.actors.elementAt(i);
                    actor.animate();
                }
            }
            // 热点事件：主角踩到出口格子时切换地图
            if (TileMap.getTile(hero.posX, hero.posY) > 0 && TileMap.getTile(hero.posX, hero.posY) < 80 && !blocking && !Player2.gameFrozen && hero.energy > 0) {
                // On level 4 with vibrateEnabled off, the exit opens screen 8 with purchaseScreen
                // reset to its first entry instead of changing the level.
                if (!GameCanvas.vibrateEnabled && MapRenderer.level == 4) {
                    GameCanvas.instance.purchaseScreen.dataLoaded = false;
                    GameCanvas.instance.purchaseScreen.selectedIndex = 0;
                    GameCanvas.instance.purchaseScreen.confirming = 1;
                    GameCanvas.setScreen((byte) 8);
                } else {
                    // (tile-1)/10 groups tiles into tens: tile 11 gives case 1. Each case stores
                    // the old level in previousLevel, takes the tile value as the new level, and sets
                    // state -1. Tiles 51..79 match no case and change nothing.
                    switch ((TileMap.getTile(hero.posX, hero.posY) - 1) / 10) {
                        case 0:
                            MapRenderer.previousLevel = MapRenderer.level;
                            MapRenderer.level = TileMap.getTile(hero.posX, hero.posY);
                            GameScreen.state = -1;
                            System.out.println(MapRenderer.previousLevel);
                            // Going from 4 to 5 also switches to screen 7 and plays the level 5
                            // scene; the path from 10 to 11 below does the same for level 11.
                            if (MapRenderer.level == 5 && MapRenderer.previousLevel == 4) {
                                GameCanvas.setScreen((byte) 7);
                                GameCanvas.instance.playLevel5Scene();
                            }
                            break;
                        case 1:
                            MapRenderer.previousLevel = MapRenderer.level;
                            MapRenderer.level = TileMap.getTile(hero.posX, hero.posY);
                            GameScreen.state = -1;
                            if (MapRenderer.level == 11 && MapRenderer.previousLevel == 10) {
                                GameCanvas.setScreen((byte) 7);
                                GameCanvas.instance.playLevel11Scene();
                            }
                            break;
                        case 2:
                            MapRenderer.previousLevel = MapRenderer.level;
                            MapRenderer.level = TileMap.getTile(hero.posX, hero.posY);
                            GameScreen.state = -1;
                            break;
                        case 3:
                            MapRenderer.previousLevel = MapRenderer.level;
                            MapRenderer.level = TileMap.getTile(hero.posX, hero.posY);
                            GameScreen.state = -1;
                            break;
                        case 4:
                            MapRenderer.previousLevel = MapRenderer.level;
                            MapRenderer.level = TileMap.getTile(hero.posX, hero.posY);
                            GameScreen.state = -1;
                            break;
                    }
                    // Progress and the save store are written when the level after the switch is
                    // 5, 10 or 15.
                    switch (MapRenderer.level) {
                        case 5:
                        case 10:
                        case 15:
                            GameScreen.scriptPlayer.script.saveProgress();
                            MyMIDlet.saveStore.saveGame();
                            break;
                    }
                    // If the new level's exit tile has x equal to 8, the hero is turned to face
                    // left.
                    if (MapRenderer.findTilePosition(MapRenderer.level)[0] == 8) {
                        hero.direction = -1;
                    }
                }
            }
        }
        // The focus snapshot is refreshed before scrolling so the camera reacts to this frame's
        // movement.
        if (focus != null) {
            focusX = focus.posX;
            focusY = focus.posY;
            relX = focusX + MapRenderer.cameraX;
            relY = focusY + MapRenderer.cameraY;
        }
        switch (mode) {
            case 0:
                // A zero step becomes the default of 10 (x) or 9 (y). When the focus is more than
                // centerX+30 px off the left edge, the x step becomes 20: with centerX 120 and a
                // screen x of 260, the camera moves 20 px.
                if ((stepX = Math.abs(stepX)) == 0) stepX = 10;
                if ((stepY = Math.abs(stepY)) == 0) stepY = 9;
                if (Math.abs(focusX + MapRenderer.cameraX) > ScreenConfig.centerX + 30) stepX = 20;
                // A dead zone of ±6 px in x and ±5 px in y around the centre stops the camera from
                // jittering.
                if (relX <= ScreenConfig.centerX - 6) {
                    scrollLeft(stepX);
                } else if (relX >= ScreenConfig.centerX + 6) {
                    scrollRight(stepX);
                }
                if (relY <= ScreenConfig.centerY - 5) {
                    scrollUp(stepY);
                } else if (relY >= ScreenConfig.centerY + 5) {
                    scrollDown(stepY);
                }
                // The steps are cleared so that any value set for one frame does not carry over.
                stepX = 0;
                stepY = 0;
                break;
            case 1:
                // 相机移向拖动目标，直到两个方向都居中
                if (!xSettled) {
                    if (dragX <= ScreenConfig.centerX - 5) {
                        scrollLeft(9);
                        dragBy(9, 0);
                    } else if (dragX >= ScreenConfig.centerX + 5) {
                        scrollRight(9);
                        dragBy(-9, 0);
                    } else {
                        xSettled = true;
                    }
                }
                if (!ySettled) {
                    if (dragY <= ScreenConfig.centerY - 5) {
                        scrollUp(9);
                        dragBy(0, 9);
                    } else if (dragY >= ScreenConfig.centerY + 5) {
                        scrollDown(9);
                        dragBy(0, -9);
                    } else {
                        ySettled = true;
                    }
                }
                break;
        }
    }

    /* ================================================================ */
    /*  相机微调                                                         */
    /* ================================================================ */

    private static void scrollLeft(int delta) {
        // Moving the camera left raises cameraX; it is clamped at 0, the map's left edge. On level
        // 1 it stops at -100, so the leftmost 100 px stay off screen. Hitting either limit settles
        // the axis.
        MapRenderer.cameraX += delta;
        if (MapRenderer.cameraX > 0) {
            MapRenderer.cameraX = 0;
            xSettled = true;
        }
        if (MapRenderer.level == 1 && MapRenderer.cameraX > -100) {
            MapRenderer.cameraX = -100;
            xSettled = true;
        }
    }

    private static void scrollRight(int delta) {
        MapRenderer.cameraX -= delta;
        // The right limit keeps the map's right edge at the screen's right edge.
        if (MapRenderer.cameraX < -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth)) {
            MapRenderer.cameraX = -(MapRenderer.mapPixelWidth - ScreenConfig.screenWidth);
            xSettled = true;
        }
    }

    /**
     * cameraY is clamped at 0, the top of the map, and hitting that limit settles the y axis.
     */
    private static void scrollUp(int delta) {
        MapRenderer.cameraY += delta;
        if (MapRenderer.cameraY > 0) {
            MapRenderer.cameraY = 0;
            ySettled = true;
        }
    }

    private static void scrollDown(int delta) {
        MapRenderer.cameraY -= delta;
        // The bottom limit lets the camera go 45 px past the map's bottom edge: with a map 480 px
        // high and a screen 320 px high, the limit is -205 rather than -160.
        if (MapRenderer.cameraY < -(MapRenderer.mapPixelHeight - ScreenConfig.screenHeight + 45)) {
            MapRenderer.cameraY = -(MapRenderer.mapPixelHeight - ScreenConfig.screenHeight + 45);
            ySettled = true;
        }
    }

    /* ================================================================ */
    /*  全局广播：向所有特定类型角色发射事件                               */
    /* ================================================================ */

    public static void broadcastAction(byte action) {
        // Only the listed types receive the action, and only when hitPoints is above 0.
        for (int i = 0; i < ActorList.actors.size(); i++) {
            GameObject actor = (GameObject) ActorList.actors.elementAt(i);
            // The listed typeIds cover the hostile kinds spawned above; markers, effects (30) and
            // the hero (0) are excluded.
            switch (actor.typeId) {
                case -16:
                case -15:
                case -14:
                case -13:
                case -12:
                case -10:
                case 1:
                case 2:
                case 3:
                case 4:
                    if (actor.hitPoints > 0) actor.onCommand(action);
                    break;
            }
        }
    }

    public static void removeById(int targetId) {
        for (int i = 0; i < ActorList.actors.size(); i++) {
            if (targetId == ((GameObject) ActorList.actors.elementAt(i)).groupId) {
                // i-- re-checks the slot the next actor shifted into, so adjacent matches are not
                // skipped and all actors with the id are removed.
                ActorList.actors.removeElementAt(i--);
            }
        }
    }

    /**
     * The point is converted to screen coordinates by adding the camera offset, and both axes
     * start unsettled.
     */
    public final void beginDrag(int x, int y) {
        mode = 1;
        anchorX = x + MapRenderer.cameraX;
        anchorY = y + MapRenderer.cameraY;
        dragX = anchorX;
        dragY = anchorY;
        xSettled = false;
        ySettled = false;
    }

    /**
     * Moves the target by the same amount as the camera scroll but in the opposite direction,
     * keeping it over the same map point.
     */
    private void dragBy(int dx, int dy) {
        anchorX += dx;
        anchorY += dy;
        dragX = anchorX;
        dragY = anchorY;
    }

    /**
     * True once both axes have reached the centre or hit a map edge since the last beginDrag().
     */
    public static boolean isSettled() {
        return xSettled && ySettled;
    }
}

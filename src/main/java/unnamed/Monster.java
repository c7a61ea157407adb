/*
 * Runs one patrolling, chasing enemy with 8000 hit points that reacts to a single player target.
 * update is the per-tick brain: it checks aggro and leash, checks the ground, detects hits from
 * the target's body, bullet, glow and some Enemy actors, and then advances a state machine whose
 * codes are set only through onCommand. onCommand stores the state and picks the animation pair
 * from direction. animate advances the slash, crit, blood and explosion effects and runs the death
 * rewards; paint and paintEffect draw the body, health bar, floating damage numbers and effects.
 * patrolArea, aggro and attackStage are shared by update's branches, and setTarget must run before
 * any of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class Monster extends GameObject {
   /**
    * The player whose position, sprites and attack values drive every range check, hit test and
    * damage roll; it is set only by setTarget.
    */
   private Player2 target;
   /**
    * Horizontal knockback speed in state 7, lowered by 1 per tick down to 1 and reset to 12 on
    * landing.
    */
   private int dashSpeed = 12;
   private int maxFallSpeed = 6;
   /**
    * Upward speed in state 7: the monster moves up by fallSpeed and then lowers it by 1, so it
    * rises 6, 5, 4, 3, 2, 1, stalls at 0 and then falls 1, 2, ... px per tick until it lands.
    */
   private int fallSpeed;
   /**
    * Y recorded when a hit lands outside state 7; after a fall or knockback lands, a different y
    * re-centres the patrol area on the new spot.
    */
   private int lastY;
   /**
    * Current behaviour code. update switches on it, and onCommand maps it to an animation
    * sequence.
    */
   private byte state;
   /**
    * Selects the attack family: 0 uses the walk, chase and melee path (11 then 3), and 1 uses the
    * dash chain (15, 19, 16). onCommand sets it for states 0, 12, 15 and 16, and update sets -1
    * when the leash breaks.
    */
   private byte attackStage;
   /**
    * Shared by idle state 0 (wander after more than 100 ticks) and recovery state 12 (idle after
    * more than 30). Whichever fires resets it.
    */
   private int idleTicks;
   /**
    * Wind-up counter for state 11. Because the post-increment is compared with 10, state 3 starts
    * on the twelfth tick in state 11.
    */
   private int waitTicks;
   private boolean slashVisible;
   private boolean critVisible;
   private boolean dying;
   private boolean bloodVisible;
   private Sprite slashSprite;
   private Sprite critSprite;
   private Sprite explosionSprite;
   private Sprite bloodSprite;
   /**
    * Random offset rolled in takeHit, so each slash and crit effect is placed slightly
    * differently.
    */
   private int effectOffsetX;
   private int effectOffsetY;
   /**
    * Set when the target enters the attack box and cleared when the leash breaks or the monster
    * turns back at a ledge. While set, a target outside the attack box but inside the leash
    * triggers a dash.
    */
   private boolean aggro = false;
   /**
    * Holds the band's left x, its y and its width of 70, so its centre, patrolArea[0] + 35, is the
    * x it was set from. The 200 px leash in update is measured from that centre.
    */
   private final int[] patrolArea = new int[]{0, 0, 0};

   /**
    * Half-width and half-height of the sight box, giving a 220 by 50 px rectangle centred on the
    * monster.
    */
   private final short[] attackRange = new short[]{110, 25};
   /**
    * Half-sizes of the melee box, 80 by 40 px, used to start attacks and to stop moving while
    * chasing.
    */
   private final short[] meleeRange = new short[]{40, 20};
   private int savedFacing;
   /**
    * Ten floating damage-number slots of five ints: kind (0 free, 1 normal, 2 crit), screen x,
    * screen y, current rise speed, and the damage shown.
    */
   private int[][] damageNumbers;
   private int healthBarWidth = 30;
   /**
    * Filled width of the 30 px health bar, recomputed from hitPoints on each paint.
    */
   private int healthBarFill;

   /**
    * The sprite must exist before onCommand(0), which does nothing without one. direction -1 makes the
    * monster start with the odd, negative-direction animation. setTarget must run before update,
    * animate or paintEffect, since these use the target and the effect sprites it creates.
    */
   public Monster(int typeId, int groupId, int posX, int posY) {
      super(typeId, groupId, posX, posY);
      // fallSpeed starts at its maximum so the first knockback rises at full speed.
      this.fallSpeed = this.maxFallSpeed;
      this.state = 0;
      this.attackStage = 0;
      this.idleTicks = 0;
      this.waitTicks = 0;
      this.healthBarFill = this.healthBarWidth;
      this.sprite = new Sprite(SpriteCache.getN1Path(), SpriteCache.getN1Image());
      this.sprite.setPosition(posX, posY);
      this.hitPoints = 8000; // hit points
      this.attackDamage = 3;
      this.direction = -1;
      this.onCommand((byte)0);
      // The band is centred on the spawn point after super has set posX and posY.
      this.setPatrolArea(this.posX, this.posY);
      this.damageNumbers = new int[10][5];

      // Each slot's rise speed starts at 8, the same value paint restores when a number expires.
      for(int i = 0; i < this.damageNumbers.length; ++i) {
         this.damageNumbers[i][3] = 8;
      }

   }

   /**
    * The band is 70 px wide and centred on x. For example, x 200 gives a band from 165 to 235.
    */
   private void setPatrolArea(int x, int y) {
      this.patrolArea[0] = x - 35;
      this.patrolArea[1] = y;
      this.patrolArea[2] = 70;
   }

   /**
    * The slash and crit effects are new Sprite objects built from the target's own effect sprites,
    * so the monster plays its own frames. The boom and blood sprites come from SpriteCache.
    */
   public final void setTarget(Player2 target) {
      this.target = target;
      this.slashSprite = new Sprite(this.target.hitEffectSprite);
      this.critSprite = new Sprite(this.target.critSprite);
      this.explosionSprite = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
      this.bloodSprite = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
   }

   /**
    * Nothing is drawn while invisible. While dying, only the explosion is drawn, without the body,
    * numbers or bar.
    */
   public final void paint(Graphics g, int camX, int camY) {
      if (this.visible) {
         if (this.sprite != null && !this.dying) {
            this.sprite.paint(g, this.posX + camX, this.posY + camY);
            if (this.damageNumbers != null) {
               for(int i = 0; i < this.damageNumbers.length; ++i) {
                  if (this.damageNumbers[i][0] != 0) {
                     // Each paint moves a number up by its current speed and then lowers the speed
                     // by 1. Starting at 8, it rises 8 + 7 + ... + 0 = 36 px over nine paints
                     // before the speed reaches -1 and the slot is freed.
                     this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                     // Slot x and y are screen positions stored at hit time, so a number stays
                     // where it appeared even if the camera moves.
                     ShopPanel.drawAttackNumber(g, this.damageNumbers[i][1], this.damageNumbers[i][2] - (this.halfSize << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                     if (this.damageNumbers[i][3] < 0) {
                        this.damageNumbers[i][0] = 0;
                        this.damageNumbers[i][3] = 8;
                     }
                  }
               }
            }

            int barX = this.posX + camX;
            int barY = this.posY + camY;
            // The fill scales hit points to the 30 px bar: 4000 of 8000 gives 15 px.
            this.healthBarFill = this.hitPoints * this.healthBarWidth / 8000;
            g.setColor(0);
            // A black outline, a dark background strip and an orange fill are drawn 60 px above
            // the feet, centred near posX.
            g.drawRect(barX - 18, barY - 60 - 1, 31, 5);
            g.setColor(6, 86, 111);
            g.fillRect(barX - 17, barY - 60, 30, 4);
            g.setColor(255, 121, 10);
            g.fillRect(barX - 17, barY - 60, this.healthBarFill, 4);
         }

         if (this.dying) {
            this.explosionSprite.paint(g, this.posX + camX, this.posY + camY);
         }

      }
   }

   /**
    * Without a sprite the call does nothing, and even the state is not stored. All state changes
    * in this class go through here, so a direction change must be made before the call to show the
    * matching animation.
    */
   public final void onCommand(byte state) {
      if (this.sprite != null) {
         this.state = state;
         int frameOffset = 0;
         // Animations come in pairs: the even index is used while direction is 0 or positive, the odd
         // one while direction is negative. Any change of direction needs another onCommand call before the
         // sprite shows the new direction.
         if (this.direction < 0) {
            frameOffset = 1;
         }

         // Several states share one sequence, such as 1, 2 and 5 on sequence 2. Codes not listed,
         // such as 18, change the state but leave the current sequence playing.
         switch(this.state) {
         case 0:
         case 12:
            // Returning to idle or recovery clears the attack family, so the next engagement
            // starts with the walk and melee path unless update starts a dash.
            this.attackStage = 0;
            this.sprite.setSequence(0 + frameOffset);
            break;
         case 1:
            this.sprite.setSequence(2 + frameOffset);
            break;
         case 2:
            this.sprite.setSequence(2 + frameOffset);
            break;
         case 3:
            this.sprite.setSequence(10 + frameOffset);
            break;
         case 4:
            this.sprite.setSequence(4 + frameOffset);
            break;
         case 5:
            this.sprite.setSequence(2 + frameOffset);
            break;
         case 6:
            this.sprite.setSequence(14 + frameOffset);
            break;
         case 7:
            this.sprite.setSequence(6 + frameOffset);
            break;
         case 8:
            this.sprite.setSequence(18 + frameOffset);
            break;
         case 9:
            this.sprite.setSequence(20 + frameOffset);
            break;
         case 10:
            this.sprite.setSequence(8 + frameOffset);
            break;
         case 11:
            this.sprite.setSequence(0 + frameOffset);
            break;
         case 13:
            this.sprite.setSequence(12 + frameOffset);
            break;
         case 14:
            // The facing is kept here so the projectiles spawned in state 14 keep their direction
            // even if direction changes during the animation.
            this.savedFacing = this.direction;
            this.sprite.setSequence(22 + frameOffset);
            break;
         case 15:
            // The dash wind-up marks the dash family, so update's dash trigger, which needs
            // attackStage 0, does not fire again each tick.
            this.attackStage = 1;
            this.sprite.setSequence(24 + frameOffset);
            break;
         case 16:
            // The dash strike ends the family, and state 0 follows when its animation ends.
            this.attackStage = 0;
            this.sprite.setSequence(30 + frameOffset);
            break;
         case 17:
         case 21:
            this.sprite.setSequence(26 + frameOffset);
            break;
         case 19:
         case 20:
            this.sprite.setSequence(28 + frameOffset);
            break;
         case 22:
            this.sprite.setSequence(16 + frameOffset);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Sprite-to-sprite hit test used for every contact check between this monster and the target's
    * sprites or other actors.
    */
   private static boolean collides(Sprite spriteA, Sprite spriteB) {
      return spriteA.collidesWith(spriteB, 0, 1, 1);
   }

   /**
    * x is clamped to the map's pixel width, but y is not limited here. The state machine handles
    * landing and falling below the map.
    */
   private void move(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
      if (this.posX < 0) {
         this.posX = 0;
      }

      if (this.posX > MapRenderer.mapPixelWidth) {
         this.posX = MapRenderer.mapPixelWidth;
      }

      // The probe sits halfSize pixels ahead of the leading side and halfSize above the feet. When
      // isWalkable is true there, the monster is pushed back to the tile boundary and turned, but
      // turnAround only acts in state 1.
      if (this.direction < 0) {
         if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
            this.posX = TileMap.nextCellEdge(this.posX - this.halfSize) + this.halfSize;
            this.turnAround();
         }
      } else if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
         // Snaps the front edge back to the start of its 16-pixel tile. With posX 100 and halfSize
         // 10, (110/16)<<4 is 96, which gives posX 86.
         this.posX = ((this.posX + this.halfSize) / 16 << 4) - this.halfSize;
         this.turnAround();
      }

   }

   /**
    * Only the patrol walk reverses at walls. In other states, move pushes the monster out of the
    * tile but leaves its facing unchanged.
    */
   private void turnAround() {
      switch(this.state) {
      case 1:
         this.direction = -this.direction;
         // Re-issuing state 1 switches to the animation for the new direction.
         this.onCommand((byte)1);
      default:
      }
   }

   /**
    * Picks the reaction before takeHit applies damage. During the dash chain the monster counters
    * with dash strike 16. Otherwise it is knocked back (7) if the target is in state 13, or
    * flinches (4).
    */
   private void onHurt() {
      switch(this.state) {
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
         Config.freezeFrames = 0;
         this.onCommand((byte)16);
         break;
      default:
         Config.freezeFrames = 0;
         if (this.target.state == 13) {
            this.onCommand((byte)7);
         } else {
            this.onCommand((byte)4);
         }
      }

   }

   /**
    * Starts the slash and blood effects and shakes and flashes the screen. It then rolls damage,
    * subtracts it and records a floating number.
    */
   private void takeHit(int dmg, boolean crit) {
      this.slashVisible = true;
      this.slashSprite.setFrame(0);
      this.effectOffsetX = MathUtil.randomRange(-4, 4);
      this.effectOffsetY = MathUtil.randomRange(-12, 2);
      this.bloodVisible = true;
      // Blood sequence 0 is used only when facing exactly 1; any other direction uses sequence 1.
      this.bloodSprite.setSequence(this.direction == 1 ? 0 : 1);
      Player3.shakeScreen();
      Player3.flashScreen();

      // Example: a base of 500 with Config.levelValues[0] at 5 gives 550 before the random spread of
      // roughly -100 to 101. A crit then adds 10 to 25 percent of that total.
      dmg += 10 * Config.levelValues[0];
      int damage = dmg + MathUtil.randomRange(-100, 101);

      if (crit) damage += damage * MathUtil.randomRange(10, 25) / 100;
      // hitPoints can go below zero, and the health bar simply uses whatever value is left.
      this.hitPoints -= damage;
      if (this.hitPoints <= 0) {
         // A killing hit forces knockback 7 and overrides whatever onHurt chose. When state 7
         // lands with hitPoints at zero or below, it moves to death state 10.
         this.onCommand((byte)7);
      }

      // While a script runs, damage is still applied, but no combo is counted and no number is
      // shown.
      if (ScriptPlayer.scriptRunning) {
         return;
      }

      ShopPanel.triggerCombo();
      // The first free slot takes the number. If all ten are in use, this hit shows no number.
      for(int i = 0; i < this.damageNumbers.length; ++i) {
         if (this.damageNumbers[i][0] == 0) {
            this.damageNumbers[i][0] = crit ? 2 : 1;
            this.damageNumbers[i][1] = this.posX + MapRenderer.cameraX;
            // The number starts at the sprite's top, two halfSizes above the feet, in screen
            // coordinates. Math.abs keeps the y from going negative.
            this.damageNumbers[i][2] = Math.abs(this.posY + MapRenderer.cameraY - (this.halfSize << 1));
            this.damageNumbers[i][4] = damage;
            break;
         }
      }

   }

   /**
    * Draws the hit effects separately from paint, so the caller can layer them. The offsets are
    * the ones rolled in the latest takeHit.
    */
   public final void paintEffect(Graphics g, int camX, int camY) {
      if (this.slashVisible) {
         this.slashSprite.paint(g, this.posX + camX + this.effectOffsetX, this.posY + camY - this.halfSize + this.effectOffsetY);
      }

      if (this.critVisible) {
         // The crit effect sits a further halfSize above the slash position.
         this.critSprite.paint(g, this.posX + camX + this.effectOffsetX, this.posY + camY - this.halfSize + this.effectOffsetY - this.halfSize);
      }

      if (this.bloodVisible) {
         // The blood is drawn 15 px behind the facing side and 20 px up.
         this.bloodSprite.paint(g, this.posX + camX - this.direction * 15, this.posY + camY - 20);
      }

   }

   /**
    * Advances the effect sprites once per call. Once the explosion has played, it spawns drops,
    * updates kill tasks, hides the monster and removes its group from the actor list.
    */
   public final void animate() {
      if (this.slashVisible) {
         this.slashSprite.nextFrame();
         // The slash is hidden once it reaches its last frame after advancing. Crit and blood
         // check before advancing, so their last frame still gets painted once.
         if (this.slashSprite.getFrame() == this.slashSprite.getFrameCount() - 1) {
            this.slashVisible = false;
         }
      }

      if (this.critVisible) {
         if (this.critSprite.getFrame() == this.critSprite.getFrameCount() - 1) {
            this.critVisible = false;
         }

         this.critSprite.nextFrame();
      }

      if (this.dying) {
         this.explosionSprite.nextFrame();
         // The explosion follows the monster's position, which can still change while it plays.
         this.explosionSprite.setPosition(this.posX, this.posY);
         if (this.explosionSprite.getFrame() >= this.explosionSprite.getFrameCount() - 1) {
            // Spawns randomRange(1, 3) drops of effect kind 1 at the body, each given the
            // direction opposite to the facing.
            int dropCount = MathUtil.randomRange(1, 3);

            for(int i = 0; i < dropCount; ++i) {
               GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, (byte)1, -this.direction);
            }

            // About a 15 percent chance of one extra drop, split evenly between kinds 3 and 4.
            if (MathUtil.randomRange(0, 100) < 15) {
               GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, MathUtil.randomRange(0, 100) < 50 ? (byte)3 : (byte)4, -this.direction);
            }

            boolean progressed = false;

            // advance the first unfinished kill task
            for(int i = 0; i < Config.tasks.length; ++i) {
               // Task rows hold a kind, a done flag (1 means done), a goal and a current count.
               // Only kinds 4 to 7 react to this kill.
               switch(Config.tasks[i][0]) {
               case 4:
               case 5:
               case 6:
               case 7:
                  if (Config.tasks[i][1] != 1) {
                     // A row below its goal gets +1 and ends the loop after this row. A row
                     // already at its goal is only marked done, and the loop goes on to the next
                     // row.
                     if (Config.tasks[i][3] < Config.tasks[i][2]) {
                        ++Config.tasks[i][3];
                        progressed = true;
                     }

                     if (Config.tasks[i][3] == Config.tasks[i][2]) {
                        Config.tasks[i][1] = 1;
                        // Completing a task grants the reward energy for its kind, shows a
                        // completion message and prunes completed tasks.
                        ShopPanel.addEnergy(Config.taskRewards[Config.tasks[i][0]]);
                        GameCanvas.messageVisible = true;
                        GameCanvas.message = "奖励任务完成!";
                        Config.removeCompletedTasks();
                     }
                  }
                  break;
               default:
                  break;
               }

               if (progressed) {
                  break;
               }
            }

            // Clearing dying stops this branch from running again, and invisibility stops update
            // and paint.
            this.dying = false;
            this.visible = false;
            ++TrapTrigger.killCount;

            try {
               for(int i = 0; i < ActorList.actors.size(); ++i) {
                  // Removes every actor that shares this monster's groupId. The index is stepped
                  // back after each removal so the next element is not skipped.
                  if (this.groupId == ((GameObject)ActorList.actors.elementAt(i)).groupId) {
                     ActorList.actors.removeElementAt(i--);
                  }
               }
            } catch (Exception e) {
               String error = "删除角色出错";
            }
         }
      }

      // As with crit, the blood's last frame is checked before advancing, so it is painted once
      // before hiding.
      if (this.bloodVisible) {
         if (this.bloodSprite.getFrame() == this.bloodSprite.getFrameCount() - 1) {
            this.bloodVisible = false;
         }

         this.bloodSprite.nextFrame();
      }

   }

   /**
    * Moves the patrol band to the current spot, used after landing at a new height.
    */
   private void resetPatrol() {
      this.setPatrolArea(this.posX, this.posY);
   }

   /**
    * Does nothing while invisible. Each tick runs aggro and leash checks, the ground check for the
    * current state, hit detection, and then one step of the state machine.
    */
   public final void update() {
      if (this.visible) {
         if (this.hitPoints > 0) {
            // Knockback (7), get-up (8, 9) and state -2 skip aggro and leash, so a knockback is
            // not cut short by a dash.
            switch(this.state) {
            case -2:
            case 7:
            case 8:
            case 9:
               break;
            default:
               if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                  this.aggro = true;
               }

               // Starts a dash when the target is outside the sight box horizontally but within
               // 200 px of the band centre. With the centre at 200, a target at x 350 triggers it
               // if the monster is at 200, since 350 is past 200 + 110 and below 400.
               if ((this.target.posX < this.posX - this.attackRange[0] || this.target.posX > this.posX + this.attackRange[0]) && this.aggro && this.target.posX > this.patrolArea[0] + 35 - 200 && this.target.posX < this.patrolArea[0] + 35 + 200 && this.attackStage == 0 && this.aggro) {
                  if (this.posX < this.target.posX) {
                     this.direction = 1;
                  }

                  if (this.posX > this.target.posX) {
                     this.direction = -1;
                  }

                  this.onCommand((byte)15);
               }

               // The leash: once the monster is more than 200 px from the band centre it drops
               // aggro, sets attackStage to -1 and turns back. It walks back in state 5 after
               // normal play or dashes back in state 20 after a dash. Wind-up 11 is left alone.
               if ((this.posX < this.patrolArea[0] + 35 - 200 || this.posX > this.patrolArea[0] + 35 + 200) && this.aggro && this.state != 11) {
                  this.aggro = false;
                  switch(this.attackStage) {
                  case 0:
                     this.attackStage = -1;
                     this.direction = -this.direction;
                     this.onCommand((byte)5);
                     break;
                  case 1:
                     this.attackStage = -1;
                     this.direction = -this.direction;
                     this.onCommand((byte)20);
                  }
               }
            }
         }

         if (this.sprite != null) {
            // The sprite is moved to the logical position before its frame advances, so collision
            // tests below use this tick's pose.
            this.sprite.setPosition(this.posX, this.posY);
            this.sprite.nextFrame();
            switch(this.state) {
            case 0:
            case 1:
            case 5:
               // Tiles for which isWalkable is true stop movement and support landing. With
               // neither that nor a special tile under the feet, and inside the map's x range, the
               // monster starts falling in state 6.
               if (!TileMap.isWalkable(this.posX, this.posY) && !TileMap.isSpecialTile(this.posX, this.posY) && this.posX > 0 && this.posX < MapRenderer.mapPixelWidth) {
                  this.attackStage = 0;
                  this.onCommand((byte)6);
               }
               break;
            case 2:
               // Fires the ranged attack when the target stands at the same y and 70 to 100 px
               // outside the band. With the band at 165 to 235, that means x between 65 and 95 or
               // between 305 and 335, exclusive.
               if (this.target.posY == this.posY && (this.target.posX > this.patrolArea[0] - 100 && this.target.posX < this.patrolArea[0] - 70 || this.target.posX < this.patrolArea[0] + this.patrolArea[2] + 100 && this.target.posX > this.patrolArea[0] + this.patrolArea[2] + 70)) {
                  if (this.posX < this.target.posX) {
                     this.direction = 1;
                  }

                  if (this.posX > this.target.posX) {
                     this.direction = -1;
                  }

                  this.onCommand((byte)14);
               }

               // A ledge under a chasing monster does not start a fall. It drops aggro and turns
               // back instead, using walk 5 or dash-back 20 by attackStage.
               if (!TileMap.isWalkable(this.posX, this.posY) && !TileMap.isSpecialTile(this.posX, this.posY) && this.posX > 0 && this.posX < MapRenderer.mapPixelWidth) {
                  this.aggro = false;
                  switch(this.attackStage) {
                  case 0:
                     this.direction = -this.direction;
                     this.onCommand((byte)5);
                     break;
                  case 1:
                     this.direction = -this.direction;
                     this.onCommand((byte)20);
                  }
               }
               break;
            case 15:
            case 16:
            case 19:
            case 20:
               // The dash states react to a ledge in the same way as chase state 2.
               if (!TileMap.isWalkable(this.posX, this.posY) && !TileMap.isSpecialTile(this.posX, this.posY) && this.posX > 0 && this.posX < MapRenderer.mapPixelWidth) {
                  this.aggro = false;
                  switch(this.attackStage) {
                  case 0:
                     this.direction = -this.direction;
                     this.onCommand((byte)5);
                     break;
                  case 1:
                     this.direction = -this.direction;
                     this.onCommand((byte)20);
                  }
               }
            }

            // Falling below the map's pixel height starts the death animation without any damage.
            if (this.posY > MapRenderer.mapPixelHeight) {
               this.onCommand((byte)10);
            }

            if (this.hitPoints > 0) {
               boolean crit;
               // Contact between the target's body sprite and this sprite counts as a hit on every
               // tick they overlap. Each hit source below is tested on its own, so one tick can
               // apply several hits.
               if (collides(this.target.sprite, this.sprite)) {
                  crit = false;
                  // A hit is a crit only when random(100) returns more than 85. A crit also
                  // restarts the crit effect and sets Player3.criticalHit.
                  if (MathUtil.random(100) > 85) {
                     this.critVisible = true;
                     this.critSprite.setFrame(0);
                     Player3.criticalHit = true;
                     crit = true;
                  }

                  // lastY is kept from before a knockback, so a chain of hits still compares
                  // landing height with where the first hit struck.
                  if (this.state != 7) {
                     this.lastY = this.posY;
                  }

                  this.onHurt();
                  this.takeHit(this.target.attackPower, crit);
               }

               // Bullet hits count only while the bullet is on screen (its x plus cameraX between
               // 0 and the screen width) and bulletActive is set. They skip onHurt and always
               // cause knockback 7.
               if (this.target.bulletSprite != null && this.target.bulletSprite.getX() + MapRenderer.cameraX > 0 && this.target.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && collides(this.target.bulletSprite, this.sprite) && this.target.bulletActive) {
                  crit = false;
                  if (MathUtil.random(100) > 85) {
                     this.critVisible = true;
                     this.critSprite.setFrame(0);
                     Player3.criticalHit = true;
                     crit = true;
                  }

                  if (this.state != 7) {
                     this.lastY = this.posY;
                  }

                  Config.freezeFrames = 0;
                  this.onCommand((byte)7);
                  this.takeHit(this.target.attackPower, crit);
               }

               // Glow hits follow the same screen test with glowActive. They react through onHurt
               // but leave lastY unchanged.
               if (this.target.glowSprite != null && this.target.glowSprite.getX() + MapRenderer.cameraX > 0 && this.target.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth && collides(this.target.glowSprite, this.sprite) && this.target.glowActive) {
                  crit = false;
                  if (MathUtil.random(100) > 85) {
                     this.critVisible = true;
                     this.critSprite.setFrame(0);
                     Player3.criticalHit = true;
                     crit = true;
                  }

                  Config.freezeFrames = 0;
                  this.onHurt();
                  // Glow hits multiply the damage base by glowDamageFactor; the bomb hits below multiply
                  // it by bombDamageFactor.
                  this.takeHit(this.target.attackPower * this.target.glowDamageFactor, crit);
               }

               for(int i = 0; i < ActorList.actors.size(); ++i) {
                  GameObject actor;
                  // Actors of typeId 30 with Enemy type 11 hit with their body sprite. The monster
                  // turns to face the target, takes the hit, and the actor is removed, with the
                  // index stepped back.
                  if ((actor = (GameObject)ActorList.actors.elementAt(i)).typeId == 30 && ((Enemy)actor).type == 11 && collides(actor.sprite, this.sprite)) {
                     crit = false;
                     if (MathUtil.random(100) > 85) {
                        this.critVisible = true;
                        this.critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        crit = true;
                     }

                     if (this.state != 7) {
                        this.lastY = this.posY;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     } else {
                        this.direction = 1;
                     }

                     this.onHurt();
                     this.takeHit(this.target.attackPower, crit);
                     ActorList.actors.removeElementAt(i--);
                  }
               }

               for(int i = 0; i < ActorList.actors.size(); ++i) {
                  GameObject actor;
                  // Type 13 actors hit through their boomSprite instead of their body. They use
                  // the bomb factor and are removed in the same way.
                  if ((actor = (GameObject)ActorList.actors.elementAt(i)).typeId == 30 && ((Enemy)actor).type == 13 && collides(((Enemy)actor).boomSprite, this.sprite)) {
                     crit = false;
                     if (MathUtil.random(100) > 85) {
                        this.critVisible = true;
                        this.critSprite.setFrame(0);
                        Player3.criticalHit = true;
                        crit = true;
                     }

                     if (this.state != 7) {
                        this.lastY = this.posY;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     } else {
                        this.direction = 1;
                     }

                     this.onHurt();
                     this.takeHit(this.target.attackPower * this.target.bombDamageFactor, crit);
                     ActorList.actors.removeElementAt(i--);
                  }
               }
            }

            if (this.sprite == null) {
               return;
            }

            switch(this.state) {
            case 0:
               // Idle does nothing while a script runs. Otherwise targets in the melee box take
               // priority over those only in the sight box, and a dead target is ignored for melee
               // only.
               if (!ScriptPlayer.scriptRunning) {
                  if (MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                     if (this.posX < this.target.posX) {
                        this.direction = 1;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     }

                     // attackStage 0 winds up a melee (11); attackStage 1 strikes with dash 16
                     // right away. Other values leave the monster idle and facing the target.
                     switch(this.attackStage) {
                     case 0:
                        this.onCommand((byte)11);
                        return;
                     case 1:
                        this.onCommand((byte)16);
                        return;
                     }

                     return;
                  }

                  if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                     if (this.posX < this.target.posX) {
                        this.direction = 1;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     }

                     switch(this.attackStage) {
                     case 0:
                        this.onCommand((byte)2);
                        return;
                     case 1:
                        this.onCommand((byte)16);
                        return;
                     }

                     return;
                  }

                  // Wandering starts on the 102nd idle tick. A monster outside its band walks back
                  // toward the centre in state 5; otherwise it patrols in a random direction in
                  // state 1.
                  if (this.idleTicks++ > 100) {
                     this.idleTicks = 0;
                     this.direction = MathUtil.random(100) < 50 ? -1 : 1;
                     if (this.posX < this.patrolArea[0]) {
                        this.direction = 1;
                        this.onCommand((byte)5);
                        break;
                     }

                     if (this.posX > this.patrolArea[0] + this.patrolArea[2]) {
                        this.direction = -1;
                        this.onCommand((byte)5);
                        break;
                     }

                     this.onCommand((byte)1);
                     break;
                  }
               }
               break;
            case 1:
               // Patrol walks at 2 px per tick. Seeing the target switches to chase, and stepping
               // past a band edge returns to idle, which wanders again later.
               if (this.direction == -1) {
                  this.move(-2, 0);
                  if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                     if (this.posX < this.target.posX) {
                        this.direction = 1;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     }

                     this.onCommand((byte)2);
                     return;
                  }

                  if (this.posX < this.patrolArea[0]) {
                     this.onCommand((byte)0);
                     return;
                  }
               } else if (this.direction == 1) {
                  this.move(2, 0);
                  if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                     if (this.posX < this.target.posX) {
                        this.direction = 1;
                     }

                     if (this.posX > this.target.posX) {
                        this.direction = -1;
                     }

                     this.onCommand((byte)2);
                     return;
                  }

                  if (this.posX > this.patrolArea[0] + this.patrolArea[2]) {
                     this.onCommand((byte)0);
                     return;
                  }
               }
               break;
            case 2:
               if (this.direction == -1) {
                  // The chase steps 2 px only while the target is outside melee range, so the
                  // monster stops in front of it.
                  if (!MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                     this.move(-2, 0);
                  }

                  // Keeps chasing while within 200 px of the band's left edge. Past that, it faces
                  // right and walks back in state 5.
                  if (this.patrolArea[0] - this.posX < 200) {
                     if (!MathUtil.rectsOverlap(this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                        // Losing the target from the sight box returns to idle; reaching melee
                        // range winds up a strike.
                        this.onCommand((byte)0);
                     } else if (MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                        this.onCommand((byte)11);
                     }
                  } else {
                     this.direction = 1;
                     this.onCommand((byte)5);
                  }

                  // A solid tile ahead pushes the monster back 2 px. Here move's turnAround does
                  // nothing, so the facing stays toward the target.
                  if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
                     this.move(2, 0);
                     return;
                  }
               } else {
                  if (!MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                     this.move(2, 0);
                  }

                  // Mirror of the leftward chase: the leash is 200 px past the band's right edge.
                  if (this.posX - (this.patrolArea[0] + this.patrolArea[2]) < 200) {
                     if (!MathUtil.rectsOverlap(this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1, this.target.posX, this.target.posY, 1, 1)) {
                        this.onCommand((byte)0);
                     } else if (MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                        this.onCommand((byte)11);
                     }
                  } else {
                     this.direction = -1;
                     this.onCommand((byte)5);
                  }

                  if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                     this.move(-2, 0);
                     return;
                  }
               }
               break;
            case 3:
               // Damages the target on every tick the two sprites overlap during the attack
               // animation, by attackDamage (3 from the constructor).
               if (collides(this.sprite, this.target.sprite) && collides(this.sprite, this.target.sprite)) {
                  this.target.takeHit(this.attackDamage);
               }

               // When the strike animation ends, recovery state 12 follows, which later returns to
               // idle.
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)12);
                  return;
               }
               break;
            case 4:
               // The flinch lasts one play of its animation, then the monster goes idle.
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)0);
                  return;
               }
               break;
            case 5:
               // A target in melee range during the walk back sets state 11 and turns the monster
               // to face it.
               if (MathUtil.rectsOverlap(this.posX - this.meleeRange[0], this.posY - this.meleeRange[1], this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                  if (this.posX < this.target.posX) {
                     this.direction = 1;
                  } else if (this.posX > this.target.posX) {
                     this.direction = -1;
                  }

                  this.onCommand((byte)11);
               }

               // Walks back at 2 px per tick to the band centre and goes idle on reaching it.
               if (this.direction == -1) {
                  if (this.posX > this.patrolArea[0] + 35) {
                     this.move(-2, 0);
                     return;
                  }

                  this.onCommand((byte)0);
                  return;
               }

               if (this.posX < this.patrolArea[0] + 35) {
                  this.move(2, 0);
                  return;
               }

               this.onCommand((byte)0);
               return;
            case 6:
               // Falls 10 px per tick until the feet reach a tile for which isWalkable is true, or
               // a special tile.
               this.move(0, 10);
               if (TileMap.isWalkable(this.posX, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                  // Snaps y down to the top of its 16 px tile: 173 becomes 160.
                  this.posY = this.posY / 16 << 4;
                  this.onCommand((byte)22);
                  if (this.lastY != this.posY) {
                     this.resetPatrol();
                     return;
                  }
               }
               break;
            case 7:
               // knocked back: rise and slide away from the facing side until landing
               this.move(0, -this.fallSpeed);
               // The slide goes away from the facing: facing left moves right by dashSpeed, from
               // 12 down to 1 px per tick.
               if (this.direction < 0) {
                  this.move(this.dashSpeed, 0);
               } else {
                  this.move(-this.dashSpeed, 0);
               }

               if (this.dashSpeed > 1) {
                  --this.dashSpeed;
               }

               --this.fallSpeed;
               // Wall snapping uses the side opposite to the facing, because the slide moves that
               // way.
               if (this.direction < 0) {
                  if (TileMap.isWalkable(this.posX + this.halfSize, this.posY - this.halfSize)) {
                     this.posX = ((this.posX + this.halfSize) / 16 << 4) - this.halfSize;
                  }
               } else if (TileMap.isWalkable(this.posX - this.halfSize, this.posY - this.halfSize)) {
                  this.posX = TileMap.nextCellEdge(this.posX - this.halfSize) + this.halfSize;
               }

               // Landing is probed one pixel toward the facing at the feet. After landing, the
               // speeds reset and the get-up begins in state 8.
               if (TileMap.isWalkable(this.posX + this.direction, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                  this.posY = this.posY / 16 << 4;
                  this.dashSpeed = 12;
                  this.fallSpeed = this.maxFallSpeed;
                  this.onCommand((byte)8);
                  if (this.lastY != this.posY) {
                     this.resetPatrol();
                  }

                  // A knocked-down monster at zero hit points goes straight to death state 10
                  // instead of getting up.
                  if (this.hitPoints <= 0) {
                     this.onCommand((byte)10);
                     return;
                  }
               }
               break;
            case 8:
               // Get-up runs in two steps, 8 then 9, each for one animation play, and then returns
               // to idle.
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)9);
                  return;
               }
               break;
            case 9:
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)0);
                  return;
               }
               break;
            case 10:
               // When the death animation ends, dying is set, and animate then plays the explosion
               // and the rewards.
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.dying = true;
                  return;
               }
               break;
            case 11:
               if (this.waitTicks++ > 10) {
                  this.waitTicks = 0;
                  this.onCommand((byte)3);
                  return;
               }
               break;
            case 12:
               // Recovery lasts until the 32nd tick, using the counter shared with idle wandering.
               if (this.idleTicks++ > 30) {
                  this.idleTicks = 0;
                  this.onCommand((byte)0);
                  return;
               }
               break;
            case 13:
            case 17:
            default:
               break;
            case 14:
               // Spawns a kind-12 effect on animation frames 3, 5 and 7, aimed with the facing
               // kept when state 14 began.
               switch(this.sprite.getFrame()) {
               case 3:
               case 5:
               case 7:
                  GameCanvas.gameScreen.field.spawnEffect((byte)30, this.posX, this.posY, (byte)12, this.savedFacing);
               }

               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)0);
               }
               break;
            case 15:
               // The dash wind-up creeps 2 px per tick, then starts the 6 px per tick dash run in
               // state 19.
               if (this.direction < 0) {
                  this.move(-2, 0);
               } else {
                  this.move(2, 0);
               }

               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)19);
                  return;
               }
               break;
            case 16:
               // The dash strike creeps 2 px per tick. When it ends, the monster goes idle, and
               // attackStage is already 0.
               if (this.direction < 0) {
                  this.move(-2, 0);
               } else {
                  this.move(2, 0);
               }

               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)0);
                  return;
               }
               break;
            case 19:
               if (this.direction < 0) {
                  this.move(-6, 0);
               } else {
                  this.move(6, 0);
               }

               // Reaching the target's sight box during the run turns it into strike 16.
               if (MathUtil.contains(this.target.posX, this.target.posY, this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1)) {
                  this.onCommand((byte)16);
               }

               if (this.direction == -1) {
                  // The run gives up when the target is 200 px or more beyond the band edge on the
                  // running side. It clears aggro and dashes back in state 20.
                  if (this.patrolArea[0] - this.target.posX >= 200) {
                     this.direction = 1;
                     this.aggro = false;
                     this.onCommand((byte)20);
                     return;
                  }
               } else if (this.target.posX - (this.patrolArea[0] + this.patrolArea[2]) >= 200) {
                  this.direction = -1;
                  this.aggro = false;
                  this.onCommand((byte)20);
                  return;
               }
               break;
            case 20:
               // Dash-back runs at 4 px per tick toward the band centre. A live target in the
               // sight box turns it into strike 16, and reaching the centre also ends in 16.
               if (MathUtil.rectsOverlap(this.posX - this.attackRange[0], this.posY - this.attackRange[1], this.attackRange[0] << 1, this.attackRange[1] << 1, this.target.posX, this.target.posY, 1, 1) && !this.target.dead) {
                  if (this.posX < this.target.posX) {
                     this.direction = 1;
                  }

                  if (this.posX > this.target.posX) {
                     this.direction = -1;
                  }

                  this.onCommand((byte)16);
               }

               if (this.direction == -1) {
                  if (this.posX > this.patrolArea[0] + 35) {
                     this.move(-4, 0);
                     return;
                  }

                  this.onCommand((byte)16);
                  return;
               }

               if (this.posX < this.patrolArea[0] + 35) {
                  this.move(4, 0);
                  return;
               }

               this.onCommand((byte)16);
               return;
            case 21:
               // Falls like state 6 at 10 px per tick, but the landing probe is one pixel toward
               // the facing, and landing resumes the dash run in state 19.
               this.move(0, 10);
               if (TileMap.isWalkable(this.posX + this.direction, this.posY) || TileMap.isSpecialTile(this.posX, this.posY)) {
                  this.posY = this.posY / 16 << 4;
                  this.onCommand((byte)19);
                  if (this.lastY != this.posY) {
                     this.resetPatrol();
                     return;
                  }
               }
               break;
            case 22:
               // The landing animation after a state-6 fall plays once, then the monster goes
               // idle.
               if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                  this.onCommand((byte)0);
                  return;
               }
            }
         }

      }
   }
}

/*
 * Runs a boss enemy as a byte state machine. onCommand stores the state and picks the matching
 * right/left sprite sequence, and update runs once per tick. Each tick, update first applies
 * damage from the player's melee sprite, bullet, glow and certain enemy actors, then runs the
 * behaviour for the current state. takeHit turns each hit into damage, effect sprites and a
 * floating damage number in effectSlots, which paint then raises and frees. The tick counters
 * idleTicks, actionTicks and dashTicks are shared by several states, so a state can start with a
 * count another state left behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

/**
 * Health is kept in hitPoints: it starts at 45000, hits subtract damage, and the HUD bar scales it to
 * 176 px. Call setPlayer before the first update, because every hit path uses player and the effect
 * sprites it creates.
 */
public final class Boss extends GameObject {
	/**
	 * Set only by setPlayer; update, takeHit and tryHit read it without a null check.
	 */
	private Player2 player;
	private int moveSpeed = 5;
	private int spawnX;
	private int spawnY;
	/**
	 * Slide speed for state 3. It drops by one per tick and resets to 12 when the slide ends, so a
	 * knockback moves 11+10+…+1 = 66 px over 11 ticks.
	 */
	private int knockbackSpeed = 12;
	private int dashTicks = 15;
	/**
	 * Turned on only when the entrance in state 22 finishes and off again on death in state 11.
	 */
	private boolean showHealthBar;
	private int barFill = 0;
	/**
	 * Grows by 100 each painted frame while barAnimating, so barFill passes 45000 on the 30th
	 * frame (50·30·31 = 46500).
	 */
	private int barSpeed;
	private boolean barAnimating;
	/**
	 * Walking style for state 1. Mode 0 walks the way the boss faces, and mode 1 lines up
	 * vertically with the player.
	 */
	private int attackMode = 0;
	/**
	 * Counts up in states 0, 1, 2, 3, 9 and 10, but it is checked and reset only in 0 and 9. Once
	 * it passes 300 there, the boss retreats with state 23.
	 */
	private int idleTicks = 0;
	private byte state = 0;
	/**
	 * Used as "actionTicks++ > 10" and reset to 0, so the check passes on the 12th call (values 0
	 * to 10 fail, 11 passes).
	 */
	private int actionTicks = 0;
	/**
	 * Recorded only when state 6 starts. States 5 and 6 pass it to spawnEffect, so projectiles
	 * keep that heading even if the boss turns.
	 */
	private int savedDirection;
	private boolean showSlashEffect;
	private boolean showCrit;
	private boolean showBurst;
	private Sprite slashEffect;
	private Sprite critEffect;
	private Sprite boomEffect;
	private Sprite burstEffect;
	/**
	 * Random jitter picked per hit in takeHit and shared by the slash and crit effects.
	 */
	private int effectOffsetX;
	private int effectOffsetY;
	private final short[] attackRange = new short[] {90, 50};  // 追击范围半宽和半高
	private final short[] bodySize = new short[] {45, 20};      // 近身攻击判定半宽和半高
	/**
	 * Each row holds [kind (0 free, 1 normal, 2 crit), x, y, rise step, damage]. The rise step
	 * starts at 8.
	 */
	private int[][] effectSlots;                                // 伤害数字特效槽
	
	public Boss(int typeId, int groupId, int x, int y) {
		super(typeId, -11, x, y);
		spawnX = x;
		spawnY = y;
		sprite = new Sprite(SpriteCache.getBoss2Path(), SpriteCache.getBoss2Image());
		sprite.setPosition(spawnX, spawnY);
		hitPoints = 45000;
		// On level 11 attackDamage keeps whatever value GameObject gave it.
		if (MapRenderer.level != 11) {
			attackDamage = 18;
		}
		direction = -1;
		// direction is -1 here, so the boss starts on the left-facing idle sequence (1).
		onCommand((byte)0);
		// Ten slots cap how many damage numbers can float at once.
		effectSlots = new int[10][5];
		for (int i = 0; i < effectSlots.length; i++) {
			effectSlots[i][3] = 8;
		}
	}

	public final void setPlayer(Player2 player) {
		this.player = player;
		slashEffect = new Sprite(this.player.hitEffectSprite);
		critEffect = new Sprite(this.player.critSprite);
		boomEffect = new Sprite("/spritex/boom.sprite", SpriteCache.getBoomImage());
		burstEffect = new Sprite(SpriteCache.getBloodPath(), SpriteCache.getBloodImage());
	}

	/**
	 * Ages the damage numbers as well as drawing them, so they move at the paint rate. A number
	 * rises 8+7+…+0 = 36 px over 9 paints, then its step reaches -1, which frees the slot and
	 * resets the step to 8.
	 */
	public final void paint(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		
		if (sprite != null) {
			sprite.paint(g, x + posX, y + posY);
			y = -y;
			x = -x;
			
			if(effectSlots != null) {
				for(int i=0; i<effectSlots.length; i++) {
					if(effectSlots[i][0] != 0) {
						effectSlots[i][2] = effectSlots[i][2] - effectSlots[i][3];
						effectSlots[i][3]--;
						ShopPanel.drawAttackNumber(g, effectSlots[i][1], effectSlots[i][2] - (halfSize<<1), effectSlots[i][4],
								effectSlots[i][0]);
						if(effectSlots[i][3] < 0) {
							effectSlots[i][0] = 0;
							effectSlots[i][3] = 8;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a one-pixel black frame around a red 176 px track, with green on top for the remaining
	 * health.
	 */
	public final void paintHud(Graphics g) {
		if(showHealthBar && !GameScreen.overlayActive) {
			// For example, hitPoints 22500 gives a bar 88 px wide.
			int barWidth = hitPoints*176/45000;
			// While the entrance animation runs, the green width follows barFill instead of
			// hitPoints, so the bar sweeps from empty to full.
			if (barAnimating) {
				barSpeed += 100;
				barFill += barSpeed;
				if (barFill > 45000) {
					barFill = 45000;
					barAnimating = false;
				}
				barWidth = barFill*176/45000;
			}
			g.setColor(0);
			g.drawRect(31, 39, 177, 8);
			g.setColor(249, 61, 61);
			g.fillRect(32, 40, 176, 7);
			g.setColor(127, 215, 110);
			g.fillRect(32, 40, barWidth, 7);
		}
	}

	/**
	 * Only stores state and sets sprites or positions. It resets no counters, and the per-tick
	 * behaviour for the new state runs in update.
	 */
	public final void onCommand(byte cmd) {
		if (sprite == null) {
			return;
		}
		
		state = cmd;
		// Sequences come in right/left pairs. dir picks the odd (left-facing) one when direction is
		// negative.
		int dir = (direction < 0) ? 1 : 0;
		
		switch (state) {
		case -2: // 战斗结束
		case 0: // 待机
		case 9: // 攻击后待机
		case 24: // 准备远程攻击
			// Several idle-like states share the standing sequence. State -2 has no case in
			// update, so after death the boss stands still.
			sprite.setSequence(dir + 0);
			return;
		case 1: // 行走
		case 10: // 追击
			sprite.setSequence(dir + 2);
			return;
		case 2: // 受击
			sprite.setSequence(dir + 4);
			return;
		case 3: // 击退
			sprite.setSequence(dir + 6);
			return;
		case 4: // 近身攻击
			sprite.setSequence(dir + 10);
			return;
		case 5: // 移动并发射
			sprite.setSequence(dir + 14);
			return;
		case 6: // 技能攻击,记录发射方向
			savedDirection = direction;
			sprite.setSequence(dir + 8);
			return;
		case 7: // 冲刺
		case 23: // 退至场边
			sprite.setSequence(dir + 12);
			return;
		case 8: // 攻击预备
			sprite.setSequence(dir + 0);
			return;
		// State 12 only changes the sequence, because update does nothing for it.
		case 12:
			sprite.setSequence(dir + 20);
			return;
		case 13: // 冲撞前摇
			sprite.setSequence(dir + 16);
			return;
		case 14: // 冲撞收招
		case 22: // 登场动作
			sprite.setSequence(dir + 18);
			return;
		case 20: // 离场
			// No break here on purpose. Leaving clears GameField.blocking and then shares the
			// charge sequence with case 15.
			GameField.blocking = false;
		case 15: // 冲撞
			sprite.setSequence(dir + 22);
			break;
		// States 16, 18, 19 and 21 also move the boss to fixed places: 18 and 21 put it just off
		// the left edge so it can run in.
		case 16: // 置于固定位置
			posX = 224;
			posY = 112;
			direction = -1;
			// Cases 16, 18 and 21 use a fixed sequence, whatever direction is.
			sprite.setSequence(21);
			return;
		case 17: // 离场前动作
			sprite.setSequence(dir + 16);
			return;
		case 18: // 从左侧冲出
			direction = 1;
			posX = -50;
			posY = spawnY + 80;
			sprite.setSequence(22);
			return;
		case 19: // 回到出生位置附近
			posX = spawnX;
			posY = spawnY + 32;
			sprite.setSequence(3);
			return;
		case 21: // 从左侧入场
			direction = 1;
			posX = -50;
			posY = 120;
			sprite.setSequence(22);
			return;
		default:
			break;
		}
	}

	private static boolean collides(Sprite sprite, Sprite overlap) {
		return sprite.collidesWith(overlap, 0, 1, 1);
	}
	
	/**
	 * 按偏移量移动角色,并把X坐标限制在地图范围内
	 * @param dx X方向偏移量
	 * @param dy Y方向偏移量
	 */
	private void move(int dx, int dy) {
		posX += dx;
		posY += dy;

		if(posX < 0) {
			posX = 0;
		}

		if(posX > MapRenderer.mapPixelWidth) {
			posX = MapRenderer.mapPixelWidth-1;
		}
	}
	
	/**
	 * A hit while the player is in state 13 knocks the boss back (3); any other hit only staggers
	 * it (2).
	 */
	private void reactToHit() {
		Config.freezeFrames = 0;
		if (player.state == 13) {
			onCommand((byte)3);
		} else {
			onCommand((byte)2);
		}
	}
	
	/**
	 * Boss受到伤害
	 * @param baseDamage 基础伤害
	 * @param crit 是否暴击
	 */
	private void takeHit(int baseDamage, boolean crit) {
		// Effects and screen feedback come before the damage math, so they show even while a
		// script runs. Only the combo and the damage number are skipped then.
		showSlashEffect = true;
		slashEffect.setFrame(0);
		effectOffsetX = MathUtil.randomRange(-4, 4);
		effectOffsetY = MathUtil.randomRange(-12, 2);
		showBurst = true;
		burstEffect.setSequence(direction == 1 ? 0 : 1);
		Player3.shakeScreen();
		Player3.flashScreen();
		// For example, base 1000 with Config.levelValues[0] 0 gives about 900–1100. A crit then adds
		// 10–25% with integer division, so 1000 becomes 1100–1250.
		int damage = baseDamage + 10 * Config.levelValues[0] + MathUtil.randomRange(-100, 101);
		if (crit) {
			Player3.criticalHit = true;
			damage += damage * MathUtil.randomRange(10, 25)/100;
		}
		hitPoints -= damage;
		// Killing blows force knockback, even over a stagger just set by reactToHit. Death itself
		// comes later, when state 3 finishes its slide and sees hitPoints at or below 0.
		if (hitPoints <= 0) {
			onCommand((byte)3);
		}
		if (ScriptPlayer.scriptRunning) {
			return;
		}
		ShopPanel.triggerCombo();
		
		// Takes the first free slot. If all ten are in use, the number for this hit is not shown.
		for(int i=0; i<effectSlots.length; i++) {
			if(effectSlots[i][0] == 0) {
				effectSlots[i][0] = crit ? 2 : 1;
				effectSlots[i][1] = posX + MapRenderer.cameraX;
				effectSlots[i][2] = Math.abs(posY+MapRenderer.cameraY-(halfSize<<1));
				effectSlots[i][4] = damage;
				return;
			}
		}
	}

	public final void paintEffect(Graphics g, int x, int y) {
		if (showSlashEffect) {
			slashEffect.paint(g, x+posX+effectOffsetX, y+posY-halfSize+effectOffsetY);
		}
		if (showCrit) {
			critEffect.paint(g, x+posX+effectOffsetX, y+posY-halfSize+effectOffsetY-halfSize);
		}
		if (showBurst) {
			// The burst sits 15 px behind the boss: to its left when direction is 1, to its right
			// when it is -1.
			burstEffect.paint(g, x+posX-direction*15, y+posY-10);
		}
	}

	/**
	 * The slash effect is hidden as soon as it is advanced onto its last frame. Crit and burst
	 * check before advancing, so they stay visible for one more call.
	 */
	public final void animate() {
		if (showSlashEffect) {
			slashEffect.nextFrame();
			if (slashEffect.getFrame() == slashEffect.getFrameCount()-1) {
				showSlashEffect = false;
			}
		}
		if (showCrit) {
			if (critEffect.getFrame() == critEffect.getFrameCount()-1) {
				showCrit = false;
			}
			critEffect.nextFrame();
		}
		if (showBurst) {
			if (burstEffect.getFrame() == burstEffect.getFrameCount()-1) {
				showBurst = false;
			}
			burstEffect.nextFrame();
		}
	}

	/**
	 * The sprite position is synced before any collision test, so hits use this tick's posX/posY.
	 * Hit detection runs only while hitPoints is positive, so the dead boss takes no further
	 * damage.
	 */
	public final void update() {
		if(!visible) {
			return;
		}

		if(sprite != null) {
			sprite.setPosition(posX, posY);
			sprite.nextFrame();
			
			if (hitPoints > 0) {
				if (collides(player.sprite, sprite)) {
					boolean crit = false;
					// A hit is a crit only when the roll is above 85. Each hit source below rolls
					// on its own, so one tick can apply several hits.
					if (MathUtil.random(100) > 85) {
						showCrit = true;
						critEffect.setFrame(0);
						crit = true;
					}
					reactToHit();
					takeHit(player.attackPower, crit);
				}

				// Bullet and glow only count while their screen X (sprite X plus cameraX) is
				// strictly inside the screen width and their active flag is set.
				if (player.bulletSprite != null && 
					player.bulletSprite.getX() + MapRenderer.cameraX > 0 &&
					player.bulletSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth &&
					collides(player.bulletSprite, sprite) && player.bulletActive) {
					boolean crit = false;
					if (MathUtil.random(100) > 85) {
						showCrit = true;
						critEffect.setFrame(0);
						crit = true;
					}
					Config.freezeFrames = 0;
					// A bullet always knocks the boss back instead of going through reactToHit.
					onCommand((byte)3);
					takeHit(player.attackPower, crit);
				}

				if (player.glowSprite != null &&
					player.glowSprite.getX() + MapRenderer.cameraX > 0 &&
					player.glowSprite.getX() + MapRenderer.cameraX < ScreenConfig.screenWidth &&
					collides(player.glowSprite, sprite) && player.glowActive) {
					boolean crit = false;
					if (MathUtil.random(100) > 85) {
						showCrit = true;
						critEffect.setFrame(0);
						Player3.criticalHit = crit = true;
					}
					Config.freezeFrames = 0;
					reactToHit();
					takeHit(player.attackPower * player.glowDamageFactor, crit);
				}
				
				// Type 11 enemies hit with their body sprite and type 13 with their boomSprite.
				// Either is removed after it hits, and "i--" keeps the loop from skipping the next
				// actor.
				for(int i=0; i<ActorList.actors.size(); i++) {
					GameObject actor = (GameObject)ActorList.actors.elementAt(i);
					if (actor.typeId == 30 && ((Enemy)actor).type == 11) {
						if (collides(actor.sprite, sprite)) {
							boolean crit = false;
							if (MathUtil.random(100) > 85) {
								showCrit = true;
								critEffect.setFrame(0);
								crit = true;
							}
							
							// Turns the boss toward the player, so the knockback in state 3 pushes
							// it away from the player.
							if(posX>player.posX) {
								direction = -1;
							} else {
								direction = 1;
							}
							
							reactToHit();
							takeHit(player.attackPower, crit);
							
							ActorList.actors.removeElementAt(i--);
						}
					}
				}
				
				for (int i=0; i<ActorList.actors.size(); i++) {
					GameObject actor = (GameObject)ActorList.actors.elementAt(i);
					if (actor.typeId == 30 && ((Enemy)actor).type == 13) {
						if (collides(((Enemy)actor).boomSprite, sprite)) {
							boolean crit = false;
							if (MathUtil.random(100) > 85) {
								showCrit = true;
								critEffect.setFrame(0);
								crit = true;
							}
							
							if (posX > player.posX) {
								direction = -1;
							} else {
								direction = 1;
							}
							
							onCommand((byte)3);
							takeHit(player.attackPower * player.bombDamageFactor, crit);
							
							ActorList.actors.removeElementAt(i--);
						}
					}
				}
			}
			
			// The hit handling above never clears sprite, so this only repeats the earlier check.
			if (sprite == null) {
				return;
			}
			
			switch (state) {
			case 0: // 待机 - 玩家接近后开始战斗决策
				// While a script runs, state 0 does nothing at all, so the boss waits in place.
				if (!ScriptPlayer.scriptRunning) {
					idleTicks++;
					if(idleTicks > 300) {
						idleTicks = 0;
						onCommand((byte)23);
						break;
					}

					// Checks in priority order: retreat timeout, player inside the 90×40 body box
					// (wind up a melee attack), player inside the 180×100 chase box (chase), and
					// otherwise every 12th tick a walk with a random mode.
					if(MathUtil.rectsOverlap(posX-bodySize[0], posY-bodySize[1], bodySize[0]<<1, bodySize[1]<<1,
						player.posX, player.posY, 1, 1) && !player.dead) {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						onCommand((byte)8);
						break;
					}

					if(MathUtil.contains(player.posX, player.posY, posX-attackRange[0], posY-attackRange[1], attackRange[0]<<1,
						attackRange[1]<<1)) {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						onCommand((byte)10);
						break;
					}

					if(actionTicks++ > 10) {
						actionTicks = 0;
						attackMode = MathUtil.random(100)<50 ? 0 : 1;
						onCommand((byte)1);
					}
				}
				break;
			case 1: // 行走 - 根据模式移动并寻找机会攻击
				idleTicks++;
				switch(attackMode) {
				case 0:
					if(actionTicks++ > 10) {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						actionTicks = 0;
						// posY must equal the player's exactly for a skill (55%) or charge;
						// otherwise the walk mode is re-rolled and the boss dashes or goes idle.
						if(posY == player.posY) {
							onCommand((byte)(MathUtil.random(100)<55 ? 6 : 13));
						}
						else {
							attackMode = MathUtil.random(100)<50 ? 0 : 1;
							onCommand((byte)(MathUtil.random(100)<50 ? 7 : 0));
						}
						break;
					}

					if(direction == -1) {
						move(-moveSpeed, 0);
						if(MathUtil.contains(player.posX, player.posY, posX-attackRange[0], posY-attackRange[1], attackRange[0]<<1,
							attackRange[1]<<1)) {
							if(posX < player.posX) {
								direction = 1;
							}

							if(posX > player.posX) {
								direction = -1;
							}

							onCommand((byte)10);
							break;
						}
					}
					else if(direction == 1) {
						move(moveSpeed, 0);
						if(MathUtil.contains(player.posX, player.posY, posX-attackRange[0], posY-attackRange[1], attackRange[0]<<1,
							attackRange[1]<<1)) {
							if(posX < player.posX) {
								direction = 1;
							}

							if(posX > player.posX) {
								direction = -1;
							}

							onCommand((byte)10);
							break;
						}
					}
					break;
				case 1:
					// There is no break after this command, so the alignment and range checks
					// below can replace it in the same call.
					if(actionTicks++ > 10) {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						actionTicks = 0;
						onCommand((byte)(MathUtil.random(100)<55 ? 13 : 6));
					}
					
					// Closes vertical distance at 3 px per tick. Once within 5 px, it fires a
					// skill (55%) or starts a charge.
					if(posY < player.posY-5) {
						move(0, 3);
					} else if(posY > player.posY+5) {
						move(0, -3);
					} else {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						onCommand((byte)(MathUtil.random(100)<55 ? 6 : 13));
						break;
					}
					if(MathUtil.contains(player.posX, player.posY, posX-attackRange[0], posY-attackRange[1], attackRange[0]<<1,
						attackRange[1]<<1)) {
						if(posX < player.posX) {
							direction = 1;
						}

						if(posX > player.posX) {
							direction = -1;
						}

						onCommand((byte)10);
					}
					break;
				default:
					break;
				}
				break;
			case 2: // 受击 - 等待动画结束
				idleTicks++;
				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					onCommand((byte)0);
				}
				break;
			case 3: // 击退 - 滑行减速后进入状态13,血量耗尽则死亡
				idleTicks++;
				// Drops the speed before moving, so the first slide step is 11, not 12.
				if(knockbackSpeed > 1) {
					knockbackSpeed--;
				}

				if(direction == -1) {
					move(knockbackSpeed, 0);
				} else {
					move(-knockbackSpeed, 0);
				}

				if(knockbackSpeed <= 1) {
					knockbackSpeed = 12;
					onCommand((byte)13);
					if(hitPoints <= 0) {
						onCommand((byte)11);
					}
				}
				break;
			case 4: // 近身攻击命中判定
				// The player takes melee damage on every tick of the attack animation in which the
				// sprites overlap, not once per swing.
				if (collides(sprite, player.sprite)) {
					if (collides(sprite, player.sprite)) {
						player.takeHit(attackDamage);
					}
				}

				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					onCommand((byte)9);
				}
				break;
			case 5: // 移动并发射
				// Fires whenever the current frame index is a multiple of 7.
				if(sprite.getFrame()%7 == 0) {
					GameCanvas.gameScreen.field.spawnEffect((byte)30, posX, posY-5, (byte)15, savedDirection);
				}

				if(direction == -1) {
					move(-5, 0);
				} else {
					move(5, 0);
				}

				if(posX < 10 || posX > MapRenderer.mapPixelWidth-10) {
					onCommand((byte)0);
				}
				break;
			case 6: // 技能攻击
				switch(sprite.getFrame()) {
				// Three projectiles per skill, on frames 9, 15 and 21.
				case 9:
				case 15:
				case 21:
					GameCanvas.gameScreen.field.spawnEffect((byte)30, posX, posY-5, (byte)12, savedDirection);
					break;
				}

				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					onCommand((byte)0);
				}
				break;
			case 7: // 冲刺
				// States 7 and 15 share dashTicks: a dash moves 150 px (15×10) and a charge
				// 180 px (15×12). An interrupted dash or charge leaves the counter partly used.
				if(dashTicks > 0) {
					dashTicks--;
					if(direction == -1) {
						move(-10, 0);
					} else {
						move(10, 0);
					}
				} else {
					dashTicks = 15;
					onCommand((byte)0);
					break;
				}
				break;
			case 8: // 攻击预备
				// actionTicks is not reset on entering state 8, so the wind-up takes anywhere from
				// one tick to twelve, depending on the count the previous state left.
				if(actionTicks++ > 10) {
					onCommand((byte)4);
				}
				break;
			case 9: // 攻击后待机
				idleTicks++;
				if(idleTicks > 300) {
					idleTicks = 0;
					onCommand((byte)23);
					break;
				}

				if(actionTicks++ > 10) {
					actionTicks = 0;
					if(posX < player.posX) {
						direction = 1;
					}

					if(posX > player.posX) {
						direction = -1;
					}

					// Resumes the chase 75% of the time and idles otherwise.
					onCommand((byte)(MathUtil.random(100)<75 ? 10 : 0));
				}
				break;
			case 10: // 追击
				idleTicks++;
				// On the tick limit it only acts if posY exactly matches the player's, and it
				// skips movement for that tick either way.
				if(actionTicks++ > 10) {
					actionTicks = 0;
					if(posY == player.posY) {
						onCommand((byte)(MathUtil.random(100)<55 ? 6 : 13));
					}
					break;
				}

				if(!MathUtil.contains(player.posX, player.posY, posX-attackRange[0], posY-attackRange[1], attackRange[0]<<1,
					attackRange[1]<<1)) {
					onCommand((byte)0);
					break;
				}

				if(posX < player.posX) {
					direction = 1;
				}

				if(posX > player.posX) {
					direction = -1;
				}

				// Issued again every tick while chasing, which re-sets the walking sequence after
				// each turn.
				onCommand((byte)10);
				if(posX < player.posX) {
					move(moveSpeed, 0);
				} else if(posX > player.posX) {
					move(-moveSpeed, 0);
				}

				if(posY < player.posY-5) {
					move(0, 3);
				} else if(posY > player.posY+5) {
					move(0, -3);
				}

				if(MathUtil.rectsOverlap(posX-bodySize[0], posY-bodySize[1], bodySize[0]<<1, bodySize[1]<<1,
					player.posX, player.posY, 1, 1) && !player.dead) {
					if(posX < player.posX) {
						direction = 1;
					}

					if(posX > player.posX) {
						direction = -1;
					}

					onCommand((byte)8);
				}
				break;
			case 11: // 死亡
				// Spawns 7 to 10 effects aimed opposite to the facing direction, then completes
				// the first task with id 2, hides the bar, accepts task 3, and starts script event
				// 1.
				int count = MathUtil.randomRange(7, 10);
				for(int i=0; i<count; i++) {
					GameCanvas.gameScreen.field.spawnEffect((byte)30, posX, posY, (byte)1, -direction);
				}

				for(int i=0; i<Config.tasks.length; i++) {
					if (Config.tasks[i][0] == 2) {
						Config.tasks[i][1] = 1;
						break;
					}
				}
				showHealthBar = false;
				Config.acceptTask(3);
				GameScreen.scriptPlayer.selectEvent(1);
				// State -2 has no branch in update, so this block runs only once.
				onCommand((byte)-2);
				break;
			case 12:
				break;
			case 13: // 冲撞前摇
				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					onCommand((byte)15);
				}
				break;
			case 14: // 冲撞收招
				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					onCommand((byte)0);
				}
				break;
			case 15: // 冲撞
				tryHit(sprite);
				// Each full charge moves 180 px and calls tryHit on every tick, so it can land
				// repeated heavy hits.
				if(dashTicks > 0) {
					dashTicks--;
					if(direction == -1) {
						move(-12, 0);
					} else {
						move(12, 0);
					}
				} else {
					dashTicks = 15;
					onCommand((byte)14);
					break;
				}
				break;
			case 16:
				break;
			case 17: // 离场前动作
				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					direction = 1;
					onCommand((byte)20);
				}
				break;
			case 18: // 向右冲出
				tryHit(sprite);
				// No case in the shown code ends state 18, so it keeps moving right 15 px per
				// tick.
				posX += 15;
				break;
			case 19:
				// Slides left 2 px per tick and stops once posX is 256 or less.
				if(posX <= 256) {
					break;
				}
				posX -= 2;
				break;
			case 20: // 离场
				posX += 15;
				// Past X 400, removes every actor whose groupId matches this boss's, which can
				// include the boss itself.
				if(posX > 400) {
					int id = groupId;
					try {
						for(int i=0; i<ActorList.actors.size(); i++) {
							if(id == ((GameObject)ActorList.actors.elementAt(i)).groupId) {
								ActorList.actors.removeElementAt(i--);
							}
						}
					} catch(Exception e) {
						String msg = "删除角色出错";
					}
				}
				break;
			case 21: // 入场
				// Starting from -50, it takes 20 ticks at 5 px to reach 50, then starts the
				// entrance animation.
				if(posX < 50) {
					posX += 5;
					break;
				}
				onCommand((byte)22);
				break;
			case 22: // 登场动作结束后显示血条
				posX++;
				if(sprite.getFrame() >= sprite.getFrameCount()-1) {
					barAnimating = true;
					showHealthBar = true;
					onCommand((byte)0);
				}
				break;
			case 23: // 转向/移动到射击位置
				// On the left half the boss faces right but moves left, and on the right half the
				// reverse, so it backs toward the nearer edge while facing the centre. Within 10
				// px of an edge it climbs to Y 60 or above, then faces the centre and aims.
				if(posX <= MapRenderer.mapPixelWidth/2 && posX > 10) {
					direction = 1;
					move(-10, 0);
				} else if(posX > MapRenderer.mapPixelWidth/2 && posX < MapRenderer.mapPixelWidth-10) {
					direction = -1;
					move(10, 0);
				} else {
					if(posY > 60) {
						move(0, -6);
						return;
					}

					if(posX < MapRenderer.mapPixelWidth/2) {
						direction = 1;
					} else {
						direction = -1;
					}

					onCommand((byte)24);
				}
				break;
			case 24: // 瞄准射击
				// Aims for 12 ticks, then crosses the field firing (state 5) until within 10 px of
				// an edge.
				if(actionTicks++ > 10) {
					actionTicks = 0;
					onCommand((byte)5);
				}
				break;
			}
		}
	}
	
	/**
	 * Used by the charge (15) and the run in state 18. It deals a heavy hit on every tick the boss
	 * overlaps the player.
	 */
	private void tryHit(Sprite target) {
		if (collides(target, player.sprite)) {
			player.takeHeavyHit(attackDamage);
		}
	}
}

/*
 * Plays scripted scene events one command step per call of handleTouch. In state 0, a call tests
 * the point against the unplayed event areas of ScriptStore and starts the matching event through
 * selectEvent. In state 1, each call dispatches on the current step's command id. Some commands
 * finish in one call and advance the step. Others span calls, using first-tick flags and counters
 * and polling the hero, the field, TextBox or the fade level. Effects that belong to the game
 * screen go to the listener as onCommand(id, arg, flag). endsp and gomap mark the event played and
 * drop back to state 0. loadScript must run before handleTouch, and setListener before any event
 * that reports to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

public final class ScriptPlayer {
	public ScriptStore script;// 脚本数据
	/**
	 * The position in this array is the command id that ScriptStore records for each script line,
	 * and handleTouch switches on that id. Reordering or inserting entries changes the meaning of
	 * every later command.
	 */
	public static final String[] commandNames =
	{
	/*00*/"startsp",
	/*01*/"moveup",
	/*02*/"movedown",
	/*03*/"moveleft",
	/*04*/"moveright",
	/*05*/"attacktime",
	/*06*/"playskill",
	/*07*/"gotoxy",
	/*08*/"setfocus",
	/*09*/"setaction",
	/*10*/"talknum",
	/*11*/"endsp",
	/*12*/"wait",
	/*13*/"keypressed",
	/*14*/"keyreleased",
	/*15*/"remove",
	/*16*/"zhendong",
	/*17*/"mapauto",
	/*18*/"zhen",
	/*19*/"gameover",
	/*20*/"bossdead",
	/*21*/"black",
	/*22*/"white",
	/*23*/"gomap",

	};
	/**
	 * In state 0 a call looks for a touched event; in state 1 it runs the selected event's current
	 * step.
	 */
	private byte state = 0;// 0:静止 1:播放
	private int touchX;// 触屏触点坐标x
	private int touchY;// 触屏触点坐标y
	/**
	 * Receives onCommand(command id, argument, flag) for commands whose effect is carried out by
	 * the game screen.
	 */
	private GameScreen listener;// 脚本指令回调接口
	// 脚本命令变量集合 start
	private boolean firstMoveTick = true;
	private int moveTicksX;
	private int moveTicksY;
	private boolean firstSkillTick = true;
	/**
	 * The number of the attack being played inside attacktime, from 1 upward. It becomes 10 once
	 * the requested count is done.
	 */
	private int attackStage = 0;
	private boolean firstAttackTick = true;
	/**
	 * wait, zhendong and zhen share this flag and waitTicks.
	 */
	private boolean firstWaitTick = true;
	private int waitTicks = 0;
	private boolean firstTalkTick = true;
	private boolean firstGotoTick = true;
	// 脚本命令变量集合 end
	
	public final void loadScript(byte index) {
		// The store is created once and reused; loadScene replaces its data for the new scene.
		if (script == null) {
			script = new ScriptStore();
		}
		script.loadScene(index);
		// Back to idle, so the next call searches for a touched event instead of continuing a step
		// in the new scene's data.
		state = 0;
	}
	
	public final void setListener(GameScreen input) {
		this.listener = input;
	}

	
	public static boolean scriptRunning=false;
	public final void render(Graphics g) {
	}
	


	public final void handleTouch(int x, int y) {
		// 触点在触发点范围内，有没播放过的触发点
		if (this.script.loaded == false) {
			return;
		}
		this.touchX = x;
		this.touchY = y;
		switch (state) {
			case 0://静止
				// findEvent gives the lowest-numbered unplayed event whose area contains the
				// point, or -1.
				if (this.script.findEvent(this.touchX, this.touchY) != -1) {
					this.selectEvent(this.script.findEvent(this.touchX, this.touchY));
				}
				break;
				
				
			case 1://播放
				switch (script.currentCommand()) {
					// startsp completes in one call: it broadcasts action -2 to the field,
					// notifies the listener and advances.
					case 0:// 00:{startsp}
						this.firstMoveTick = true;
						GameField.broadcastAction((byte) -2);
						this.listener.onCommand(0, 0, 0);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
						
					case 1:// 01:{moveup:000}
					{
						// The move commands trace as follows for an argument of 3. The first call
						// zeroes the counter. The next three calls compare 0, 1 and 2 and report
						// flag 1. The call after that compares 3 and reports flag 0, then
						// advances. An argument of 0 finishes on the second call.
						if (this.firstMoveTick == true) {
							this.moveTicksY = 0;
							this.firstMoveTick = false;
						} else {
							if (this.moveTicksY++ >= this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
								this.listener.onCommand(1, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
								this.firstMoveTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								this.listener.onCommand(1, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
							}
						}
					}
						break;

					case 2:// 02:{movedown:000}
						if (this.firstMoveTick == true) {
							this.moveTicksY = 0;
							this.firstMoveTick = false;
						} else {
							if (this.moveTicksY++ >= this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
								this.listener.onCommand(2, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
								this.firstMoveTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								this.listener.onCommand(2, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
							}
						}
						break;

					case 3:// 03:{moveleft:000}
						if (this.firstMoveTick == true) {
							// Left and right count with moveTicksX, up and down with moveTicksY,
							// but all four share firstMoveTick.
							this.moveTicksX = 0;
							this.firstMoveTick = false;
						} else {
							if (this.moveTicksX++ >= this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
								this.listener.onCommand(3, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
								this.firstMoveTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								this.listener.onCommand(3, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
							}
						}
						break;
					case 4:// 04:{moveright:000}
						if (this.firstMoveTick == true) {
							this.moveTicksX = 0;
							this.firstMoveTick = false;
						} else {
							if (this.moveTicksX++ >= this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
								this.listener.onCommand(4, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
								this.firstMoveTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								this.listener.onCommand(4, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
							}
						}
						break;

					case 5:// 05:{attacktime:000}
					{
						// The first call starts at attack 1.
						if (this.firstAttackTick == true) {
							this.attackStage = 1;
							this.firstAttackTick = false;
						}

						switch (this.attackStage) {
							// Attack 1 is sent once, then each later call waits for hero state 0
							// before moving to and sending the next attack. With an argument of 2:
							// attack 1 is sent, the hero goes idle and attack 2 is sent, the hero
							// goes idle again and the stage reaches 3 > 2, so it is set to 10.
							// Stages above 5 also land in default, so at most five attacks are
							// sent.
							case 1:
								if (this.firstSkillTick) {
									this.firstSkillTick = false;
									this.listener.onCommand(5, this.attackStage, 1);
								} else {
									if (GameCanvas.gameScreen.field.hero.getState() == 0) {
										this.firstSkillTick = true;
										this.attackStage++;
										if (this.attackStage > this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
											this.attackStage = 10;// 标记为end
										} else {
											this.listener.onCommand(5, this.attackStage, 1);
										}
									}
								}
								break;
							case 2:
								if (GameCanvas.gameScreen.field.hero.getState() == 0) {
									this.firstSkillTick = true;
									this.attackStage++;
									if (this.attackStage > this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
										this.attackStage = 10;// 标记为end
									} else {
										this.listener.onCommand(5, this.attackStage, 1);
									}
								}
								break;
							case 3:
								if (GameCanvas.gameScreen.field.hero.getState() == 0) {
									this.firstSkillTick = true;
									this.attackStage++;
									if (this.attackStage > this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
										this.attackStage = 10;// 标记为end
									} else {
										this.listener.onCommand(5, this.attackStage, 1);
									}
								}
								break;
							case 4:
								if (GameCanvas.gameScreen.field.hero.getState() == 0) {
									this.firstSkillTick = true;
									this.attackStage++;
									if (this.attackStage > this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {
										this.attackStage = 10;// 标记为end
									} else {
										this.listener.onCommand(5, this.attackStage, 1);
									}
								}
								break;
							case 5:
								if (GameCanvas.gameScreen.field.hero.getState() == 0) {
									this.firstSkillTick = true;
									this.attackStage++;
									if (this.attackStage > this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]) {// 执行总次数
										this.attackStage = 10;// 标记为end
									} else {
										this.listener.onCommand(5, this.attackStage, 1);
									}
								}
								break;
							// Reached for stage 10 or any stage above 5. The step advances only
							// after the hero is back in state 0, and firstAttackTick is re-armed
							// for the next attacktime.
							default:
								if (GameCanvas.gameScreen.field.hero.getState() == 0) {
									this.script.advanceStep();// 执行完毕推进脚本
									this.firstAttackTick = true;
								}
								break;
						}
					}
						break;
					case 6:// 06:{playskill:0}
					{
						// playskill sends the skill argument once, then waits until the hero state
						// returns to 0.
						if (this.firstSkillTick == true) {
							this.firstSkillTick = false;
							this.listener.onCommand(6, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
						} else {
							if (GameCanvas.gameScreen.field.hero.getState() == 0) {
								this.firstSkillTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							}
						}
					}
						break;
					case 7:// 07:{gotoxy:000,112} 主角移动xy
						// gotoxy passes both arguments (x, y) to the listener once, then waits
						// until GameField.isSettled() before advancing.
						if (this.firstGotoTick == true) {
							this.firstGotoTick = false;
							this.listener.onCommand(7, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], this.script.eventArgs[this.script.currentEvent][this.script.currentStep][1]);
						} else {
							if (GameField.isSettled()) {
								this.firstGotoTick = true;
								this.script.advanceStep();// 执行完毕推进脚本
							}
						}
						break;


					case 8:// 08:{setfocus:000}
						// setfocus and setaction act on the field directly and advance in the same
						// call.
						GameCanvas.gameScreen.field.focusOnId(this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					
					case 9:// 09:{setaction:000}
						GameCanvas.gameScreen.field.sendAction((byte) this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]);
						this.script.advanceStep();// 执行完毕推进脚本
						break;

					case 10:// 10:{talknum:1} 第几组对话
						// talknum sends the dialogue group once, then waits until TextBox.state is
						// 5.
						if (this.firstTalkTick) {
							this.firstTalkTick = false;
							this.listener.onCommand(10, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 1);
						} else {
							if (TextBox.state == 5) {
								this.script.advanceStep();// 执行完毕推进脚本
								this.firstTalkTick = true;// 重置标记变量
							}
						}
						break;
				
					case 11:// 11:{endsp}
						// The player returns to idle and the event is marked played for the
						// current MapRenderer.level. The flag is set only in memory here; gomap
						// also saves it.
						GameField.broadcastAction((byte) 0);
						this.state = 0;// 当前脚本播放完毕，切换回静待状态
						this.script.played[MapRenderer.level][this.script.currentEvent] = true;
						this.firstMoveTick = true;// 重置标记变量
						this.listener.onCommand(11, 0, 0);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 12:// 12:{wait:00}
						if (this.firstWaitTick == true) {
							this.firstWaitTick = false;
							// Because the counter post-decrements and finishes when below zero, an
							// argument N takes N+2 calls after the setup call. For N=2 the checks
							// see 2, 1, 0 and -1, and the step ends on -1.
							this.waitTicks = this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0];
						} else {
							if (this.waitTicks-- < 0) {
								this.firstWaitTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							}
						}
						break;
					case 13:// 13:{keypressed:002}
						// keypressed and keyreleased turn the argument into a key code through
						// keyCodeFor and feed it to the field.
						GameCanvas.gameScreen.field.keyPressed(keyCodeFor(this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]));
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 14:// 14:{keyreleased:002}
						GameCanvas.gameScreen.field.keyReleased(keyCodeFor(this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]));
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 15:// 15:{remove:000}
						GameField.removeById(this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0]);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 16:// 16:{zhendong:000}
						if (this.firstWaitTick == true) {
							this.firstWaitTick = false;
							this.waitTicks = this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0];
						} else {
							if (this.waitTicks-- < 0) {
								this.firstWaitTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								// Shakes once on each counting call: N+1 times for an argument N,
								// before the final call advances.
								this.listener.onCommand(16, 0, 0);

							}
						}
						break;
					case 17:// 17:{mapauto:000}
						// mapauto forwards its argument and advances at once.
						this.listener.onCommand(17, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 18:// 18:{zhen:000}
						if (this.firstWaitTick == true) {
							this.firstWaitTick = false;
							this.waitTicks = this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0];
						} else {
							if (this.waitTicks-- < 0) {
								this.firstWaitTick = true;// 重置标记变量
								this.script.advanceStep();// 执行完毕推进脚本
							} else {
								this.listener.onCommand(18, 0, 0);

							}
						}
						break;
					case 19:// 19:{gameover:000}
						// gameover does not advance, so this step is repeated and reported on
						// every call while the player stays in state 1.
						this.listener.onCommand(19, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						break;
					case 20:// 20:{bossdead:000}
						this.listener.onCommand(20, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					case 21:// 21:{black:000}
						// Repeats every tick until fadeLevel is exactly 255; 22 does the same
						// until it is exactly 0.
						if (GameCanvas.gameScreen.fadeLevel != 255) {
							this.listener.onCommand(21, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						} else {
							this.script.advanceStep();// 执行完毕推进脚本
						}
						break;
					case 22:// 22:{white:000}
						if (GameCanvas.gameScreen.fadeLevel != 0) {
							this.listener.onCommand(22, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						} else {
							this.script.advanceStep();// 执行完毕推进脚本
						}
						break;
					case 23:// 23:{gomap:000}
						GameField.broadcastAction((byte) 0);
						this.state = 0;// 当前脚本播放完毕，切换回静待状态
						this.script.played[MapRenderer.level][this.script.currentEvent] = true;
						// gomap finishes like endsp, but it also writes progress to the record
						// store before notifying the listener.
						this.script.saveProgress();//写入到存档中
						this.firstMoveTick = true;// 重置标记变量
						this.listener.onCommand(23, this.script.eventArgs[this.script.currentEvent][this.script.currentStep][0], 0);
						this.script.advanceStep();// 执行完毕推进脚本
						break;
					default:
						break;
				}
				break;
		}
	}
	
	/**
	 * The next call in state 1 runs step 0 of this event. The first-tick flags are not reset here.
	 */
	public final void selectEvent(int index) {
		this.script.currentEvent = index;
		this.script.currentStep = 0;
		this.state = 1;
	}
	
	/**
	 * 0-9 map to the digit keys, 10 to star and 11 to pound. Any other value yields 0.
	 */
	private static int keyCodeFor(int i) {
		switch (i) {
			case 0:
				return Canvas.KEY_NUM0;
			case 1:
				return Canvas.KEY_NUM1;
			case 2:
				return Canvas.KEY_NUM2;
			case 3:
				return Canvas.KEY_NUM3;
			case 4:
				return Canvas.KEY_NUM4;
			case 5:
				return Canvas.KEY_NUM5;
			case 6:
				return Canvas.KEY_NUM6;
			case 7:
				return Canvas.KEY_NUM7;
			case 8:
				return Canvas.KEY_NUM8;
			case 9:
				return Canvas.KEY_NUM9;
			case 10:
				return Canvas.KEY_STAR;
			case 11:
				return Canvas.KEY_POUND;
		}
		return 0;
	}
}

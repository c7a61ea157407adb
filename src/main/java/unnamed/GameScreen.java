/*
 * Runs one play session on a MIDP Canvas. The render method, the key and pointer handlers and tick
 * each switch on the shared static state, so the same event does different work in each mode. In
 * state -1 each render call advances the LoadingScreen progress counter and does one slice of
 * teardown or loading. Once that counter reaches 100, a key or tap starts music, a wipe and state
 * 0. onCommand takes numbered opcodes that press or release field keys, switch between states 0
 * and 2, and step a full-screen black fade kept as an ARGB buffer that renderWorld draws over the
 * frame. resetAll clears the static and instance state so the next load starts over at level 1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * Drives one play session as a small state machine: -1 loads step by step, 0 is normal play, 1
 * hands input and painting to talkManager, and 2 lets scriptPlayer render and take touches. The
 * static members outlive any single instance until resetAll clears them.
 */
public final class GameScreen {
   /**
    * Static, so every instance shares one mode. render, the input handlers and tick all switch on
    * it, and a value outside -1 to 2 makes each of them do nothing. resetAll puts it back to -1.
    */
   public static int state = -1;
   /**
    * While true in state 0, keys and taps go to hud.handleKey and hud.handlePointer, tick updates
    * only the hud, and renderWorld also paints the hud tabs. resetAll sets it false.
    */
   public static boolean overlayActive;
	
   public static SoundManager talkManager;
   public static ScriptPlayer scriptPlayer;
	
   public ShopPanel hud;
   public GameField field;
	
   private static boolean transitionBusy = false;
   private static boolean transitionReady = false;
	
   /**
    * Exists only while the black overlay is being built, and is set to null right after its pixels
    * are copied.
    */
   private Image offscreenImage;
   /**
    * Holds screenWidth times screenHeight black ARGB pixels whose alpha is fadeLevel. It is null
    * whenever no fade is set up, which is how opcodes 19 and 21 know to build it.
    */
   private int[] pixelBuffer;
   /**
    * Ranges 0 to 255 and moves in steps of 10, clamped at both ends, so a fade up from 0 reads 10,
    * 20, up to 250 and then 255.
    */
   public int fadeLevel = 0;

   /**
    * Captured once per instance, so the fade buffer keeps this size even if ScreenConfig changes
    * later.
    */
   private final int screenWidth = ScreenConfig.screenWidth;
   private final int screenHeight = ScreenConfig.screenHeight;
   /**
    * Set when the buffer is built and cleared when opcode 22 brings fadeLevel back to 0.
    * renderWorld draws the buffer only while this is true and the buffer exists.
    */
   private boolean fadeActive;

   /**
    * The shared talkManager and scriptPlayer are only built while null. A second instance reuses them
    * and is not registered as scriptPlayer's listener until resetAll has cleared them. Config is reset
    * on every construction.
    */
   public GameScreen() {
      if (talkManager == null) {
         talkManager = new SoundManager();
      }

      if (scriptPlayer == null) {
    	  scriptPlayer = new ScriptPlayer();
    	  scriptPlayer.setListener(this);
      }

      Config.reset();
   }

   /**
    * States 0 and 2 paint the same way, with scriptPlayer over the world, and state 1 puts
    * talkManager over it instead. The two script-free states differ only in input and in tick.
    */
   public final void render(Graphics graphics) {
      switch (state) {
         case -1: {
            // Loading runs one step per frame, driven by the overlay's progress counter
            // The first frame only creates the overlay, so progress starts advancing on the next
            // frame.
            if (GameCanvas.instance.overlay != null) {
               GameCanvas.instance.overlay.paint(graphics);
               // Each frame adds exactly 5, so progress that passes through 10 lands on 20, 30,
               // 45, 60 and 80 once each, with plain frames between, and stops at 100.
               if (LoadingScreen.loadProgress == 10) {
                  // Step 10 tears down the previous level: music, cached images, face images and
                  // the map are released, and every actor except the hero is removed.
                  GameCanvas.instance.musicPlayer.closeMusic();
                  SpriteCache.releaseImages();
                  FaceImages.release();
                  MapRenderer.clearMap();
                  Player3.reset();
                  ActorList.removeAllButHero();
                  // The shown-talk record is saved here, before step 30 loads the new scene into
                  // the same talkManager.
                  MyMIDlet.saveStore.saveDialogue(talkManager.shownTalks);
                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress == 20) {
                  // Saved records overwrite level, previousLevel and energy only when loadSavedStats is set.
                  // Step 30 reads MapRenderer.level, so this step must stay before it.
                  if (Config.loadSavedStats) {
                     MyMIDlet.saveStore.loadGame();
                     MapRenderer.level = MyMIDlet.saveStore.saveData[0];
                     MapRenderer.previousLevel = MyMIDlet.saveStore.saveData[1];
                     ShopPanel.energy = MyMIDlet.saveStore.saveData[8];
                  }

                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress == 30) {
				   // The level is narrowed to a byte, so a value above 127 wraps; for example 130
				   // becomes -126.
				   byte level = (byte)MapRenderer.level;
                  // Scene, script and map are all loaded for the same level value.
                  talkManager.loadScene(level);
                  scriptPlayer.loadScript(level);
                  MapRenderer.loadMap(level);
                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress == 45) {
                  // Runs only after the map from step 30 has been loaded.
                  Player3.start();
                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress == 60) {
                  // Needs the level that step 30 loads. The field is rebuilt in place on reload.
                  // The hud is only created while null, so it survives reloads until resetAll
                  // clears it, and it must be built after the field because it takes the field's
                  // hero.
                  if (this.field == null) {
                     this.field = new GameField();
                  } else {
                     this.field.rebuild();
                  }

                  if (this.hud == null) {
                     this.hud = new ShopPanel(this.field.hero);
                  }

                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress == 80) {
                  // Music starts only when volume is above 0, and the track is chosen from
                  // GameCanvas.screenState.
                  if (Config.musicVolume > 0) {
                     MenuScreen2.playMusicForScene(GameCanvas.screenState);
                  }

                  LoadingScreen.loadProgress += 5;
               } else if (LoadingScreen.loadProgress < 100) {
                  LoadingScreen.loadProgress += 5;
               }
            } else {
               GameCanvas.instance.overlay = new LoadingScreen();
            }
            break;
         }
         case 0: {
            renderWorld(graphics);
            scriptPlayer.render(graphics);
            break;
         }
         case 1:
            renderWorld(graphics);
            talkManager.paint(graphics);
            break;
         case 2:
            renderWorld(graphics);
            scriptPlayer.render(graphics);
      }
   }

   /**
    * Painting goes back to front: black clear, background, map, shadows and sprites,
    * then the hud layers and the fade buffer. The wipe comes last, so it covers everything.
    */
   private void renderWorld(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
      MapRenderer.drawBackground(graphics);
      // The map is drawn at the camera position shifted by Player3's offsets.
      MapRenderer.drawMap(graphics, MapRenderer.cameraX + Player3.offsetX, MapRenderer.cameraY + Player3.offsetY);
      // Field-dependent layers are skipped while field is null, which is the case before loading
      // step 60 and after resetAll.
      if (field != null) {
         GameField.paintShadows(graphics);
      }

      if (field != null) {
         field.paint(graphics);
      }

      // Tabs go under the hud's own layers, so hud.render and the sub-menu paint on top of them.
      if (overlayActive && hud != null) {
         hud.paintTabs(graphics);
      }

      if (hud != null) {
         hud.render(graphics);
         hud.paintSubMenu(graphics);
      }

      if (field != null) {
         GameField.paintHuds(graphics);
      }

      if (hud != null) {
         hud.renderDeathOverlay(graphics);
      }

      // drawRGB is called with alpha processing on, so each black pixel blends at fadeLevel over
      // the frame: 0 leaves it unchanged and 255 hides it. The row stride equals screenWidth
      // because the buffer holds one full screen.
      if (fadeActive && pixelBuffer != null) {
         graphics.drawRGB(pixelBuffer, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
      }

      WipeEffect.paint(graphics);
   }

   /**
    * State 2 has no case here, so keys are ignored while a script runs.
    */
   public final void onKeyPressed(int key) {
      switch (state) {
         case -1:
            // Loading ends only on a key after progress reaches 100, and earlier keys are dropped.
            if (GameCanvas.instance.overlay != null && LoadingScreen.loadProgress == 100) {
               LoadingScreen.endLoading();
               if (Config.musicVolume > 0) {
                  GameCanvas.instance.musicPlayer.playMusic();
               }

               // State becomes 0 before the wipe starts, so the next render draws the world with
               // the wipe painted last.
               state = 0;
               WipeEffect.start((byte)1);
            }
            break;
         case 0:
            // openKeyTalk() may switch to state 1, and if it did, this key is used up.
            if (key == -5) {
               talkManager.openKeyTalk();
               if (state == 1) {
                  break;
               }
            }

            // Input goes to the first match among the open sub-panel, the active overlay and the
            // field.
            if (hud != null) {
               if (ShopPanel.panelOpen) {
                  hud.handleSubKey(key);
                  break;
               }

               if (overlayActive) {
                  hud.handleKey(key);
                  break;
               }
            }

            if (field != null) {
               field.keyPressed(key);
            }
            break;
         case 1:
            // In state 1 every key, including -5, goes to talkManager.
            talkManager.onKeyPressed(key);
      }

   }

   /**
    * Only state 0 forwards releases, so a key released during state 1 or 2 never reaches the
    * field.
    */
   public final void onKeyReleased(int key) {
      switch (state) {
         case 0:
            if (field != null) {
               field.keyReleased(key);
            }
            break;
         case -1:
      }

   }

   public final void onPointerPressed(int x, int y) {
      switch (state) {
         case 0:
            // Unlike a key, every tap in play calls openKeyTalk() first. A switch to state 1 drops the
            // tap.
            talkManager.openKeyTalk();
            if (state != 1) {
               if (hud != null) {
                  if (ShopPanel.panelOpen) {
                     hud.handleSubPointer(x, y);
                     return;
                  }

                  if (overlayActive) {
                     hud.handlePointer(x, y);
                     return;
                  }
               }

               if (field != null) {
                  field.pointerPressed(x, y);
               }
            }
            break;
         case -1:
            // A tap while loading acts as key -5, so it ends loading once progress is 100 and is
            // ignored before that.
            onKeyPressed(-5);
            break;
         case 1:
            // In state 1 any tap advances talkManager, and the coordinates are not used.
            talkManager.tap();
      }

   }

   /**
    * Like key releases, pointer releases reach the field only in state 0.
    */
   public final void onPointerReleased(int x, int y) {
      switch (state) {
         case 0:
            if (field != null) {
               field.pointerReleased(x, y);
            }
            break;
         case -1:
      }

   }

   /**
    * State 0 updates the field unless the overlay or sub-panel is open. States 1 and 2 update it
    * whenever it exists. State -1 or any other value does nothing.
    */
   public final void tick() {
      switch (state) {
         case 0:
            // While the overlay or the sub-panel is open, the field is frozen and talkManager is
            // not touched.
            if (overlayActive) {
               if (hud != null) {
                  hud.update();
               }

               return;
            }

            if (ShopPanel.panelOpen) {
               return;
            }

            if (field != null) {
               field.update();
            }

            // This dereferences field, so state 0 may only tick after loading step 60 has created
            // it.
            talkManager.openAt(field.focusX, field.focusY);
            break;
         case -1:
         default:
            return;
         // State 1 updates the field but returns before scriptPlayer sees the focus. State 2 falls
         // through to both calls below.
         case 1:
            if (field != null) {
               field.update();
            }

            talkManager.update();
            return;
         case 2:
            if (field != null) {
               field.update();
            }
      }

      // State 0 also reaches these calls through its break, after openAt. Both state 0 and state 2
      // need field to be set, because handleTouch reads its focus.
      talkManager.update();
      scriptPlayer.handleTouch(field.focusX, field.focusY);
   }

   /**
    * Releases the digit keys '0' to '9' and the codes -1 to -7, so no action
    * stays held across a mode change. Any key outside this list is not released.
    */
   public final void releaseAllKeys() {
      // Each release goes through onKeyReleased, so it reaches the field only while state is 0 and
      // field is set.
      this.onKeyReleased(Canvas.KEY_NUM0);
      this.onKeyReleased(Canvas.KEY_NUM1);
      this.onKeyReleased(Canvas.KEY_NUM2);
      this.onKeyReleased(Canvas.KEY_NUM3);
      this.onKeyReleased(Canvas.KEY_NUM4);
      this.onKeyReleased(Canvas.KEY_NUM5);
      this.onKeyReleased(Canvas.KEY_NUM6);
      this.onKeyReleased(Canvas.KEY_NUM7);
      this.onKeyReleased(Canvas.KEY_NUM8);
      this.onKeyReleased(Canvas.KEY_NUM9);
      this.onKeyReleased(-1);
      this.onKeyReleased(-2);
      this.onKeyReleased(-3);
      this.onKeyReleased(-4);
      this.onKeyReleased(-5);
      this.onKeyReleased(-6);
      this.onKeyReleased(-7);
   }

   /**
    * Returns the session to a fresh start: state -1, level and previous level 1, and energy reset
    * through resetEnergy(5000). field and hud are set to null, so loading step 60 builds new ones.
    * Clearing talkManager and scriptPlayer makes the next constructor build both again and
    * register itself as scriptPlayer's listener. The instance fade fields are left as they are.
    */
   public final void resetAll() {
      overlayActive = false;
      ActorList.clear();
      this.field = null;
      MapRenderer.clearMap();
      SpriteCache.releaseImages();
      ShopPanel.releaseImages();
      this.hud = null;
      Player3.reset();
      // Loading step 30 then loads level 1 unless step 20 reads saved stats.
      MapRenderer.level = 1;
      MapRenderer.previousLevel = 1;
      state = -1;
      FaceImages.release();
      talkManager = null;
      scriptPlayer = null;
      ShopPanel.resetEnergy(5000);
   }

   /**
    * Handles numbered opcodes. Opcodes 1 to 7 and 17 call field directly, bypassing the state
    * check in the input handlers, so they act even in state 2 but need field to be set. Opcodes 8,
    * 9, 12 to 15 and any unknown value do nothing. Each break dispatch jumps to the method's end,
    * so it acts like return.
    */
   public final void onCommand(int opcode, int arg1, int arg2) {
      Graphics graphics;
      dispatch:
      switch (opcode) {
         case 0:
            // Keys are released before state becomes 2, because onKeyReleased forwards to the
            // field only in state 0. In the other order the releases would be dropped.
            this.releaseAllKeys();
            state = 2;
            ScriptPlayer.scriptRunning = true;
            return;
         case 1:
            // arg2 1 presses key -1 and 0 releases it, and any other value does nothing. Opcodes 2
            // to 4 do the same for keys -2 to -4.
            switch (arg2) {
               case 0:
                  this.field.keyReleased(-1);
                  return;
               case 1:
                  this.field.keyPressed(-1);
                  break dispatch;
               default:
                  return;
            }
         case 2:
            switch (arg2) {
               case 0:
                  this.field.keyReleased(-2);
                  return;
               case 1:
                  this.field.keyPressed(-2);
                  break dispatch;
               default:
                  return;
            }
         case 3:
            switch (arg2) {
               case 0:
                  this.field.keyReleased(-3);
                  return;
               case 1:
                  this.field.keyPressed(-3);
                  break dispatch;
               default:
                  return;
            }
         case 4:
            switch (arg2) {
               case 0:
                  this.field.keyReleased(-4);
                  return;
               case 1:
                  this.field.keyPressed(-4);
                  break dispatch;
               default:
                  return;
            }
         case 5:
            // arg1 values 1 to 5 map to hero command arg1 plus 8, so arg1 3 sends 11. Any other
            // arg1 does nothing.
            switch (arg1) {
               case 1:
                  this.field.hero.onCommand((byte)9);
                  break dispatch;
               case 2:
                  this.field.hero.onCommand((byte)10);
                  break dispatch;
               case 3:
                  this.field.hero.onCommand((byte)11);
                  break dispatch;
               case 4:
                  this.field.hero.onCommand((byte)12);
                  break dispatch;
               case 5:
                  this.field.hero.onCommand((byte)13);
                  break dispatch;
               default:
                  return;
            }
         // Presses '*' and '#'.
         case 6:
            switch (arg1) {
               case 1:
                  this.field.keyPressed(Canvas.KEY_STAR);
                  break dispatch;
               case 2:
                  this.field.keyPressed(Canvas.KEY_POUND);
                  break dispatch;
               default:
                  return;
            }
         case 7:
            this.field.beginDrag(arg1, arg2);
            return;
         case 8:
         case 9:
            return;
         case 10:
            talkManager.handleEvent(arg1);
            return;
         case 11:
            // State goes back to 0 before the keys are released, so these releases do reach the
            // field.
            state = 0;
            ScriptPlayer.scriptRunning = false;
            this.releaseAllKeys();
            return;
         case 12:
         case 13:
         case 14:
         case 15:
         default:
            break;
         case 16:
            // Opcodes 16 and 18 do the same thing.
            Player3.shakeScreen();
            Player3.flashScreen();
            return;
         case 17:
            this.field.mode = arg1;
            return;
         case 18:
            Player3.shakeScreen();
            Player3.flashScreen();
            return;
         case 19:
            // Each call raises the fade by one step, and the call that leaves fadeLevel at 255
            // ends the session. Starting with no buffer, the first call builds it at 10, the 25th
            // reaches 250, and the 26th reaches 255 and triggers the ending. A buffer left by
            // opcode 21 continues from its current level.
            transitionReady = false;
            transitionBusy = false;
            if (this.pixelBuffer != null) {
               this.adjustFade(1);
               if (this.fadeLevel == 255) {
                  GameField.blocking = false;
                  ScriptPlayer.scriptRunning = false;
                  this.releaseAllKeys();
                  // resetAll runs after the keys are released, while field still exists. It also
                  // runs before the canvas moves to screen 7 and the ending scene.
                  this.resetAll();
                  GameCanvas.clearGameScreen();
                  GameCanvas.setScreen((byte)7);
                  GameCanvas.instance.playEndingScene();
                  return;
               }
            } else {
               this.fadeLevel = 0;
               // createImage gives an opaque white image. Filling it black and reading it back
               // with getRGB yields opaque black pixels, whose alpha adjustFade at once replaces
               // with 10.
               this.offscreenImage = Image.createImage(this.screenWidth, this.screenHeight);
               graphics = this.offscreenImage.getGraphics();
               graphics.setColor(0);
               graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.pixelBuffer = new int[this.screenWidth * this.screenHeight];
               this.offscreenImage.getRGB(this.pixelBuffer, 0, this.screenWidth, 0, 0, this.screenWidth, this.screenHeight);
               // Only the pixel array is kept, and the image is released.
               this.offscreenImage = null;
               this.fadeActive = true;
               this.adjustFade(1);
            }
            break;
         case 20:
            GameField.blocking = false;
            return;
         case 21:
            // Builds the buffer like opcode 19 but never ends the session, so repeated calls hold
            // the screen at full black once fadeLevel reaches 255.
            if (this.pixelBuffer == null) {
               this.offscreenImage = Image.createImage(this.screenWidth, this.screenHeight);
               graphics = this.offscreenImage.getGraphics();
               graphics.setColor(0);
               graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.pixelBuffer = new int[this.screenWidth * this.screenHeight];
               this.offscreenImage.getRGB(this.pixelBuffer, 0, this.screenWidth, 0, 0, this.screenWidth, this.screenHeight);
               this.offscreenImage = null;
               this.fadeActive = true;
               this.adjustFade(1);
            } else {
               this.adjustFade(1);
            }
            break;
         case 22:
            // Fades back one step per call. From 255 it takes 26 calls: 245 down to 5, and then 0
            // after clamping. At 0 the buffer is dropped, so render stops drawing it and the next
            // opcode 19 or 21 builds a new one.
            this.adjustFade(-1);
            if (this.fadeLevel == 0) {
               this.fadeActive = false;
               this.pixelBuffer = null;
            }
            break;
         case 23:
            // State returns to 0 before the keys are released, so the releases reach the field.
            // The canvas then switches to screen 7 before playLevel16Scene.
            state = 0;
            ScriptPlayer.scriptRunning = false;
            GameCanvas.setScreen((byte)7);
            GameCanvas.instance.playLevel16Scene();
            this.releaseAllKeys();
      }

   }

   // Steps the fade level by 10 and writes it as the alpha of every overlay pixel
   private void adjustFade(int direction) {
      // direction -1 fades down, 0 and 1 fade up, and any other value does nothing.
      switch (direction) {
         case -1:
            // At a bound the method returns before touching the buffer, so calls past the end
            // change nothing.
            if (this.fadeLevel == 0) {
               return;
            }

            this.fadeLevel -= 10;
            if (this.fadeLevel < 0) {
               this.fadeLevel = 0;
            }

            if (this.pixelBuffer != null) {
               for (int i = 0; i < this.pixelBuffer.length; i++) {
                  // Keeps each pixel's low 24 colour bits and replaces the alpha. For the black
                  // buffer at fadeLevel 100, every pixel becomes 0x64000000.
                  this.pixelBuffer[i] = this.fadeLevel << 24 | this.pixelBuffer[i] & 0xFFFFFF;
               }
            }
            break;
         case 0:
         case 1:
            if (this.fadeLevel == 255) {
               return;
            }

            this.fadeLevel += 10;
            // Clamped so 250 plus 10 stops at 255 instead of 260. This keeps the alpha within one
            // byte and lets the 255 checks in opcode 19 and at the top of this case match.
            if (this.fadeLevel > 255) {
               this.fadeLevel = 255;
            }

            if (this.pixelBuffer != null) {
               for (int i = 0; i < this.pixelBuffer.length; i++) {
                  this.pixelBuffer[i] = this.fadeLevel << 24 | this.pixelBuffer[i] & 0xFFFFFF;
               }
            }
      }

   }
}

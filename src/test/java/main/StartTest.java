package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Config;
import unnamed.MenuScreen;
import unnamed.SplashScreen;
import unnamed.StoryScene;

/**
 * Start: logos, the sound prompt (left soft: music on), the story intro, then the main menu. The
 * other tests take the prompt's right soft key (music off) through Phone.toMenu.
 */
public class StartTest {

    @Test
    public void logosSoundPromptIntroThenMainMenu() {
        Phone.start();
        assertEquals(0, GameCanvas.screenState);
        Phone.waitFor("the splash screen", 5000, new Phone.Condition() {
            public boolean holds() {
                return Phone.get(GameCanvas.instance, "splashScreen") != null;
            }
        });
        final SplashScreen splash = (SplashScreen) Phone.get(GameCanvas.instance, "splashScreen");
        // Two logos of 62 frames each, then the sound prompt (phase 2) waits for a key.
        Phone.waitFor("the sound prompt", 15000, new Phone.Condition() {
            public boolean holds() {
                return ((Byte) Phone.get(splash, "phase")).byteValue() == 2;
            }
        });
        Phone.frames(10);
        assertEquals(0, GameCanvas.screenState);
        assertEquals(0, Config.musicVolume);
        Phone.key(Phone.SOFT_LEFT);
        // The switch animation plays before the music is on and the intro opens.
        assertEquals(0, GameCanvas.screenState);
        Phone.waitForScreen(7, 3000);
        assertEquals(66, Config.musicVolume);
        Phone.frames(5);
        StoryScene intro = (StoryScene) Phone.get(GameCanvas.instance, "storyScene");
        assertEquals(-4, ((Byte) Phone.get(intro, "stage")).byteValue());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 3000);
        Phone.waitFor("the main menu", 3000, new Phone.Condition() {
            public boolean holds() {
                return Phone.get(GameCanvas.instance, "menuScreen") instanceof MenuScreen;
            }
        });
    }
}

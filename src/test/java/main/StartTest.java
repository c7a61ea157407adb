package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.SplashScreen;
import unnamed.StoryScene;

/** Start: logos, the sound prompt, the story intro, then the main menu. */
public class StartTest {

    @Test
    public void logosSoundPromptIntroThenMainMenu() {
        Phone.start();
        assertEquals(0, GameCanvas.screenState);
        Phone.waitFor("the splash screen", 5000, new Phone.Condition() {
            public boolean holds() {
                return Phone.get(GameCanvas.instance, "mainMenu") != null;
            }
        });
        final SplashScreen splash = (SplashScreen) Phone.get(GameCanvas.instance, "mainMenu");
        // Two logos of 62 frames each, then the sound prompt (phase 2) waits for a key.
        Phone.waitFor("the sound prompt", 15000, new Phone.Condition() {
            public boolean holds() {
                return ((Byte) Phone.get(splash, "phase")).byteValue() == 2;
            }
        });
        Phone.frames(10);
        assertEquals(0, GameCanvas.screenState);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(7, 3000);
        Phone.frames(5);
        StoryScene intro = (StoryScene) Phone.get(GameCanvas.instance, "dialogScreen");
        assertEquals(-4, ((Byte) Phone.get(intro, "stage")).byteValue());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen(1, 3000);
        Phone.waitFor("the main menu", 3000, new Phone.Condition() {
            public boolean holds() {
                return Phone.get(GameCanvas.instance, "selectMenu") instanceof MenuScreen;
            }
        });
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCore shows. Each frame the core points gfx at its off-screen buffer, calls
 * paint() and then refreshGame(). onKey() gets the key values 1 left, 2 right, 4 up, 8 down, 16384
 * fire, 1024 left soft key and 2048 right soft key. enterRound() runs when ScreenSwitcher makes
 * the screen current, and its loadSprite() calls take resourcePaths in order.
 */
public abstract class GameScreen {
   public GameCore core;
   public int state;
   public Vector resourcePaths = new Vector();
   public Graphics gfx;
   public int frameCount;

   public abstract void paint();

   public abstract void onKey(int key);

   public abstract void enterRound();

   public abstract void refreshGame();
}

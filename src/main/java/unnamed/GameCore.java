package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen 240x320 canvas and its loop. About ten times a second the loop hands the keys
 * pressed since the last frame to the current screen, lets it paint into the off-screen buffer and
 * then shows the buffer through the screen's refreshGame().
 */
public final class GameCore extends Canvas implements Runnable {
   public static MIDlet midletInstance;
   public MenuScreen menuScreen;
   public ScreenSwitcher screenSwitcher = new ScreenSwitcher(this);
   public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   /**
    * The 13 tiles of the hand read by loadPresetHand, in ascending order.
    */
   public int[] presetTiles = new int[13];
   public GameScreen current;
   public int nextResource;
   public Image buffer = Image.createImage(240, 320);
   public Graphics bufferGraphics = this.buffer.getGraphics();
   public boolean running;
   private final Vector keys = new Vector();
   private final Random randomGenerator = new Random();

   public GameCore() {
      this.setFullScreenMode(true);
   }

   public final void start() {
      this.running = true;
      new Thread(this).start();
   }

   public final void run() {
      while(this.running) {
         long started = System.currentTimeMillis();

         try {
            this.step();
         } catch (Exception ex) {
            logError(new StringBuffer("Game loop error: ").append(ex).toString());
            ex.printStackTrace();
         }

         long rest = 100L - (System.currentTimeMillis() - started);

         try {
            Thread.sleep(rest > 10L ? rest : 10L);
         } catch (InterruptedException ignored) {
         }
      }
   }

   /**
    * One frame: the waiting keys, then paint and refresh.
    */
   public final void step() {
      while(!this.keys.isEmpty()) {
         int key = ((Integer)this.keys.elementAt(0)).intValue();
         this.keys.removeElementAt(0);
         this.current.onKey(key);
      }

      this.current.gfx = this.bufferGraphics;
      this.bufferGraphics.setClip(0, 0, 240, 320);
      this.current.paint();
      this.current.refreshGame();
   }

   public final void refresh() {
      this.repaint();
      this.serviceRepaints();
   }

   protected final void paint(Graphics g) {
      g.drawImage(this.buffer, 0, 0, 20);
   }

   protected final void keyPressed(int keyCode) {
      int key = 0;
      if(keyCode == -6) {
         key = 1024;
      } else if(keyCode == -7) {
         key = 2048;
      } else {
         try {
            switch(this.getGameAction(keyCode)) {
            case Canvas.LEFT:
               key = 1;
               break;
            case Canvas.RIGHT:
               key = 2;
               break;
            case Canvas.UP:
               key = 4;
               break;
            case Canvas.DOWN:
               key = 8;
               break;
            case Canvas.FIRE:
               key = 16384;
               break;
            default:
               break;
            }
         } catch (IllegalArgumentException ignored) {
         }
      }

      if(key != 0) {
         this.keys.addElement(new Integer(key));
      }
   }

   /**
    * A random number from a to b, both included.
    */
   public final int random(int a, int b) {
      return a + this.randomGenerator.nextInt(b - a + 1);
   }

   /**
    * The next image of the entering screen's resourcePaths.
    */
   public final Sprite loadSprite() {
      String path = (String)this.current.resourcePaths.elementAt(this.nextResource++);

      try {
         return new Sprite(Image.createImage(path));
      } catch (Exception ex) {
         logError(new StringBuffer("Cannot load ").append(path).append(": ").append(ex).toString());
         return null;
      }
   }

   /**
    * Draws the width x height region at (srcX, srcY) of the sprite at (x, y). It clips to the target
    * and offsets the whole image, so a region past the image's edge draws what there is.
    */
   public final void drawSprite(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite) {
      Graphics g = this.bufferGraphics;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y, width, height);
      g.drawImage(sprite.image, x - srcX, y - srcY, 20);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * As drawSprite, with transform 2 flipping the region top to bottom and 4 turning it 180
    * degrees.
    */
   public final void drawSpriteTransformed(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite, int transform) {
      int midpTransform = 0;
      if(transform == 2) {
         midpTransform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
      } else if(transform == 4) {
         midpTransform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
      }

      this.bufferGraphics.drawRegion(sprite.image, srcX, srcY, width, height, midpTransform, x, y, 20);
   }

   public final void drawImageRegion(int x, int y, int width, int height, int srcX, int srcY, Image image) {
      this.bufferGraphics.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
   }

   /**
    * The text in `color` over a one-pixel outline in `outlineColor`.
    */
   public final void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor, Font textFont) {
      Graphics g = this.bufferGraphics;
      g.setFont(textFont);
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Wraps the text into lines no wider than `width`.
    */
   public static String[] splitLines(String text, int width, Font textFont) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(line.length() > 0 && textFont.stringWidth(line.toString() + c) > width) {
            lines.addElement(line.toString());
            line = new StringBuffer();
         }

         line.append(c);
      }

      if(line.length() > 0) {
         lines.addElement(line.toString());
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Reads hand `index` of preset set `set` (13 tile codes a hand) into presetTiles.
    */
   public final void loadPresetHand(int set, int index) throws Exception {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/res/deal").append(set).append(".bin").toString()));

      try {
         in.skipBytes(index * 13);

         for(int i = 0; i < 13; ++i) {
            this.presetTiles[i] = in.readByte();
         }
      } finally {
         in.close();
      }
   }

   public static void logError(String message) {
      System.out.println(message);
   }

   public static void notifyScore(int score) {
      System.out.println(new StringBuffer("score: ").append(score).toString());
   }
}

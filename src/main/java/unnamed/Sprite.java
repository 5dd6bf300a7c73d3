package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image loaded by GameCore.loadSprite, with its size.
 */
public final class Sprite {
   public Image image;
   public int width;
   public int height;

   public Sprite(Image image) {
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
   }
}

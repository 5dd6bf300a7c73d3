/*
 * Draws the two-item main menu and turns keys into either starting a round or quitting the MIDlet.
 * The cursor is its only state: 0 for start, 1 for exit.
 */
package unnamed;

/**
 * The main menu: start a game or exit. Up and down move the cursor, confirm chooses.
 */
public final class MenuScreen extends GameScreen {
   private final MahjongGame game;
   public int cursor = 0;

   public MenuScreen(GameCore core, MahjongGame game) {
      this.core = core;
      this.game = game;
   }

   public final void reset() {
      this.cursor = 0;
   }

   public final void enterRound() {
   }

   public final void refreshGame() {
      this.core.refresh();
   }

   public final void onKey(int key) {
      if(key == 4 || key == 8) {
         // With two items, 1 - cursor flips between 0 and 1, so up and down both toggle.
         this.cursor = 1 - this.cursor;
      } else if(key == 1024 || key == 16384) {
         if(this.cursor == 0) {
            this.core.screenSwitcher.switchScreen(this, this.game);
            this.game.resetRound();
         } else {
            this.core.running = false;
            GameCore.midletInstance.notifyDestroyed();
         }
      }
   }

   public final void paint() {
      ++this.frameCount;
      this.gfx.setColor(7254054);
      this.gfx.fillRect(0, 0, 240, 320);
      this.gfx.setColor(16751616);
      // The bar sits at 118 + cursor * 40, so at 118 or 158. That is two pixels above the text
      // rows at 120 and 160, and four pixels taller than the font.
      this.gfx.fillRect(60, 118 + this.cursor * 40, 120, this.core.font.getHeight() + 4);
      this.core.drawOutlinedText("\u5f00\u59cb\u6e38\u620f", 120, 120, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText("\u9000\u51fa\u6e38\u620f", 120, 160, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText("\u786e\u5b9a", 0, 320, 15721956, 9787418, 36, this.core.font);
   }
}

package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

/**
 * The MIDlet the phone starts. It joins the canvas core, the main menu and the game, shows the
 * menu and starts the loop.
 */
public class MainMIDlet extends SmsFeeApi {
   public GameCore core;

   protected void startApp() {
      if(this.core == null) {
         GameCore.midletInstance = this;
         MahjongGame.midlet = this;
         this.core = new GameCore();
         this.core.menuScreen = new MenuScreen(this.core, new MahjongGame(this.core));
         this.core.screenSwitcher.switchScreen(null, this.core.menuScreen);
         Display.getDisplay(this).setCurrent(this.core);
         this.core.start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      if(this.core != null) {
         this.core.running = false;
      }
   }
}

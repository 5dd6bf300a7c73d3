package unnamed;

public final class ScreenSwitcher {
   private final GameCore core;

   public ScreenSwitcher(GameCore core) {
      this.core = core;
   }

   /**
    * Makes `to` the current screen and lets it enter, which loads its sprites from the start of
    * its resourcePaths.
    */
   public final void switchScreen(GameScreen from, GameScreen to) {
      this.core.current = to;
      this.core.nextResource = 0;
      to.enterRound();
   }
}

/*
 * Drives the MIDlet from the menu. A real key press starts a dealt round, and the pause menu both
 * resumes play and returns to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMIDletTest extends GameHarness {

   @Test
   public void startFromTheMenuDealsARound() {
      assertSame(core.menuScreen, core.current);
      // -5 goes through the canvas's keyPressed rather than onKey. A single step reaches state 16
      // with every dealt tile a valid code.
      core.keyPressed(-5);
      core.step();
      game = (MahjongGame)core.current;
      assertEquals(16, game.state);
      for(int seat = 0; seat < 2; ++seat) {
         for(int i = 0; i < 13; ++i) {
            assertTrue(game.hands[i][seat] >= 0 && game.hands[i][seat] <= 36);
         }
      }
      assertTrue(game.hands[13][game.seat] >= 0);
      assertEquals(136 - 27, game.tileWall[0]);
      assertTileCountsHold();
   }

   @Test
   public void pauseMenuContinuesAndQuits() {
      startGame();
      press(2048);
      press(1024);
      assertEquals(8, game.state);
      press(8);
      press(4);
      press(1024);
      assertEquals(3, game.state);
      press(1024);
      press(8);
      press(16384);
      assertSame(core.menuScreen, core.current);
   }
}

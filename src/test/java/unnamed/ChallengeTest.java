/*
 * Checks the challenge that follows a win. It covers the cost per challenger, the charge and the
 * advance to the next challenger, the picture shown, and the shortage path into the purchase
 * offer.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ChallengeTest extends GameHarness {

   @Test
   public void challengeShowsTheChallengersPicture() {
      playerWins();
      int total = savedTotal();
      PrintStream out = System.out;
      ByteArrayOutputStream console = new ByteArrayOutputStream();
      // System.out is captured while the picture loads, so any printed text containing "err" fails
      // the test. The finally block restores it even if a step throws.
      System.setOut(new PrintStream(console, true));
      try {
         press(1024);
         assertEquals(33, game.state);
         press(1024);
         frames(6);
      } finally {
         System.setOut(out);
      }
      assertFalse(console.toString(), console.toString().contains("err"));
      assertEquals(11, game.state);
      int[] pixel = new int[1];
      core.buffer.getRGB(pixel, 0, 1, 120, 160, 1, 1);
      assertEquals(0xF8BBD0, pixel[0] & 0xFFFFFF);
      assertEquals(total - 100, savedTotal());
      assertEquals(2, SaveData.challenger);
      frames(5);
      press(1024);
      assertEquals(16, game.state);
   }

   @Test
   public void costByChallengerAndShortage() {
      playerWins();
      int[] costs = {100, 100, 200, 200, 400, 400, 600, 600, 800, 1000};
      for(int c = 1; c <= 10; ++c) {
         SaveData.challenger = c;
         SaveData.sumScore = 5000;
         SaveData.open();
         SaveData.save();
         SaveData.close();
         game.state = 33;
         // onKey is called without a frame, so state 9 is seen before any step moves past it.
         game.onKey(1024);
         assertEquals(9, game.state);
         assertEquals(5000 - costs[c - 1], savedTotal());
      }
      // A total of 100 against challenger 1's cost of 100 still counts as too few. Nothing is
      // charged and the game stays in state 33.
      SaveData.sumScore = 100;
      SaveData.challenger = 1;
      SaveData.open();
      SaveData.save();
      SaveData.close();
      game.state = 33;
      press(1024);
      assertEquals(33, game.state);
      assertTrue(MahjongGame.notEnoughPoints);
      assertEquals(100, savedTotal());
      press(1024);
      assertEquals(50, game.state);
   }
}

/*
 * Checks who deals the next round after a computer win, a player win and a drawn wall, and that
 * each new deal keeps the tile counts valid.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DealTest extends GameHarness {

   @Test
   public void winnerOfTheOtherSeatTakesTheDeal() {
      computerWinsOn(new int[] {0, 1, 2, 5, 5, 13, 14, 15, 16, 17, 20, 21, 22}, 0, 18);
      assertTrue(MahjongGame.nextRoundReady);
      press(2048);
      assertEquals(1, game.roundIndex);
      assertEquals(1, game.seat);
      assertTrue(game.hands[13][1] >= 0);
      // 136 tiles, less 13 for each seat and the dealer's 14th, leaves 109.
      assertEquals(136 - 27, game.tileWall[0]);
      assertTileCountsHold();

      framesUntil(() -> game.state == 3);
      press(2048);
      playerSelfDraws(WINNING_HAND, 22);
      press(1024);
      press(2048);
      assertEquals(0, game.roundIndex);
      // After the second round, roundIndex returns to 0 while sessionIndex reaches 1.
      assertEquals(1, game.sessionIndex);
      assertEquals(0, game.seat);
      assertTrue(game.hands[13][0] >= 0);
      assertTileCountsHold();

      // the wall runs out on the computer's draw: the next dealer is still the player
      framesUntil(() -> game.state == 3);
      press(2048);
      game.seat = 1;
      game.hasDrawn = 0;
      // A wall count of 10 is enough to end the round as a draw (phase 100) on the computer's
      // turn.
      game.tileWall[0] = 10;
      game.hands[13][0] = -1;
      framesUntil(() -> game.phase == 100);
      press(1024);
      assertEquals(0, game.seat);
      assertTrue(game.hands[13][0] >= 0);
      assertTileCountsHold();
   }
}

/*
 * Plays single turns with set-up hands: discards, the computer's draw and discard, claims of pong,
 * kong, win and chow, and kongs from the hand. It also covers a drawn wall, the paged result
 * screen with its settlement, and the bet after a win.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RoundTest extends GameHarness {
   private static final int[] FILLER = {30, 31, 32, 33, 34, 0, 3, 6, 8, 22, 25, 28, 36};

   /** `tiles` followed by filler up to `size` tiles. */
   private static int[] hand(int size, int... tiles) {
      // For example, hand(13, 14, 14) gives 14, 14, 30, 31, 32, 33, 34, 0, 3, 6, 8, 22, 25. size
      // must not exceed the given tiles plus FILLER's 13.
      int[] hand = new int[size];
      for(int i = 0; i < size; ++i) {
         hand[i] = i < tiles.length ? tiles[i] : FILLER[i - tiles.length];
      }
      return hand;
   }

   private void assertMeld(int seat, int a, int b, int c) {
      // Melds fill slots from 0, so a single meld leaves handSizes at 3.
      assertEquals(3, game.handSizes[seat]);
      assertArrayEquals(new int[] {a, b, c}, new int[] {game.hands[0][seat], game.hands[1][seat], game.hands[2][seat]});
   }

   @Test
   public void discardTheSelectedTile() {
      playWith(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 31, 32, 35}, new int[] {4, 7, 14, 17, 24, 27, 33, 33, 34, 34, 36, 36, 8});
      game.onKey(1);
      game.onKey(1);
      game.onKey(2);
      // Keys 1, 1, 2 leave the selection on slot 12, which holds 32.
      assertEquals(12, game.selectedIndex);
      game.onKey(16384);
      assertEquals(1, game.discards[0][0]);
      assertEquals(32, game.discards[1][0]);
      assertEquals(1, game.seat);
      // The drawn 35 from slot 13 takes the discarded slot, and the turn passes to seat 1.
      assertEquals(35, game.hands[12][0]);
   }

   @Test
   public void computerDrawsDiscardsAndClaims() {
      playWith(hand(14, 0, 1, 2, 20, 21, 22, 10, 11, 12, 30, 30, 30, 36, 15), hand(13, 4, 7, 24, 27, 31, 31, 35, 35, 33, 33, 34, 34, 8));
      // With a wall of 36s, the computer makes one discard and handSizes stays 0, so it forms no
      // meld.
      wallOf(36, 20);
      game.onKey(16384);
      assertEquals(1, game.seat);
      framesUntil(() -> game.seat == 0);
      assertEquals(1, game.discards[0][1]);
      assertEquals(0, game.handSizes[1]);

      // The player discards its drawn 15 each time. Two 15s, three 15s, or 14 and 16 in the
      // computer's hand give a pong, a kong with its -10 marker, and a chow.
      int[][] holds = {{15, 15}, {15, 15, 15}, {14, 16}};
      int[][] melds = {{15, 15, 15}, {15, -10, 15}, {14, 15, 16}};
      for(int c = 0; c < 3; ++c) {
         playWith(hand(14, 0, 1, 2, 20, 21, 22, 10, 11, 12, 30, 30, 30, 36, 15), hand(13, holds[c]));
         game.onKey(16384);
         framesUntil(() -> game.handSizes[1] == 3);
         assertMeld(1, melds[c][0], melds[c][1], melds[c][2]);
         // The claimed tile leaves the player's discard pile, which is empty again.
         assertEquals(0, game.discards[0][0]);
      }
   }

   /** The computer, to play, draws bamboo 9 and discards bamboo 5 (14), the one tile that stands apart. */
   private void computerDiscards14(int... player) {
      playWith(hand(13, player), new int[] {0, 1, 2, 4, 5, 6, 14, 20, 21, 22, 24, 25, 26});
      game.seat = 1;
      game.hasDrawn = 0;
      wallOf(26, 20);
      framesUntil(() -> game.phase == 10);
      assertEquals(14, game.discards[game.discards[0][1]][1]);
   }

   @Test
   public void playerClaimsTheComputersDiscard() {
      computerDiscards14(14, 14);
      assertTrue(game.canPong);
      // Confirming the first choice makes no claim: the player draws the next 26 from the wall and
      // melds nothing.
      game.onKey(16384);
      assertEquals(0, game.seat);
      assertEquals(0, game.handSizes[0]);
      assertEquals(26, game.hands[13][0]);

      computerDiscards14(14, 14);
      game.onKey(2);
      game.onKey(16384);
      assertMeld(0, 14, 14, 14);
      assertEquals(1, game.hasDrawn);

      computerDiscards14(14, 14, 14);
      assertTrue(game.canKong && game.canPong);
      game.onKey(2);
      game.onKey(2);
      game.onKey(16384);
      assertMeld(0, 14, -10, 14);
      // After a kong, hasDrawn is 0, since the replacement draw is still to come.
      assertEquals(0, game.hasDrawn);

      computerDiscards14(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 35, 35);
      assertTrue(game.canWin);
      game.onKey(1);
      game.onKey(16384);
      assertEquals(0, game.winnerSeat);
      assertFalse(game.selfDrawn);

      computerDiscards14(12, 13, 15, 16);
      assertTrue(game.canChow);
      game.onKey(2);
      game.onKey(16384);
      assertEquals(4, game.chowCandidates[0]);
      game.onKey(2);
      game.onKey(16384);
      // Of 12-13-14, 13-14-15 and 14-15-16, the second is taken. 12 and 16 stay in the hand, and
      // 14 leaves the computer's pile.
      assertMeld(0, 13, 14, 15);
      assertEquals(1, game.hasDrawn);
      assertEquals(0, game.discards[0][1]);
      assertEquals(1, game.countInRange(0, 12, 3, 13));
      assertEquals(1, game.countInRange(0, 16, 3, 13));
   }

   @Test
   public void kongFromTheHand() {
      startGame();
      press(2048);
      int[][] hands = {hand(13, 5, 5, 5, 10, 13, 16, 20, 23, 26), hand(13, 7, 7, 7, 10, 13, 16, 20, 23, 26, 5)};
      // A kong from four held tiles is marked -1, tile, -11. Adding the drawn tile to the pung of
      // 7s already melded in slots 0-2 gives tile, -10, tile.
      int[][] melds = {{-1, 5, -11}, {7, -10, 7}};
      for(int c = 0; c < 2; ++c) {
         setHand(0, hands[c]);
         game.handSizes[0] = 3 * c;
         game.seat = 0;
         game.hasDrawn = 0;
         wallOf(hands[c][2], 20);
         framesUntil(() -> game.canKong);
         game.onKey(2);
         game.onKey(16384);
         assertMeld(0, melds[c][0], melds[c][1], melds[c][2]);
         wallOf(36, 20);
         framesUntil(() -> game.hasDrawn == 1);
         assertEquals(36, game.hands[13][0]);
      }
   }

   @Test
   public void exhaustedWallIsADraw() {
      startGame();
      press(2048);
      game.hasDrawn = 0;
      game.tileWall[0] = 10;
      // With 10 tiles left the round ends as a draw, and winnerSeat is -1.
      framesUntil(() -> game.phase == 100);
      assertEquals(-1, game.winnerSeat);
      press(1024);
      assertEquals(16, game.state);
      assertEquals(136 - 27, game.tileWall[0]);
   }

   @Test
   public void resultScreenPagesAndSettles() {
      playerWins();
      assertEquals(17, game.state);
      // 2000, less the 400 table fee, plus the 230 won.
      assertEquals(2000 - 400 + 230, savedTotal());
      assertEquals(1, game.maxPage);
      press(8);
      // Paging stops at maxPage, so the second press leaves pageIndex at 1.
      press(8);
      assertEquals(1, game.pageIndex);
      press(4);
      assertEquals(0, game.pageIndex);

      playWith(hand(14, 0, 1, 2, 20, 21, 22, 10, 11, 12, 30, 30, 30, 36, 18), new int[] {0, 1, 2, 5, 5, 13, 14, 15, 16, 17, 20, 21, 22});
      SaveData.sumScore = 30;
      game.onKey(16384);
      framesUntil(() -> game.roundPoints != 0);
      assertEquals(60, game.roundPoints);
      // Only the in-memory total is set to 30. Losing 60 from it saves 0, not -30.
      assertEquals(0, savedTotal());
   }

   @Test
   public void bigOrSmallBet() {
      playerWins();
      press(2048);
      assertEquals(51, game.state);
      press(8);
      // One press of 8 sets half the 230 won, 115. After three presses it is the full 230.
      assertEquals(115, MahjongGame.betAmount);
      press(8);
      press(8);
      assertEquals(230, MahjongGame.betAmount);
      press(4);
      assertEquals(2, MahjongGame.betChoice);
      press(8);
      press(2);
      assertFalse(MahjongGame.betBig);
      int total = savedTotal();
      press(1024);
      framesUntil(() -> !MahjongGame.betRolling);
      frames(40);
      // Either outcome passes: betWon decides whether 230 is added or taken, in both roundPoints
      // and the saved total.
      int change = MahjongGame.betWon ? 230 : -230;
      assertEquals(230 + change, game.roundPoints);
      assertEquals(total + change, savedTotal());

      game.roundPoints = 1;
      total = savedTotal();
      press(1024);
      framesUntil(() -> !MahjongGame.betRolling);
      // With roundPoints at 1, another roll changes neither the points nor the saved total.
      assertEquals(1, game.roundPoints);
      assertEquals(total, savedTotal());
   }
}

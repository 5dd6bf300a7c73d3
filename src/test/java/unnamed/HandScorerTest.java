/*
 * Wins set-up hands and compares the scorer's lines and round points. Each total is ten times the
 * sum of the counts on its listed lines.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HandScorerTest extends GameHarness {

   /**
    * Compares every line but the last, which holds the total, in order, so an extra, missing or
    * reordered line fails.
    */
   private void assertScored(int points, String... lines) {
      List<Object> shown = Collections.list(game.scoreLines.elements());
      assertEquals(Arrays.asList(lines), shown.subList(0, shown.size() - 1));
      assertEquals(points, game.roundPoints);
   }

   @Test
   public void standardHandWithChows() {
      // 123m 123p 456s 78s 66m, won on 9s: two-sided wait, no honour
      computerWinsOn(new int[] {0, 1, 2, 5, 5, 13, 14, 15, 16, 17, 20, 21, 22}, 0, 18);
      // 2 + 2 + 1 + 1 = 6, times 10 gives 60.
      assertScored(60, "\u95e8\u524d\u6e05 2\u756a", "\u5e73\u80e1 2\u756a", "\u559c\u76f8\u90221\u756a", "\u8fde\u516d 1\u756a");
      assertEquals("\u70b9\u548c\uff1a6\u756a\u00d710 = 60", game.scoreLines.lastElement());
   }

   @Test
   public void pungsAndKongs() {
      // melded kong of South, melded pung of 8m; concealed 3p pung and red dragons completed by the discard, white dragon pair
      computerWinsOn(new int[] {31, -10, 31, 7, 7, 7, 22, 22, 22, 34, 34, 36, 36}, 6, 34);
      // 6 + 2 + 1 + 1 + 1 = 11, so 110.
      assertScored(110, "\u78b0\u78b0\u548c 6\u756a", "\u7bad\u523b 2\u756a", "\u5e7a\u4e5d\u523b1\u756a", "\u660e\u6760 1\u756a", "\u7f3a\u4e00\u95e8 1\u756a");
   }

   @Test
   public void sevenPairsAndShiftedPairs() {
      computerWinsOn(new int[] {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6}, 0, 6);
      assertScored(880, "\u8fde\u4e03\u5bf9 88\u756a");
      computerWinsOn(new int[] {0, 0, 1, 1, 2, 2, 4, 4, 5, 5, 6, 6, 33}, 0, 33);
      assertScored(240, "\u4e03\u5c0f\u5bf9 24\u756a");
   }

   @Test
   public void knittedHands() {
      computerWinsOn(new int[] {0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 31, 32, 33}, 0, 34);
      assertTrue(game.isScattered);
      assertScored(120, "\u5168\u4e0d\u9760 12\u756a");
      computerWinsOn(new int[] {0, 3, 6, 11, 14, 22, 25, 30, 31, 32, 33, 34, 35}, 0, 36);
      // The expected text has a tab before the count, so it must match the scorer's output
      // exactly.
      assertScored(240, "\u4e03\u661f\u4e0d\u9760\t24\u756a");
   }

   @Test
   public void selfDrawnConcealedWin() {
      // 123m 456m 789m 22p 34p draws 2p: Fully Concealed takes the place of Self-Drawn
      playerWins();
      assertTrue(game.selfDrawn);
      // 16 + 4 + 2 + 1 = 23, so 230.
      assertScored(230, "\u6e05\u9f99 16\u756a", "\u4e0d\u6c42\u4eba 4\u756a", "\u5e73\u80e1 2\u756a", "\u7f3a\u4e00\u95e8 1\u756a");
   }

   @Test
   public void fullFlushExcludesHalfFlushAndVoidedSuit() {
      computerWinsOn(new int[] {10, 11, 11, 11, 12, 13, 14, 14, 15, 15, 16, 17, 18}, 0, 16);
      // 24 + 16 + 2 + 2 = 44, so 440.
      assertScored(440, "\u6e05\u4e00\u8272 24\u756a", "\u6e05\u9f99 16\u756a", "\u95e8\u524d\u6e05 2\u756a", "\u5e73\u80e1 2\u756a");
   }
}

/*
 * Follows the purchase offer (state 50), reached when the total cannot cover a cost. Refused, it
 * returns to the menu with nothing changed; paid, it credits 2000 and charges the pending cost
 * once.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PurchaseTest extends GameHarness {

   /** Lies among the tests alone: a billing library that takes every payment. */
   static class PayingMIDlet extends MainMIDlet {
      public void a(String appId, int index) {
      }
   }

   @Test
   public void refusedPurchaseReturnsToTheMenu() throws Exception {
      saveTotal(300);
      startGame();
      assertEquals(50, game.state);
      press(1024);
      assertEquals(34, game.state);
      framesUntil(() -> MahjongGame.smsResult == 0);
      // Steps are spaced by sleeps, allowing up to about three seconds for the refusal to bring
      // back the menu.
      for(int i = 0; i < 30 && core.current == game; ++i) {
         Thread.sleep(100);
         core.step();
      }
      assertSame(core.menuScreen, core.current);
      assertEquals(300, savedTotal());
      startGame();
      press(2048);
      assertSame(core.menuScreen, core.current);
   }

   @Test
   public void paidPurchaseCreditsAndResumesTheChallenge() throws Exception {
      start(new PayingMIDlet());
      playerWins();
      press(1024);
      assertEquals(33, game.state);
      saveTotal(50);
      press(1024);
      assertTrue(MahjongGame.notEnoughPoints);
      press(1024);
      assertEquals(50, game.state);
      press(1024);
      for(int i = 0; i < 30 && game.state == 34; ++i) {
         Thread.sleep(100);
         core.step();
      }
      // 50 saved, plus 2000 credited, less challenger 1's cost of 100.
      assertEquals(50 + 2000 - 100, savedTotal());
      assertEquals(2, SaveData.challenger);
      core.step();
      assertEquals(11, game.state);
   }

   @Test
   public void paidPurchaseResumesTheSwapWithoutTheTableFee() throws Exception {
      start(new PayingMIDlet());
      saveTotal(420);
      startGame();
      press(1024);
      press(1024);
      framesUntil(() -> game.state == 15);
      // 420 pays the 400 table fee and leaves 20, which cannot cover the 50 swap. After paying, 20
      // + 2000 - 50 remains, and the fee is not charged again.
      assertEquals(20 + 2000 - 50, savedTotal());
   }
}

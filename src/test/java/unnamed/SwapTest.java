/*
 * Tests the paid hand swap: it deals a preset hand from the deal resources, its cost rises by 50
 * per swap and resets on decline, and a swap that cannot be paid keeps the fee already taken.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class SwapTest extends GameHarness {

   private boolean isPreset(int[] hand) throws Exception {
      for(int set = 0; set < 2; ++set) {
         try(InputStream in = getClass().getResourceAsStream("/res/deal" + set + ".bin")) {
            byte[] data = in.readAllBytes();
            // Each resource is read as consecutive 13-byte hands; the sorted player hand matches
            // only a preset stored in ascending order.
            for(int h = 0; h < data.length / 13; ++h) {
               int[] preset = new int[13];
               for(int i = 0; i < 13; ++i) {
                  preset[i] = data[h * 13 + i];
               }
               if(Arrays.equals(preset, hand)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   private int[] playerHand() {
      int[] hand = new int[13];
      for(int i = 0; i < 13; ++i) {
         // Element 0 of each of the 13 rows, sorted for the comparison in isPreset.
         hand[i] = game.hands[i][0];
      }
      Arrays.sort(hand);
      return hand;
   }

   @Test
   public void swapDealsAPresetHand() throws Exception {
      SaveData.dealCount = 5;
      SaveData.open();
      SaveData.save();
      SaveData.close();
      startGame();
      assertTrue(MahjongGame.swapPromptActive);
      press(1024);
      assertEquals(15, game.state);
      assertTrue(isPreset(playerHand()));
      assertTileCountsHold();
   }

   @Test
   public void swapCostRisesAndResetsOnDecline() {
      startGame();
      press(1024);
      // The 400 table fee and a first swap of 50 take 2000 to 1550; the second costs 100, leaving
      // 1450.
      assertEquals(1550, savedTotal());
      framesUntil(() -> game.state == 3);
      press(1024);
      assertEquals(1450, savedTotal());
      assertEquals(150, MahjongGame.retryCost);
      framesUntil(() -> game.state == 3);
      press(2048);
      assertFalse(MahjongGame.swapPromptActive);
      assertEquals(50, MahjongGame.retryCost);
      assertEquals(1450, savedTotal());
   }

   @Test
   public void swapThatCannotBePaidLeavesTheTableFee() {
      // After the 400 fee only 20 remains, less than the 50 a swap costs.
      saveTotal(420);
      startGame();
      press(1024);
      assertEquals(50, game.state);
      press(2048);
      core.menuScreen.onKey(16384);
      assertEquals(16, game.state);
      framesUntil(() -> game.state != 16);
      assertEquals(50, game.state);
      assertEquals(20, savedTotal());
   }
}

/*
 * Checks the persisted total and picture order across game starts and a restart.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SaveDataTest extends GameHarness {

   @Test
   public void tableFeeIsStillPaidAfterARestart() throws Exception {
      assertEquals(2000, savedTotal());
      startGame();
      assertEquals(1600, savedTotal());
      // Clearing the in-memory score leaves the saved 1600, so the next 400 fee is charged from
      // stored data: 1600 to 1200.
      SaveData.sumScore = 0;
      assertEquals(1600, savedTotal());
      midlet.destroyApp(true);
      start(new MainMIDlet());
      startGame();
      assertEquals(1200, savedTotal());
   }

   @Test
   public void firstRoundCreatesThePictureOrder() {
      assertNull(RecordUtil.load("PicRes"));
      startGame();
      byte[] order = RecordUtil.load("PicRes");
      assertEquals(73, order.length);
      assertEquals(72, order[72]);
   }
}

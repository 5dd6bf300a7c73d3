package unnamed;

import java.io.InputStream;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Starts MainMIDlet in a headless emulator with an empty record store; the tests then drive the frames. */
public abstract class GameHarness {
   private static Common emulator;
   protected MainMIDlet midlet;
   protected GameCore core;
   protected MahjongGame game;

   @Before
   public void startMidlet() throws Exception {
      if(emulator == null) {
         EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
         };
         emulator = new Common(ctx);
         emulator.setDevice(DeviceImpl.create(ctx, GameHarness.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
         ((DeviceDisplayImpl)DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
      }
      emulator.setRecordStoreManager(new MemoryRecordStoreManager());
      SaveData.sumScore = 2000;
      SaveData.bestScore = SaveData.dealCount = SaveData.viewCount = SaveData.monthViews = SaveData.resetMonth = 0;
      SaveData.challenger = 1;
      MahjongGame.firstRound = MahjongGame.swapPromptActive = MahjongGame.betBig = true;
      MahjongGame.nextRoundReady = MahjongGame.usePresetDeal = MahjongGame.notEnoughPoints = MahjongGame.betRolling = false;
      MahjongGame.retryCost = 50;
      MahjongGame.pendingState = -20;
      MahjongGame.challengeTicks = MahjongGame.rollTicks = MahjongGame.betChoice = 0;
      start(newMidlet());
   }

   protected MainMIDlet newMidlet() {
      return new MainMIDlet();
   }

   /** Starts the MIDlet as the phone does, then stops its loop so that the test runs the frames. */
   protected void start(MainMIDlet m) throws Exception {
      midlet = m;
      m.startApp();
      core = m.core;
      core.running = false;
      Thread.sleep(150);
   }

   protected void frames(int n) {
      for(int i = 0; i < n; ++i) {
         core.step();
      }
   }

   protected void framesUntil(java.util.function.BooleanSupplier done) {
      for(int i = 0; i < 500 && !done.getAsBoolean(); ++i) {
         core.step();
      }
      org.junit.Assert.assertTrue("state " + game.state + ", phase " + game.phase, done.getAsBoolean());
   }

   protected void press(int key) {
      core.current.onKey(key);
      core.step();
   }

   /** Chooses start on the menu and runs the table fee and the deal up to the swap prompt. */
   protected void startGame() {
      core.menuScreen.onKey(16384);
      game = (MahjongGame)core.current;
      framesUntil(() -> game.state != 16 && game.state != 15);
   }

   /** A round in play with the player to discard: the swap declined, then the given hands. */
   protected void playWith(int[] player, int[] computer) {
      saveTotal(2000);
      startGame();
      press(2048);
      setHand(0, player);
      setHand(1, computer);
      clearOffers();
      game.seat = 0;
      game.hasDrawn = 1;
   }

   /** Takes back whatever the dealt hands offered, so the set-up hands play from a plain turn. */
   protected void clearOffers() {
      game.phase = 4;
      game.targetSeat = -1;
      game.canChow = game.canPong = game.canKong = game.canWin = false;
   }

   protected void saveTotal(int points) {
      SaveData.sumScore = points;
      SaveData.open();
      SaveData.save();
      SaveData.close();
   }

   /** 123m 456m 789m 22p 34p: drawing 3p (22) wins it for 230 points. */
   protected static final int[] WINNING_HAND = {0, 1, 2, 3, 4, 5, 6, 7, 8, 21, 21, 23, 24};

   protected void playerWins() {
      startGame();
      press(2048);
      playerSelfDraws(WINNING_HAND, 22);
   }

   /** The player, to draw with a concealed hand, draws `tile` from a wall of it, takes the win offered and sees the result. */
   protected void playerSelfDraws(int[] hand, int tile) {
      setHand(0, hand);
      game.handSizes[0] = 0;
      game.seat = 0;
      game.hasDrawn = 0;
      clearOffers();
      wallOf(tile, 20);
      framesUntil(() -> game.canWin);
      press(1);
      press(16384);
      framesUntil(() -> game.roundPoints != 0);
   }

   /** The player discards its drawn `tile`, on which the computer, holding `computer` with `melded` melded slots, wins. */
   protected void computerWinsOn(int[] computer, int melded, int tile) {
      playWith(new int[] {0, 0, 0, 3, 3, 3, 6, 6, 6, 26, 26, 26, 27, tile}, computer);
      game.handSizes[1] = melded;
      press(16384);
      framesUntil(() -> game.roundPoints != 0);
   }

   protected int savedTotal() {
      SaveData.open();
      SaveData.load();
      SaveData.close();
      return SaveData.sumScore;
   }

   /** Slots 0.. of the seat's hand; melds go first, with handSizes set by the caller. */
   protected void setHand(int seat, int[] tiles) {
      for(int i = 0; i < 14; ++i) {
         game.hands[i][seat] = i < tiles.length ? tiles[i] : -1;
      }
   }

   /** A wall of `count` copies of one tile, so that each draw gives that tile. */
   protected void wallOf(int tile, int count) {
      game.tileWall[0] = (short)count;
      for(int i = 1; i <= count + 1; ++i) {
         game.tileWall[i] = (short)tile;
      }
   }

   /** Copies of each tile code across the wall, both hands (kong markers read as their tile) and both piles. */
   protected int[] tileCounts() {
      int[] counts = new int[40];
      for(int i = 1; i <= game.tileWall[0]; ++i) {
         ++counts[game.tileWall[i]];
      }
      for(int seat = 0; seat < 2; ++seat) {
         for(int i = 0; i < 14; ++i) {
            int t = game.hands[i][seat];
            if(i < game.handSizes[seat] && (t == -1 || t == -10)) {
               t = game.hands[i + 1][seat];
            } else if(i < game.handSizes[seat] && t == -11) {
               t = game.hands[i - 1][seat];
            }
            if(t >= 0 && (i < 13 || seat == game.seat && game.hasDrawn == 1)) {
               ++counts[t];
            }
         }
         for(int i = 1; i <= game.discards[0][seat]; ++i) {
            ++counts[game.discards[i][seat]];
         }
      }
      return counts;
   }

   protected void assertTileCountsHold() {
      int[] counts = tileCounts();
      for(int t = 0; t < 40; ++t) {
         org.junit.Assert.assertTrue("tile " + t + " appears " + counts[t] + " times", counts[t] <= 4 && (t < 37 && t % 10 != 9 || counts[t] == 0));
      }
   }
}

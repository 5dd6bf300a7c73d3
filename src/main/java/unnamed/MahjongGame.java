/*
 * Plays a two-seat mahjong game between the player in seat 0 and the computer in seat 1, together
 * with the fee, picture, bet and purchase screens around each round. All state lives in fields and
 * moves forward from two entry points. paint runs once per frame: it advances timers and computer
 * turns through updateTurnState and draws the screen for the current state. onKey and
 * handleGameKey turn key codes into discards, claims and menu choices. Tiles leave tileWall
 * through drawFromWall into hands and go out through discards; claims turn them into three-slot
 * meld groups at the front of hands, and win checks rebuild meldTiles for scoreHand and the public
 * find and count helpers. Point changes are written back through SaveData open, load, save and
 * close calls, and a purchase runs on its own thread, whose outcome paint polls through smsResult.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;
import com.cv.sms.SmsFeeApi$3;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MahjongGame extends GameScreen {
   /**
    * Read only through get(2), the month field, so that enterRound and advanceTurn can compare the
    * current month with SaveData.resetMonth.
    */
   public Calendar calendar;
   /**
    * Byte 0 counts the pictures already handed out and bytes 1..72 hold picture numbers;
    * settleRound swaps each new pick into position pictureOrder[0]. resetRound loads it from the
    * PicRes record, and savePictureOrder writes the identity order when that record is absent.
    */
   public byte[] pictureOrder = null;
   public int fanCount = 0;
   /**
    * Seat whose turn it is: 0 for the player, 1 for the computer. Claims and wins move it to the
    * claiming seat, and every claim check reads the newest discard of this seat.
    */
   public int seat;
   /**
    * Round phase. initRoundState sets 3 and the deal animation adds one to reach 4, the phase in
    * which turns run. A claim offer to the player sets 10, claimWin sets 20, drawHandsAndActionBar
    * turns 20 into 30, and an empty wall gives 100.
    */
   public int phase;
   /**
    * Shared tick counter. The deal animation ends at 15, and updateTurnState acts at 5 for a
    * normal turn and at 10 for a pending claim. The -5 written after a claim makes the next normal
    * turn wait eleven calls instead of six.
    */
   public int timer = 0;
   /**
    * 1 while the current seat holds a fourteenth tile in slot 13 and must discard, 0 while it
    * still has to draw. claimWin reads it at the moment of a win, where 1 means self-drawn.
    */
   public int hasDrawn = 1;
   /**
    * Raised once per discard, by the player's discard key and by aiDiscard.
    */
   public int turnCount;
   /**
    * Index 0 holds how many tiles remain, and the tiles sit at 1..tileWall[0]. Every removal
    * shifts the later tiles down, so the order resetRound builds, with equal codes side by side,
    * lasts the whole round; countTile relies on that.
    */
   public short[] tileWall = new short[137];
   /**
    * Indexed as hands[slot][seat]. Slots 0..handSizes[seat]-1 hold meld groups of three, slots
    * handSizes[seat]..12 the concealed tiles, and slot 13 the drawn or claimed fourteenth tile.
    * Kong groups put the markers -1, -10 and -11 in some slots instead of tile codes.
    */
   public int[][] hands = new int[14][2];
   /**
    * discards[0][seat] is the length of that seat's pile and rows 1..length hold its tiles, so
    * discards[discards[0][seat]][seat] is the newest tile, the one every claim check reads. A
    * claim lowers the length, which takes the tile off the pile. drawFromWall ends the round once
    * a pile reaches 28.
    */
   public int[][] discards = new int[40][2];
   /**
    * Number of meld slots per seat. It only ever grows by three, so it is also the index of the
    * first concealed slot.
    */
   public int[] handSizes = new int[2];
   /**
    * Slot of the player's highlighted tile, between handSizes[0] and 13. Slot 13 is the drawn
    * tile, and the selection returns there after every discard.
    */
   public int selectedIndex = 13;
   /**
    * Seat that carries out pendingAction when updateTurnState's timer reaches 10, or -1 when no
    * computer claim is pending. While it is set, the normal turn cycle pauses.
    */
   public int targetSeat = -1;
   /**
    * Index into chowCandidates of the lower tile of the chow the player is choosing; candidates
    * selectedChow and selectedChow + 1 join the discard. It is -1 outside chow selection.
    */
   public int selectedChow = -1;
   /**
    * Claim menu slot from 1 to 5: 1 passes, 2 chows, 3 pongs, 4 kongs and 5 wins. Navigation skips
    * slots whose offer flag is false, so only slot 1 can always be reached.
    */
   public int menuCursor = 1;
   /**
    * Set by drawFromWall when the round runs out, and by drawTile or drawSmallTile when asked to
    * draw a code they have no face for. drawGameScene then moves to phase 100, and
    * drawHandsAndActionBar clears it while a win is shown.
    */
   public boolean tilesExhausted;
   /**
    * canChow flags a chow offer (menu slot 2) and canWin flags a win offer (menu slot 5).
    */
   public boolean canChow;
   /**
    * Offer flags for menu slots 4 and 3. checkKongClaim sets both when the player holds three
    * copies of a discard, so a kong offer on a discard always comes with a pong offer.
    */
   public boolean canKong;
   public boolean canPong;
   public boolean canWin;
   /**
    * Marker-free copy of the hand being scored or tested: slots 0..11 hold four sets of three, and
    * slots 12 and 13 hold the pair. fillMeldTiles copies the melds and checkMelds fills the
    * concealed part. findTriplets, findSequences, and countInRange or findInRange called with
    * player 5 read it.
    */
   public int[] meldTiles = new int[14];
   /**
    * Claim scheduled for targetSeat: 1 pong, 2 kong on a discard, 3 kong from the seat's own
    * tiles, 4 chow. updateTurnState runs it and resets it to 0.
    */
   public int pendingAction = 0;
   /**
    * claimWin sets this to the winning seat. It is -1 while nobody has won and after an exhausted
    * wall. Settling, the result screen and passDeal all read it.
    */
   public int winnerSeat;
   /**
    * Value of the settled hand, fan times multiplier, kept positive whichever seat won. It stays 0
    * until settleRound scores the hand, which is the guard that makes scoring run only once. The
    * bet screen raises or lowers it.
    */
   public int roundPoints;
   /**
    * Score shown on the result and bet screens; drawResult copies roundPoints into it on every
    * frame.
    */
   public int shownScore;
   public boolean selfDrawn;
   /**
    * aiTurn may skip a draw only while skipCounter is at least 20 and skipSeat differs from seat -
    * 1. Taking the skip sets skipCounter to 0 and skipSeat to seat - 1.
    */
   public int skipSeat = 1;
   public int skipCounter = 20;
   /**
    * Entry 0 holds how many candidate tiles follow, 3 or 4. Entries from 1 on hold the tile codes
    * around the discard in ascending order, without the discard itself. An entry 0 of 0 means no
    * chow choice is open.
    */
   public int[] chowCandidates = new int[5];
   /**
    * Chooses the sprite drawActionPrompt shows: 1 chow, 2 pong, 3 kong, 4 a computer win on a
    * discard, 5 a computer self-drawn win. 0 shows none.
    */
   public int promptType;
   /**
    * roundIndex is the seat that opens each deal and takes the values 0 and 1. sessionIndex counts
    * wraps of it from 0 to 3 and picks the session icon cell; passDeal advances both.
    */
   public int roundIndex = 0;
   public int sessionIndex = 0;
   /**
    * Per-fan enable flags, all set to true by resetRound. checkThirteenOrphans clears five
    * entries, and scoreHand checks entry 80 before granting the self-drawn fan.
    */
   public boolean[] fanAllowed = new boolean[82];
   /**
    * Frame counter raised by paint, and raised again by drawRoundTransition while it animates.
    * drawActionBubble shows the bubble for 10 ticks after lastAnimTick, and drawRoundTransition
    * waits on this counter before showing the result.
    */
   private int idleTicks = 20;
   private long lastAnimTick = 0L;
   public byte animFrame = 0;
   /**
    * Countdown for the computer's win prompt. dealTiles sets 3, which aiTurn spends one per turn
    * before claiming a self-drawn win; a win on the player's discard sets 15, which drawGameScene
    * spends one per frame.
    */
   private byte computerWinPromptTicks = 3;
   /**
    * Set when the computer wins on the player's discard, so drawGameScene holds the win prompt
    * before the result.
    */
   private boolean computerWonOnDiscard = false;
   public Vector scoreLines = new Vector();
   /**
    * Points per fan; scoreHand sets it to 10 and settleRound multiplies the fan count by it.
    */
   public int multiplier = 10;
   /**
    * Current page and last page of the four-line score list on the result screen.
    */
   public byte pageIndex = 0;
   public byte maxPage = 0;
   /**
    * Highlighted entry of the in-game menu: 0 resumes play, 1 returns to the main menu.
    */
   public byte buttonFocus = 0;
   /**
    * Special-hand flags, set by the win checks and cleared only by initRoundState. When one is
    * set, scoreHand scores that hand on its own and skips the regular fan checks.
    */
   public boolean isSevenPairs;
   public boolean isThirteenOrphans;
   public boolean isScattered;
   private Sprite tileBase = null;
   private Sprite tileFaces = null;
   private Sprite sessionSprite = null;
   private Sprite topBarSprite = null;
   private Sprite highlightTiles = null;
   private Sprite highlightBase = null;
   private Sprite smallTileBase = null;
   private Sprite actionSprite = null;
   private Sprite buttonSprite = null;
   private Sprite titleSprite = null;
   private Sprite digitSprite = null;
   private Sprite menuPanel = null;
   private Sprite menuCursorSprite = null;
   private Sprite exhaustedBanner = null;
   private Sprite pageArrow = null;
   private Sprite loadingBg = null;
   private Sprite bottomBar = null;
   private Image downImage = null;
   private Sprite adBanner = null;
   public HandScorer fanScorer = null;
   public StringBuffer hintText;
   public StringBuffer marqueeText;
   /**
    * Taken from field 2 of the mid property. It caps SaveData.viewCount in advanceTurn and bounds
    * the monthly check in enterRound.
    */
   private byte trialLimit = 50;
   /**
    * resetValue comes from field 5 of the mid property and is copied into scrollLoops whenever
    * scrolling restarts; resetStep comes from field 6.
    */
   private byte resetValue = 1;
   private byte resetStep = 1;
   /**
    * The Bid property with its two four-character halves swapped, or a fixed default.
    */
   public static String deviceId = "";
   /**
    * scrollLoops drops by one for each completed pass of a scrolling text; scrollX is that text's
    * left edge and restarts at 176.
    */
   private byte scrollLoops = 0;
   private int scrollX = 176;
   /**
    * Counts picture screens left, either through onKey case 11 or through the drawMarquee timeout.
    */
   private int cycleCount = 0;
   /**
    * Set once drawMarquee's timer has run out; the confirm key in state 9 is ignored until then.
    */
   private boolean marqueeDone = false;
   /**
    * Number of challenger levels. advanceTurn wraps SaveData.challenger back to 1 after it, and
    * both cost ladders charge their top price at exactly this level.
    */
   public static int maxChallenger = 10;
   /**
    * appId and payIndex hold the arguments of the next sendSmsPay call; requestPayment writes them
    * before starting its thread.
    */
   public static String appId = "0001";
   public static int payIndex = 1;
   /**
    * Outcome of the current purchase: -1 before the thread runs, 0 while sending, 1 on success and
    * -2 on failure. paint polls it in state 34.
    */
   public static byte smsResult = -1;
   /**
    * Parallel arrays read from the /res/andy header, one entry per packed file: its name, byte
    * size, offset, and the number of the data file /res/andy.<type> that holds it.
    */
   private static String[] resourceNames;
   private static int[] resourceSizes;
   private static int[] resourceOffsets;
   private static byte[] resourceTypes;
   private static int resourceCount;
   /**
    * loadResourceImage xors the first xorLength bytes of each packed image with xorKey before
    * decoding it.
    */
   public static byte xorKey = 85;
   public static int xorLength = 16;
   /**
    * Used only through getClass().getResourceAsStream, to read the pack files.
    */
   public static MainMIDlet midlet;
   /**
    * True once a round ends that the player did not win. Result keys then go straight to the next
    * deal, and the result screen shows neither the revealed hand nor the bet and challenge
    * choices.
    */
   public static boolean nextRoundReady = false;
   /**
    * When true, dealTiles gives the player a preset hand even after the third deal; dealTiles
    * clears it again.
    */
   public static boolean usePresetDeal = false;
   /**
    * True while the swap prompt is up; until it is answered, handleGameKey hands every key to it.
    */
   public static boolean swapPromptActive = true;
   /**
    * When false, the next initRoundState skips the fee screen (state 16) and goes straight to the
    * deal animation (state 15). initRoundState then sets it back to true, so only one deal skips
    * the fee.
    */
   public static boolean firstRound = true;
   public boolean needsLoad = true;
   public static String resultText = "";
   public static int borderBlink = 0;
   /**
    * Table fee that state 16 takes from SaveData.sumScore before each deal.
    */
   public static int pointCost = 400;
   /**
    * challengeTicks times the fee screen in state 16; challengeCost holds the price of viewing the
    * current challenger's picture.
    */
   public static int challengeTicks = 0;
   public static int challengeCost = 0;
   /**
    * Bet screen state: betChoice 0 stakes all of roundPoints, 1 stakes half and 2 leaves. betBig
    * holds the chosen side and betWon the outcome fixed on confirm; rollTicks and rollResult drive
    * the reveal.
    */
   public static byte betChoice = 0;
   public static boolean betRolling = false;
   public static boolean betBig = true;
   public static boolean betWon = false;
   public static int betAmount = 0;
   public static int rollTicks = 0;
   public static int rollResult = 0;
   /**
    * Set when a challenge could not be paid; the next confirm on the challenge screen then opens
    * the purchase screen.
    */
   public static boolean notEnoughPoints = false;
   /**
    * State to resume after a successful purchase: 9 pays the challenge and shows the picture, 3
    * pays the swap and redeals, and -20 means neither.
    */
   public static byte pendingState = -20;
   /**
    * Price of the next hand swap. It starts at 50 and grows by 50 with each paid swap in a row. It
    * returns to 50 once a swap is declined or a game key gets past the prompt.
    */
   public static int retryCost = 50;
   /**
    * winTile and winType describe the last discard tested by checkHandWin; selfWinTile and
    * selfWinType do the same for the drawn tile tested by checkOwnWin.
    */
   public int winTile;
   public int winType = -1;
   public int selfWinTile;
   public int selfWinType = -1;
   /**
    * loadingDots cycles 0..6 for the loading text; loadTicks moves the picture screen on by 3 per
    * frame.
    */
   private byte loadingDots = 0;
   private int loadTicks = 0;
   /**
    * Left edge of the tip text on the result screen. It moves 3 pixels left each frame and
    * restarts at 240.
    */
   public static int adScrollX = 240;

   /**
    * Reads the Aid, Bid and mid application properties and lists the image paths. A property that
    * cannot be read or parsed leaves the related fields at their defaults.
    */
   public MahjongGame(GameCore core) {
      this.calendar = Calendar.getInstance();
      this.core = core;
      this.marqueeText = new StringBuffer();

      // The Aid value is read and thrown away.
      try {
         ((MIDlet)GameCore.midletInstance).getAppProperty("Aid");
      } catch (Exception ignored) {
      }

      try {
         // Puts characters 4..7 of Bid before characters 0..3, so ABCDEFGH becomes EFGHABCD. A
         // missing property gets one fixed value; a value shorter than eight characters throws in
         // substring and gets another.
         deviceId = ((MIDlet)GameCore.midletInstance).getAppProperty("Bid");
         if (deviceId != null) {
            deviceId = new StringBuffer(String.valueOf(deviceId.substring(4, 8))).append(deviceId.substring(0, 4)).toString();
         } else {
            deviceId = "10001000";
         }
      } catch (Exception ex) {
         deviceId = "12345678";
      }

      try {
         String property = ((MIDlet)GameCore.midletInstance).getAppProperty("mid");
         if (property != null) {
            int separator = property.indexOf("|");
            int i = 0;

            // fields of the "mid" property are separated by '|'
            while(separator > 0) {
               // Only fields 2, 5 and 6 are kept. The others are parsed and thrown away, but a
               // malformed one still throws, and the shared try then leaves every later field at
               // its default. For example, a|b|30|... sets trialLimit to 30.
               if (i == 0) {
                  property.substring(0, separator);
               }

               if (i == 1) {
                  property.substring(0, separator);
               }

               if (i == 2) {
                  this.trialLimit = Byte.parseByte(property.substring(0, separator));
               }

               if (i == 3) {
                  Byte.parseByte(property.substring(0, separator));
               }

               if (i == 4) {
                  Integer.parseInt(property.substring(0, separator));
               }

               if (i == 5) {
                  this.resetValue = Byte.parseByte(property.substring(0, separator));
               }

               if (i == 6) {
                  this.resetStep = Byte.parseByte(property.substring(0, separator));
               }

               if (i == 7) {
                  Byte.parseByte(property.substring(0, separator));
               }

               // A field is used only when a '|' follows it, so text after the last separator is
               // never read. An empty first field, with the separator at index 0, ends the loop at
               // once.
               property = property.substring(separator + 1);
               separator = property.indexOf("|");
               ++i;
            }
         }
      } catch (Exception ignored) {
      }

      this.scrollLoops = this.resetValue;
      // Eighteen image paths, as many as the loadSprite calls in enterRound.
      this.resourcePaths = new Vector();
      this.resourcePaths.addElement("/res/paidi2.png");
      this.resourcePaths.addElement("/res/userPai.png");
      this.resourcePaths.addElement("/res/winds.png");
      this.resourcePaths.addElement("/res/table.png");
      this.resourcePaths.addElement("/res/dapai.png");
      this.resourcePaths.addElement("/res/rim.png");
      this.resourcePaths.addElement("/res/paidi.png");
      this.resourcePaths.addElement("/res/speakword.png");
      this.resourcePaths.addElement("/res/cpgh.png");
      this.resourcePaths.addElement("/res/sfBG.png");
      this.resourcePaths.addElement("/res/Num.png");
      this.resourcePaths.addElement("/res/RankRecommendMenu.png");
      this.resourcePaths.addElement("/res/point.png");
      this.resourcePaths.addElement("/res/over.png");
      this.resourcePaths.addElement("/res/jiantou.png");
      this.resourcePaths.addElement("/res/hidegirl.png");
      this.resourcePaths.addElement("/res/TableFragment.png");
      this.resourcePaths.addElement("/res/sfShow.png");
   }

   /**
    * Reads the saved data, builds the sprites and creates the HandScorer, passing it this game.
    * The month block runs only when all three hold: the stored reset month differs from the
    * current one, fewer views than trialLimit are recorded for the month, and that number is zero.
    * It then clears viewCount, records one view and saves.
    */
   public final void enterRound() {
      SaveData.open();
      SaveData.load();
      SaveData.close();
      this.tileBase = this.core.loadSprite();
      this.tileFaces = this.core.loadSprite();
      this.sessionSprite = this.core.loadSprite();
      this.topBarSprite = this.core.loadSprite();
      this.highlightTiles = this.core.loadSprite();
      this.highlightBase = this.core.loadSprite();
      this.smallTileBase = this.core.loadSprite();
      this.actionSprite = this.core.loadSprite();
      this.buttonSprite = this.core.loadSprite();
      this.titleSprite = this.core.loadSprite();
      this.digitSprite = this.core.loadSprite();
      this.menuPanel = this.core.loadSprite();
      this.menuCursorSprite = this.core.loadSprite();
      this.exhaustedBanner = this.core.loadSprite();
      this.pageArrow = this.core.loadSprite();
      this.loadingBg = this.core.loadSprite();
      this.bottomBar = this.core.loadSprite();
      this.adBanner = this.core.loadSprite();
      this.fanScorer = new HandScorer(this);
      if(SaveData.resetMonth != this.calendar.get(2)) {
         if(SaveData.monthViews < this.trialLimit) {
            if(SaveData.monthViews == 0) {
               SaveData.viewCount = 0;
               ++SaveData.monthViews;
               SaveData.open();
               SaveData.save();
               SaveData.close();
            }
         }
      }
   }

   public final void refreshGame() {
      if(this.core != null) {
         this.core.refresh();
      }

   }

   /**
    * Dispatches a key code by state. State 3 goes to handleGameKey; the other states drive the
    * in-game menu (8), the picture screens (9 and 11), the result pages (17), the challenge screen
    * (33), the purchase screen (50) and the bet screen (51). Wherever both are tested, 1024 and
    * 16384 are handled alike.
    */
   public final void onKey(int key) {
      System.out.println(this.state);
      switch(this.state) {
      case 3:
         this.handleGameKey(key);
         return;
      case 8:
         if(key == 1024 || key == 16384) {
            // Focus 0 resumes the round. Focus 1 leaves for the main menu and sets needsLoad, so
            // the next advanceTurn reads the pack index again.
            if(this.buttonFocus == 0) {
               this.state = 3;
               return;
            }

            if(this.buttonFocus == 1) {
               this.core.menuScreen.reset();
               this.core.screenSwitcher.switchScreen(this, this.core.menuScreen);
               this.needsLoad = true;
               return;
            }
            break;
         }

         // Keys 4 and 8 move the focus between the two entries, wrapping at either end.
         if(key == 4) {
            if(this.buttonFocus > 0) {
               --this.buttonFocus;
               return;
            }

            this.buttonFocus = 1;
            return;
         }

         if(key == 8) {
            if(this.buttonFocus < 1) {
               ++this.buttonFocus;
               return;
            }

            this.buttonFocus = 0;
            return;
         }
         break;
      case 9:
         if((key == 1024 || key == 16384) && this.marqueeDone) {
            this.showPicture();
            return;
         }

         // Skipping the picture starts the next deal at once.
         if(key == 2048) {
            nextRoundReady = false;
            this.passDeal();
            this.resetRound();
            return;
         }
         break;
      case 11:
         // Ignored until loadTicks passes 10, which drawMarquee reaches on its fourth frame at 3
         // per frame.
         if(key == 1024 && this.loadTicks > 10) {
            this.passDeal();
            this.resetRound();
            this.marqueeDone = false;
            this.loadTicks = 0;
            ++this.cycleCount;
         }
         break;
      case 17:
         // Result keys respond only once the round has ended: phase 30 after a win, or 100 after
         // an empty wall. Keys 4 and 8 page through the score lines.
         if(this.phase == 30 || this.phase == 100) {
            if(key == 4) {
               if(this.pageIndex > 0) {
                  --this.pageIndex;
               }

               return;
            }

            if(key == 8) {
               if(this.pageIndex < this.maxPage) {
                  ++this.pageIndex;
               }

               return;
            }

            // After a win this key opens the bet screen. After a loss or a drawn round,
            // nextRoundReady is true and it deals the next round.
            if(key == 2048) {
               if(!nextRoundReady) {
                  this.state = 51;
               } else {
                  this.passDeal();
                  this.resetRound();
               }

               nextRoundReady = false;
               return;
            }

            // After a win, confirm opens the challenge screen, first raising shownScore to at
            // least roundPoints; after a loss it does nothing. When the player won, any other key
            // also opens the challenge screen.
            if(key == 1024 || key == 16384) {
               if(!nextRoundReady) {
                  if(this.shownScore < this.roundPoints) {
                     this.shownScore = this.roundPoints;
                  }

                  this.state = 33;
                  return;
               }

               return;
            }

            if(!nextRoundReady) {
               if(this.shownScore < this.roundPoints) {
                  this.shownScore = this.roundPoints;
               }

               this.state = 33;
               return;
            }
         }
         break;
      case 33:
         if(key != 1024 && key != 16384) {
            if(key == 2048) {
               this.passDeal();
               this.resetRound();
               nextRoundReady = false;
               return;
            }
            break;
         }

         // A refused challenge sends this confirm to the purchase screen with pendingState 9, so a
         // successful purchase pays for the challenge and carries on.
         if(notEnoughPoints) {
            notEnoughPoints = false;
            betChoice = 0;
            this.state = 50;
            pendingState = 9;
            return;
         }

         SaveData.open();
         SaveData.load();
         // Price by challenger level, the same ladder drawChallengeScreen shows: levels 1-2 cost
         // 100, 3-4 cost 200, 5-6 cost 400, 7-8 cost 600 and 9 costs 800. maxChallenger is tested
         // first, so with its value of 10 the tenth level costs 1000. A level outside 1..10 keeps
         // the previous price.
         if(SaveData.challenger == maxChallenger) {
            challengeCost = 1000;
         } else if(SaveData.challenger != 1 && SaveData.challenger != 2) {
            if(SaveData.challenger != 3 && SaveData.challenger != 4) {
               if(SaveData.challenger != 5 && SaveData.challenger != 6) {
                  if(SaveData.challenger == 7 || SaveData.challenger == 8) {
                     challengeCost = 600;
                  } else if(SaveData.challenger == 9 || SaveData.challenger == 10) {
                     challengeCost = 800;
                  }
               } else {
                  challengeCost = 400;
               }
            } else {
               challengeCost = 200;
            }
         } else {
            challengeCost = 100;
         }

         // The balance must stay above zero after paying, so 200 points against a price of 200 are
         // refused. advanceTurn then loads the challenger's picture before state 9 shows it.
         if(SaveData.sumScore - challengeCost > 0) {
            notEnoughPoints = false;
            SaveData.sumScore -= challengeCost;
            SaveData.save();
            SaveData.close();
            this.advanceTurn();
            this.state = 9;
         } else {
            // Nothing is charged. The flag switches drawChallengeScreen to its shortfall text and
            // reroutes the next confirm.
            notEnoughPoints = true;
         }

         SaveData.close();
         return;
      case 50:
         if(key != 1024 && key != 16384) {
            if(key == 2048) {
               this.core.menuScreen.reset();
               this.core.screenSwitcher.switchScreen(this, this.core.menuScreen);
               return;
            }
            break;
         }

         // Starts a purchase with payment index 4 and waits in state 34, where paint polls
         // smsResult.
         this.state = 34;
         this.requestPayment("0001", 4);
         return;
      case 51: {
         // Keys 4 and 8 cycle betChoice through 0, 1 and 2, wrapping at either end. Choice 2
         // leaves betAmount unchanged here, and drawBetScreen sets it to 0 on the next frame.
         if(key == 4) {
            betChoice = --betChoice < 0 ? (byte)2 : betChoice;
            if(betChoice == 0) {
               betAmount = this.roundPoints;
            } else if(betChoice == 1) {
               betAmount = this.roundPoints >> 1;
            }
         }

         if(key == 8) {
            betChoice = ++betChoice > 2 ? (byte)0 : betChoice;
            if(betChoice == 0) {
               betAmount = this.roundPoints;
               return;
            }

            if(betChoice == 1) {
               betAmount = this.roundPoints >> 1;
               return;
            }
            break;
         }

         if(key == 2048) {
            this.state = 33;
            return;
         }

         // Keys 1 and 2 pick the big or the small side.
         if(key == 1) {
            betBig = true;
            return;
         }

         if(key == 2) {
            betBig = false;
            return;
         }

         if(key != 1024 && key != 16384) {
            break;
         }

         // Ignored while a reveal is running, so one stake cannot be rolled twice.
         if(betRolling) {
            return;
         }

         betWon = false;
         if(betChoice == 0) {
            betAmount = this.roundPoints;
         } else {
            // Choice 2 leaves the bet screen for the challenge screen without rolling.
            if(betChoice != 1) {
               this.state = 33;
               return;
            }

            betAmount = this.roundPoints >> 1;
         }

         // Larger stakes face lower thresholds: a stake of 80 wins on a roll of 52 or less, 150 on
         // 30 or less, and 300 on 5 or less. The outcome is fixed here; drawBetScreen reveals and
         // books it 30 frames later.
         int roll = this.core.random(0, 100);
         if(betAmount <= 100 ? roll <= 52 : (betAmount < 200 ? roll <= 30 : roll <= 5)) {
            betWon = true;
         }

         betRolling = true;
         return;
      }
      default:
         break;
      }

   }

   private void showPicture() {
      this.state = 11;
   }

   /**
    * Draws the challenge offer or, when notEnoughPoints is set, the shortfall text. Its cost
    * ladder repeats the one in onKey case 33 and must stay equal to it, or the price shown will
    * differ from the price charged.
    */
   private static void drawChallengeScreen(Graphics g) {
      g.setColor(16492108);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      if(SaveData.challenger == maxChallenger) {
         challengeCost = 1000;
      } else if(SaveData.challenger != 1 && SaveData.challenger != 2) {
         if(SaveData.challenger != 3 && SaveData.challenger != 4) {
            if(SaveData.challenger != 5 && SaveData.challenger != 6) {
               if(SaveData.challenger == 7 || SaveData.challenger == 8) {
                  challengeCost = 600;
               } else if(SaveData.challenger == 9 || SaveData.challenger == 10) {
                  challengeCost = 800;
               }
            } else {
               challengeCost = 400;
            }
         } else {
            challengeCost = 200;
         }
      } else {
         challengeCost = 100;
      }

      if(!notEnoughPoints) {
         g.drawString("\u60a8\u5f53\u524d\u6311\u6218\u7684\u662f", 120, 30, 17);
         g.drawString(new StringBuffer("\u7b2c").append(SaveData.challenger).append("\u4f4d\u7f8e\u5973.\u60a8").toString(), 120, 50, 17);
         g.drawString(new StringBuffer("\u5c06\u82b1\u8d39").append(challengeCost).append("\u4e2a\u70b9\u6570").toString(), 120, 70, 17);
         g.drawString("\u6b23\u8d4f\u5979\u7684\u6027\u611f\u7167\u7247", 120, 90, 17);
         g.drawString("\u7136\u540e\u6311\u6218\u5176\u4ed6\u7f8e\u5973", 120, 110, 17);
      } else {
         g.drawString("\u60a8\u7684\u79ef\u5206\u4e0d\u8db3,\u8bf7\u7ee7", 120, 50, 17);
         g.drawString("\u7eed\u52aa\u529b,\u60a8\u53ef\u4ee5\u901a\u8fc7", 120, 70, 17);
         g.drawString("\u53d1\u9001\u77ed\u4fe1\u8d2d\u4e70\u6e38\u620f\u70b9\u6570", 120, 90, 17);
      }

      g.setColor(100, 0, 255);
      g.drawString("\u786e\u5b9a", 0, 300, 20);
      g.drawString("\u8df3\u8fc7", 240, 300, 24);
   }

   /**
    * Records one more picture view and loads the current challenger's picture into downImage, then
    * moves SaveData.challenger to the next level and saves. viewCount stops at trialLimit; when it
    * reaches trialLimit - 1, the current month is stored as resetMonth and monthViews restarts at
    * 0.
    */
   private void advanceTurn() {
      SaveData.open();
      SaveData.load();
      SaveData.close();
      ++SaveData.monthViews;
      if(SaveData.viewCount < this.trialLimit) {
         ++SaveData.viewCount;
      }

      if(SaveData.viewCount == this.trialLimit - 1) {
         SaveData.resetMonth = this.calendar.get(2);
         SaveData.monthViews = 0;
      }

      // Brings an out-of-range level back to 1 before its picture name is built.
      if(SaveData.challenger > maxChallenger || SaveData.challenger < 1) {
         SaveData.challenger = 1;
      }

      // The pack index is read once, and read again only after the in-game menu has set needsLoad.
      if(this.needsLoad) {
         this.needsLoad = false;
         loadResourceIndex();
      }

      // Level 3 loads pic3.png. Level 10 with maxChallenger 10 loads pic10.png and wraps the
      // stored level to 1.
      this.downImage = loadResourceImage(new StringBuffer("pic").append(SaveData.challenger).append(".png").toString());
      ++SaveData.challenger;
      if(SaveData.challenger > maxChallenger) {
         SaveData.challenger = 1;
      }

      SaveData.open();
      SaveData.save();
      SaveData.close();
   }

   /**
    * Passes appId and payIndex to the method a of the MIDlet cast to SmsFeeApi. An SmsFeeApi$3
    * thrown there reaches the thread in requestPayment.
    */
   private static void sendSmsPay() throws SmsFeeApi$3 {
      ((SmsFeeApi)GameCore.midletInstance).a(appId, payIndex);
   }

   /**
    * Runs the purchase on a new thread so paint keeps drawing. The thread writes 0 to smsResult
    * before sending, 1 after the call returns, and -2 when it throws SmsFeeApi$3.
    */
   private void requestPayment(String code, int index) {
      // Reset before the thread starts, so paint cannot act on the result of an earlier purchase.
      smsResult = -1;
      appId = code;
      payIndex = index;
      new Thread() {
         public final void run() {
            try {
               MahjongGame.smsResult = 0;
               MahjongGame.sendPayment(MahjongGame.this);
               MahjongGame.smsResult = 1;
            } catch (SmsFeeApi$3 ex) {
               MahjongGame.smsResult = -2;
               ex.printStackTrace();
            }
         }
      }.start();
   }

   /**
    * Shown by paint while smsResult is 0.
    */
   private static void drawSendingScreen(Graphics g) {
      g.setColor(16492108);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      g.drawString("\u53d1\u9001\u4e2d...", 120, 80, 17);
      g.drawString("\u8bf7\u7a0d\u5019", 120, 110, 17);
   }

   /**
    * Reads the pack header: an int entry count, then for each entry a UTF name, an int size, an
    * int offset and a byte naming the data file. A read error leaves the arrays null or partly
    * filled; findResource then returns -1, and loadResourceImage falls back to the jar.
    */
   private static void loadResourceIndex() {
      try {
         DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream("/res/andy"));
         resourceCount = stream.readInt();
         resourceNames = new String[resourceCount];
         resourceSizes = new int[resourceCount];
         resourceOffsets = new int[resourceCount];
         resourceTypes = new byte[resourceCount];

         for(int i = 0; i < resourceCount; ++i) {
            resourceNames[i] = stream.readUTF();
            resourceSizes[i] = stream.readInt();
            resourceOffsets[i] = stream.readInt();
            resourceTypes[i] = stream.readByte();
         }

         stream.close();
      } catch (Exception ex) {
         System.out.println(new StringBuffer("readPackageHeadFile err:").append(ex).append(",filename=").append("/res/andy").toString());
      }

   }

   /**
    * Linear search by exact name. Returns -1 when the index is not loaded or the name is not in
    * it; a null name left by a partial read throws inside the try and also gives -1.
    */
   private static int findResource(String name) {
      try {
         for(int i = 0; resourceNames != null && i < resourceNames.length; ++i) {
            System.out.println(new StringBuffer("files [ i ]=").append(resourceNames[i]).toString());
            if(resourceNames[i].equals(name)) {
               return i;
            }
         }
      } catch (Exception ignored) {
      }

      return -1;
   }

   /**
    * Loads an image from the jar root by adding a leading slash; returns null on any failure.
    */
   private static Image loadImageFromJar(String name) {
      try {
         return Image.createImage(new StringBuffer("/").append(name).toString());
      } catch (Exception ex) {
         System.out.println(new StringBuffer("getImage err:").append(ex).append(" filename=").append(name).toString());
         return null;
      }
   }

   /**
    * Loads a named image from the pack when the index lists it, otherwise from the jar, and
    * returns null on any failure. A leading slash or backslash is dropped first, so /pic1.png and
    * pic1.png find the same entry.
    */
   private static Image loadResourceImage(String name) {
      if(name.charAt(0) == '/' || name.charAt(0) == '\\') {
         name = name.substring(1);
      }

      try {
         int index = findResource(name);
         if(index >= 0) {
            // Entry k is read from /res/andy.<resourceTypes[k]>: skip resourceOffsets[k] bytes,
            // then read exactly resourceSizes[k]. An entry shorter than xorLength bytes throws in
            // the loop below and yields null.
            DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(new StringBuffer("/res/andy.").append(resourceTypes[index]).toString()));
            in.skipBytes(resourceOffsets[index]);
            byte[] bytes = new byte[resourceSizes[index]];
            in.readFully(bytes);
            in.close();

            // the first bytes of a packed image are xor-masked
            for(int i = 0; i < xorLength; ++i) {
               bytes[i] ^= xorKey;
            }

            return Image.createImage(bytes, 0, bytes.length);
         } else {
            System.out.println("*****9*****");
            return loadImageFromJar(name);
         }
      } catch (Exception ex) {
         System.out.println(new StringBuffer("getImage err:").append(ex).append(" filename=").append(name).toString());
         return null;
      }
   }

   /**
    * Draws the fee notice over the table. The white box is sized from the first line's width and
    * four font heights, and it holds the current balance and pointCost.
    */
   private void drawTableFeePrompt() {
      String s1 = "\u60a8\u62e5\u6709\u7684\u70b9\u6570\u662f:";
      String s2 = String.valueOf(SaveData.sumScore);
      String s3 = "\u672c\u5c40\u6536\u53d6\u573a\u5730\u8d39";
      String s4 = new StringBuffer(String.valueOf(pointCost)).append("\u70b9").toString();
      this.gfx.setColor(16777215);
      this.gfx.fillRect(120 - this.core.font.stringWidth(s1) / 2 - 5, 78, this.core.font.stringWidth(s1) + 10, this.core.font.getHeight() * 4 + 5);
      this.core.drawOutlinedText(s1, 120, 80, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText(s2, 120, 80 + this.core.font.getHeight(), 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText(s3, 120, 80 + this.core.font.getHeight() * 2, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText(s4, 120, 80 + this.core.font.getHeight() * 3, 15721956, 9787418, 17, this.core.font);
   }

   /**
    * Purchase offer shown in state 50; onKey case 50 either starts the purchase or returns to the
    * main menu.
    */
   private void drawPurchaseScreen() {
      this.gfx.setColor(16751616);
      this.gfx.fillRect(0, 0, 240, 320);
      this.gfx.setColor(16777215);
      this.gfx.drawString("\u8bf7\u8d2d\u4e70\u6e38\u620f\u70b9\u6570", 120, 64, 17);
      String s1 = "abc888\u6fc0\u6d3b";
      this.gfx.fillRect(120 - this.core.font.stringWidth(s1) / 2 - 2, 114, this.core.font.stringWidth(s1) + 4, this.core.font.getHeight() + 4);
      this.core.drawOutlinedText(s1, 120, 116, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText("\u786e\u5b9a", 0, 320, 15721956, 9787418, 36, this.core.font);
      this.core.drawOutlinedText("\u8fd4\u56de", 240, 320, 15721956, 9787418, 40, this.core.font);
   }

   /**
    * Draws the bet screen and, while betRolling is set, runs the reveal. Frames 1-29 show a
    * waiting line, frame 30 books the result fixed in onKey, frames 31-50 keep showing it, and
    * after frame 50 a new bet can start.
    */
   private void drawBetScreen(Graphics g) {
      g.setColor(16762940);
      g.fillRect(0, 0, 240, 20);
      g.setColor(16765763);
      g.fillRect(0, 20, 240, 20);
      g.setColor(16768846);
      g.fillRect(0, 40, 240, 20);
      g.setColor(16771675);
      g.fillRect(0, 60, 240, 20);
      g.setColor(16776577);
      g.fillRect(0, 80, 240, 40);
      g.setColor(16771188);
      g.fillRect(0, 120, 240, 20);
      g.setColor(16768363);
      g.fillRect(0, 140, 240, 20);
      g.setColor(16762940);
      g.fillRect(0, 160, 240, 60);
      g.setFont(this.core.font);
      g.setColor(100, 100, 100);
      g.drawString("\u4f60\u7684\u70b9\u6570\u4e3a:", 5, 10, 20);
      this.drawNumber(this.shownScore, 3, 120, 10);
      g.setColor(16777215);
      if(betBig) {
         g.fillRect(58, 28, this.core.font.stringWidth("\u5927") + 4, this.core.font.getHeight() + 4);
      } else {
         g.fillRect(178, 28, this.core.font.stringWidth("\u5c0f") + 4, this.core.font.getHeight() + 4);
      }

      g.setColor(100, 100, 100);
      g.drawString("\u5927", 60, 30, 20);
      g.drawString("\u5c0f", 180, 30, 20);
      g.drawString("\u8bf7\u9009\u62e9\u60a8\u7684\u8d4c\u6ce8:", 20, 50, 20);
      g.setColor(16777215);
      // betAmount is recomputed from betChoice and roundPoints on every frame, so after a win it
      // shows the new, larger stake. Choice 2 shows 0.
      if(betChoice == 0) {
         g.fillRect(118 - (this.core.font.stringWidth("\u5168  \u90e8") >> 1), 68, this.core.font.stringWidth("\u5168  \u90e8") + 4, this.core.font.getHeight() + 4);
         betAmount = this.roundPoints;
      } else if(betChoice == 1) {
         g.fillRect(118 - (this.core.font.stringWidth("\u5168  \u90e8") >> 1), 88, this.core.font.stringWidth("\u4e00  \u534a") + 4, this.core.font.getHeight() + 4);
         betAmount = this.roundPoints >> 1;
      } else {
         betAmount = 0;
         g.fillRect(118 - (this.core.font.stringWidth("\u5168  \u90e8") >> 1), 108, this.core.font.stringWidth("\u9000  \u51fa") + 4, this.core.font.getHeight() + 4);
      }

      g.setColor(100, 100, 100);
      g.drawString("\u5168  \u90e8", 120, 70, 17);
      g.drawString("\u4e00  \u534a", 120, 90, 17);
      g.drawString("\u9000  \u51fa", 120, 110, 17);
      g.drawString(new StringBuffer("\u60a8\u7684\u8d4c\u6ce8\u4e3a: ").append(betAmount).toString(), 10, 130, 20);
      if(betRolling) {
         ++rollTicks;
         if(rollTicks < 30) {
            if(betAmount <= 1) {
               g.drawString("\u60a8\u7684\u8d4c\u6ce8\u4e0d\u8db3", 120, 150, 17);
            } else {
               g.drawString("\u6447\u5956\u4e2d...\u8bf7\u7b49\u5f85", 120, 150, 17);
            }
         } else if(rollTicks == 30) {
            // A stake of 1 or less, such as half of 1, ends the reveal without booking anything.
            if(betAmount <= 1) {
               rollTicks = 0;
               betRolling = false;
               return;
            }

            // A winning stake of 120 raises roundPoints from 120 to 240, and addScore adds 120 to
            // the saved balance. A loss subtracts the same amounts.
            if(betWon) {
               this.roundPoints += betAmount;
               // The number shown agrees with the outcome: 10-18 means big and 1-9 means small. So
               // a win on big shows 10-18, and a loss on big shows 1-9.
               if(betBig) {
                  rollResult = this.core.random(10, 18);
               } else {
                  rollResult = this.core.random(1, 9);
               }
            } else {
               this.roundPoints -= betAmount;
               if(!betBig) {
                  rollResult = this.core.random(10, 18);
               } else {
                  rollResult = this.core.random(1, 9);
               }
            }

            this.shownScore = this.roundPoints;
            resultText = betWon ? (betBig ? "\u70b9\u5927,\u4f60\u8d62\u4e86." : "\u70b9\u5c0f,\u4f60\u8d62\u4e86.")
                  : (betBig ? "\u70b9\u5c0f,\u4f60\u8f93\u4e86." : "\u70b9\u5927,\u4f60\u8f93\u4e86.");
            g.drawString(new StringBuffer().append(rollResult).append(resultText).toString(), 120, 150, 17);
            if(betWon) {
               addScore(betAmount);
            } else {
               addScore(-betAmount);
            }
         } else {
            g.drawString(new StringBuffer().append(rollResult).append(resultText).toString(), 120, 150, 17);
         }

         if(rollTicks > 50) {
            rollTicks = 0;
            betRolling = false;
            return;
         }
      } else {
         g.drawString("\u786e\u5b9a", 0, 320, 36);
         g.drawString("\u8fd4\u56de", 240, 320, 40);
      }

   }

   /**
    * Loads the saved balance, adds score, which may be negative, and saves at once.
    */
   private static void addScore(int score) {
      SaveData.open();
      SaveData.load();
      System.out.println(new StringBuffer("score=").append(score).append(",Rms.sumScore =").append(SaveData.sumScore).toString());
      SaveData.sumScore += score;
      SaveData.save();
      SaveData.close();
      System.out.println(new StringBuffer("22 Rms.sumScore =").append(SaveData.sumScore).toString());
   }

   /**
    * Draws the keep-or-swap prompt with the current retryCost. borderBlink counts 1 to 6: the
    * border is drawn on counts 1-4 and the counter restarts after 6, so the border flashes four
    * frames out of six.
    */
   private void drawSwapPrompt() {
      this.gfx.setFont(this.core.font);
      this.gfx.setClip(0, 0, 240, 320);
      String s1 = "\u724c\u5c40\u662f\u5426\u6ee1\u610f?";
      String s2 = new StringBuffer("\u6362\u597d\u724c\u672c\u6b21\u6263").append(retryCost).append("\u70b9").toString();
      int textWidth = this.core.font.stringWidth(s2);
      this.gfx.setColor(16777215);
      this.gfx.fillRect(120 - (textWidth >> 1) - 10, 80, textWidth + 20, this.core.font.getHeight() * 3 + 10);
      ++borderBlink;
      if(borderBlink < 5) {
         this.gfx.setColor(6313128);
         this.gfx.drawRect(120 - (textWidth >> 1) - 10, 80, textWidth + 20 + 2, this.core.font.getHeight() * 3 + 10 + 2);
         this.gfx.drawRect(120 - (textWidth >> 1) - 10, 80, textWidth + 20 + 3, this.core.font.getHeight() * 3 + 10 + 3);
         this.gfx.setColor(65280);
         this.gfx.drawRect(120 - (textWidth >> 1) - 10, 80, textWidth + 20, this.core.font.getHeight() * 3 + 10);
         this.gfx.drawRect(120 - (textWidth >> 1) - 10 - 1, 79, textWidth + 20 + 2, this.core.font.getHeight() * 3 + 10 + 2);
      }

      if(borderBlink >= 6) {
         borderBlink = 0;
      }

      this.core.drawOutlinedText(s1, 120, 83, 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText(s2, 120, 83 + this.core.font.getHeight(), 15721956, 9787418, 17, this.core.font);
      this.core.drawOutlinedText("\u6362\u724c", 120 - (textWidth >> 1) - 5, 80 + this.core.font.getHeight() * 3 + 10, 15721956, 9787418, 36, this.core.font);
      this.core.drawOutlinedText("\u4e0d\u6362", 120 + (textWidth >> 1) + 10, 80 + this.core.font.getHeight() * 3 + 10, 15721956, 9787418, 40, this.core.font);
   }

   /**
    * Removes one copy of tile from the wall for a preset deal. The count drops before the search;
    * the last match found is removed by shifting each later tile down one place, which keeps the
    * generation order.
    */
   private void removeFromWall(int tile) {
      --this.tileWall[0];
      int found = -100;

      for (int i = 1; i < this.tileWall[0]; ++i) {
         if(this.tileWall[i] == tile) {
            found = i;
         }
      }

      if(found > 0) {
         for (int i = found; i <= this.tileWall[0]; ++i) {
            this.tileWall[i] = this.tileWall[i + 1];
         }
      }

   }

   /**
    * Handles game keys during a round. While the swap prompt is open it takes every key.
    * Otherwise, with no claim offer, keys move the selection, discard or open the menu; with an
    * offer they drive the claim menu; and during chow selection they pick and commit a chow.
    */
   private void handleGameKey(int key) {
      // Key 1024 swaps the dealt hand for a preset one and key 2048 keeps it; any other key leaves
      // the prompt open.
      if(swapPromptActive) {
         if(key == 1024) {
            usePresetDeal = true;
            SaveData.open();
            SaveData.load();
            // Unlike the challenge charge, a balance exactly equal to retryCost is accepted here
            // and ends at 0.
            if(SaveData.sumScore - retryCost >= 0) {
               firstRound = false;
               SaveData.sumScore -= retryCost;
               SaveData.save();
               SaveData.close();
               nextRoundReady = false;
               // Swaps in a row cost 50, 100, 150 and so on. firstRound set to false makes the
               // redeal skip the fee screen.
               retryCost += 50;
               this.resetRound();
            } else {
               // When the swap cannot be paid, the purchase screen opens with pendingState 3.
               // After a successful purchase, paint charges retryCost and redeals, and
               // usePresetDeal, still true, gives the preset hand.
               betChoice = 0;
               pendingState = 3;
               this.state = 50;
               SaveData.close();
            }
         } else {
            if(key != 2048) {
               return;
            }

            retryCost = 50;
            usePresetDeal = false;
         }

         swapPromptActive = false;
         return;
      }

      retryCost = 50;
      // After a round has ended, these keys start a new deal directly.
      if((this.phase == 30 || this.phase == 100) && (key == 1024 || key == 2048 || key == 16384)) {
         this.resetRound();
         return;
      }

      if(!this.canChow && !this.canPong && !this.canKong && !this.canWin) {
         if(key == 1 && this.seat == 0 && this.hasDrawn == 1) {
            // Key 1 moves to the previous slot and wraps from the first concealed slot to 13; key
            // 2 moves to the next slot and wraps from 13 back to the first concealed slot. With
            // three meld slots, the selection cycles through 3..13.
            this.selectedIndex = this.selectedIndex <= this.handSizes[0] ? 13 : this.selectedIndex - 1;
         } else if(key == 2 && this.seat == 0 && this.hasDrawn == 1) {
            this.selectedIndex = this.selectedIndex >= 13 ? this.handSizes[0] : this.selectedIndex + 1;
         } else if(key == 16384 && this.seat == 0 && this.hasDrawn == 1) {
            ++this.turnCount;
            ++this.discards[0][0];
            this.discards[this.discards[0][0]][0] = this.hands[this.selectedIndex][0];

            for (int i = this.selectedIndex; i < 13; ++i) {
               this.hands[i][0] = this.hands[i + 1][0];
            }

            this.sortHand(0, this.handSizes[0], 12);
            this.selectedIndex = 13;
            this.hasDrawn = 0;
            // First whether the computer can win on the discard. If not, the chain checks kong,
            // then pong, then chow. The turn passes only if nobody claims.
            int winner = this.findDiscardWinner();
            if(winner != -1) {
               this.computerWonOnDiscard = true;
               this.computerWinPromptTicks = 15;
               this.claimWin(winner);
               GameCore.notifyScore(-50);
               System.out.println(" ***\u8fd9\u662f\u7535\u8111\u80e1\u724c\u7684\u5730\u65b9<xx\u73a9\u5bb6\u70b9\u70ae\u80e1\u724c(\u8fd9\u4e2a\u5730\u65b9\u597d\u8c61\u4e0d\u80e1\u724c)>***");
            } else if(!this.checkKongClaim(-1) && !this.checkPongClaim(-1) && !this.checkChowClaim()) {
               ++this.seat;
            }
         }

         // Opens the in-game menu, but only while no offer is showing and it is the player's turn.
         if(key == 1024 && this.seat == 0) {
            this.state = 8;
         }
      }

      if(this.canChow || this.canWin || this.canPong || this.canKong) {
         switch(key) {
         case 1:
            // Key 1 moves up and key 2 moves down through the slots, skipping any whose offer is
            // false. With only a pong offer, moving up from 1 wraps to 5, skips 5 and 4 and stops
            // on 3; moving down from 3 skips 4 and 5 and wraps to 1.
            --this.menuCursor;
            if(this.menuCursor <= 0) {
               this.menuCursor = 5;
            }

            if(this.menuCursor == 5 && !this.canWin) {
               --this.menuCursor;
            }

            if(this.menuCursor == 4 && !this.canKong) {
               --this.menuCursor;
            }

            if(this.menuCursor == 3 && !this.canPong) {
               --this.menuCursor;
            }

            if(this.menuCursor == 2 && !this.canChow) {
               this.menuCursor = 1;
            }
            return;
         case 2:
            ++this.menuCursor;
            if(this.menuCursor > 5) {
               this.menuCursor = 1;
            }

            if(this.menuCursor == 2 && !this.canChow) {
               ++this.menuCursor;
            }

            if(this.menuCursor == 3 && !this.canPong) {
               ++this.menuCursor;
            }

            if(this.menuCursor == 4 && !this.canKong) {
               ++this.menuCursor;
            }

            if(this.menuCursor == 5 && !this.canWin) {
               this.menuCursor = 1;
            }
            return;
         case 16384:
            if(this.menuCursor != 1) {
               // Remembers the tick so drawActionBubble shows the chosen action for a short time.
               this.lastAnimTick = this.idleTicks;
            }

            // All offer flags drop before the chosen action runs, so the action bar disappears and
            // updateTurnState no longer holds back pending claims on canChow.
            this.canKong = false;
            this.canChow = false;
            this.canPong = false;
            this.canWin = false;
            // Chow: when only one chow is possible, chowFromHand completes it at once; when
            // several are possible, it fills chowCandidates and chow selection opens on the lowest
            // pair.
            if(this.menuCursor == 2) {
               this.chowFromHand(0);
               this.animFrame = 0;
               if(this.chowCandidates[0] != 0) {
                  this.selectedChow = 1;
               } else {
                  this.selectedChow = -1;
               }
            } else {
               // Passing a discard. When the computer discarded, the turn returns to the player,
               // who draws at once; otherwise the turn moves to the next seat. Passing a
               // self-drawn kong or win offer, with hasDrawn 1, only closes the menu so the player
               // can discard.
               if(this.menuCursor == 1 && this.hasDrawn == 0) {
                  if(this.seat >= 1) {
                     this.seat = 0;
                     this.playerDraw();
                  } else {
                     ++this.seat;
                  }
               } else if(this.menuCursor == 3) {
                  this.animFrame = 1;
                  this.pong(0);
               } else if(this.menuCursor == 4 && this.hasDrawn == 0) {
                  this.animFrame = 2;
                  this.kongDiscard(0);
               } else if(this.menuCursor == 4 && this.hasDrawn == 1) {
                  this.animFrame = 2;
                  this.kongSelf(0);
               }

               // Phase 4 lets updateTurnState run turns again; a win below replaces it with phase
               // 20 inside claimWin.
               this.phase = 4;
               if(this.menuCursor == 5) {
                  this.animFrame = 4;
                  this.claimWin(0);
                  System.out.println(" ***\u73a9\u5bb6\u80e1\u724c(\u81ea\u6478,\u70b9\u70ae\u80e1\u724c)***");
               }
            }

            this.menuCursor = 1;
            return;
         default:
            return;
         }
      }

      // Chow selection after several candidates: keys 1 and 2 move the chosen pair between 1 and
      // chowCandidates[0] - 1. For discard 15 with 14, 16 and 17 held, the candidates are 14, 16
      // and 17, pair 1 is 14-16 and pair 2 is 16-17.
      if(this.selectedChow != -1) {
         if(key == 1) {
            this.selectedChow = this.selectedChow == 1 ? 1 : this.selectedChow - 1;
         } else if(key == 2) {
            this.selectedChow = this.selectedChow == this.chowCandidates[0] - 1 ? this.selectedChow : this.selectedChow + 1;
         } else if(key == 16384) {
            int lastDiscard = this.discards[this.discards[0][this.seat]][this.seat];

            // These two swaps bring the chosen tiles into the first two concealed slots. The tile
            // in the third slot then moves to slot 13 as the spare for the next discard, and all
            // three group slots are overwritten in ascending order.
            for (int i = this.handSizes[0]; i < 13; ++i) {
               if(this.hands[i][0] == this.chowCandidates[this.selectedChow]) {
                  this.hands[i][0] = this.hands[this.handSizes[0]][0];
                  break;
               }
            }

            for (int i = this.handSizes[0] + 1; i < 13; ++i) {
               if(this.hands[i][0] == this.chowCandidates[this.selectedChow + 1]) {
                  this.hands[i][0] = this.hands[this.handSizes[0] + 1][0];
                  break;
               }
            }

            this.hands[13][0] = this.hands[this.handSizes[0] + 2][0];
            // The discard is placed by value: with pair 14-16 and discard 15 the group becomes 14,
            // 15, 16, and with pair 16-17 it becomes 15, 16, 17.
            if(lastDiscard < this.chowCandidates[this.selectedChow]) {
               this.hands[this.handSizes[0]][0] = lastDiscard;
               this.hands[this.handSizes[0] + 1][0] = this.chowCandidates[this.selectedChow];
               this.hands[this.handSizes[0] + 2][0] = this.chowCandidates[this.selectedChow + 1];
            } else {
               this.hands[this.handSizes[0]][0] = this.chowCandidates[this.selectedChow];
               if(lastDiscard < this.chowCandidates[this.selectedChow + 1]) {
                  this.hands[this.handSizes[0] + 1][0] = lastDiscard;
                  this.hands[this.handSizes[0] + 2][0] = this.chowCandidates[this.selectedChow + 1];
               } else {
                  this.hands[this.handSizes[0] + 1][0] = this.chowCandidates[this.selectedChow + 1];
                  this.hands[this.handSizes[0] + 2][0] = lastDiscard;
               }
            }

            // The player now holds eleven concealed tiles plus the spare in slot 13 and must
            // discard, so hasDrawn is 1. The claimed tile leaves the computer's pile.
            this.handSizes[0] += 3;
            this.hasDrawn = 1;
            --this.discards[0][this.seat];
            this.seat = 0;
            this.selectedChow = -1;
            this.chowCandidates[0] = 0;
            this.phase = 4;
            this.sortHand(0, this.handSizes[0], 13);
         }
      }
   }

   /**
    * Starts a new deal. It reloads the save, resets scrolling and fan flags, rebuilds a full
    * sorted wall, empties melds and discard piles, deals through initRoundState, and saves. When
    * passDeal is wanted it must run first, because it reads winnerSeat, which dealing clears.
    */
   public final void resetRound() {
      SaveData.open();
      SaveData.load();
      SaveData.close();
      this.scrollLoops = this.resetValue;
      this.scrollX = 176;

      for (int i = this.fanAllowed.length - 1; i >= 0; --i) {
         this.fanAllowed[i] = true;
      }

      this.tileWall[0] = 136;

      // tile codes: suit * 10 + rank for the three suits, 30..36 for honours
      for (int i = 0; i < 136; ++i) {
         // For i = 40, i / 4 = 10 gives suit 1 and rank 1, so code 11; i = 108 gives code 30. Rank
         // 9 never occurs, so codes 9, 19 and 29 are never made, and codes from different suits
         // always differ by at least 2.
         this.tileWall[i + 1] = (short)(i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9));
      }

      // Resetting handSizes also drops every meld; dealing refills the hand slots.
      for (int i = 0; i < 2; ++i) {
         this.handSizes[i] = 0;
         this.discards[0][i] = 0;
      }

      this.initRoundState();
      // When the record is absent, it is replaced by the identity order, with no pictures handed
      // out yet.
      this.pictureOrder = RecordUtil.load("PicRes");
      if(this.pictureOrder == null) {
         this.savePictureOrder();
      }

      SaveData.open();
      SaveData.save();
      SaveData.close();
   }

   /**
    * Seeds 73 bytes with their own index, so byte 0, the handed-out count, starts at 0 and bytes
    * 1..72 list the pictures in order; then it stores them.
    */
   private void savePictureOrder() {
      this.pictureOrder = new byte[73];

      for (int i = 0; i < this.pictureOrder.length; ++i) {
         this.pictureOrder[i] = (byte)i;
      }

      RecordUtil.save("PicRes", this.pictureOrder);
   }

   /**
    * Clears offers and round flags, deals, and picks the opening state. roundIndex decides who
    * opens, because the opening seat gets the fourteenth tile.
    */
   private void initRoundState() {
      this.canWin = false;
      this.canPong = false;
      this.canKong = false;
      this.canChow = false;
      this.tilesExhausted = false;
      this.promptType = 0;
      this.roundPoints = 0;
      this.turnCount = 0;
      this.phase = 3;
      this.hasDrawn = 1;
      this.seat = this.roundIndex;
      this.dealTiles();
      this.computerWonOnDiscard = false;
      // State 16 shows and charges the table fee before the deal animation; state 15 goes straight
      // to the animation.
      this.state = firstRound ? 16 : 15;
      firstRound = true;
      this.selfDrawn = false;
      this.isSevenPairs = false;
      this.isThirteenOrphans = false;
      this.isScattered = false;
      this.winTile = -1;
      this.winType = -1;
      this.selfWinTile = -1;
      this.selfWinType = -1;
      this.pageIndex = 0;
      this.maxPage = 0;
      this.shownScore = 0;
      // Built from the current challenger level; drawGameScene scrolls it along the bottom of the
      // table.
      this.hintText = new StringBuffer("\u5c0f\u63d0\u793a\uff1a\u5f53\u524d\u60a8\u6311\u6218\u7684\u662f\u7b2c ")
            .append(SaveData.challenger)
            .append(" \u4f4d\u7f8e\u5973,\u6311\u6218\u6210\u529f\u540e\u5373\u53ef\u8fdb\u5165\u4e0b\u4e00\u8f6e\u6311\u6218\u53e6\u4e00\u4f4d\u5927\u7f8e\u5973,\u52a0\u6cb9\u54e6!");
   }

   /**
    * Deals 13 tiles to each seat and a fourteenth to the opening seat, then clears the per-round
    * claim and scoring state. Until SaveData.dealCount reaches 3, and whenever a swap asked for
    * it, the player's hand comes from a preset instead of the wall.
    */
   private void dealTiles() {
      if (SaveData.dealCount >= 3 && !usePresetDeal) {
         for (int i = 0; i < 13; ++i) {
            // A random deal alternates between the seats, one tile to each per pass.
            this.hands[i][0] = this.drawFromWall();
            this.hands[i][1] = this.drawFromWall();
         }
      } else {
         // early deals and swapped hands give the player a preset hand
         usePresetDeal = false;
         // The random number splits into two arguments, for example 137 into 1 and 37. A failure
         // is ignored, and whatever presetTiles then holds is dealt.
         int preset = this.core.random(0, 171);
         try {
            this.core.loadPresetHand(preset / 100, preset % 100);
         } catch (Exception ignored) {
         }
         for (int i = 0; i < 13; ++i) {
            // Each preset tile is taken out of the wall, so the wall and the hands still add up to
            // 136 tiles.
            this.removeFromWall(this.core.presetTiles[i]);
            this.hands[i][0] = this.core.presetTiles[i];
         }
         this.sortHand(1, this.handSizes[1], 12);
         for (int i = 0; i < 13; ++i) {
            this.hands[i][1] = this.drawFromWall();
         }
         ++SaveData.dealCount;
      }
      this.computerWinPromptTicks = 3;
      // The opening seat takes slot 13, matching the hasDrawn 1 set in initRoundState.
      this.hands[13][this.seat] = this.drawFromWall();
      this.chowCandidates[0] = 0;
      this.winnerSeat = -1;
      this.selectedChow = -1;
      this.scoreLines = new Vector();
   }

   /**
    * Rotates roundIndex (0..1), and sessionIndex (0..3) on each wrap. It does so only after a win
    * by a seat other than roundIndex.
    */
   private void passDeal() {
      if(this.winnerSeat != -1 && this.winnerSeat != this.roundIndex) {
         ++this.roundIndex;
         if(this.roundIndex > 1) {
            this.roundIndex = 0;
            ++this.sessionIndex;
            if(this.sessionIndex == 4) {
               this.sessionIndex = 0;
            }
         }

      }
   }

   /**
    * Counts the copies of tile left in the wall. Equal codes stay next to each other, so it
    * returns as soon as the first run ends: with a wall of 11, 11, 12 it returns 2 at the second
    * 11. Reading one past the last tile stays inside the array, which has 137 entries for at most
    * 136 tiles.
    */
   public final int countTile(int tile) {
      int count = 0;

      for (int i = 1; i <= this.tileWall[0]; ++i) {
         if(this.tileWall[i] == tile) {
            ++count;
            if(this.tileWall[i + 1] != tile) {
               return count;
            }
         }
      }

      return count;
   }

   /**
    * Takes a random tile from the wall and shifts the later tiles down to keep the order. The
    * round ends when 10 or fewer tiles remain or either pile reaches 28 discards; the method then
    * sets tilesExhausted and returns -1 instead of a tile.
    */
   private int drawFromWall() {
      if(this.tileWall[0] > 10 && this.discards[0][0] < 28 && this.discards[0][1] < 28) {
         int index = this.core.random(1, this.tileWall[0]);
         short tile = this.tileWall[index];
         --this.tileWall[0];

         for (int i = index; i <= this.tileWall[0]; ++i) {
            this.tileWall[i] = this.tileWall[i + 1];
         }

         return tile;
      } else {
         this.tilesExhausted = true;
         return -1;
      }
   }

   /**
    * Exchange sort of hands[from..to][player], both ends included. Callers pass 12 to leave the
    * drawn slot 13 alone, and 13 to include it.
    */
   public final void sortHand(int player, int from, int to) {
      for (int i = from; i < to; ++i) {
         for (int k = i + 1; k < to + 1; ++k) {
            if(this.hands[i][player] > this.hands[k][player]) {
               int tmp = this.hands[i][player];
               this.hands[i][player] = this.hands[k][player];
               this.hands[k][player] = tmp;
            }
         }
      }

   }

   /**
    * Counts tile in slots from..to inclusive; player 5 reads meldTiles instead of a hand.
    */
   public final int countInRange(int player, int tile, int from, int to) {
      int count = 0;
      // player 5 means the meld tile list
      if(player == 5) {
         for (int i = from; i <= to; ++i) {
            if(this.meldTiles[i] == tile) {
               ++count;
            }
         }

         return count;
      } else {
         for (int i = from; i <= to; ++i) {
            if(this.hands[i][player] == tile) {
               ++count;
            }
         }

         return count;
      }
   }

   /**
    * Returns the first slot in from..to that holds tile, or -1; player 5 searches meldTiles.
    */
   public final int findInRange(int player, int tile, int from, int to) {
      if(player == 5) {
         for (int i = from; i <= to; ++i) {
            if(this.meldTiles[i] == tile) {
               return i;
            }
         }

         return -1;
      } else {
         for (int i = from; i <= to; ++i) {
            if(this.hands[i][player] == tile) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Claims the newest discard of the current seat as a pung. Two matching tiles are swapped into
    * the first two concealed slots, the tiles from the third slot on shift up one so that slot 13
    * is filled, and the three group slots are written with the tile. A seat with 13 concealed
    * tiles ends with a group of three plus eleven concealed tiles, and must then discard.
    */
   private void pong(int player) {
      int tile = this.discards[this.discards[0][this.seat]][this.seat];

      for (int i = this.handSizes[player]; i <= 12; ++i) {
         if(this.hands[i][player] == tile) {
            this.hands[i][player] = this.hands[this.handSizes[player]][player];
            break;
         }
      }

      for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
         if(this.hands[i][player] == tile) {
            this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
            break;
         }
      }

      for (int i = 12; i >= this.handSizes[player] + 2; --i) {
         this.hands[i + 1][player] = this.hands[i][player];
      }

      this.hands[this.handSizes[player] + 2][player] = tile;
      this.hands[this.handSizes[player] + 1][player] = tile;
      this.hands[this.handSizes[player]][player] = tile;
      this.handSizes[player] += 3;
      this.sortHand(player, this.handSizes[player], 13);
      this.hasDrawn = 1;
      // Lowering the pile length removes the claimed tile from the discarder's pile.
      --this.discards[0][this.seat];
      this.seat = player;
   }

   /**
    * Claims the newest discard as an exposed kong. Three held copies move into the first concealed
    * slots and become a group with -10 in the middle. The seat keeps ten concealed tiles and
    * hasDrawn becomes 0, so its next turn draws a replacement into slot 13.
    */
   private void kongDiscard(int player) {
      int tile = this.discards[this.discards[0][this.seat]][this.seat];

      for (int i = this.handSizes[player]; i <= 12; ++i) {
         if(this.hands[i][player] == tile) {
            this.hands[i][player] = this.hands[this.handSizes[player]][player];
            break;
         }
      }

      for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
         if(this.hands[i][player] == tile) {
            this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
            break;
         }
      }

      for (int i = this.handSizes[player] + 2; i <= 12; ++i) {
         if(this.hands[i][player] == tile) {
            this.hands[i][player] = this.hands[this.handSizes[player] + 2][player];
            break;
         }
      }

      this.hands[this.handSizes[player] + 2][player] = tile;
      this.hands[this.handSizes[player]][player] = tile;
      // -10 marks the middle slot of an exposed kong
      this.hands[this.handSizes[player] + 1][player] = -10;
      this.handSizes[player] += 3;
      this.sortHand(player, this.handSizes[player], 12);
      this.hasDrawn = 0;
      --this.discards[0][this.seat];
      this.seat = player;
   }

   /**
    * The player's chow on the computer's discard. It flags which neighbours of the discard are
    * held. With one possible chow it builds the group at once; with several it fills
    * chowCandidates and leaves the claim open for handleGameKey.
    */
   private void chowFromHand(int player) {
      boolean finish = true;
      int tile = this.discards[this.discards[0][this.seat]][this.seat];
      if(tile < 30) {
         boolean hasMinus2 = false;
         boolean hasMinus1 = false;
         boolean hasPlus1 = false;
         boolean hasPlus2 = false;
         for (int i = this.handSizes[player]; i < 13; ++i) {
            int held = this.hands[i][player];
            // The rank checks keep each neighbour in the discard's suit. For discard 10, of rank
            // 0, a held 8 is two below but fails tile % 10 > 1; for discard 18, a held 20 fails
            // tile % 10 < 7.
            if(tile % 10 > 1 && tile - held == 2) {
               hasMinus2 = true;
            }
            if(tile % 10 > 0 && tile - held == 1) {
               hasMinus1 = true;
            }
            if(tile % 10 < 8 && held - tile == 1) {
               hasPlus1 = true;
            }
            if(tile % 10 < 7 && held - tile == 2) {
               hasPlus2 = true;
            }
         }
         // Order of cases. Two below plus one above offers a choice, and two below alone takes the
         // lower run. One below and one above offers a choice when two above is also held, and
         // otherwise takes the middle run. Two above alone takes the upper run.
         if(hasMinus2 & hasMinus1) {
            if(hasPlus1) {
               // more than one chow is possible: let the player choose
               this.chowCandidates[0] = 3;
               this.chowCandidates[1] = tile - 2;
               this.chowCandidates[2] = tile - 1;
               this.chowCandidates[3] = tile + 1;
               if(hasPlus2) {
                  this.chowCandidates[0]++;
                  this.chowCandidates[4] = tile + 2;
               }
               // Example list: for discard 15 with 13, 14 and 16 held, the list is 13, 14, 16,
               // giving pairs 13-14 and 14-16.
               finish = false;
            } else {
               this.extractTiles(player, tile - 2, tile - 1);
               this.hands[this.handSizes[player]][player] = tile - 2;
               this.hands[this.handSizes[player] + 1][player] = tile - 1;
               this.hands[this.handSizes[player] + 2][player] = tile;
            }
         } else if(hasMinus1 & hasPlus1) {
            if(hasPlus2) {
               this.chowCandidates[0] = 3;
               this.chowCandidates[1] = tile - 1;
               this.chowCandidates[2] = tile + 1;
               this.chowCandidates[3] = tile + 2;
               finish = false;
            } else {
               this.extractTiles(player, tile - 1, tile + 1);
               this.hands[this.handSizes[player]][player] = tile - 1;
               this.hands[this.handSizes[player] + 1][player] = tile;
               this.hands[this.handSizes[player] + 2][player] = tile + 1;
            }
         } else if(hasPlus1 & hasPlus2) {
            this.extractTiles(player, tile + 1, tile + 2);
            this.hands[this.handSizes[player]][player] = tile;
            this.hands[this.handSizes[player] + 1][player] = tile + 1;
            this.hands[this.handSizes[player] + 2][player] = tile + 2;
         }
      }
      // Commits the group built above; when there are several candidates, commitment waits for the
      // player's choice instead.
      if(finish) {
         this.handSizes[player] += 3;
         this.sortHand(player, this.handSizes[player], 13);
         this.hasDrawn = 1;
         --this.discards[0][this.seat];
         this.seat = player;
         this.phase = 4;
      }

   }

   /**
    * Opens the meld group for a chow. It shifts the concealed tiles up one slot, which fills slot
    * 13, then swaps prev into the second slot of the group and next into the third. Each swap
    * keeps the displaced slot value in the found position, and the caller overwrites all three
    * group slots, so the hand loses exactly prev and next.
    */
   private void extractTiles(int seat, int prev, int next) {
      for (int i = 13; i > this.handSizes[seat]; --i) {
         this.hands[i][seat] = this.hands[i - 1][seat];
      }
      for (int i = this.handSizes[seat] + 1; i < 14; ++i) {
         if(this.hands[i][seat] == prev) {
            this.hands[i][seat] = this.hands[this.handSizes[seat] + 1][seat];
            break;
         }
      }
      for (int i = this.handSizes[seat] + 2; i < 14; ++i) {
         if(this.hands[i][seat] == next) {
            this.hands[i][seat] = this.hands[this.handSizes[seat] + 2][seat];
            break;
         }
      }

   }

   /**
    * Declares a kong for the seat that has just drawn. Four concealed copies become a concealed
    * kong; otherwise a concealed copy that matches an exposed pung upgrades it. Either way
    * hasDrawn becomes 0, so the next turn draws a replacement.
    */
   private void kongSelf(int player) {
      int tile = -1;
      boolean found = false;

      // In sorted slots, four copies can start no later than slot 10, because slot 13 is the last.
      for (int i = this.handSizes[player]; i <= 10; ++i) {
         if(this.countInRange(player, this.hands[i][player], this.handSizes[player], 13) == 4) {
            tile = this.hands[i][player];
            found = true;
            break;
         }
      }

      if(found) {
         for (int i = this.handSizes[player]; i <= 12; ++i) {
            if(this.hands[i][player] == tile) {
               this.hands[i][player] = this.hands[this.handSizes[player]][player];
               break;
            }
         }

         for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
            if(this.hands[i][player] == tile) {
               this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
               break;
            }
         }

         for (int i = this.handSizes[player] + 2; i <= 12; ++i) {
            if(this.hands[i][player] == tile) {
               this.hands[i][player] = this.hands[this.handSizes[player] + 2][player];
               break;
            }
         }

         // The fourth copy is replaced by the drawn tile from slot 13, so ten concealed tiles
         // remain beside the three-slot group.
         for (int i = this.handSizes[player] + 3; i <= 12; ++i) {
            if(this.hands[i][player] == tile) {
               this.hands[i][player] = this.hands[13][player];
               break;
            }
         }

         // concealed kong: -1 and -11 mark the face-down slots
         this.hands[this.handSizes[player]][player] = -1;
         this.hands[this.handSizes[player] + 1][player] = tile;
         this.hands[this.handSizes[player] + 2][player] = -11;
         // A kong of four takes only three slots. The -1 and -11 markers tell drawHands and
         // fillMeldTiles which slots stand for hidden copies.
         this.handSizes[player] += 3;
      } else {
         for (int i = 0; i <= this.handSizes[player]; i += 3) {
            if(this.hands[i][player] == this.hands[i + 1][player] && this.hands[i][player] == this.hands[i + 2][player] && this.countInRange(player, this.hands[i][player], this.handSizes[player], 13) == 1) {
               tile = this.hands[i][player];
               found = true;
               break;
            }
         }

         if(found) {
            // turn an exposed pung into a kong
            this.hands[this.findInRange(player, tile, 0, this.handSizes[player] - 2) + 1][player] = -10;

            for (int i = this.handSizes[player]; i <= 12; ++i) {
               if(this.hands[i][player] == tile) {
                  this.hands[i][player] = this.hands[13][player];
                  break;
               }
            }
         }
      }

      this.sortHand(player, this.handSizes[player], 12);
      this.hasDrawn = 0;
   }

   /**
    * Ends the round with `player` as winner. With hasDrawn == 1 the win is self-drawn (selfDrawn,
    * which earns a fan in scoreHand). Otherwise the discard is moved into the winner's slot 13 so
    * the hand is complete for display and scoring.
    */
   private void claimWin(int player) {
      this.winnerSeat = player;
      // fillMeldTiles reads slot 13 before the discard is copied there below. For a discard win,
      // slot 13 already holds that tile, because checkHandWin leaves the tile it tested in place.
      this.fillMeldTiles(player);
      this.phase = 20;
      this.selfDrawn = true;
      if(this.hasDrawn == 0) {
         this.selfDrawn = false;
         this.hands[13][player] = this.discards[this.discards[0][this.seat]][this.seat];
      }

      this.seat = player;
      this.hasDrawn = 1;
   }

   /**
    * Checks whether the other seat could win on the current seat's last discard. If that seat is
    * the player, it offers the win (canWin, phase 10) and returns 0. It returns 1 when the
    * computer can win, and -1 otherwise.
    */
   private int findDiscardWinner() {
      this.canWin = false;
      int tile = this.discards[this.discards[0][this.seat]][this.seat];
      // The player is tested first and wins at once; the discarding seat is never tested against
      // its own tile.
      if(this.seat != 0 && this.checkHandWin(0, tile)) {
         this.phase = 10;
         this.canWin = true;
         return 0;
      }
      if(this.seat != 1 && this.checkHandWin(1, tile)) {
         return 1;
      }
      return -1;
   }

   /**
    * Tests whether player wins by adding tile. It puts the tile in slot 13, then tries seven
    * pairs, thirteen orphans, HandScorer's special hand and finally a regular split, and restores
    * the slots that the checks sorted. A regular win also classifies the winning tile into
    * winType.
    */
   private boolean checkHandWin(int player, int tile) {
      this.hands[13][player] = tile;
      this.winTile = tile;
      // The backup is taken after slot 13 is set, so the restore leaves the tested tile in slot
      // 13.
      int[] backup = new int[14];
      for (int i = 0; i <= 13; ++i) {
         backup[i] = this.hands[i][player];
      }

      boolean special = false;
      boolean win;
      if(this.checkSevenPairs(player)) {
         win = true;
         special = true;
      } else if(this.checkThirteenOrphans(player)) {
         win = true;
         special = true;
      } else if(this.fanScorer.checkSpecialHand(player)) {
         win = true;
         special = true;
      } else {
         win = this.checkMelds(player, this.handSizes[player], false);
      }

      int count = 0;
      // winType comes from how often the winning tile appears in meldTiles from the first
      // concealed slot on. One copy gives 2, two give 1, and four give 4; three give 3, or 4 when
      // one copy sits in pair slot 12 or 13. A hand with pair 5, 5 that wins on a 5 and holds no
      // other 5 counts two copies, so winType is 1.
      if(win && !special) {
         for (int i = this.handSizes[player]; i < this.meldTiles.length; ++i) {
            if(this.winTile == this.meldTiles[i]) {
               ++count;
            }
         }

         if(count == 1) {
            this.winType = 2;
         } else if(count == 2) {
            this.winType = 1;
         } else if(count == 3) {
            if(this.meldTiles[12] != this.winTile && this.meldTiles[13] != this.winTile) {
               this.winType = 3;
            } else {
               this.winType = 4;
            }
         } else if(count == 4) {
            this.winType = 4;
         }
      }

      for (int i = 0; i <= 13; ++i) {
         this.hands[i][player] = backup[i];
      }

      return win;
   }

   /**
    * Looks for a chow on a suited discard by the other seat. The player gets a chow offer
    * (canChow). The computer schedules a chow only if it holds no copy of the tile.
    */
   private boolean checkChowClaim() {
      int tile = this.discards[this.discards[0][this.seat]][this.seat];
      if(tile >= 30) {
         return false;
      }

      // With two seats, the next seat is 0 after the computer and 1 after the player.
      int other = this.seat >= 1 ? 0 : this.seat + 1;
      boolean hasMinus2 = false;
      boolean hasMinus1 = false;
      boolean hasPlus1 = false;
      boolean hasPlus2 = false;
      boolean hasSame = false;

      for (int i = this.handSizes[other]; i < 13; ++i) {
         int held = this.hands[i][other];
         if(tile % 10 > 1 && tile - held == 2) {
            hasMinus2 = true;
         }
         if(tile % 10 > 0 && tile - held == 1) {
            hasMinus1 = true;
         }
         if(tile % 10 < 8 && held - tile == 1) {
            hasPlus1 = true;
         }
         if(tile % 10 < 7 && held - tile == 2) {
            hasPlus2 = true;
         }
         if(tile == held) {
            hasSame = true;
         }
      }

      // Any two-tile run that fits the discard counts. For the player this sets the chow offer and
      // phase 10; for the computer the claim goes to updateTurnState as pendingAction 4 for the
      // next seat.
      if((hasMinus2 & hasMinus1) || (hasMinus1 & hasPlus1) || (hasPlus1 & hasPlus2)) {
         if(this.seat == 1) {
            this.phase = 10;
            this.canChow = true;
            return true;
         }
         if(!hasSame) {
            this.pendingAction = 4;
            this.targetSeat = this.seat + 1;
            this.promptType = 1;
            return true;
         }
      }
      return false;
   }

   private boolean checkKongClaim(int mode) {
      int claimer = -1;

      // The other seat can claim when it holds exactly three concealed copies, counted in its
      // concealed slots up to 12.
      for (int i = 0; i <= 1; ++i) {
         if(i != this.seat && this.countInRange(i, this.discards[this.discards[0][this.seat]][this.seat], this.handSizes[i], 12) == 3) {
            claimer = i;
         }
      }

      if(claimer == 0) {
         this.phase = 10;
         this.canKong = true;
         this.canPong = true;
         return true;
      }
      // The computer's kong is scheduled only when mode is -1 and the player has no win offer.
      // aiTurn passes the result of findDiscardWinner as mode, so a win offer to the player
      // suppresses it.
      if(mode == -1 && !this.canWin && claimer != -1) {
         this.pendingAction = 2;
         this.targetSeat = claimer;
         this.promptType = 3;
         return true;
      }
      return false;
   }

   /**
    * Same pattern as checkKongClaim with exactly two copies; the player gets only a pong offer.
    */
   private boolean checkPongClaim(int mode) {
      int claimer = -1;
      int tile = this.discards[this.discards[0][this.seat]][this.seat];

      for (int i = 0; i <= 1; ++i) {
         if(i != this.seat && this.countInRange(i, tile, this.handSizes[i], 12) == 2) {
            claimer = i;
         }
      }

      if(claimer == 0) {
         this.phase = 10;
         this.canPong = true;
         return true;
      }
      if(mode == -1 && !this.canWin && claimer != -1) {
         this.pendingAction = 1;
         this.targetSeat = claimer;
         this.promptType = 2;
         return true;
      }
      return false;
   }

   /**
    * Reports whether the current seat can declare a kong: four concealed copies, or one
    * concealed copy matching an exposed pung. The first of four sorted copies can
    * be no later than slot 10.
    */
   private boolean checkSelfKong() {
      for (int i = this.handSizes[this.seat]; i <= 10; ++i) {
         if(this.countInRange(this.seat, this.hands[i][this.seat], this.handSizes[this.seat], 13) == 4) {
            return true;
         }
      }
      for (int i = 0; i < this.handSizes[this.seat]; i += 3) {
         if(this.hands[i][this.seat] == this.hands[i + 1][this.seat] && this.hands[i][this.seat] == this.hands[i + 2][this.seat] && this.countInRange(this.seat, this.hands[i][this.seat], this.handSizes[this.seat], 13) == 1) {
            return true;
         }
      }
      return false;
   }

   /**
    * Tests whether the current seat wins with the tile already in its slot 13, in the same order
    * as checkHandWin, and restores the slots the checks reorder. The winning tile's position is
    * classified into selfWinType.
    */
   private boolean checkOwnWin() {
      this.selfWinTile = this.hands[13][this.seat];
      int[] backup = new int[14];
      for (int i = 0; i <= 13; ++i) {
         backup[i] = this.hands[i][this.seat];
      }

      boolean special = false;
      boolean win;
      if(this.checkSevenPairs(this.seat)) {
         win = true;
         special = true;
      } else if(this.checkThirteenOrphans(this.seat)) {
         win = true;
         special = true;
      } else if(this.fanScorer.checkSpecialHand(this.seat)) {
         win = true;
         special = true;
      } else {
         win = this.checkMelds(this.seat, this.handSizes[this.seat], false);
      }

      int count = 0;
      if(win && !special) {
         for (int i = this.handSizes[this.seat]; i < this.meldTiles.length; ++i) {
            if(this.selfWinTile == this.meldTiles[i]) {
               ++count;
            }
         }

         if(count == 1) {
            this.selfWinType = 2;
         } else if(count == 2) {
            this.selfWinType = 1;
         } else if(count == 3) {
            if(this.meldTiles[12] != this.selfWinTile && this.meldTiles[13] != this.selfWinTile) {
               this.selfWinType = 3;
            } else {
               this.selfWinType = 4;
            }
         } else if(count == 4) {
            this.selfWinType = 4;
         }
      }

      for (int i = 0; i <= 13; ++i) {
         this.hands[i][this.seat] = backup[i];
      }

      return win;
   }

   /**
    * Plays one computer step per call. When hasDrawn is 0 it draws. Otherwise it claims a
    * self-drawn win after a short prompt, schedules a kong, or discards and then looks for the
    * player's claims on that discard.
    */
   private void aiTurn() {
      if(this.hasDrawn == 0) {
         // A draw is skipped, leaving it for a later call, only when the random number is 5 and
         // the skip fields allow it.
         if(this.skipCounter >= 20 && this.skipSeat != this.seat - 1) {
            if(this.core.random(0, 9) == 5) {
               this.skipCounter = 0;
               this.skipSeat = this.seat - 1;
               return;
            }

            this.hasDrawn = 1;
            this.hands[13][this.seat] = this.drawFromWall();
            return;
         }

         this.hasDrawn = 1;
         this.hands[13][this.seat] = this.drawFromWall();
         return;
      }

      if(this.checkOwnWin()) {
         // The win prompt shows for three calls before claimWin runs; updateTurnState makes one
         // call every six frames.
         if(this.computerWinPromptTicks > 0) {
            this.promptType = 5;
            --this.computerWinPromptTicks;
            return;
         }

         try {
            this.promptType = 0;
            this.claimWin(this.seat);
            GameCore.notifyScore(-50);
            System.out.println(" ***\u7535\u8111\u81ea\u6478***");
         } catch (Exception ex) {
            GameCore.logError(new StringBuffer("Ai Hu pai Error: ").append(ex).toString());
            return;
         }
      } else {
         // The kong is not done here; it is scheduled so that updateTurnState carries it out after
         // the claim delay.
         if(this.checkSelfKong()) {
            this.pendingAction = 3;
            this.targetSeat = this.seat;
            this.promptType = 3;
            this.timer = -5;
            return;
         }

         this.aiDiscard();
         int winner = -1;

         try {
            winner = this.findDiscardWinner();
         } catch (Exception ex) {
            GameCore.logError(new StringBuffer("Ai DianPao pai Error: ").append(ex).toString());
         }

         boolean chow = false;
         boolean pong = false;
         boolean kong = false;
         // The computer is discarding here, so findDiscardWinner can only return 0 or -1.
         if(winner == -1 || winner == 0) {
            try {
               pong = this.checkPongClaim(winner);
               kong = this.checkKongClaim(winner);
            } catch (Exception ex) {
               GameCore.logError(new StringBuffer("Ai PengGang pai Error: ").append(ex).toString());
            }

            // Chows are checked when the player got a pong offer, when the player can win on this
            // discard, or when nobody claimed at all, so the player can get a chow offer alongside
            // the others.
            if(this.seat == 1 && this.canPong || winner == 0 && this.seat == 1 || !pong && !kong && winner == -1) {
               chow = this.checkChowClaim();
            }
         }

         if(winner != -1 && winner != 0) {
            try {
               this.claimWin(winner);
               GameCore.notifyScore(-50);
               System.out.println(" ***\u7535\u8111\u80e1\u724c***");
               return;
            } catch (Exception ex) {
               GameCore.logError(new StringBuffer("Ai Set Hu pai Error: ").append(ex).toString());
               return;
            }
         }

         // With no offers and no scheduled claim, the turn passes to the player, who draws on the
         // next updateTurnState cycle.
         if(!this.canChow && !this.canKong && !this.canPong && !this.canWin) {
            if(!pong && !kong && !chow) {
               if(this.seat < 1) {
                  ++this.seat;
                  return;
               }

               this.seat = 0;
               this.targetSeat = -1;
               this.timer = 0;
            } else {
               this.timer = -5;
            }
         }
      }
   }

   /**
    * The player's draw: fills slot 13 and checks the new fourteen tiles for a kong or a win,
    * raising the offers the claim menu shows.
    */
   private void playerDraw() {
      if(this.hasDrawn == 0) {
         this.hands[13][0] = this.drawFromWall();
         this.hasDrawn = 1;
         this.canKong = this.checkSelfKong();
         this.canWin = this.checkOwnWin();
      }

   }

   /**
    * The computer's chow on the player's discard. It prefers the lowest run. It relies on
    * checkChowClaim having found one, so a lower neighbour without the one below it implies the
    * tile above is held. The displaced slot moves to 13, which leaves 14 tiles to discard from.
    */
   private void chowDiscard(int player) {
      int tile = this.discards[this.discards[0][this.seat]][this.seat];
      boolean hasMinus2 = false;
      boolean hasMinus1 = false;
      for (int i = this.handSizes[player]; i < 13; ++i) {
         int held = this.hands[i][player];
         if(tile % 10 > 1 && tile - held == 2) {
            hasMinus2 = true;
         }
         if(tile % 10 > 0 && tile - held == 1) {
            hasMinus1 = true;
         }
      }

      if(hasMinus1) {
         if(hasMinus2) {
            for (int i = this.handSizes[player]; i <= 12; ++i) {
               if(this.hands[i][player] == tile - 2) {
                  this.hands[i][player] = this.hands[this.handSizes[player]][player];
                  break;
               }
            }
            for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
               if(this.hands[i][player] == tile - 1) {
                  this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
                  break;
               }
            }
            // For discard 15 with 13 and 14 held, the group slots become 13, 14, 15, and the tile
            // that was in the third slot becomes the spare in slot 13.
            this.hands[13][player] = this.hands[this.handSizes[player] + 2][player];
            this.hands[this.handSizes[player]][player] = tile - 2;
            this.hands[this.handSizes[player] + 1][player] = tile - 1;
            this.hands[this.handSizes[player] + 2][player] = tile;
         } else {
            for (int i = this.handSizes[player]; i <= 12; ++i) {
               if(this.hands[i][player] == tile - 1) {
                  this.hands[i][player] = this.hands[this.handSizes[player]][player];
                  break;
               }
            }
            for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
               if(this.hands[i][player] == tile + 1) {
                  this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
                  break;
               }
            }
            this.hands[13][player] = this.hands[this.handSizes[player] + 2][player];
            this.hands[this.handSizes[player]][player] = tile - 1;
            this.hands[this.handSizes[player] + 1][player] = tile;
            this.hands[this.handSizes[player] + 2][player] = tile + 1;
         }
      } else {
         for (int i = this.handSizes[player]; i <= 12; ++i) {
            if(this.hands[i][player] == tile + 1) {
               this.hands[i][player] = this.hands[this.handSizes[player]][player];
               break;
            }
         }
         for (int i = this.handSizes[player] + 1; i <= 12; ++i) {
            if(this.hands[i][player] == tile + 2) {
               this.hands[i][player] = this.hands[this.handSizes[player] + 1][player];
               break;
            }
         }
         this.hands[13][player] = this.hands[this.handSizes[player] + 2][player];
         this.hands[this.handSizes[player]][player] = tile;
         this.hands[this.handSizes[player] + 1][player] = tile + 1;
         this.hands[this.handSizes[player] + 2][player] = tile + 2;
      }

      this.handSizes[player] += 3;
      this.sortHand(player, this.handSizes[player], 13);
      this.hasDrawn = 1;
      --this.discards[0][this.seat];
      this.seat = player;
   }

   /**
    * Chooses and plays the computer's discard in stages, each used only when the earlier ones
    * found nothing. The stages are: the rarest single tile when it holds four or more pairs; a
    * tile outside a suit it is collecting; a lone honour; an isolated suited tile; a tile with no
    * neighbour; and then fallbackDiscard. Slot 13 is used when every stage fails or an index is
    * out of range.
    */
   private void aiDiscard() {
      int pairCount = 0;
      int last = -1;
      int suit0Count = 0;
      int suit1Count = 0;
      int suit2Count = 0;
      int honorCount = 0;

      try {
         ++this.turnCount;
         this.sortHand(this.seat, this.handSizes[this.seat], 13);

         // Each meld group adds three to the suit of its first slot, or of its second slot when
         // the first holds the -1 concealed kong marker.
         for (int i = 0; i < this.handSizes[this.seat]; i += 3) {
            int index = this.hands[i][this.seat] == -1 ? i + 1 : i;
            last = this.hands[index][this.seat];
            if(last >= 30) {
               honorCount += 3;
            } else if(last >= 20) {
               suit2Count += 3;
            } else if(last >= 10) {
               suit1Count += 3;
            } else {
               suit0Count += 3;
            }
         }

         for (int i = this.handSizes[this.seat]; i < 14; ++i) {
            if(this.hands[i][this.seat] >= 30) {
               ++honorCount;
            } else if(this.hands[i][this.seat] >= 20) {
               ++suit2Count;
            } else if(this.hands[i][this.seat] >= 10) {
               ++suit1Count;
            } else {
               ++suit0Count;
            }
         }

         // Counts pairs among the concealed slots: a tile that differs from the one before it and
         // equals the one after it starts a pair.
         for (int i = this.handSizes[this.seat]; i <= 12; ++i) {
            if(this.hands[i][this.seat] != last) {
               last = this.hands[i][this.seat];
               if(last == this.hands[i + 1][this.seat]) {
                  ++pairCount;
               }
            }
         }
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("AI Da pai Error at 1:  ").append(ex).toString());
      }

      int discardIndex = -1;
      int fewest = 100;
      int previous = -1;

      try {
         if(pairCount >= 4) {
            // many pairs: throw away the tile with the fewest copies left in the wall
            for (int i = this.handSizes[this.seat]; i <= 13; ++i) {
               if(this.hands[i][this.seat] != previous) {
                  previous = this.hands[i][this.seat];
                  // A tile is a candidate only when it differs from the next tile, and repeats of
                  // a code are skipped, so pairs and pungs never qualify, only single tiles. The
                  // single tile with the fewest copies left in the wall is chosen, and a count of
                  // 0 ends the search.
                  if(i == 13 || previous != this.hands[i + 1][this.seat]) {
                     int remaining = this.countTile(previous);
                     if(remaining < fewest) {
                        discardIndex = i;
                        fewest = remaining;
                     }
                     if(fewest == 0) {
                        break;
                     }
                  }
               }
            }
         } else {
            // The melds decide which flushes are still open: an honour group rules out a pure
            // flush, and a group of another suit rules out both.
            boolean pureFlush = true;
            boolean halfFlush = true;
            int suit = this.hands[0][this.seat] / 10;

            for (int i = 0; i < this.handSizes[this.seat]; ++i) {
               if(this.hands[i][this.seat] >= 30) {
                  pureFlush = false;
               } else if(this.hands[i][this.seat] / 10 != suit) {
                  pureFlush = false;
                  halfFlush = false;
               }
            }

            // With suit counts 8, 3 and 0 and 3 honours, suit 0 leads. 8 + 3 reaches 10 but 8
            // alone does not, so only the half flush stays open and the first suit-1 tile is
            // discarded. Ties go to the lower suit.
            if(halfFlush) {
               suit = 0;
               int most = suit0Count;
               if(suit0Count < suit1Count) {
                  suit = 1;
                  most = suit1Count;
               }

               if(most < suit2Count) {
                  suit = 2;
                  most = suit2Count;
               }

               if(most + honorCount < 10) {
                  halfFlush = false;
                  pureFlush = false;
               } else if(most < 10) {
                  pureFlush = false;
               }
            }

            if(halfFlush) {
               for (int i = this.handSizes[this.seat]; i <= 13; ++i) {
                  if(this.hands[i][this.seat] < 30 && this.hands[i][this.seat] / 10 != suit) {
                     discardIndex = i;
                     break;
                  }
               }
            }

            if(pureFlush && discardIndex == -1) {
               // Under a pure flush, honours also count as outside the suit, since an honour code
               // divided by 10 is 3.
               for (int i = this.handSizes[this.seat]; i <= 13; ++i) {
                  if(this.hands[i][this.seat] / 10 != suit) {
                     discardIndex = i;
                     break;
                  }
               }
            }
         }
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("AI Da pai Error at 2:  ").append(ex).toString());
      }

      try {
         if(discardIndex == -1) {
            // a lone honour tile
            for (int i = this.handSizes[this.seat] + 1; i <= 13; ++i) {
               if(this.hands[i][this.seat] >= 30 && (i == 13 && this.hands[i][this.seat] != this.hands[i - 1][this.seat]
                     || i < 13 && this.hands[i][this.seat] != this.hands[i - 1][this.seat] && this.hands[i][this.seat] != this.hands[i + 1][this.seat])) {
                  discardIndex = i;
                  break;
               }
            }
         }
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("AI Da pai Error at 3:  ").append(ex).toString());
      }

      try {
         if(discardIndex == -1) {
            // A tile at least 3 away from both neighbours counts as isolated. The scan keeps the
            // last one found, but stops at a tile whose code ends in 0 or equals 8.
            for (int i = this.handSizes[this.seat]; i < 13; ++i) {
               if(i == this.handSizes[this.seat] && this.hands[i][this.seat] < this.hands[i + 1][this.seat] - 2
                     || i > 0 && i == 13 && this.hands[i][this.seat] > this.hands[i - 1][this.seat] + 2
                     || i > 0 && this.hands[i][this.seat] < this.hands[i + 1][this.seat] - 2 && this.hands[i][this.seat] > this.hands[i - 1][this.seat] + 2) {
                  discardIndex = i;
                  if(this.hands[i][this.seat] % 10 == 0 || this.hands[i][this.seat] == 8) {
                     break;
                  }
               }
            }
         }

         if(discardIndex == -1) {
            // The same scan with a gap of 2, which finds tiles with no adjacent neighbour.
            for (int i = this.handSizes[this.seat]; i < 13; ++i) {
               if(i == this.handSizes[this.seat] && this.hands[i][this.seat] < this.hands[i + 1][this.seat] - 1
                     || i == 13 && this.hands[i][this.seat] > this.hands[i - 1][this.seat] + 1
                     || this.hands[i][this.seat] < this.hands[i + 1][this.seat] - 1 && this.hands[i][this.seat] > this.hands[i - 1][this.seat] + 1) {
                  discardIndex = i;
                  if(this.hands[i][this.seat] % 10 == 0 || this.hands[i][this.seat] == 8) {
                     break;
                  }
               }
            }
         }

         if(discardIndex == -1) {
            discardIndex = this.fallbackDiscard(this.seat);
         }
      } catch (Exception ex) {
         discardIndex = -1;
      }

      // A failure inside the stages, or an index out of range, falls back to discarding the drawn
      // tile in slot 13.
      if(discardIndex < 0 || discardIndex > 13) {
         discardIndex = 13;
      }

      // The chosen tile goes on the pile, the drawn tile fills its slot, and the concealed tiles
      // are sorted again; hasDrawn 0 then lets the next seat draw.
      ++this.discards[0][this.seat];
      this.discards[this.discards[0][this.seat]][this.seat] = this.hands[discardIndex][this.seat];
      this.hands[discardIndex][this.seat] = this.hands[13][this.seat];
      this.sortHand(this.seat, this.handSizes[this.seat], 12);
      this.hasDrawn = 0;
   }

   /**
    * Picks a tile to break up when no earlier stage found a discard. With two or more pairs that
    * have a gap of at least 2 on both sides, it returns the slot of the last such pair. Otherwise,
    * with two or more such two-tile runs, it returns the slot of the last run; otherwise -1. With
    * no melds and concealed tiles starting 2, 2, 6, 6, 13, and no later qualifying pair, it
    * returns slot 2.
    */
   private int fallbackDiscard(int seat) {
      int last = this.hands[this.handSizes[seat]][seat];
      int pairCount = 0;
      int result = -1;
      int start = this.handSizes[seat];
      if(this.hands[start][seat] == this.hands[start + 1][seat] && this.hands[start][seat] < this.hands[start + 2][seat] - 1) {
         pairCount = 1;
      }

      for (int i = start + 1; i <= 11; ++i) {
         if(this.hands[i][seat] != last && this.hands[i][seat] == this.hands[i + 1][seat] && this.hands[i][seat] < this.hands[i + 2][seat] - 1 && this.hands[i][seat] > this.hands[i - 1][seat] + 1) {
            ++pairCount;
            result = i;
         }

         last = this.hands[i][seat];
      }

      if(this.hands[11][seat] < this.hands[12][seat] - 1 && this.hands[12][seat] == this.hands[13][seat]) {
         ++pairCount;
         result = 13;
      }

      if(pairCount >= 2) {
         return result;
      }

      int runCount = 0;
      if(this.hands[start][seat] == this.hands[start + 1][seat] - 1 && this.hands[start][seat] < this.hands[start + 2][seat] - 2) {
         runCount = 1;
      }

      for (int i = start + 1; i <= 11; ++i) {
         if(this.hands[i][seat] > this.hands[i - 1][seat] + 1 && this.hands[i][seat] == this.hands[i + 1][seat] - 1 && this.hands[i][seat] < this.hands[i + 2][seat] - 2) {
            ++runCount;
            result = i;
         }
      }

      if(this.hands[11][seat] < this.hands[12][seat] - 1 && this.hands[12][seat] == this.hands[13][seat] - 1) {
         ++runCount;
         result = 12;
      }

      if(runCount >= 2) {
         return result;
      }
      return -1;
   }

   /**
    * Moves the turn loop on once per frame. In phase 4 with no pending claim, every sixth call
    * plays a computer step or the player's draw; it waits while the player holds fourteen tiles. A
    * pending claim runs when the timer reaches 10, after which the loop resumes in phase 4.
    */
   private void updateTurnState() {
      if(this.phase == 4 && this.targetSeat == -1 && (this.seat != 0 || this.hasDrawn != 1)) {
         if(this.timer == 5) {
            if(this.seat != 0) {
               this.aiTurn();
            } else {
               this.playerDraw();
            }

            this.timer = 0;
         } else {
            ++this.timer;
         }
         return;
      }

      if(this.targetSeat < 0) {
         return;
      }

      if(this.timer == 10) {
         this.promptType = 0;
         int tile = this.discards[this.discards[0][this.seat]][this.seat];
         // The computer's pong, built in place. The claimed tile leaves the pile, matching tiles
         // move into the group slots, the old tile of the third group slot becomes the spare in
         // slot 13, and the computer discards next. Each pending action runs only while the player
         // has no chow offer.
         if(this.pendingAction == 1 && !this.canChow) {
            --this.discards[0][this.seat];
            this.seat = this.targetSeat;
            int start = this.handSizes[this.seat];
            this.hands[13][this.seat] = tile;

            for (int i = start; i <= 12; ++i) {
               if(this.hands[i][this.seat] == tile) {
                  this.hands[i][this.seat] = this.hands[start][this.seat];
                  break;
               }
            }

            for (int i = this.handSizes[this.seat]; i <= 12; ++i) {
               if(this.hands[i][this.seat] == tile) {
                  this.hands[i][this.seat] = this.hands[start + 1][this.seat];
                  break;
               }
            }

            this.hands[13][this.seat] = this.hands[start + 2][this.seat];
            this.hands[start][this.seat] = tile;
            this.hands[start + 1][this.seat] = tile;
            this.hands[start + 2][this.seat] = tile;
            this.handSizes[this.seat] += 3;
            this.hasDrawn = 1;
         } else if(this.pendingAction == 2 && !this.canChow) {
            this.kongDiscard(this.targetSeat);
            this.hasDrawn = 0;
         } else if(this.pendingAction == 3 && !this.canChow) {
            this.kongSelf(this.targetSeat);
            this.hasDrawn = 0;
         } else if(this.pendingAction == 4 && !this.canChow) {
            this.chowDiscard(this.targetSeat);
            this.hasDrawn = 1;
         }

         // The claim is cleared even when it was not carried out, and the -5 makes the next turn
         // wait eleven calls.
         this.targetSeat = -1;
         this.timer = -5;
         this.phase = 4;
         this.pendingAction = 0;
         return;
      }

      ++this.timer;
   }

   /**
    * Draws digits + 1 glyphs, from 10^digits down to 1, 11 pixels apart; leading zeros use the
    * zero glyph, and glyph n is taken from source x 12n. For 305 with digits 3 it draws 0, 3, 0,
    * 5. Values below 0 show as all zeros.
    */
   private void drawNumber(int value, int digits, int x, int y) {
      int rest = value;

      for (int i = digits; i >= 0; --i) {
         if(rest < powerOfTen(i)) {
            this.core.drawSprite(x + 11 * (digits - i), y, 12, 12, 0, 0, this.digitSprite);
         } else {
            this.core.drawSprite(x + 11 * (digits - i), y, 12, 12, rest / powerOfTen(i) * 12, 0, this.digitSprite);
            rest -= rest / powerOfTen(i) * powerOfTen(i);
         }
      }

   }

   /**
    * Integer 10^exponent by repeated multiplication; exponents above 9 overflow int.
    */
   private static int powerOfTen(int exponent) {
      int result = 1;

      for (int i = 0; i < exponent; ++i) {
         result *= 10;
      }

      return result;
   }

   /**
    * Fills the lower table area, draws downImage as the backdrop (loading /res/down.png when no
    * picture is held), and draws the top and bottom bars.
    */
   private void drawBackground() {
      this.gfx.setColor(7254054);
      this.gfx.fillRect(0, 150, 240, 170);
      if(this.downImage == null) {
         try {
            this.downImage = Image.createImage("/res/down.png");
         } catch (Exception ignored) {
         }
      }

      this.core.drawImageRegion(0, 0, this.downImage.getWidth(), this.downImage.getHeight(), 0, 0, this.downImage);
      this.core.drawSprite(0, 0, this.topBarSprite.width, this.topBarSprite.height, 0, 0, this.topBarSprite);
      this.core.drawSprite(0, 320 - this.bottomBar.height, this.bottomBar.width, this.bottomBar.height, 0, 0, this.bottomBar);
   }

   /**
    * Per-frame entry point. It counts the frame, draws the table backdrop in every state except
    * 17, which draws its own, and then draws and advances the current state. Game timers and
    * computer turns advance only here, so their speed follows the frame rate.
    */
   public final void paint() {
      ++this.frameCount;
      ++this.idleTicks;
      if(this.state != 17) {
         this.drawBackground();
         this.gfx.setColor(16751616);
      }

      switch(this.state) {
      case 3:
         this.drawGameScene();
         return;
      case 8:
         // The turn loop keeps running under the in-game menu.
         this.drawNumber(SaveData.sumScore, 6, 50, 258);
         this.updateTurnState();
         this.drawHandsAndActionBar();
         this.drawActionBubble();
         this.drawMenu();
         this.gfx.setColor(16751616);
         return;
      // drawBackground runs before this case and fills downImage when it is null, so downImage is
      // normally set by now and the picture screen opens on the first frame.
      case 9: {
         this.gfx.setColor(16492108);
         this.gfx.fillRect(0, 0, 240, 320);
         this.core.drawSprite(0, 0, this.loadingBg.width, this.loadingBg.height, 0, 0, this.loadingBg);
         this.core.drawOutlinedText("\u786e\u5b9a", 15, 304, 15721956, 9787418, 17, this.core.font);
         this.core.drawOutlinedText("\u8fd4\u56de", 225, 304, 15721956, 9787418, 17, this.core.font);
         String text = "";
         if(this.loadingDots < 1) {
            text = "\u56fe\u7247\u52a0\u8f7d\u4e2d .";
         } else if(this.loadingDots < 3) {
            text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . .";
         } else if(this.loadingDots < 5) {
            text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . .";
         } else if(this.loadingDots < 7) {
            text = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . . .";
         }

         ++this.loadingDots;
         if(this.loadingDots > 6) {
            this.loadingDots = 0;
         }

         if(this.downImage != null) {
            this.scrollLoops = this.resetValue;
            this.scrollX = 176;
            this.showPicture();
            this.marqueeDone = false;
         }

         this.gfx.setFont(this.core.font);
         this.gfx.setColor(16711680);
         String[] lines = GameCore.splitLines(text, 230, this.core.font);

         for (int i = 0; i < lines.length; ++i) {
            this.gfx.drawString(lines[i], 50, 100, 20);
         }
         return;
      }
      case 11:
         this.drawMarquee();
         break;
      case 15:
         this.drawNumber(SaveData.sumScore, 6, 50, 258);
         ++this.timer;
         this.animateDeal();
         // After 15 frames the deal ends: phase goes from 3 to 4, both hands are sorted, the
         // player gets offers when opening, and the swap prompt opens over state 3.
         if(this.timer >= 15) {
            ++this.phase;
            this.timer = 0;
            this.sortHand(0, this.handSizes[0], 12);
            this.sortHand(1, this.handSizes[1], 12);
            if(this.seat == 0) {
               this.canKong = this.checkSelfKong();
               this.canWin = this.checkOwnWin();
            }

            this.idleTicks = 20;
            this.lastAnimTick = 0L;
            this.state = 3;
            swapPromptActive = true;
            return;
         }
         break;
      // Fee screen. Frames 1-30 show the notice, frame 30 charges pointCost, and frame 41 starts
      // the deal animation. The balance must stay above 0, so 400 points against a fee of 400 lead
      // to the purchase screen instead.
      case 16:
         this.drawNumber(SaveData.sumScore, 6, 34, 154);
         if(challengeTicks <= 30) {
            this.drawTableFeePrompt();
         }

         ++challengeTicks;
         if(challengeTicks == 30) {
            System.out.println(new StringBuffer("Rms.sumScore =").append(SaveData.sumScore).toString());
            if(SaveData.sumScore - pointCost > 0) {
               SaveData.open();
               SaveData.load();
               SaveData.sumScore -= pointCost;
               SaveData.save();
               SaveData.close();
            } else {
               this.state = 50;
               challengeTicks = 0;
            }
         }

         if(challengeTicks > 40) {
            this.state = 15;
            challengeTicks = 0;
            return;
         }
         break;
      case 17:
         this.drawRoundTransition();
         return;
      case 33:
         drawChallengeScreen(this.gfx);
         return;
      case 34:
         // On success it credits the purchase and then resumes whatever led here. pendingState 9
         // pays the challenge and loads the picture; 3 pays the swap and redeals with the preset
         // hand; anything else, such as a fee shortfall, deals again starting from the fee screen.
         if(smsResult == 1) {
            SaveData.open();
            SaveData.load();
            // payIndex 4, the only index requestPayment receives here, credits 2000 points.
            if(payIndex == 4) {
               SaveData.sumScore += 2000;
            }

            SaveData.save();
            SaveData.close();
            if(pendingState == 9) {
               SaveData.open();
               SaveData.load();
               SaveData.sumScore -= challengeCost;
               SaveData.save();
               SaveData.close();
               this.state = 9;
               this.advanceTurn();
               pendingState = -20;
               return;
            }

            if(pendingState == 3) {
               SaveData.open();
               SaveData.load();
               SaveData.sumScore -= retryCost;
               SaveData.save();
               SaveData.close();
               retryCost = 50;
               nextRoundReady = false;
               firstRound = false;
               this.resetRound();
               pendingState = -20;
               return;
            }

            nextRoundReady = false;
            this.passDeal();
            this.resetRound();
            return;
         }

         if(smsResult == 0) {
            drawSendingScreen(this.gfx);
            return;
         }

         // A failed purchase returns to the main menu.
         if(smsResult == -2) {
            this.core.menuScreen.reset();
            this.core.screenSwitcher.switchScreen(this, this.core.menuScreen);
            return;
         }
         break;
      case 50:
         this.drawPurchaseScreen();
         return;
      case 51:
         this.drawBetScreen(this.gfx);
         return;
      default:
         break;
      }

   }

   /**
    * Picture screen. loadTicks grows by 3 per frame, nothing is drawn for the first four frames,
    * and once it passes 700, about 234 frames, the next deal starts by itself. The marquee text
    * scrolls 4 pixels per frame, and its width is estimated at 20 pixels per character.
    */
   private void drawMarquee() {
      this.loadTicks += 3;
      if(this.loadTicks > 700) {
         this.passDeal();
         this.resetRound();
         this.marqueeDone = true;
         this.loadTicks = 0;
         ++this.cycleCount;
      }

      if(this.loadTicks < 15) {
         return;
      }

      this.gfx.setColor(255, 0, 0);
      this.gfx.fillRect(0, 0, 240, 320);
      this.gfx.drawImage(this.downImage, 120, 0, 17);
      int textWidth = this.marqueeText.toString().length() * 20;
      this.gfx.setColor(255, 255, 255);
      if(this.scrollX > -textWidth) {
         this.scrollX -= 4;
         this.gfx.drawString(this.marqueeText.toString(), this.scrollX, 2, 20);
      } else {
         this.scrollX = 176;
         --this.scrollLoops;
      }

      this.core.drawOutlinedText("\u7ee7\u7eed", 17, 304, 15721956, 9787418, 17, this.core.font);
   }

   /**
    * Plays out the end of a won round, then shows the result. idleTicks starts at 20 and rises by
    * two per frame here, so the result appears after about 15 frames, or about 8 when the computer
    * won.
    */
   private void drawRoundTransition() {
      int timeLimit = 50;
      if(this.winnerSeat == 1) {
         timeLimit = 35;
      }

      if(this.idleTicks > timeLimit) {
         // The result screen's keys depend on this flag, which is true when the player did not
         // win.
         nextRoundReady = this.winnerSeat != 0;
         this.drawRoundEnd(this.gfx, true);
         return;
      }

      this.drawBackground();
      this.updateTurnState();
      this.drawHandsAndActionBar();
      this.drawActionBubble();
      if(this.promptType != 0) {
         this.drawActionPrompt();
      }

      ++this.idleTicks;
   }

   /**
    * One frame of play: the balance, the turn loop, the hands, the prompts, the hint scroll and,
    * while open, the swap prompt. A win that reaches phase 30 switches to the transition state;
    * when the computer won on a discard, this happens only after its prompt has counted down.
    */
   private void drawGameScene() {
      this.drawNumber(SaveData.sumScore, 6, 50, 258);
      this.updateTurnState();
      this.drawHandsAndActionBar();
      this.drawActionBubble();
      if(this.phase == 30) {
         this.drawHands();
         if(this.computerWonOnDiscard) {
            if(this.computerWinPromptTicks > 0) {
               this.promptType = 4;
               --this.computerWinPromptTicks;
            } else {
               this.promptType = 0;
               this.idleTicks = 20;
               this.state = 17;
            }
         } else {
            this.promptType = 0;
            this.idleTicks = 20;
            this.state = 17;
         }
      }

      if(this.promptType != 0) {
         this.drawActionPrompt();
      }

      if(this.tilesExhausted) {
         // Phase 100 marks a drawn round. Clearing winnerSeat keeps passDeal from rotating seats.
         this.phase = 100;
         this.drawExhaustedBanner();
         this.winnerSeat = -1;
      }

      this.gfx.setColor(0);
      int textWidth = this.hintText.toString().length() * 20;
      // The hint scrolls 3 pixels per frame, with its width estimated at 20 pixels per character;
      // each full pass lowers scrollLoops.
      if(this.scrollX > -textWidth) {
         this.scrollX -= 3;
         this.gfx.drawString(this.hintText.toString(), this.scrollX, 291, 20);
      } else {
         this.scrollX = 176;
         --this.scrollLoops;
      }

      this.gfx.setClip(0, 0, 240, 320);
      if(swapPromptActive) {
         this.drawSwapPrompt();
         return;
      }

      this.core.drawOutlinedText("\u83dc\u5355", 0, 320, 15721956, 9787418, 36, this.core.font);
   }

   /**
    * Reveals the deal four tiles at a time, every three frames: timer values 0-2 show 4 tiles per
    * row, 3-5 show 8, 6-8 show 12, and from 9 on all 13. Slot 13 is never drawn here.
    */
   private void animateDeal() {
      int count = (this.timer / 3 + 1) * 4;
      int limit = count > 14 ? 14 : count;
      for (int i = 0; i < limit; ++i) {
         if(i < 13) {
            this.drawTile(this.hands[i][0], i * 12, 200, false);
         }
         int backX = i == 13 ? 80 : 190 - i * 12;
         if(i < 13) {
            this.core.drawSprite(backX, 7, 12, 21, 84, 63, this.tileFaces);
         }
      }
   }

   /**
    * Tile code 23 picks column 3, row 2 of the face sheet: source 36, 42 for normal faces and 48,
    * 46 for the raised set. Every tile is drawn 30 pixels right of x. A code with no face, such as
    * -1 from an empty wall, draws nothing and sets tilesExhausted.
    */
   private void drawTile(int tile, int x, int y, boolean raised) {
      int row = tile / 10;
      int column = tile % 10;
      if(tile >= 0 && tile <= 36 && tile != 9 && tile != 19 && tile != 29) {
         if(raised) {
            this.core.drawSprite(x + 2 + 30, y, 16, 23, 16 * column, 23 * row, this.highlightTiles);
            this.core.drawSprite(x + 30, y - 1, this.highlightBase.width, this.highlightBase.height, 0, 0, this.highlightBase);
         } else {
            this.core.drawSprite(x + 30, y, this.tileBase.width, this.tileBase.height, 0, 0, this.tileBase);
            this.core.drawSprite(x + 30, y, 12, 21, 12 * column, 21 * row, this.tileFaces);
         }
         return;
      }
      this.tilesExhausted = true;
   }

   /**
    * Small face on the small base. Orientation 0 draws it upright for the player's side and 2
    * draws it transformed for the computer's side; other orientations draw nothing.
    */
   private void drawSmallTile(int tile, int x, int y, int orientation) {
      int row = tile / 10;
      int column = tile % 10;
      if(tile >= 0 && tile <= 36 && tile != 9 && tile != 19 && tile != 29) {
         if(orientation == 0) {
            this.core.drawSprite(x + 30, y, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSprite(x + 30, y - 6, 12, 21, 12 * column, 21 * row, this.tileFaces);
            return;
         }
         if(orientation == 2) {
            this.core.drawSprite(x + 30, y, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSpriteTransformed(x + 30, y, 12, 21, 12 * column, 21 * row, this.tileFaces, 4);
         }
         return;
      }
      this.tilesExhausted = true;
   }

   private void drawExhaustedBanner() {
      // Binary minus binds tighter than >>, so the banner is centred at (240 - width) >> 1.
      this.core.drawSprite(240 - this.exhaustedBanner.width >> 1, 320 - this.exhaustedBanner.height >> 1, this.exhaustedBanner.width, this.exhaustedBanner.height, 0, 0, this.exhaustedBanner);
   }

   /**
    * Only roundIndex 0 draws the icon; sessionIndex picks its cell.
    */
   private void drawSessionIcon() {
      switch(this.roundIndex) {
      case 0:
         this.core.drawSprite(6, 262, 11, 13, this.sessionIndex * 11, 13, this.sessionSprite);
         break;
      default:
         break;
      }
   }

   /**
    * Draws both hands, both meld rows and both discard piles.
    */
   private void drawHands() {
      this.drawSessionIcon();
      boolean firstUnmarked = true;
      boolean secondUnmarked = true;

      for (int i = this.handSizes[0]; i < 14; ++i) {
         // Tiles after the selected slot move 8 pixels right, and on the player's turn the
         // selected tile rises 5 pixels. With the default selection of 13, nothing moves.
         int x = i <= this.selectedIndex ? i * 12 : i * 12 + 8;
         int y = i == this.selectedIndex && this.seat == 0 ? 195 : 200;
         if(i < 13 || i == 13 && this.seat == 0 && this.hasDrawn == 1 && !this.tilesExhausted) {
            this.drawTile(this.hands[i][0], x, y, i == this.selectedIndex && this.seat == 0);
            // During chow selection, the first tile matching each tile of the chosen pair is
            // outlined.
            if(this.selectedChow > 0 && firstUnmarked && this.chowCandidates[this.selectedChow] == this.hands[i][0]) {
               this.gfx.setColor(4783872);
               this.gfx.drawRect(x - 1 + 30, 200, 12, 21);
               firstUnmarked = false;
            }

            if(this.selectedChow > 0 && secondUnmarked && this.chowCandidates[this.selectedChow + 1] == this.hands[i][0]) {
               this.gfx.setColor(4783872);
               this.gfx.drawRect(x - 1 + 30, 200, 12, 21);
               secondUnmarked = false;
            }
         }
      }

      for (int i = this.handSizes[1]; i < 14; ++i) {
         int x = i == 13 ? 2 : 160 - i * 12;
         if(i < 13 || i == 13 && this.seat == 1 && this.hasDrawn == 1) {
            // The computer's tiles show their backs unless it has won, when they are drawn face
            // up.
            if(this.winnerSeat != 1) {
               this.core.drawSprite(x + 30, 7, 12, 21, 84, 63, this.tileFaces);
            } else {
               this.drawSmallTile(this.hands[i][1], x, 7, 2);
            }
         }
      }

      // -1, -10 and -11 mark the hidden slots of kong melds
      for (int i = 0; i < this.handSizes[0]; ++i) {
         // -1 draws a back; -10 draws the previous slot's tile twice, stacked; -11 draws a back
         // with the previous slot's tile raised over the slot before it.
         if(this.hands[i][0] == -1) {
            this.core.drawSprite(i * 12 + 30 + 2, 193, 12, 21, 96, 63, this.tileFaces);
         } else if(this.hands[i][0] == -10) {
            this.drawSmallTile(this.hands[i - 1][0], i * 12, 193, 0);
            this.drawSmallTile(this.hands[i - 1][0], i * 12, 191, 0);
         } else if(this.hands[i][0] == -11) {
            this.core.drawSprite(i * 12 + 30, 193, 12, 21, 96, 63, this.tileFaces);
            this.drawSmallTile(this.hands[i - 1][0], i * 12 - 12, 191, 0);
         } else {
            this.drawSmallTile(this.hands[i][0], i * 12, 193, 0);
         }
      }

      for (int i = 0; i < this.handSizes[1]; ++i) {
         if(this.hands[i][1] == -1) {
            this.core.drawSprite(162 - i * 12 + 30, 4, 12, 21, 96, 63, this.tileFaces);
         } else if(this.hands[i][1] == -10) {
            this.drawSmallTile(this.hands[i - 1][1], 162 - i * 12, 4, 2);
            this.drawSmallTile(this.hands[i - 1][1], 162 - i * 12, 2, 2);
         } else if(this.hands[i][1] == -11) {
            this.core.drawSprite(162 - i * 12 + 30, 4, 12, 21, 96, 63, this.tileFaces);
            this.core.drawSprite(162 - i * 12 + 12 + 30, 2, 12, 21, 96, 63, this.tileFaces);
         } else if(i + 1 < this.handSizes[1] && this.hands[i + 1][1] == -11) {
            this.core.drawSprite(162 - i * 12 + 30, 4, 12, 21, 96, 63, this.tileFaces);
         } else {
            this.drawSmallTile(this.hands[i][1], 162 - i * 12, 4, 2);
         }
      }

      // Fourteen discards per row. The player's 16th discard lands at x 15 in the second row at y
      // 149, and discards past 28 go to a third row.
      for (int i = this.discards[0][0]; i > 0; --i) {
         int x = i * 12 - 9;
         int y = 170;
         if(i > 28) {
            x = (i - 28) * 12;
            y = 98;
         } else if(i > 14) {
            x = (i - 14) * 12 - 9;
            y = 149;
         }

         this.drawSmallTile(this.discards[i][0], x, y, 0);
      }

      for (int i = this.discards[0][1]; i > 0; --i) {
         int x = 174 - i * 12;
         int y = 30;
         if(i > 28) {
            x = 174 - (i - 28) * 12;
            y = 69;
         } else if(i > 14) {
            x = 174 - (i - 14) * 12;
            y = 51;
         }

         this.drawSmallTile(this.discards[i][1], x, y, 2);
         // While the player has a claim offer, the computer's newest discard is outlined.
         if((this.canKong || this.canPong || this.canWin || this.canChow) && this.seat == 1 && i == this.discards[0][1]) {
            this.gfx.setColor(4783872);
            this.gfx.drawRect(x + 30, y, 12, 21);
         }
      }

   }

   /**
    * Draws the claim bar: an icon for each available offer except the highlighted one, then the
    * highlighted slot's cell. menuCursor chooses the cell's offset, and the pass cell is wider.
    */
   private void drawActionBar() {
      this.core.drawSprite(3, 228, this.buttonSprite.width, 23, 0, 15, this.buttonSprite);
      int offset = 0;
      int width = 13;
      switch(this.menuCursor) {
      case 1:
         offset = 88;
         width = 24;
         break;
      case 2:
         offset = 9;
         break;
      case 3:
         offset = 27;
         break;
      case 4:
         offset = 44;
         break;
      case 5:
         offset = 63;
         break;
      default:
         break;
      }

      if(this.canKong && this.menuCursor != 4) {
         this.core.drawSprite(47, 232, 13, 13, 44, 38, this.buttonSprite);
      }

      if(this.canWin && this.menuCursor != 5) {
         this.core.drawSprite(66, 232, 13, 13, 63, 38, this.buttonSprite);
      }

      if(this.canPong && this.menuCursor != 3) {
         this.core.drawSprite(30, 232, 13, 13, 27, 38, this.buttonSprite);
      }

      if(this.canChow && this.menuCursor != 2) {
         this.core.drawSprite(12, 232, 13, 13, 9, 38, this.buttonSprite);
      }

      this.core.drawSprite(3 + offset, 233, width, 13, offset, 1, this.buttonSprite);
   }

   /**
    * Shows the bubble for the chosen action, jittered by a few pixels, for 10 ticks after the
    * player confirmed it; it is hidden when the computer has won.
    */
   private void drawActionBubble() {
      if(this.winnerSeat != 1 && this.idleTicks - this.lastAnimTick <= 10L) {
         this.core.drawSprite(97 + this.core.random(0, 2), 160 + this.core.random(0, 2), 46, this.actionSprite.height, this.animFrame * 46, 0, this.actionSprite);
      }
   }

   /**
    * promptType 1, 2, 3, 4 and 5 select action frames 0, 1, 2, 4 and 5; frame 5 is 87 pixels wide
    * and the others 46.
    */
   private void drawActionPrompt() {
      int frame = 0;
      int width = 46;
      if(this.promptType == 1) {
         frame = 0;
      } else if(this.promptType == 2) {
         frame = 1;
      } else if(this.promptType == 3) {
         frame = 2;
      } else if(this.promptType == 4) {
         frame = 4;
      } else if(this.promptType == 5) {
         frame = 5;
         width = 87;
      }

      this.core.drawSprite(7 + this.core.random(0, 2), 7 + this.core.random(0, 2), width, this.actionSprite.height, frame * 46, 0, this.actionSprite);
   }

   /**
    * Draws the two-entry in-game menu. The cursor animates through three cells with frameCount and
    * moves down by half the panel height for buttonFocus 1.
    */
   private void drawMenu() {
      int x = (240 - this.menuPanel.width) / 2;
      int y = (320 - this.menuPanel.height * 2 + 1) / 2 - 20;
      int width = this.menuPanel.width;
      int height = this.menuPanel.height * 2 - 1;
      for (int i = 0; i < 2; ++i) {
         this.core.drawSprite(x, y + this.menuPanel.height * i, width, height, 0, 0, this.menuPanel);
      }
      this.core.drawSprite(32, 115 + height / 2 * this.buttonFocus + 6, 26, 22, this.frameCount % 3 * 26, 0, this.menuCursorSprite);
      this.gfx.setFont(this.core.font);
      this.gfx.setColor(163, 75, 0);
      this.gfx.drawString("\u7ee7\u7eed\u6e38\u620f", 120 - this.core.font.stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, y + 5, 20);
      this.gfx.drawString("\u9000\u51fa\u6e38\u620f", 120 - this.core.font.stringWidth("\u9000\u51fa\u6e38\u620f") / 2, y + 30, 20);
   }

   /**
    * Draws the hands. A win in phase 20 is drawn once, clears tilesExhausted so that a win on the
    * last tile is not shown as a drawn round, and moves to phase 30. The claim bar shows only
    * before a win.
    */
   private void drawHandsAndActionBar() {
      if(this.phase == 20) {
         this.tilesExhausted = false;
         this.drawHands();
         this.phase = 30;
      } else {
         this.drawHands();
      }

      if((this.canKong || this.canWin || this.canPong || this.canChow) && this.phase < 20) {
         this.drawActionBar();
      }

   }

   /**
    * Seven pairs needs no melds. After all fourteen slots are sorted, slots 0-1, 2-3 and so on up
    * to 12-13 must match, so four of a kind counts as two pairs. The sort reorders the hand, which
    * callers restore.
    */
   private boolean checkSevenPairs(int seat) {
      if(this.handSizes[seat] > 0) {
         return false;
      }

      this.sortHand(seat, 0, 13);

      for (int i = 0; i < 13; i += 2) {
         if(this.hands[i][seat] != this.hands[i + 1][seat]) {
            return false;
         }
      }
      this.isSevenPairs = true;
      return true;
   }

   /**
    * Needs no melds and one of each of the thirteen listed codes, with exactly one of them held
    * twice. On success it also clears fan flags 51, 55, 56, 62 and 79.
    */
   private boolean checkThirteenOrphans(int seat) {
      if(this.handSizes[seat] > 0) {
         return false;
      }

      this.sortHand(seat, 0, 13);
      boolean pairFound = false;
      int[] orphans = new int[] {0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36};

      for (int i = 0; i < 13; ++i) {
         int count = this.countInRange(seat, orphans[i], 0, 13);
         if(count == 0) {
            return false;
         }

         if(count == 2) {
            if(pairFound) {
               return false;
            }

            pairFound = true;
         }
      }

      if(!pairFound) {
         return false;
      }

      this.isThirteenOrphans = true;
      this.fanAllowed[51] = false;
      this.fanAllowed[56] = false;
      this.fanAllowed[79] = false;
      this.fanAllowed[62] = false;
      this.fanAllowed[55] = false;
      return true;
   }

   // splits the concealed tiles into a pair and sets, recording them in meldTiles
   private boolean checkMelds(int seat, int from, boolean pairUsed) {
      // Recursive backtracking from slot from to 13: it tries a pair when none is used yet, then a
      // pung, then a chow from the lowest tile. Sets are recorded from the first concealed slot on
      // and the pair in meldTiles 12 and 13. The chow branch moves tiles inside the hand and never
      // undoes this, so callers back up and restore. For concealed 3, 3, 5, 6, 7 from slot 9, the
      // pair is 3 and the set 5, 6, 7 lands in meldTiles 9-11.
      this.sortHand(seat, from, 13);
      if (!pairUsed && this.hands[from][seat] == this.hands[from + 1][seat]) {
         if(from + 2 == 14) {
            this.meldTiles[12] = this.hands[from][seat];
            this.meldTiles[13] = this.hands[from][seat];
            return true;
         }

         if(this.checkMelds(seat, from + 2, true)) {
            this.meldTiles[12] = this.hands[from][seat];
            this.meldTiles[13] = this.hands[from][seat];
            return true;
         }
      }

      if(from + 3 < 15 && this.hands[from][seat] == this.hands[from + 1][seat] && this.hands[from][seat] == this.hands[from + 2][seat]) {
         if(from + 3 == 14) {
            this.meldTiles[11] = this.hands[from][seat];
            this.meldTiles[10] = this.hands[from][seat];
            this.meldTiles[9] = this.hands[from][seat];
            return true;
         }

         if(this.checkMelds(seat, from + 3, pairUsed)) {
            int tile = this.hands[from][seat];
            // When the pair came first, sets are written two slots lower so that they still start
            // at the first concealed slot.
            if(pairUsed) {
               this.meldTiles[from] = tile;
               this.meldTiles[from - 1] = tile;
               this.meldTiles[from - 2] = tile;
            } else {
               this.meldTiles[from + 2] = tile;
               this.meldTiles[from + 1] = tile;
               this.meldTiles[from] = tile;
            }
            return true;
         }
      }

      // Honour codes 30-36 are consecutive numbers, so the check below 30 keeps, for example, 30,
      // 31, 32 from counting as a run.
      if(this.hands[from][seat] < 30) {
         int next = this.findInRange(seat, this.hands[from][seat] + 1, from + 1, 13);
         int nextNext = this.findInRange(seat, this.hands[from][seat] + 2, from + 1, 13);
         if(next != -1 && nextNext != -1) {
            if(from + 3 == 14) {
               this.meldTiles[9] = this.hands[from][seat];
               this.meldTiles[10] = this.hands[from][seat] + 1;
               this.meldTiles[11] = this.hands[from][seat] + 2;
               return true;
            }

            if(from + 3 < 15) {
               this.hands[next][seat] = this.hands[from + 1][seat];
               this.hands[from + 1][seat] = this.hands[from][seat] + 1;
               this.hands[nextNext][seat] = this.hands[from + 2][seat];
               this.hands[from + 2][seat] = this.hands[from][seat] + 2;
               if(this.checkMelds(seat, from + 3, pairUsed)) {
                  if(pairUsed) {
                     this.meldTiles[from - 2] = this.hands[from][seat];
                     this.meldTiles[from - 1] = this.hands[from][seat] + 1;
                     this.meldTiles[from] = this.hands[from][seat] + 2;
                  } else {
                     this.meldTiles[from] = this.hands[from][seat];
                     this.meldTiles[from + 1] = this.hands[from][seat] + 1;
                     this.meldTiles[from + 2] = this.hands[from][seat] + 2;
                  }
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Distinct pung codes among the four sets in meldTiles 0-11, padded with -1. Valid only after
    * meldTiles has been filled for the hand being scored.
    */
   public final int[] findTriplets() {
      int[] triplets = new int[] {-1, -1, -1, -1};
      int index = 0;

      for (int i = 0; i < 12; i += 3) {
         if(this.meldTiles[i] == this.meldTiles[i + 1] && this.meldTiles[i + 1] == this.meldTiles[i + 2]) {
            int searchIdx = 0;
            // Looks the code up among the entries found so far and appends it only when it is
            // absent.
            while(this.meldTiles[i] != triplets[searchIdx]) {
               ++searchIdx;
               if(searchIdx >= index) {
                  break;
               }
            }
            if(searchIdx >= index) {
               triplets[index++] = this.meldTiles[i];
            }
         }
      }
      return triplets;
   }

   /**
    * Lowest code of each run among meldTiles 0-11, padded with -1. There is one entry per run, so
    * a repeated run appears more than once.
    */
   public final int[] findSequences() {
      int[] sequences = new int[] {-1, -1, -1, -1};
      int index = 0;

      for (int i = 0; i < 12; i += 3) {
         if(this.meldTiles[i] == this.meldTiles[i + 1] - 1 && this.meldTiles[i + 1] == this.meldTiles[i + 2] - 1 && this.meldTiles[i] < 30) {
            sequences[index++] = this.meldTiles[i];
         }
      }
      return sequences;
   }

   /**
    * Number of runs findSequences reports, from 0 to 4.
    */
   public final int countSequences() {
      int[] sequences = this.findSequences();
      int count = 0;

      for (int i = 0; i < sequences.length; ++i) {
         if(sequences[i] != -1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Builds meldTiles for player's winning hand. The meld slots are copied with markers resolved:
    * -1 and -10 take the next slot's tile and -11 the previous slot's, so a concealed kong -1, 5,
    * -11 becomes 5, 5, 5. checkMelds then splits the concealed tiles, and the hand is restored
    * because that search reorders it.
    */
   private void fillMeldTiles(int player) {
      int[] handCopy = new int[14];
      for (int i = 0; i <= 13; ++i) {
         handCopy[i] = this.hands[i][player];
      }
      for (int i = 0; i <= this.handSizes[player]; ++i) {
         if(this.hands[i][player] != -1 && this.hands[i][player] != -10) {
            if(this.hands[i][player] == -11) {
               this.meldTiles[i] = this.hands[i - 1][player];
            } else {
               this.meldTiles[i] = this.hands[i][player];
            }
         } else {
            this.meldTiles[i] = this.hands[i + 1][player];
         }
      }
      this.checkMelds(player, this.handSizes[player], false);

      for (int i = 0; i <= 13; ++i) {
         this.hands[i][player] = handCopy[i];
      }
   }

   /**
    * Totals the fan for the winning hand and records one score line for each fan found. Seven
    * pairs, scattered hands and thirteen orphans score on their own; any other hand runs through
    * every HandScorer test, and each one that passes adds its fan. A self-drawn win adds one more
    * when fanAllowed[80] is set, and a hand worth nothing still scores 1.
    */
   private int scoreHand() {
      int fan = 0;
      this.multiplier = 10;
      if(this.isSevenPairs) {
         if(this.fanScorer.isConsecutiveSevenPairs()) {
            this.scoreLines.addElement("\u8fde\u4e03\u5bf9 88\u756a");
            fan += 88;
         } else {
            this.scoreLines.addElement("\u4e03\u5c0f\u5bf9 24\u756a");
            fan += 24;
         }
      } else if(this.isScattered) {
         if(this.fanScorer.isSevenStarsNoLink()) {
            this.scoreLines.addElement("\u4e03\u661f\u4e0d\u9760\t24\u756a");
            fan += 24;
         } else {
            this.scoreLines.addElement("\u5168\u4e0d\u9760 12\u756a");
            fan += 12;
         }
      } else if(this.isThirteenOrphans) {
         this.scoreLines.addElement("13\u4e48 88\u756a");
         fan += 88;
      } else {
         if(this.fanScorer.isBigFourWinds()) {
            this.scoreLines.addElement("\u5927\u56db\u559c 88\u756a");
            fan += 88;
         }
         if(this.fanScorer.isBigThreeDragons()) {
            this.scoreLines.addElement("\u5927\u4e09\u5143 88\u756a");
            fan += 88;
         }
         if(this.fanScorer.isAllGreen()) {
            this.scoreLines.addElement("\u7eff\u4e00\u8272 88\u756a");
            fan += 88;
         }
         if(this.fanScorer.isNineGates()) {
            this.scoreLines.addElement("\u4e5d\u83b2\u5b9d\u706f 88\u756a");
            fan += 88;
         }
         if(this.fanScorer.isFourKongs(this.winnerSeat)) {
            this.scoreLines.addElement("\u56db\u6760 88\u756a");
            fan += 88;
         }
         if(this.fanScorer.isAllTerminals()) {
            this.scoreLines.addElement("\u6e05\u5e7a\u4e5d 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isLittleFourWinds()) {
            this.scoreLines.addElement("\u5c0f\u56db\u559c 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isLittleThreeDragons()) {
            this.scoreLines.addElement("\u5c0f\u4e09\u5143 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isAllHonors()) {
            this.scoreLines.addElement("\u5b57\u4e00\u8272 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isFourConcealedPungs()) {
            this.scoreLines.addElement("\u56db\u6697\u523b 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isPureTerminalChows()) {
            this.scoreLines.addElement("\u4e00\u8272\u53cc\u9f99\u4f1a 64\u756a");
            fan += 64;
         }
         if(this.fanScorer.isQuadrupleChow()) {
            this.scoreLines.addElement("\u4e00\u8272\u56db\u540c\u987a 48\u756a");
            fan += 48;
         }
         if(this.fanScorer.isFourPureShiftedPungs()) {
            this.scoreLines.addElement("\u4e00\u8272\u56db\u8282\u9ad8 48\u756a");
            fan += 48;
         }
         if(this.fanScorer.isFourPureShiftedChows()) {
            this.scoreLines.addElement("\u4e00\u8272\u56db\u6b65\u9ad8 32\u756a");
            fan += 32;
         }
         if(this.fanScorer.isThreeKongs(this.winnerSeat)) {
            this.scoreLines.addElement("\u4e09\u6760 32\u756a");
            fan += 32;
         }
         if(this.fanScorer.isAllTerminalsAndHonors()) {
            this.scoreLines.addElement("7\u6df7\u5e7a\u4e5d 32\u756a");
            fan += 32;
         }
         if(this.fanScorer.isAllEvenPungs()) {
            this.scoreLines.addElement("\u5168\u53cc\u523b 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isFullFlush()) {
            this.scoreLines.addElement("\u6e05\u4e00\u8272 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isPureTripleChow()) {
            this.scoreLines.addElement("\u4e00\u8272\u4e09\u540c\u987a 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isPureShiftedPungs()) {
            this.scoreLines.addElement("\u4e00\u8272\u4e09\u8282\u9ad8 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isUpperTiles()) {
            this.scoreLines.addElement("\u5168\u5927 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isMiddleTiles()) {
            this.scoreLines.addElement("\u5168\u4e2d 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isLowerTiles()) {
            this.scoreLines.addElement("\u5168\u5c0f 24\u756a");
            fan += 24;
         }
         if(this.fanScorer.isPureStraight()) {
            this.scoreLines.addElement("\u6e05\u9f99 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isThreeSuitedTerminalChows()) {
            this.scoreLines.addElement("\u4e09\u8272\u53cc\u9f99\u4f1a 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isPureShiftedChows()) {
            this.scoreLines.addElement("\u4e00\u8272\u4e09\u6b65\u9ad8 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isAllFives()) {
            this.scoreLines.addElement("\u5168\u5e265 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isTriplePung()) {
            this.scoreLines.addElement("\u4e09\u540c\u523b 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isThreeConcealedPungs()) {
            this.scoreLines.addElement("\u4e09\u6697\u523b 16\u756a");
            fan += 16;
         }
         if(this.fanScorer.isUpperFour()) {
            this.scoreLines.addElement("\u5927\u4e8e\u4e94 12\u756a");
            fan += 12;
         }
         if(this.fanScorer.isLowerFour()) {
            this.scoreLines.addElement("\u5c0f\u4e8e\u4e94 12\u756a");
            fan += 12;
         }
         if(this.fanScorer.isBigThreeWinds()) {
            this.scoreLines.addElement("\u4e09\u98ce\u523b 12\u756a");
            fan += 12;
         }
         if(this.fanScorer.isKnittedStraight()) {
            this.scoreLines.addElement("\u82b1\u9f99 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isReversibleTiles()) {
            this.scoreLines.addElement("\u63a8\u4e0d\u5012 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isMixedTripleChow()) {
            this.scoreLines.addElement("\u4e09\u8272\u4e09\u540c\u987a 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isMixedShiftedPungs()) {
            this.scoreLines.addElement("\u4e09\u8272\u4e09\u8282\u9ad8 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isChickenHand()) {
            this.scoreLines.addElement("\u65e0\u756a\u548c 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isLastTileDraw()) {
            this.scoreLines.addElement("\u6d77\u5e95\u635e\u6708 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isRobbingKong()) {
            this.scoreLines.addElement("\u62a2\u6760\u548c 8\u756a");
            fan += 8;
         }
         if(this.fanScorer.isAllPungs()) {
            this.scoreLines.addElement("\u78b0\u78b0\u548c 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isHalfFlush()) {
            this.scoreLines.addElement("\u6df7\u4e00\u8272 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isMixedShiftedChows()) {
            this.scoreLines.addElement("\u4e09\u8272\u4e09\u6b65\u9ad8 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isAllTypes()) {
            this.scoreLines.addElement("\u4e94\u95e8\u9f50 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isMeldedHand()) {
            this.scoreLines.addElement("\u5168\u6c42\u4eba 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isTwoConcealedKongs()) {
            this.scoreLines.addElement("\u53cc\u6697\u6760 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isTwoDragonPungs()) {
            this.scoreLines.addElement("\u53cc\u7bad\u523b 6\u756a");
            fan += 6;
         }
         if(this.fanScorer.isOutsideHand()) {
            this.scoreLines.addElement("\u5e26\u5e7a 4\u756a");
            fan += 4;
         }
         if(this.fanScorer.isFullyConcealed()) {
            this.scoreLines.addElement("\u4e0d\u6c42\u4eba 4\u756a");
            fan += 4;
         }
         if(this.fanScorer.isTwoMeldedKongs()) {
            this.scoreLines.addElement("\u53cc\u660e\u6760 4\u756a");
            fan += 4;
         }
         if(this.fanScorer.isLastTile()) {
            this.scoreLines.addElement("\u548c\u7edd\u5f20 4\u756a");
            fan += 4;
         }
         if(this.fanScorer.isDragonPung()) {
            this.scoreLines.addElement("\u7bad\u523b 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isConcealedHand()) {
            this.scoreLines.addElement("\u95e8\u524d\u6e05 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isAllChows()) {
            this.scoreLines.addElement("\u5e73\u80e1 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isTileHog()) {
            this.scoreLines.addElement("\u56db\u5f52\u4e00 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isDoublePung()) {
            this.scoreLines.addElement("\u53cc\u540c\u523b 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isTwoConcealedPungs()) {
            this.scoreLines.addElement("\u53cc\u6697\u523b 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isConcealedKong()) {
            this.scoreLines.addElement("\u6697\u6760 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.isAllSimples()) {
            this.scoreLines.addElement("\u65ad\u5e7a 2\u756a");
            fan += 2;
         }
         if(this.fanScorer.pureDoubleChowFan() > 0) {
            this.scoreLines.addElement(new StringBuffer("\u4e00\u822c\u9ad8").append(this.fanScorer.pureDoubleChowFan()).append("\u756a").toString());
            fan += this.fanScorer.pureDoubleChowFan();
         }
         if(this.fanScorer.mixedDoubleChowFan() != 0) {
            this.scoreLines.addElement(new StringBuffer("\u559c\u76f8\u9022").append(this.fanScorer.mixedDoubleChowFan()).append("\u756a").toString());
            fan += this.fanScorer.mixedDoubleChowFan();
         }
         if(this.fanScorer.isShortStraight()) {
            this.scoreLines.addElement("\u8fde\u516d 1\u756a");
            ++fan;
         }
         if(this.fanScorer.twoTerminalChowsFan() > 0) {
            this.scoreLines.addElement(new StringBuffer("\u8001\u5c11\u526f").append(this.fanScorer.twoTerminalChowsFan()).append("\u756a").toString());
            fan += this.fanScorer.twoTerminalChowsFan();
         }
         if(this.fanScorer.terminalPungFan() > 0) {
            this.scoreLines.addElement(new StringBuffer("\u5e7a\u4e5d\u523b").append(this.fanScorer.terminalPungFan()).append("\u756a").toString());
            fan += this.fanScorer.terminalPungFan();
         }
         if(this.fanScorer.meldedKongCount() != 0) {
            this.scoreLines.addElement("\u660e\u6760 1\u756a");
            ++fan;
         }
         if(this.fanScorer.isOneVoidedSuit()) {
            this.scoreLines.addElement("\u7f3a\u4e00\u95e8 1\u756a");
            ++fan;
         }
         if(this.fanScorer.isNoHonors()) {
            this.scoreLines.addElement("\u65e0\u5b57 1\u756a");
            ++fan;
         }
         if(this.fanScorer.isClosedWait()) {
            this.scoreLines.addElement("\u574e\u5f20 1\u756a");
            ++fan;
         }
         if(this.fanScorer.isSingleWait()) {
            this.scoreLines.addElement("\u5355\u9493\u5c06 1\u756a");
            ++fan;
         }
      }

      if(this.selfDrawn && this.fanAllowed[80]) {
         this.scoreLines.addElement("\u81ea\u6478 1\u756a");
         ++fan;
         this.multiplier = 10;
      }

      if(fan == 0) {
         this.scoreLines.addElement("\u9e21\u80e1 1\u756a");
         ++fan;
      }
      // The closing line shows the fan total and ten times it, for example 8 fan giving 80.
      String summary = new StringBuffer("\u70b9\u548c\uff1a").append(fan).append("\u756a").append("\u00d710 = ").append(fan * 10).toString();
      if(this.multiplier == 20) {
         summary = new StringBuffer("\u81ea\u6478:").append(fan).append("\u756a").append("\u00d710=").append(fan * 10).toString();
      }

      this.scoreLines.addElement(summary);
      return fan;
   }

   /**
    * Draws the result backdrop, title and banner. After a win it scrolls a tip and shows two
    * choices at the bottom; after a loss, only the next-deal label.
    */
   private void drawScoreBackground(Graphics g) {
      g.setColor(16762940);
      g.fillRect(0, 0, 240, 20);
      g.setColor(16765763);
      g.fillRect(0, 20, 240, 20);
      g.setColor(16768846);
      g.fillRect(0, 40, 240, 20);
      g.setColor(16771675);
      g.fillRect(0, 60, 240, 20);
      g.setColor(16776577);
      g.fillRect(0, 80, 240, 40);
      g.setColor(16771188);
      g.fillRect(0, 120, 240, 20);
      g.setColor(16768363);
      g.fillRect(0, 140, 240, 20);
      g.setColor(16762940);
      g.fillRect(0, 160, 240, 90);
      this.core.drawSprite(240 - this.titleSprite.width >> 1, 30, this.titleSprite.width, this.titleSprite.height, 0, 0, this.titleSprite);
      this.core.drawSprite(0, 320 - this.adBanner.height, this.adBanner.width, this.adBanner.height, 0, 0, this.adBanner);
      g.setColor(12547846);
      g.setFont(this.core.font);
      String label;
      if(!nextRoundReady) {
         g.setColor(255);
         String tip = "\u60a8\u53ef\u4ee5\u901a\u8fc7\u731c\u5927\u5c0f\u6e38\u620f\u6765\u8d62\u5f97\u66f4\u591a\u7684\u70b9\u6570.";
         int tipWidth = this.core.font.stringWidth(tip);
         adScrollX -= 3;
         if(adScrollX <= -(tipWidth + 30)) {
            adScrollX = 240;
         }

         g.drawString(tip, adScrollX, 300, 36);
         g.setColor(16720384);
         g.drawString("\u770b\u7f8e\u5973", 5, 320, 36);
         label = "\u731c\u5927\u5c0f";
      } else {
         g.setColor(16720384);
         label = "\u4e0b\u4e00\u5c40";
      }

      g.drawString(label, 235, 320, 40);
   }

   /**
    * Scores the round once. It runs on every frame of the result screen, and a nonzero roundPoints
    * stops repeats. It turns fan into points, hands out pictures, books the points for the
    * player's win or against the player's loss, saves, and sets the last result page.
    */
   private void settleRound() {
      if(this.roundPoints == 0) {
         this.fanCount = this.scoreHand();
         this.roundPoints = this.fanCount * this.multiplier;
         // The prefix pictureOrder[1..pictureOrder[0]] grows by one entry per fan, and each pick
         // comes from positions above the prefix. When the prefix would reach 72, it is pinned at
         // 72.
         if(this.pictureOrder[0] + this.fanCount < 72) {
            for (int i = 0; i < this.fanCount; ++i) {
               // With pictureOrder[0] at 5 and 3 fan, three picks are taken from positions above
               // the prefix and swapped into positions 6, 7 and 8.
               int pick = this.core.random(this.pictureOrder[0] + 1, 72);
               ++this.pictureOrder[0];
               byte picked = this.pictureOrder[pick];
               this.pictureOrder[pick] = this.pictureOrder[this.pictureOrder[0]];
               this.pictureOrder[this.pictureOrder[0]] = picked;
            }
         } else {
            this.pictureOrder[0] = 72;
         }

         RecordUtil.save("PicRes", this.pictureOrder);
         if(this.winnerSeat == 0) {
            SaveData.sumScore += this.roundPoints;
            // The cap is the largest value that the seven glyphs of drawNumber with digits 6 can
            // show.
            if(SaveData.sumScore > 9999999) {
               SaveData.sumScore = 9999999;
            }

            GameCore.notifyScore(this.roundPoints);
            if(this.roundPoints > SaveData.bestScore) {
               SaveData.bestScore = this.roundPoints;
            }
         } else {
            // A loss subtracts the computer's hand value, with the balance floored at 0;
            // roundPoints is then turned back to positive for display.
            this.roundPoints = -this.roundPoints;
            SaveData.sumScore += this.roundPoints;
            if(SaveData.sumScore < 0) {
               SaveData.sumScore = 0;
            }

            if(this.roundPoints > SaveData.bestScore) {
               SaveData.bestScore = this.roundPoints;
            }

            this.roundPoints = -this.roundPoints;
         }

         SaveData.open();
         SaveData.save();
         SaveData.close();
         // Four lines per page: 6 lines give maxPage 1, 8 lines also give 1, and 4 lines give 0.
         if(this.scoreLines.size() % 4 != 0) {
            this.maxPage = (byte)(this.scoreLines.size() / 4);
         } else {
            this.maxPage = (byte)(-1 + this.scoreLines.size() / 4);
         }
      }

   }

   /**
    * Shows the win or loss title, the points, and the score lines of the current page, with arrows
    * when earlier or later pages exist.
    */
   private void drawResult(Graphics g) {
      g.setColor(16720384);
      int y = 54;
      this.shownScore = this.roundPoints;
      String title;
      if(this.winnerSeat == 0) {
         title = "\u60a8\u672c\u6b21\u8d62\u5f97\uff1a";
      } else {
         title = "\u60a8\u672c\u6b21\u8f93\u53bb\uff1a";
      }

      this.core.drawOutlinedText(title, 5, 11, 16777215, 9787418, 20, this.core.font);
      this.drawNumber(this.shownScore, 6, 50, 258);

      for (int i = 0; i < this.scoreLines.size(); ++i) {
         if(i >= this.pageIndex * 4 && i < (this.pageIndex + 1) * 4) {
            this.core.drawOutlinedText((String)this.scoreLines.elementAt(i), 120, y, 16777215, 9787418, 17, this.core.font);
            y += 20;
         }
      }

      if(this.pageIndex > 0) {
         this.core.drawSpriteTransformed(115, 46, 9, 6, 0, 0, this.pageArrow, 2);
      }

      if(this.pageIndex < this.maxPage) {
         this.core.drawSprite(115, 134, 9, 6, 0, 0, this.pageArrow);
      }

   }

   /**
    * Scores the round if it is not yet scored, draws the result backdrop, reveals the player's
    * hand after a win, and draws the result text. drawRoundTransition passes true, which leaves
    * phase as it is.
    */
   private void drawRoundEnd(Graphics g, boolean keepPhase) {
      this.settleRound();
      this.drawScoreBackground(g);
      if(!keepPhase) {
         this.phase = 30;
      }

      if(!nextRoundReady) {
         this.drawRevealedHand();
      }

      this.drawResult(g);
   }

   /**
    * Draws the player's whole hand face up. The concealed slots form a row, with slot 13 set apart
    * at x 160; then come the meld slots, where kong markers are drawn as backs with the kong's
    * tile stacked on top.
    */
   private void drawRevealedHand() {
      for (int i = this.handSizes[0]; i < 14; ++i) {
         int x = i == 13 ? 160 : i * 12;
         this.core.drawSprite(x + 30, 200, this.tileBase.width, this.tileBase.height, 0, 0, this.tileBase);
         this.core.drawSprite(x + 30, 200, 12, 21, 12 * (this.hands[i][0] % 10), 21 * (this.hands[i][0] / 10), this.tileFaces);
      }

      for (int i = 0; i < this.handSizes[0]; ++i) {
         if(this.hands[i][0] == -1) {
            this.core.drawSprite(i * 12 + 30, 200, 12, 21, 96, 63, this.tileFaces);
         } else if(this.hands[i][0] == -10) {
            this.core.drawSprite(i * 12 + 30, 200, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSprite(i * 12 + 30, 194, 12, 21, 96, 63, this.tileFaces);
            this.core.drawSprite(i * 12 + 30, 197, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSprite(i * 12 + 30, 191, 12, 21, 12 * (this.hands[i - 1][0] % 10), 21 * (this.hands[i - 1][0] / 10), this.tileFaces);
         } else if(this.hands[i][0] == -11) {
            this.core.drawSprite(i * 12 + 30, 200, 12, 21, 96, 63, this.tileFaces);
         } else if(i + 1 < this.handSizes[0] && this.hands[i + 1][0] == -11) {
            this.core.drawSprite(i * 12 + 30, 200, 12, 21, 96, 63, this.tileFaces);
            this.core.drawSprite(i * 12 + 30, 197, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSprite(i * 12 + 30, 191, 12, 21, 12 * (this.hands[i][0] % 10), 21 * (this.hands[i][0] / 10), this.tileFaces);
         } else {
            this.core.drawSprite(i * 12 + 30, 200, this.smallTileBase.width, this.smallTileBase.height, 0, 0, this.smallTileBase);
            this.core.drawSprite(i * 12 + 30, 194, 12, 21, 12 * (this.hands[i][0] % 10), 21 * (this.hands[i][0] / 10), this.tileFaces);
         }
      }

   }

   /**
    * Entry point that the payment thread calls; it forwards to sendSmsPay and lets SmsFeeApi$3
    * reach the thread's handler.
    */
   public static void sendPayment(MahjongGame game) throws SmsFeeApi$3 {
      sendSmsPay();
   }
}

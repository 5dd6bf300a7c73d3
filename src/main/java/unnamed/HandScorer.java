package unnamed;

/**
 * The fans of a won hand, by the Chinese official rules.
 *
 * Tile codes: suit * 10 + rank for ranks 0..8 (the tiles 1..9), with characters 0..8, bamboo
 * 10..18 and dots 20..28; 9, 19 and 29 never occur. The honours are East, South, West and North
 * (30..33), then the red, green and white dragons (34..36).
 *
 * The winner is game.winnerSeat. meldTiles holds four sets of three (0..11) and the pair (12, 13);
 * the sets below handSizes[winner] were melded, and the kong markers in hands tell kongs apart
 * (-1 opens a concealed kong, -10 stands in the middle of a melded one). Each fan is numbered as
 * in the official list of 81 and indexed so in game.fanAllowed: a method scores only while its
 * entry is true, and clears the entries of the fans its hand implies.
 */
public final class HandScorer {
   private final MahjongGame game;
   private int winner;
   /**
    * Per set: the lowest tile, whether it is a chow, its kong kind (0 none, 1 melded, 2
    * concealed), and whether it was claimed from the other seat.
    */
   private final int[] setTile = new int[4];
   private final boolean[] chow = new boolean[4];
   private final int[] kong = new int[4];
   private final boolean[] exposed = new boolean[4];
   /**
    * A concealed pung that a discard completed counts as melded. -1 when there is none.
    */
   private int discardPung;
   private int pair;
   private int winningTile;
   /**
    * Copies of each tile code in the hand, four for a kong.
    */
   private final int[] counts = new int[37];

   public HandScorer(MahjongGame game) {
      this.game = game;
   }

   private void read() {
      MahjongGame g = this.game;
      this.winner = g.winnerSeat;
      this.winningTile = g.selfDrawn ? g.selfWinTile : g.winTile;
      this.pair = g.meldTiles[12];
      this.discardPung = -1;

      for(int i = 0; i < 37; ++i) {
         this.counts[i] = 0;
      }

      this.counts[this.pair] += 2;
      boolean inConcealedChow = false;

      for(int k = 0; k < 4; ++k) {
         int i = k * 3;
         this.setTile[k] = g.meldTiles[i];
         this.chow[k] = g.meldTiles[i] != g.meldTiles[i + 1];
         this.kong[k] = 0;
         this.exposed[k] = false;
         if(i < g.handSizes[this.winner]) {
            if(g.hands[i][this.winner] == -1) {
               this.kong[k] = 2;
            } else {
               this.exposed[k] = true;
               if(g.hands[i + 1][this.winner] == -10) {
                  this.kong[k] = 1;
               }
            }
         }

         if(this.chow[k]) {
            for(int j = 0; j < 3; ++j) {
               ++this.counts[this.setTile[k] + j];
            }

            if(!this.exposed[k] && this.winningTile - this.setTile[k] >= 0 && this.winningTile - this.setTile[k] <= 2) {
               inConcealedChow = true;
            }
         } else {
            this.counts[this.setTile[k]] += this.kong[k] == 0 ? 3 : 4;
            if(!g.selfDrawn && this.discardPung == -1 && !this.exposed[k] && this.kong[k] == 0 && this.setTile[k] == this.winningTile) {
               this.discardPung = k;
            }
         }
      }

      if(inConcealedChow) {
         this.discardPung = -1;
      }
   }

   /**
    * Scores fan `number` when its entry is still true and the hand holds it, clearing the implied
    * fans.
    */
   private boolean fan(int number, boolean holds, int[] implied) {
      if(!this.game.fanAllowed[number] || !holds) {
         return false;
      }

      for(int i = 0; implied != null && i < implied.length; ++i) {
         this.game.fanAllowed[implied[i]] = false;
      }

      return true;
   }

   private static boolean isSuited(int tile) {
      return tile < 30;
   }

   private static boolean isTerminalOrHonor(int tile) {
      return tile >= 30 || tile % 10 == 0 || tile % 10 == 8;
   }

   /**
    * Pungs and kongs whose tile lies in low..high.
    */
   private int pungsIn(int low, int high) {
      this.read();
      int n = 0;

      for(int k = 0; k < 4; ++k) {
         if(!this.chow[k] && this.setTile[k] >= low && this.setTile[k] <= high) {
            ++n;
         }
      }

      return n;
   }

   /**
    * The lowest tiles of the chows (or the pung tiles), ascending.
    */
   private int[] sets(boolean chows) {
      this.read();
      int n = 0;

      for(int k = 0; k < 4; ++k) {
         if(this.chow[k] == chows) {
            ++n;
         }
      }

      int[] result = new int[n];
      n = 0;

      for(int k = 0; k < 4; ++k) {
         if(this.chow[k] == chows) {
            result[n++] = this.setTile[k];
         }
      }

      sort(result);
      return result;
   }

   private static void sort(int[] tiles) {
      for(int i = 0; i < tiles.length; ++i) {
         for(int j = i + 1; j < tiles.length; ++j) {
            if(tiles[j] < tiles[i]) {
               int tmp = tiles[i];
               tiles[i] = tiles[j];
               tiles[j] = tmp;
            }
         }
      }
   }

   private static boolean contains(int[] tiles, int tile) {
      for(int i = 0; i < tiles.length; ++i) {
         if(tiles[i] == tile) {
            return true;
         }
      }

      return false;
   }

   /**
    * Every tile of the hand is one of `allowed`.
    */
   private boolean onlyTiles(int[] allowed) {
      this.read();

      for(int t = 0; t < 37; ++t) {
         if(this.counts[t] > 0 && !contains(allowed, t)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Every tile of the hand is a suit tile of rank low..high (ranks from 0).
    */
   private boolean onlyRanks(int low, int high) {
      this.read();

      for(int t = 0; t < 37; ++t) {
         if(this.counts[t] > 0 && (!isSuited(t) || t % 10 < low || t % 10 > high)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Bits 1, 2 and 4 for characters, bamboo and dots present, 8 for a wind and 16 for a dragon.
    */
   private int kinds() {
      this.read();
      int mask = 0;

      for(int t = 0; t < 37; ++t) {
         if(this.counts[t] > 0) {
            mask |= t < 30 ? 1 << t / 10 : (t < 34 ? 8 : 16);
         }
      }

      return mask;
   }

   private int concealedPungs() {
      this.read();
      int n = 0;

      for(int k = 0; k < 4; ++k) {
         if(!this.chow[k] && !this.exposed[k] && k != this.discardPung) {
            ++n;
         }
      }

      return n;
   }

   private int exposedSets() {
      this.read();
      int n = 0;

      for(int k = 0; k < 4; ++k) {
         if(this.exposed[k]) {
            ++n;
         }
      }

      return n;
   }

   /**
    * Kongs of the given kind in the winner's sets: 1 melded, 2 concealed.
    */
   private int kongs(int kind) {
      this.read();
      int n = 0;

      for(int k = 0; k < 4; ++k) {
         if(this.kong[k] == kind) {
            ++n;
         }
      }

      return n;
   }

   /**
    * Three of `lows` (ascending) in one suit, each `step` above the last, for step 1 or 2 when
    * step is 0.
    */
   private static boolean shifted(int[] lows, int count, int step) {
      for(int a = 0; a < lows.length; ++a) {
         for(int d = step == 0 ? 1 : step; d <= (step == 0 ? 2 : step); ++d) {
            int found = 1;

            while(found < count && isSuited(lows[a]) && contains(lows, lows[a] + d * found) && (lows[a] + d * found) / 10 == lows[a] / 10) {
               ++found;
            }

            if(found == count) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * `lows` holds one tile of the same rank in each of three suits, the second one rank above
    * the first and the third `step` ranks above it in turn (step 0: the same rank).
    */
   private static boolean mixed(int[] lows, int step) {
      for(int a = 0; a < 3; ++a) {
         for(int b = 0; b < 3; ++b) {
            int c = 3 - a - b;
            if(a != b && c >= 0 && c <= 2 && c != a && c != b) {
               for(int r = 0; r <= 8; ++r) {
                  if(contains(lows, a * 10 + r) && contains(lows, b * 10 + r + step) && contains(lows, c * 10 + r + 2 * step) && r + 2 * step <= 8) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Pairs of chows in `lows` (ascending) that match, each chow used once: same tile when
    * `sameSuit`, else the same rank in two suits.
    */
   private static int chowPairs(int[] lows, boolean sameSuit) {
      boolean[] used = new boolean[lows.length];
      int n = 0;

      for(int i = 0; i < lows.length; ++i) {
         for(int j = i + 1; j < lows.length && !used[i]; ++j) {
            if(!used[j] && (sameSuit ? lows[i] == lows[j] : lows[i] != lows[j] && lows[i] % 10 == lows[j] % 10)) {
               used[i] = true;
               used[j] = true;
               ++n;
            }
         }
      }

      return n;
   }

   /**
    * The winning seat's 14 concealed tiles, ascending.
    */
   private int[] concealedTiles(int seat) {
      int[] tiles = new int[14];

      for(int i = 0; i < 14; ++i) {
         tiles[i] = this.game.hands[i][seat];
      }

      sort(tiles);
      return tiles;
   }

   /**
    * A hand with no melds of 14 different tiles, honours and suit tiles, each suit keeping to one
    * of the rank groups 1-4-7, 2-5-8, 3-6-9, and no two suits sharing a group.
    */
   public final boolean checkSpecialHand(int seat) {
      if(this.game.handSizes[seat] > 0) {
         return false;
      }

      int[] tiles = this.concealedTiles(seat);
      int[] group = new int[] {-1, -1, -1};

      for(int i = 0; i < 14; ++i) {
         int t = tiles[i];
         if(t < 0 || t > 36 || i > 0 && t == tiles[i - 1]) {
            return false;
         }

         if(isSuited(t)) {
            int g = t % 10 % 3;
            if(group[t / 10] == -1) {
               for(int s = 0; s < 3; ++s) {
                  if(group[s] == g) {
                     return false;
                  }
               }

               group[t / 10] = g;
            } else if(group[t / 10] != g) {
               return false;
            }
         }
      }

      this.game.isScattered = true;
      return true;
   }

   public final boolean isConsecutiveSevenPairs() {
      int[] tiles = this.concealedTiles(this.game.winnerSeat);

      // Pairs, each one above the last.
      for(int i = 1; i < 14; ++i) {
         if(tiles[i] != tiles[i - 1] + (i % 2 == 0 ? 1 : 0)) {
            return false;
         }
      }

      return this.fan(6, isSuited(tiles[0]), new int[] {22, 62, 75, 76, 79});
   }

   public final boolean isSevenStarsNoLink() {
      int[] tiles = this.concealedTiles(this.game.winnerSeat);
      return this.fan(20, tiles[7] == 30 && tiles[13] == 36, new int[] {51, 56, 62, 79});
   }

   public final boolean isBigFourWinds() {
      return this.fan(1, this.pungsIn(30, 33) == 4, new int[] {38, 48, 73});
   }

   public final boolean isBigThreeDragons() {
      return this.fan(2, this.pungsIn(34, 36) == 3, new int[] {54, 59});
   }

   public final boolean isAllGreen() {
      return this.fan(3, this.onlyTiles(new int[] {11, 12, 13, 15, 17, 35}), new int[] {49});
   }

   public final boolean isNineGates() {
      this.read();
      int suit = this.pair / 10;
      boolean holds = this.game.handSizes[this.winner] == 0 && suit < 3 && this.onlyRanks(0, 8) && this.kinds() == 1 << suit;

      for(int r = 0; r <= 8 && holds; ++r) {
         holds = this.counts[suit * 10 + r] >= (r == 0 || r == 8 ? 3 : 1);
      }

      return this.fan(4, holds, new int[] {22, 62, 73, 75, 76});
   }

   /**
    * Kongs among the seat's melds, concealed (-1 first) or melded (-10 in the middle).
    */
   private int kongsOf(int seat) {
      int n = 0;

      for(int i = 0; i + 2 < this.game.handSizes[seat]; i += 3) {
         if(this.game.hands[i][seat] == -1 || this.game.hands[i + 1][seat] == -10) {
            ++n;
         }
      }

      return n;
   }

   public final boolean isFourKongs(int seat) {
      return this.fan(5, this.kongsOf(seat) == 4, new int[] {17, 48, 53, 57, 67, 74, 79});
   }

   public final boolean isThreeKongs(int seat) {
      return this.fan(17, this.kongsOf(seat) == 3, new int[] {53, 57, 67, 74});
   }

   public final boolean isAllTerminals() {
      return this.fan(8, this.onlyTiles(new int[] {0, 8, 10, 18, 20, 28}), new int[] {18, 48, 55, 65, 73, 76});
   }

   public final boolean isLittleFourWinds() {
      return this.fan(9, this.pungsIn(30, 33) == 3 && this.pair >= 30 && this.pair <= 33, new int[] {38, 73});
   }

   public final boolean isLittleThreeDragons() {
      return this.fan(10, this.pungsIn(34, 36) == 2 && this.pair >= 34, new int[] {54, 59});
   }

   public final boolean isAllHonors() {
      return this.fan(11, (this.kinds() & 7) == 0, new int[] {18, 48, 55, 73});
   }

   public final boolean isFourConcealedPungs() {
      return this.fan(12, this.concealedPungs() == 4, new int[] {33, 48, 62, 66});
   }

   public final boolean isPureTerminalChows() {
      int[] lows = this.sets(true);
      boolean holds = lows.length == 4 && lows[0] == lows[1] && lows[2] == lows[3] && lows[0] % 10 == 0 && lows[2] == lows[0] + 6 && this.pair == lows[0] + 4;
      return this.fan(13, holds, new int[] {22, 63, 69, 72, 75, 76});
   }

   public final boolean isQuadrupleChow() {
      int[] lows = this.sets(true);
      return this.fan(14, lows.length == 4 && lows[0] == lows[3], new int[] {23, 24, 64, 69});
   }

   public final boolean isPureTripleChow() {
      int[] lows = this.sets(true);
      boolean holds = lows.length >= 3 && (lows[0] == lows[2] || lows[lows.length - 1] == lows[lows.length - 3]);
      return this.fan(23, holds, new int[] {24, 69});
   }

   public final boolean isFourPureShiftedPungs() {
      return this.fan(15, shifted(this.sets(false), 4, 1), new int[] {23, 24, 48});
   }

   public final boolean isPureShiftedPungs() {
      return this.fan(24, shifted(this.sets(false), 3, 1), new int[] {23});
   }

   public final boolean isFourPureShiftedChows() {
      return this.fan(16, shifted(this.sets(true), 4, 0), new int[] {30, 71, 72});
   }

   public final boolean isPureShiftedChows() {
      return this.fan(30, shifted(this.sets(true), 3, 0), null);
   }

   public final boolean isAllTerminalsAndHonors() {
      this.read();
      boolean holds = true;

      for(int t = 0; t < 37; ++t) {
         holds &= this.counts[t] == 0 || isTerminalOrHonor(t);
      }

      return this.fan(18, holds, new int[] {48, 55, 73});
   }

   public final boolean isAllEvenPungs() {
      return this.fan(21, this.sets(true).length == 0 && this.onlyTiles(new int[] {1, 3, 5, 7, 11, 13, 15, 17, 21, 23, 25, 27}), new int[] {48, 68, 76});
   }

   public final boolean isFullFlush() {
      int kinds = this.kinds();
      return this.fan(22, kinds == 1 || kinds == 2 || kinds == 4, new int[] {49, 75, 76});
   }

   public final boolean isHalfFlush() {
      int suits = this.kinds() & 7;
      return this.fan(49, (suits == 1 || suits == 2 || suits == 4) && this.kinds() > 7, null);
   }

   public final boolean isUpperTiles() {
      return this.fan(25, this.onlyRanks(6, 8), new int[] {36, 76});
   }

   public final boolean isMiddleTiles() {
      return this.fan(26, this.onlyRanks(3, 5), new int[] {68, 76});
   }

   public final boolean isLowerTiles() {
      return this.fan(27, this.onlyRanks(0, 2), new int[] {37, 76});
   }

   public final boolean isUpperFour() {
      return this.fan(36, this.onlyRanks(5, 8), new int[] {76});
   }

   public final boolean isLowerFour() {
      return this.fan(37, this.onlyRanks(0, 3), new int[] {76});
   }

   public final boolean isPureStraight() {
      int[] lows = this.sets(true);
      boolean holds = false;

      for(int s = 0; s < 30; s += 10) {
         holds |= contains(lows, s) && contains(lows, s + 3) && contains(lows, s + 6);
      }

      return this.fan(28, holds, new int[] {71, 72});
   }

   /**
    * 123, 456 and 789 in three different suits.
    */
   public final boolean isKnittedStraight() {
      int[] lows = this.sets(true);
      boolean holds = false;

      for(int a = 0; a < 3; ++a) {
         for(int b = 0; b < 3; ++b) {
            int c = 3 - a - b;
            holds |= a != b && c != a && c != b && contains(lows, a * 10) && contains(lows, b * 10 + 3) && contains(lows, c * 10 + 6);
         }
      }

      return this.fan(39, holds, null);
   }

   public final boolean isThreeSuitedTerminalChows() {
      int[] lows = this.sets(true);
      boolean holds = false;

      for(int c = 0; c < 3; ++c) {
         int a = c == 0 ? 1 : 0;
         int b = 3 - a - c;
         holds |= this.pair == c * 10 + 4 && contains(lows, a * 10) && contains(lows, a * 10 + 6) && contains(lows, b * 10) && contains(lows, b * 10 + 6);
      }

      return this.fan(29, holds, new int[] {63, 70, 72, 76});
   }

   public final boolean isAllFives() {
      this.read();
      boolean holds = isSuited(this.pair) && this.pair % 10 == 4;

      for(int k = 0; k < 4; ++k) {
         int rank = this.setTile[k] % 10;
         holds &= isSuited(this.setTile[k]) && (this.chow[k] ? rank >= 2 && rank <= 4 : rank == 4);
      }

      return this.fan(31, holds, new int[] {68, 76});
   }

   /**
    * The most pungs of one rank in different suits.
    */
   private int sameRankPungs() {
      int[] pungs = this.sets(false);
      int most = 0;

      for(int r = 0; r <= 8; ++r) {
         int n = 0;

         for(int s = 0; s < 3; ++s) {
            if(contains(pungs, s * 10 + r)) {
               ++n;
            }
         }

         most = n > most ? n : most;
      }

      return most;
   }

   public final boolean isTriplePung() {
      return this.fan(32, this.sameRankPungs() == 3, new int[] {65});
   }

   public final boolean isDoublePung() {
      return this.fan(65, this.sameRankPungs() == 2, null);
   }

   public final boolean isThreeConcealedPungs() {
      return this.fan(33, this.concealedPungs() == 3, new int[] {66});
   }

   public final boolean isTwoConcealedPungs() {
      return this.fan(66, this.concealedPungs() == 2, null);
   }

   public final boolean isBigThreeWinds() {
      return this.fan(38, this.pungsIn(30, 33) == 3, new int[] {73});
   }

   public final boolean isReversibleTiles() {
      return this.fan(40, this.onlyTiles(new int[] {20, 21, 22, 23, 24, 27, 28, 11, 13, 14, 15, 17, 18, 36}), new int[] {75});
   }

   public final boolean isMixedTripleChow() {
      return this.fan(41, mixed(this.sets(true), 0), new int[] {70});
   }

   public final boolean isMixedShiftedChows() {
      return this.fan(50, mixed(this.sets(true), 1), null);
   }

   public final boolean isMixedShiftedPungs() {
      return this.fan(42, mixed(this.sets(false), 1), null);
   }

   /**
    * True when no other fan of the list, nor self-drawn, scores. The others are tried in
    * scoreHand's order on a copy of fanAllowed, which is then put back.
    */
   public final boolean isChickenHand() {
      if(!this.game.fanAllowed[43]) {
         return false;
      }

      boolean[] saved = new boolean[this.game.fanAllowed.length];
      System.arraycopy(this.game.fanAllowed, 0, saved, 0, saved.length);
      int seat = this.game.winnerSeat;
      boolean other = this.isBigFourWinds() || this.isBigThreeDragons() || this.isAllGreen() || this.isNineGates() || this.isFourKongs(seat)
            || this.isAllTerminals() || this.isLittleFourWinds() || this.isLittleThreeDragons() || this.isAllHonors() || this.isFourConcealedPungs()
            || this.isPureTerminalChows() || this.isQuadrupleChow() || this.isFourPureShiftedPungs() || this.isFourPureShiftedChows()
            || this.isThreeKongs(seat) || this.isAllTerminalsAndHonors() || this.isAllEvenPungs() || this.isFullFlush() || this.isPureTripleChow()
            || this.isPureShiftedPungs() || this.isUpperTiles() || this.isMiddleTiles() || this.isLowerTiles() || this.isPureStraight()
            || this.isThreeSuitedTerminalChows() || this.isPureShiftedChows() || this.isAllFives() || this.isTriplePung()
            || this.isThreeConcealedPungs() || this.isUpperFour() || this.isLowerFour() || this.isBigThreeWinds() || this.isKnittedStraight()
            || this.isReversibleTiles() || this.isMixedTripleChow() || this.isMixedShiftedPungs() || this.isLastTileDraw() || this.isRobbingKong()
            || this.isAllPungs() || this.isHalfFlush() || this.isMixedShiftedChows() || this.isAllTypes() || this.isMeldedHand()
            || this.isTwoConcealedKongs() || this.isTwoDragonPungs() || this.isOutsideHand() || this.isFullyConcealed() || this.isTwoMeldedKongs()
            || this.isLastTile() || this.isDragonPung() || this.isConcealedHand() || this.isAllChows() || this.isTileHog() || this.isDoublePung()
            || this.isTwoConcealedPungs() || this.isConcealedKong() || this.isAllSimples() || this.pureDoubleChowFan() > 0
            || this.mixedDoubleChowFan() != 0 || this.isShortStraight() || this.twoTerminalChowsFan() > 0 || this.terminalPungFan() > 0
            || this.meldedKongCount() != 0 || this.isOneVoidedSuit() || this.isNoHonors() || this.isClosedWait() || this.isSingleWait()
            || this.game.selfDrawn && this.game.fanAllowed[80];
      System.arraycopy(saved, 0, this.game.fanAllowed, 0, saved.length);
      return !other;
   }

   /**
    * Self-drawn on the last tile the wall gives: the wall is down to the ten it keeps, or the
    * winner's discard would fill its pile to the 28 that ends the round.
    */
   public final boolean isLastTileDraw() {
      MahjongGame g = this.game;
      return this.fan(44, g.selfDrawn && (g.tileWall[0] <= 10 || g.discards[0][g.winnerSeat] >= 27), new int[] {80});
   }

   /**
    * Won on a discard whose tile completes the other seat's melded kong.
    */
   public final boolean isRobbingKong() {
      this.read();
      int other = 1 - this.winner;
      int kongAt = this.game.findInRange(other, -10, 0, this.game.handSizes[other] - 1);
      return this.fan(47, !this.game.selfDrawn && kongAt > 0 && this.game.hands[kongAt - 1][other] == this.winningTile, new int[] {58});
   }

   public final boolean isAllPungs() {
      return this.fan(48, this.sets(false).length == 4, null);
   }

   public final boolean isAllChows() {
      return this.fan(63, this.sets(true).length == 4 && isSuited(this.pair), new int[] {76});
   }

   public final boolean isAllTypes() {
      return this.fan(51, this.kinds() == 31, null);
   }

   public final boolean isMeldedHand() {
      return this.fan(52, !this.game.selfDrawn && this.exposedSets() == 4, new int[] {79});
   }

   public final boolean isTwoConcealedKongs() {
      return this.fan(53, this.kongs(2) == 2, new int[] {66, 67});
   }

   public final boolean isTwoMeldedKongs() {
      return this.fan(57, this.kongs(1) == 2, new int[] {74});
   }

   public final boolean isConcealedKong() {
      return this.fan(67, this.kongs(2) == 1, null);
   }

   /**
    * Melded kongs, one fan each.
    */
   public final int meldedKongCount() {
      return this.game.fanAllowed[74] ? this.kongs(1) : 0;
   }

   public final boolean isTwoDragonPungs() {
      return this.fan(54, this.pungsIn(34, 36) == 2, new int[] {59});
   }

   public final boolean isDragonPung() {
      return this.fan(59, this.pungsIn(34, 36) > 0, null);
   }

   public final boolean isOutsideHand() {
      this.read();
      boolean holds = isTerminalOrHonor(this.pair);

      for(int k = 0; k < 4; ++k) {
         holds &= this.chow[k] ? this.setTile[k] % 10 == 0 || this.setTile[k] % 10 == 6 : isTerminalOrHonor(this.setTile[k]);
      }

      return this.fan(55, holds, null);
   }

   public final boolean isFullyConcealed() {
      return this.fan(56, this.game.selfDrawn && this.exposedSets() == 0, new int[] {62, 80});
   }

   public final boolean isConcealedHand() {
      return this.fan(62, !this.game.selfDrawn && this.exposedSets() == 0, null);
   }

   /**
    * The other three copies of the winning tile are in sight: in the discard piles or in melds.
    * A melded kong shows four copies and a concealed one its middle tile.
    */
   public final boolean isLastTile() {
      this.read();
      MahjongGame g = this.game;
      int seen = g.selfDrawn ? 0 : -1;

      for(int seat = 0; seat < 2; ++seat) {
         for(int i = 1; i <= g.discards[0][seat]; ++i) {
            if(g.discards[i][seat] == this.winningTile) {
               ++seen;
            }
         }

         for(int i = 0; i < g.handSizes[seat]; ++i) {
            if(g.hands[i][seat] == this.winningTile) {
               ++seen;
            } else if(g.hands[i][seat] == -10 && g.hands[i - 1][seat] == this.winningTile) {
               seen += 2;
            }
         }
      }

      return this.fan(58, seen >= 3, null);
   }

   public final boolean isTileHog() {
      this.read();
      boolean holds = false;

      for(int t = 0; t < 37; ++t) {
         if(this.counts[t] == 4) {
            holds = true;

            for(int k = 0; k < 4; ++k) {
               holds &= this.chow[k] || this.kong[k] == 0 || this.setTile[k] != t;
            }
         }
      }

      return this.fan(64, holds, null);
   }

   public final boolean isAllSimples() {
      return this.fan(68, this.onlyRanks(1, 7), new int[] {76});
   }

   public final boolean isNoHonors() {
      return this.fan(76, this.kinds() < 8, null);
   }

   public final boolean isOneVoidedSuit() {
      int suits = this.kinds() & 7;
      return this.fan(75, suits == 3 || suits == 5 || suits == 6, null);
   }

   public final int pureDoubleChowFan() {
      return this.game.fanAllowed[69] ? chowPairs(this.sets(true), true) : 0;
   }

   public final int mixedDoubleChowFan() {
      return this.game.fanAllowed[70] ? chowPairs(this.sets(true), false) : 0;
   }

   public final boolean isShortStraight() {
      int[] lows = this.sets(true);
      boolean holds = false;

      for(int i = 0; i < lows.length; ++i) {
         holds |= lows[i] % 10 <= 3 && contains(lows, lows[i] + 3);
      }

      return this.fan(71, holds, null);
   }

   /**
    * 123 and 789 of one suit, one fan for each such couple.
    */
   public final int twoTerminalChowsFan() {
      int[] lows = this.sets(true);
      int n = 0;

      for(int s = 0; s < 30; s += 10) {
         int low = 0;
         int high = 0;

         for(int i = 0; i < lows.length; ++i) {
            low += lows[i] == s ? 1 : 0;
            high += lows[i] == s + 6 ? 1 : 0;
         }

         n += low < high ? low : high;
      }

      return this.game.fanAllowed[72] ? n : 0;
   }

   /**
    * Pungs of 1s, 9s or winds, one fan each.
    */
   public final int terminalPungFan() {
      int[] pungs = this.sets(false);
      int n = 0;

      for(int i = 0; i < pungs.length; ++i) {
         n += pungs[i] <= 33 && isTerminalOrHonor(pungs[i]) ? 1 : 0;
      }

      return this.game.fanAllowed[73] ? n : 0;
   }

   /**
    * Won on the middle tile of a concealed chow, the tile not being the pair's.
    */
   public final boolean isClosedWait() {
      this.read();
      boolean holds = false;

      for(int k = 0; k < 4; ++k) {
         holds |= this.chow[k] && !this.exposed[k] && this.setTile[k] + 1 == this.winningTile;
      }

      return this.fan(78, holds && this.pair != this.winningTile, null);
   }

   /**
    * Won on the pair's tile, the tile standing in no concealed set.
    */
   public final boolean isSingleWait() {
      this.read();
      boolean holds = this.pair == this.winningTile;

      for(int k = 0; k < 4; ++k) {
         holds &= this.exposed[k] || this.winningTile - this.setTile[k] < 0 || this.winningTile - this.setTile[k] > (this.chow[k] ? 2 : 0);
      }

      return this.fan(79, holds, null);
   }
}

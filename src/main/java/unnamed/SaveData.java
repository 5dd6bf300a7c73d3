/*
 * Keeps the player's progress as seven static ints serialised into record 1 of one record store.
 * Callers open the store, then load or save, then close; load and save only work between those
 * calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress in the record store "SaveData". A new player starts with 2000 points, what
 * one purchase credits, and with the first challenger.
 */
public final class SaveData {
   public static int sumScore = 2000;
   public static int bestScore = 0;
   public static int challenger = 1;
   public static int dealCount = 0;
   public static int viewCount = 0;
   public static int monthViews = 0;
   public static int resetMonth = 0;
   /**
    * Null until open() succeeds and again after close(). Load or save on a null store throws
    * inside its try and is only logged.
    */
   private static RecordStore store;

   public static void open() {
      try {
         store = RecordStore.openRecordStore("SaveData", true);
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("SaveData open: ").append(ex).toString());
      }
   }

   /**
    * Reads the saved record. With none yet, the current values stay.
    */
   public static void load() {
      try {
         if(store.getNumRecords() > 0) {
            // The record is read back in exactly the order save writes it: seven ints in 28 bytes.
            // Reordering either side shifts every field.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            sumScore = in.readInt();
            bestScore = in.readInt();
            challenger = in.readInt();
            dealCount = in.readInt();
            viewCount = in.readInt();
            monthViews = in.readInt();
            resetMonth = in.readInt();
         }
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("SaveData load: ").append(ex).toString());
      }
   }

   public static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(sumScore);
         out.writeInt(bestScore);
         out.writeInt(challenger);
         out.writeInt(dealCount);
         out.writeInt(viewCount);
         out.writeInt(monthViews);
         out.writeInt(resetMonth);
         // RecordUtil.write adds record 1 the first time and overwrites it after that, so save
         // keeps the store at one record.
         RecordUtil.write(store, bytes.toByteArray());
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("SaveData save: ").append(ex).toString());
      }
   }

   public static void close() {
      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception ignored) {
      }

      // Cleared even when closing throws, so the next open() makes a fresh handle.
      store = null;
   }
}

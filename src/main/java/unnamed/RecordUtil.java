package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Byte arrays kept in the record store of the same name, one record each.
 */
public final class RecordUtil {

   /**
    * The bytes saved under `name`, or null when there are none.
    */
   public static byte[] load(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);

         try {
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception ex) {
         return null;
      }
   }

   public static void save(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         write(store, data);
         store.closeRecordStore();
      } catch (Exception ex) {
         GameCore.logError(new StringBuffer("Cannot save ").append(name).append(": ").append(ex).toString());
      }
   }

   /**
    * Adds the store's one record the first time and overwrites it after that.
    */
   static void write(RecordStore store, byte[] data) throws Exception {
      if(store.getNumRecords() == 0) {
         store.addRecord(data, 0, data.length);
      } else {
         store.setRecord(1, data, 0, data.length);
      }
   }
}

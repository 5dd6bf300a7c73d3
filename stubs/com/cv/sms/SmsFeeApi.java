// Stand-in for the operator's SMS billing library (com.cv.sms), which no registry serves.
// It sends nothing and always answers unpaid: every payment request fails.
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

public abstract class SmsFeeApi extends MIDlet {

   /**
    * Asks to charge purchase `index` of application `appId` by SMS. This stand-in takes about a
    * second, as a send would, and then refuses.
    */
   public void a(String appId, int index) throws SmsFeeApi$3 {
      try {
         Thread.sleep(1000L);
      } catch (InterruptedException ignored) {
      }

      throw new SmsFeeApi$3();
   }
}

// Stand-in for the operator's SMS billing library (com.cv.sms): the failure that a payment
// request throws.
package com.cv.sms;

public class SmsFeeApi$3 extends Exception {
}

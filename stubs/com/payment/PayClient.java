/*
 * Stand-in for the billing service, which cannot be had here. It answers unpaid; only a test's own
 * call to setAnswerPaid(true) makes it answer paid.
 */
package com.payment;

import android.app.Activity;

public class PayClient {
    private static boolean answerPaid;

    public interface PayCallback {
        void onResult(boolean paid);
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Asks the user to pay the order; the answer comes on the caller's thread. */
    public static void pay(Activity activity, String orderNumber, int price, PayCallback callback) {
        callback.onResult(answerPaid);
    }
}

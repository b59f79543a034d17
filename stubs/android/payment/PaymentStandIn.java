/*
 * Stand-in for the payment SDK and payment service that MyWXPayActivity would call; no registry
 * serves them and no payment is ever made. It answers "not paid" unless a test itself called
 * setPaidForTest(true).
 */
package payment;

import android.app.Activity;

public class PaymentStandIn {

	public interface Callback {
		void onResult(boolean paid);
	}

	private static boolean paidForTest;

	/** For tests only: makes the following pay calls answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Answers at once through cb: unpaid, unless a test set otherwise. */
	public static void pay(Activity activity, String orderNumber, int amountFen, Callback cb) {
		cb.onResult(paidForTest);
	}
}

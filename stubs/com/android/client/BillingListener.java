// Stands in for the maker's SDK billing listener; callers subclass it.
package com.android.client;

public class BillingListener {

    /** A purchase of billId went through. */
    public void onPurchased(int billId) {
    }
}

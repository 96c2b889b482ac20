// Stands in for the maker's SDK billing listener; callers subclass it with no members.
package com.android.client;

public class BillingListener {
}

// Stands in for the maker's SDK analytics listener; callers subclass it with no members.
package com.android.client;

public class AnalyticsListener {
}

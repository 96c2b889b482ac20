package com.elravan.gallerylock.tool.e;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void aWrongRedemptionCodeIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AccountUtils.hasMatchingAccount(context, "user@example.com"));
        // Even with this account present, passing its exact name returns false, so the match rule
        // is not plain equality with an account name.
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
        assertFalse(AccountUtils.hasMatchingAccount(context, "user@example.com"));
        assertFalse(AccountUtils.hasMatchingAccount(context, "user"));
        assertFalse(AccountUtils.hasMatchingAccount(context, "WRONG-CODE"));
    }
}

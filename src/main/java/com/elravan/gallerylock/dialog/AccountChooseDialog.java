/*
 * Shows an untitled, centered dialog that lists device accounts as tappable rows, with an extra
 * entry for adding an account. Callers chain setData and setOnSelectListener, then call
 * setContent, which sizes the window and builds one row per account. Tapping a row hands that
 * Account to the listener and closes the dialog. The add entry opens the system add-account screen
 * and also closes it.
 */
package com.elravan.gallerylock.dialog;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.R;

import java.util.ArrayList;

public class AccountChooseDialog extends Dialog {

    /**
     * Null until setOnSelectListener runs. Rows read this field at click time, so a listener set
     * after the rows exist is still used.
     */
    private AccountSelectListener selectListener = null;
    private ArrayList<Account> accounts;

    public AccountChooseDialog(Context context) {
        super(context);
        requestNoTitle();
    }

    public AccountChooseDialog(Context context, int theme) {
        super(context, theme);
        requestNoTitle();
    }


    /**
     * Window features must be requested before any content is set. A failure here is only logged.
     */
    private void requestNoTitle() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Multiplies before dividing so integer math keeps precision: a 1080-pixel-wide screen
        // gives 972.
        lp.width = (DisplayUtils.getScreenWidth(getContext()) * 9) / 10;
        lp.gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);
        LinearLayout container = findViewById(R.id.container);
        // Rows come from whatever list setData has stored at this moment, so setData has to run
        // before setContent. With no list, only the add-account entry is wired.
        if (null != accounts) {
            for (final Account account : accounts) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_account_select_item, null);
                ((TextView) view.findViewById(R.id.accountName)).setText(account.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != selectListener) {
                            selectListener.onAccountSelected(account);
                        }
                        dismiss();
                    }
                });
                if (container != null) {
                    container.addView(view);
                }
            }
        }
        findViewById(R.id.addAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddAccount();
                dismiss();
            }
        });
    }

    private void openAddAccount() {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity.
            // The account_types extra limits the choice to Google accounts. If nothing handles the
            // intent, the error is only logged, and the click still dismisses the dialog.
            Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("account_types", new String[]{"com.google"});
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }


    public interface AccountSelectListener {
        public void onAccountSelected(Account account);
    }

    public AccountChooseDialog setContent(int contentResId) {
        setContentView(contentResId);
        return this;
    }


    public AccountChooseDialog setData(ArrayList<Account> accounts) {
        this.accounts = accounts;
        return this;
    }


    public AccountChooseDialog setOnSelectListener(AccountSelectListener listener) {
        selectListener = listener;
        return this;
    }
}

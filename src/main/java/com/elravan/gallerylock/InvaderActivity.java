/*
 * Lists the photos in the "invaders" folder under the storage path, with an on/off switch saved
 * under the "invader" preference. Thumbnails open a full-screen pager preview, and single photos
 * or all photos can be deleted. For unpaid users a 7-day trial is counted from "invaderTryTime".
 * Outside that window the switch is forced off, and tapping it shows a PayDialog that leads to
 * AdvancedActivity. The invaders list feeds both the list adapter and the pager adapter, so each
 * delete removes the entry from the list and from disk before the adapters are refreshed.
 */
package com.elravan.gallerylock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.client.Analytics;
import com.elravan.gallerylock.adapter.InvaderAdapter;
import com.elravan.gallerylock.adapter.PreviewPagerAdapter2;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.dialog.PayDialog;
import com.elravan.gallerylock.model.DatedPath;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentLinearLayoutManager;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class InvaderActivity extends BaseActivity implements View.OnClickListener,InvaderAdapter.InvaderActionListener {
    private InvaderAdapter listAdapter;
    private RecyclerView recyclerView;
    private TextView noInvaderText, numText, switchStateText, tryTipText;
    private LinearLayout deleteAllLayout, tryTipLayout;
    private ImageView switchKeyImage,deleteItemImage;
    private PreviewPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;
    /**
     * Stays null until the switch is on and the files are loaded; it is the list that backs the
     * thumbnails and the preview pager.
     */
    private ArrayList<DatedPath> invaders = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invader);
        App.getInstance().registerActivity(this);
        Analytics.trackEvent("入侵者页", "页面展示", "", 1);
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paid users never see the trial tip. Otherwise the remaining days are shown, and any
        // value outside the trial window is displayed as 0.
        if( PayHelper.isPaid(this)){
            if (tryTipLayout!=null){
                tryTipLayout.setVisibility(View.GONE);
            }
        }else {
            int day = getTryOutDay(this);
            if(getIsInTryTime(day)) {
                day = 0;
            }

            if (tryTipText!=null) {
                String tip = getString(R.string.tryTip,day);
                tryTipText.setText(tip);
            }
        }
    }

    /**
     * Returns 7 minus the days elapsed since "invaderTryTime". For example, a start 3 days ago
     * gives 4, and a start 10 days ago gives -3.
     */
    public int getTryOutDay(Context context) {
        int tryTime = 7;
        long time = (long) AppUtils.getSharedValue(context, "invaderTryTime", -1L);
        if (time == -1) {
            AppUtils.saveSharedValue(context, "invaderTryTime", System.currentTimeMillis());
        }
        long day =  AppUtils.daysSince(time);
        return (int) (tryTime - day);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * The "TAG" extra makes AdvancedActivity close itself once a feature is opened from it.
     */
    public void onTip(View v) {
        startActivity(new Intent(this, AdvancedActivity.class).putExtra("TAG", "tag"));
    }



    @Override
    protected void initViews() {
        noInvaderText = find(R.id.noInvader);
        deleteAllLayout = find(R.id.layoutDeleteAll);
        switchStateText = find(R.id.invaderSwitchState);
        switchKeyImage = find(R.id.invaderSwitchKey);
        recyclerView = find(R.id.recycleView);
        viewPager = find(R.id.viewPager);
        numText = find(R.id.numOfInvader);
        tryTipLayout = find(R.id.layoutTryTip);
        tryTipText = find(R.id.tryTipText);
        deleteItemImage = find(R.id.deleteItem);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new InvaderAdapter(this);
        listAdapter.setListener(this);
        recyclerView.setAdapter(listAdapter);
        bindClickListeners();
        // The first load runs only after the adapter is attached, so the items have somewhere to
        // go.
        refreshInvaders();
    }

    private void bindClickListeners() {
        deleteAllLayout.setOnClickListener(this);
        switchKeyImage.setOnClickListener(this);
        deleteItemImage.setOnClickListener(this);
        noInvaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * For an unpaid user outside the trial window, the switch is shown as off and no files are
     * loaded, whatever the saved preference says. Otherwise the display follows the "invader"
     * preference.
     */
    private void refreshInvaders() {
        //试用结束
        if(!PayHelper.isPaid(this)) {
            int day = getTryOutDay(this);
            if (getIsInTryTime(day)) {
                setSwitchState(false);
                return;
            }
        }

        boolean on = (boolean) AppUtils.getSharedValue(this, "invader", false);
        if (on) {
            setSwitchState(true);
            invaders = loadInvaderFiles();
            numText.setText(String.format(getString(R.string.numInvaders),invaders.size()));
            // listAdapter is already set by initViews; the else branch only covers a call made
            // before that.
            if (listAdapter != null) {
                listAdapter.setItems(invaders);
            } else {
                listAdapter = new InvaderAdapter(this, invaders);
                recyclerView.setAdapter(listAdapter);
            }
        } else {
            setSwitchState(false);
        }
    }

    /**
     * Updates the views only; the preference is saved by the callers.
     */
    private void setSwitchState(boolean open) {
        if (open) {
            switchStateText.setText(R.string.opened);
            switchKeyImage.setImageResource(R.mipmap.slide_on);
            noInvaderText.setVisibility(View.GONE);
        } else {
            switchStateText.setText(R.string.closed);
            switchKeyImage.setImageResource(R.mipmap.slide_off);
            noInvaderText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open preview, and only a second one leaves the screen.
        if (viewPager.getVisibility()==View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            deleteItemImage.setVisibility(View.GONE);
            return;
        }
        // Every exit that is not just closing a preview sets PayHelper.trialExpired.
        PayHelper.trialExpired = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDeleteAll:
                confirmDeleteAll();
                break;
            case R.id.invaderSwitchKey:
                //试用结束时提示付费
                if( PayHelper.isPaid(this)){
                }else {
                    int day = getTryOutDay(this);
                    // Outside the trial window the switch does not toggle; the pay dialog is shown
                    // instead, and paying opens AdvancedActivity.
                    if(getIsInTryTime(day)){
                        PayDialog payDialog = new PayDialog(this);
                        payDialog.show().setListener(new PayDialog.Listener() {
                            @Override
                            public void onPay() {
                                onTip(null);
                            }
                        });
                        return;
                    }
                }
                // The toggle is based on the saved preference, not on what the switch currently
                // shows.
                boolean invaderOpen = (boolean) AppUtils.getSharedValue(this, "invader", false);

                if (invaderOpen) {//打开->关闭
                    AppUtils.saveSharedValue(this, "invader", false);
                    setSwitchState(false);
                    if (listAdapter != null) {
                        if (invaders != null) {
                            // The list is cleared in place because the same object backs the
                            // adapters, so they see it empty.
                            invaders.clear();
                        }
                        listAdapter.setItems(invaders);
                    }
                } else {//关闭->打开
                    AppUtils.saveSharedValue(this, "invader", true);
                    setSwitchState(true);
                    refreshInvaders();//加载files，填充列表
                }
                break;
            case R.id.deleteItem:
                confirmDeleteCurrent();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new pager adapter over the current list on each click and opens it at the clicked
     * item's index in invaders.
     */
    @Override
    public void onItemClick(int pos,DatedPath path) {
        pagerAdapter = new PreviewPagerAdapter2(this, invaders);
        viewPager.setAdapter(pagerAdapter);

        int newPos = invaders.indexOf(path);
        if(pos<0){
            newPos = 0;
        }
        viewPager.setCurrentItem(newPos);
        viewPager.setVisibility(View.VISIBLE);
        deleteItemImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemDelete(int position, DatedPath path) {
        // The entry is removed from the list before its file is deleted, and any exception is only
        // logged.
        try {
            invaders.remove(path);
            new File(path.path).delete();
            if(listAdapter!=null) {
                listAdapter.notifyItemRemoved(position);
            }
            if (invaders!=null){
                numText.setText(String.format(getString(R.string.numInvaders), invaders.size()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Collects only regular files, skipping subfolders, and wraps each one with its absolute path
     * and last-modified time. It returns an empty list, never null, when the folder is missing,
     * cannot be listed or is empty.
     */
    private ArrayList<DatedPath> loadInvaderFiles() {
        ArrayList<DatedPath> list = new ArrayList<>();
        String path = AppUtils.getStoragePath();
        // The storage path is joined by concatenation, so the folder sits directly under that root
        // string.
        path = path + "invaders";
        File dir = new File(path);
        if (!dir.exists()) {
            return list;
        }
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return list;
        }

        for (File file : files) {
            if (file.isFile()) {
                DatedPath datedPath = new DatedPath(file.getAbsolutePath(), file.lastModified());
                list.add(datedPath);
            }
        }

        // The order comes from DatedPath's natural ordering.
        Collections.sort(list);

        return list;
    }

    /**
     * 删除所有入侵者照片的确认对话框
     */
    private void confirmDeleteAll() {
        // Files are deleted only when the positive button is pressed; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.deleteTitle)
                .setMessage(R.string.deleteSubtitle)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                        R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllInvaders();
                            }
                        }).create().show();
    }

    /**
     * 删除当前预览面板上的照片（入侵者拍摄的照片）的确认对话框
     */
    private void confirmDeleteCurrent() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.deleteTitle)
                .setMessage(R.string.deleteSubtitle)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                        R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deleteCurrentInvader();
                            }
                        }).create().show();
    }

    /**
     * Takes the photo at the pager's current index, deletes it from the list and from disk, and
     * refreshes both adapters. The pager is hidden once no photos remain, and exceptions such as a
     * null list are logged.
     */
    private void deleteCurrentInvader() {
        try {
            DatedPath path = invaders.get(viewPager.getCurrentItem());
            if(path==null){
                return;
            }
            invaders.remove(path);
            new File(path.path).delete();
            if (listAdapter != null) {
                listAdapter.setItems(invaders);
            }
            if(pagerAdapter!=null){
                pagerAdapter.notifyDataSetChanged();
            }
            numText.setText(String.format(getString(R.string.numInvaders), invaders.size()));
            if(invaders==null||invaders.size()==0){
                viewPager.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns before showing the progress dialog when the list is null or empty.
     */
    private void deleteAllInvaders() {
        try {
            if(invaders==null||invaders.size()==0){
                return;
            }
            showProgressDialog("",getString(R.string.beingDelete));
            // The loop walks a copy, because removing items from invaders while iterating it would
            // throw ConcurrentModificationException.
            ArrayList<DatedPath> tmp = new ArrayList<>(invaders);
            for(DatedPath path:tmp){
                new File(path.path).delete();
                invaders.remove(path);
            }
            if (listAdapter != null) {
                listAdapter.setItems(invaders);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed and the count is set to 0 even when an IndexOutOfBoundsException
        // was caught in the loop.
        cancelProgressDialog();
        numText.setText(String.format(getString(R.string.numInvaders), 0));
    }

    /**
     * Returns true when the remaining days fall outside 0 to 7; callers treat true as the trial
     * being over. For example, 4 gives false and -1 gives true.
     */
    public boolean getIsInTryTime(int day){
        if(day > 7 || day < 0){
            return true;
        }

        return false;
    }


}

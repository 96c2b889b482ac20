/*
 * Decides whether to fill a container with a sign-in guide card. The decision uses the skipGuide
 * flag, the remaining-days value, a stored show counter, the stored account email, the paid flag
 * and a random draw. When the checks pass, addGuideCard inflates the card and wires its buttons.
 * The learn-more button calls openLearnMore, which starts sign-in through GoogleLoginUtil and
 * clears the container.
 */
package com.elravan.gallerylock.tool;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.tool.google.GoogleLoginUtil;
import com.elravan.gallerylock.util.AppUtils;

import java.util.Random;

public class GuideCardHelper {
    public static void showGuide(FragmentActivity activity, LinearLayout container) {
        int remainingDays;
        AppUtils.saveSharedValue(activity, "newFunction", false);
        if ((boolean) AppUtils.getSharedValue(activity, "newFunction", true)) {
            AppUtils.saveSharedValue(activity, "newFunction", false);
            return;
        }

        if (!PayHelper.skipGuide) {
            remainingDays = AppUtils.getRemainingDays(activity);
            // With 0 or 1 remaining days, no card is considered and the counter is left unchanged.
            if (remainingDays == 1 || remainingDays == 0) {
                return;
            }
            // The counter is read before it is incremented, so the first call sees 0.
            int guidePayCount = (int) AppUtils.getSharedValue(activity, "guidePay", 0);
            AppUtils.saveSharedValue(activity, "guidePay", guidePayCount + 1);
            // Only counts 0, 3, 6, ... 18 reach the card logic, which is seven of the first
            // nineteen calls. From the twentieth call on, the counter keeps rising but no card is
            // added.
            if (guidePayCount <= 18) {
                int times = 3;
                if (guidePayCount % times == 0) {
                    String email = (String) AppUtils.getSharedValue(activity, "accountEmail", null);
                    boolean hasEmail = !TextUtils.isEmpty(email);
                    boolean paid = PayHelper.isPaid(activity);
                    // chance runs from 0 to 9, so the chance <= 3 branch is taken on four values
                    // out of ten.
                    int chance = new Random().nextInt(10);


                    // A card is added only when no email is stored: either in this branch, or for
                    // the other six values when the user is also paid.
                    if (chance <= 3) {
                        if (hasEmail) {
                            if (paid) {
                                PayHelper.isPaid(activity);
                            }
                        } else {
                            addGuideCard(activity, R.string.guideGoogleTitle, R.string.guideGoogleSubTitle, R.mipmap.guide_google, container, 5);
                        }
                    } else if (paid) {
                        if (!hasEmail) {
                            addGuideCard(activity, R.string.guideGoogleTitle, R.string.guideGoogleSubTitle, R.mipmap.guide_google, container, 5);
                        } else {
                            PayHelper.isPaid(activity);
                        }
                    }
                } else {
                    PayHelper.isPaid(activity);

                }
            } else {
                PayHelper.isPaid(activity);

            }
        }
    }

    private static void addGuideCard(final FragmentActivity activity, int title, int message, int icon, final ViewGroup container, final int mode) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_card, null);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.subtitle)).setText(message);
            // Cancel only clears the container and leaves the stored counter as it is.
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (container != null) {
                        container.removeAllViews();
                    }
                }
            });
            view.findViewById(R.id.leanMore).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GuideCardHelper.openLearnMore(activity, container, mode);
                }
            });
            // Clearing first keeps at most one card in the container.
            container.removeAllViews();
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openLearnMore(FragmentActivity activity, ViewGroup container, int mode) {
        GoogleLoginUtil.getInstance().signIn(activity);
        if (container != null) {
            container.removeAllViews();
        }
    }
}

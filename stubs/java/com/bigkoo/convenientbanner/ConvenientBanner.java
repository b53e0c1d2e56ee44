/*
 * Makes every page up front and swaps one page view into a frame on a posted callback. Unlike the
 * library, which pages through a ViewPager that the user can also swipe, this stub offers no
 * swiping and no paging animation.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ConvenientBanner library (not served): shows one page a time, made by the holders from
 * the list, turns pages on its own until stopped, shows an indicator a page (focused on the current one)
 * and reports a click on a page with its position.
 */
public class ConvenientBanner<T> extends RelativeLayout implements Runnable {
    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT);

        final int rule;

        PageIndicatorAlign(int rule) {
            this.rule = rule;
        }
    }

    private final FrameLayout pageFrame;
    private final LinearLayout indicatorBar;
    private final List<View> pages = new ArrayList<>();
    private int[] indicatorIds;
    private int current;
    private long interval;
    private OnItemClickListener onItemClickListener;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageFrame = new FrameLayout(context);
        addView(pageFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorBar = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorBar, params);
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View page = holder.createView(getContext());
            holder.UpdateUI(getContext(), i, datas.get(i));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            pages.add(page);
        }
        showPage(0);
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds;
        for (View page : pages) {
            indicatorBar.addView(new ImageView(getContext()));
        }
        showPage(current);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicatorBar.getLayoutParams()).addRule(align.rule);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public void startTurning(long autoTurningTime) {
        interval = autoTurningTime;
        removeCallbacks(this);
        postDelayed(this, interval);
    }

    public void stopTurning() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!pages.isEmpty()) {
            showPage((current + 1) % pages.size());
        }
        postDelayed(this, interval);
    }

    private void showPage(int position) {
        current = position;
        pageFrame.removeAllViews();
        pageFrame.addView(pages.get(position));
        for (int i = 0; i < indicatorBar.getChildCount(); i++) {
            ((ImageView) indicatorBar.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }
}

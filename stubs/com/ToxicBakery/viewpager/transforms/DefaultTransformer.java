// Small replacement for ViewPagerTransforms' DefaultTransformer (its served builds take the old support
// ViewPager): an androidx PageTransformer that leaves each page where the pager places it.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0);
        page.setAlpha(1);
    }
}

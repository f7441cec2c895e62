// Stand-in for the Glide slider library's com.glide.slider.library.Tricks.ViewPagerEx (library not served):
// only its page-change listener interface is used.
package com.glide.slider.library.Tricks;

/**
 * Empty here; the library's ViewPagerEx is a pager view.
 */
public class ViewPagerEx {

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}

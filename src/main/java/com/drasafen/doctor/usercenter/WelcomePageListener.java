/*
 * Keeps the Welcome screen's page state in step with its ViewPager. On each page selection it
 * stores the index in welcome.currentPage, clears the old welcome.currentDot, selects the dot for
 * that page and records it as currentDot. Scroll callbacks do nothing.
 */
package com.drasafen.doctor.usercenter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class WelcomePageListener implements ViewPager.OnPageChangeListener {
    final Welcome welcome;
    final ImageView dotFirst;
    final ImageView dotSecond;
    final ImageView dotThird;

    WelcomePageListener(Welcome welcome, ImageView dotFirst, ImageView dotSecond, ImageView dotThird) {
        this.welcome = welcome;
        this.dotFirst = dotFirst;
        this.dotSecond = dotSecond;
        this.dotThird = dotThird;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Any position other than 1 or 2 selects the first dot; currentPage follows the selected
        // page.
        welcome.currentPage = position;
        switch (position) {
            case 1:
                // Clearing the previous dot before selecting the new one leaves one dot selected,
                // given currentDot was set before this listener was attached.
                welcome.currentDot.setSelected(false);
                dotSecond.setSelected(true);
                welcome.currentDot = dotSecond;
                break;
            case 2:
                welcome.currentDot.setSelected(false);
                dotThird.setSelected(true);
                welcome.currentDot = dotThird;
                break;
            default:
                welcome.currentDot.setSelected(false);
                dotFirst.setSelected(true);
                welcome.currentDot = dotFirst;
                break;
        }
    }
}

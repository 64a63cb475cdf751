/*
 * Relays banner page selections from a BigBannerViewPager to its BigBannerHolder. It reports the
 * page and the owner's row position to the owner's SizeListener, then moves the indicator. It
 * reads the owner's package-private fields directly.
 */
package com.bravano.vvportal.viewholder;

import com.bravano.vvportal.customview.bigbannerpager.BannerPageChangeListener;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerViewPager;

class BannerPageListener extends BannerPageChangeListener {

    final BigBannerHolder owner;

    public BannerPageListener(BigBannerHolder owner, BigBannerViewPager viewPager) {
        super(viewPager);
        this.owner = owner;
    }

    @Override
    public void onBannerSelected(int position) {
            owner.listener.onSizeChanged(position, owner.currentPosition);

            owner.indicator.setSelectedPosition(position);
    }
}

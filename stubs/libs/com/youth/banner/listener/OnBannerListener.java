// Stand-in for com.youth.banner (Banner library): called with the position of a tapped banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

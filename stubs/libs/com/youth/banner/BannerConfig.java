// Stand-in for com.youth.banner (Banner library): the indicator style constant the app passes to Banner.setBannerStyle.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}

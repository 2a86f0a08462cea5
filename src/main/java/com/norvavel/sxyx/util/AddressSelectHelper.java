/*
 * Wraps the region picker from com.norvavel.kjds.utils so callers get plain strings. newInstance
 * builds the inner picker for the activity, and select passes back the name of each region the
 * inner picker returns.
 */
package com.norvavel.sxyx.util;

import android.app.Activity;

/**
 * Province/city/district picker handing back names; the picking is done by
 * com.norvavel.kjds.utils.AddressSelectHelper.
 */
public class AddressSelectHelper {
    private final com.norvavel.kjds.utils.AddressSelectHelper helper;

    public interface OnSelectListener {
        void onSelect(String province, String city, String area);
    }

    public static AddressSelectHelper newInstance(Activity activity) {
        return new AddressSelectHelper(activity);
    }

    private AddressSelectHelper(Activity activity) {
        helper = com.norvavel.kjds.utils.AddressSelectHelper.newInstance(activity);
    }

    public void select(final OnSelectListener listener) {
        // Only the name field of each of the three region objects is read.
        helper.select((province, city, area) -> listener.onSelect(province.name, city.name, area.name));
    }
}

/*
 * Defines integer event codes 40 to 48 for app events such as login, payment results and
 * refreshes. It also defines an event type that carries one of these codes plus a payload through
 * the base event center.
 */
package com.norvavel.kjds.utils;

import com.norvavel.baselibrary.util.BaseEventCenter;

public final class KJDSEventCenter extends BaseEventCenter {

    public static final int KJDS_EVENT_LOGIN = 40;
    public static final int KJDS_EVENT_ADD_CARD = 41;
    public static final int KJDS_EVENT_REFRESH_MINE = 42;
    public static final int KJDS_EVENT_HAVE_ADDRESS = 43;
    public static final int KJDS_EVENT_PAY_SUCCESS = 44;
    public static final int KJDS_EVENT_PAY_FAIL = 45;
    public static final int KJDS_EVENT_REFRESH_ORDER = 46;
    public static final int KJDS_EVENT_REFRESH_EVALUTE_ORDER = 47;
    public static final int KJDS_EVENT_CARD_SIZE = 48;

    public KJDSEventCenter(int code,Object object) {
        super(code,object);
    }
}

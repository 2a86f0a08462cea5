// Stand-in for JPush's JPushInterface: push is not available in this build. Each call is logged and
// does nothing; no notification arrives and no tag or alias result is sent.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static boolean sDebug;

    private JPushInterface() {
    }

    private static void notAvailable(String call) {
        if (sDebug) {
            Log.d("JPushInterface", call + ": push is not available");
        }
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        Log.w("JPushInterface", "init: push is not available");
    }

    public static void resumePush(Context context) {
        notAvailable("resumePush");
    }

    public static void stopPush(Context context) {
        notAvailable("stopPush");
    }

    public static void clearAllNotifications(Context context) {
        notAvailable("clearAllNotifications");
    }

    /**
     * Callers that set an alias or tags with a sequence number get no answer at all here, whereas
     * JPush later reports each result, with the same sequence, to the app's JPushMessageReceiver.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        notAvailable("setAlias " + sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        notAvailable("deleteAlias " + sequence);
    }

    public static void getAlias(Context context, int sequence) {
        notAvailable("getAlias " + sequence);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        notAvailable("addTags " + sequence);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        notAvailable("setTags " + sequence);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        notAvailable("deleteTags " + sequence);
    }

    public static void getAllTags(Context context, int sequence) {
        notAvailable("getAllTags " + sequence);
    }

    public static void cleanTags(Context context, int sequence) {
        notAvailable("cleanTags " + sequence);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        notAvailable("checkTagBindState " + sequence);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        notAvailable("setMobileNumber " + sequence);
    }
}

/*
 * Keeps the device's JPush alias, tags and mobile number in step with the signed-in user, and
 * retries failed requests. Each request is stored in action_cache under a sequence number and then
 * sent to JPushInterface. The JPush result callbacks (the on*OperatorResult methods) look the
 * request up by that sequence. On success they drop it. On a retryable error they post it to
 * delayHandler, which resends it 60 seconds later under a new SEQUENCE value. getUserInterest
 * builds the tag set from the server's interest lists, and clear resets everything to the literal
 * "null" alias and tag.
 */
package com.norvavel.sxyx.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.bean.InterestResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class JPushHelper {
    private static final String TAG = "JPushHelper";
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;
    public static final int ACTION_GET = 5;
    public static final int ACTION_CHECK = 6;
    public static final int DELAY_SEND_ACTION = 1;
    public static final int DELAY_SET_MOBILE_NUMBER_ACTION = 2;
    /**
     * Shared retry counter. It is incremented before each use, so retries get 2, 3, … and never
     * the fixed sequences 0 and 1 that setAlias and setTag pass.
     */
    public static int SEQUENCE = 1;
    /**
     * Guards JPushInterface.init so it runs once per instance, while setAlias still runs on every
     * init call.
     */
    private boolean once = false;
    /**
     * Last interest tag set built by getUserInterest; it is only stored here, and JPush itself is
     * updated through setTag.
     */
    private HashSet<String> mTags;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that first
     * triggers getInstance. It receives the delayed messages posted by the two retry methods.
     */
    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_SEND_ACTION:
                    if (msg.obj != null && (msg.obj instanceof TagAliasInfo)) {
                        Log.i(TAG, "on delay time");
                        SEQUENCE++;
                        TagAliasInfo tagAliasInfo = (TagAliasInfo) msg.obj;
                        // The payload is cached under the new sequence so the result callback can
                        // find it. The entry under the failed sequence is not removed.
                        action_cache.put(SEQUENCE, tagAliasInfo);
                        handleAction(mContext, SEQUENCE, tagAliasInfo);
                    } else {
                        Log.w(TAG, "#unexcepted - msg obj was incorrect");
                    }
                    break;
                case DELAY_SET_MOBILE_NUMBER_ACTION:
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        Log.i(TAG, "retry set mobile number");
                        SEQUENCE++;
                        String mobileNumber = (String) msg.obj;
                        // Cached for symmetry only: onMobileNumberOperatorResult never reads the
                        // cache and takes the number from the JPushMessage instead.
                        action_cache.put(SEQUENCE, mobileNumber);
                        handleAction(mContext, SEQUENCE, mobileNumber);
                    } else {
                        Log.w(TAG, "#unexcepted - msg obj was incorrect");
                    }
                    break;
            }
        }
    };
    /**
     * Application context, read once when the singleton is constructed.
     */
    private Context mContext = AppApplication.getInstance();
    /**
     * Maps sequence to pending payload, either a TagAliasInfo or a mobile-number String. Success
     * callbacks remove entries, failures leave them in place.
     */
    private SparseArray<Object> action_cache = new SparseArray<>();

    private JPushHelper() {

    }

    /**
     * 调用JPush API
     */
    public void init() {
        // Later calls skip SDK setup but still fall through to setAlias below.
        if (!once) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(mContext);
            once = true;

        }
        // Reads the user id from UserInfoCache, so user info must already be loaded.
        setAlias();
    }

    public static JPushHelper getInstance() {
        return Holder.instance;
    }

    public void saveTag(HashSet<String> set) {
        mTags = set;
    }

    public HashSet<String> getTag() {
        return mTags;
    }

    /**
     * Always uses sequence 1. A second call before the first result arrives overwrites the cached
     * entry, so both results resolve to the newer payload.
     */
    public void setTag(HashSet<String> set) {
        TagAliasInfo tagAliasInfo = new TagAliasInfo();
        tagAliasInfo.action = ACTION_SET;
        tagAliasInfo.isAliasAction = false;
        tagAliasInfo.tags = set;
        JPushHelper.getInstance().handleAction(mContext, 1, tagAliasInfo);
    }

    /**
     * Always uses sequence 0 and sets the alias to the current user id.
     */
    public void setAlias() {
        TagAliasInfo tagAliasInfo = new TagAliasInfo();
        tagAliasInfo.action = ACTION_SET;
        tagAliasInfo.isAliasAction = true;
        tagAliasInfo.alias = UserInfoCache.getInstance().getUserInfo().userid;
        JPushHelper.getInstance().handleAction(mContext, 0, tagAliasInfo);
    }

    public Object get(int sequence) {
        return action_cache.get(sequence);
    }

    /**
     * Returns the entry that was stored, or null if none was.
     */
    public Object remove(int sequence) {
        Object removed = action_cache.get(sequence);
        action_cache.remove(sequence);
        return removed;
    }

    public void put(int sequence, Object tagAliasBean) {
        action_cache.put(sequence, tagAliasBean);
    }

    public void resumePush() {
        JPushInterface.resumePush(AppApplication.getInstance());
    }

    public void stopPush() {
        JPushInterface.stopPush(AppApplication.getInstance());
    }

    /**
     * Caches before calling JPush because the result arrives asynchronously in an
     * on*OperatorResult callback keyed by sequence. Unsupported action values are logged, send
     * nothing, yet stay cached.
     */
    public void handleAction(Context context, int sequence, TagAliasInfo tagAliasInfo) {
        if (tagAliasInfo == null) {
            Log.w(TAG, "TagAlias was null");
            return;
        }
        put(sequence, tagAliasInfo);
        // Alias requests support only SET, DELETE and GET; tag requests support all six action
        // constants.
        if (tagAliasInfo.isAliasAction) {
            switch (tagAliasInfo.action) {
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, tagAliasInfo.alias);
                    break;
                case ACTION_DELETE:
                    JPushInterface.deleteAlias(context, sequence);
                    break;
                case ACTION_GET:
                    JPushInterface.getAlias(context, sequence);
                    break;
                default:
                    Log.w(TAG, "unsupport alias action type");
                    break;
            }
        } else {
            switch (tagAliasInfo.action) {
                case ACTION_ADD:
                    JPushInterface.addTags(context, sequence, tagAliasInfo.tags);
                    break;
                case ACTION_SET:
                    JPushInterface.setTags(context, sequence, tagAliasInfo.tags);
                    break;
                case ACTION_DELETE:
                    JPushInterface.deleteTags(context, sequence, tagAliasInfo.tags);
                    break;
                case ACTION_GET:
                    JPushInterface.getAllTags(context, sequence);
                    break;
                case ACTION_CLEAN:
                    JPushInterface.cleanTags(context, sequence);
                    break;
                case ACTION_CHECK:
                    // Only one tag is checked, and with several tags in a HashSet which one is
                    // unspecified. An empty set throws ArrayIndexOutOfBoundsException, and null
                    // tags throw NullPointerException.
                    String tag = (String) tagAliasInfo.tags.toArray()[0];
                    JPushInterface.checkTagBindState(context, sequence, tag);
                    break;
                default:
                    Log.w(TAG, "unsupport tag action type");
                    break;
            }
        }
    }

    public void handleAction(Context context, int sequence, String mobileNumber) {
        put(sequence, mobileNumber);
        Log.i(TAG, "SEQUENCE:" + sequence + " phone:" + mobileNumber);
        JPushInterface.setMobileNumber(context, sequence, mobileNumber);
    }

    /**
     * Returns true only when the network is up, the code is retryable and the info is non-null.
     * The resend is scheduled 60,000 ms later.
     */
    private boolean retryActionIfNeeded(int errorCode, TagAliasInfo tagAliasInfo) {
        if (!HttpManager.getInstance().isConnected()) {
            Log.w(TAG, "no network");
            return false;
        }
        // The log text calls 6002 a timeout and 6014 server busy; every other code is dropped
        // without retry.
        if (errorCode == 6002 || errorCode == 6014) {
            Log.w(TAG, "need retry");
            if (tagAliasInfo != null) {
                Message message = new Message();
                message.what = DELAY_SEND_ACTION;
                message.obj = tagAliasInfo;
                delayHandler.sendMessageDelayed(message, 1000 * 60);
                Log.w(TAG, String.format(Locale.ENGLISH, "Failed to %s %s due to %s. Try again after 60s.",
                        getActionStr(tagAliasInfo.action),
                        (tagAliasInfo.isAliasAction ? "alias" : " tags"),
                        (errorCode == 6002 ? "timeout" : "server too busy")));

                return true;
            }
        }
        return false;
    }

    /**
     * Same scheme as retryActionIfNeeded, with 6002 and 6024 retried. A null number is still
     * scheduled, and the handler then discards it with a warning.
     */
    private boolean retrySetMObileNumberActionIfNeeded(int errorCode, String mobileNumber) {
        if (!HttpManager.getInstance().isConnected()) {
            Log.w(TAG, "no network");
            return false;
        }

        if ((errorCode == 6002 || errorCode == 6024)) {
            Log.w(TAG, "need retry");

            Message message = new Message();
            message.what = DELAY_SET_MOBILE_NUMBER_ACTION;
            message.obj = mobileNumber;
            delayHandler.sendMessageDelayed(message, 1000 * 60);
            Log.w(TAG, String
                    .format(Locale.ENGLISH, "Failed to set mobile number due to %s. Try again after 60s.",
                            (errorCode == 6002 ? "timeout" : "server internal error”")));
            return true;
        }
        return false;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "onTagOperatorResult() sequence:" + sequence + ", tags:" + jPushMessage.getTags());
        Log.i(TAG, "tags size:" + (jPushMessage.getTags() == null ? 0 : jPushMessage.getTags().size()));

        // Sequences with no entry, such as those sent directly by clear, log the warning below and
        // return.
        TagAliasInfo tagAliasBean = (TagAliasInfo) action_cache.get(sequence);

        if (tagAliasBean == null) {
            Log.w(TAG, "获取缓存记录失败");
            return;
        }
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "action - modify tag Success,sequence:" + sequence);
            action_cache.remove(sequence);
            Log.i(TAG, getActionStr(tagAliasBean.action) + " tags success");
        } else {
            String logs = "Failed to " + getActionStr(tagAliasBean.action) + " tags";
            // 6018 (tag limit, per the log) is only logged; it is not among the retryable codes.
            if (jPushMessage.getErrorCode() == 6018) {
                logs += ", tags is exceed limit need to clean";
            }
            logs += ", errorCode:" + jPushMessage.getErrorCode();
            Log.e(TAG, logs);
            // On failure the entry stays cached under the old sequence; any retry is cached under
            // a fresh one.
            retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
        }
    }

    /**
     * Result of a checkTagBindState request, handled with the same cache-lookup, remove-on-success
     * and retry-on-failure flow.
     */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "onCheckTagOperatorResult() sequence:" + sequence + ", checktag:" + jPushMessage.getCheckTag());

        TagAliasInfo tagAliasBean = (TagAliasInfo) action_cache.get(sequence);

        if (tagAliasBean == null) {
            Log.w(TAG, "获取缓存记录失败");
            return;
        }


        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "info:" + tagAliasBean);
            action_cache.remove(sequence);
            Log.i(TAG, getActionStr(tagAliasBean.action) + " tag " + jPushMessage.getCheckTag() + " bind state success,state:" + jPushMessage.getTagCheckStateResult());
        } else {
            Log.e(TAG, "Failed to " + getActionStr(tagAliasBean.action) + " tags, errorCode:" + jPushMessage.getErrorCode());
            retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
        }

    }

    /**
     * Result of an alias request, such as the sequence-0 call from setAlias.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "onAliasOperatorResult() sequence:" + sequence + ", alias:" + jPushMessage.getAlias());

        TagAliasInfo tagAliasBean = (TagAliasInfo) action_cache.get(sequence);

        if (tagAliasBean == null) {
            Log.w(TAG, "获取缓存记录失败");
            return;
        }

        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "action - modify alias Success,sequence:" + sequence);
            action_cache.remove(sequence);
            Log.i(TAG, getActionStr(tagAliasBean.action) + " alias success");
        } else {
            Log.e(TAG, "Failed to " + getActionStr(tagAliasBean.action) + " alias, errorCode:" + jPushMessage.getErrorCode());
            retryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
        }
    }

    /**
     * Unlike the other callbacks, this one neither checks the cache for a payload nor needs one to
     * retry.
     */
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "onMobileNumberOperatorResult() sequence:" + sequence + ", mobileNumber:" + jPushMessage.getMobileNumber());

        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "action - set mobile number Success,sequence:" + sequence);
            action_cache.remove(sequence);
        } else {
            Log.e(TAG, "Failed to set mobile number, errorCode:" + jPushMessage.getErrorCode());
            retrySetMObileNumberActionIfNeeded(jPushMessage.getErrorCode(), jPushMessage.getMobileNumber());
        }
    }

    /**
     * Builds tags from the server's interest lists. For example, list 0 = [A selected, B not] and
     * list 1 = [C selected] gives {A, C, userid}, which is saved and then sent as a tag SET.
     */
    public void getUserInterest() {
        HttpManager.post()
                .url(WebAPI.GETUSERINTEREST)
                .addParams("remindDomian", "1")
                .execute(new HttpManager.ResponseCallback<InterestResponse>() {
                    @Override
                    public void onSuccess(InterestResponse response) {
                        try {
                            // data is a list of lists; only the first two are read, and a selected
                            // item is one with is_select == 1.
                            if (response != null && response.data != null && response.data.size() > 0) {
                                HashSet<String> setTags = new HashSet<>();
                                List<InterestResponse.InterestInfo> interestInfos = response.data.get(0);
                                if (interestInfos != null && interestInfos.size() > 0) {
                                    for (InterestResponse.InterestInfo interestInfo : interestInfos) {
                                        if (interestInfo.is_select == 1) {
                                            setTags.add(interestInfo.tag);
                                        }
                                    }
                                }
                                if (response.data.size()>1) {
                                    interestInfos = response.data.get(1);
                                    if (interestInfos != null && interestInfos.size() > 0) {
                                        for (InterestResponse.InterestInfo interestInfo : interestInfos) {
                                            if (interestInfo.is_select == 1) {
                                                setTags.add(interestInfo.tag);
                                            }
                                        }
                                    }
                                }

                                // With no selection the set becomes {"null"}; otherwise the user
                                // id is added as a tag next to the interests.
                                if (setTags.size() == 0) {
                                    setTags.add("null");
                                } else {
                                    setTags.add(UserInfoCache.getInstance().getUserInfo().userid);
                                }

                                JPushHelper.getInstance().saveTag(setTags);
                                JPushHelper.getInstance().setTag(setTags);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    /**
     * Cancels pending tag/alias retries only; queued mobile-number retries stay. After emptying
     * the cache it sends alias "null" (sequence 0) and tag "null" (sequence 1) directly, without
     * caching them.
     */
    public void clear() {
        delayHandler.removeMessages(DELAY_SEND_ACTION);
        action_cache.clear();
        JPushInterface.clearAllNotifications(mContext);
        JPushInterface.setAlias(mContext, 0, "null");
        HashSet<String> set = new HashSet<>(1);
        set.add("null");
        JPushInterface.setTags(mContext, 1, set);
    }

    /**
     * Used only to build log text; values outside the six constants map to the fallback string.
     */
    private String getActionStr(int actionType) {
        switch (actionType) {
            case ACTION_ADD:
                return "add";
            case ACTION_SET:
                return "set";
            case ACTION_DELETE:
                return "delete";
            case ACTION_GET:
                return "get";
            case ACTION_CLEAN:
                return "clean";
            case ACTION_CHECK:
                return "check";
        }
        return "unkonw operation";
    }

    /**
     * Payload for one tag or alias request. isAliasAction picks the switch in handleAction. alias
     * is read only for alias SET, and tags only for tag ADD, SET, DELETE and CHECK.
     */
    public static class TagAliasInfo {
        public int action;

        public Set<String> tags;

        public String alias;

        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasInfo{" +
                    "action=" + action +
                    ", tags=" + tags +
                    ", alias='" + alias + '\'' +
                    ", isAliasAction=" + isAliasAction +
                    '}';
        }
    }

    /**
     * Lazy holder: the singleton is created on the first getInstance call through class
     * initialization, which the JVM runs once.
     */
    private static class Holder {
        private final static JPushHelper instance = new JPushHelper();
    }
}

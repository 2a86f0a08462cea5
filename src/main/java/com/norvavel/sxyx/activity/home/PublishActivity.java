/*
 * Publish hub screen: it shows today's date in two lines with the second line smaller, opens a
 * publishing screen for each tapped tile, and closes itself when a publish-success event arrives
 * over the event bus. On init it reads the shared classification cache and refetches it on a
 * background executor when the list is empty or was loaded in a different language from the
 * current one. The fetch callback records that language and then stores the list. A bottom popup
 * picks between text and video headline publishing.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ClassifyAllResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ExecutorHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.ChoosePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private ChoosePopupWindow popupWindow;
    private List<String> choose;
    // language (Chinese or not) the cached classification list was loaded in
    private static boolean cacheLoadedInChinese;

    /**
     * On Lollipop and later, this names the view "publish" and uses it as a shared-element
     * transition into the new screen. Older versions start the screen without the animation.
     */
    public static void start(Activity activity, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName("publish");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, view, "publish");
            activity.startActivity(new Intent(activity, PublishActivity.class), options.toBundle());
        } else {
            activity.startActivity(new Intent(activity, PublishActivity.class));
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PublishActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(PublishActivity.this,0);
        ((TextView) $(R.id.tv_title)).setText(R.string.publish);
        $(R.id.iv_back).setOnClickListener(this);
        TextView tvDate = (TextView) $(R.id.tv_date);
        String s;
        Locale locale;
        // Both patterns contain a literal newline, so the formatted date splits into a
        // month-and-day line and a year-and-weekday line. The locale picks the language of the
        // month and weekday names.
        if (AppApplication.getInstance().isChinese){
            locale = Locale.SIMPLIFIED_CHINESE;
            s = "M月d日 \nyyyy　EEEE";
        }else {
            locale = Locale.ENGLISH;
            s = "MMM. d \nyyyy　EEEE";
        }
        int indexOf = s.indexOf('\n');
        SimpleDateFormat format = new SimpleDateFormat(s, locale);
        String text = format.format(new Date());


        // The newline index is checked on the pattern, but the span is placed at the newline's
        // position in the formatted text. That works because the formatter copies the literal
        // newline into its output. The span covers everything from the newline to the end, at 0.6
        // of the normal size.
        if (indexOf != -1) {
            // shrink the second line (year and weekday)
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), text.indexOf('\n'), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDate.setText(spannableString);
        } else {
            tvDate.setText(text);
        }

        $(R.id.layout_needs_service).setOnClickListener(this);
        $(R.id.layout_needs_goods).setOnClickListener(this);
        $(R.id.layout_supply_goods).setOnClickListener(this);
        $(R.id.layout_supply_service).setOnClickListener(this);
        $(R.id.layout_publish_news).setOnClickListener(this);
        List<ClassifyAllResponse.ClassifyInfo> infoList = UserInfoCache.getInstance().getClassifyInfoList();
        // A cache built in the other language is discarded so it gets refetched. The static flag
        // starts false, so before any load an English session passes this check and depends on the
        // empty-list test below.
        if (cacheLoadedInChinese!=AppApplication.getInstance().isChinese){
            infoList=null;
        }
        if (infoList==null||infoList.size()==0){
            // The network request is submitted to the executor so it runs off the main thread.
            ExecutorHelper.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    getAllClassification();
                }

            });
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Each of the three publish-success events finishes this hub, so returning from a finished
        // publish flow skips past it.
        if (eventCenter.type==EventCenter.EVENT_PUBLISH_SERVICE_SUCCESS){
            finish();
        }else if (eventCenter.type==EventCenter.EVENT_PUBLISH_SUPPLY_SUCCESS){
            finish();
        }else if (eventCenter.type==EventCenter.EVENT_PUBLISH_DEMAND_SUCCESS){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // The needs-service tile opens SupplyActivity, and the supply-service tile opens
            // DemandActivity. Both goods tiles share ServiceTypeActivity: needs passes 2 and
            // supply passes 1.
            case R.id.layout_needs_service:
                SupplyActivity.start(this);
                break;
            case R.id.layout_needs_goods:
                ServiceTypeActivity.start(this, 2);
                break;
            case R.id.layout_supply_goods:
                ServiceTypeActivity.start(this, 1);
                break;
            case R.id.layout_supply_service:
                DemandActivity.start(this);
                break;
            case R.id.layout_publish_news:
                publishHeadline();
                break;
        }
    }


    private void publishHeadline() {
        // The popup and its two-item list are built once and reused. The listener and data are
        // reset on every call.
        if (popupWindow == null) {
            popupWindow = new ChoosePopupWindow(this);
            choose=new ArrayList<>(2);
            choose.add(getString(R.string.publish_text));
            choose.add(getString(R.string.publist_video));
        }
        popupWindow.setOnItemClickListener(new VH.OnItemClickListener() {
            @Override
            public void onClick(View view, Object item) {
                // The item is the chosen position. 0 opens text headline publishing, and any other
                // value opens video.
                if ((int)item==0)
                    PublishHeadLineActivity.start(PublishActivity.this,UserInfoCache.getInstance().getUserInfo());
                else
                {
                    PublishVideoHeadLineActivity.start(PublishActivity.this,UserInfoCache.getInstance().getUserInfo());
                }
            }
        });
        popupWindow.setData(choose);
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void getAllClassification(){
        // On error or failure nothing is stored, so the cache stays empty or stale and the next
        // init tries again.
        HttpManager.post().url(WebAPI.GETPRODUCTALLS).execute(new HttpManager.ResponseCallback<ClassifyAllResponse>() {
            @Override
            public void onSuccess(ClassifyAllResponse data) {
                // The language is recorded alongside the list so later inits can detect a language
                // change.
                cacheLoadedInChinese = AppApplication.getInstance().isChinese;
                UserInfoCache.getInstance().setClassifyInfoList(data.data);

            }

            @Override
            public void onError(String exception) {

            }

            @Override
            public void onFail() {

            }

        });
        
    }
}

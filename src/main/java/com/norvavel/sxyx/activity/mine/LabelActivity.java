/*
 * Lets the user pick interest labels from two server-supplied groups, then saves the choice to the
 * server and as push tags. getLabel fetches both groups and flattens them into one list, with a
 * type-0 header entry placed before each group, and hands it to LabelAdapter. The grid's span
 * lookup and the adapter's view types both read that same list. Tapping a label flips is_select on
 * the shared InterestInfo object, so the confirm path reads the selection straight from
 * adapter.list. In first-run mode (isFirist) every selected label is sent; otherwise only labels
 * whose is_select differs from is_select_copy are sent.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.InterestResponse;
import com.norvavel.sxyx.bean.InterestResponse.InterestInfo;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.JPushHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LabelActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_select_all;
    private View btn_ok;
    private LabelAdapter adapter;
    /**
     * Read once from the intent in init. It picks the title, whether back or skip is shown, the
     * remindDomian request value, and whether submitAll or submit runs on confirm.
     */
    private boolean isFirist;

    /**
     * Pass true for the first-run flow, which hides back, shows skip and sends every selected
     * label.
     */
    public static void start(Context context, boolean isFirist) {
        Intent intent = new Intent(context, LabelActivity.class);
        intent.putExtra("isFirist", isFirist);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_label;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        isFirist = getIntent().getBooleanExtra("isFirist", false);

        TextView tv_title = (TextView) $(R.id.tv_title);
        tv_title.setText(isFirist ? R.string.perfect_interest : R.string.modify_interest);

        $(R.id.iv_back).setVisibility(isFirist ? View.GONE : View.VISIBLE);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_skip).setVisibility(isFirist ? View.VISIBLE : View.GONE);
        $(R.id.tv_skip).setOnClickListener(this);

        tv_select_all = (TextView) $(R.id.tv_select_all);
        btn_ok = $(R.id.btn_ok);

        btn_ok.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);

        int spanCount = 3;

        // Non-Chinese layouts use a single column, so every row holds one item.
        if (!(AppApplication.getInstance().isChinese)) {
            spanCount = 1;
        }

        RecyclerView rv_label = (RecyclerView) $(R.id.rv_label);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        // spanCount is reassigned above, so the anonymous lookup needs this final copy to capture
        // it.
        final int finalSpanCount = spanCount;

        // Header entries (type 0) always fill a whole row. In the three-column Chinese layout a
        // label whose type_name is longer than 5 characters takes 2 columns: a 6-character name
        // spans 2, leaving room for one 1-span label beside it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Reads adapter, which is assigned below before the RecyclerView runs its first
                // layout pass.
                InterestInfo info = (InterestInfo) adapter.list.get(i);
                if (info.type == 0) {
                    return finalSpanCount;
                }

                if (AppApplication.getInstance().isChinese) {
                    if (info.type_name.length() > 5) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });

        rv_label.setLayoutManager(layoutManager);
        adapter = new LabelAdapter();
        rv_label.setAdapter(adapter);

        getLabel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                if (isFirist) {
                    submitAll();
                } else {
                    submit();
                }
                break;
            case R.id.tv_skip:
                // Skip only stores push tags locally and never calls the server. Any exception is
                // printed and swallowed, so the screen still finishes.
                try {
                    List list = adapter.list;
                    if (list == null || list.size() == 0) {
                        finish();
                        return;
                    }

                    HashSet<String> set = new HashSet<>();

                    for (InterestInfo info : (List<InterestInfo>) list) {
                        if (info.type == 0) {
                            continue;
                        }

                        if (info.is_select == 1) {
                            set.add(info.tag);
                        }
                    }

                    // When nothing is selected, the single tag "null" is stored. Otherwise the
                    // user id joins the label tags, so selections {a, b} become {a, b, userid}.
                    if (set.size() == 0) {
                        set.add("null");
                    } else {
                        set.add(UserInfoCache.getInstance().getUserInfo().userid);
                    }

                    JPushHelper.getInstance().saveTag(set);
                    JPushHelper.getInstance().setTag(set);

                    // Marks the interest step as handled in the cached user info.
                    UserInfoCache.getInstance().getUserInfo().remindDomian = "1";

                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                break;
            // The flag is flipped first and then applied to every label, skipping headers. When
            // the flag is true, all labels were just selected and the text offers "unselect all".
            case R.id.tv_select_all:
                if (adapter.list == null || adapter.list.size() == 0) {
                    return;
                }
                is_selectall = !is_selectall;
                int select = is_selectall ? 1 : 0;
                tv_select_all.setText(is_selectall ? getResources().getString(R.string.unselect_all) : getResources().getString(R.string.check_all));

                for (InterestInfo info : (List<InterestInfo>) adapter.list) {
                    if (info.type == 0) {
                        continue;
                    }
                    info.is_select = select;
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Starts true and is cleared by getLabel if any loaded label is unselected, so after loading
     * it means every label is selected.
     */
    boolean is_selectall = true;

    /**
     * Sends remindDomian "0" in first-run mode and "1" otherwise, then fills the adapter on
     * success.
     */
    private void getLabel() {
        loading(true);

        HttpManager.post().url(WebAPI.GETUSERINTEREST)
                .addParams("remindDomian", isFirist ? "0" : "1")
                .execute(new HttpManager.ResponseCallback<InterestResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(InterestResponse response) {

                        loading(false);
                        if (isFirist) {
                            // In first-run mode a successful load alone marks the cached user as
                            // having seen the interest step, before anything is submitted.
                            UserInfoCache.getInstance().getUserInfo().remindDomian = "1";
                        }

                        if (response != null) {
                            // Only groups 0 and 1 of response.data are read. The same header
                            // object is inserted before each group; TitleViewHolder tells the two
                            // headers apart by position.
                            if (response.data != null && response.data.size() > 0) {
                                List list = new ArrayList<>();

                                // An empty entry (type 0) serves as a section title before each group
                                InterestInfo info = new InterestInfo();
                                list.add(info);
                                list.addAll(response.data.get(0));

                                list.add(info);
                                list.addAll(response.data.get(1));

                                for (InterestInfo label : response.data.get(0)) {
                                    if (label.is_select == 0) {
                                        is_selectall = false;
                                    }
                                    // Snapshot of the server state, used later by submit to find
                                    // the labels the user changed.
                                    label.is_select_copy = label.is_select;
                                }

                                for (InterestInfo label : response.data.get(1)) {
                                    if (label.is_select == 0) {
                                        is_selectall = false;
                                    }
                                    label.is_select_copy = label.is_select;
                                }

                                tv_select_all.setText(is_selectall ? getResources().getString(R.string.unselect_all) : getResources().getString(R.string.check_all));

                                adapter.setData(list);
                            }
                        }
                    }
                });
    }

    /**
     * Sends every selected label. If none is selected, the screen closes without any server call.
     */
    private void submitAll() {
        List list = adapter.list;
        if (list == null || list.size() == 0) {
            return;
        }

        loading(true);

        List selectedLabels = new ArrayList<>();
        HashSet<String> set = new HashSet<>();

        for (InterestInfo info : (List<InterestInfo>) list) {
            if (info.type == 0) {
                continue;
            }

            if (info.is_select == 1) {
                selectedLabels.add(info);
                set.add(info.tag);
            }
        }

        if (selectedLabels.size() == 0) {
            loading(false);
            finish();
            return;
        }

        String json = new Gson().toJson(selectedLabels);
        submitImpl(json, set);
    }

    /**
     * Sends only the labels whose state changed, in either direction, but the tag set holds every
     * label that is currently selected. Example: server had {a, b} and the user now has {b, c}.
     * The request carries a (now 0) and c (now 1), and the tags become {b, c}.
     */
    private void submit() {
        List list = adapter.list;
        if (list == null || list.size() == 0) {
            return;
        }

        loading(true);

        List changedLabels = new ArrayList<>();
        HashSet<String> set = new HashSet<>();

        for (InterestInfo info : (List<InterestInfo>) list) {
            if (info.type == 0) {
                continue;
            }

            if (info.is_select != info.is_select_copy) {
                changedLabels.add(info);
            }

            if (info.is_select == 1) {
                set.add(info.tag);
            }
        }

        // With no changes there is nothing to save, so the screen just closes.
        if (changedLabels.size() == 0) {
            loading(false);
            finish();
            return;
        }

        String json = new Gson().toJson(changedLabels);
        submitImpl(json, set);
    }

    /**
     * Posts the JSON array as the "content" parameter. On success it stores the tags the same way
     * skip does, then marks the interest step as handled.
     */
    private void submitImpl(String json, final HashSet<String> set) {
        Log.i("submit()", "json: " + json);

        HttpManager.post().url(WebAPI.BINDINGUSERINTEREST)
                .addParams("content", json)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);

                        if (set.size() == 0) {
                            set.add("null");
                        } else {
                            set.add(UserInfoCache.getInstance().getUserInfo().userid);
                        }

                        JPushHelper.getInstance().saveTag(set);
                        JPushHelper.getInstance().setTag(set);

                        UserInfoCache.getInstance().getUserInfo().remindDomian = "1";

                        // In first-run mode a tip dialog is shown and the screen closes only on
                        // confirm. onCancel does nothing, so the screen stays open.
                        if (isFirist) {
                            DialogHelper.show(LabelActivity.this, R.string.interest_tip,
                                    R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                                        @Override
                                        public void onConfirm() {
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * The list holds InterestInfo entries. getItemViewType returns info.type, so 0 builds a
     * TitleViewHolder and any other value builds a label ViewHolder.
     */
    private class LabelAdapter extends RecyclerView.Adapter<VH> {
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            InterestInfo info = (InterestInfo) list.get(position);
            return info.type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                return new TitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interest_title, viewGroup, false));
            }
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interest_label, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(VH vh, int i) {
            // A failed bind is printed and skipped, leaving that row's previous content in place.
            try {
                vh.bindData(list.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class TitleViewHolder extends VH {
            TextView tv_name;

            TitleViewHolder(View view) {
                super(view);
                tv_name = (TextView) $(R.id.tv_name);
            }

            @Override
            public void bindData(Object data) {
                // The header at adapter position 0 titles the first group; any other header titles
                // the second.
                if (getAdapterPosition() == 0) {
                    tv_name.setText(R.string.choose_like_service);
                } else {
                    tv_name.setText(R.string.choose_like_goods);
                }
            }
        }

        /**
         * The bound InterestInfo is kept as the item view's tag, so a click toggles that object
         * directly. The view is restyled here without notifying the adapter.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_label;

            ViewHolder(View view) {
                super(view);
                tv_label = (TextView) view;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                InterestInfo info = (InterestInfo) v.getTag();

                if (info.is_select == 1) {
                    tv_label.setTextColor(0xFF1A1A1A);
                    tv_label.setBackgroundResource(R.drawable.shape_border_cccccc_r20);
                    info.is_select = 0;
                } else {
                    tv_label.setTextColor(0xFFFF9900);
                    tv_label.setBackgroundResource(R.drawable.shape_border_ffebcc_r20);
                    info.is_select = 1;
                }
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                InterestInfo info = (InterestInfo) data;
                tv_label.setText(info.type_name);

                if (info.is_select == 0) {
                    tv_label.setTextColor(0xFF1A1A1A);
                    tv_label.setBackgroundResource(R.drawable.shape_border_cccccc_r20);
                } else {
                    tv_label.setTextColor(0xFFFF9900);
                    tv_label.setBackgroundResource(R.drawable.shape_border_ffebcc_r20);
                }
            }
        }
    }
}

/*
 * Loads the service categories from the server and shows them in a three-column grid. Each
 * top-level category is a full-width title row followed by its subtypes. getTypeInfo flattens the
 * response into serviceTypeList and tags top-level entries with level -1; the span lookup and the
 * adapter's view-type choice both read that marker, so they stay in step. The launch path decides
 * what a tap does: type 1 drops one subtype and opens ServiceActivity, and type 2 opens
 * ServiceDemandActivity. Every tap also returns the chosen entry as an OK result and closes the
 * screen.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ServiceTypeActivity";

    /**
     * Launches with type 1, so the grid is filtered and taps open ServiceActivity.
     */
    public static void start(Context context) {
        start(context, 1);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ServiceTypeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * typeInfo is read from the intent in init; type selects the tap behaviour and is 1, 2, or 0
     * when the launching intent carried no type extra.
     */
    private ServiceTypeResponse.ServiceTypeInfo typeInfo;
    private int type;

    /**
     * Passes only typeInfo and no type, so init reads type as 0. A tap then opens neither
     * follow-up screen and only returns the entry to the caller's onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, ServiceTypeResponse.ServiceTypeInfo typeInfo, int requestCode) {
        Intent intent = new Intent(activity, ServiceTypeActivity.class);
        intent.putExtra("typeInfo", typeInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private ServiceTypeAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);
        typeInfo = getIntent().getParcelableExtra("typeInfo");
        type = getIntent().getIntExtra("type", 0);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(R.string.select_service_type);
        $(R.id.iv_back).setOnClickListener(this);
        RecyclerView rv_type = $(R.id.rv_type);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Title rows (level -1) take all three spans so each category starts on a new line, and
        // subtypes take one span each. For example, a category with four subtypes lays out as one
        // full row, then a row of three cells, then one cell. While serviceTypeList is still null
        // the adapter reports zero items, so no span is requested.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (serviceTypeList != null && serviceTypeList.get(position).level == -1)
                    return 3;
                else
                    return 1;
            }
        });
        rv_type.setLayoutManager(gridLayoutManager);
        adapter = new ServiceTypeAdapter();
        rv_type.setAdapter(adapter);
        getTypeInfo();
    }

    /**
     * Flattened display list built in onSuccess, with each category directly followed by its
     * subtypes. The adapter holds this same list, so positions line up with the span lookup.
     */
    private List<ServiceTypeResponse.ServiceTypeInfo> serviceTypeList;

    private void getTypeInfo() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.SB_GETSERVICETYPE)
                .execute(new HttpManager.ResponseCallback<ServiceTypeResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(ServiceTypeResponse response) {
                        loading(false);
                        List<ServiceTypeResponse.ServiceTypeInfo> list = response.data;
                        // Only for type 1. In each category the subtypes are scanned from the end,
                        // and the first entry with id "16" or the human_resource name is removed.
                        // The break means at most one entry per category is dropped, and walking
                        // backwards keeps the index valid for the removal.
                        if (type == 1 && list != null) {
                            //如果是我要服务，把我要招聘去掉
                            for (ServiceTypeResponse.ServiceTypeInfo info : list) {
                                if (info != null && info.list != null) {
                                    for (int i = info.list.size() - 1; i >= 0; i--) {
                                        ServiceTypeResponse.ServiceTypeInfo subType = info.list.get(i);
                                        if (subType != null) {
                                            Log.d(TAG, "setData() called with: list = [" + subType + "]");
                                            if ("16".equals(subType.id) || getString(R.string.human_resource).equals(subType.service_name)) {
                                                info.list.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A null or empty response leaves serviceTypeList and the adapter
                        // untouched, so the grid keeps what it showed before.
                        if (list != null && list.size() > 0) {
                            serviceTypeList = new ArrayList<>();
                            for (ServiceTypeResponse.ServiceTypeInfo info : list) {
                                if (info != null) {
                                    // Marks every top-level entry as a title; subtypes keep
                                    // whatever level the server sent.
                                    info.level = -1;
                                    serviceTypeList.add(info);
                                    if (info.list != null && info.list.size() > 0) {
                                        serviceTypeList.addAll(info.list);
                                    }
                                }
                            }
                            adapter.setData(serviceTypeList);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_service_type;
    }

    private class ServiceTypeAdapter extends RecyclerView.Adapter<VH> {
        private List<ServiceTypeResponse.ServiceTypeInfo> typeList;

        void setData(List<ServiceTypeResponse.ServiceTypeInfo> list) {
            this.typeList = list;
            notifyDataSetChanged();
        }

        /**
         * View type 0 is a title row and 1 is a subtype cell, chosen by the same level -1 marker
         * the span lookup uses.
         */
        @Override
        public int getItemViewType(int position) {
            return typeList.get(position).level == -1 ? 0 : 1;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            if (i == 0)
                return new TitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service_title, viewGroup, false));
            else
                return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service_type, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int i) {
            // Exceptions thrown while binding, such as a failed cast inside a holder, are printed
            // and the row is left unbound instead of crashing the list.
            try {
                holder.bindData(typeList.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return typeList == null ? 0 : typeList.size();
        }

        /**
         * Subtype cell with an icon and a name. bindData stores the bound entry in the item view's
         * tag, so the click handler reads the row's current entry even after the view is recycled.
         */
        private class ViewHolder extends VH {
            ImageView iv_image;
            TextView tv_type;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_type = $(R.id.tv_type);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ServiceTypeResponse.ServiceTypeInfo info = (ServiceTypeResponse.ServiceTypeInfo) view.getTag();
                        // Entries that carry only id get it copied into service_id, so the checks
                        // below and the screens opened next can rely on service_id.
                        if (!isEmpty(info.id) && isEmpty(info.service_id)) {
                            info.service_id = info.id;
                        }
                        Log.d(TAG, "onClick() called with: info.service_id = [" + info.service_id + ", info.service_name = " + info.service_name + "]");
                        // With type 1, the excluded subtype opens nothing. With type 2, that
                        // subtype opens the demand screen with false and every other subtype opens
                        // it with true. Any other type, such as 0, skips both branches.
                        if (type == 1) {
                            //我要服务
                            if (!"16".equals(info.service_id) && !getString(R.string.human_resource).equals(info.service_name)) {
                                ServiceActivity.start(view.getContext(), info);
                            }
                        } else if (type == 2) {
                            //我有需求
                            if ("16".equals(info.service_id) || getString(R.string.human_resource).equals(info.service_name)) {
                                ServiceDemandActivity.start(view.getContext(), info, false);
                            } else {
                                ServiceDemandActivity.start(view.getContext(), info, true);
                            }
                        }
                        // Whichever branch ran, the tapped entry is returned under "typeInfo" with
                        // RESULT_OK and this screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("typeInfo", info);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void bindData(Object obj) {
                ServiceTypeResponse.ServiceTypeInfo info = (ServiceTypeResponse.ServiceTypeInfo) obj;
                itemView.setTag(obj);
                tv_type.setText(info.service_name);
                // When service_icon is empty the image load is skipped, and the view keeps
                // whatever image it showed before.
                if (!isEmpty(info.service_icon))
                    ImageLoaderImpl.getInstance().display(info.service_icon, iv_image, R.drawable.shape_default_bg);
            }
        }

        private class TitleViewHolder extends VH {
            TextView tv;

            TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                // The root view of the title layout must itself be a TextView, because it is cast
                // directly.
                tv = (TextView) itemView;
            }

            @Override
            public void bindData(Object obj) {
                ServiceTypeResponse.ServiceTypeInfo info = (ServiceTypeResponse.ServiceTypeInfo) obj;
                tv.setText(info.service_name);
            }
        }
    }
}

/*
 * Shows the result of one purchase-statistics query as a three-column grid and lets the user drill
 * into it. The caller's `QueryParam` arrives through `start` and is posted by `getAllData`, which
 * flattens the response into one mixed list. That list holds department headers, person rows, time
 * strings and statistic cells, and `PurchaseStatisticsQueryAdapter` picks a row type and span for
 * each entry by its class. Tapping a person row expands or collapses that person's cells, fetching
 * them once through `getPersonData` and caching them on the person. Tapping a cell opens a
 * per-type statistics screen with parameters built from the shared query fields.
 */
package com.norvavel.sxyx.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.PurchaseStatisticsQueryResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.fragment.MyPurchaseStatisticsFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.TimeUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

//采购数据详情
public class PurchaseStatisticsQueryActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Pull-to-refresh container. Every path of `getAllData`'s callback must end the refresh, or
     * the header stays visible.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private PurchaseStatisticsQueryAdapter adapter;
    /**
     * Query read from the launching intent in `init`. It must be set before `getAllData` runs,
     * because that method reads it without a null check.
     */
    private MyPurchaseStatisticsFragment.QueryParam params;
    /**
     * After `setData` this is the same list object as `adapter.list`, null placeholder included.
     * The span lookup can therefore index it by adapter position, even after rows are inserted or
     * removed.
     */
    private List query_list;

    /**
     * Copies of the query's range and type made on each `getAllData`. Person expansion and cell
     * drill-downs read them to build their own queries.
     */
    public  String start_time;
    public  String end_time;
    public  String type;
    /**
     * Opens the screen with `param` stored under the "param" key, the same key `init` reads back.
     */
    public static void start(Context context, MyPurchaseStatisticsFragment.QueryParam param) {
        Intent intent = new Intent(context, PurchaseStatisticsQueryActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Configures the title, back button, pull-to-refresh header and grid, then loads the first
        // result set.
        StatusBarUtil.setColor(this, 0);

        TextView tv_title = $(R.id.tv_title);
        tv_title.setText("查询结果");

        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);
        rv_statistics.setBackgroundColor(0xFFF0F0F0);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xFF000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("BRIGHTLEAF");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {

            // A pull only starts a refresh while the placeholder row at position 0 is on screen,
            // meaning the list is scrolled to its top.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh shows the loading indicator before refetching. The first load from
                // `init` calls `getAllData` without it, but every callback still calls
                // `loading(false)`.
                loading(true);
                getAllData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        // Three columns. Statistic cells take one column each, so three fit in a row, and every
        // other row type takes the full width.
        GridLayoutManager lm_card = new GridLayoutManager(this, 3);
        lm_card.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the full-width placeholder `Space`.
                if (position == 0) {
                    return 3;
                }
                // Any entry that is not an info cell (department header, person row or time
                // string) spans all three columns.
                if(query_list!=null&&!(query_list.get(position) instanceof PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo)){
                    return 3;
                }
                return 1;
            }
        });
        // Disabling the animator keeps expand and collapse instant. The large view cache keeps
        // many bound rows ready without rebinding.
        rv_statistics.setItemAnimator(null);
        rv_statistics.setItemViewCacheSize(100);
        rv_statistics.setLayoutManager(lm_card);
        adapter = new PurchaseStatisticsQueryAdapter();
        rv_statistics.setAdapter(adapter);

        // Must run before `getAllData`, which dereferences `params`.
        params = getIntent().getParcelableExtra("param");
        getAllData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    private void getAllData() {
        // Records the range and type so later drill-downs reuse the same query, even after the
        // user expands people with other parameters.
        start_time = params.start;
        end_time = params.end;
        type = params.type;
        // Posts the full query. The response is turned into a flat list whose order depends on
        // whether a single user (`u_id`) was requested.
        HttpManager.post()
                .url(WebAPI.SEARCHSTATISTICS)
                .addParams("starttime", params.start)
                .addParams("endtime", params.end)
                .addParams("dept_id", params.dept_id)
                .addParams("u_id", params.u_id)
                .addParams("type", params.type)
                .execute(new HttpManager.ResponseCallback<PurchaseStatisticsQueryResponse>() {
                    @Override
                    public void onFail() {
                        // Both failure paths hide the loader, end the pull-to-refresh and show a
                        // toast.
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(PurchaseStatisticsQueryResponse response) {
                        loading(false);
                        try {
                            PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryData data = response.data;
                            if (data != null) {
                                // Builds a new list on each success, so a refresh replaces the old
                                // rows, including any expanded people.
                                query_list = new ArrayList();
                                // No user filter gives this order: the department header, then its
                                // cells marked `isAll` (department-wide), then one row per person,
                                // each collapsed.
                                if (params.u_id == null || params.u_id.length() == 0) {
                                    if (data.department != null) {
                                        query_list.add(data.department);
                                        if (data.department.detail != null) {
                                            for (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo info : data.department.detail) {
                                                // `link` keeps the whole response so a tapped cell
                                                // can later read `link.person` for drill-down
                                                // parameters.
                                                info.link = data;
                                                // `isAll` makes a tapped cell query by the screen's
                                                // `dept_id` rather than by one person.
                                                info.isAll=true;
                                                query_list.add(info);
                                            }
                                        }
                                    }
                                    if (data.person != null) {
                                        query_list.addAll(data.person);
                                    }
                                } else {
                                    // With a user filter the order is: the person rows, the
                                    // department's time string as its own row, then the detail
                                    // cells, which stay per-person.
                                    if (data.person != null) {
                                        query_list.addAll(data.person);
                                    }
                                    if (data.department != null) {
                                        query_list.add(data.department.time);
                                    }
                                    if (data.department != null && data.department.detail != null) {
                                        for (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo info : data.department.detail) {
                                            info.link = data;
                                            query_list.add(info);
                                        }
                                    }
                                }
                                // `setData` inserts the null placeholder at index 0 of this same
                                // list.
                                adapter.setData(query_list);

                            }
                            // On failure or error the pull-to-refresh header is completed above.
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches one person's breakdown and expands that person's row at `position`. `params` carries
     * that person's `u_id` and `dept_id` plus the screen's range and type.
     */
    private void getPersonData(final int position, MyPurchaseStatisticsFragment.QueryParam params) {
        HttpManager.post()
                .url(WebAPI.SEARCHSTATISTICS)
                .addParams("starttime", params.start)
                .addParams("endtime", params.end)
                .addParams("dept_id", params.dept_id)
                .addParams("u_id", params.u_id)
                .addParams("type", params.type)
                .execute(new HttpManager.ResponseCallback<PurchaseStatisticsQueryResponse>() {
                    // A failure only hides the loader and shows a toast. No pull-to-refresh is
                    // running here, and the row stays collapsed.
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
                    public void onSuccess(PurchaseStatisticsQueryResponse response) {
                        loading(false);
                        try {
                            PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryData data = response.data;
                            // Expands only when the response has at least one detail cell. An
                            // empty result leaves `isOpen` false, so the next tap fetches again.
                            if (data != null&&data.department!=null&&data.department.detail!=null&&data.department.detail.size()>0) {
                                List<PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo> list = data.department.detail;

                                // The entry at `position` is cast to a person. The caller passes
                                // the adapter position of the tapped person row.
                                PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson person = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson) adapter.list.get(position);
                                // Caches the cells and time on the person, so later expansions
                                // reinsert them without a request.
                                person.detail = list;
                                person.time = data.department.time;
                                for (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo info : list) {
                                    info.link = data;
                                }

                                // Inserts a time row and then the cells right below the person.
                                // For example, a person at position 3 with 4 cells gets its time
                                // at 4 and cells at 5–8, and the insert notice covers positions 4
                                // to 8.
                                adapter.list.add(position + 1, data.department.time);
                                adapter.list.addAll(position + 2, list);
                                adapter.notifyItemRangeInserted(position + 1, list.size() + 1);
                                // Rebinds every row from the inserted one to the end so shifted
                                // rows show their new data.
                                adapter.notifyItemRangeChanged(position + 1, adapter.getItemCount() - position);
                                person.isOpen=true;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Backs the grid with an untyped list whose index 0 is always a null placeholder. Row types
     * are chosen by the class of each element.
     */
    private class PurchaseStatisticsQueryAdapter extends RecyclerView.Adapter<VH> {
        private List list;

        /**
         * Adds the placeholder to the caller's list in place rather than to a copy. A null list
         * stays null, which gives a count of 0.
         */
        private void setData(List list) {
            if(list!=null){
                list.add(0, null);
            }
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * True while the placeholder holder is attached. The pull-to-refresh check reads it.
         */
        private boolean isTop;

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof UserViewHolder) {
                // A person row gets a 20px top gap except at position 1, where it directly follows
                // the placeholder.
                if (holder.getAdapterPosition() > 1) {
                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = 20;
                } else {
                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
                }
            }
            // The placeholder is attached only when the list is scrolled to its top, which enables
            // pull-to-refresh.
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = false;
            }
        }

        /**
         * Types are 0 placeholder, 1 department header, 2 person row, 3 time string, and 4 for
         * anything else, which is treated as an info cell.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                Object bean = list.get(position);
                if (bean instanceof PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryDepartment) {
                    return 1;
                } else if (bean instanceof PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson) {
                    return 2;
                } else if (bean instanceof String) {
                    return 3;
                } else {
                    return 4;
                }
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 1) {
                return new DepartmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_department, parent, false));
            } else if (viewType == 2) {
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_user, parent, false));
            } else if (viewType == 3) {
                return new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_time, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypurchase_statistics_data, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 holds null and the `Space` needs no data. Bind exceptions are logged so
            // one bad row does not crash the list.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero before the first successful load.
            return list == null ? 0 : list.size();
        }

        private class DepartmentViewHolder extends VH {
            TextView tv_department, tv_time;

            DepartmentViewHolder(View itemView) {
                super(itemView);
                tv_department = $(R.id.tv_department);
                tv_time = $(R.id.tv_time);
            }

            /**
             * Shows the department name with its time range.
             */
            @Override
            public void bindData(Object data) {
                PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryDepartment department = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryDepartment) data;
                tv_department.setText(department.name);
                tv_time.setText(department.time);
            }
        }

        private class TimeViewHolder extends VH {
            TextView tv_time;

            TimeViewHolder(View itemView) {
                super(itemView);
                // The time layout's root view is itself the `TextView`.
                tv_time = (TextView) itemView;
            }

            @Override
            public void bindData(Object data) {
                tv_time.setText((String) data);
            }
        }

        /**
         * A person row. Tapping the avatar previews the picture, and tapping anywhere else toggles
         * the person's cells.
         */
        private class UserViewHolder extends VH implements View.OnClickListener {

            ImageView iv_head;
            TextView tv_name, tv_department, tv_time;

            UserViewHolder(View itemView) {
                super(itemView);
                iv_head = $(R.id.iv_head);
                tv_name = $(R.id.tv_name);
                tv_department = $(R.id.tv_department);
                tv_time = $(R.id.tv_time);
                iv_head.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    if (v.getId() == R.id.iv_head) {
                        // The picture url that `bindData` stored under `image_key`. A preview
                        // opens only when it is not empty.
                        String header = (String) iv_head.getTag(R.id.image_key);
                        if (!isEmpty(header)) {
                            ArrayList<String> headers = new ArrayList<>();
                            headers.add(header);
                            ImagePreviewFragment
                                    .newInstance(headers, 0)
                                    .show(getSupportFragmentManager(), "head");
                        }
                    } else {
                        // Toggling works only when position 1 holds a department header, which is
                        // the layout built without a `u_id`. In the per-user layout, taps on
                        // person rows do nothing.
                        Object obj=list.get(1);
                        if(obj instanceof PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryDepartment){
                            PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson person = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson) itemView.getTag();
                            int pos = getAdapterPosition();
                            // Collapsing removes the time row plus the cells. For example, at
                            // `pos` 5 with 3 cells, `size` is 4, and indices 9, 8, 7 and 6 are
                            // removed.
                            if(person.isOpen){
                                if (person.detail != null && person.detail.size() > 0) {
                                    int size = person.detail.size() + 1;
                                    // Removes from the highest index down so indices not yet
                                    // removed do not shift.
                                    for (int i = pos + size; i > pos; i--) {
                                        list.remove(i);
                                    }
                                    notifyItemRangeRemoved(pos + 1, size);
                                    notifyItemRangeChanged(pos, adapter.getItemCount() - pos);
                                }
                                // Marked closed even when there was nothing to remove.
                                person.isOpen=false;
                            }else{
                                // The query for this person combines the screen's saved range and
                                // type with the person's own department and user ids.
                                MyPurchaseStatisticsFragment.QueryParam param=new  MyPurchaseStatisticsFragment.QueryParam();
                                param.start=start_time;
                                param.end=end_time;
                                param.dept_id=person.dept_id;
                                param.u_id=person.u_id;
                                param.type=type;

                                // Reuses the cells cached by an earlier fetch. Otherwise
                                // `getPersonData` fetches them and expands the row when they
                                // arrive.
                                if (person.detail != null && person.detail.size() > 0) {
                                    adapter.list.add(pos + 1, person.time);
                                    adapter.list.addAll(pos + 2, person.detail);
                                    adapter.notifyItemRangeInserted(pos + 1, person.detail.size() + 1);
                                    adapter.notifyItemRangeChanged(pos + 1, adapter.getItemCount() - pos);
                                    person.isOpen=true;
                                }else{
                                    getPersonData(pos,param);
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object data) {
                PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson responseData = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson) data;
                // The person is kept on the row so `onClick` can read the current entry without an
                // index lookup.
                itemView.setTag(responseData);
                tv_name.setText(responseData.u_truename);
                tv_department.setText(responseData.u_dept);
                // The picture url is stored for the avatar click handler.
                iv_head.setTag(R.id.image_key, responseData.u_truepic);
                ImageLoaderImpl.getInstance().displayCircle(responseData.u_truepic, iv_head);
            }
        }

        /**
         * A single statistic cell. Tapping it opens the detailed screen for its category.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_icon;
            TextView tv_name, tv_num, tv_total_num;

            ViewHolder(View itemView) {
                super(itemView);

                iv_icon = $(R.id.iv_icon);
                tv_name = $(R.id.tv_name);
                tv_num = $(R.id.tv_num);
                tv_total_num = $(R.id.tv_total_num);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    if (itemView.getTag() != null) {
                        PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo info = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo) itemView.getTag();
                        // Cells with no count open nothing.
                        if(info.count<=0){
                            return;
                        }
                        MyPurchaseStatisticsFragment.QueryParam param = new MyPurchaseStatisticsFragment.QueryParam();
                        // The range and ids are set only when the cell's response has persons.
                        // Otherwise the new query carries just its type.
                        if (info.link != null && info.link.person != null && info.link.person.size() > 0) {
                            PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryPerson person = info.link.person.get(0);
                            param.start=start_time;
                            // The end date is passed through `TimeUtil.getAfterDay` before it is
                            // sent to the detail screen.
                            param.end=TimeUtil.getAfterDay(end_time);
                            // Department-wide cells query the screen's department. Per-person
                            // cells use the first person of the response they came from.
                            if(info.isAll){
                                param.dept_id = params.dept_id;
                            }else{
                                param.u_id =person.u_id;
                                param.dept_id =person.dept_id;
                            }
                        }
                        // Maps the cell's category code to the type the target screen expects. An
                        // unrecognised code opens nothing.
                        switch (info.type) {
                            case "cus":
                                param.type = "Customermodel";
                                CustomerStatisticsActivity.start(itemView.getContext(), param);
                                break;
                            case "sup":
                                param.type = "Suppliersadmin";
                                ShopStatisticsActivity.start(itemView.getContext(), param);
                                break;
                            case "pro":
                                param.type = "Product";
                                GoodsStatisticsActivity.start(itemView.getContext(), param);
                                break;

                            case "planorder":
                                param.type = "Planorder";
                                PlanOrderStatisticsActivity.start(itemView.getContext(), param);
                                break;
                            case "order":
                                param.type = "Temporder";
                                OrderStatisticsActivity.start(itemView.getContext(), param);
                                break;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object data) {
                PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo info = (PurchaseStatisticsQueryResponse.PurchaseStatisticsQueryInfo) data;
                // Stored so `onClick` can read the bound cell.
                itemView.setTag(info);
                tv_name.setText(info.name);
                // Shows the cell's count and total count as plain numbers and loads its icon at
                // 120×120.
                tv_num.setText(info.count + "");
                tv_total_num.setText(info.totalcount + "");
                ImageLoaderImpl.getInstance().display(info.icon, iv_icon, 120, 120);
            }
        }
    }
}

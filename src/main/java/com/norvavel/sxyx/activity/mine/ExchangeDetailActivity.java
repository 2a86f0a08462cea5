/*
 * Shows one payment record, fetched by the id passed in the start Intent, as a single RecyclerView
 * of mixed rows. loadPaymentDetail posts that id with the cached user token and flattens the reply
 * into a row list: the record itself, each assessor step, a null marker that draws the picture
 * heading, and the picture urls. It also fills jobByWorkflowName from the workflow entries.
 * ExchangeDetailAdapter picks a holder for each row from its position and object type, and the
 * header holder nests an AccessAdapter that lays out the workflow steps horizontally. The holders
 * read the activity's detailInfo, map and jobByWorkflowName, all of which are set before setData
 * is called.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.norvavel.sxyx.bean.ExchangeDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeDetailActivity extends BaseActivity implements View.OnClickListener {
    private ExchangeDetailAdapter adapter;
    private RecyclerView rv_detail;
    /**
     * Maps each workflow step name to that step's job; step rows look up an assessor's as_role
     * here so they can prefix the job.
     */
    private Map<String, String> jobByWorkflowName = new HashMap<>();
    /**
     * Holds the last record received; picture clicks read its pics to build the preview list.
     */
    private ExchangeDetailResponse.ExchangeDetailInfo detailInfo;
    /**
     * Maps the record's mtype code to the symbol printed in front of the amount in the header row.
     */
    private Map<String, String> map;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ExchangeDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exchange_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText(R.string.exchange_detail);
        $(R.id.iv_back).setOnClickListener(this);
        rv_detail = $(R.id.rv_detail);
        rv_detail.setNestedScrollingEnabled(false);
        adapter = new ExchangeDetailAdapter();
        rv_detail.setLayoutManager(new LinearLayoutManager(this));
        rv_detail.setAdapter(adapter);
        // For example, mtype "3" with money 250 is shown as HK$250. Keys "1" and "5" map to the
        // same symbol, and any other code gets null from get.
        map = new HashMap(5);
        map.put("1", "¥");
        map.put("2", "$");
        map.put("3", "HK$");
        map.put("4", "€");
        map.put("5", "¥");
        // The id comes from the extra set by start, and the request is sent as soon as the views
        // are ready.
        loadPaymentDetail(getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void loadPaymentDetail(String id) {
        // Each callback switches loading off before doing anything else.
        loading(true);
        HttpManager.post().url(WebAPI.PAYMENTVIEW)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("id", id)
                .exec(new HttpManager.ResponseCallbackWrapper<ExchangeDetailResponse.ExchangeDetailInfo>() {
                    @Override
                    public void onSuccess(ExchangeDetailResponse.ExchangeDetailInfo exchangeDetailInfo) {
                        loading(false);
                        try {
                            // Kept in the field as well, so picture clicks can later rebuild the
                            // preview list from it.
                            detailInfo = exchangeDetailInfo;
                            if (detailInfo != null) {
                                // Rows: header info, assessor steps, a null title row, then picture urls
                                List list = new ArrayList();
                                list.add(detailInfo);
                                // Each assessor gets a back-reference to the record in belong
                                // before it is added as a step row.
                                if (detailInfo.assessor != null && detailInfo.assessor.size() > 0) {
                                    for (ExchangeDetailResponse.SbAssessor sbAssessor : detailInfo.assessor) {
                                        sbAssessor.belong = detailInfo;
                                        list.add(sbAssessor);
                                    }
                                }
                                if (detailInfo.pics != null && detailInfo.pics.size() > 0) {
                                    // The marker is added only when pictures exist, so the heading
                                    // and the pictures appear or vanish together. It is the only
                                    // null added to the list, and the click handler relies on that
                                    // to find where the pictures start.
                                    list.add(null);
                                    list.addAll(detailInfo.pics);
                                }

                                if (detailInfo.workflow != null && detailInfo.workflow.size() > 0) {
                                    for (ExchangeDetailResponse.SbWorkflow sbWorkflow : detailInfo.workflow) {
                                        // Filled before setData, so step rows bound afterwards can
                                        // find their jobs. If a step name repeats, the job of the
                                        // last entry wins.
                                        jobByWorkflowName.put(sbWorkflow.name, sbWorkflow.job);
                                    }
                                }
                                // With no assessors and no pictures, the list holds only the
                                // header row.
                                adapter.setData(list);
                            }
                        } catch (Exception e) {
                            // Any exception while building the rows is printed and the list is
                            // left unchanged; the loading indicator has already been cleared.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    /**
     * Binds a raw, mixed list holding the record, assessor objects, one null and picture strings;
     * getItemViewType decides which holder binds each entry.
     */
    private class ExchangeDetailAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Maps an assessor's as_state text to its state icon; a state that matches none of the
         * three keys leaves the icon unset.
         */
        private Map<String, Integer> state_map = new HashMap<>();
        List list;
        /**
         * Used only to show the header's paid date as year-month-day.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        private ExchangeDetailAdapter() {
            state_map.put("通过", R.mipmap.iv_pass);
            state_map.put("驳回", R.mipmap.iv_reject);
            state_map.put("取回", R.mipmap.iv_review);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header, whatever object it holds.
            if (position == 0)
                return 0;
            Object obj = list.get(position);
            // A null is the picture heading, a String is a picture url, and any other object is
            // treated as an assessor step. For example, header, two assessors, marker and two
            // pictures give types 0, 3, 3, 1, 2, 2.
            if (obj == null) return 1;
            if (obj instanceof String)
                return 2;
            return 3;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            if (viewType == 0) {
                return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_top, parent, false));
            } else if (viewType == 1) {
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_title, parent, false));
            } else if (viewType == 2){
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_image, parent, false));
            } else {
                return new StepViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_step, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // Bind errors, such as a failed cast, are printed, and the row keeps whatever it
                // showed before.
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setData(List list) {
            // Stores the given list reference and redraws every row.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * The heading row carries no data; its layout supplies the text.
         */
        private class TitleViewHolder extends VH {

            TitleViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object o) {}
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image;
            /**
             * Built once per holder and reused, so removeCallbacks can cancel the same instance
             * that was posted.
             */
            Runnable runnable;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                this.itemView.setOnClickListener(this);
                // Posting this to the image view delays it until after layout, so getWidth returns
                // the measured width. If the first load throws, the url is loaded again, sized to
                // the outer list's width minus 100.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("bindData()", "width: " + iv_image.getWidth());
                            ImageLoaderImpl.getInstance().display((String) itemView.getTag(), iv_image, iv_image.getWidth(), 0);
                        } catch (Exception e) {
                            ImageLoaderImpl.getInstance().display((String) itemView.getTag(), iv_image, rv_detail.getWidth() - 100, 0);
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            public void onClick(View v) {
                // Clicks do nothing until a record with pictures has loaded.
                if (detailInfo != null && detailInfo.pics != null && detailInfo.pics.size() > 0) {
                    // For example, with the header at 0, assessors at 1 and 2, the marker at 3 and
                    // pictures at 4 and 5, a click on position 5 opens the preview at 5 - 3 - 1 =
                    // 1, which is the second picture.
                    int index = getAdapterPosition();
                    ArrayList imgs = new ArrayList();
                    imgs.addAll(detailInfo.pics);
                    // Pictures start right after the null title row
                    ImagePreviewFragment.newInstance(imgs, index - list.indexOf(null) - 1).show(getSupportFragmentManager(), "preview");
                }
            }

            @Override
            public void bindData(Object o) {
                // The url travels through the view tag, so the posted runnable reads the url from
                // the latest bind.
                itemView.setTag(o);
                // A recycled holder may still have a load queued for its previous url; removing it
                // first leaves only the current one pending.
                iv_image.removeCallbacks(runnable);
                iv_image.post(runnable);
            }
        }

        private class StepViewHolder extends VH {
            ImageView iv_state;
            TextView tv_info, tv_state, tv_date;
            StepViewHolder(View itemView) {
                super(itemView);
                iv_state = $(R.id.iv_state);
                tv_info = $(R.id.tv_info);
                tv_state = $(R.id.tv_state);
                tv_date = $(R.id.tv_date);
            }

            @Override
            public void bindData(Object o) {
                ExchangeDetailResponse.SbAssessor sbAssessor = (ExchangeDetailResponse.SbAssessor) o;
                // get returns null for an unknown state; the null check then leaves the icon as it
                // was.
                Integer res_id = state_map.get(sbAssessor.as_state);
                if (res_id != null) {
                    iv_state.setBackgroundResource(res_id);
                }
                // The assessor's role is matched against workflow step names. If the match has a
                // non-empty job, the row shows "job: role", so job A and role B give "A: B";
                // otherwise it shows the role alone.
                String job = jobByWorkflowName.get(sbAssessor.as_role);
                if (job != null && job.length() > 0) {
                    tv_info.setText(String.format("%s: %s", job, sbAssessor.as_role));
                } else {
                    tv_info.setText(sbAssessor.as_role);
                }
                // The state text is always shown in parentheses, even when no icon matched.
                tv_state.setText(String.format("(%s)", sbAssessor.as_state));
                tv_date.setText(sbAssessor.as_assessortime);
            }
        }

        private class TopViewHolder extends VH {
            TextView tv_bill_no, tv_pay_side, tv_payee_side, tv_bank_name, tv_bank_account,
                    tv_amount, tv_pay_date, tv_contacts, tv_phone;
            /**
             * A nested horizontal strip inside the header shows the workflow steps.
             */
            RecyclerView rv_access;
            AccessAdapter adapter;

            TopViewHolder(View itemView) {
                super(itemView);
                tv_bill_no = $(R.id.tv_bill_no);
                tv_pay_side = $(R.id.tv_pay_side);
                tv_payee_side = $(R.id.tv_payee_side);
                tv_bank_name = $(R.id.tv_bank_name);
                tv_bank_account = $(R.id.tv_bank_account);
                tv_amount = $(R.id.tv_amount);
                tv_pay_date = $(R.id.tv_pay_date);
                tv_contacts = $(R.id.tv_contacts);
                tv_phone = $(R.id.tv_phone);
                rv_access = $(R.id.rv_access);
                // Nested scrolling is turned off so the strip does not take scroll gestures from
                // the outer list.
                rv_access.setItemViewCacheSize(20);
                rv_access.setNestedScrollingEnabled(false);
                rv_access.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                adapter = new AccessAdapter();
                rv_access.setAdapter(adapter);
            }

            @Override
            public void bindData(Object o) {
                ExchangeDetailResponse.ExchangeDetailInfo bean = (ExchangeDetailResponse.ExchangeDetailInfo) o;
                tv_bill_no.setText(bean.yw_number);
                tv_pay_side.setText(bean.apply_company);
                tv_payee_side.setText(bean.name);
                tv_bank_name.setText(bean.bankname);
                tv_bank_account.setText(bean.banknum);
                // The symbol from map is joined directly to money, with no separator.
                tv_amount.setText(map.get(bean.mtype) + bean.money);
                tv_contacts.setText(bean.yw_applyuname);
                tv_phone.setText(bean.tel);
                // A yw_state of 0 shows complete formatted as a date; any other state shows the
                // unpaid label instead.
                if (bean.yw_state == 0) {
                    tv_pay_date.setText(format.format(bean.complete));
                } else {
                    tv_pay_date.setText(R.string.unpaid);
                }
                // The workflow list is handed to the nested adapter as it is; a null list gives an
                // empty strip.
                adapter.setData(bean.workflow);
            }
        }
    }

    /**
     * Draws the workflow steps as numbered nodes joined by connector lines, hiding the outer line
     * at each end of the strip.
     */
    private class AccessAdapter extends RecyclerView.Adapter<VH> {
        private List list;

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_workflow, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(VH vh, int position) {
            try {
                vh.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            if (position == 0) {
                ((ViewHolder) holder).line_start.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) holder).line_start.setVisibility(View.VISIBLE);
            }
            if (position == getItemCount() - 1) {
                ((ViewHolder) holder).line_end.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) holder).line_end.setVisibility(View.VISIBLE);
            }
        }

        private class ViewHolder extends VH {

            TextView tv_index, tv_name;
            View line_start, line_end;
            ViewHolder(View itemView) {
                super(itemView);
                tv_index = $(R.id.tv_index);
                tv_name = $(R.id.tv_name);
                line_start = $(R.id.line_start);
                line_end = $(R.id.line_end);
            }

            @Override
            public void bindData(Object o) {
                ExchangeDetailResponse.SbWorkflow sbWorkflow = (ExchangeDetailResponse.SbWorkflow) o;
                tv_name.setText(sbWorkflow.name);
                // The number shown is the adapter position plus one, so steps are counted from 1.
                tv_index.setText(String.valueOf(getAdapterPosition() + 1));
            }
        }
    }
}

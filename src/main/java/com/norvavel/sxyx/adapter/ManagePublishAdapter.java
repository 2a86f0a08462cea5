/*
 * Lists the user's own published entries of four kinds (publish_type 0 to 3) in a load-more list
 * and runs the per-row actions. The mode given to the constructor picks one of two button sets. In
 * mode 1 the edit button is hidden, the share button reopens the editor and the close button
 * deletes after a confirm dialog. Otherwise edit opens the editor, share opens a share popup and
 * close calls a close endpoint at once. bindData stores each row's ServiceInfo in the item view's
 * tag, and onClick reads it back from there. A successful close or delete drops the row locally
 * through removeRow. setData must come before addData, and setFragment before any share.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandActivity;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.ManagePublishResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ManagePublishAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Holds the caller's list itself, as assigned by setData; addData appends to that same list.
     * Null until setData, which getItemCountImpl treats as zero rows.
     */
    private List<ManagePublishResponse.ServiceInfo> mList;
    /**
     * Supplies the activity and window that share needs for its popup.
     */
    private BaseFragment fragment;
    /**
     * Created on the first share and reused for every later one.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * A value of 1 turns the row buttons into re-edit and delete. In bindData, 0 shows audit
     * status and any other value shows closed or expired status.
     */
    private int mType;

    public ManagePublishAdapter(int type) {
        mType = type;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<ManagePublishResponse.ServiceInfo> data) {
        mList = data;
    }

    public void addData(List<ManagePublishResponse.ServiceInfo> data) {
        // start is the size before appending. The insert is reported from start + 1 because
        // adapter positions sit one above list indexes. For example, with 10 items, adding 5
        // notifies positions 11 to 15.
        int start = mList.size();
        mList.addAll(data);
        notifyItemRangeInserted(start + 1, data.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        // Before setData the list is null, so the adapter reports no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_manage, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // A failing bind prints the stack trace and leaves the row showing whatever it held
        // before.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder extends VH implements View.OnClickListener {

        ImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_price = $(R.id.tv_price);
        TextView tv_footer = $(R.id.tv_footer);
        TextView tv_state = $(R.id.tv_state);
        TextView tv_type = $(R.id.tv_type);

        ViewHolder(View itemView) {
            super(itemView);

            Button btn_edit = $(R.id.btn_edit);
            Button btn_share = $(R.id.btn_share);
            Button btn_close = $(R.id.btn_close);

            // The buttons are relabelled once, when the holder is created, because mType is fixed
            // for the adapter's lifetime. The three buttons and the whole row share this onClick,
            // and a tap on the row falls to the default branch.
            if (mType == 1) {
                btn_edit.setVisibility(View.GONE);
                btn_share.setText(R.string.re_edit);
                btn_close.setText(R.string.delete);
            }

            btn_edit.setOnClickListener(this);
            btn_share.setOnClickListener(this);
            btn_close.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // bindData set the tag, so info is the item bound most recently to this holder.
            final ManagePublishResponse.ServiceInfo info = (ManagePublishResponse.ServiceInfo) itemView.getTag();
            Context context = itemView.getContext();

            switch (view.getId()) {
                // Opens the editor for the entry's kind with true as the last argument, while the
                // mode-1 re-edit branch passes false. An unknown publish_type does nothing.
                case R.id.btn_edit: //编辑
                    if (info.publish_type == 0) {
                        ServiceActivity.start(context, info.publish_id, info.service_type_id, true);
                    } else if (info.publish_type == 1) {
                        ServiceDemandActivity.start(context, info.publish_id, info.service_type_id, true);
                    } else if (info.publish_type == 2) {
                        DemandActivity.start(context, info.publish_id, true);
                    } else if (info.publish_type == 3) {
                        SupplyActivity.start(itemView.getContext(), info.publish_id, true);
                    }
                    break;
                case R.id.btn_share: //分享或重新编辑
                    if (mType == 1) {
                        if (info.publish_type == 0) {
                            ServiceActivity.start(itemView.getContext(), info.publish_id, info.service_type_id, false);
                        } else if (info.publish_type == 1) {
                            ServiceDemandActivity.start(context, info.publish_id, info.service_type_id, false);
                        } else if (info.publish_type == 2) {
                            DemandActivity.start(itemView.getContext(), info.publish_id, false);
                        } else if (info.publish_type == 3) {
                            SupplyActivity.start(itemView.getContext(), info.publish_id, false);
                        }
                    } else {
                        share(info);
                    }
                    break;
                case R.id.btn_close: //关闭或删除
                    if (mType == 1) {
                        // Deletion waits for the user to confirm, and getAdapterPosition is read
                        // only at confirm time.
                        DialogHelper.show(context, R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delete(info.publish_id, getAdapterPosition(), info.publish_type);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        // Closing needs no confirmation and posts to the server straight away.
                        close(info.publish_id, getAdapterPosition(), info.publish_type);
                    }
                    break;
                // Any other view id, which in practice is the row itself, opens the detail screen
                // for the entry's kind.
                default:
                    if (info.publish_type == 0) {
                        ServiceDetailActivity.start(itemView.getContext(), info.publish_id);
                    } else if (info.publish_type == 1) {
                        ServiceDemandDetailActivity.start(context, info.publish_id);
                    } else if (info.publish_type == 2) {
                        DemandDetailActivity.start(itemView.getContext(), info.publish_id);
                    } else if (info.publish_type == 3) {
                        SupplyDetailActivity.start(itemView.getContext(), info.publish_id);
                    }
                    break;
            }
        }

        @Override
        public void bindData(Object item) {
            try {
                ManagePublishResponse.ServiceInfo info = (ManagePublishResponse.ServiceInfo) item;
                itemView.setTag(info);
                tv_title.setText(info.title);

                // For kinds 0 and 1 a non-empty job text takes priority over payMoney, and the
                // price view is hidden only when both are empty. For example, payMoney "120" with
                // no job shows "￥120" with just the currency sign at 0.66 size.
                if (info.publish_type == 0 || info.publish_type == 1) {//服务提供需求
                    if (!StringUtil.isEmpty(info.payMoney) || !StringUtil.isEmpty(info.job)) {
                        tv_price.setVisibility(View.VISIBLE);

                        if (StringUtil.isEmpty(info.job)) {
                            SpannableString ss = new SpannableString("￥" + info.payMoney);
                            ss.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_price.setText(ss);
                        } else {
                            tv_price.setText(info.job);
                        }
                    } else {
                        tv_price.setVisibility(View.GONE);
                    }
                } else if (info.publish_type == 2) {//购买需求
                    // Visibility is set again here because a recycled row bound earlier as kind 0
                    // or 1 may have hidden the price view.
                    tv_price.setVisibility(View.VISIBLE);
                    if (info.post_number != null && info.post_number.length() > 0) {
                        String tmp = itemView.getContext().getString(R.string.purchase_number) + " " + info.post_number;
                        SpannableString ss = new SpannableString(tmp);
                        // The span covers the label and the trailing space, so only the number
                        // stays full size. For example, with label "Qty" and post_number "50", the
                        // text is "Qty 50" and characters 0 to 4 are shrunk.
                        ss.setSpan(new RelativeSizeSpan(0.67f), 0, tmp.length() - (info.post_number == null ? 0 : info.post_number.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_price.setText(ss);
                    } else {
                        tv_price.setText(null);
                    }
                } else if (info.publish_type == 3) {//提供商品
                    tv_price.setVisibility(View.VISIBLE);
                    if (info.min_order != null && info.min_order.length() > 0) {
                        String tmp = itemView.getContext().getString(R.string.mini_order_quantity) + " " + info.min_order;
                        SpannableString ss = new SpannableString(tmp);
                        // Same layout as the purchase count: the label and space shrink to 0.66
                        // and the minimum order value keeps full size.
                        ss.setSpan(new RelativeSizeSpan(0.66f), 0, tmp.length() - (info.min_order == null ? 0 : info.min_order.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_price.setText(ss);
                    } else {
                        tv_price.setText(null);
                    }
                }

                // Shows the placeholder drawable when no image is given.
                ImageLoaderImpl.getInstance().display(info.image, iv_image, R.mipmap.bg_img);
                tv_type.setText(itemView.getContext().getString(getTpyeTitle(info.publish_type)));
                // The start_end_time format string receives post_time, end_time and count in that
                // order.
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, info.post_time, info.end_time, info.count));

                // Mode 0 maps check_status 0, 1 and 2 to auditing, audited and failed, each in its
                // own colour. Other values clear the text but keep the colour from an earlier
                // bind.
                if (mType == 0) {
                    if (info.check_status == 0) {
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (info.check_status == 1) {
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xFF00C62F);
                    } else if (info.check_status == 2) {
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xFFFC2818);
                    } else {
                        tv_state.setText("");
                    }
                } else {
                    // Other modes show status 1 as closed and 2 as expired, both in the same
                    // colour; any other status shows nothing.
                    if (info.status == 1) {
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (info.status == 2) {
                        tv_state.setText(R.string.expired);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else {
                        tv_state.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps publish_type to its label resource and returns 0 for values outside 0 to 3.
     */
    private int getTpyeTitle(int type) {
        if (type == 0) {
            return R.string.provide_service;
        } else if (type == 1) {
            return R.string.need_service;
        } else if (type == 2) {
            return R.string.buy_goods;
        } else if (type == 3) {
            return R.string.provide_goods;
        } else {
            return 0;
        }
    }

    /**
     * Removes the row of this id and kind if it is still listed (ids of the four kinds overlap);
     * its adapter position is one above the list index. When the last item goes, the whole list
     * is refreshed so empty-state handling can run.
     */
    private void removeRow(String id, int type) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).publish_id) && mList.get(i).publish_type == type) {
                mList.remove(i);
                if (mList.size() == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(i + 1, 1);
                }
                return;
            }
        }
    }

    private void share(ManagePublishResponse.ServiceInfo info) {
        // The share link is the base path for the entry's kind with publish_id appended. For an
        // unknown kind the prefix stays empty, so the link is just the id.
        if (info != null) {
            String shareUrl = "";
            if (info.publish_type == 0) {
                shareUrl = "http://m.share-site.example/#/share/servicedelivery?id=";
            } else if (info.publish_type == 1) {
                shareUrl = "http://m.share-site.example/#/share/serviceneeds?id=";
            } else if (info.publish_type == 2) {
                shareUrl = "http://m.share-site.example/#/share/buyproduct?id=";
            } else if (info.publish_type == 3) {
                shareUrl = "http://m.share-site.example/#/share/productsupply?id=";
            }

            if (sharePopupWindow == null) {
                // The popup is built from fragment.getActivity(), so setFragment must have been
                // called before the first share.
                sharePopupWindow = new SharePopupWindow(fragment.getActivity());
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.title;
            // Prefers hRRemark as the share description and falls back to remark when it is empty.
            shareInfo.description = StringUtil.isEmpty(info.hRRemark) ? info.remark : info.hRRemark;
            shareInfo.url = shareUrl + info.publish_id;
            // image_url is left unset when the entry has no image.
            if (!StringUtil.isEmpty(info.image)) {
                shareInfo.image_url = info.image;
            }
            sharePopupWindow.setShareInfo(shareInfo);
            // Anchored to the activity's decor view so the popup appears at the bottom of the
            // screen.
            sharePopupWindow.show(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void close(final String id, final int position, int type) {
        String url = "";
        String key = "";
        // Each kind has its own close endpoint and id parameter name; kinds 0 and 1 both use
        // "serviceId". For any other type, url and key stay empty.
        if (type == 0) {
            url = WebAPI.CLOSESERVICE;
            key = "serviceId";
        } else if (type == 1) {
            url = WebAPI.CLOSESERVICEREQUIRE;
            key = "serviceId";
        } else if (type == 2) {
            url = WebAPI.CLOSEREQUIREMENT;
            key = "post_id";
        } else if (type == 3) {
            url = WebAPI.CLOSEMYSUPPLY;
            key = "supply_id";
        }

        HttpManager.post().url(url)
                .addParams(key, id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        // onFail shows a fixed close-failure message, while onError shows the
                        // message text passed to it.
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Drops the row locally first, then posts EVENT_CLOSE_SERVICE on the
                        // default EventBus so subscribers can reload their lists.
                        removeRow(id, type);

                        //刷新列表
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SERVICE));
                    }
                });
    }

    private void delete(final String id, final int position, int type) {
        // The delete endpoint numbers kinds differently from publish_type: 0→3, 1→4, 2→1, 3→2. Any
        // other value sends 0.
        int t = 0;

        if (type == 0) {
            t = 3;
        } else if (type == 1) {
            t = 4;
        } else if (type == 2) {
            t = 1;
        } else if (type == 3) {
            t = 2;
        }

        // t is sent as a decimal string alongside the entry id.
        HttpManager.post().url(WebAPI.DELMESSBYTYPE)
                .addParams("type", t + "")
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.delete_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Unlike close, no refresh event is posted here.
                        removeRow(id, type);
                    }
                });
    }
}

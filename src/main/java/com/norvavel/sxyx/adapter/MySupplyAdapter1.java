/*
 * Shows supply records in a load-more RecyclerView. Each row has a thumbnail, title, minimum-order
 * line, time footer, status label and three buttons whose roles depend on the constructor's type.
 * In type 1 the edit button is hidden, the share button opens SupplyActivity, and the close button
 * asks for confirmation and then deletes the record. Otherwise the buttons edit, share through a
 * popup and close. Each bound row keeps its whole record in the item view's tag for onClick. Close
 * and delete replies both remove the row through removeRow by supply_id.
 */
package com.norvavel.sxyx.adapter;

import android.support.annotation.NonNull;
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
import com.norvavel.sxyx.activity.home.SupplyActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MySupplyResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MySupplyAdapter1 extends BaseLoadMoreAdapter<VH> {

    /**
     * Fixed at construction; 1 switches the row buttons to their alternate roles in the holder
     * constructor.
     */
    private int mType;
    /**
     * Shared with the caller: setData keeps this exact list and addData appends into it; null
     * until setData runs, and getItemCountImpl counts that as empty.
     */
    private List<MySupplyResponse.MySupplyInfo> mList;
    /**
     * Must be set before any share click, since share takes the activity from it.
     */
    private BaseFragment fragment;
    /**
     * Created on the first share and reused for every later share from this adapter.
     */
    private SharePopupWindow sharePopupWindow;

    public MySupplyAdapter1(int type) {
        mType = type;
    }

    public void setFragment(BaseFragment f) {
        fragment = f;
    }

    public void setData(List<MySupplyResponse.MySupplyInfo> list) {
        mList = list;
    }

    public void addData(List<MySupplyResponse.MySupplyInfo> list) {
        // Needs a non-null list from setData first. The insert range uses the same one-position
        // offset as removeRow.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    protected VH onCreateViewHolderImpl(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_manage, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(@NonNull VH holder, int position) {
        // Binding errors are printed and swallowed, leaving that row as it last was.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is found by its supply_id when the reply arrives; notifications use its list index
     * plus one, the adapter position.
     */
    private void close(final String id, final int position) {
        HttpManager.post().url(WebAPI.CLOSEMYSUPPLY)
                .addParams("supply_id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Matching by id keeps the right row even if rows moved or were removed
                        // while the request was in flight.
                        removeRow(id);
                        // Only a successful close broadcasts this event; delete does not.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SUPPLY));
                    }
                });
    }

    /**
     * Removes the row of this supply_id if it is still listed; notifications use its list index
     * plus one, the adapter position.
     */
    private void removeRow(String id) {
        // Stops at the first match. If the id is no longer listed, nothing changes and no
        // notification is sent.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).supply_id)) {
                mList.remove(i);
                if (mList.size() == 0) //如果mList 已经空了，整体刷新
                    notifyDataSetChanged();
                else
                    notifyItemRangeRemoved(i + 1, 1);
                return;
            }
        }
    }

    /**
     * The type "2" parameter selects what kind of record DELMESSBYTYPE deletes; the row is found
     * as in close.
     */
    private void delete(final String id, final int position) {
        HttpManager.post().url(WebAPI.DELMESSBYTYPE)
                .addParams("type", "2")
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
                    public void onSuccess(BaseResponse baseResponse) {
                        removeRow(id);
                    }
                });
    }

    private void share(MySupplyResponse.MySupplyInfo info) {
        // A null record does nothing.
        if (info != null) {
            if (sharePopupWindow == null)
                sharePopupWindow = new SharePopupWindow(fragment.getActivity());
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.supply_title;
            shareInfo.description = info.remark;
            // The share link is the record's supply_id appended to a fixed page address.
            shareInfo.url = "http://m.share-host.example/#/share/productsupply?id=" + info.supply_id;
            // Uses the first image's thumbnail when there is one; otherwise image_url is left
            // unset.
            if (info.arrayList != null && info.arrayList.size() > 0)
                shareInfo.image_url = info.arrayList.get(0).thumbnail_pic;
            sharePopupWindow.setShareInfo(shareInfo);
            // Shown at the bottom of the activity's decor view with no offset.
            sharePopupWindow.show(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected int getItemViewTypeImpl(int i) {
        return 0;
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        ImageView iv_image;
        TextView tv_title, tv_price, tv_footer, tv_state;

        ViewHolder(View v) {
            super(v);
            iv_image = $(R.id.iv_image);
            tv_title = $(R.id.tv_title);
            tv_price = $(R.id.tv_price);
            tv_footer = $(R.id.tv_footer);
            tv_state = $(R.id.tv_state);
            Button btn_edit = $(R.id.btn_edit);
            Button btn_share = $(R.id.btn_share);
            Button btn_close = $(R.id.btn_close);
            // Mode 1 hides edit and relabels share and close. The view ids stay the same, so
            // onClick checks mType again to pick the action.
            if (mType == 1) {
                btn_edit.setVisibility(View.GONE);
                btn_share.setText(R.string.re_edit);
                btn_close.setText(R.string.delete);
            }
            btn_edit.setOnClickListener(this);
            btn_share.setOnClickListener(this);
            btn_close.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the record set in bindData, read at click time so a recycled holder acts
            // on its current record.
            final MySupplyResponse.MySupplyInfo info = (MySupplyResponse.MySupplyInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.btn_edit:
                    SupplyActivity.start(itemView.getContext(), info.supply_id, true);
                    break;
                case R.id.btn_share:
                    if (mType == 1) //此时该按钮为重新编辑
                        SupplyActivity.start(itemView.getContext(), info.supply_id, false);
                    else
                        share(info);
                    break;
                case R.id.btn_close:
                    if (mType == 1) { //删除
                        // Delete runs only after confirmation; cancelling does nothing. info is
                        // captured at click time, so the dialog acts on that record even if the
                        // holder is rebound meanwhile.
                        DialogHelper.show(itemView.getContext(), R.string.delete_tip, R.string.ok, R.string.cancle,
                                new DialogHelper.DialogHelperCallback() {
                                    @Override
                                    public void onConfirm() {
                                        delete(info.supply_id, getAdapterPosition());
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else
                        close(info.supply_id, getAdapterPosition());
                    break;
                default:
                    // Any other click, such as on the row itself, opens the detail screen.
                    SupplyDetailActivity.start(itemView.getContext(), info.supply_id);
            }
        }

        @Override
        public void bindData(Object o) {
            try {
                MySupplyResponse.MySupplyInfo info = (MySupplyResponse.MySupplyInfo) o;
                itemView.setTag(info);
                tv_title.setText(info.supply_title);
                // A null or empty minimum order clears the line rather than showing the label
                // alone.
                if (info.min_order != null && info.min_order.length() > 0) {
                    String text = itemView.getContext().getString(R.string.mini_order_quantity) + " " + info.min_order;

                    SpannableString ss = new SpannableString(text);
                    // The span covers the label and the space, so they draw at 0.66 of normal size
                    // while the quantity keeps full size. For example, a 4-character label and
                    // min_order "100" give an 8-character text spanned from 0 to 5.
                    ss.setSpan(new RelativeSizeSpan(0.66f),
                            0, text.length() - (info.min_order == null ? 0 : info.min_order.length()),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_price.setText(ss);
                } else
                    tv_price.setText(null);
                // start_time, end_time and count fill the start_end_time string's three format
                // arguments, in that order.
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, info.start_time, info.end_time, info.count));
                // Visibility is set on both branches because holders are recycled; a row with
                // images must undo a previous GONE.
                if (info.arrayList == null || info.arrayList.size() == 0)
                    iv_image.setVisibility(View.GONE);
                else {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(info.arrayList.get(0).thumbnail_pic, iv_image);
                }
                // type and checkType together pick the status label and colour. Any pair not
                // listed sets nothing, so the label keeps its previous bind's text.
                if (info.type == 0) {
                    if (info.checkType == 0) { //审核中
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (info.checkType == 1) { //审核通过
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xFF00C62F);
                    }
                } else if (info.type == 1) {
                    if (info.checkType == 0) {
                        tv_state.setText(R.string.cancled);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (info.checkType == 1) {
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (info.checkType == 2) { //审核失败
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xFFFC2818);
                    }
                } else if (info.type == 2) { //已过期
                    tv_state.setText(R.string.expired);
                    tv_state.setTextColor(0xFFCE50D0);
                } else if (info.type == 3) { //审核失败
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xFFFC2818);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Backs a paged list of the user's own service demands, choosing per row between a text-only
 * layout and one with a thumbnail, depending on whether the demand has pictures. Both holder types
 * bind the same fields and use the same click logic. The row tag holds the whole MyServiceInfo,
 * which the buttons read to edit, share, close or delete. With constructor type 1, edit is hidden,
 * the share button re-edits and the close button deletes after a confirm dialog. Close and delete
 * post to the server and, on success, drop the row by id through removeRow; share needs
 * setFragment first to reach the host activity.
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
import com.norvavel.sxyx.activity.home.ServiceDemandActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyServiceResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyServiceDemandAdapter1 extends BaseLoadMoreAdapter<VH> {

    /**
     * Mode fixed at construction: 1 selects the delete and re-edit button set, and any other value
     * the edit, share and close set.
     */
    private int mType;
    private List<MyServiceResponse.MyServiceInfo> mList;

    /**
     * Created on the first share and reused for every later one.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * Host fragment whose activity anchors the share popup; it must be set before any share,
     * because share dereferences it without a check.
     */
    private BaseFragment fragment;



    public MyServiceDemandAdapter1(int type) {
        mType = type;
    }

    public void setFragment(BaseFragment fragment){
        this.fragment = fragment;
    }


    public void setData(List<MyServiceResponse.MyServiceInfo> list) {
        mList = list;
    }

    /**
     * Uses the same one-position offset as removeRow: a page of 4 appended to 10 rows is reported
     * at adapter positions 11 to 14.
     */
    public void addData(List<MyServiceResponse.MyServiceInfo> list) {
        int temp = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(temp+1,list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Type 0 is the text-only layout for rows whose pic_urls is null or empty; type 1 is the
        // layout with an image.
        MyServiceResponse.MyServiceInfo info = mList.get(position);
        if (info.pic_urls == null || info.pic_urls.size() == 0){// 无图片时用纯文字布局
            return 0;
        }else {
            return 1;
        }

    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Matching holders to types here means ViewHolder, whose bindData reads pic_urls.get(0),
        // is only built for rows with at least one picture.
        if (viewType == 0){
            return new ViewHolderText(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_common_manage_text, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_common_manage, parent, false));
        }
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    private void close(final String id,final int position) {
        // On success the row is looked up by id rather than by a position captured at click time,
        // so the right row is removed even if the list shifted while the request ran; a close
        // event is then posted on EventBus.
        HttpManager.post().url(WebAPI.CLOSESERVICEREQUIRE).
                addParams("serviceId", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtil.getInstance().show(err);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        removeRow(id);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SERVICE));
                    }
                });

    }

    /**
     * 删除
     */
    private void delete(final String id,final int position){
        // Sends a fixed type parameter of "4" with the id. Unlike close, success only removes the
        // row and posts no event.
        HttpManager.post().url(WebAPI.DELMESSBYTYPE)
                .addParams("type", "4")
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.delete_fail);
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtil.getInstance().show(err);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        removeRow(id);
                    }
                });
    }

    /**
     * Removes the row of this id if it is still listed; its adapter position is the list index + 1.
     * When the last item is removed, the whole view is refreshed so any empty-state row is redrawn;
     * otherwise only the removed row animates out.
     */
    private void removeRow(String id) {
        // Stops at the first match, so a duplicated id removes only one row per call.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).id)) {
                mList.remove(i);
                if (mList.size() == 0) {
                    notifyDataSetChanged();
                } else {
                    // With 3 rows and the id at index 1, removal leaves 2 rows and adapter
                    // position 2 is reported as removed.
                    notifyItemRangeRemoved(i + 1, 1);
                }
                return;
            }
        }
    }
    /**
     * Holder for rows with a picture; its click handling is the same as ViewHolderText.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        ImageView iv_image;
        TextView tv_title, tv_price, tv_footer, tv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price = (TextView) $(R.id.tv_price);
            tv_footer = (TextView) $(R.id.tv_footer);
            tv_state = (TextView) $(R.id.tv_state);

            Button btn_edit = (Button) $(R.id.btn_edit);
            Button btn_share = (Button) $(R.id.btn_share);
            Button btn_close = (Button) $(R.id.btn_close);

            // In delete mode the share button becomes re-edit and the close button becomes delete.
            // onClick checks mType again, so the labels and the actions stay matched.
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
        public void onClick(final View v) {
            // The tag holds the bean set by the latest bindData, so a recycled holder always acts
            // on the row it currently shows.
            final MyServiceResponse.MyServiceInfo data = (MyServiceResponse.MyServiceInfo) itemView.getTag();
            final Context context = itemView.getContext();
            switch (v.getId()) {
                case R.id.btn_edit:
                    // Edit passes true here, and the type-1 re-edit path below passes false to the
                    // same start method.
                    ServiceDemandActivity.start(context, data.id,data.service_type_id,true);
                    break;
                case R.id.btn_share:
                    if (mType == 1) {
                        ServiceDemandActivity.start(context, data.id,data.service_type_id,false);
                    } else {
                        share(data);
                    }
                    break;
                case R.id.btn_close:
                    if (mType == 1) {
                        // Only deletion asks for confirmation first. The callback captures data,
                        // so the id deleted is the one bound when the button was tapped.
                        DialogHelper.show(context, R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delete(data.id, getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        close(data.id, getAdapterPosition());
                    }
                    break;
                default:
                    ServiceDemandDetailActivity.start(context, data.id);
                    break;
            }

        }

        @Override
        public void bindData(Object data) {
            try {
                MyServiceResponse.MyServiceInfo temp = (MyServiceResponse.MyServiceInfo) data;
                itemView.setTag(temp);

                tv_title.setText(temp.title);

                // The price line appears when either field is set, and job wins over payMoney.
                // With payMoney 120 and no job it shows the currency sign followed by 120, with
                // the sign alone drawn at 0.66 of the text size.
                if (!isEmpty(temp.payMoney) || !isEmpty(temp.job)) {
                    tv_price.setVisibility(View.VISIBLE);
                    if (isEmpty(temp.job)) {
                        SpannableString ss = new SpannableString("￥" + temp.payMoney);
                        ss.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_price.setText(ss);
                    } else {
                        tv_price.setText(temp.job);
                    }
                } else {
                    tv_price.setVisibility(View.GONE);
                }

                // The footer string resource is filled with post time, end time and count, in that
                // order.
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, temp.post_time, temp.end_time, temp.count));

                // Only the first picture is shown; this holder exists only for rows that have one.
                ImageLoaderImpl.getInstance().display(temp.pic_urls.get(0).thumbnail_pic, iv_image);

                // Uses the same status mapping as ViewHolderText, with string resources. Status
                // and checkType pairs not matched here keep the previous label of a recycled row.
                if (temp.status == 0) {
                    if (temp.checkType == 0) {
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (temp.checkType == 1) {
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xFF00C62F);
                    }
                } else if (temp.status == 1) {
                    if (temp.checkType == 0) {  // 已取消
                        tv_state.setText(R.string.cancled);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 1) {  // 已关闭
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 2) {  // 审核失败
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xFFFC2818);
                    }
                } else if (temp.status == 2) {
                    tv_state.setText(R.string.expired);
                    tv_state.setTextColor(0xFFCE50D0);
                } else if (temp.status == 3) {
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xFFFC2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holder for rows without pictures: same views and handlers as ViewHolder, but its bindData
     * loads no image.
     */
    private class ViewHolderText extends VH implements View.OnClickListener {

        ImageView iv_image;
        TextView tv_title, tv_price, tv_footer, tv_state;

        public ViewHolderText(View itemView) {
            super(itemView);
            iv_image = (ImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price = (TextView) $(R.id.tv_price);
            tv_footer = (TextView) $(R.id.tv_footer);
            tv_state = (TextView) $(R.id.tv_state);

            Button btn_edit = (Button) $(R.id.btn_edit);
            Button btn_share = (Button) $(R.id.btn_share);
            Button btn_close = (Button) $(R.id.btn_close);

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
        public void onClick(final View v) {
            final MyServiceResponse.MyServiceInfo data = (MyServiceResponse.MyServiceInfo) itemView.getTag();
            final Context context = itemView.getContext();
            switch (v.getId()) {
                case R.id.btn_edit:
                    ServiceDemandActivity.start(context, data.id,data.service_type_id,true);
                    break;
                case R.id.btn_share:
                    if (mType == 1) {
                        ServiceDemandActivity.start(context, data.id, data.service_type_id,false);
                    } else {
                        share(data);
                    }
                    break;
                case R.id.btn_close:
                    if (mType == 1) {
                        DialogHelper.show(context, R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delete(data.id, getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        close(data.id, getAdapterPosition());
                    }
                    break;
                default:
                    ServiceDemandDetailActivity.start(context, data.id);
                    break;
            }

        }

        @Override
        public void bindData(Object data) {
            try {
                MyServiceResponse.MyServiceInfo temp = (MyServiceResponse.MyServiceInfo) data;
                itemView.setTag(temp);

                tv_title.setText(temp.title);

                if (!isEmpty(temp.payMoney) || !isEmpty(temp.job)) {
                    tv_price.setVisibility(View.VISIBLE);
                    if (isEmpty(temp.job)) {
                        SpannableString ss = new SpannableString("￥" + temp.payMoney);
                        ss.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_price.setText(ss);
                    } else {
                        tv_price.setText(temp.job);
                    }
                } else {
                    tv_price.setVisibility(View.GONE);
                }
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, temp.post_time, temp.end_time, temp.count));

                if (temp.status == 0) {
                    if (temp.checkType == 0) {
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (temp.checkType == 1) {
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xFF00C62F);
                    }
                } else if (temp.status == 1) {
                    if (temp.checkType == 0) {  // 已取消
                        tv_state.setText(R.string.cancled);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 1) {  // 已关闭
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 2) {  // 审核失败
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xFFFC2818);
                    }
                } else if (temp.status == 2) {
                    tv_state.setText(R.string.expired);
                    tv_state.setTextColor(0xFFCE50D0);
                } else if (temp.status == 3) {
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xFFFC2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Builds share info from the bean and shows the popup at the bottom of the host activity's
     * window. The description falls back from hRRemark to remark when hRRemark is null or empty,
     * the image is the first thumbnail when there is one, and a null bean does nothing.
     */
    private void share(MyServiceResponse.MyServiceInfo data) {
        if (data != null) {
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(fragment.getActivity());
            }
            ShareHelper.ShareInfo sharInfo = new ShareHelper.ShareInfo();
            sharInfo.title = data.title;
            sharInfo.description = isEmpty(data.hRRemark) ? data.remark : data.hRRemark;
            sharInfo.url = "http://m.demo-app.example/#/share/serviceneeds?id=" + data.id;
            if (data.pic_urls != null && data.pic_urls.size() > 0) {
                MyServiceResponse.ImageInfo info = data.pic_urls.get(0);
                sharInfo.image_url = info.thumbnail_pic;
            }
            sharePopupWindow.setShareInfo(sharInfo);
            sharePopupWindow.show(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Null-or-empty test used for the price, job and remark fields; a string of only spaces counts
     * as not empty.
     */
    private boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

}

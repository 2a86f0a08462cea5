/*
 * Shows the user's services in a load-more list with two card layouts: a text-only card when a
 * service has no pictures and a card with its first thumbnail otherwise. mType sets the buttons
 * once per holder. Type 1 hides edit, turns share into re-edit and close into a delete that needs
 * confirmation; other types keep edit, share and close. Each card tags itemView with its whole
 * info object, and onClick reads it back. close and delete post to the server and, on success,
 * call removeRow to drop the row by id; only close also posts an EventBus event. setFragment must
 * be called before any share, because the popup is built from that fragment's activity.
 */
package com.norvavel.sxyx.adapter;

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
import com.norvavel.sxyx.activity.home.ServiceActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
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

public class MyServiceAdapter1 extends BaseLoadMoreAdapter<VH> {
    private List<MyServiceResponse.MyServiceInfo> mList;
    private int mType;
    /**
     * Set through setFragment; share reads it for the activity that hosts the popup.
     */
    private BaseFragment fragment;
    /**
     * Created on the first share and reused for later ones.
     */
    private SharePopupWindow sharePopupWindow;

    public MyServiceAdapter1(int type) {
        mType = type;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<MyServiceResponse.MyServiceInfo> list) {
        mList = list;
    }

    /**
     * Same rule as before: mList must already be set. Example: with 10 items and 5 more, rows 11
     * to 15 are announced.
     */
    public void addData(List<MyServiceResponse.MyServiceInfo> list) {
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());// adapter positions are offset by one
        notifyLoadMoreCompleted();
    }

    /**
     * 0 means pic_urls is null or empty and 1 means at least one picture. ViewHolder depends on
     * this, because its bind reads the first picture without a check.
     */
    @Override
    protected int getItemViewTypeImpl(int position) {
        MyServiceResponse.MyServiceInfo info = mList.get(position);
        if (info.pic_urls == null || info.pic_urls.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Type 0 gets the text-only layout; every other type falls through to the picture layout.
        if (viewType == 0) {
            return new ViewHolderText(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_manage_text, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_manage, parent, false));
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
     * Text-only card. Its buttons and click handling match ViewHolder, but it loads no picture.
     */
    private class ViewHolderText extends VH implements View.OnClickListener {
        ImageView iv_image;
        TextView tv_title, tv_price, tv_footer, tv_state;

        ViewHolderText(View view) {
            super(view);
            iv_image = (ImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price = (TextView) $(R.id.tv_price);
            tv_footer = (TextView) $(R.id.tv_footer);
            tv_state = (TextView) $(R.id.tv_state);
            Button btn_edit = (Button) $(R.id.btn_edit);
            Button btn_share = (Button) $(R.id.btn_share);
            Button btn_close = (Button) $(R.id.btn_close);
            // mType is fixed, so labels and visibility only need setting here, once per holder.
            if (mType == 1) {
                btn_edit.setVisibility(View.GONE);
                btn_share.setText(R.string.re_edit);
                btn_close.setText(R.string.delete);
            }
            btn_edit.setOnClickListener(this);
            btn_share.setOnClickListener(this);
            btn_close.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // bindData set the tag to the whole info object, so the id and service type are at
            // hand here.
            final MyServiceResponse.MyServiceInfo info = (MyServiceResponse.MyServiceInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.btn_close:
                    // Delete asks for confirmation first, while close runs straight away. Both
                    // find the row by its id when the reply arrives.
                    if (mType == 1) {
                        DialogHelper.show(itemView.getContext(), R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delete(info.id, getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else
                        close(info.id, getAdapterPosition());
                    break;
                case R.id.btn_edit:
                    // Opens the service editor with the flag set to true; the re-edit path under
                    // btn_share passes false.
                    ServiceActivity.start(itemView.getContext(), info.id, info.service_type_id, true);
                    break;
                case R.id.btn_share:
                    if (mType == 1)
                        ServiceActivity.start(itemView.getContext(), info.id, info.service_type_id, false);
                    else
                        share(info);
                    break;
                default:
                    // Any other click, including one on the card itself, opens the detail screen.
                    ServiceDetailActivity.start(itemView.getContext(), info.id);
                    break;
            }
        }

        @Override
        public void bindData(Object o) {
            try {
                MyServiceResponse.MyServiceInfo info = (MyServiceResponse.MyServiceInfo) o;
                itemView.setTag(info);
                tv_title.setText(info.title);
                // The price view is hidden unless payMoney has text, which also clears a price
                // left from a recycled row.
                if (info.payMoney != null && info.payMoney.length() != 0) {
                    tv_price.setVisibility(View.VISIBLE);
                    SpannableString ss = new SpannableString("￥" + info.payMoney);
                    // The span covers only index 0, the currency sign. For payMoney 25 the text is
                    // ￥25, and the sign is drawn at 0.66 of the text size.
                    ss.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_price.setText(ss);
                } else {
                    tv_price.setVisibility(View.GONE);
                }
                // The start_end_time format string is filled with post_time, end_time and count,
                // in that order.
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, info.post_time, info.end_time, info.count));
                // status picks the branch and checkType refines it. Any pair not listed leaves
                // tv_state showing its last bound text and color.
                if (info.status == 0) {
                    if (info.checkType == 0) {
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xffff9900);
                    } else if (info.checkType == 1) {
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xff00c62f);
                    }
                } else if (info.status == 1) {
                    if (info.checkType == 0) {
                        tv_state.setText(R.string.cancled);
                        tv_state.setTextColor(0xffce50d0);
                    } else if (info.checkType == 1) {
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xffce50d0);
                    } else if (info.checkType == 2) {
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xfffc2818);
                    }
                } else if (info.status == 2) {
                    tv_state.setText(R.string.expired);
                    tv_state.setTextColor(0xffce50d0);
                } else if (info.status == 3) {
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xfffc2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picture card. It behaves like ViewHolderText apart from loading the first thumbnail into
     * iv_image.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        ImageView iv_image;
        TextView tv_title, tv_price, tv_footer, tv_state;

        ViewHolder(View view) {
            super(view);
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
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final MyServiceResponse.MyServiceInfo info = (MyServiceResponse.MyServiceInfo) itemView.getTag();
            // Same dispatch as ViewHolderText: close or delete, edit, share or re-edit, and
            // otherwise open the detail screen.
            switch (v.getId()) {
                case R.id.btn_close:
                    if (mType == 1) {
                        DialogHelper.show(itemView.getContext(), R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                delete(info.id, getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else
                        close(info.id, getAdapterPosition());
                    break;
                case R.id.btn_edit:
                    ServiceActivity.start(itemView.getContext(), info.id, info.service_type_id, true);
                    break;
                case R.id.btn_share:
                    if (mType == 1)
                        ServiceActivity.start(itemView.getContext(), info.id, info.service_type_id, false);
                    else
                        share(info);
                    break;
                default:
                    ServiceDetailActivity.start(itemView.getContext(), info.id);
                    break;
            }
        }

        @Override
        public void bindData(Object o) {
            try {
                MyServiceResponse.MyServiceInfo info = (MyServiceResponse.MyServiceInfo) o;
                itemView.setTag(info);
                tv_title.setText(info.title);
                if (info.payMoney != null && info.payMoney.length() != 0) {
                    tv_price.setVisibility(View.VISIBLE);
                    SpannableString ss = new SpannableString("￥" + info.payMoney);
                    ss.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_price.setText(ss);
                } else {
                    tv_price.setVisibility(View.GONE);
                }
                tv_footer.setText(itemView.getContext().getString(R.string.start_end_time, info.post_time, info.end_time, info.count));
                // View type 1 is chosen only when pic_urls has at least one entry, so index 0
                // exists for rows built as this holder.
                ImageLoaderImpl.getInstance().display(info.pic_urls.get(0).thumbnail_pic, iv_image);
                if (info.status == 0) {
                    if (info.checkType == 0) {
                        tv_state.setText(R.string.auditing);
                        tv_state.setTextColor(0xffff9900);
                    } else if (info.checkType == 1) {
                        tv_state.setText(R.string.audited);
                        tv_state.setTextColor(0xff00c62f);
                    }
                } else if (info.status == 1) {
                    if (info.checkType == 0) {
                        tv_state.setText(R.string.cancled);
                        tv_state.setTextColor(0xffce50d0);
                    } else if (info.checkType == 1) {
                        tv_state.setText(R.string.closed);
                        tv_state.setTextColor(0xffce50d0);
                    } else if (info.checkType == 2) {
                        tv_state.setText(R.string.audit_fail);
                        tv_state.setTextColor(0xfffc2818);
                    }
                } else if (info.status == 2) {
                    tv_state.setText(R.string.expired);
                    tv_state.setTextColor(0xffce50d0);
                } else if (info.status == 3) {
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xfffc2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts serviceId to CLOSESERVICE. Failure shows close_fail and an error shows the server's
     * message; only success changes the list.
     */
    private void close(final String id, final int position) {
        HttpManager.post()
                .url(WebAPI.CLOSESERVICE)
                .addParams("serviceId", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        removeRow(id);
                        // Posted after removeRow, so listeners see the list already updated.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SERVICE));
                    }
                });
    }

    /**
     * Removes the row of this id if it is still listed; the removal notice uses the list index plus
     * one, so mList[1] is adapter row 2. When the last item is removed, a full refresh runs
     * instead, which lets the base adapter redraw its empty or footer state.
     */
    private void removeRow(String id) {
        // Only the first match is removed. If the id is no longer listed, the method does nothing
        // and sends no notice.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).id)) {
                mList.remove(i);
                if (mList.size() == 0)
                    notifyDataSetChanged();
                else
                    notifyItemRangeRemoved(i + 1, 1);
                return;
            }
        }
    }

    /**
     * Posts type 3 with the id to DELMESSBYTYPE. Unlike close, success removes the row but posts
     * no EventBus event.
     */
    private void delete(final String id, final int position) {
        HttpManager.post()
                .url(WebAPI.DELMESSBYTYPE)
                .addParams("type", "3")
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.delete_fail);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        removeRow(id);
                    }
                });
    }

    /**
     * A null info is ignored.
     */
    private void share(MyServiceResponse.MyServiceInfo info) {
        if (info != null) {
            if (sharePopupWindow == null)
                sharePopupWindow = new SharePopupWindow(fragment.getActivity());
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.title;
            shareInfo.description = info.remark;
            // The share link carries the service id so that it leads to this service.
            shareInfo.url = "http://m.share-service.example/#/share/servicedelivery?id=" + info.id;
            // The share image is set only when the service has at least one picture.
            if (info.pic_urls != null && info.pic_urls.size() > 0)
                shareInfo.image_url = info.pic_urls.get(0).thumbnail_pic;
            sharePopupWindow.setShareInfo(shareInfo);
            // The popup is anchored to the bottom of the activity's decor view with no offset.
            sharePopupWindow.show(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}

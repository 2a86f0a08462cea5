/*
 * Binds a user's own demand posts into a load-more list and runs the actions on each row. The
 * constructor's type picks the button set: type 1 hides edit and turns the other two buttons into
 * re-edit and delete, while other types keep edit, share and close. Each ViewHolder stores its
 * bound item as the row view's tag, and its click handler reads the item back from that tag. Close
 * and delete are sent to the server, and the row is removed by post_id only after a successful
 * reply. A successful close also posts an EventBus event. Data comes in through setData and
 * addData.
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
import com.norvavel.sxyx.activity.home.DemandActivity;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyDemandResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyDemandAdapter1 extends BaseLoadMoreAdapter<VH> {

    private List<MyDemandResponse.MyDemandInfo> mList;
    /**
     * Read only when a ViewHolder is created, so button labels and visibility are fixed per
     * holder, and the click handler checks it again for what each button does.
     */
    private int mType;
    /**
     * Created on the first share and then reused for every later share.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * Must be set before any share click, because share gets the hosting activity through it.
     */
    private BaseFragment fragment;

    public MyDemandAdapter1(int type) {
        mType = type;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list by reference and sends no change notification, so the caller must
     * refresh the view. A null list gives a count of zero.
     */
    public void setData(List<MyDemandResponse.MyDemandInfo> list) {
        mList = list;
    }

    /**
     * Requires setData to have been called with a non-null list. The insert notification starts
     * one slot past the old size, to match the row offset. For example, with 10 rows, adding 5
     * notifies 5 items starting at position 11. It then marks the load-more cycle as complete.
     */
    public void addData(List<MyDemandResponse.MyDemandInfo> list) {
        int index = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(++index, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same layout and the same ViewHolder.
        return 0;
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_manage, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {

        holder.bindData(mList.get(position));
    }

    /**
     * The row is found by its post_id when the reply arrives; rows sit one slot after their list
     * index.
     */
    private void close(String id, final int pos) {
        // Failures and errors only show a toast and leave the list unchanged. The pos argument is
        // not used for removal.
        HttpManager.post().url(WebAPI.CLOSEREQUIREMENT)
                .addParams("post_id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtil.getInstance().show(errMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        removeRow(id);
                        // Posted after the local removal, so subscribers run while the row is
                        // already gone.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_DEMAND));
                    }
                });
    }

    /**
     * Removes the row of this post_id if it is still listed; its adapter position is one more than
     * the list index. With no items left, the whole list is refreshed rather than a single removal
     * being animated.
     */
    private void removeRow(String id) {
        // Removes only the first match. TextUtils.equals also matches two null ids. For example, a
        // match at index 1 of 3 rows removes that item and notifies position 2.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).post_id)) {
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

    private void delete(String id, final int pos) {
        // Sends type "1" together with the post id. On success it removes the row in the same way
        // as close but posts no event.
        HttpManager.post().url(WebAPI.DELMESSBYTYPE)
                .addParams("type", "1")
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.delete_fail);
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtil.getInstance().show(errMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        removeRow(id);
                    }
                });
    }

    private void share(MyDemandResponse.MyDemandInfo myDemandInfo) {
        // A null item does nothing, so no popup is created.
        if (myDemandInfo == null) return;
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(fragment.getActivity());
        }
        ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
        shareInfo.title = myDemandInfo.post_title;
        shareInfo.description = myDemandInfo.remark;
        // The share link carries the post_id as its id query parameter.
        shareInfo.url = "http://m.shop.example/#/share/buyproduct?id=" + myDemandInfo.post_id;
        // Only the first picture's thumbnail is shared. With no pictures, no image is set.
        if (myDemandInfo.pic_urls != null && myDemandInfo.pic_urls.size() > 0) {
            shareInfo.image_url = myDemandInfo.pic_urls.get(0).thumbnail_pic;
        }
        sharePopupWindow.setShareInfo(shareInfo);
        // Anchored at the bottom of the activity's window, not at the row.
        sharePopupWindow.show(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private class ViewHolder extends VH implements View.OnClickListener {

        ImageView iv_image;
        TextView tv_title;
        TextView tv_price;
        TextView tv_footer;
        TextView tv_state;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) $(R.id.iv_image);
            tv_title = (TextView) $(R.id.tv_title);
            tv_price = (TextView) $(R.id.tv_price);
            tv_footer = (TextView) $(R.id.tv_footer);
            tv_state = (TextView) $(R.id.tv_state);
            Button btn_edit = (Button) $(R.id.btn_edit);
            Button btn_share = (Button) $(R.id.btn_share);
            Button btn_delete = (Button) $(R.id.btn_close);
            // In type 1 mode the three buttons become re-edit (the share button) and delete (the
            // close button), and edit is hidden.
            if (mType == 1) {
                btn_edit.setVisibility(View.GONE);
                btn_share.setText(R.string.re_edit);
                btn_delete.setText(R.string.delete);
            }
            btn_edit.setOnClickListener(this);
            btn_share.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is set in bindData, so the click always acts on the item last bound to this
            // holder.
            final MyDemandResponse.MyDemandInfo myDemandInfo = (MyDemandResponse.MyDemandInfo) itemView.getTag();
            switch (v.getId()) {
                case R.id.btn_edit:
                    // Opens the demand editor with true for this post.
                    DemandActivity.start(itemView.getContext(), myDemandInfo.post_id, true);
                    break;
                case R.id.btn_share:
                    // In type 1 this button is labelled re-edit, so it opens the editor with false
                    // instead of sharing.
                    if (mType == 1) {
                        DemandActivity.start(itemView.getContext(), myDemandInfo.post_id, false);
                    } else {
                        share(myDemandInfo);
                    }
                    break;
                case R.id.btn_close:
                    // Deleting asks for confirmation first, while close runs at once with no
                    // dialog.
                    if (mType == 1) {
                        DialogHelper.show(itemView.getContext(), R.string.delete_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The adapter position is passed along, but removal goes by
                                // post_id when the reply arrives.
                                delete(myDemandInfo.post_id, ViewHolder.this.getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        close(myDemandInfo.post_id, getAdapterPosition());
                    }
                    break;
                // Reached by a tap on the row itself, which opens the detail page.
                default:
                    DemandDetailActivity.start(itemView.getContext(), myDemandInfo.post_id);
                    break;
            }
        }

        @Override
        public void bindData(Object datas) {
            MyDemandResponse.MyDemandInfo myDemandInfo = (MyDemandResponse.MyDemandInfo) datas;
            itemView.setTag(myDemandInfo);
            tv_title.setText(myDemandInfo.post_title);
            // A null or empty purchase number clears the price text.
            if (myDemandInfo.post_number == null || myDemandInfo.post_number.length() <= 0) {
                tv_price.setText(null);
            } else {
                String str = itemView.getContext().getString(R.string.purchase_number) + " " + myDemandInfo.post_number;
                SpannableString spannableString = new SpannableString(str);
                // The span shrinks everything before the number to 67%. For example, label "Qty"
                // plus " " plus "500" has length 7, so characters 0 to 4 are shrunk and "500"
                // stays full size.
                spannableString.setSpan(new RelativeSizeSpan(0.67f), 0, str.length() - (myDemandInfo.post_number == null ? 0 : myDemandInfo.post_number.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(spannableString);
            }
            // The resource string is formatted with the post time, the delivery time and the
            // count, in that order.
            tv_footer.setText(itemView.getContext().getString(
                    R.string.start_end_time, myDemandInfo.postTime, myDemandInfo.deliverTime, myDemandInfo.count));
            if (myDemandInfo.pic_urls == null || myDemandInfo.pic_urls.size() == 0) {
                iv_image.setVisibility(View.GONE);
            } else {
                iv_image.setVisibility(View.VISIBLE);
                ImageLoaderImpl.getInstance().display(myDemandInfo.pic_urls.get(0).thumbnail_pic, iv_image);
            }
            // State comes from type and then checkType. Type 0 uses checkType 0 or 1, type 1 uses
            // checkType 0, 1 or 2, and types 2 and 3 each have a fixed label. Any other
            // combination leaves tv_state untouched, so a recycled holder keeps its previous text
            // and color.
            if(myDemandInfo.type == 0){ //发布中
                if(myDemandInfo.checkType == 0){
                    tv_state.setText(R.string.auditing);
                    tv_state.setTextColor(0xFFFF9900);
                }else if(myDemandInfo.checkType == 1){
                    tv_state.setText(R.string.audited);
                    tv_state.setTextColor(0xFF00C62F);
                }
            }else if(myDemandInfo.type == 1){   //已结束
                if(myDemandInfo.checkType == 0){
                    tv_state.setText(R.string.cancled);
                    tv_state.setTextColor(0xFFCE50D0);
                }else if(myDemandInfo.checkType == 1){
                    tv_state.setText(R.string.closed);
                    tv_state.setTextColor(0xFFCE50D0);
                }else if(myDemandInfo.checkType == 2){
                    tv_state.setText(R.string.audit_fail);
                    tv_state.setTextColor(0xFFFC2818);
                }
            }else if(myDemandInfo.type == 2){   //已过期
                tv_state.setText(R.string.expired);
                tv_state.setTextColor(0xFFCE50D0);
            }else if(myDemandInfo.type == 3){   //审核未通过
                tv_state.setText(R.string.audit_fail);
                tv_state.setTextColor(0xFFFC2818);
            }
        }
    }

}

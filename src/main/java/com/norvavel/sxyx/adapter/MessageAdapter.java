/*
 * Shows a message list in a RecyclerView, keeping a spacer entry at the front and a footer entry
 * at the end of the backing list, so adapter positions equal list indices. setData wraps a first
 * page with those two entries, and addData slots later pages in just before the footer. Each row
 * shows a title, text, time, avatar, an optional image and a rejection reason. A click either
 * toggles selection in edit mode or reports an unread message through OnAdapterListener and opens
 * a screen picked from the message type. A payload refresh with value 0 marks a row read without a
 * full rebind.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxt.activity.SettlementAct;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.mine.ExchangeDetailActivity;
import com.norvavel.sxyx.activity.mine.MessageDetailActivity;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class MessageAdapter extends TempletAdapter {

    /**
     * Caller-owned list; once setData has run it holds the spacer at index 0 and the footer at the
     * last index.
     */
    private List<MessageResponse.MessageInfo> mList;
    private Context context;
    private OnAdapterListener onAdapterListener;
    /**
     * Read only in bindData and onClick, so a change made through setIs_edit shows in checkbox
     * visibility only after rows are rebound.
     */
    private boolean is_edit;

    /**
     * Mutates the given list in place, so it must be non-null and mutable; a page of 3 messages
     * becomes 5 entries: spacer, 3 messages, footer.
     */
    public void setData(List<MessageResponse.MessageInfo> list) {
        this.mList = list;
        MessageResponse.MessageInfo headerInfo = new MessageResponse.MessageInfo();
        headerInfo.property = 1;
        mList.add(0, headerInfo);
        MessageResponse.MessageInfo footerInfo = new MessageResponse.MessageInfo();
        footerInfo.property = -1;
        mList.add(footerInfo);
        notifyDataSetChanged();
    }

    public void addData(List<MessageResponse.MessageInfo> list) {
        if (list == null || list.size() == 0) {
            // An empty or null page ends load-more with true and leaves the list untouched.
            notifyLoadMoreCompleted(true);
            return;
        }
        // Inserting at size - 1 keeps the footer last: with 5 entries the new items go in at index
        // 4 and the footer moves past them.
        int start = mList.size() - 1;
        mList.addAll(start, list);
        notifyItemRangeInserted(start, list.size());
        // Covers one more row than was inserted, so the shifted footer row is refreshed too.
        notifyItemRangeChanged(start, list.size() + 1);
        notifyLoadMoreCompleted();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageResponse.MessageInfo info = mList.get(position);
        if (info.property == 1) {
            return TYPE_SPACE;
        } else if (info.property == 2) {
            return 2;
        } else if (info.property == -1) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflates the message row layout for whatever view type reaches this method.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_message, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position, List<Object> payloads) {
        try {
            super.onBindViewHolderImpl(holder, position, payloads);
            Log.e("onBindViewHolderImpl()", "局部刷新 position: " + position + " " + payloads);
            // An empty payload list or a non-integer payload throws here, and the catch below
            // swallows it, so only the super call takes effect.
            if (holder instanceof ViewHolder && (int) payloads.get(0) == 0) {
                ViewHolder viewHolder = (ViewHolder) holder;
                MessageResponse.MessageInfo messageInfo = mList.get(position);
                messageInfo.is_read = "1";
                messageInfo.select = false;
                viewHolder.cb_select.setChecked(false);
                viewHolder.iv_dot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One message row; the bound MessageInfo reaches the click handler through the item view's
     * tag, which bindData sets.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        View item_content;
        CheckBox cb_select;
        ImageView iv_head;
        ImageView iv_dot;
        ImageView iv_image;
        TextView tv_title;
        TextView tv_message;
        TextView tv_time;
        TextView btn_delete_item;
        TextView tv_position;
        TextView tv_reason;

        public ViewHolder(View itemView) {
            super(itemView);
            item_content = $(R.id.item_content);
            cb_select = $(R.id.cb_select);
            iv_head = $(R.id.iv_head);
            iv_dot = $(R.id.iv_dot);
            iv_image = $(R.id.iv_image);
            tv_title = $(R.id.tv_title);
            tv_message = $(R.id.tv_message);
            tv_time = $(R.id.tv_time);
            btn_delete_item = $(R.id.btn_delete_item);
            tv_position = $(R.id.tv_position);
            tv_reason = $(R.id.tv_reason);

            item_content.setOnClickListener(this);
            btn_delete_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MessageResponse.MessageInfo info = (MessageResponse.MessageInfo) itemView.getTag();
            // The delete button has its own case, and every other clicked view, here the row
            // content, falls to default.
            switch (v.getId()) {
                default:
                    if (is_edit) {
                        info.select = !info.select;
                        cb_select.setChecked(info.select);
                    } else {
                        // Only unread messages ("0") are reported, with the adapter position,
                        // which equals the list index because the spacer is part of mList.
                        if ("0".equals(info.is_read) && onAdapterListener != null) {
                            onAdapterListener.onChangeRead(info.id, getAdapterPosition());
                        }
                        MessageResponse.MessageParameter parameter = null;
                        // parameter is a JSON string; a parse failure or null result ends the
                        // click after the read report, with no screen opened.
                        try {
                            parameter = new Gson().fromJson(info.parameter, MessageResponse.MessageParameter.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parameter == null) return;
                        // type picks the destination, and types not listed here open nothing.
                        switch (info.type) {
                            case 0://0、后台审核
                                // For review notices audit_type picks the screen: 1, 2, 3 and 4
                                // open the matching detail screens by s_id and 6 opens the
                                // headline detail; other values open nothing.
                                if (info.audit_type == 1) {
                                    ServiceDemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                } else if (info.audit_type == 2) {
                                    ServiceDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                } else if (info.audit_type == 3) {
                                    DemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                } else if (info.audit_type == 4) {
                                    SupplyDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                } else if (info.audit_type == 6) {
                                    HeadLineDetailActivity.load(itemView.getContext(), Preferences.getLanguage(),
                                            UserInfoCache.getInstance().getUserInfo(),
                                            parameter.news_type_name, parameter.title,
                                            parameter.s_id, 0L, parameter.video_url, parameter.video_pic, parameter.pic_url,"-1");
                                }
                                break;
                            case 1://1、用户需求审批通过
                                ServiceDemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                break;
                            case 2://用户服务审批通过
                                ServiceDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                break;
                            case 3://官方需求已发布（需求）
                                DemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                break;
                            case 4://4、官方供应已发布（供应）
                                SupplyDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                break;
                            case 5://审批反馈
                                // The message detail screen gets the message's creation time
                                // through the parameter object.
                                parameter.time = info.creatTime;
                                MessageDetailActivity.start(v.getContext(), parameter);
                                break;
                            // Before the settlement screen opens, the cached user's token is
                            // overwritten with its userCenterToken, and the shared cached user
                            // keeps that value afterwards.
                            case 8://8、支付成功消息
                                //跳转商城订单详情
                                UserInfoCache.getInstance().getUserInfo().token = UserInfoCache.getInstance().getUserInfo().userCenterToken;
                                SettlementAct.start(v.getContext());
                                break;
                            case 9://9、物品兑换成功
                                // Both 9 and 10 open the exchange detail for s_id.
                                ExchangeDetailActivity.start(v.getContext(), parameter.s_id);
                                break;
                            case 10://10、物品兑换失败
                                ExchangeDetailActivity.start(v.getContext(), parameter.s_id);
                                break;
                        }
                    }
                    break;
                case R.id.btn_delete_item:
                    // Passes the adapter position and the entry to the listener; the adapter
                    // itself removes nothing.
                    if (onAdapterListener != null)
                        onAdapterListener.onDelete(getAdapterPosition(), info);
                    break;
            }
        }

        @Override
        public void bindData(Object data) {
            MessageResponse.MessageInfo info = mList.get((int) data);
            itemView.setTag(info);
            cb_select.setVisibility(is_edit ? View.VISIBLE : View.GONE);
            cb_select.setChecked(info.select);
            iv_dot.setVisibility("0".equals(info.is_read) ? View.VISIBLE : View.GONE);
            tv_title.setText(info.title);
            tv_message.setText(info.message);
            if (info.classify != null) {
                // With a classify value the line reads "#<classify>  <time>", with two spaces
                // between them; without one it shows only the time.
                tv_time.setText(String.format("#%s  %s", info.classify, info.creatTime));
            } else {
                tv_time.setText(info.creatTime);
            }
            ImageLoaderImpl.getInstance().displayCircle(info.system_user_url, iv_head);
            // The reason row appears only when not_pass_cause is non-empty, formatted through the
            // message_reason string resource.
            if (!StringUtil.isEmpty(info.not_pass_cause)) {
                tv_reason.setVisibility(View.VISIBLE);
                tv_reason.setText(itemView.getContext().getString(R.string.message_reason, info.not_pass_cause));
            } else {
                tv_reason.setVisibility(View.GONE);
            }
            // A null or empty pic_url hides the image view.
            if (info.pic_url != null && info.pic_url.length() > 0) {
                iv_image.setVisibility(View.VISIBLE);
                ImageLoaderImpl.getInstance().display(info.pic_url, iv_image);
            } else {
                iv_image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the live list, including the spacer and footer entries, so its indices line up with
     * adapter positions.
     */
    public List<MessageResponse.MessageInfo> getList() {
        return mList;
    }

    public void setIs_edit(boolean is_edit) {
        this.is_edit = is_edit;
    }

    /**
     * Row action callbacks; both receive the adapter position, which matches the index in
     * getList().
     */
    public interface OnAdapterListener {
        void onDelete(int position, MessageResponse.MessageInfo info);

        void onChangeRead(String msg_inform_fid, int position);
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }
}

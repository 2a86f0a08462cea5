/*
 * Shows the home screen's function list, one row per SXTHomeResponse with an icon, title, content
 * and an action button. setData replaces the list and redraws all rows. bindData stores each row's
 * response as the item view's tag, and the action button's click handler reads that tag back to
 * decide which screen to open. Receipt clicks are handed to the host through
 * OnReceiptClickListener.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.ReceiptAct;
import com.norvavel.sxt.activity.SettlementAct;
import com.norvavel.sxt.bean.SXTHomeResponse;
import com.norvavel.sxt.widget.RoundedImageView;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class SXTHomeAdapter extends RecyclerView.Adapter<VH> {




    /**
     * Must be set before a row with funcid 2 is clicked, since onClick calls it without a null
     * check.
     */
    private OnReceiptClickListener onReceiptClickListener;
    private Context context;
    private List<SXTHomeResponse> list;
    public SXTHomeAdapter(Context context) {
        this.context = context;
    }


    public void setData(List<SXTHomeResponse> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_home, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        try {
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends VH implements View.OnClickListener {

        RoundedImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_content = $(R.id.tv_content);
        TextView tv_action = $(R.id.tv_action);
        View view_line = $(R.id.view_line);

        public ViewHolder(View view) {
            super(view);
            // Only the action button listens, so taps elsewhere on the row do nothing.
            tv_action.setOnClickListener(this);
        }

        public void onClick(View view) {
            // The tag is the response last bound to this row, so the action follows the data
            // currently shown.
            SXTHomeResponse tag = (SXTHomeResponse) itemView.getTag();
            if(view.getId() == R.id.tv_action){
                // funcid 0 opens SettlementAct directly, 2 goes to the host listener, and any
                // other value does nothing.
                if(tag.getFuncid()==0){
                    SettlementAct.start(itemView.getContext());
                }else if(tag.getFuncid()==2){
                    // The host checks the user's receipt type before opening ReceiptAct.
                    onReceiptClickListener.onReceiptClick();
                }


            }
        }

        @Override
        public void bindData(final Object data) {
            itemView.setTag(data);
            SXTHomeResponse response = (SXTHomeResponse) data;

            tv_title.setText(response.getTitle());
            tv_content.setText(response.getContent());
            tv_action.setText(response.getTypeTitle());
            // 设置图像
            ImageLoaderImpl.getInstance().display(response.getIcon(), iv_image,R.mipmap.bg_img);
            // Hides the divider under the last row only. Because setData redraws every row, a row
            // that stops being last gets its divider back on the next bind.
            if (getAdapterPosition()== list.size() - 1) {
                view_line.setVisibility(View.GONE);
            }else{
                view_line.setVisibility(View.VISIBLE);
            }
            // currentType 1 selects the white text and its background. Every other value sets the
            // other text colour and background, which a reused holder needs so it does not keep
            // the previous row's style.
            if (response.getCurrentType()== 1) {
                tv_action.setTextColor(itemView.getResources().getColor(R.color.sxt_white));
                tv_action.setBackgroundResource(R.drawable.sxt_shape_corner_5d83ff_r15);
            }else{
                tv_action.setTextColor(itemView.getResources().getColor(R.color.sxt_666666));
                tv_action.setBackgroundResource(R.drawable.sxt_shape_corner_f4f4f4_r15);
            }


        }




    }


    public interface OnReceiptClickListener {
        void onReceiptClick();
    }

    public void setOnReceiptClickListener(OnReceiptClickListener onReceiptClickListener) {
        this.onReceiptClickListener = onReceiptClickListener;
    }

}

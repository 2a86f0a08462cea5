/*
 * Shows a list of addresses in a RecyclerView. setData replaces the list and redraws it. Each row
 * inflates item_address_manage and binds an AddressBean, which it stores as the row view's tag.
 * Clicks read that tag back: the edit button opens KJDSAddAddressAct for that address, and a tap
 * anywhere else on the row goes to the optional item listener. Both click paths are dropped when
 * UIHelper reports a fast double click.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSAddAddressAct;
import com.norvavel.kjds.bean.AddressBean;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

public class AddressManageAdapter extends RecyclerView.Adapter<VH> {

    /**
     * Raw list whose entries are cast to AddressBean in bindData. Any other element type fails
     * there, and onBindViewHolder's catch swallows the error.
     */
    private List list;
    private Context context;

    public AddressManageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_manage, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int i) {
        try {
            vh.bindData(list.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_default;
        TextView tv_name;
        TextView tv_tel;
        TextView tv_address;
        TextView tv_edit;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_default = $(R.id.tv_default);
            tv_name = $(R.id.tv_name);
            tv_tel = $(R.id.tv_tel);
            tv_address = $(R.id.tv_address);
            tv_edit = $(R.id.tv_edit);
            tv_edit.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (UIHelper.isFastDoubleClick()) return;
            if (v.getId() == R.id.tv_edit)
                KJDSAddAddressAct.start(itemView.getContext(), (AddressBean) itemView.getTag());
            else if (onItemClickListener != null) onItemClickListener.onItemClick((AddressBean) itemView.getTag());
        }

        @Override
        public void bindData(Object data) {
            // onClick later casts this tag back to AddressBean, so the tag always holds the
            // address most recently bound to this holder.
            itemView.setTag(data);
            AddressBean bean = (AddressBean) data;
            // Only an isdefault value of exactly 1 shows the badge. Any other value sets it GONE,
            // which also clears a badge left over from an address this recycled row showed before.
            if (bean.getIsdefault()==1){
                tv_default.setVisibility(View.VISIBLE);
            }else {
                tv_default.setVisibility(View.GONE);
            }
            tv_name.setText(bean.getConsignee());
            tv_tel.setText(bean.getPhone());
            // Province, city, town and street are joined with no separator, so the parts "A", "B",
            // "C", "12 Road" give "ABC12 Road". A null part prints as "null".
            tv_address.setText(String.format("%s%s%s%s", bean.getProvince_name(), bean.getCity_name(), bean.getTown_name(), bean.getAddress()));
        }
    }

    /**
     * Stays null until set. While it is null, taps on the row body do nothing, but the edit button
     * still opens the editor.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(AddressBean bean);
    }
}

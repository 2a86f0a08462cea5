/*
 * Shows customer-service contacts as rows of icon, name, number and an action label, and runs the
 * row's action when that label is tapped. bindData stores each contact in the row view's tag and
 * onClick reads it back, so a recycled row acts on the contact it currently shows. An action_type
 * of "1" copies the number to the clipboard, and "2" asks for confirmation before opening the
 * dialer.
 */
package com.norvavel.sxyx.adapter;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.CustomerServiceResponse;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class CustomerServiceAdapter extends RecyclerView.Adapter<VH> {
    private List<CustomerServiceResponse.CustomerServiceInfo> list;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_service,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A list never set, or set to null, gives an empty list.
        return null==list?0:list.size();
    }

    public void setData(List<CustomerServiceResponse.CustomerServiceInfo> data){
        this.list = data;
        notifyDataSetChanged();
    }

    private class ViewHolder extends VH implements View.OnClickListener{

        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_number = $(R.id.tv_number);
        TextView tv_action = $(R.id.tv_action);


        ViewHolder(View itemView) {
            super(itemView);
            tv_action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final CustomerServiceResponse.CustomerServiceInfo info = (CustomerServiceResponse.CustomerServiceInfo) itemView.getTag();
            if(v.getId()==R.id.tv_action){
                // Other action_type values do nothing on tap.
                if("1".equals(info.action_type)){
                    ClipboardManager manager = (ClipboardManager) itemView.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("copy",info.num);
                    // The toast still shows when no clipboard service is returned.
                    if(manager!=null){
                        manager.setPrimaryClip(data);
                    }
                    ToastUtil.getInstance().show(itemView.getContext().getString(R.string.copyied));
                }else if("2".equals(info.action_type)){
                    DialogHelper.show(itemView.getContext(), R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                        @Override
                        public void onConfirm() {
                            // ACTION_DIAL only fills the dialer with the number; the user still
                            // places the call.
                            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.num));
                            // Starting an activity from a Context that is not an Activity needs
                            // the new-task flag, and the row's context is not checked to be one.
                            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            itemView.getContext().startActivity(call);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }

        @Override
        public void bindData(Object data) {
            CustomerServiceResponse.CustomerServiceInfo info = (CustomerServiceResponse.CustomerServiceInfo) data;
            // The tag is the only link from a click back to its contact; onClick casts it back
            // without further checks.
            itemView.setTag(info);

            ImageLoaderImpl.getInstance().display(info.image_url,iv_icon);
            // Null fields show as empty text instead of keeping the previous row's values.
            tv_name.setText(info.type_name==null?"":info.type_name);
            tv_number.setText(info.num==null?"":info.num);
            tv_action.setText(info.action_str==null?"":info.action_str);
        }
    }
}

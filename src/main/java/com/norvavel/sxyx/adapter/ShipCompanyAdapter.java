/*
 * Shows a list of shipping companies mixed with letter index rows, using each item's type field to
 * choose the layout. Items with type -1 render as a letter heading, and all others render as a
 * company row with a logo, a name and an optional divider. Tapping a company row opens its URL
 * through a browser chooser. getPositionForChar lets an index bar jump to the heading for a given
 * letter.
 */
package com.norvavel.sxyx.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.CompanyResponse;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class ShipCompanyAdapter extends RecyclerView.Adapter<VH> {
    private List<CompanyResponse.CompanyInfo> mList;
    public void setData(List<CompanyResponse.CompanyInfo> data){
        this.mList = data;
        notifyDataSetChanged();
    }
    /**
     * The item's own type field is the view type. -1 means an index heading, and any other value
     * produces a company row in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).type;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==-1){
            return new IndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ship_company_character,parent,false));
        }else{
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ship_company_mycustomer,parent,false));
        }
    }

    /**
     * Binding errors are printed and swallowed, so a malformed item does not crash the list.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }
    private class ViewHolder extends VH implements View.OnClickListener{

        ImageView iv_icon;
        TextView tv_name;
        View view_line;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = $(R.id.iv_icon);
            tv_name = $(R.id.tv_name);
            view_line = $(R.id.view_line);
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the company from the row tag set in bindData and sends an ACTION_VIEW intent for
         * its url through a chooser, so the user picks which app opens it.
         */
        @Override
        public void onClick(View v) {
            CompanyResponse.CompanyInfo companyInfo = (CompanyResponse.CompanyInfo) itemView.getTag();
            switch (v.getId()){

            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(companyInfo.url);
            intent.setData(uri);
            itemView.getContext().startActivity(Intent.createChooser(intent, itemView.getContext().getString(R.string.please_select_browser)));
        }

        @Override
        public void bindData(Object o) {
            itemView.setTag(o);
            CompanyResponse.CompanyInfo companyInfo = (CompanyResponse.CompanyInfo)o;
            tv_name.setText(companyInfo.ship_name);
            // hideLine removes the divider under this row. Both branches set the visibility
            // explicitly, because recycled rows may still carry the previous item's setting.
            if(companyInfo.hideLine){
                view_line.setVisibility(View.GONE);
            }else{
                view_line.setVisibility(View.VISIBLE);
            }
            ImageLoaderImpl.getInstance().display(companyInfo.pic, iv_icon);
        }
    }
    private class IndexViewHolder extends VH{
        TextView tv_index;
        public IndexViewHolder(View itemView) {
            super(itemView);
            tv_index = $(R.id.tv_index);
        }

        @Override
        public void bindData(Object o) {
            CompanyResponse.CompanyInfo companyInfo = (CompanyResponse.CompanyInfo) o;
            tv_index.setText(companyInfo.character);
        }
    }

    /**
     * Returns the index of the first heading item (type -1) whose character equals section. For
     * example, with [heading "A", company, heading "B"] and "B", it returns 2. It also returns 0
     * for a null or empty list, or when no heading matches, so a miss cannot be told apart from a
     * match at the top.
     */
    public int getPositionForChar(String section) {
        if(mList==null || mList.size()==0){
            return 0;
        }else{
            for(int i = 0;i<mList.size();i++){
                CompanyResponse.CompanyInfo tempInfo = mList.get(i);
                if(tempInfo.type == -1 && section.equals(tempInfo.character)){
                    return i;
                }
            }
        }
        return 0;
    }
}

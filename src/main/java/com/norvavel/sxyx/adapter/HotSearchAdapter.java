/*
 * Lists hot-search category names as tappable text, and a tap starts a search for the tapped name.
 * The name travels from bindData to onClick through the text view's tag.
 */
package com.norvavel.sxyx.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.HomeSearchActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HotSearchResponse;

public class HotSearchAdapter extends RecyclerView.Adapter<VH> {

    private HotSearchResponse data;

    /**
     * Stores the response without notifying the adapter, so the caller has to refresh the list
     * after calling this.
     */
    public void setData(HotSearchResponse hotSearchInfo) {
        data = hotSearchInfo;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(View.inflate(viewGroup.getContext(), R.layout.item_home_hot_search_info, null));
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int i) {
        // Binds only the classify name of entry i; rows exist only when data and its list are set,
        // since getItemCount reports zero otherwise.
        viewHolder.bindData(data.data.get(i).getClassify_name());
    }

    @Override
    public int getItemCount() {
        return data == null || data.data == null ? 0 : data.data.size();
    }

    private class Holder extends VH implements View.OnClickListener {

        private TextView textView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            textView = $(R.id.tv_hot_search_item);
            textView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object object) {
            // A null name is logged, and the method returns before setting the text or tag.
            if (object == null) {
                Log.e("hotSearch", "no data 0");
                return;
            }
            textView.setText(object.toString());
            // The tag carries the name to onClick.
            textView.setTag(object);
        }

        @Override
        public void onClick(View view) {
            // Without a tag there is nothing to search for, so the tap is only logged.
            if (view.getTag() == null) {
                Log.e("hotSearch", "no data");
                return;
            }
            HomeSearchActivity.start(view.getContext(), view.getTag().toString());
        }
    }
}

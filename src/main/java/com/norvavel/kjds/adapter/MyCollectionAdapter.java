/*
 * Pages a list of saved goods on top of BaseLoadMoreAdapter. setData replaces the list, and
 * addData appends a page and reports load-more completion, using the true-flag form when a page
 * comes back empty. In edit mode each row shows a checkbox whose state is written to the bean's
 * check flag and reported through onCheckChange. Outside edit mode, tapping a row opens the goods
 * detail screen. Delete taps go to onDelete with the row position and bean, so the listener must
 * be set before rows are shown.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.MyCollectionBean;

import java.util.List;

public class MyCollectionAdapter extends BaseLoadMoreAdapter<VH> {

    private Context context;
    private List<MyCollectionBean.DataBean> mList;
    private boolean isEditType = false;
    /**
     * Called without a null check from delete taps and checkbox changes.
     */
    private onAdapterListener listener;

    public interface onAdapterListener {
        void onDelete(int position, MyCollectionBean.DataBean dataBean);

        void onCheckChange();
    }

    public void setData(List<MyCollectionBean.DataBean> list) {
        // The given list object is kept as is, and addData later appends to it.
        mList = list;
        notifyDataSetChanged();
    }

    public void setEditType(boolean isEdit) {
        this.isEditType = isEdit;
        notifyDataSetChanged();
    }

    public void addData(List<MyCollectionBean.DataBean> list) {
        // A null or empty page adds nothing and reports completion through the flag form.
        if (list == null || list.size() == 0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        // setData must have supplied a list first, since this reads its size.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        notifyLoadMoreCompleted();
    }


    public List<MyCollectionBean.DataBean> getList() {
        return mList;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same layout.
        return 0;
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Captured here for each holder's image loading, navigation and price formatting.
        context = parent.getContext();
        return new collectiontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_collection, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class collectiontHolder extends VH implements View.OnClickListener {


        private LinearLayout item_content;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_description;
        private TextView tv_goods_price;
        private TextView btn_delete_item;
        private CheckBox cb_select;


        collectiontHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_description = itemView.findViewById(R.id.tv_goods_description);
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
            btn_delete_item = itemView.findViewById(R.id.btn_delete_item);
            cb_select = itemView.findViewById(R.id.cb_select);
            item_content.setOnClickListener(this);
            btn_delete_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            MyCollectionBean.DataBean dataBean;
            int id = view.getId();
            // The bean comes from the tag set in bindData, so it always matches this row's latest
            // binding.
            dataBean = (MyCollectionBean.DataBean) itemView.getTag();
            if (id == R.id.item_content) {
                // In edit mode a tap on the row body does nothing, so selection goes only through
                // the checkbox.
                if (!isEditType) {
                    KJDSGoodsDetailAct.start(context, dataBean.getId());
                }
            } else if (id == R.id.btn_delete_item) {
                listener.onDelete(getAdapterPosition(), dataBean);
            }
        }

        @Override
        public void bindData(Object o) {
            final MyCollectionBean.DataBean dataBean = (MyCollectionBean.DataBean) o;
            itemView.setTag(o);
            // This holder is never recycled, so each row keeps its own views.
            setIsRecyclable(false);
            // Uses the first picture. A bean with no pictures throws here, which
            // onBindViewHolderImpl catches.
            ImageLoaderImpl.getInstance().display(context,dataBean.getPics().get(0),iv_goods_img);
            tv_goods_description.setText(dataBean.getTitle());
            tv_goods_price.setText(String.format(context.getResources().getString(R.string.goods_price), String.valueOf(dataBean.getPrice())));
            // The old listener is cleared before the state is restored. Otherwise setChecked would
            // fire it, writing into the previously bound bean and calling onCheckChange.
            cb_select.setOnCheckedChangeListener(null);
            if(dataBean.isCheck()){
                cb_select.setChecked(true);
            }else{
                cb_select.setChecked(false);
            }
            if(isEditType){
                cb_select.setVisibility(View.VISIBLE);
            }else {
                cb_select.setVisibility(View.GONE);
            }
            // Attached after restoring the state, so only user toggles update this row's bean.
            cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    dataBean.setCheck(isChecked);
                    listener.onCheckChange();
                }
            });
        }
    }

    public void setOnAdapterListener(onAdapterListener listener) {
        this.listener = listener;
    }
}

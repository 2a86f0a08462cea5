/*
 * Shows the shop-management menu as a three-column grid of four tiles. The adapter's item position
 * picks each tile's label and icon from two parallel arrays. The same position chooses which
 * management screen opens when the tile is tapped. A back button closes the screen.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;

public class ShopManageActivity extends BaseActivity {

    public static void start(Context context){
        Intent intent = new Intent(context,ShopManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        RecyclerView rv_list = $(R.id.rv_shop_manage);
        // With three columns, the four tiles fill one full row and leave one tile on the second.
        rv_list.setLayoutManager(new GridLayoutManager(this,3));
        rv_list.setAdapter(new ShopManageAdapter());
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_shopmanage;
    }

    private class ShopManageAdapter extends RecyclerView.Adapter<VH>{
        /**
         * name and icon are parallel, so index i in both describes the same tile. getItemCount
         * uses name.length, so icon must be at least as long.
         */
        private final String[] name = new String[]{"产品管理","客户管理","供货商","统计"};
        private final int[] icon = new int[]{R.mipmap.kdb_product_manage,R.mipmap.kdb_customer_manage,
                R.mipmap.kdb_supplier,R.mipmap.kdb_statistics};
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.kdb_item_shop_manage,parent,false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // No data object is passed; the holder reads its own adapter position to choose a
            // label and icon.
            holder.bindData(null);
        }

        @Override
        public int getItemCount() {
            return name.length;
        }

        private class ViewHolder extends VH implements View.OnClickListener{

            private ImageView iv_image = $(R.id.iv_image);
            private TextView tv_name = $(R.id.tv_name);

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Context context = itemView.getContext();
                // The cases must follow the order of the name array: 0 products, 1 customers, 2
                // suppliers, 3 statistics. Any other position, such as -1 while the list is
                // changing, matches no case and does nothing.
                switch (getAdapterPosition()){
                    case 0:
                        GoodsManageActivity.start(context);
                        break;
                    case 1:
                        CustomerListActivity.start(context);
                        break;
                    case 2:
                        SupplierListActivity.start(context);
                        break;
                    case 3:
                        StatisticsActivity.start(context);
                        break;
                }
            }

            @Override
            public void bindData(Object o) {
                int position = getAdapterPosition();
                // The same position indexes both arrays, which keeps each label beside its icon.
                tv_name.setText(name[position]);
                iv_image.setImageResource(icon[position]);
            }
        }
    }
}

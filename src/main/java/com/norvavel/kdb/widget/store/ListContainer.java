/*
 * Lays out the store page as two side-by-side lists: categories on the left, all products on the
 * right in one flat list. Group names and product type strings link the two. Tapping a category
 * scrolls the products to the first one of that type. Scrolling the products highlights the type
 * of the first visible product. Product rows show an AddWidget for counts, and a row tap goes to
 * the OnItemClick listener.
 */
package com.norvavel.kdb.widget.store;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.kdb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Store page body: categories on the left (TypeAdapter), the goods of all categories on the
 * right; tapping a category scrolls to its first product.
 */
public class ListContainer extends LinearLayout {
    /**
     * Public so outside code can refresh the product rows after changing beans itself.
     */
    public RecyclerView.Adapter foodAdapter;
    public List<FoodBean> foodBeanList = new ArrayList<>();
    private final TypeAdapter typeAdapter;
    private final LinearLayoutManager foodManager;
    private List<String> groups = new ArrayList<>();
    private AddWidget.OnAddClick addClick;
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(FoodBean foodBean);
    }

    public ListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        RecyclerView typeView = new RecyclerView(context);
        typeView.setLayoutManager(new LinearLayoutManager(context));
        typeAdapter = new TypeAdapter(new ArrayList<>());
        typeView.setAdapter(typeAdapter);
        // Weights 1 and 3 give the category list a quarter of the width and the products the other
        // three quarters.
        addView(typeView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        RecyclerView foodView = new RecyclerView(context);
        foodManager = new LinearLayoutManager(context);
        foodView.setLayoutManager(foodManager);
        foodAdapter = new FoodAdapter();
        foodView.setAdapter(foodAdapter);
        addView(foodView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
        typeView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning false below never takes the touch away, so the category list still
                // scrolls normally. Only an ACTION_UP over a row counts as a selection.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (e.getAction() == MotionEvent.ACTION_UP && child != null) {
                    selectGroup(rv.getChildAdapterPosition(child));
                }
                return false;
            }
        });
        foodView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Syncs the highlight to the first visible product's type. Positions outside the
                // list, such as -1 while the list is empty, and null types are skipped.
                int first = foodManager.findFirstVisibleItemPosition();
                if (first >= 0 && first < foodBeanList.size() && foodBeanList.get(first).getType() != null) {
                    typeAdapter.setType(foodBeanList.get(first).getType());
                }
            }
        });
    }

    private void selectGroup(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= groups.size()) return;
        // fromClick is set before setChecked so the type adapter can tell this change came from a
        // tap.
        typeAdapter.fromClick = true;
        typeAdapter.setChecked(position);
        // Linear search for the first product of the chosen group; if none matches, the highlight
        // moves but the products do not scroll.
        for (int i = 0; i < foodBeanList.size(); i++) {
            if (groups.get(position).equals(foodBeanList.get(i).getType())) {
                // Offset 0 puts that product at the top of the visible list.
                foodManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    /**
     * Both lists are kept by reference, not copied. groups drives the left list, and foods must
     * carry type strings equal to those names.
     */
    public void setData(List<String> groups, List<FoodBean> foods) {
        this.groups = groups;
        typeAdapter.setData(groups);
        foodBeanList = foods;
        foodAdapter.notifyDataSetChanged();
    }

    public void setAddClick(AddWidget.OnAddClick addClick) {
        // Read when each row is bound, so it should be set before setData or followed by a refresh
        // of foodAdapter.
        this.addClick = addClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Copies the count of a bean changed elsewhere onto the listed product with the same id.
     */
    public void upDetailData(FoodBean foodBean) {
        // If no listed product has this id, nothing changes and no refresh happens.
        FoodBean bean = findFood(foodBean.getId());
        if (bean != null) {
            bean.setSelectCount(foodBean.getSelectCount());
            foodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first product whose id equals productId, or null if none does.
     */
    public FoodBean findFood(int productId) {
        for (FoodBean bean : foodBeanList) {
            if (bean.getId() == productId) return bean;
        }
        return null;
    }

    private class FoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_item_food, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The bean is captured per bind, so the click handler set below always reports the
            // product this row currently shows.
            FoodBean bean = foodBeanList.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.food_name)).setText(bean.getName());
            ((TextView) v.findViewById(R.id.food_sale)).setText(bean.getSale());
            ((TextView) v.findViewById(R.id.food_price)).setText("¥" + bean.getPrice());
            ((AddWidget) v.findViewById(R.id.addwidget)).setData(addClick, bean);
            // A new listener is set on every bind, replacing the one from the row's previous
            // product.
            v.setOnClickListener(view -> {
                if (onItemClick != null) onItemClick.onItemClick(bean);
            });
        }

        @Override
        public int getItemCount() {
            return foodBeanList == null ? 0 : foodBeanList.size();
        }
    }
}

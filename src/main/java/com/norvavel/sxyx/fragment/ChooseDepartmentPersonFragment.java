/*
 * Shows a bottom-anchored dialog that lists departments and people in a four-column grid, reports
 * the tapped entry to an OnChooseListener, and then closes. onCreateDialog sets up the window and
 * the grid. It then reuses the list already held in info_list, or calls getData to fetch it from
 * WebAPI.GETDEPTSTAFFS and build one flat list in which entries with type -1 are section headers.
 * ChooseAdapter picks the cell kind from each entry's type. The shared selectPositon field tracks
 * the highlighted entry, so a tap can clear the old selection and mark the new one.
 */
package com.norvavel.sxyx.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ChooseDepartmentPersonResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.List;

public class ChooseDepartmentPersonFragment extends DialogFragment {


    /**
     * The arguments bundle is empty; all data comes from the network request or from info_list.
     */
    public static ChooseDepartmentPersonFragment newInstance() {
        Bundle args = new Bundle();
        ChooseDepartmentPersonFragment fragment = new ChooseDepartmentPersonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreateDialog and filled either directly from info_list or by the getData
     * callback.
     */
    private ChooseAdapter department_adapter;
    /**
     * Its background must be an AnimationDrawable, because loading() casts it.
     */
    private View iv_loading;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view only supplies layout parameters for inflation; attachToRoot is false,
        // and the root is attached by setContentView below.
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_choose_department_person, viewGroup, false);

        Dialog dialog = new Dialog(getActivity(), R.style.dialog_common);

        dialog.setCanceledOnTouchOutside(true);
        // The height is 0.618 of the screen height, truncated to int; for example, a 1920 px
        // screen gives 1186 px (from 1186.56).
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //高度
        params.height = (int) (0.618 * getContext().getResources().getDisplayMetrics().heightPixels);
        //位置
        params.gravity = Gravity.BOTTOM;
        //添加动画
        params.windowAnimations = R.style.PopupAnimation;
        //背景变暗程度
        params.dimAmount = 0.6f;
        //背景变暗
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.setContentView(root);
        iv_loading = root.findViewById(R.id.iv_loading);


        RecyclerView rv_department = (RecyclerView) root.findViewById(R.id.rv_department);
        department_adapter = new ChooseAdapter();
        // Four columns per row; the span lookup makes headers fill a whole row while each
        // department or person takes one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        rv_department.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Reads info_list rather than the adapter's list; both refer to the same list once
            // data is set.
            @Override
            public int getSpanSize(int position) {
                //分组标题占满一行
                if (info_list != null && ((ChooseDepartmentPersonResponse.DepartmentPersonInfo) info_list.get(position)).type == -1) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        rv_department.setAdapter(department_adapter);
        // When this fragment instance has already built the list, showing the dialog again skips
        // the request; a null or empty list triggers a fetch.
        if (info_list != null && info_list.size() != 0) {
            department_adapter.setData(info_list);
        } else {
            getData();
        }

        return dialog;
    }

    /**
     * Receives the tapped entry, which can be the added "all" entry whose dept_id is "-1".
     */
    public interface OnChooseListener {
        void onChoose(ChooseDepartmentPersonResponse.DepartmentPersonInfo departmentPersonInfo);
    }

    private OnChooseListener listener;

    public void setOnChooseListener(OnChooseListener chooseListener) {
        this.listener = chooseListener;
    }

    /**
     * May only run after onCreateDialog has assigned iv_loading; it shows and animates the
     * indicator when show is true, and otherwise hides it and stops the animation.
     */
    private void loading(boolean show) {
        AnimationDrawable animation = (AnimationDrawable) iv_loading.getBackground();
        if (show) {
            iv_loading.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            iv_loading.setVisibility(View.GONE);
            animation.stop();
        }
    }

    /**
     * A raw list that mixes header placeholders with real entries; the span lookup and the adapter
     * cast every element to DepartmentPersonInfo.
     */
    private List info_list;

    /**
     * Every outcome hides the indicator first; failures and errors only show a toast, so the grid
     * stays empty.
     */
    private void getData() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETDEPTSTAFFS)

                .execute(new HttpManager.ResponseCallback<ChooseDepartmentPersonResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String string) {
                        loading(false);
                        ToastUtil.getInstance().show(string);
                    }

                    @Override
                    public void onSuccess(ChooseDepartmentPersonResponse data) {
                        loading(false);
                        if (data.data != null) {
                            try {
                                // Builds the order header, "all", departments, header, persons.
                                // For example, 2 departments and 3 people give 8 entries: headers
                                // at positions 0 and 4, and "all" at position 1.
                                info_list = new ArrayList();
                                ChooseDepartmentPersonResponse.DepartmentPersonInfo typeInfo1 = new ChooseDepartmentPersonResponse.DepartmentPersonInfo();
                                typeInfo1.type = -1;
                                info_list.add(typeInfo1);
                                ChooseDepartmentPersonResponse.DepartmentPersonInfo info = new ChooseDepartmentPersonResponse.DepartmentPersonInfo();
                                info.dept_name = getContext().getString(R.string.all);
                                info.dept_id = "-1";
                                // "all" starts selected, so binding it sets selectPositon to 1
                                // before any tap.
                                info.select = true;
                                info_list.add(info);
                                info_list.addAll(data.data.department);

                                ChooseDepartmentPersonResponse.DepartmentPersonInfo typeInfo = new ChooseDepartmentPersonResponse.DepartmentPersonInfo();
                                typeInfo.type = -1;
                                info_list.add(typeInfo);
                                info_list.addAll(data.data.personal);

                                department_adapter.setData(info_list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Position of the highlighted entry. bindData writes it whenever a selected entry is bound,
     * and onClick uses it to clear that entry; it is 0, the first header, until then.
     */
    private int selectPositon;

    private class ChooseAdapter extends RecyclerView.Adapter<VH> {

        private List list;

        /**
         * Sets pixel margins on content cells each time one is attached; header cells keep the
         * margins given when they were created.
         */
        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof ViewHolder) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

                params.leftMargin = 15;
                params.rightMargin = 15;
                params.topMargin = 10;
                params.bottomMargin = 10;
            }
        }

        /**
         * The view type is the entry's type: 0 yields a content cell, and any other value, such as
         * -1, yields a header.
         */
        @Override
        public int getItemViewType(int position) {
            return ((ChooseDepartmentPersonResponse.DepartmentPersonInfo) list.get(position)).type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                //内容
                TextView tv = new TextView(parent.getContext());
                tv.setPadding(0, 30, 0, 30);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(0xff666666);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setBackgroundResource(R.drawable.shape_corner_efeff4);

                return new ViewHolder(tv);
            } else {
                //分组
                TextView tv = new TextView(parent.getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(0xff1a1a1a);
                tv.setGravity(Gravity.CENTER);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 20;
                layoutParams.bottomMargin = 20;
                tv.setLayoutParams(layoutParams);
                return new TitleViewHolder(tv);
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public void setData(List data) {
            this.list = data;
            notifyDataSetChanged();
        }

        private class TitleViewHolder extends VH {

            public TitleViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * The header text depends only on position: the header at position 0 gets the
             * department label and any other header gets the person label, so the department
             * section must come first.
             */
            @Override
            public void bindData(Object data) {
                ((TextView) itemView).setText(getAdapterPosition() == 0 ? "部门" : "个人");
            }
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * The listener gets the entry stored as the tag in bindData, before the selection
             * changes. Then the entry at selectPositon is deselected, the clicked position is
             * selected, the grid is refreshed and the dialog closes.
             */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v.getTag() != null) {
                        listener.onChoose((ChooseDepartmentPersonResponse.DepartmentPersonInfo) v.getTag());
                    }
                }
                //取消之前选择
                ChooseDepartmentPersonResponse.DepartmentPersonInfo personInfo = (ChooseDepartmentPersonResponse.DepartmentPersonInfo) list.get(selectPositon);
                personInfo.select = false;
                //设置新增选择
                selectPositon = getAdapterPosition();
                personInfo = (ChooseDepartmentPersonResponse.DepartmentPersonInfo) list.get(selectPositon);
                personInfo.select = true;
                //notify
                notifyDataSetChanged();
                dismiss();
            }

            /**
             * An entry with a null or empty u_id is shown by dept_name, otherwise by u_truename. A
             * selected entry gets white text and the highlighted background, and unselected ones
             * get grey text.
             */
            @Override
            public void bindData(Object data) {
                ChooseDepartmentPersonResponse.DepartmentPersonInfo info = (ChooseDepartmentPersonResponse.DepartmentPersonInfo) data;
                itemView.setTag(info);
                if (info.u_id == null || info.u_id.length() == 0) {
                    //部门
                    ((TextView) itemView).setText(info.dept_name);
                } else {
                    //个人
                    ((TextView) itemView).setText(info.u_truename);
                }

                //是否选择了
                if (info.select) {
                    ((TextView) itemView).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) itemView).setBackgroundResource(R.drawable.shape_corner_2c83f2);
                    //记录选择的position
                    selectPositon = getAdapterPosition();
                } else {
                    ((TextView) itemView).setTextColor(0xff666666);
                    ((TextView) itemView).setBackgroundResource(R.drawable.shape_corner_efeff4);
                }

            }
        }
    }
}

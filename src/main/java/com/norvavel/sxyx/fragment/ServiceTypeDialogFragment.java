/*
 * Shows a bottom-sheet dialog with a grid of service types, loaded from the server once and kept
 * in info_list for later showings of the same instance. setCurrent marks which type should be
 * highlighted, and LabelAdapter.setData applies that mark by matching ids when it receives the
 * list. Tapping a label moves the selection onto that label, passes it to the OnChooseListener and
 * closes the dialog. A loading animation covers the request, and a failed request shows a
 * network-error toast.
 */
package com.norvavel.sxyx.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ServiceTypeResponse;
import com.norvavel.sxyx.bean.ServiceTypeResponse.ServiceTypeInfo;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.List;

public class ServiceTypeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Its background must be an AnimationDrawable, because loading() casts it before starting or
     * stopping it.
     */
    private View iv_loading;
    /**
     * The type to highlight, set through setCurrent before the list is bound and replaced on each
     * tap; the ids are compared with equals.
     */
    private ServiceTypeResponse.ServiceTypeInfo cur_select_info;
    /**
     * Holds the last successful response list, so onCreateDialog can rebind it instead of
     * requesting it again.
     */
    private List info_list;
    private LabelAdapter adapter;
    private OnChooseListener listener;

    public static ServiceTypeDialogFragment newInstance() {

        Bundle args = new Bundle();
        ServiceTypeDialogFragment fragment = new ServiceTypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is passed only as the parent for layout params; with attachToRoot false
        // the layout is not added to it.
        ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_service_type, root, false);
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog takes 0.618 of the screen height; on a 1920 px tall screen that is (int)
        // 1186.56 = 1186 px, anchored to the bottom.
        attributes.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.618d);
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.PopupAnimation;
        attributes.dimAmount = 0.6f;
        // FLAG_DIM_BEHIND must be set for dimAmount to take effect.
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.setContentView(layout);
        iv_loading = layout.findViewById(R.id.iv_loading);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);
        RecyclerView rv_label = (RecyclerView) layout.findViewById(R.id.rv_label);
        adapter = new LabelAdapter();
        rv_label.setLayoutManager(new GridLayoutManager(getContext(),
                AppApplication.getInstance().isChinese ? 4 : 2));
        rv_label.setAdapter(adapter);
        // An empty cached list counts as missing, so it triggers a new request.
        if (info_list != null && info_list.size() != 0) {
            adapter.setData(info_list);
        } else {
            getData();
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public void setCurrent(ServiceTypeResponse.ServiceTypeInfo info) {
        cur_select_info = info;
    }

    private void loading(boolean start) {
        AnimationDrawable drawable = (AnimationDrawable) iv_loading.getBackground();
        if (start) {
            iv_loading.setVisibility(View.VISIBLE);
            drawable.start();
        } else {
            iv_loading.setVisibility(View.GONE);
            drawable.stop();
        }
    }

    private void getData() {
        loading(true);
        HttpManager.post().url(WebAPI.GETSERVICETYPE)
                .addParams("type", "2")
                .execute(new HttpManager.ResponseCallback<ServiceTypeResponse>() {
                    @Override
                    public void onFail() {
                        // Only onFail shows the network-error toast; onError just hides the loader
                        // without any message.
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(ServiceTypeResponse response) {
                        loading(false);
                        // Cached for later showings; setData then marks the entry that matches
                        // cur_select_info.
                        info_list = response.data;
                        adapter.setData(response.data);
                    }
                });
    }

    /**
     * Binds each ServiceTypeInfo to a single TextView label, and keeps the selection state in the
     * info objects' select flags.
     */
    private class LabelAdapter extends RecyclerView.Adapter<VH> {
        private List<ServiceTypeInfo> list;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_service_label, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Sets select on the first entry whose non-null id equals cur_select_info.id and stops
         * there; a null or empty list is stored as is and shows zero items.
         */
        public void setData(List<ServiceTypeInfo> list) {
            this.list = list;
            if (cur_select_info != null && list != null && list.size() > 0) {
                for (ServiceTypeInfo info : list) {
                    if (info.id != null && info.id.equals(cur_select_info.id)) {
                        info.select = true;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_label;

            ViewHolder(View itemView) {
                super(itemView);
                tv_label = (TextView) itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag is the ServiceTypeInfo that bindData last bound to this view.
                ServiceTypeInfo tag = (ServiceTypeInfo) itemView.getTag();
                if (cur_select_info != null) {
                    // Clears the flag on the previously chosen object before marking the tapped
                    // one, so that object holds the only selection this handler sets.
                    cur_select_info.select = false;
                }
                tag.select = true;
                cur_select_info = tag;
                if (listener != null) {
                    listener.onChoose(tag);
                }
                // The dialog closes at once, so the adapter is not refreshed to show the new
                // selection.
                dismiss();
            }

            @Override
            public void bindData(Object item) {
                // The tag is stored so onClick can get the bound item without looking up its
                // position.
                itemView.setTag(item);
                ServiceTypeInfo info = (ServiceTypeInfo) item;
                tv_label.setText(info.service_name);
                // Items with select set get the highlighted text color and border; all others get
                // the default look.
                if (info.select == true) {
                    tv_label.setTextColor(0xFFF43A47);
                    tv_label.setBackgroundResource(R.drawable.shape_border_f43a47);
                } else {
                    tv_label.setTextColor(0xFF333333);
                    tv_label.setBackgroundResource(R.drawable.shape_border_e1e1e1);
                }
            }
        }
    }

    public interface OnChooseListener {
        /**
         * Receives the tapped ServiceTypeInfo, passed as Object.
         */
        void onChoose(Object data);
    }
}

/*
 * A dialog fragment with no title that cannot be cancelled, for editing the user's job title and
 * introduction, with a live length counter under each field. Tapping OK checks that both fields
 * are non-empty after trimming. It then posts them with type "2" to WebAPI.GETUSERINFO. Every
 * request outcome, and the close icon, goes through dissMissDialog. That method notifies the
 * optional listener first and then dismisses.
 */
package com.norvavel.sxyx.util.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StringUtil;

public class UpdateJobDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView tv_count_job, tv_count_introduce;
    private EditText ed_change_introduce, ed_change_job;
    /**
     * Used only to build the counter text, for example 5 typed characters show "5/8"; nothing here
     * stops input beyond it.
     */
    private static int MAX_NUM = 8;

    /**
     * Counts the untrimmed text, so "ab " shows "3/8" although only "ab" is sent.
     */
    TextWatcher jobWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            tv_count_job.setText(length + "/" + MAX_NUM);

        }
    };
    /**
     * Same counter for the introduction, sharing the same MAX_NUM.
     */
    TextWatcher introduceWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            tv_count_introduce.setText(length + "/" + MAX_NUM);

        }
    };


    /**
     * The argument Bundle is empty and nothing in this class reads it.
     */
    public static UpdateJobDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateJobDialogFragment fragment = new UpdateJobDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style and no-title flag to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialog);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailog_update_job, container, false);
        // Back presses and outside taps do not close the dialog; only iv_close or a finished
        // request does.
        this.setCancelable(false);
        tv_count_job = (TextView) view.findViewById(R.id.tv_count_job);
        tv_count_introduce = (TextView) view.findViewById(R.id.tv_count_introduce);
        ed_change_introduce = (EditText) view.findViewById(R.id.ed_change_introduce);
        ed_change_job = (EditText) view.findViewById(R.id.ed_change_job);
        // The labels change only after the first edit; until then they show whatever the layout
        // defines.
        ed_change_job.addTextChangedListener(jobWatcher);
        ed_change_introduce.addTextChangedListener(introduceWatcher);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dissMissDialog();
                break;
            case R.id.bt_ok:
                verif();
                break;
            default:
                break;
        }
    }

    private void verif() {
        // Job is checked before introduction, so at most one toast appears; trimming makes
        // spaces-only input count as an empty string.
        if (StringUtil.isEmpty(ed_change_job.getText().toString().trim())) {
            ToastUtil.getInstance().show(R.string.mine_write_job);
            return;
        }
        if (StringUtil.isEmpty(ed_change_introduce.getText().toString().trim())) {
            ToastUtil.getInstance().show(R.string.please_input_new_introduce);
            return;
        }
        submit();
    }

    private void submit() {
        // Values are trimmed again here, so what is sent matches what verif checked.
        HttpManager.post().url(WebAPI.GETUSERINFO)
                .addParams("type", "2")
                .addParams("position", ed_change_job.getText().toString().trim())
                .addParams("introduction", ed_change_introduce.getText().toString().trim())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    // Every outcome closes the dialog; only onError shows the server's message,
                    // and success shows nothing.
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        dissMissDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                        dissMissDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse mode) {
                        dissMissDialog();
                    }
                });
    }

    /**
     * The listener runs before dismiss and still runs if dismiss throws.
     */
    private void dissMissDialog() {
        if (onDialogDismissListener != null){
            onDialogDismissListener.ondDissMiss();
        }
        // The catch stops a failing dismiss, for example after the host's state was saved, from
        // crashing the request callback.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnDialogDismissListener onDialogDismissListener;

    /**
     * Returns this, so it can be chained after newInstance.
     */
    public UpdateJobDialogFragment setOnDialogDismissListener(UpdateJobDialogFragment.OnDialogDismissListener onDialogDismiss) {
        this.onDialogDismissListener = onDialogDismiss;
        return this;
    }


    public interface OnDialogDismissListener {
        void ondDissMiss();
    }
}

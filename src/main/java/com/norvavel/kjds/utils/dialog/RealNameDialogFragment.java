/*
 * Collects a name and ID card number in a non-cancelable dialog and posts them, with the phone
 * number and token held in KJDSHomeAct, to KjdsAPI.USERS. A click on bt_ok runs verif, which
 * checks both fields before submit sends the request. Every response callback closes the dialog
 * whatever the outcome. Only a successful response reaches the OnDialogDismissListener set through
 * setOnDialogDismissListener, so callers learn of success but not of errors or network failure.
 */
package com.norvavel.kjds.utils.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.http.KjdsAPI;

import org.json.JSONObject;

public class RealNameDialogFragment extends DialogFragment implements View.OnClickListener {
    private OnDialogDismissListener onDialogDismissListener;
    private EditText ed_name;
    private EditText ed_id_card;

    public RealNameDialogFragment() {

    }


    /**
     * Attaches an empty argument Bundle; nothing in this class reads it.
     */
    public static RealNameDialogFragment newInstance() {

        Bundle args = new Bundle();
        RealNameDialogFragment fragment = new RealNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailog_real_name, container, false);
        // Back press and outside taps cannot close the dialog, so only iv_close or a finished
        // request calls dissMissDialog.
        setCancelable(false);
        ed_name = view.findViewById(R.id.ed_name);
        ed_id_card = view.findViewById(R.id.ed_id_card);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == R.id.iv_close) {
            dissMissDialog();
        } else if (i == R.id.bt_ok) {
            verif();

        }
    }

    /**
     * Checks the trimmed name first, then the trimmed ID card; the first blank one shows its own
     * toast and stops, so submit runs only when both have text. A value of only spaces counts as
     * blank.
     */
    private void verif() {

        if (StringUtil.isEmpty(ed_name.getText().toString().trim())) {

            ToastUtil.getInstance().show(R.string.name_hit);
            return;
        }


        if (StringUtil.isEmpty(ed_id_card.getText().toString().trim())) {

            ToastUtil.getInstance().show(R.string.id_card_input);

            return;
        }

        submit();
    }

    private void submit() {
        // The fields are read again here, trimmed the same way as in verif. The catch only prints,
        // so the request is still sent with whatever was put before a failure.
        JSONObject object = new JSONObject();
        try {
            object.putOpt("phone", KJDSHomeAct.userphone);
            object.putOpt("name", ed_name.getText().toString().trim());
            object.putOpt("IDcard", ed_id_card.getText().toString().trim());
            object.putOpt("IDtype", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON goes as a string in the data parameter beside the token. The dialog closes on
        // success, error and failure alike, so a retry means opening it again.
        HttpManager.post(getContext()).url(KjdsAPI.USERS)
                .addParams("data", object.toString())
                .addParams("token", KJDSHomeAct.userToken)
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The listener is optional, because setOnDialogDismissListener may never
                        // be called.
                        if (onDialogDismissListener != null) {
                            onDialogDismissListener.onSuccess();
                        }
                        dissMissDialog();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.getInstance().show(msg);
                        dissMissDialog();
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        dissMissDialog();
                    }
                });
    }

    /**
     * Exceptions from dismiss are caught and printed, so the click handler and the response
     * callbacks never throw while closing.
     */
    private void dissMissDialog() {
        try {
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns this so registration can be chained after newInstance.
     */
    public RealNameDialogFragment setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.onDialogDismissListener = listener;
        return this;
    }

    public interface OnDialogDismissListener {
        void onSuccess();
    }
}

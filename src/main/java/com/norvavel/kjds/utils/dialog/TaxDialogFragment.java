/*
 * Shows a non-cancelable tax notice dialog. Its close icon only dismisses it, and each of its two
 * tip texts dismisses it and opens KJDSHelpCenterDetailsAct, passing 3 for tv_clearance_tip and 4
 * for tv_goods_tip.
 */
package com.norvavel.kjds.utils.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSHelpCenterDetailsAct;

public class TaxDialogFragment extends DialogFragment implements View.OnClickListener {

    public TaxDialogFragment() {

    }


    public static TaxDialogFragment newInstance() {

        Bundle args = new Bundle();
        TaxDialogFragment fragment = new TaxDialogFragment();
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
        View view = inflater.inflate(R.layout.dailog_oder_tax, container, false);
        // Back press and outside taps are ignored, so the dialog closes only through one of the
        // three clickable views.
        setCancelable(false);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_clearance_tip).setOnClickListener(this);
        view.findViewById(R.id.tv_goods_tip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        if (i == R.id.iv_close) {
            dissMissDialog();
        } else if (i == R.id.tv_clearance_tip) {
            // Both tip branches dismiss first and then start the details screen; they differ only
            // in the number passed to start.
            dissMissDialog();
            KJDSHelpCenterDetailsAct.start(getActivity(), 3);
        } else if (i == R.id.tv_goods_tip) {
            dissMissDialog();
            KJDSHelpCenterDetailsAct.start(getActivity(), 4);
        }
    }


    /**
     * Catches and prints any exception from dismiss, so a click never throws while closing.
     */
    private void dissMissDialog() {
        try {
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

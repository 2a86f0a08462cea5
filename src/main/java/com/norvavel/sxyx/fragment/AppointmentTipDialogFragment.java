/*
 * Shows the booking-received message in an alert with a single OK button.
 */
package com.norvavel.sxyx.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.norvavel.sxyx.R;

/**
 * Tells the user that the booking of a service consultant was received.
 */
public class AppointmentTipDialogFragment extends DialogFragment {

    public static AppointmentTipDialogFragment newInstance() {
        return new AppointmentTipDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener of its own, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.hub_appointment_tip)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

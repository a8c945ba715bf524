/*
 * Builds an alert with a single positive button. Its click starts the system's
 * battery-optimisation exemption request for the host activity's package, for example
 * package:com.renlavia.mrp. The dialog has no negative button, so closing it any other way starts
 * nothing.
 */
package com.renlavia.mrp.serv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renlavia.mrp.R;

/**
 * Shown instead of playback while the app is under battery optimisation: tells why and opens the
 * system's request to ignore battery optimisations for this package.
 */
public class DialogDozeFragment extends DialogFragment {

    public static DialogDozeFragment newInstance() {
        return new DialogDozeFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.doze_text)
                .setPositiveButton(R.string.doze_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The request action reads the package to exempt from this package: URI.
                        // requireActivity throws IllegalStateException if the click arrives after
                        // the fragment is detached.
                        intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                        startActivity(intent);
                    }
                })
                .create();
    }
}

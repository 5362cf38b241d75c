/*
 * Builds an alert dialog with an info icon, the about title and the about layout as its body,
 * closed by one OK button that has no click handler.
 */
package ru.fenrenia.calcprice;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(R.layout.about)
                .setPositiveButton(R.string.dialogOK, null)
                .create();
    }
}

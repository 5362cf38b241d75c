/*
 * Builds an alert dialog with the help icon and title and the help text as its message, closed by
 * one OK button that has no click handler.
 */
package ru.fenrenia.calcprice;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class HelpDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.TitleHelp)
                .setIcon(android.R.drawable.ic_menu_help)
                .setMessage(R.string.textHelp)
                .setPositiveButton(R.string.dialogOK, null)
                .create();
    }
}

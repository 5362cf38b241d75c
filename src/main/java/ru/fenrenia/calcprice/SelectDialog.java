/*
 * Shows a titled list dialog built from the metrics string array, passes the tapped item's index
 * to the hosting MainActivity, then closes the dialog.
 */
package ru.fenrenia.calcprice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

public class SelectDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.TitleDialog)
        .setItems(R.array.metrics, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Отправка результата обратно в активность
                MainActivity activity = (MainActivity) getActivity();
                // The host activity must be a MainActivity for the cast to succeed; which is the
                // zero-based position of the tapped entry in R.array.metrics.
                activity.onUserSelectValue(which);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}

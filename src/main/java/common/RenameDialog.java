/*
 * A rename prompt that shows an AlertDialog as soon as it is constructed, with an edit box
 * prefilled with the current title. OK and Cancel both hide the keyboard; only OK passes the
 * edited text to onRenamed. The class registers itself as the dismiss listener, so each subclass
 * also supplies onDismiss.
 */
package common;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import free.xnxx.hot.video.downloader.R;

/**
 * Rename dialog: shows itself on construction with the given title in an edit box; OK hands the
 * edited text to onRenamed.
 */
public abstract class RenameDialog implements DialogInterface.OnDismissListener {

    public RenameDialog(Activity activity, String title) {
        EditText text = new EditText(activity);
        text.setText(title);
        new AlertDialog.Builder(activity).setMessage(R.string.acc12_bookmarks_rename)
                .setView(text)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The keyboard is hidden inside the click handler, while the edit box is still
                    // attached and has a window token, before the button closes the dialog.
                    InputUtils.hideKeyboard(activity, text.getWindowToken());
                    onRenamed(text.getText().toString());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) ->
                        InputUtils.hideKeyboard(activity, text.getWindowToken()))
                .setOnDismissListener(this)
                .show();
    }

    public abstract void onRenamed(String newTitle);
}

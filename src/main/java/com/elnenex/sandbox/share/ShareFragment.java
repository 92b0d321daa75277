/*
 * Builds a confirmation dialog from the share content and opens an ACTION_SEND chooser from its
 * positive button. The dialog's message is both what is shown and what goes out as EXTRA_TEXT, so
 * the link travels inside the text. shared is set only after the chooser starts, and onDismiss
 * reads it. Each dialog therefore reports one outcome: onSucceed from share, or onFailed when the
 * dialog closes without it.
 */
package com.elnenex.sandbox.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elnenex.sandbox.R;

import java.io.File;

/**
 * The share sheet: shows the title, text and link, and hands them (with the image, if any) to the
 * system's share chooser. The listener hears "system" once the chooser opens, or a failure when
 * the sheet is dismissed or nothing can share.
 */
public class ShareFragment extends DialogFragment {
    private final String text;
    private final String title;
    private final String link;
    private final String imagePath;
    private final ShareBuilder.ShareListener listener;
    /**
     * Set only once the chooser has started; onDismiss turns its absence into onFailed.
     */
    private boolean shared;

    public ShareFragment(String text, String title, String link, String imagePath, boolean watermark, ShareBuilder.ShareListener listener) {
        this.text = text;
        this.title = title;
        this.link = link;
        this.imagePath = imagePath;
        this.listener = listener;
    }

    public void show(Activity activity) {
        // The activity must be a FragmentActivity, or the cast throws.
        show(((FragmentActivity) activity).getSupportFragmentManager(), "share");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty or null link leaves the text as it is; otherwise the link goes on its own line,
        // e.g. "Try it" plus a link gives "Try it\n" followed by the link.
        String message = TextUtils.isEmpty(link) ? text : text + "\n" + link;
        return new AlertDialog.Builder(requireActivity())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.share_title) : title)
                .setMessage(message)
                .setPositiveButton(R.string.share_system_btn, (dialog, which) -> share(message))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
    }

    private void share(String message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // An image goes along only when the path names an existing regular file; otherwise the
            // share is text only.
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
                send.setType("image/*");
                // a content URI of the app's FileProvider (res/xml/file_paths), readable by the app that takes it
                Uri image = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", new File(imagePath));
                send.putExtra(Intent.EXTRA_STREAM, image);
                // With the URI in ClipData as well, the read grant below covers the app that takes
                // the intent.
                send.setClipData(ClipData.newRawUri(null, image));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            // The chooser shows the same title that goes out as EXTRA_SUBJECT.
            startActivity(Intent.createChooser(send, title));
            // Reached only if nothing above threw.
            shared = true;
            if (listener != null) {
                listener.onSucceed("system");
            }
        } catch (Throwable e) {
            // Any failure, such as an image outside the FileProvider's configured paths, is
            // printed and leaves shared false, so the dismissal then reports onFailed.
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Also runs after a share, since pressing a dialog button closes it; shared keeps that
        // close from reporting a failure.
        super.onDismiss(dialog);
        if (!shared && listener != null) {
            listener.onFailed();
        }
    }
}

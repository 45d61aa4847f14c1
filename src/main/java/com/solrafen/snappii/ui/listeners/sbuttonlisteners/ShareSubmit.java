package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shares the form: the button's message and, unless it shares only that, the values of the form's
 * shared inputs (their pictures attached), with a screenshot of the form when asked; by e-mail
 * when that is the button's only option, else through the app the user picks.
 */
public class ShareSubmit implements Executor {

    private final ShareButton button;
    private final SView view;
    private final SFormValue formValue;
    private final List buttons;
    private final View parentView;

    public ShareSubmit(ShareButton button, SView view, SFormValue formValue, List buttons, View parentView) {
        this.button = button;
        this.view = view;
        this.formValue = formValue;
        this.buttons = buttons;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        Context context = ((View) view).getContext();
        StringBuilder text = new StringBuilder(StringUtils.defaultString(button.getMessage()));
        ArrayList<Uri> attachments = new ArrayList<>();
        if (!button.isSharePredefinedOnly() && formValue != null) {
            for (Object o : buttons) {
                Control control = (Control) o;
                SValue value = formValue.getValueByControlId(control.getControlId());
                if (!control.isSharingEnabled() || value == null || value.isEmpty()) {
                    continue;
                }
                String path = value instanceof SFileValue ? ((SFileValue) value).getPath() : null;
                if (path != null && FileUtils.isLocalFile(path) && new File(path).isFile()) {
                    attachments.add(FileUtils.convertUriForFileProvider(context, new File(path)));
                } else {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(StringUtils.defaultIfBlank(control.getTitle(), control.getName())).append(": ").append(value.getTextValue());
                }
            }
        }
        if (button.isAttachScreenshot() && parentView != null) {
            File screenshot = takeScreenshot();
            if (screenshot != null) {
                attachments.add(FileUtils.convertUriForFileProvider(context, screenshot));
            }
        }
        Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(attachments.isEmpty() ? "text/plain" : "*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, button.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (StringUtils.isNotBlank(button.getEmailAddress())) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getEmailAddress()});
        }
        if (attachments.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
        } else if (attachments.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        boolean emailOnly = button.getShareOptions().size() == 1 && StringUtils.containsIgnoreCase(button.getShareOptions().get(0), "mail");
        if (emailOnly) {
            intent.setType(attachments.isEmpty() ? "message/rfc822" : intent.getType());
        }
        try {
            context.startActivity(Intent.createChooser(intent, StringUtils.defaultIfBlank(button.getTitle(), Utils.getLocalString("shareButton", "Share"))));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No application found to share", Toast.LENGTH_LONG).show();
        }
    }

    private File takeScreenshot() {
        if (parentView.getWidth() == 0 || parentView.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        parentView.draw(new Canvas(bitmap));
        File file = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile("screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            Timber.e(e, "on taking a screenshot");
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}

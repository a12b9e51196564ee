package co.valmera.app.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import co.valmera.app.data.model.notices.history.Attachment;

public class AttachmentFactory {
    /** A picked file that is still to be uploaded. */
    public static Attachment create(String uriString, Context context) {
        Attachment attachment = new Attachment();
        attachment.setPathUri(Uri.parse(uriString));
        attachment.setLocalPath(getLocalPath(context, uriString));
        attachment.setName(Uri.parse(uriString).getLastPathSegment());
        return attachment;
    }

    /**
     * The file behind a picked uri: a file uri's own path, or a copy of a content uri's bytes in the
     * app's cache; null when it can't be read.
     */
    public static String getLocalPath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** Attachments may be 1 KB to 40 MB. */
    public static boolean isFileSizeValid(File file) {
        return file.length() >= 1024 && file.length() <= 40L * 1024 * 1024;
    }
}

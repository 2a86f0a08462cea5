// Stand-in for Matisse (com.zhihu.matisse), the image and video selector: from(activity).choose(...)
// builds a selection that the platform's picker answers; obtainPathResult turns the picker's result into
// file paths (content is copied to the cache), keeping the selection's limit and filters.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The selection last started; its result is read with its limit and filters. */
    static SelectionCreator sSelection;
    private static Context sContext;
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        sContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /**
     * The library returns the paths its own gallery puts in the result, while this stub reads the
     * platform picker's URIs, applies the limit and filters only after picking, and copies content
     * URIs into files under the cache.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (sSelection != null && paths.size() >= sSelection.mMaxSelectable) {
                break;
            }
            Item item = item(uri);
            if (sSelection != null && !accepted(item)) {
                continue;
            }
            String path = path(item.uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static boolean accepted(Item item) {
        boolean chosen = item.mimeType == null;
        for (MimeType type : sSelection.mMimeTypes) {
            chosen |= type.toString().equals(item.mimeType);
        }
        if (!chosen) {
            return false;
        }
        for (Filter filter : sSelection.mFilters) {
            IncapableCause cause = filter.filter(sContext, item);
            if (cause != null) {
                // The toast shows only after the picker has closed, while the library refuses the
                // item as the user picks it.
                IncapableCause.handleCause(sContext, cause);
                return false;
            }
        }
        return true;
    }

    private static Item item(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String size = column(uri, OpenableColumns.SIZE);
            return new Item(uri, sContext.getContentResolver().getType(uri), size == null ? 0 : Long.parseLong(size));
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        return new Item(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension),
                new File(uri.getPath()).length());
    }

    private static String path(Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = column(uri, OpenableColumns.DISPLAY_NAME);
        File dir = new File(sContext.getCacheDir(), "matisse");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + (name != null ? name : uri.getLastPathSegment()));
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String column(Uri uri, String column) {
        try (Cursor cursor = sContext.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

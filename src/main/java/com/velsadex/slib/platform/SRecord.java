package com.velsadex.slib.platform;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A stored record: its row id, its creation time and JSON encoding, plus image and date helpers.
 */
public abstract class SRecord {

    private static final String TAG = "SRecord";

    private static boolean sHasStoragePermission = false;

    /** Row id; -1 until stored. */
    public int id;
    /** Epoch seconds of creation. */
    public int createdAt;

    public SRecord() {
        id = -1;
        createdAt = SDateTime.getEpochTime();
    }

    public SRecord(SRecord record) {
        id = record.id;
        createdAt = record.createdAt;
    }

    public abstract SRecord decode(String json);

    public abstract String encode();

    /** Whether user images (paths and content uris) may be read. */
    public static boolean hasStoragePermission() {
        return sHasStoragePermission;
    }

    public static void setHasStoragePermission(boolean hasPermission) {
        sHasStoragePermission = hasPermission;
    }

    /**
     * Shows a built-in drawable, its corners rounded by cornerRadius dp (0 = square).
     */
    protected void showImage(ImageView imageView, int drawableRes, int cornerRadius) {
        RequestBuilder<Drawable> request = Glide.with(imageView).load(drawableRes);
        if (cornerRadius > 0) request = request.transform(new CenterCrop(), new RoundedCorners(dp2Px(imageView, cornerRadius)));
        request.into(imageView);
    }

    /**
     * Shows a file path or content uri, only while the storage flag allows it.
     */
    protected void showImage(ImageView imageView, String uriOrPath) {
        if (!sHasStoragePermission) return;
        Glide.with(imageView).load(uriOrPath).into(imageView);
    }

    /**
     * Shows a file path or content uri with corners rounded by cornerRadius dp, only while the
     * storage flag allows it. placeholderRes is shown while loading (0 = none).
     */
    protected void showImage(ImageView imageView, String uriOrPath, int cornerRadius, int placeholderRes) {
        if (!sHasStoragePermission) return;
        RequestBuilder<Drawable> request = Glide.with(imageView).load(uriOrPath);
        if (placeholderRes != 0) request = request.placeholder(placeholderRes);
        if (cornerRadius > 0) request = request.transform(new CenterCrop(), new RoundedCorners(dp2Px(imageView, cornerRadius)));
        request.into(imageView);
    }

    /**
     * The day number as "yyyy-MM-dd" (the format SDatePicker reads back).
     */
    protected static String getDepochString(int depoch) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(((long) depoch) * 86400000L));
    }

    private static int dp2Px(ImageView imageView, int dp) {
        return Math.round(dp * imageView.getResources().getDisplayMetrics().density);
    }

}

/*
 * Binding helpers that load images into an ImageView through Glide from a URL, path or resource,
 * each with its own crop, rounding, caching or placeholder options. Every method first checks that
 * the view's context exists and that its Activity is neither finishing nor destroyed, then starts
 * the load. setImageUri finds that Activity by unwrapping the context with scanForActivity. The
 * other methods cast the context straight to Activity. No state is shared between calls.
 */
package com.galmelix.baselibrary.binding.viewadapter.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.galmelix.baselibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public final class ViewAdapter {

    public static void setImageUri(ImageView imageView, String url, int placeHolder, boolean hasForeground) {
        if (imageView.getContext() == null) {
            return;
        }
        // View.setForeground only exists from API 23 (M), so older devices get no border. The
        // border is set before the Activity check, so a finishing Activity still receives it even
        // though no load starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (hasForeground)) {
            imageView.setForeground(ContextCompat.getDrawable(imageView.getContext(), R.drawable.shape_image_border));
        }
        // Unwrapping handles views whose context is a ContextWrapper around the Activity rather
        // than the Activity itself.
        Activity activity = scanForActivity(imageView.getContext());
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The same resource serves as placeholder while loading and as error image on failure, and
        // centerCrop fills the view bounds.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeHolder).error(placeHolder))
                .centerCrop()
                .into(imageView);
    }

    // Unwraps ContextWrapper chains to find the hosting Activity, or null if there is none
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        // Reached when the wrapper chain ends in a context that is neither an Activity nor a
        // ContextWrapper, so setImageUri skips the load.
        return null;
    }

    public static void setLocalImageUri(ImageView imageView, String url, int placeHolder) {
        if (imageView.getContext() == null) {
            return;
        }
        // Precondition: the view's context must itself be an Activity, because it is cast directly
        // instead of unwrapped as in setImageUri.
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // DiskCacheStrategy.NONE keeps Glide from writing or reading a disk copy, so each load
        // goes back to the source; the memory cache is still used.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeHolder).error(placeHolder).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

    public static void setRoundedCornersImageUri(ImageView imageView, String url, int placeHolder) {
        if (imageView.getContext() == null) {
            return;
        }
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // Transforms run in order: the bitmap is cropped to the view first, so the rounded corners
        // land on the visible edges. The radius 10 is in raw pixels, not dp.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop(), new RoundedCorners(10))
                        .placeholder(placeHolder)
                        .error(placeHolder)
                )
                .into(imageView);
    }

    public static void setRoundedCornersAndRoundImageUri(ImageView imageView, String url, int rounded, int placeHolder) {
        // A zero or negative radius falls back to 10 dp.
        if (rounded <= 0) {
            rounded = 10;
        }
        if (imageView.getContext() == null) {
            return;
        }
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // dp2px scales the radius by screen density, e.g. 10 dp at density 3.0 gives 30 px,
        // applied after the center crop.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop(), new RoundedCorners(SizeUtils.dp2px(rounded)))
                        .placeholder(placeHolder)
                        .error(placeHolder)
                )
                .into(imageView);
    }

    public static void setCenterCropUrlImageUri(ImageView imageView, String url, int placeHolder) {
        if (imageView.getContext() == null) {
            return;
        }
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // Uses the same transform as the centerCrop() call in setImageUri, but without a
        // foreground border or context unwrapping.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop())
                        .placeholder(placeHolder)
                        .error(placeHolder)
                )
                .into(imageView);
    }

    public static void setCenterInsideUrlImageUri(ImageView imageView, String url, int placeHolder) {
        if (imageView.getContext() == null) {
            return;
        }
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }

        // An empty or null URL returns before Glide is called, so the view keeps whatever it
        // already showed and no placeholder is applied.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // CenterInside scales the image down to fit inside the view but never scales it up.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterInside())
                        .placeholder(placeHolder)
                        .error(placeHolder)
                )
                .into(imageView);
    }

    /**
     * Same as setCenterInsideUrlImageUri, but the placeholder and error image are given as a
     * Drawable instead of a resource id.
     */
    public static void setCenterInsideUrlImageUri2(ImageView imageView, String url, Drawable placeHolder) {
        if (imageView.getContext() == null) {
            return;
        }
        if (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterInside())
                        .placeholder(placeHolder)
                        .error(placeHolder)
                )
                .into(imageView);
    }
    public static void bubble(ImageView img,String gifEmailPath,int palcer){
        if (img.getContext() == null) {
            return;
        }
        if (((Activity) img.getContext()).isFinishing() || ((Activity) img.getContext()).isDestroyed()) {
            return;
        }
        // Only a placeholder is configured here; unlike the other methods, no error image is set.
        if (!TextUtils.isEmpty(gifEmailPath)) {
            Glide.with(img.getContext())
                    .load(gifEmailPath)
                    .apply(new RequestOptions()
                            .placeholder(palcer))
                    .into(img);
        }else {
            // With no path, the placeholder resource id itself is loaded as the image.
            Glide.with(img.getContext())
                    .load(palcer)
                    .apply(new RequestOptions()
                            .placeholder(palcer))
                    .into(img);
        }
    }
}

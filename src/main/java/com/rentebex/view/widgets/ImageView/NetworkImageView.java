/*
 * Image view that loads a URL through Glide, using a placeholder, scale handling and a disk cache
 * policy read from XML attributes. The constructors pass attributes to initAttributes, which fills
 * crossFade, scaleType, diskCacheStrategy and placeholder. The public load methods then pick
 * loadWithFade or loadWithoutFade, and each of those builds one Glide request per GlideScaleType.
 * The stretch and crop modes plug in ResizeTransformation or CropTransformation from this package.
 */
package com.rentebex.view.widgets.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.utils.ImageStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NetworkImageView extends AppCompatImageView {

    /**
     * scaleType attribute values: 0:none 1:fitCenter 2:fitXY 3:centerCrop 4:topCrop 5:bottomCrop
     */
    private GlideScaleType scaleType;
    /**
     * Kept so the Glide transformations built in the load methods can obtain the bitmap pool from
     * it.
     */
    private Context mContext;
    /**
     * Together with writable external storage, this decides whether load() takes the fade path. It
     * is also passed to skipMemoryCache in every request.
     */
    private boolean crossFade;
    private Drawable placeholder;
    /**
     * diskCacheStrategy attribute values: 0:none 1:source (default) 2:result 3:all
     */
    private DiskCacheStrategy diskCacheStrategy;

    /**
     * Selects which Glide call chain the load methods build. Switching on a null value throws, so
     * a value must be set from XML or through setGlideScaleType before loading.
     */
    public enum GlideScaleType {
        NONE, FIT_XY, FIT_CENTER, CENTER_CROP, TOP_CROP, BOTTOM_CROP
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);

    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NetworkImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        this.mContext = context;

        // The one-argument constructor passes no attributes. Then crossFade stays false, and
        // placeholder, scaleType and diskCacheStrategy stay null.
        if (attrs != null) {
            // Values are read by raw index into R.styleable.NetworkImageView: 3 is the cross-fade
            // flag, 2 the placeholder resource, 1 the scale type and 0 the disk cache strategy.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkImageView);
            crossFade = a.getBoolean(3, false);

            // Falls back to the rotating_progress drawable when no placeholder is given.
            int phId = a.getInteger(2, R.drawable.rotating_progress);
            setGlideScaleType(a.getInteger(1, 0));
            setDiskCacheStrategy(a.getInteger(0, 1));

            placeholder = loadPlaceholder(phId);
            // Every value has already been copied out, so the shared TypedArray can be returned
            // here.
            a.recycle();
        }
    }

    /**
     * Resolves the drawable through the application instance, not the view context. It returns
     * null for ids of zero or below, or when the lookup throws, and Glide then gets no
     * placeholder.
     */
    private Drawable loadPlaceholder(int phId) {

        Drawable ph = null;
        try {
            if (phId > 0)
                ph = AppCompatResources.getDrawable(AppController.getInstance(), phId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ph;
    }

    public void setGlideScaleType(GlideScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Maps the XML integer to a GlideScaleType, for example 4 becomes TOP_CROP. Values outside 0
     * to 5 leave the current value unchanged.
     */
    private void setGlideScaleType(int caseVal) {

        switch (caseVal) {
            case 0:
                scaleType = GlideScaleType.NONE;
                break;
            case 1:
                scaleType = GlideScaleType.FIT_CENTER;
                break;
            case 2:
                scaleType = GlideScaleType.FIT_XY;
                break;
            case 3:
                scaleType = GlideScaleType.CENTER_CROP;
                break;
            case 4:
                scaleType = GlideScaleType.TOP_CROP;
                break;
            case 5:
                scaleType = GlideScaleType.BOTTOM_CROP;
                break;
        }
    }

    /**
     * Maps the XML integer to a Glide DiskCacheStrategy. The attribute default of 1 becomes
     * SOURCE, and values outside 0 to 3 leave the field unchanged.
     */
    private void setDiskCacheStrategy(int caseVal) {
        switch (caseVal) {
            case 0:
                diskCacheStrategy = DiskCacheStrategy.NONE;
                break;
            case 1:
                diskCacheStrategy = DiskCacheStrategy.SOURCE;
                break;
            case 2:
                diskCacheStrategy = DiskCacheStrategy.RESULT;
                break;
            case 3:
                diskCacheStrategy = DiskCacheStrategy.ALL;
                break;

        }
    }

    /**
     * The placeholder is read when a request is built, so the change applies from the next load
     * call onward.
     */
    public void setPlaceholder(int phId) {
        placeholder = loadPlaceholder(phId);
    }

    public void load(String imgUrl) {

        // The fade path needs both crossFade and writable external storage as reported by
        // ImageStorage. If either is missing, the request goes through loadWithoutFade.
        if (!crossFade || !ImageStorage.isExternalStorageWritable()) {
            loadWithoutFade(imgUrl);
        } else {
            loadWithFade(imgUrl);
        }
    }

    public void setImageResourceSafe(int id) {
        setImageResource(id);
    }

    public void loadWithPlaceholder(String imgUrl, int phId) {
        // Set first so that the request built below already uses the new placeholder.
        setPlaceholder(phId);

        if (!crossFade || !ImageStorage.isExternalStorageWritable()) {
            loadWithoutFade(imgUrl);
        } else {
            loadWithFade(imgUrl);
        }
    }

    public void loadImage(String imgUrl, int phId) {
        loadWithPlaceholder(imgUrl, phId);
    }

    public void setImageUrl(String imgUrl) {
        load(imgUrl);
    }

    /**
     * Only reached when crossFade is true, so skipMemoryCache(crossFade) bypasses the memory cache
     * in every case here. Every case also applies the configured diskCacheStrategy.
     */
    private void loadWithFade(String imgUrl) {

        switch (scaleType) {
            case NONE:
                // Passing the application context binds the request to the application's lifecycle
                // instead of the activity that hosts the view.
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case FIT_XY:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .transform(new ResizeTransformation(mContext))
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case FIT_CENTER:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .fitCenter()
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case CENTER_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .centerCrop()
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case TOP_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .bitmapTransform(new CropTransformation(mContext, CropTransformation.CropType.TOP))
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case BOTTOM_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .bitmapTransform(new CropTransformation(mContext, CropTransformation.CropType.BOTTOM))
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;
        }
    }

    /**
     * Here the NONE, FIT_XY, FIT_CENTER and CENTER_CROP cases set no diskCacheStrategy, so Glide's
     * default applies to them. Only the two crop cases pass the configured strategy.
     * skipMemoryCache can still be true when crossFade is on but storage is not writable.
     */
    private void loadWithoutFade(String imgUrl) {

        switch (scaleType) {
            case NONE:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .placeholder(placeholder)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case FIT_XY:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .transform(new ResizeTransformation(mContext))
                        .placeholder(placeholder)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case FIT_CENTER:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .fitCenter()
                        .placeholder(placeholder)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case CENTER_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .centerCrop()
                        .placeholder(placeholder)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case TOP_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .bitmapTransform(new CropTransformation(mContext, CropTransformation.CropType.TOP))
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;

            case BOTTOM_CROP:
                Glide.with(AppController.getInstance())
                        .load(imgUrl)
                        .crossFade()
                        .bitmapTransform(new CropTransformation(mContext, CropTransformation.CropType.BOTTOM))
                        .placeholder(placeholder)
                        .diskCacheStrategy(diskCacheStrategy)
                        .skipMemoryCache(crossFade)
                        .dontAnimate()
                        .into(this);
                break;
        }
    }
}

/*
 * Glide target that hands each loaded bitmap to a VirtualView ImageBase through setBitmap. The
 * size hooks are empty: getSize never calls its callback, and removeCallback does nothing.
 */
package braletro.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

public class GlideBitmapTarget extends BaseTarget<Bitmap> {

    /**
     * Set in the constructor; onResourceReady uses it without a null check.
     */
    ImageBase imageBase;

    public GlideBitmapTarget(ImageBase imageBase) {
        this.imageBase = imageBase;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        imageBase.setBitmap(resource,true);
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {

    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {

    }

}

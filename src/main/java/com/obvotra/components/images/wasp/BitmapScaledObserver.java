package com.obvotra.components.images.wasp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.obvotra.components.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Observer which scales the image before setting it to the imageview
 *
 */
public class BitmapScaledObserver extends BaseBitmapObserver {

    private Context context;
    /**
     * Held weakly so a pending load does not keep the view alive; doLoad does nothing once it has
     * been collected.
     */
    private final WeakReference<ImageView> viewRef;
    private int width;
    private int height;

    /**
     * Constructor
     * @param imgView imageview where the image will be loaded
     * @param uri file representation
     * @param uiThreadHandler internal handler
     * @param width scaled width
     * @param height scaled height
     */
    public BitmapScaledObserver(Context context, ImageView imgView, String uri, Handler uiThreadHandler, int width, int height) {
        super(uri, uiThreadHandler);
        this.context = context;
        this.viewRef = new WeakReference<ImageView>(imgView);
        this.width = width;
        this.height = height;
        // The uri is stored as the view's tag so doLoad can tell whether this view has since been
        // given a different image.
        imgView.setTag(uri);
    }

    @Override
    protected void doLoad(final BitmapHelper.BitmapRef bmpRef, final Bitmap bmp) {
        final ImageView actualView = viewRef.get();
        if (actualView != null && BitmapUtils.isBitmapValid(bmp)) {
            final String refUri = bmpRef.getUri();
            // Scaling runs here, before posting, so only the cheap setImageBitmap call goes
            // through the handler.
            final Bitmap resized = BitmapHelper.getInstance().getScaledBitmap(context, refUri, width, height);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Applies the bitmap only if the view still carries this uri as its tag, so a
                    // newer load on a reused view is not overwritten.
                    if (refUri.equals(actualView.getTag())) {
                        actualView.setImageBitmap(resized);
                        actualView.invalidate();
                    }
                }
            });
        } else {
            Utils.log_d("BmpScaledObs", "actualview " + actualView + " bmpvalid " +
                    BitmapUtils.isBitmapValid(bmp));
        }

    }

}

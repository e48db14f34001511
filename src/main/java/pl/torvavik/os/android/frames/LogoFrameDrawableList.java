/*
 * Loads logo animation frames as drawables, looked up by resource name, one for each index in the
 * constructor's range.
 */
package pl.torvavik.os.android.frames;

import android.content.Context;
import android.graphics.drawable.Drawable;

import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.android.utils.resources.UtilsResources;

/**
 * lista klatek LOGO
 */
public class LogoFrameDrawableList extends FrameDrawableList<Drawable> {
    public LogoFrameDrawableList(Context context) {
        super(context);
    }

    public LogoFrameDrawableList(Context context,int frameMin,int frameMax) {
        super(context,frameMin,frameMax);
    }

    @Override
    public void init(Context context, int frameMin,int frameMax) {
        Drawable drawable;
        String frmName;
        // Both bounds are inclusive. The default range 0 to 5 tries six names, logo_c0_256x256
        // through logo_c5_256x256.
        for (int i = frameMin; i <= frameMax; i++) {
            frmName = "logo_c" + i + "_256x256";
            drawable = UtilsDrawable.getDrawableFromDrawableResId(
                        context
                        , UtilsResources.getDrawableResId(context,frmName));
            // Frames that come back null are skipped, so the list can hold fewer items than the
            // range, and list positions need not match frame indices.
            if(drawable!=null) {
                add(drawable);
            }
        }
    }
}

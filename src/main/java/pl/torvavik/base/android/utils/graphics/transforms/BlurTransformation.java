package pl.torvavik.base.android.utils.graphics.transforms;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs bitmaps with one RenderScript context, created once per instance and reused by every
 * transform call.
 */
public class BlurTransformation  {

    private RenderScript _rs;

    public BlurTransformation(Context context) {
        _rs = RenderScript.create(context);
    }

    public Bitmap transform(Bitmap toTransform) {

        // Work on a mutable ARGB_8888 copy of the source
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                _rs,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );

        // The output takes the input's type, so it has the same size and element and can be copied
        // back into the same bitmap.
        Allocation output = Allocation.createTyped(_rs, input.getType());

        // Load up an instance of the specific script that we want to use.

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(_rs, Element.U8_4(_rs));

        script.setInput(input);

        // Set the blur

        script.setRadius(10f);

        // Start the ScriptIntrinsicBlur

        script.forEach(output);

        // Copy the output to the blurred bitmap

        output.copyTo(blurredBitmap);

        script.destroy();
        input.destroy();
        output.destroy();

        // The caller's bitmap is recycled here. Callers must use only the returned copy
        // afterwards.
        toTransform.recycle();

        return blurredBitmap;
    }

}

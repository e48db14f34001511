/*
 * Shows one image filling the screen on a black background, scaled to fit: either a drawable
 * resource id taken from one intent extra or, failing that, an image file decoded from a path in
 * another; a tap on the image closes the activity.
 */
package pl.torvavik.base.android.activities.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one image full screen: the drawable resource of the "resID" extra, or the image file of
 * the "filePath" extra. A tap closes it.
 */
@Keep
public class ShowImageDrawableActivity extends Activity {

    public static final String RES_ID_KEY = "resID";

    public static final String FILE_PATH_KEY = "filePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.BLACK);
        // A missing extra or intent gives 0, which means no resource.
        int resId = getIntent() != null ? getIntent().getIntExtra(RES_ID_KEY, 0) : 0;
        String filePath = getIntent() != null ? getIntent().getStringExtra(FILE_PATH_KEY) : null;
        // The resource id wins when both extras are set, so the path is read only when the id is
        // 0.
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else if (filePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // decodeFile gives null for a missing or unreadable file, leaving an empty black
            // screen that a tap still closes.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
    }
}

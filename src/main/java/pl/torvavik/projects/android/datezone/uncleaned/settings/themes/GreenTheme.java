/*
 * Builds the green palette. Eight helper drawables made from color resources, four with builder
 * alpha 128 and four without, are bound to the primary, secondary, third and forth slots as their
 * trans and regular partners. The toolbar, caution and background slots take their bound drawables
 * from asCopy calls on ExtDrawable.getWhite() rather than from a local. The helpers are built
 * before the slot builders that take them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

public class GreenTheme extends BaseTheme4 {

	public GreenTheme(Context context) {
		super(context);
	}

	@Override
	protected void buildTheme(Context context) {
		// Each of these four pairs an _alpha128-named resource with setBuilderAlpha(128) before
		// build(context).
		IExtDrawable trans128PrimColor = new ExtDrawable(R.color.pal1_def2_color3_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128SecColor = new ExtDrawable(R.color.pal1_def2_color4_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.pal1_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def3_color4_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

		// secTxtColor and forthTxtColor read the same resource, pal1_def1_color4, but are built as
		// two separate objects.
		IExtDrawable primTxtColor = new ExtDrawable(R.color.white255,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable secTxtColor = new ExtDrawable(R.color.pal1_def1_color4,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal1_def1_color3,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal1_def1_color4,
				ExType.FROM_COLOR_RES_ID).build(context);

		setPrimaryExDrawable(new ExtDrawable(R.color.pal1_def2_color3,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedTransExDrawable(trans128PrimColor)
				.setBoundedExDrawable(primTxtColor)
				.build(context));

		setSecondaryExDrawable(new ExtDrawable(R.color.pal1_def2_color4,
				ExType.FROM_COLOR_RES_ID).setBoundedTransExDrawable(trans128SecColor)
				.setBoundedExDrawable(secTxtColor)
				.build(context));

		// The third slot is the only numbered slot whose own base resource carries the _alpha128
		// suffix.
		setThirdExDrawable(new ExtDrawable(R.color.pal1_def1_color3_alpha128,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedTransExDrawable(trans128ThirdColor)
				.setBoundedExDrawable(thirdTxtColor)
				.build(context));
		setForthExDrawable(new ExtDrawable(R.color.pal1_def3_color4,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedTransExDrawable(trans128ForthColor)
				.setBoundedExDrawable(forthTxtColor)
				.build(context));
		
		// Each of the six bindings in the last three slots receives the result of its own
		// getWhite().asCopy(context) call.
		setToolbarExDrawable(new ExtDrawable(R.drawable.actionbar_background_green)
				.setBoundedExDrawable(ExtDrawable.getWhite().asCopy(context))
				.setBoundedTransExDrawable(ExtDrawable.getWhite().asCopy(context))
				.build(context));
		
		setCautionExDrawable(new ExtDrawable(R.color.caution)
				.setBoundedExDrawable(ExtDrawable.getWhite().asCopy(context))
				.setBoundedTransExDrawable(ExtDrawable.getWhite().asCopy(context))
				.build(context));
		
		// Background is the only one of the last three slots that passes ExType.FROM_COLOR_RES_ID
		// explicitly.
		setBackgroundExDrawable(new ExtDrawable(R.color.pal1_def3_color3,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(ExtDrawable.getWhite().asCopy(context))
				.setBoundedTransExDrawable(ExtDrawable.getWhite().asCopy(context))
				.build(context));

	}

}

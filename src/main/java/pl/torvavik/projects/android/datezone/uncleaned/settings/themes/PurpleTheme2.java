/*
 * Builds the purple palette from color and drawable resources and hands the results to seven
 * BaseTheme4 setters. Each numbered slot binds a full-strength drawable through
 * setBoundedExDrawable and an alpha-128 one through setBoundedTransExDrawable. Background, caution
 * and toolbar bind asCopy results of primTxtColor. The helpers are created before the slot
 * builders that take them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

public class PurpleTheme2 extends BaseTheme4 {

	public PurpleTheme2(Context context) {
		super(context);
	}

	@Override
	protected void buildTheme(Context context) {
		// These four apply builder alpha 128 to _alpha128-named resources. The first three come
		// from pal2, and the last one comes from pal1.
		IExtDrawable trans128PrimColor = new ExtDrawable(R.color.pal2_def2_color3_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128SecColor = new ExtDrawable(R.color.pal2_def1_color5_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.pal2_def2_color1_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

		IExtDrawable primTxtColor = new ExtDrawable(R.color.white255,
				ExType.FROM_COLOR_RES_ID).build(context);
		// thirdTxtColor and forthTxtColor read the same resource, pal2_def1_color4, but remain
		// separate objects.
		IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_1,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def1_color4,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal2_def1_color4,
				ExType.FROM_COLOR_RES_ID).build(context);

		setPrimaryExDrawable(new ExtDrawable(R.color.pal2_def2_color3,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(primTxtColor)
				.setBoundedTransExDrawable(trans128PrimColor)
				
				.build(context));

		setSecondaryExDrawable(new ExtDrawable(R.color.pal2_def1_color5,
				ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(secTxtColor)
				.setBoundedTransExDrawable(trans128SecColor)
				
				.build(context));

		setThirdExDrawable(new ExtDrawable(R.color.pal2_def2_color1,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(thirdTxtColor)
				.setBoundedTransExDrawable(trans128ThirdColor)
				
				.build(context));
		// The forth slot's base is pal1_def2_color2, the only pal1 base among the numbered slots
		// here.
		setForthExDrawable(new ExtDrawable(R.color.pal1_def2_color2,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(forthTxtColor)
				.setBoundedTransExDrawable(trans128ForthColor)
				.build(context));
		
		// The last three slots bind separate primTxtColor.asCopy results instead of primTxtColor
		// itself, which the primary slot holds.
		setBackgroundExDrawable(new ExtDrawable(R.color.pal2_def3_color3,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
		
		
		// Caution uses the one-argument constructor, so no ExType is given for R.color.caution.
		setCautionExDrawable(new ExtDrawable(R.color.caution)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
		
		// The toolbar names ExType.FROM_DRAWABLE_RES_ID explicitly for its drawable resource.
		setToolbarExDrawable(new ExtDrawable(R.drawable.actionbar_background_purple,
				ExType.FROM_DRAWABLE_RES_ID).setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
	}

}

/*
 * Builds the blue palette by turning color and drawable resources into IExtDrawable objects and
 * handing them to seven BaseTheme4 setters. Each numbered slot (primary, secondary, third, forth)
 * pairs a base color with two bound drawables: a full-strength one set through
 * setBoundedExDrawable and an alpha-128 one set through setBoundedTransExDrawable. Background,
 * caution and toolbar bind asCopy results of the white drawable instead. The helpers are built
 * first because the slot builders take them as arguments.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

public class BlueTheme extends BaseTheme4 {

	/**
	 * Unlike the other helpers, this is a field. Within this class it is written and read only in
	 * buildTheme, where it is the primary slot's bound drawable and the asCopy source for the last
	 * three slots.
	 */
	private IExtDrawable whiteTxtColor;

	public BlueTheme(Context context) {
		super(context);
	}

	@Override
	protected void buildTheme(Context context) {

		// Each of these four gets builder alpha 128 before build(context) and becomes the
		// setBoundedTransExDrawable partner of one numbered slot.
		IExtDrawable trans128PrimColor = new ExtDrawable(
				R.color.pal1_def2_color2, ExType.FROM_COLOR_RES_ID)
				.setBuilderAlpha(128).build(context);
		IExtDrawable trans128SecColor = new ExtDrawable(R.color.pal1_def2_color1,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ThirdColor = new ExtDrawable(R.color.pal1_def3_color1,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);
		IExtDrawable trans128ForthColor = new ExtDrawable(R.color.pal1_def2_color1,
				ExType.FROM_COLOR_RES_ID).setBuilderAlpha(128).build(context);

		whiteTxtColor = new ExtDrawable(R.color.whitee,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_1,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def3_color3,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable forthTxtColor = new ExtDrawable(R.color.whitee,
				ExType.FROM_COLOR_RES_ID).build(context);

		setPrimaryExDrawable(new ExtDrawable(R.color.pal1_def2_color2,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(whiteTxtColor)
				.setBoundedTransExDrawable(trans128PrimColor).build(context));

		setSecondaryExDrawable(new ExtDrawable(R.color.pal1_def2_color1,
				ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(secTxtColor)
				.setBoundedTransExDrawable(trans128SecColor).build(context));

		setThirdExDrawable(new ExtDrawable(R.color.pal1_def1_color1,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(thirdTxtColor)
				.setBoundedTransExDrawable(trans128ThirdColor).build(context));
		setForthExDrawable(new ExtDrawable(R.color.pal1_def1_color2,
				ExType.FROM_COLOR_RES_ID).setBoundedExDrawable(forthTxtColor)
				.setBoundedTransExDrawable(trans128ForthColor).build(context));

		// Each binding in the last three slots makes its own asCopy call rather than passing
		// whiteTxtColor, which the primary slot already holds.
		setBackgroundExDrawable(new ExtDrawable(R.color.pal1_def3_color2,
				ExType.FROM_COLOR_RES_ID)
				.setBoundedExDrawable(whiteTxtColor.asCopy(context))
				.setBoundedTransExDrawable(whiteTxtColor.asCopy(context))
				.build(context));
		
		// No ExType is given here or for the toolbar, so the one-argument constructor decides how
		// the resource id is read.
		setCautionExDrawable(new ExtDrawable(R.color.caution)
				.setBoundedExDrawable(whiteTxtColor.asCopy(context))
				.setBoundedTransExDrawable(whiteTxtColor.asCopy(context))
				.build(context));

		setToolbarExDrawable(new ExtDrawable(R.drawable.actionbar_background_blue)
				.setBoundedExDrawable(whiteTxtColor.asCopy(context))
				.setBoundedTransExDrawable(whiteTxtColor.asCopy(context))
				.build(context));
		
	}

	
}

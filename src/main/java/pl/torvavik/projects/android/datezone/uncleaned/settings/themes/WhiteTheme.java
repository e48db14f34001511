/*
 * Builds a theme whose numbered slots are transparent bases. Each one gets a post-build border,
 * and the secondary, third and forth slots also get a layer drawn from the bg drawable. Every
 * numbered slot binds a full-strength drawable through setBoundedExDrawable and a translucent one
 * through setBoundedTransExDrawable. Caution is a transparent base with a thicker caution-colored
 * border. Background and toolbar are drawable resources whose bound drawables are asCopy results
 * of primTxtColor. The helpers are built before the slot builders that take them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

public class WhiteTheme extends BaseTheme4 {

	public WhiteTheme(Context context) {
		super(context);
	}

	@Override
	protected void buildTheme(Context context) {
		// This single instance is shared by three addBackgroundLayer calls, each passing 128.
		IExtDrawable cephBgDrawable = new ExtDrawable(R.drawable.bg,
				ExType.FROM_DRAWABLE_RES_ID).build(context);

		// The same white255 resource is also resolved separately to an int for the primary border
		// below.
		IExtDrawable primTxtColor = new ExtDrawable(R.color.white255,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_1,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def3_color3,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal1_def1_color2,
				ExType.FROM_COLOR_RES_ID).build(context);

		// Only the first two translucent helpers get setBuilderAlpha(128). The last two use the
		// pal2_def2_color2_alpha128 resource unchanged.
		IExtDrawable primTransTxtColor = new ExtDrawable(
				R.color.pal1_def2_color2, ExType.FROM_COLOR_RES_ID)
				.setBuilderAlpha(128).build(context);
		IExtDrawable secTransTxtColor = new ExtDrawable(
				R.color.pal1_def3_color2, ExType.FROM_COLOR_RES_ID)
				.setBuilderAlpha(128).build(context);
		IExtDrawable thirdTransTxtColor = new ExtDrawable(
				R.color.pal2_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).build(context);

		IExtDrawable forthTransTxtColor = new ExtDrawable(
				R.color.pal2_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).build(context);

		// The primary border takes an int from Resources.getColor, while the other numbered slots
		// hand their IExtDrawable to addPostBuildBorder.
		setPrimaryExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addPostBuildBorder(
						context.getResources().getColor(R.color.white255),
						2)
				.setBoundedTransExDrawable(primTransTxtColor)
				.setBoundedExDrawable(primTxtColor)
				.build(context));
		// The secondary slot's border and bound drawable are the same secTxtColor instance. The
		// third and forth slots below follow the same pattern with their own colors.
		setSecondaryExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(secTxtColor, 2)
				.setBoundedExDrawable(secTxtColor)
				.setBoundedTransExDrawable(secTransTxtColor).build(context));
		setThirdExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(thirdTxtColor, 2)
				.setBoundedExDrawable(thirdTxtColor)
				.setBoundedTransExDrawable(thirdTransTxtColor).build(context));
		setForthExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(forthTxtColor, 2)
				.setBoundedExDrawable(forthTxtColor)
				.setBoundedTransExDrawable(forthTransTxtColor).build(context));

		// The border width here is 4, against 2 on the numbered slots. Each bound drawable is a
		// separate asCopy call on primTxtColor.
		setCautionExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addPostBuildBorder(
						context.getResources().getColor(R.color.caution),
						4)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
		// Background and toolbar both use actionbar_background_torvavik as their base.
		setBackgroundExDrawable(new ExtDrawable(
				R.drawable.actionbar_background_torvavik)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));

		// set the actionbar
		setToolbarExDrawable(new ExtDrawable(
				R.drawable.actionbar_background_torvavik)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
	}

}

/*
 * Builds an outlined theme. The four numbered slots start from android.R.color.transparent and get
 * their look from a post-build border, and three of them also get a background layer made from the
 * bg drawable. Each numbered slot binds a full-strength drawable through setBoundedExDrawable and
 * a translucent one through setBoundedTransExDrawable. Caution reuses the transparent base with a
 * thicker caution-colored border, while background and toolbar are drawable resources. All helper
 * drawables are built up front so the slot builders can take them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable.ExType;

public class DefaultCephTheme extends BaseTheme4 {

	public DefaultCephTheme(Context context) {
		super(context);
	}

	@Override
	protected void buildTheme(Context context) {
		// One instance, built once, is passed to addBackgroundLayer for the secondary, third and
		// forth slots, each with the same argument 128.
		IExtDrawable cephBgDrawable = new ExtDrawable(R.drawable.bg,
				ExType.FROM_DRAWABLE_RES_ID).build(context);

		IExtDrawable primTxtColor = new ExtDrawable(R.color.whitee,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable secTxtColor = new ExtDrawable(R.color.blue_1,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable thirdTxtColor = new ExtDrawable(R.color.pal2_def3_color3,
				ExType.FROM_COLOR_RES_ID).build(context);
		IExtDrawable forthTxtColor = new ExtDrawable(R.color.pal1_def1_color2,
				ExType.FROM_COLOR_RES_ID).build(context);

		IExtDrawable primTransTxtColor = new ExtDrawable(
				R.color.pal1_def2_color2, ExType.FROM_COLOR_RES_ID)
				.setBuilderAlpha(128).build(context);
		IExtDrawable secTransTxtColor = new ExtDrawable(
				R.color.pal1_def3_color2, ExType.FROM_COLOR_RES_ID)
				.setBuilderAlpha(128).build(context);
		// Unlike the two above, these skip setBuilderAlpha and use the pal2_def2_color2_alpha128
		// resource as given. The third and forth slots share that resource but get separate
		// objects.
		IExtDrawable thirdTransTxtColor = new ExtDrawable(
				R.color.pal2_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).build(context);

		IExtDrawable forthTransTxtColor = new ExtDrawable(
				R.color.pal2_def2_color2_alpha128,
				ExType.FROM_COLOR_RES_ID).build(context);

		// The primary border color is resolved to an int through Resources.getColor. The other
		// numbered slots pass an IExtDrawable to addPostBuildBorder, so both forms of that call
		// are in use.
		setPrimaryExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addPostBuildBorder(
						context.getResources().getColor(R.color.whitee),
						2)
				.setBoundedTransExDrawable(primTransTxtColor)
				.setBoundedExDrawable(primTxtColor)
				.build(context));
		setSecondaryExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(secTxtColor, 2)
				.setBoundedTransExDrawable(secTransTxtColor)
				.setBoundedExDrawable(secTxtColor).build(context));
		setThirdExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(thirdTxtColor, 2)
				.setBoundedTransExDrawable(thirdTransTxtColor)
				.setBoundedExDrawable(thirdTxtColor).build(context));
		setForthExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addBackgroundLayer(cephBgDrawable, 128)
				.addPostBuildBorder(forthTxtColor, 2)
				.setBoundedTransExDrawable(forthTransTxtColor)
				.setBoundedExDrawable(forthTxtColor).build(context));

		// The border width here is 4, against 2 on the numbered slots. Both bound drawables come
		// from separate asCopy calls on primTxtColor.
		setCautionExDrawable(new ExtDrawable(android.R.color.transparent,
				ExType.FROM_COLOR_RES_ID)
				.addPostBuildBorder(
						context.getResources().getColor(R.color.caution),
						4)
				.setBoundedExDrawable(primTxtColor.asCopy(context))
				.setBoundedTransExDrawable(primTxtColor.asCopy(context))
				.build(context));
		// The bg drawable resource goes straight to the one-argument constructor here, instead of
		// reusing the cephBgDrawable instance.
		setBackgroundExDrawable(new ExtDrawable(
		R.drawable.bg).setBoundedExDrawable(primTxtColor.asCopy(context))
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

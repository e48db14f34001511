/*
 * Static helpers that read a theme's extended drawables and values from them without null checks
 * at each call site. get takes the theme from settings, and each slot getter returns that theme's
 * drawable for one role. The getCopy methods pass a slot getter's result through copy, which calls
 * asCopy with the given context. The last group pulls a plain Drawable, a colour or a bounded
 * variant out of one IExtDrawable. A null input at any step becomes null, or the caller's default
 * colour, rather than an exception.
 */
package pl.torvavik.os.settings.themes;

import static pl.torvavik.base.common.utils.UtilsObjects.nonNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

@Keep
public class UtilsThemes {

	/**
	 * Returns null for null settings; otherwise returns whatever getTheme returns, which may
	 * itself be null.
	 */
	public static ITheme get(ISettings settings) {
		ITheme theme = null;
		if (nonNull(settings)) {
			theme = settings.getTheme();
		}
		return theme;
	}

	public static IExtDrawable getPrimary(ITheme theme) {
		return (nonNull(theme)) ? theme.getPrimExDrawable() : null;
	}

	public static IExtDrawable getSecondary(ITheme theme) {
		return (nonNull(theme)) ? theme.getSecExDrawable() : null;
	}

	public static IExtDrawable getThird(ITheme theme) {
		return (nonNull(theme)) ? theme.getThirdExDrawable() : null;
	}

	/**
	 * The short name getFort maps to the theme's getForthExDrawable slot.
	 */
	public static IExtDrawable getFort(ITheme theme) {
		return (nonNull(theme)) ? theme.getForthExDrawable() : null;
	}

	public static IExtDrawable getNeutral(ITheme theme) {
		return (nonNull(theme)) ? theme.getNeutralExDrawable() : null;
	}

	public static IExtDrawable getCaution(ITheme theme) {
		return (nonNull(theme)) ? theme.getCautionExDrawable() : null;
	}

	public static IExtDrawable getBackground(ITheme theme) {
		return (nonNull(theme)) ? theme.getBackgroundExDrawable() : null;
	}

	public static IExtDrawable getToolbar(ITheme theme) {
		return (nonNull(theme)) ? theme.getToolbarExDrawable() : null;
	}

	public static IExtDrawable getProgress(ITheme theme) {
		return (nonNull(theme)) ? theme.getProgressIndeterminateExDrawable() : null;
	}

	/**
	 * The result does not depend on theme, so even a null theme yields ExtDrawable's shared
	 * positive value; getNegative behaves the same way.
	 */
	public static IExtDrawable getPositive(ITheme theme) {
		return ExtDrawable.getPOSITIVE();
	}

	public static IExtDrawable getNegative(ITheme theme) {
		return ExtDrawable.getNEGATIVE();
	}
	
	/**
	 * Every getCopy method funnels through here, so a null drawable is returned as null before
	 * asCopy, and context is never touched.
	 */
	public static IExtDrawable copy(IExtDrawable extDrawable, Context context) {
		return (nonNull(extDrawable)) ? extDrawable.asCopy(context) : null;
	}

	public static IExtDrawable getCopyBackground(ITheme theme, Context context) {
		IExtDrawable bg = getBackground(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyPrimary(ITheme theme, Context context) {
		IExtDrawable bg = getPrimary(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopySecondary(ITheme theme, Context context) {
		IExtDrawable bg = getSecondary(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyThird(ITheme theme, Context context) {
		IExtDrawable bg = getThird(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyFort(ITheme theme, Context context) {
		IExtDrawable bg = getFort(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyNeutral(ITheme theme, Context context) {
		IExtDrawable bg = getNeutral(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyCaution(ITheme theme, Context context) {
		IExtDrawable bg = getCaution(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyProgress(ITheme theme, Context context) {
		IExtDrawable bg = getProgress(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyToolbar(ITheme theme, Context context) {
		IExtDrawable bg = getToolbar(theme);
		return copy(bg, context);
	}

	/**
	 * Unlike the other getCopy methods, this one copies ExtDrawable's shared value even when theme
	 * is null.
	 */
	public static IExtDrawable getCopyPositive(ITheme theme, Context context) {
		IExtDrawable bg = getPositive(theme);
		return copy(bg, context);
	}

	public static IExtDrawable getCopyNegative(ITheme theme, Context context) {
		IExtDrawable bg = getNegative(theme);
		return copy(bg, context);
	}

	/**
	 * Returns null for a null argument; otherwise returns the drawable's getDrawableMutableCopy
	 * result.
	 */
	public static Drawable getMutableDrawableCopy(IExtDrawable extDrawable) {
		return (nonNull(extDrawable)) ? extDrawable.getDrawableMutableCopy() : null;
	}

	/**
	 * iDefResColor is returned as given and is not resolved, so getColor(null, 0xFF000000) yields
	 * 0xFF000000.
	 */
	public static int getColor(IExtDrawable extDrawable, int iDefResColor) {
		return (nonNull(extDrawable)) ? extDrawable.getColorOfDrawable() : iDefResColor;
	}

	public static int getBoundedColorOf(IExtDrawable extDrawable, int iDefResColor) {
		return (nonNull(extDrawable)) ? extDrawable.getBoundedColor() : iDefResColor;
	}

	/**
	 * The same fallback applies as in getColor; a non-null drawable's value is used even if it
	 * equals the default.
	 */
	public static int getBoundedTransColorOf(IExtDrawable extDrawable, int iDefResColor) {
		return (nonNull(extDrawable)) ? extDrawable.getBoundedTransExColor() : iDefResColor;
	}

	public static Drawable getDrawable(IExtDrawable extDrawable) {
		return (nonNull(extDrawable)) ? extDrawable.getDrawable() : null;
	}

	/**
	 * The bounded and bounded-trans variants both return null for a null argument.
	 */
	public static IExtDrawable getBoundedIExtDrawable(IExtDrawable extDrawable) {
		return (nonNull(extDrawable)) ? extDrawable.getBoundedExDrawable() : null;
	}

	public static IExtDrawable getBoundedTransIExtDrawable(IExtDrawable extDrawable) {
		return (nonNull(extDrawable)) ? extDrawable.getBoundedTransExDrawable() : null;
	}
}

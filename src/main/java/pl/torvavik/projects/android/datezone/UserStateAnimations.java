/*
 * Builds one looping frame animation from the drawables in frameResources and keeps it in a static
 * field, so every UserStateAnimations instance hands out the same AnimationDrawable. The first
 * constructor call that finds the field empty builds the frames from its context's resources, and
 * later contexts are ignored.
 */
package pl.torvavik.projects.android.datezone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

import pl.torvavik.base.common.R;

public class UserStateAnimations
{
	/**
	 * Frames are added in this array order, so the animation starts with the 360 drawable and ends
	 * with the 330 one.
	 */
	public static final int[] frameResources = new int[]{
		R.drawable.query_user_draw_32_360,
		R.drawable.query_user_draw_32_30,
		R.drawable.query_user_draw_32_60,
		R.drawable.query_user_draw_32_90,
		R.drawable.query_user_draw_32_120,
		R.drawable.query_user_draw_32_150,
		R.drawable.query_user_draw_32_180,
		R.drawable.query_user_draw_32_210,
		R.drawable.query_user_draw_32_240,
		R.drawable.query_user_draw_32_270,
		R.drawable.query_user_draw_32_300,
		R.drawable.query_user_draw_32_330
	};
	
	private static AnimationDrawable userStateAnimation;

	public AnimationDrawable getUserStateAnimation(int defMsRate) {
		return getUserStateAnimation();
	}

	public AnimationDrawable getUserStateAnimation() {
		return userStateAnimation;
	}

	public UserStateAnimations(Context context)
	{
		// The check makes construction idempotent across instances: only the first instance
		// creates the frames.
		if(userStateAnimation == null )
			 userStateAnimation = new AnimationFrames(context);
	}
	
	private class AnimationFrames extends AnimationDrawable
	{
		/**
		 * With twelve frames at 100 ms each, one full cycle takes 1200 ms.
		 */
		private static final int frameDuration = 100;

		public AnimationFrames(Context context)
		{
			addFrames(context);
		}

		private AnimationFrames addFrames(Context context)
		{
			Resources res = null;

			// With a null context, res stays null and null is passed to addFrame for every frame.
			if (context != null)
				res = context.getResources();

			for (int resId: frameResources)
			{
				 addFrame( (res != null)?res.getDrawable(resId):null, frameDuration);
			}
			return this;
		}
	}
}

/*
 * Declares the allowed status codes for coin job callbacks: -1 to -7, then 0, 1, 2 and 4 to 8;
 * they are plain values, not combinable flags.
 */
package pl.torvavik.os.vc;

import android.support.annotation.IntDef;

@IntDef({
		VcJobStatus.STATUS_MINUS_2,
		VcJobStatus.STATUS_MINUS_3,
		VcJobStatus.STATUS_MINUS_4,
		VcJobStatus.STATUS_MINUS_5,
		VcJobStatus.STATUS_MINUS_6,
		VcJobStatus.STATUS_MINUS_7,
		VcJobStatus.STATUS_MINUS_1,
		VcJobStatus.STATUS_ZERO,
		VcJobStatus.STATUS_ONE,
		VcJobStatus.STATUS_TWO,
		VcJobStatus.STATUS_FOUR,
		VcJobStatus.STATUS_FIVE,
		VcJobStatus.STATUS_SIX,
		VcJobStatus.STATUS_SEVEN,
		VcJobStatus.STATUS_EIGHT,
		
})
public @interface VcJobStatus
{
	int STATUS_MINUS_1= -1;
	int STATUS_MINUS_2= -2;
	int STATUS_MINUS_3 = -3;
	int STATUS_MINUS_4 = -4;
	int STATUS_MINUS_5 = -5;
	int STATUS_MINUS_6 = -6;
	int STATUS_MINUS_7 = -7;

	int STATUS_ZERO=0;
	int STATUS_ONE=1;
	int STATUS_TWO=2;

	// No constant exists for 3, so lint flags a literal 3 passed as a VcJobStatus.
	int STATUS_FOUR=4;
	int STATUS_FIVE=5;
	int STATUS_SIX=6;
	int STATUS_SEVEN=7;
	int STATUS_EIGHT=8;



}

/*
 * Reverse-geocodes a Location into a GeoAddressResult that holds at most one Address plus privacy
 * and error flags. getAddress runs the Geocoder and wraps either the result list or the
 * IOException it threw. getLocality then picks one of four answers, in priority order: the
 * exception message, the "not permitted by you" text, the "not permitted by the other side" text,
 * or a locality taken from the first address. Missing addresses fall back to a placeholder whose
 * locality comes from resources.
 */
package pl.torvavik.base.android.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.torvavik.base.common.R;

public class UtilsGeo {

	/**
	 * Only one result is requested, and only index 0 is ever read.
	 */
	private static final int MAX_GEO_RESULTS = 1;

	public static GeoAddressResult getAddress(Context context, Location loc, boolean isAllowed, boolean otherSide) {
		int flags = GeoAddressResult.getFlags(isAllowed,otherSide);
		return getAddress(context,loc,flags);
	}

	/**
	 * Runs the Geocoder synchronously on the calling thread. A null loc skips the lookup, giving
	 * the placeholder locality unless a flag takes priority. Only IOException is caught; any other
	 * exception propagates.
	 */
	public static GeoAddressResult getAddress(Context context, Location loc,int flags) {
		List<Address> addresses;
		Resources resources = context.getResources();
		GeoAddressResult ga = null;
		try {
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			// The lookup runs even when the flags deny sharing; the flags only change what
			// getLocality returns.
			if(loc!=null)
				addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), MAX_GEO_RESULTS);
			else
				addresses = null;
			ga = new GeoAddressResult(addresses,resources,flags);
		} catch (IOException e) {
			e.printStackTrace();
			// The exception result drops the caller's privacy flags and carries only
			// FLAG_EXCEPTION.
			ga = new GeoAddressResult(resources,e);
		}
		return ga;
	}

	public static class GeoAddressResult {

		public static final int NO_FLAGS = 0;
		/**
		 * The FLAG_ values use bits 4, 8 and 16, apart from STATE_PARTIAL (1) and STATE_DENIED
		 * (2).
		 */
		public static final int FLAG_NOT_PERMITTED_BY_OTHER =  0x1 << 2;
		public static final int FLAG_NOT_PERMITTED_BY_YOU =  0x1 << 3;
		public static final int FLAG_EXCEPTION =  0x1 << 4;
		private static final int  DEFAULT_FLAGS = NO_FLAGS;
		private static final int STATE_PARTIAL = 0x1;
		private static final int STATE_DENIED = 0x2;
		private final List<Address> addresses;
		private final String shareNotPermittedReason;
		private final String shareNotPermittedByYouReason;
		/**
		 * Each result has its own placeholder, returned for any missing index; the constructor
		 * sets its locality to the location_unknown string.
		 */
		private Address emptyAddress = new Address(Locale.getDefault());
		private int flags;
		private Exception exception;
		private String cachedLocality;

		/**
		 * Both arguments false give 8|4 = 12.
		 */
		public static int getFlags(boolean isAllowed,boolean otherSide) {
			int f=NO_FLAGS;
			f |= (isAllowed ? 0x0 : FLAG_NOT_PERMITTED_BY_YOU);
			f |= (otherSide ? 0x0 : FLAG_NOT_PERMITTED_BY_OTHER);
			return f;
		}

		protected int getFlags() {
			return flags;
		}

		/**
		 * True when flags has this bit set. So it is false for 0 and true for 12.
		 * The two checks below test their flags the same way.
		 */
		public boolean containsFlagIsNotAllowedByYou() {
			return (getFlags()&FLAG_NOT_PERMITTED_BY_YOU) != 0;
		}


		public boolean containsFlagIsNotAllowedByOther() {
			return (getFlags()&FLAG_NOT_PERMITTED_BY_OTHER) != 0;
		}


		public boolean containsFlagException() {
			return (getFlags()&FLAG_EXCEPTION) != 0;
		}

		private boolean isAllowed() {
			return !(containsFlagIsNotAllowedByYou() || containsFlagIsNotAllowedByOther());
		}

		public String getLocality() {
			// An exception outranks privacy, and your own denial outranks the other side's. Flags
			// 12 return the not-permitted-by-you text, 4 the other side's text and 0 the geocoded
			// locality. With FLAG_EXCEPTION the message itself may be null.
			return containsFlagException() ? getException().getMessage() :
					(containsFlagIsNotAllowedByYou() ? getReasonPrivacyYourShareNotPermitted()
							: (containsFlagIsNotAllowedByOther() ? getReasonPrivacyShareNotPermitted() : getLocalityInternal()) );
		}

		public String getReasonPrivacyShareNotPermitted() {
			return shareNotPermittedReason;
		}

		public String getReasonPrivacyYourShareNotPermitted() {
			return shareNotPermittedByYouReason;
		}

		/**
		 * Every other constructor delegates here, so every result loads all three resource strings
		 * from r.
		 */
		public GeoAddressResult(List<Address> addresses,Resources r,int flags, Exception exception) {
			this.exception = exception;
			this.addresses = addresses;
			this.flags = flags;
			emptyAddress.setLocality(r.getString(R.string.location_unknown));
			this.shareNotPermittedReason = r.getString(R.string.location_share_not_permitted);
			this.shareNotPermittedByYouReason = r.getString(R.string.location_share_not_permitted_by_you);
		}

		public GeoAddressResult(List<Address> addresses,Resources r, boolean isAllowed,boolean otherSide) {
			this(addresses,r,getFlags(isAllowed,otherSide),null);
		}

		public GeoAddressResult(Resources r, Exception exception) {
			this(null,r,FLAG_EXCEPTION,exception);
		}

		public GeoAddressResult(List<Address> addresses,Resources r,int flags) {
			this(addresses,r,flags,null);
		}

		/**
		 * getMaxAddressLineIndex is -1 when there are no lines, so line 1 is read only when the
		 * index is at least 1. Locality falls back to address line 1, then to the default address
		 * locality. A null result is not cached and is recomputed on the next call.
		 */
		public String getLocalityInternal() {
			if(cachedLocality==null) {
				Address address = getDefaultAddress();
				String city = address.getLocality();
				String state = address.getCountryName();
				int maxAddrLines = address.getMaxAddressLineIndex();
				String country = maxAddrLines > 0 ? address.getAddressLine(0) : null;
				String city1 = maxAddrLines >= 1 ? address.getAddressLine(1) : null;
				String zip = maxAddrLines > 2 ? address.getAddressLine(2) : null;
				city = city != null ? city : (city1 != null ? city1 : getDefaultAddress().getLocality());
				cachedLocality = city;
			}
			return cachedLocality ;

		}

		protected Address getDefaultAddress() {
			return getAddress(0);
		}

		protected Address getAddress(int i) {
			// A null list or an index past its end gives the placeholder, so this never returns
			// null.
			return (hasAddress(i) ? addresses.get(i) : emptyAddress);
		}

		protected boolean hasAddress(int i) {
			return (addresses!=null && addresses.size()>i);
		}

		public Exception getException() {
			return exception;
		}

		/**
		 * True only when bits 4, 8 and 16 are all clear: flags 0 give true, 12 give false, and an
		 * exception result gives false.
		 */
		public boolean getStatus() {
			return isAllowed() && !containsFlagException();
		}
	}
}

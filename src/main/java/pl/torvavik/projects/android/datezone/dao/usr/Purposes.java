/*
 * Lists the dating purposes a profile can state, each with a numeric id and a string resource for
 * its label. A lookup map keyed by declaration position backs getByIndex, getAllPurposes and
 * getPurposeByWebName, so those methods work in positions 0 to 10, while getId returns the
 * declared id, such as 99.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.os.message.MessageManager;

public enum Purposes {

	szukam_cel_cyber(1, R.string.szukam_cel_cyber),
	szukam_cel_dluzasza_znajomosc(2, R.string.szukam_cel_dluzsza_znajomosc),
	szukam_cel_flirt(3, R.string.szukam_cel_flirt),
	szukam_cel_ilosc(4, R.string.szukam_cel_milosc),
	szukam_cel_przyjazn(5, R.string.szukam_cel_przyjazn),
	szukam_cel_realne_spotkania(6, R.string.szukam_cel_realne_spotkania),
	szukam_cel_romans(7, R.string.szukam_cel_romans),
	szukam_cel_seks_b_z(8, R.string.szukam_cel_seks_b_z),
	szukam_cel_sponsor(9, R.string.szukam_cel_sponsora),
	szukam_cel_zasponsoruje(10, R.string.szukam_cel_zasponsoruje),
	szukam_cel_dowolny(99, R.string.szukam_cel_dowolny);

	private static final Map<Integer, Purposes> byName = new HashMap<Integer, Purposes>();
	private final int id;
	private final int resId;

	public int getResId() {
		return resId;
	}

	// keyed by declaration index, not by id
	static {
		int id = 0;
		// values() follows declaration order, so each key equals the constant's ordinal;
		// getPurposeByWebName relies on this for its fallback.
		for (Purposes p : Purposes.values()) {
			if (byName.put(id, p) != null) {
				throw new IllegalArgumentException("duplicate id: " + id);
			} else {
				id += 1;
			}
		}
	}

	Purposes(int id, int resId) {
		this.id = id;
		this.resId = resId;
	}

	public int getId() {
		return id;
	}

	public String getWebName() {
		// szukam_cel_dowolny maps to MessageManager.EMPTY_STRING; every other constant gives its
		// constant name, which toString also returns.
		return (id == szukam_cel_dowolny.id) ? MessageManager.EMPTY_STRING : name();
	}

	public String getValue(Context context) {
		return context.getResources().getString(resId);
	}

	@Override
	public String toString() {
		return getWebName();
	}


	public static String[] getAllPurposes(Context context) {
		String[] purp = new String[byName.size()];
		for (Map.Entry<Integer, Purposes> entry : byName.entrySet()) {
			// Keys run from 0 to 10 without gaps, so every array slot is filled; slot 10 holds the
			// label of szukam_cel_dowolny.
			purp[entry.getKey()] = entry.getValue().getValue(context);
		}
		return purp;
	}

	@Nullable
	public static Purposes getByIndex(int purpID) {
		return byName.get(purpID);
	}
	/**
	 * @param name web nickname szukam_cel_ from server
	 * @return index or index of szukam_cel_dowolny if not found
	 */
	public static Integer getPurposeByWebName(String name) {
		for (Map.Entry<Integer, Purposes> entry : byName.entrySet()) {
			if (entry.getValue().getWebName().equals(name)) {
				return entry.getKey();
			}
		}
		// A null or unknown name also lands here, giving 10.
		return szukam_cel_dowolny.ordinal();
	}
}

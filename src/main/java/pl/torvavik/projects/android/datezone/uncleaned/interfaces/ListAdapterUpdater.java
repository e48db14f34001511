/*
 * Extends IListAdapter with a bulk refresh, a bulk append and a single-item removal that notify,
 * plus cleanup.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import java.util.List;

import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;

public interface ListAdapterUpdater<A> extends IListAdapter<A>{
	  void refresh(List<A> possibleMatchList);
	  void cleanup();
	  void addAndNotify(List<A> possibleMatchList);
	void removeAndNotify(A targetN);
}

package pl.torvavik.projects.android.datezone.gui.user.search;

/**
 * search data collector
 */
public interface SearchDataCollector<T> {

	/**
	 * collect data
	 * @param argParams parameters to collect data from
     * @return collected data
     */
	<P> T collectData(P... argParams);


}

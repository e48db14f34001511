/*
 * Interface for supplying thread pools by priority. The normal-priority pool and the lookup by int
 * priority are declared non-null, while the min and max pools may be null.
 */
package pl.torvavik.base.common.interfaces;

import java.util.concurrent.ThreadPoolExecutor;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;

public interface ThreadPoolProvider {

	@NonNull
	ThreadPoolExecutor getNormPriorityThreadPoolExecutor();

	@Nullable
	ThreadPoolExecutor getMinPriorityThreadPoolExecutor();

	@Nullable
	ThreadPoolExecutor getMaxPriorityThreadPoolExecutor();

	void initializePools();

	@NonNull
	ThreadPoolExecutor getPriorityThreadPoolExecutor(int priority);
}

/*
 * Rates a gallery item by rewriting the task query into a review query before running the
 * inherited task. A valid initial rate passed to the constructor rewrites the query at once, so
 * execute runs the base task directly. Otherwise execute shows a rating picker on the UI thread;
 * its result callback builds the review query, rewrites the task query and executes. A private
 * gate lets the base execute run only after a rewrite, or when the item's rate is NO_RATE.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks;

import android.app.Activity;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.threads.LooperThread;
import pl.torvavik.base.android.views.NumberPickerRate;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.ReviewQuery;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

public class GalleryItemRateTask extends RawItemTask<GalleryItem> implements ReviewQuery.ReviewQueryResult {

	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	/**
	 * UNSET_RATE (0) and NO_RATE (-10) are sentinels. Neither one triggers a rewrite in the
	 * constructor, so both leave the rate to be chosen later.
	 */
	@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
	public static final int UNSET_RATE = 0;
	@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
	public static final int NO_RATE = -10;

	@SuppressWarnings("WeakerAccess")
	public GalleryItemRateTask(
			int opTaskCode,
			GalleryItem item,
			ItemTaskCallbacks<GalleryItem> task,
			int initialRateValue,
			@TaskPriority int priority
	) {
		super(opTaskCode, item, task, priority);
		// For example, initialRateValue 4 rewrites the query with rate "4" here, so
		// isQueryRewrite() is true and execute skips the picker.
		if (initialRateValue != NO_RATE && initialRateValue != UNSET_RATE) {
			getLogger().debug(".. rewriting rate query for rate ");
			rewriteTaskQuery(createReviewQuery(initialRateValue).getQuery(item.getItemType()));
		}
	}

	@SuppressWarnings("WeakerAccess")
	public GalleryItemRateTask(
			int opTaskCode,
			GalleryItem item,
			ItemTaskCallbacks<GalleryItem> task,
			int initialRateValue
	) {
		// Uses the default priority 5.
		this(opTaskCode, item, task, initialRateValue, 5);
	}

	@Override
	public void execute() {
		// The picker is shown only when nothing has rewritten the query and the item's own rate is
		// not NO_RATE. The else branch covers the cases the gate in execSuperExecute accepts.
		if (!isQueryRewrite() && getItem().getRate() != NO_RATE) {
			getExecutorProcessor().execute(new LooperThread() {
				@Override
				protected void beforeLooperLoop() {
					getExecutorProcessor().executeOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (Activity.class.isAssignableFrom(getIOnItemTask().getContext().getClass())) {
								Activity context = (Activity) getIOnItemTask().getContext();
								NumberPickerRate np = new NumberPickerRate();
								try {
									np.setResultCallback(GalleryItemRateTask.this);
									np.show(context.getFragmentManager(), "np");
								} catch (IllegalStateException ise) {
									GalleryItemRateTask.getLogger().warn(ise.getMessage());
								}
							}
						}
					});
				}
			});
		} else {
			execSuperExecute();
		}

	}

	private void execSuperExecute() {
		if (isQueryRewrite() || getItem().getRate() == NO_RATE) {
			getLogger().debug(".. executing super after query rewrite for current task...");
			super.execute();
		}
	}

	@Override
	public void onReviewQueryResult(int r) {
		getLogger().debug("..  setting review query for current task....");
		String rewrite = createReviewQuery(r).getQuery(getItem().getItemType());
		rewriteTaskQuery(rewrite); // rewrite the query
		execSuperExecute(); // execute with new Query
	}

	@Override
	public void onReviewQueryCanceled() {
		getLogger().debug(".. review query canceled  for current task....");
	}

	/**
	 * Needs a non-null item, item id and user id. The rate is passed as its decimal string, e.g. 4
	 * gives "4". A missing id throws IllegalStateException whose message names both ids.
	 */
	protected ReviewQuery createReviewQuery(int rate) throws IllegalStateException {
		String errorMsg = "gallery item null";
		GalleryItem item = getItem();
		if (item != null) {
			String gItemId = getItem().getItemId();
			String gfUserId = getItem().getUserId();
			if (gItemId != null && gfUserId != null) {
				String rstr = String.valueOf(rate);
				return new ReviewQuery(gfUserId, gItemId, rstr);
			} else {
				errorMsg = gItemId + ", " + gfUserId;
			}
		}
		throw new IllegalStateException(
				"Query cant be constructed - wrong parameters: " + errorMsg
		);
	}
}

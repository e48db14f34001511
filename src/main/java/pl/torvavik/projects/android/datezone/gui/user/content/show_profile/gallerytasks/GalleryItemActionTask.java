/*
 * Adds a user comment to a gallery item before running the underlying item task. execute starts a
 * looper thread whose pre-loop hook posts to the UI thread a prompt dialog, which appears only if
 * the callbacks' context is an Activity. Valid input is appended to the item's task query and the
 * task query is rewritten. Only then does the inherited execute run, because the private gate
 * requires a rewritten query.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.threads.LooperThread;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.parsers.EmojiParser;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.DialogInputAdapter;

public class GalleryItemActionTask extends RawItemTask<GalleryItem> {

	public boolean enabled;

	@SuppressWarnings("WeakerAccess")
	public GalleryItemActionTask(int opTaskCode, GalleryItem item, ItemTaskCallbacks<GalleryItem> task) {
		super(opTaskCode, item, task);
	}

	@SuppressWarnings("WeakerAccess")
	public GalleryItemActionTask(int opTaskCode, GalleryItem item, ItemTaskCallbacks<GalleryItem> task, @TaskPriority int priority) {
		super(opTaskCode, item, task, priority);
	}

	public Handler handler;

	@Override
	public void execute() {
		// The base execute is not called here; it runs later from the dialog callback, after the
		// query has been rewritten.
		getExecutorProcessor().execute(new LooperThread() {
			@Override
			protected void beforeLooperLoop() {
				getExecutorProcessor().executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (Activity.class.isAssignableFrom(getIOnItemTask().getContext().getClass())) {
							Activity context = (Activity) getIOnItemTask().getContext();
							showCommentDialog(context);
						}
					}
				});
			}
		});
	}

	private void execSuperExecute() {
		// Keeps the base task from running with the original query, for example if this is reached
		// before any input was accepted.
		if (isQueryRewrite()) {
			super.execute();
		}
	}


	private void showCommentDialog(Context context) {
		final Resources res = context.getResources();
		ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context,
				res.getString(R.string.itemCommentsAdd_title),
				res.getString(R.string.itemComments_text)
		);
		dialog.setCancelableAll(true);
		dialog.addPromptView(new DialogInputAdapter() {
			@Override
			public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
				boolean result;
				// Null or empty input shows an error on the prompt field and returns false,
				// leaving the task unexecuted.
				if (input == null || input.length() == 0) {
					sender.getPromptInputView().setError(res.getString(R.string.itemComments_cant_be_empty));
					result = false;
				} else {
					// Builds the new query as the item's query for this task code, then "&", then
					// the encoded message query, so the comment text travels with the item action.
					String qr = getItem().getTaskQuery(getItemTaskCode());
					MessageToSend m = new MessageToSend(null, input.toString(), null);
					qr += AsciiSymbols.STRING_AMPERSAND + m.getQuery();
					rewriteTaskQuery(qr);
					execSuperExecute();
					result = true;
				}
				return result;
			}

		}, res.getString(R.string.itemAdd_title));
		EditText p = dialog.getPromptInputView();
		if (p != null) {
			p.setHint(res.getString(R.string.itemComments_hint));
			// The emoji filter is the only input filter set, which replaces any filters the field
			// had before.
			p.setFilters(new InputFilter[]{new EmojiParser.EmojiFilter()});
		}
		dialog.show();
	}
}

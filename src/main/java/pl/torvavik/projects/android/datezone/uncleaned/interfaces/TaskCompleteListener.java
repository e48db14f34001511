/*
 * Receives a task's typed result, returning a boolean, and can ask for the task to run again.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface TaskCompleteListener<T> {
		boolean onTaskComplete(T result);

		void repeatTask();
	}

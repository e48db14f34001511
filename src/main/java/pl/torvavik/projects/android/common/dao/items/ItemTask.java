package pl.torvavik.projects.android.common.dao.items;

import pl.torvavik.projects.android.common.dao.TaskInformer;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

/**
 * Klasa abstrakcyjna implementująca interfejs informowania o wykonaniu zadania {@link TaskInformer}
 *
 * @param <I> parametr typowy dziedziczący po {@link Item}, obiekt dla którego uruchamiane jest zadanie
 */
public abstract class ItemTask<I extends Item> implements TaskInformer {

    // kod zadania
    private int _itemTaskCode;

    // element dla którego wykonywane jest zadanie
    private I _item;

    // obiekt obsługujący zdarzenia wykonania zadań profilu
    private ItemTaskCallbacks _iOnItemTask;

    // priorytet zadania
    private @TaskPriority int _taskPriority;

    public int getItemTaskCode() {
        return this._itemTaskCode;
    }

    public ItemTaskCallbacks getIOnItemTask() {
        return _iOnItemTask;
    }

    public I getItem() {
        return _item;
    }

    public int getPriority() {
        return this._taskPriority;
    }

    /**
     * Kept private so that subclasses must go through the four-argument constructor, which sets
     * the code, item, callbacks and priority.
     */
    private ItemTask() {
    }

    public ItemTask(int itemTaskCOde,I item,ItemTaskCallbacks iOnItemTask,@TaskPriority int taskPriority) {
        _itemTaskCode = itemTaskCOde;
        _item = item;
        _iOnItemTask = iOnItemTask;
        _taskPriority = taskPriority;
    }

    /**
     * publiczna metoda abstrakcyjna uruchamiająca zadanie
     */
    public abstract void execute();


    /**
     * Metoda informująca o zakończeniu zadania
     * @param itemTask kod zadania
     */
    @Override
    public final void informTaskDone(final @Profile.ProfileTasks int itemTask) {
        // The callback is posted through the executor to the UI thread. getIOnItemTask() must be
        // non-null, or this throws on the calling thread.
        getIOnItemTask().getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // This reports the code passed in, not _itemTaskCode. getItem() is read when the
                // runnable runs.
                getIOnItemTask().onItemTaskDone(itemTask, getItem());
            }
        });
    }

    /**
     * Metoda informująca o zakończeniu zadania wywołana z błędem
     * @param itemTaskCode kod zadania
     * @param e wyjątek powodujący błąd
     */
    @Override
    public final void informTaskError(final int itemTaskCode, final Exception e) {
        getIOnItemTask().getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // This reports the code and exception it was given to the UI thread, with the item
                // read at run time.
                getIOnItemTask().onItemTaskError(itemTaskCode, getItem(), e);
            }
        });
    }
}

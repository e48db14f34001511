package pl.torvavik.projects.android.common.dao;

/**
 * Interfejs informowania o wykonaniu zadania
 */
public interface TaskInformer {

    /**
     * Informuje o zakończeniu zadania
     * @param itemTask kod zadania
     */
    void informTaskDone(int itemTask);

    /**
     * Informuje o zakończeniu zadania z błędem
     * @param itemTaskCode kod zadania
     * @param e wyjątek powodujący błąd
     */
    void informTaskError(int itemTaskCode, Exception e);
}

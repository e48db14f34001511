package pl.torvavik.projects.android.common.dao.items;

/**
 * Element (profil lub element galerii), dla którego uruchamiane są zadania: adres i zapytanie
 * zadania dla danego kodu.
 *
 * @param <I> typ elementu
 */
public interface Item<I> {

    /**
     * @param taskCode kod zadania
     * @return adres zadania
     */
    String getTaskUrl(int taskCode);

    /**
     * @param taskCode kod zadania
     * @return zapytanie zadania
     */
    String getTaskQuery(int taskCode);
}

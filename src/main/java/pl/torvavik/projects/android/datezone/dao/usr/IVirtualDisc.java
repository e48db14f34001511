package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.base.common.annotations.NonNull;

/**
 * C is the disc's type. getStateControl returns a raw control; use getStateControlFor to get one
 * typed for a given class.
 */
public interface IVirtualDisc<C> {

    /**
     * gets the state control object
     *
     * @return
     */
    @NonNull
    IStateControl getStateControl();

    /**
     * gets the state control IStringControlable to another type
     *
     * @param asNewIStateControl
     * @param <T>
     * @return
     */
    <T> IStateControl<T> getStateControlFor(Class<T> asNewIStateControl);

    /**
     * istnieje dysk wirtualny i czy jest zainicjalizowany
     *
     * @return
     */
    IVirtualDisc<C> getVirtualDisc();
}

package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Activation directory of a user's virtual disc: holds the file with the user's activation.
 *
 * @param <A> type the activation is for
 */
public interface IActivationVirtualDisc<A extends IContainer<A>> {

    /**
     * @return the activation file, null when it is not registered
     */
    IVirtualFile<A> getActivationFile();

    void writeActivationToFile(IActivation<A> activation);

    /**
     * @return the activation read from the file
     */
    IActivation<A> readActivation();
}

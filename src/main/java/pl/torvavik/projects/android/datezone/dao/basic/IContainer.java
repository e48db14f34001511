/*
 * Contract for a node in a container tree typed by its own kind C: two setup callbacks, a node id
 * and name, and access to the parent and its class.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import android.support.annotation.Keep;

@Keep
public interface IContainer<C extends IContainer<C>> {
    int NO_NODE_ID = -1;

    void onInitialize(C container);

    void onContainer(C container);

    String getNodeName();

    int getNodeId();

    Class<C> getContainerType();

    C getParentContainer();
}

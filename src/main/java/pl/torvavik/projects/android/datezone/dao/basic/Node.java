/*
 * Generic tree node that holds a value of type V and a list of children of type T. getChildren
 * returns the live list, so changes made through it alter the node.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import java.util.ArrayList;
import java.util.List;

public abstract class Node<T, V> {
    protected V value;
    protected Node<T, V> parent;
    private List<T> children;

    public Node(V value) {
        this.value = value;
        children = new ArrayList<>();
    }

    public List<T> getChildren() {
        return children;
    }

    public void addChild(T child) {
        children.add(child);
    }

    public V getVal() {
        return value;
    }
}

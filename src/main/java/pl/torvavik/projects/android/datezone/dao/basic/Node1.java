/*
 * Node whose children are Node1 and whose value can only be null.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

public class Node1 extends Node<Node1,Void> {
    public Node1(Void value) {
        super(value);
    }
}

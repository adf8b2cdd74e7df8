// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.adapter.tree;

/** A node of a tree list: its own id, its parent's id and its depth. */
public class Node<T extends Node<T>> {

    private final int id;
    private final int pId;
    private final int level;

    public Node(int id, int pId, int level) {
        this.id = id;
        this.pId = pId;
        this.level = level;
    }
}

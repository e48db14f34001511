/*
 * Self-typed tree part: a part built with a parent adds itself to that parent's list, and a part
 * built without one becomes its own parent, so getParent() == getThis() marks a root.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import java.util.ArrayList;

public abstract class Part<P extends Part<P>> {
    private final ArrayList<P> _partChildList = new ArrayList<>();
    private final P _parent;

    protected Part(P parenent) {
        if (parenent == null) {
            // getThis runs during construction, before subclass fields are set, so it must return
            // this without using them.
            _parent = this.getThis();
        } else {
            _parent = parenent;
            parenent.addPart(this.getThis());
        }
    }

    public Part() {
        this(null);
    }


    public ArrayList<P> getParts() {
        return _partChildList;
    }

    protected void addPart(P part) {
        _partChildList.add(part);
    }

    protected abstract P getThis();

    public P getParent() {
        return _parent;
    }
}

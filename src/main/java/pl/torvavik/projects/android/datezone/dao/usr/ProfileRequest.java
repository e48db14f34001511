/*
 * Request whose equality also compares the subtype, on top of the type, remains, cancel-flag and
 * caller checks it inherits.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;

public class ProfileRequest<U> extends Request<U> {

    public ProfileRequest(RecallListener<Request, U> caller, int requestSubType, RemainsType remains) {
        // The value given as requestSubType becomes the request type; the subtype stays NO_SUBTYPE
        // until setRequestSubtype is called.
        super(caller, requestSubType, remains);
    }

    @Override
    public boolean equals(Object o) {
        boolean superEquals = super.equals(o);
        if (this == o) return true;
        if (o instanceof Request) {//porównajmy
            Request<U> that = (Request<U>) o;
            return superEquals && (getOriginalRequestSubType() == that.getOriginalRequestSubType());
        }
        return false;
    }
}

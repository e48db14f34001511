/*
 * Builds the query string for rating a public photo or film, from a user id, an item id and a
 * rating. The nested interfaces give result callbacks and the two mode names placed in the query.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

public class ReviewQuery implements Serializable {

    public interface ReviewQueryResult {
        void onReviewQueryResult(int resultValue);

        void onReviewQueryCanceled();
    }

    public interface ReviewModes {
        String ocen_fotke_publiczna = "ocen_fotke_publiczna";
        String ocen_film_publiczny = "ocen_film_publiczny";
    }

    /**
     * These key fragments are joined in order by getQuery; every key except the mode starts with
     * "&", so the mode must come first.
     */
    String review_mode_key = "mode=";
    String film_id_key = "&id_filmu=";
    String photo_id_key = "&id_fotki=";
    String user_id_key = "&id=";
    String review_key = "&ocena=";

    String _user_id;
    String _photo_id;
    String _review;

    public ReviewQuery(String userWithDzi, String represWithDzi, String review, String reviewMode) {
        this._user_id = userWithDzi;
        this._photo_id = represWithDzi;
        this._review = review;
    }

    public ReviewQuery(String userWithDzi, String represWithDzi, String review) {
        this(userWithDzi, represWithDzi, review, null);
    }

    /**
     * reviewType: 1 - zdjęcie, 3 - film
     */
    public String getQuery(int reviewType) {
        String query;

        // For example, user "u", item "p", rating "5" and type 1 give
        // "mode=ocen_fotke_publiczna&id_fotki=p&id=u&ocena=5". Type 3 uses the film mode and
        // id_filmu instead, and any other type throws.
        if (reviewType == 3)
            query = review_mode_key + ReviewModes.ocen_film_publiczny + film_id_key + _photo_id + user_id_key + _user_id + review_key + _review;
        else if (reviewType == 1)
            query = review_mode_key + ReviewModes.ocen_fotke_publiczna + photo_id_key + _photo_id + user_id_key + _user_id + review_key + _review;
        else
            throw new IllegalStateException("Wrong type passed to create query: " + reviewType);
        return query;
    }
}

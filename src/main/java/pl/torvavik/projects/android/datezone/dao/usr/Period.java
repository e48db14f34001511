package pl.torvavik.projects.android.datezone.dao.usr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int holding a packet's valid period in days (e.g. 365 for the standard packet, 31 for
 * a packet created without a period).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Period {
}

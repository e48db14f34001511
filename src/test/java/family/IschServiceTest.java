/*
 * bind() creates a new IschService and wraps the binder from its onBind with Stub.asInterface, so
 * the tests call it through the same interface a bound client uses. Because the last check in the
 * first test binds a second new instance and still finds fa.key, published properties outlive the
 * service instance that stored them.
 */
package family;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.torvavik.os.android.google.isch.IschService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A client bound to IschService publishes a property and reads it back through its binder. */
public class IschServiceTest extends FamilyStart {

    private static IschService.IIschService bind() {
        IschService service = Robolectric.buildService(IschService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        return IschService.Stub.asInterface(binder);
    }

    @Test
    public void publishedPropertyIsReadBack() throws Exception {
        IschService.IIschService isch = bind();
        assertFalse(isch.isPublished("fa.key", false));
        assertTrue(isch.publishProperty("fa.key", "value-1"));
        assertEquals("value-1", isch.lookupProperty("fa.key"));
        assertTrue(isch.isPublished("fa.key", true));
        assertTrue(bind().isPublished("fa.key", true));
    }

    @Test
    public void emptyKeyIsNotPublishedAndNullCountsOnlyWhenAllowed() throws Exception {
        IschService.IIschService isch = bind();
        // An empty key is refused and publishProperty returns false.
        assertFalse(isch.publishProperty("", "v"));
        assertTrue(isch.publishProperty("fa.null", null));
        assertNull(isch.lookupProperty("fa.null"));
        // A key published with a null value counts as published when the second argument is false,
        // but not when it is true, as the next line shows.
        assertTrue(isch.isPublished("fa.null", false));
        assertFalse(isch.isPublished("fa.null", true));
    }
}

/* Stand-in for the outside common library: closes a resource through one shared java.lang.ref.Cleaner. */
package beldetia.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.Cleaner;

public final class ResourceCleaner {
    private static final Cleaner CLEANER = Cleaner.create();

    private ResourceCleaner() {
    }

    /** The action is built in this static method, so it holds the resource only, never the owner. */
    public static Cleaner.Cleanable register(Object owner, AutoCloseable resource) {
        return CLEANER.register(owner, () -> {
            if (resource == null) {
                return;
            }
            try {
                resource.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}

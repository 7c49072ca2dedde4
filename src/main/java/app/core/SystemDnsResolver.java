/*
 * Resolves a host name to all of its addresses through InetAddress.getAllByName. A null name, or a
 * NullPointerException thrown by the system lookup, becomes an UnknownHostException; in the second
 * case the original exception is kept as the cause. Because of sneakyThrow, resolve declares no
 * checked exception, yet callers can still receive UnknownHostException.
 */
package app.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

final class SystemDnsResolver implements DnsResolver {
    @Override
    public final List<InetAddress> resolve(final String str) {
        try {
            if (str == null) {
                throw new UnknownHostException("hostname == null");
            }
            try {
                return Arrays.asList(InetAddress.getAllByName(str));
            }
            catch (NullPointerException cause) {
                final UnknownHostException ex = new UnknownHostException("Broken system behaviour for dns lookup of " + str);
                ex.initCause(cause);
                throw ex;
            }
        }
        catch (Throwable thrown) {
            // Every throwable comes through here unchanged, including the UnknownHostException
            // thrown above.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Checked IOException subtype, declared final, with no members.
 */
package o;

import java.io.IOException;

public final class NetworkException extends IOException {
 }

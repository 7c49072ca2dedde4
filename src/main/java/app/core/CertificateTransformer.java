/*
 * Turns one X509 certificate into another through a single transform call.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface CertificateTransformer
{
    X509Certificate transform(X509Certificate cert);
}

package app.core;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A CertificateChainCleaner that uses a {@link CertificateTransformer} to clean the
 * certificate chain.
 */
public final class CertificateChainCleaner2 extends CertificateChainCleaner {
  /**
   * Returns a cleaner that uses {@code rootIndex} to get the trust roots.
   */
  public CertificateChainCleaner2(CertificateTransformer rootIndex) {
    this.rootIndex = rootIndex;
  }

  @Override public List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    // Copying into a deque lets used signers be removed without touching the caller's list.
    Deque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> result = new ArrayList<>();
    
    // The first certificate is the leaf; an empty chain makes removeFirst throw
    // NoSuchElementException.
    result.add(queue.removeFirst());
    
    boolean foundTrustedCertificate = false;

    // Follow at most 9 signers.
    chainLoop:
    for (int c = 0; c < 9; c++) {
      // Each pass looks for the signer of the last certificate added.
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to
      // the end of the chain unless it's already present. (That would happen if the first
      // certificate in the chain is itself self-signed.)
      X509Certificate trustedCert = rootIndex.transform(toVerify);
      if (trustedCert != null) {
        // Skips the add only when the leaf itself is the trusted cert, so it never appears twice.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // A self-signed trusted cert ends the chain.
        if (isIssuedBy(trustedCert, trustedCert)) {
          return result; // The self-signed cert is a root CA. We're done.
        }
        // A trusted cert that is not self-signed: keep climbing, and a later dead end is accepted
        // instead of thrown.
        foundTrustedCertificate = true;
        continue;
      }

      // Search for the certificate in the chain that signed this certificate.
      for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
        X509Certificate signingCert = (X509Certificate) i.next();
        if (isIssuedBy(toVerify, signingCert)) {
          // Removing the signer means no certificate is matched twice, so a looping chain cannot
          // cycle.
          i.remove();
          result.add(signingCert);
          continue chainLoop;
        }
      }

      // We couldn't find a certificate that signed the previous certificate.
      if (foundTrustedCertificate) {
        return result;
      }
      throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
    }

    // Reached after 9 signers without reaching a self-signed trusted root.
    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  /**
   * Returns true if {@code signingCert}'s subject is the issuer of {@code toVerify} and its
   * public key verifies the signature of {@code toVerify}.
   */
  private static boolean isIssuedBy(X509Certificate toVerify, X509Certificate signingCert) {
    // The cheap name comparison runs first, so the signature is checked only when the names match.
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
      return false;
    }
    try {
      toVerify.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      // A failed signature check means "not issued by", not an error.
      return false;
    }
  }

  /**
   * Depends only on rootIndex, matching equals.
   */
  @Override public int hashCode() {
    return rootIndex.hashCode();
  }

  @Override public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof CertificateChainCleaner2
        && ((CertificateChainCleaner2) other).rootIndex.equals(rootIndex);
  }

  private final CertificateTransformer rootIndex;
}

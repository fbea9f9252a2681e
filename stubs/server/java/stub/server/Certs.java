// Part of the backend stand-in (see StubServer): its own CA, made at run time, and a TLS server
// context per host name, each with a certificate for that host signed by the CA.
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The constructor makes one RSA key pair that every host certificate shares, then loads the CA
 * from the system property or, if it is absent, creates a self-signed CA valid for ten years and
 * saves it there, all under a lock on System.class. contextFor builds a certificate for each host
 * name once and caches it: valid for a year, naming the host as its DNS name, and chained to the
 * CA inside an SSLContext that has no trust managers. writeTrustStore exports only the CA
 * certificate.
 */
final class Certs {
    private static final long DAY = 24L * 3600 * 1000;
    private static final char[] KEY_PASSWORD = "stub".toCharArray();
    private static final String CA_PROPERTY = "stub.server.ca";
    private static final String CA_NAME = "CN=Stub Server CA,O=stub.server";

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final KeyPair hostKeys;
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

    /**
     * One CA per JVM, kept (as Base64 PKCS12) in the system property stub.server.ca: the JVM reads its
     * trust store only once, so every server started later in the same JVM must sign with the same CA.
     */
    Certs() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, random);
            hostKeys = gen.generateKeyPair();
            synchronized (System.class) {
                String saved = System.getProperty(CA_PROPERTY);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                if (saved != null) {
                    ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(saved)), KEY_PASSWORD);
                } else {
                    KeyPair keys = gen.generateKeyPair();
                    X500Name ca = new X500Name(CA_NAME);
                    X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, serial(), new Date(System.currentTimeMillis() - DAY),
                            new Date(System.currentTimeMillis() + 3650 * DAY), ca, keys.getPublic());
                    b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
                    b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
                    ks.load(null, null);
                    ks.setKeyEntry("ca", keys.getPrivate(), KEY_PASSWORD, new X509Certificate[]{sign(b, keys.getPrivate())});
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ks.store(out, KEY_PASSWORD);
                    System.setProperty(CA_PROPERTY, Base64.getEncoder().encodeToString(out.toByteArray()));
                }
                caKey = (PrivateKey) ks.getKey("ca", KEY_PASSWORD);
                caCert = (X509Certificate) ks.getCertificate("ca");
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the CA", e);
        }
    }

    /** A TLS server context whose certificate names host. */
    SSLContext contextFor(String host) {
        return contexts.computeIfAbsent(host, h -> {
            try {
                X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(CA_NAME), serial(),
                        new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
                        new X500Name("CN=" + h), hostKeys.getPublic());
                b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, h)));
                b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
                b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
                X509Certificate cert = sign(b, caKey);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("host", hostKeys.getPrivate(), KEY_PASSWORD, new X509Certificate[]{cert, caCert});
                // The JVM's default TLS provider: under Robolectric that is Conscrypt, which leaves the
                // JDK's own TLS unusable.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, KEY_PASSWORD);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, random);
                return ctx;
            } catch (Exception e) {
                throw new IllegalStateException("cannot make a certificate for " + h, e);
            }
        });
    }

    /** Writes a PKCS12 trust store that holds the CA certificate. */
    void writeTrustStore(File file, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("stub-server-ca", caCert);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            ks.store(out, password);
        }
    }

    private BigInteger serial() {
        return new BigInteger(64, random).abs().add(BigInteger.ONE);
    }

    private static X509Certificate sign(X509v3CertificateBuilder b, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
    }
}

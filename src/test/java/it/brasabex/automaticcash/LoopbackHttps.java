package it.brasabex.automaticcash;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: an HTTPS server on 127.0.0.1 (free port) with a self-signed certificate for
 * 127.0.0.1, for the libraries that reach their cash machine over HTTPS with an insecure trust
 * manager. The test stops it.
 */
public final class LoopbackHttps {

    // PKCS12, password "loopback": EC key, certificate CN=127.0.0.1, SAN IP 127.0.0.1
    private static final String KEYSTORE = "MIIEBAIBAzCCA64GCSqGSIb3DQEHAaCCA58EggObMIIDlzCCAS4GCSqGSIb3DQEHAaCCAR8EggEbMIIBFzCCARMGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBR1JlS6FVyyi4YovXvw+rrymfnJ4QICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBKkgFhkf3otAXDSNm7xBZIEUBRUJrn8hi6BVTIyCkxSTGuKTD6lqehjtTVmQGafJxHo7Y0etmmrdLK7pk6z1LRpFVwhllgCzxL1TWivU2T1SIzEnvQhDs3whg/BrTnIF7CNMUQwHwYJKoZIhvcNAQkUMRIeEABsAG8AbwBwAGIAYQBjAGswIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzI1Mjk4NzU4OTCCAmEGCSqGSIb3DQEHBqCCAlIwggJOAgEAMIICRwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQpHBdVfmL0m4rr1KtoTaUYbc16fQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEENWbBSCiduPo7XJuLK0Kg0GAggHQLa8aeHUfTPUg4GOl0uVtbUJZRKAYSY1vVkiI/kHitmv7cBxw35TJgb4fAAT8oIEJte9kZH1Udq+ICie/qOlfg3IawjJYr+udG6y7aa4qVuAB+IG/RBiEOdMxApFFS7VNvLiC6K+dO5n67EtTauDLv/SXQ5fcwkgCghGX1ygGh66sOmOAiwvSv7gAOvbzKHuRq5xrETO5/RYLTLvDZoF0/yt7lNELVIrgc11/2GjMinqRHaCker/fYdXqAm9e4QlNLY10lA7Tap8szUfp54Ok9oI/PoOHcMrMb3cWiXn+OTQ/LvlxsdO1+9relSmREQE4+90pxsZKIYt1p84K1U9WP++Ms+a4POhRuIBKSYGZJsz4AhjEsqc5pYaRzLEPAXsY1pLaWiXcof65aT+sH2Oe0Yc86ZKdJr9y6JWCbkivypB8D6BLDscFJUwKbBjpdcS4wxrSvDljrtuNUddNcwjxHsZat/5CKtDwtNzUto+2Ujq7AMxL7nHUwt18sGsJFQUJz/MSIBGadOsj7RXNjPDgWCi/+z3igXaWLzkamos2A67Qnli35xjZGmlS6D5i/WH/ftrDSpzLOOPKnqchFDUAma6Aa3bZ9rDJr2zVPPrcni4wTTAxMA0GCWCGSAFlAwQCAQUABCAenwe7BsohEZJswcBd0u/ICp5KzlUuS3KCbZ1n0VbEHQQUhgl3lnK8b1jYCll2QM4CnEAVDBgCAicQ";

    private LoopbackHttps() {
    }

    private static KeyStore keyStore(char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), password);
        return keyStore;
    }

    /**
     * A client socket factory that trusts this server's certificate.
     */
    public static SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore("loopback".toCharArray()));
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    public static HttpsServer start(String path, HttpHandler handler) throws Exception {
        char[] password = "loopback".toCharArray();
        KeyStore keyStore = keyStore(password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(path, handler);
        server.start();
        return server;
    }
}

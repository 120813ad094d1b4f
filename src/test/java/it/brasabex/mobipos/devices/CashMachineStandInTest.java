package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;
import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashlogy.CashlogyProtocol;
import it.brasabex.cashlogy.CashlogyReplyPacketData;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncasso;
import it.brasabex.pagaamicolibrary.protocol.DefinationProtocol;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cash payment of 12.50 on each cash machine's stand-in (stubs/cashmachines, run as a subprocess on 127.0.0.1),
 * through the library call that the app's payment worker makes, with the till's drawer configuration pointing at
 * it: the stand-in takes the payment and gives change from its counts, and the library reads its reply. (The
 * payment workers themselves need an Activity and the drawer's progress dialog.) Cima is left out: its library's
 * transport, SSLCertificateSocketFactory.getInsecure, fails on this JVM host.
 */
@RunWith(RobolectricTestRunner.class)
public class CashMachineStandInTest {

    private StandIn standIn;

    @After
    public void tearDown() throws Exception {
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void cashlogyPaymentGivesChange() throws Exception {
        standIn = StandIn.start("cashmachines/Cashlogy.java", StandIn.freePort());
        CashLogyConfiguration cf = new CashLogyConfiguration(ModelloCassetto.LOGY, "127.0.0.1", "", standIn.port, 0, 0);
        ArrayList<CashlogyModels.Payment> payments = new ArrayList<>();
        payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, 12.5));

        // as PagamentoCashLogy sends it
        CashlogyProtocol protocol = new CashlogyProtocol(message -> { }, cf.getIp(), cf.getPorta());
        CashlogyReplyPacketData reply = protocol.writeCommand(CashlogyProtocol.OP_PAYMENT + "|" + CashlogyModels.getInstance(CashlogyProtocol.OP_PAYMENT, CashlogyModels.TP_RECEIPT, 12.5, "", cf.getDesc(), "Mario", payments).getJSONObj() + "\n");
        protocol.disconnect();

        assertEquals(reply.getReceivedString(), 0, reply.getStatus());
        assertTrue(standIn.out(), standIn.out().contains("amount 12.5 operator Mario"));
        // the customer inserts a 20.00 note for 12.50: 7.50 back
        assertEquals(7.5, reply.getResto(), 0.001);
    }

    @Test
    public void cashMaticPaymentOnItsFixedPort() throws Exception {
        standIn = StandIn.start("cashmachines/CashMatic.java", 50100);
        CashMaticConfiguration cf = new CashMaticConfiguration(ModelloCassetto.CASHMATIC, "127.0.0.1", "password_di_24_caratteri", 0, 0);
        CashMatic cashMatic = new CashMatic(cf.getIp(), cf.getPassword(), message -> { });
        try {
            ResultTransaction result = cashMatic.pagamento(12.5, 1, new it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert() {
                @Override
                public void startOperarition() {
                }

                @Override
                public void updateStatusAmount(double amountNosave) {
                }
            });
            assertEquals((byte) 0xF0, result.getResult());
            assertEquals(standIn.out(), 20.0, result.getAmount(), 0.001);
        } finally {
            cashMatic.disconnect();
        }
        assertTrue(standIn.out(), standIn.out().contains("payment done: inserted"));
    }

    @Test
    public void pagAmicoPaymentReportsCollectedAndChange() throws Exception {
        standIn = StandIn.start("cashmachines/PagAmico.java", StandIn.freePort());
        PagamicoConfiguration cf = new PagamicoConfiguration(ModelloCassetto.PAGAMICO, "127.0.0.1", "", standIn.port, 0, false, 0, 0);
        PagAmico pagAmico = new PagAmico(cf.getIp(), cf.getPorta(), message -> { });
        PagAmicoResultAbstract result = pagAmico.pagamento(12.5, new it.brasabex.pagaamicolibrary.interfaces.UpdateAmountInsert() {
            @Override
            public void updateStatusAmount(double amount) {
            }

            @Override
            public void startOperation() {
            }
        });

        assertEquals(standIn.out(), DefinationProtocol.STD_SUCCESS, result.getResult());
        PagAmicoResultIncasso incasso = (PagAmicoResultIncasso) result;
        assertEquals(20.0, incasso.getAmountIncassato(), 0.001);
        assertEquals(7.5, incasso.getResto(), 0.001);
        assertTrue(standIn.out(), standIn.out().contains("received IN001250"));
    }

    @Test
    public void safeMoneyPaymentCompletesWithChange() throws Exception {
        standIn = StandIn.start("cashmachines/SafeMoney.java", 7409);
        SafeMoneyConfiguration cf = new SafeMoneyConfiguration(ModelloCassetto.SAFE_MONEY, "127.0.0.1", "1234", "cassa", 0, 0);
        SafeMoney safeMoney = new SafeMoney(cf.getIp(), cf.getUserName(), cf.getPassword());
        try {
            SafeMoneyRes<DPaymentResponse> res = safeMoney.payment(12.5, "1", new it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert() {
                @Override
                public void startOperation() {
                }

                @Override
                public void updateStatusAmount(double importInseritoNonElaborato) {
                }

                @Override
                public void completeOperation() {
                }
            });
            assertEquals(standIn.out(), 200, res.getResChiamata());
            assertEquals("COMPLETED", res.getResponse().getTransactionStatus());
            assertEquals(20.0, res.getResponse().getPaid(), 0.001);
            assertEquals(7.5, res.getResponse().getDispensed(), 0.001);
            assertTrue(standIn.out(), standIn.out().contains("payment 12.50"));
        } finally {
            safeMoney.disconnect();
        }
    }

    @Test
    public void automaticCashPaymentOverHttps() throws Exception {
        standIn = StandIn.start("cashmachines/AutomaticCash.java", StandIn.freePort());
        VneConfiguration cf = new VneConfiguration(ModelloCassetto.VNE, "127.0.0.1:" + standIn.port, 0, 0);
        ArrayList<String> started = new ArrayList<>();
        ACBasicResponse res = new AutomaticCash(cf.getIp()).pagamento(12.5, "op1", new IPayment() {
            @Override
            public void StartPagamento(String id) {
                started.add(id);
            }

            @Override
            public void UpdatePagamento(double soldIn) {
            }
        });

        assertEquals(1, started.size());
        assertEquals(res.getMess(), 1, res.getReq_status());
        DettaglioPagamento done = ((AcResPagamentoPoll) res).getDettaglioPagamento();
        assertEquals(standIn.out(), 20.0, done.getImportoIserito(), 0.001);
        assertEquals(7.5, done.getResto(), 0.001);
    }

    /**
     * Glory: the library's own transport (SSLCertificateSocketFactory.getInsecure) fails on this JVM host, so the
     * SOAP of the library's change request, as PagamentoGlory builds it, is posted the way GloryCashRegister.sendData
     * posts it, over a JDK connection that trusts the stand-in's self-signed certificate; the library's change
     * response reads the reply.
     */
    @Test
    public void gloryChangeOperationPaysAndGivesChange() throws Exception {
        standIn = StandIn.start("cashmachines/Glory.java", StandIn.freePort());
        GloryConfiguration cf = new GloryConfiguration(ModelloCassetto.GLORY_CI10, "127.0.0.1:" + standIn.port, standIn.port, "user", "pwd", 0, 0, false, 0);
        GloryChangeRequest change = new GloryChangeRequest("dev1", 12.5);
        change.setId("1");
        change.setSessionID("NULL");

        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + cf.getIp() + "/axis2/services/BrueBoxService").openConnection();
        connection.setSSLSocketFactory(trustAll.getSocketFactory());
        connection.setHostnameVerifier((hostname, session) -> true);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestProperty("SoapAction", change.getSoapAction());
        try (OutputStream os = connection.getOutputStream()) {
            os.write(change.getBodySoap().getBytes(StandardCharsets.UTF_8));
        }
        GloryChangeResponse response;
        try (InputStream in = connection.getInputStream()) {
            response = new GloryChangeResponse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }

        assertEquals(response.getFullResponse(), 0, response.getResult());
        // paid in: one 20.00 note; given out: 7.50
        assertEquals(1, response.getDenominationsPayed().size());
        assertTrue(response.getFullResponse(), !response.getDenominationsRest().isEmpty());
        assertTrue(standIn.out(), standIn.out().contains("1250"));
    }
}

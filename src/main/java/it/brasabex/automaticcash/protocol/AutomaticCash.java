/*
 * Drives a cash machine reached at the given ip. Each public call builds its own
 * AutomatiCashProtocol, sends one request model as its toString text, and wraps the returned
 * JSONObject in a response model. Payment, withdrawal, deposit and emptying first send a start
 * request and return the start response at once if its req_status is NACK. Otherwise they poll at
 * fixed sleep intervals until a poll reports the operation is no longer in progress, then return
 * that last poll. Payment and deposit report progress through IPayment and IVersamento callbacks,
 * and the only state kept between calls is the ip.
 */
package it.brasabex.automaticcash.protocol;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.interfaces.IVersamento;
import it.brasabex.automaticcash.protocol.models.evalue.StatoPagamento;
import it.brasabex.automaticcash.protocol.models.request.AcReqCancellaStacker;
import it.brasabex.automaticcash.protocol.models.request.AcReqLogOut;
import it.brasabex.automaticcash.protocol.models.request.AcReqLogin;
import it.brasabex.automaticcash.protocol.models.request.AcReqPagamentoAnnulla;
import it.brasabex.automaticcash.protocol.models.request.AcReqPagamentoStart;
import it.brasabex.automaticcash.protocol.models.request.AcReqPrelievoStart;
import it.brasabex.automaticcash.protocol.models.request.AcReqSblocca;
import it.brasabex.automaticcash.protocol.models.request.AcReqSetConfi;
import it.brasabex.automaticcash.protocol.models.request.AcReqStato;
import it.brasabex.automaticcash.protocol.models.request.AcReqStopMachine;
import it.brasabex.automaticcash.protocol.models.request.AcReqSvuotaBanconote;
import it.brasabex.automaticcash.protocol.models.request.AcReqSvuotaMonete;
import it.brasabex.automaticcash.protocol.models.request.AcReqVersamentoStart;
import it.brasabex.automaticcash.protocol.models.request.AcReqVersamentoStop;
import it.brasabex.automaticcash.protocol.models.request.AcReqVersione;
import it.brasabex.automaticcash.protocol.models.request.polling.AcReqPagamentoPoll;
import it.brasabex.automaticcash.protocol.models.request.polling.AcReqPrelievoPoll;
import it.brasabex.automaticcash.protocol.models.request.polling.AcReqSvuotamentoPoll;
import it.brasabex.automaticcash.protocol.models.request.polling.AcReqVersamentoPoll;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoAnnulla;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResPrelievoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.automaticcash.protocol.models.response.AcResVersione;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPrelievoPoll;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResSvuotamentoPoll;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResVersamentoPoll;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AutomaticCash {
    /**
     * Host handed to every AutomatiCashProtocol this class creates; set once in the constructor.
     */
    private final String ip;

    public AutomaticCash(String ip) {
        this.ip = ip;
    }


    /**
     * avvia il pagamento del valore passato,
     * dopo aver ricevuto una risposta ACK avvia il polling
     * @see it.brasabex.automaticcash.protocol.AutomatiCashProtocol#sendData(String)
     * @see AcResPagamentoStart
     * @param token token
     * @param valore double
     * @throws JSONException se ce n'e' bisogno
     */
    public ACBasicResponse pagamento(double valore, String token, IPayment pagamento) throws JSONException, InterruptedException {

        // Stays empty if an exception occurs before getId returns, and the catch block sends its
        // cancel with whatever id holds at that point.
        String id="";
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        AcReqPagamentoStart arps=new AcReqPagamentoStart(token,valore);
        // The start request is sent outside the try, so a JSONException here reaches the caller
        // without any cancel being sent.
        AcResPagamentoStart ar=new AcResPagamentoStart(acp.sendData(arps.toString()));

        try {
            if(ar.getReq_status()==ACParam.NACK) return ar; // non è riuscito ad iniziare il pagamento

            id=ar.getId();

            // The callback gets the transaction id before the first poll, which follows 500 ms
            // later.
            pagamento.StartPagamento(id);
            Thread.sleep(500);

            AcResPagamentoPoll poll=new AcResPagamentoPoll(acp.sendData(new AcReqPagamentoPoll(token,id).toString()));

            // Each pass reports the amount inserted so far, waits 500 ms, may request a cancel,
            // then polls again, so callbacks keep firing until the machine says the payment is
            // finished.
            while (poll.isInCorso()){

               pagamento.UpdatePagamento(poll.getDettaglioPagamento().getImportoIserito());
               Thread.sleep(500);
                // A NOTCOMPLED detail state triggers a cancel that keeps the inserted money, and
                // its reply is ignored. The loop still ends only when a later poll reports the
                // payment is no longer in progress.
                if(poll.getDettaglioPagamento().getStato() == StatoPagamento.NOTCOMPLED){
                    acp.sendData(new AcReqPagamentoAnnulla(token,id,AcReqPagamentoAnnulla.ANNULLO_E_MANTIENI).toString());
                    Thread.sleep(500);
                }
               poll=new AcResPagamentoPoll(acp.sendData(new AcReqPagamentoPoll(token,id).toString()));

            }
            return poll;
        }catch (Exception e){
            // Any exception inside the try, including an interrupted sleep or a callback failure,
            // ends in a cancel that returns the money, and that cancel's response replaces the
            // payment result.
            e.printStackTrace();
            Thread.sleep(500);
            return new AcResPagamentoAnnulla(acp.sendData(new AcReqPagamentoAnnulla(token,id,AcReqPagamentoAnnulla.ANNULLO_E_RESTIUISCI).toString()));
        }
    }



    /**
     * annulla un pagamento in corso identificato dal parametro paymentid
     * @param token token
     * @param paymentId id transazione
     * @param type tipo annulamento
     * @throws JSONException
     */
    public AcResPagamentoAnnulla annullaPagamento(String token,String paymentId,int type) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);

        AcReqPagamentoAnnulla n=new AcReqPagamentoAnnulla(token,paymentId,type);
        return new AcResPagamentoAnnulla(acp.sendData(n.toString()));
    }
    /**
     * Defaults the cancel type to ANNULLO_E_RESTIUISCI, the same type pagamento uses after an
     * exception.
     */
    public AcResPagamentoAnnulla annullaPagamento(String token,String paymentId) throws JSONException {
        return annullaPagamento(token,paymentId,AcReqPagamentoAnnulla.ANNULLO_E_RESTIUISCI);
    }

    /**
     * ritorna gli stati del model delle denominazioni dell automaticcash
     * @see AutomatiCashProtocol#sendData(String)
     * @param token token
     * @return AcResStato
     * @throws JSONException
     */
    public AcResStato statoCassetto(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        AcReqStato req=new AcReqStato(token);
        JSONObject json=acp.sendData(req.toString());
        return new AcResStato(json);
    }

    private ACBasicResponse prelievo(AutomatiCashProtocol acp,ACDenomination den,String token) throws JSONException {
        // The amount is value times pieces divided by 100, rounded half-up to two decimals. For
        // example, value 200 with 3 pieces gives 600, which is sent as 6.0.
        double valprel= (double)(den.getValue()*den.getPiece());
        valprel=Precision.round(valprel/100,2, BigDecimal.ROUND_HALF_UP);
        String denomination="";

        // Values of 500 and above are labelled banconota_<value>, lower ones monete_<value>, so
        // 1000 gives banconota_1000 and 200 gives monete_200.
        if(den.getValue()>=500)denomination="banconota_"+den.getValue();
        else denomination="monete_"+den.getValue();

        AcResPrelievoStart ar=new AcResPrelievoStart(acp.sendData(new AcReqPrelievoStart(token,valprel,denomination).toString()));

        try {
            if(ar.getReq_status()==ACParam.NACK) return ar;

            String id=ar.getId();

            // The first poll waits 1500 ms after a successful start; later polls run every 1100 ms
            // while the withdrawal is in progress.
            Thread.sleep(1500);


            AcResPrelievoPoll pollres=new AcResPrelievoPoll(acp.sendData(new AcReqPrelievoPoll(token,id).toString()));

            while(pollres.isInCorso()){
                Thread.sleep(1100);
                pollres=new AcResPrelievoPoll(acp.sendData(new AcReqPrelievoPoll(token,id).toString()));
            }
            return pollres;

        }catch (Exception e){
            e.printStackTrace();
            // On an exception during polling the start response is returned, and the public
            // callers treat an AcResPrelievoStart result as a reason to stop.
            return ar;
        }
    }



    /**
     * Same start-and-poll flow as the per-denomination variant, but it asks for a total across all
     * denominations with the label "all". For example, a totale of 1250 is sent as 12.5.
     */
    private ACBasicResponse prelievo(AutomatiCashProtocol acp,double totale,String token) throws JSONException {
        double valprel= totale;
        valprel=Precision.round(valprel/100,2, BigDecimal.ROUND_HALF_UP);
        AcResPrelievoStart ar=new AcResPrelievoStart(acp.sendData(new AcReqPrelievoStart(token,valprel,"all").toString()));
        try {
            if(ar.getReq_status()==ACParam.NACK) return ar;
            String id=ar.getId();
            Thread.sleep(1500);
            AcResPrelievoPoll pollres=new AcResPrelievoPoll(acp.sendData(new AcReqPrelievoPoll(token,id).toString()));
            while(pollres.isInCorso()){
                Thread.sleep(1100);
                pollres=new AcResPrelievoPoll(acp.sendData(new AcReqPrelievoPoll(token,id).toString()));
            }
            return pollres;

        }catch (Exception e){
            e.printStackTrace();
            return ar;
        }
    }

    /**
     * Preleva le denominazioni indicate, una alla volta
     *
     * @param toEvacuate Arraylist di denominazioni di banconote e monete da evacuare
     */
    public ACBasicResponse prelievo(ArrayList<ACDenomination> toEvacuate,String token) throws JSONException {

        // Withdraws the denominations in list order over one shared protocol object and waits 1000
        // ms between them. An empty list returns null.
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        ACBasicResponse r=null;
        try{
            for (ACDenomination den  :  toEvacuate) {
                r=prelievo(acp,den,token);
                // Stops early on an AcResPrelievoStart (a NACK start or a polling failure), on a
                // poll still in progress, or on a poll with NACK. Otherwise the loop moves on to
                // the next denomination.
                if (r instanceof AcResPrelievoStart||(r instanceof AcResPrelievoPoll && (((AcResPrelievoPoll) r).isInCorso()||r.getReq_status()==ACParam.NACK)))
                    return r;
                Thread.sleep(1000);

            }
        }catch (Exception e){
            // An exception from any step, such as a JSONException from a start request, ends the
            // loop and returns the previous denomination's result, or null if it failed on the
            // first one.
            e.printStackTrace();
        }
        return r;
    }

    public ACBasicResponse prelievo(double totale,String token) throws JSONException {

        // Single withdrawal of the whole total; whichever branch runs, the result of the private
        // call is returned, and null if that call throws.
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        ACBasicResponse r=null;
        try{
            r=prelievo(acp,totale,token);
            if (r instanceof AcResPrelievoStart||(r instanceof AcResPrelievoPoll && (((AcResPrelievoPoll) r).isInCorso()||r.getReq_status()==ACParam.NACK))){
                return r;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Ritorna la risposta del protocollo standard AC
     * dove ogni slot è identificato da un int e va impostato il numero di monete e/o banconote in quello slot
     *
     * @param slots
     */
    public ACBasicResponse configuraFondoCassa(ArrayList<ACDenomination> slots,String token) throws JSONException {
        // Sends every slot in one request with no polling, so the response only reports whether
        // the machine accepted the configuration.
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        AcReqSetConfi setreq=new AcReqSetConfi(token,slots);
        return new ACBasicResponse(acp.sendData(setreq.toString()));
    }



    /**
     * Inizia la procedura di versamento monete e banconote
     * @param token token
     * @param valore valore
     * @param versamento interfaccia di callback per gestire il pagamento
     * @throws JSONException
     */
    public ACBasicResponse versamento(String token, int valore, IVersamento versamento) throws JSONException {
        // The start response stays as the result for the NACK and exception paths. After a
        // successful start the method waits 3000 ms before notifying the callback and polling
        // every 700 ms.
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        ACBasicResponse first=new ACBasicResponse(acp.sendData(new AcReqVersamentoStart(token,valore).toString()));

        try {
            if(first.getReq_status()==ACParam.NACK) return first;
            Thread.sleep(3000);
            versamento.StartPagamento();
            AcResVersamentoPoll rescur=null;
            while(true) {
                // The poll request carries no token. A null reply is skipped, and the callback
                // then receives the last good total again, or nothing if no poll has succeeded
                // yet.
                JSONObject res=acp.sendData(new AcReqVersamentoPoll().toString());
                if(res!=null){
                    rescur=new AcResVersamentoPoll(res);
                    // The only normal way out of the loop: a poll no longer in progress is
                    // returned before UpdateTotale runs for it.
                    if(!rescur.isInCorso()) return rescur;

                }
                if(rescur!=null)versamento.UpdateTotale(rescur.getAmountVersato());
                Thread.sleep(700);
            }


        }catch (Exception e){
            e.printStackTrace();
            // On failure a deposit stop is sent, and the start
            // response is returned.
            acp.sendData(new AcReqVersamentoStop(token).toString());
            return first;
        }

    }
    /**
     * Sends a single stop, the same request versamento sends after an exception, and returns the
     * machine's reply.
     */
    public ACBasicResponse fermaVersamento(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        return new ACBasicResponse(acp.sendData(new AcReqVersamentoStop(token).toString()));
    }

    public ACBasicResponse spegnimento(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        // spegnimento and riavvia send the same request type and differ only in the SPEGNIMENTO or
        // RESTART mode constant.
        return new ACBasicResponse(acp.sendData(new AcReqStopMachine(token,AcReqStopMachine.SPEGNIMENTO).toString()));
    }
    public ACBasicResponse riavvia(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        return new ACBasicResponse(acp.sendData(new AcReqStopMachine(token,AcReqStopMachine.RESTART).toString()));
    }

    public ACBasicResponse login(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        return new ACBasicResponse(acp.sendData(new AcReqLogin(token).toString()));
    }
    public ACBasicResponse logout(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        return new ACBasicResponse(acp.sendData(new AcReqLogOut(token).toString()));
    }
    /**
     * Ritorna le informazioni di versione
     * @see AcReqVersione
     * @param token token
     * @return AcResVersione
     */
    public AcResVersione versione(String token) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        return new AcResVersione(acp.sendData(new AcReqVersione(token).toString()));
    }


    /**
     * Cancella una denominazione dallo stacker
     * @param token token
     * @param type tipo
     */
    public ACBasicResponse cancellaStacker(String token,int type) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        // Sends one request carrying the given type unchanged and returns the basic reply without
        // polling.
        AcReqCancellaStacker canc=new AcReqCancellaStacker(token,type);
        return new ACBasicResponse(acp.sendData(canc.toString()));
    }

    /**
     * Svuota le monete e attende la fine dello svuotamento
     * @param mode
     * @throws JSONException
     */
    public ACBasicResponse svuotaMonete(String token,int mode) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        // The start reply is returned on NACK or if polling throws. Otherwise the method waits 500
        // ms, then polls every 500 ms with a tokenless poll request until emptying is no longer in
        // progress.
        ACBasicResponse first=new ACBasicResponse(acp.sendData(new AcReqSvuotaMonete(token, mode).toString()));
        try {
            if(first.getReq_status()==ACParam.NACK) return first;
            Thread.sleep(500);
            AcResSvuotamentoPoll poll=new AcResSvuotamentoPoll(acp.sendData(new AcReqSvuotamentoPoll().toString()));
            while (poll.isInCorso()){
                Thread.sleep(500);
                poll=new AcResSvuotamentoPoll(acp.sendData(new AcReqSvuotamentoPoll().toString()));
            }
            return poll;
        }catch (Exception e){
            e.printStackTrace();
        }
        return first;
    }

    /**
     * Svuota le banconote e attende la fine dello svuotamento
     * @param mode
     * @throws JSONException
     */
    public ACBasicResponse svuotaBanconote(String token,int mode) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        // Same flow as svuotaMonete, with only the start request swapped for the banknote one;
        // both share the same poll request and response type.
        ACBasicResponse first=new ACBasicResponse(acp.sendData(new AcReqSvuotaBanconote(token,mode).toString()));
        try {
            if(first.getReq_status()==ACParam.NACK) return first;
            Thread.sleep(500);
            AcResSvuotamentoPoll poll=new AcResSvuotamentoPoll(acp.sendData(new AcReqSvuotamentoPoll().toString()));
            while (poll.isInCorso()){
                Thread.sleep(500);
                poll=new AcResSvuotamentoPoll(acp.sendData(new AcReqSvuotamentoPoll().toString()));
            }
            return poll;
        }catch (Exception e){
            e.printStackTrace();
        }
        return first;
    }

    public ACBasicResponse sbloccaPorta(String token,int door) throws JSONException {
        AutomatiCashProtocol acp=new AutomatiCashProtocol(ip);
        // Single request with the door value passed through unchanged; no polling follows.
        return new ACBasicResponse(acp.sendData(new AcReqSblocca(token,door).toString()));
    }
}

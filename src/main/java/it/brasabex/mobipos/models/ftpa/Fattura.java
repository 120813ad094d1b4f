package it.brasabex.mobipos.models.ftpa;

import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modello di rappresentazione della fattura
 *
 */
public class Fattura {

    /**
     * Position 0 holds an empty string, so a type code of 0 maps to no element name and codes 1 to
     * 5 map to the five contract element names in this order; reordering the entries changes which
     * element each stored code selects.
     */
    public static final String[] TYPE_CONTRATTO = {"", "DatiOrdineAcquisto","DatiContratto","DatiConvenzione","DatiRicezione","DatiFattureCollegate"};

    /**
     * Identificativo
     */
    private int id = 0;

    /**
     * Numero dello scontrino emesso
     */
    private int numeroScontrino;

    /**
     * Identificativo del punto vendita
     */
    private int idPuntoVendita;

    /**
     * Identificativo della cassa
     */
    private int idPuntoCassa;

    /**
     * Identificativo del cassiere che ha emesso la fattura
     */
    private int idCassiere;

    /**
     * Numero della fattura emessa
     */
    private long numeroFattura;

    /**
     * Identificativo del cliente destinatario della fattura
     */
    private int idCliente;

    /**
     * Serie fattura
     */
    private String serieFattura;

    /**
     * Data della fattura
     */
    private String dataFattura;

    /**
     * Ora della fattura
     */
    private String oraFattura;

    /**
     * Flag proforma
     */
    private boolean proforma;

    /**
     * Flag se tipo di pagamento split
     */
    private boolean splitPayment;

    /**
     * Dati di tracciamento della fattura
     */
    private FtPaData ftPaData;

    /**
     * Note
     */
    private String note;

    /**
     * Flag nota di credito
     */
    private boolean notaCredito;

    /**
     * Identificativo destinazione
     */
    private int idDestinazione;

    /**
     * Indica se sincronizzato
     */
    private int justSync;

    /**
     * Identificativo del documento venban
     */
    private long idVenban;

    /**
     * Importo totale della fattura
     */
    private double importo;

    /**
     * Lista degli id venban
     */
    private String listOfVenbanId;

    /**
     * Json con i riepiloghi fattura
     *
     */
    private JSONArray venbanFattRiep;

    /**
     * Righe venban
     */
    private JSONArray venbanRows;

    /**
     * Flag per capire se è stata printata la fattura
     */
    private int rfPrinted;

    /**
     * Identificativo della tipologia di pagamento
     */
    private int idPagamentoFTPA;

    /**
     * Flag se la fattura è stata emessa in diretta o differita
     */
    private int fatturaDiretta;


    /**
     * Costruttore senza id fattura
     *
     * @param numeroScontrino    Numero dello scontrino emesso
     * @param idPuntoVendita     Identificativo del punto vendita
     * @param idCassa            Identificativo della cassa
     * @param idCassiere         Identificativo del cassiere che ha emesso la fattura
     * @param numeroFattura      Numero della fattura emessa
     * @param idCliente          Identificativo del cliente destinatario della fattura
     * @param serieFattura       Serie fattura
     * @param dataFattura        Data della fattura
     * @param venbanId           Identificativo del documento venban
     * @param importo            Importo totale della fattura
     * @param rfPrinted          se 1 allora ha stampato altrimenti no
     * @param fatturaDiretta     se 1 allora fattura emessa in diretta altrimenti in differita
     * @param oraFattura         Ora nella quale è stata emessa la fattura
     * @param proforma           Flag proforma
     * @param splitPayment       Flag split payment
     * @param ftPaData           Dati di tracciamento della fattura
     * @param note               Note
     * @param notaCredito        Flag nota di credito
     * @param idDestinazione     Identificativo destinazione
     */
    public Fattura(int numeroScontrino, int idPuntoVendita, int idCassa, int idCassiere, long numeroFattura, int idCliente, String serieFattura, String dataFattura, int justSync, long venbanId, double importo, String listOfVenbanId, int rfPrinted, int idPagamentoFTPA, int fatturaDiretta, String oraFattura, int proforma, int splitPayment, FtPaData ftPaData, String note, boolean notaCredito, int idDestinazione) {
        // Constructor without an explicit id: the id field keeps its initial value of 0 until
        // setId is called, so a 0 id marks an invoice that has not yet been given an identifier.
        this.numeroScontrino = numeroScontrino;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idCassa;
        this.idCassiere = idCassiere;
        this.numeroFattura = numeroFattura;
        this.idCliente = idCliente;
        this.serieFattura = serieFattura;
        this.dataFattura = dataFattura;
        this.justSync = justSync;
        this.idVenban = venbanId;
        this.importo = importo;
        this.listOfVenbanId = listOfVenbanId;
        this.rfPrinted = rfPrinted;
        this.idPagamentoFTPA = idPagamentoFTPA;
        this.fatturaDiretta = fatturaDiretta;
        this.oraFattura = oraFattura;
        // Proforma and split payment arrive as integers and become true only for exactly 1; any
        // other value, including 2 or -1, is stored as false.
        this.proforma = (proforma==1);
        this.splitPayment = (splitPayment==1);
        this.ftPaData = ftPaData;
        this.note = note;
        this.notaCredito = notaCredito;
        this.idDestinazione = idDestinazione;
    }

    /**
     * Costruttore con id fattura già impostato
     *
     * @param id                 Identificativo della fattura
     * @param numeroScontrino    Numero dello scontrino emesso
     * @param idPuntoVendita     Identificativo del punto vendita
     * @param idCassa            Identificativo della cassa
     * @param idCassiere         Identificativo del cassiere che ha emesso la fattura
     * @param numeroFattura      Numero della fattura emessa
     * @param idCliente          Identificativo del cliente destinatario della fattura
     * @param serieFattura       Serie fattura
     * @param dataFattura        Data della fattura
     * @param venbanId           Identificativo del documento venban
     * @param importo            Importo totale della fattura
     * @param rfPrinted          se 1 allora ha stampato altrimenti no
     * @param fatturaDiretta     se 1 allora fattura emessa in diretta altrimenti in differita
     * @param oraFattura         Ora nella quale è stata emessa la fattura
     * @param proforma           Flag proforma
     * @param splitPayment       Flag split payment
     * @param ftPaData           Dati di tracciamento della fattura
     * @param note               Note
     * @param notaCredito        Flag nota di credito
     * @param idDestinazione     Identificativo destinazione
     */
    public Fattura(int id, int numeroScontrino, int idPuntoVendita, int idCassa, int idCassiere, long numeroFattura, int idCliente, String serieFattura, String dataFattura, int justSync, long venbanId, double importo, String listOfVenbanId, int rfPrinted, int idPagamentoFTPA, int fatturaDiretta, String oraFattura, int proforma, int splitPayment, FtPaData ftPaData, String note, boolean notaCredito, int idDestinazione) {
        // Same field assignments as the constructor without id, plus the id; the parameter order
        // is identical apart from the leading id, so arguments must not be shifted by one.
        this.id = id;
        this.numeroScontrino = numeroScontrino;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idCassa;
        this.idCassiere = idCassiere;
        this.numeroFattura = numeroFattura;
        this.idCliente = idCliente;
        this.serieFattura = serieFattura;
        this.dataFattura = dataFattura;
        this.justSync = justSync;
        this.idVenban = venbanId;
        this.importo = importo;
        this.listOfVenbanId = listOfVenbanId;
        this.rfPrinted = rfPrinted;
        this.idPagamentoFTPA = idPagamentoFTPA;
        this.fatturaDiretta = fatturaDiretta;
        this.oraFattura = oraFattura;
        this.proforma = (proforma==1);
        this.splitPayment = (splitPayment==1);
        this.ftPaData = ftPaData;
        this.note = note;
        this.notaCredito = notaCredito;
        this.idDestinazione = idDestinazione;
    }

    /**
     * Costruttore senza importo, con justSync impostato a 0
     *
     * @param id                 Identificativo della fattura
     * @param numeroScontrino    Numero dello scontrino emesso
     * @param idPuntoVendita     Identificativo del punto vendita
     * @param idCassa            Identificativo della cassa
     * @param idCassiere         Identificativo del cassiere che ha emesso la fattura
     * @param numeroFattura      Numero della fattura emessa
     * @param idCliente          Identificativo del cliente destinatario della fattura
     * @param serieFattura       Serie fattura
     * @param dataFattura        Data della fattura
     * @param idVenban           Identificativo del documento venban
     * @param rfPrinted          se 1 allora ha stampato altrimenti no
     * @param fatturaDiretta     se 1 allora fattura emessa in diretta altrimenti in differita
     * @param oraFattura         Ora nella quale è stata emessa la fattura
     * @param proforma           Flag proforma
     * @param splitPayment       Flag split payment
     * @param ftPaData           Dati di tracciamento della fattura
     * @param note               Note
     * @param notaCredito        Flag nota di credito
     * @param idDestinazione     Identificativo destinazione
     */
    public Fattura(int id, int numeroScontrino, int idPuntoVendita, int idCassa, int idCassiere, long numeroFattura, int idCliente, String serieFattura, String dataFattura, String listOfVenbanId, int rfPrinted, int idPagamentoFTPA, int fatturaDiretta, String oraFattura, int proforma, int splitPayment, long idVenban, FtPaData ftPaData, String note, boolean notaCredito, int idDestinazione) {
        // Here the venban document id comes after splitPayment rather than after justSync, and
        // there is no amount parameter, so importo stays at 0.0 until setImporto is called.
        this.id = id;
        this.numeroScontrino = numeroScontrino;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idCassa;
        this.idCassiere = idCassiere;
        this.numeroFattura = numeroFattura;
        this.idCliente = idCliente;
        this.serieFattura = serieFattura;
        this.dataFattura = dataFattura;
        this.listOfVenbanId = listOfVenbanId;
        this.rfPrinted = rfPrinted;
        this.idPagamentoFTPA = idPagamentoFTPA;
        this.fatturaDiretta = fatturaDiretta;
        this.oraFattura = oraFattura;
        this.proforma = (proforma==1);
        this.splitPayment = (splitPayment==1);
        this.idVenban = idVenban;
        // justSync is forced to 0 instead of being taken from the caller.
        this.justSync = 0;
        this.ftPaData = ftPaData;
        this.note = note;
        this.notaCredito = notaCredito;
        this.idDestinazione = idDestinazione;
    }

    /**
     * Metodo utilizzato per convertire l'oggetto in un json object
     *
     * @return null se si è verificata un'eccezione; altrimenti un JSONObject
     */
    public JSONObject fatturaToJSONObject() {
        // Every field is written in one pass; the keys are the names read on the receiving side,
        // so renaming a key breaks the exchange even though this class still compiles.
        JSONObject fatturaObj = new JSONObject();
        // Any exception inside the block discards the partly filled object and the method returns
        // null, so callers must check for null before use.
        try {
            //SET ID
            fatturaObj.put("id", getId());

            //SET NUMERO SCONTRINO
            fatturaObj.put("numero_scontrino", getNumeroScontrino());

            //SET ID PUNTO VENDITA
            fatturaObj.put("id_punto_vendita", getIdPuntoVendita());

            //SET ID PUNTO CASSA
            fatturaObj.put("id_punto_cassa", getIdPuntoCassa());

            //SET ID CASSIERE
            fatturaObj.put("id_cassiere", getIdCassiere());

            //SET NUMERO FATTURA
            fatturaObj.put("numero_fattura", getNumeroFattura());

            //SET SERIE FATTURA
            fatturaObj.put("serie_fattura", getSerieFattura());

            //SET DATA
            fatturaObj.put("data_fattura", getDataFattura());

            //SET ID CLIENTE
            fatturaObj.put("id_cliente", getIdCliente());

            //SET LISTA ID VENBAN
            fatturaObj.put("list_of_venban_id", getListOfVenbanId());

            //SET VENBAN FATT RIEP
            fatturaObj.put("venban_fatt_riep", getVenbanFattRiep());

            //SET ID PAGAMENTO FTPA
            fatturaObj.put("id_pagamento", getIdPagamentoFTPA());

            //SET FATTURA DIRETTA
            fatturaObj.put("fattura_diretta", getFatturaDiretta());

            //SET ORA FATTURA
            fatturaObj.put("ora_fattura", getOraFattura());

            //SET PROFORMA
            fatturaObj.put("proforma", getProforma() ? 1 : 0);

            //SET SPLIT PAYMENT
            fatturaObj.put("split_payment", isSplitPayment() ? 1 : 0);

            //SET RIFERIMENTO AMMINISTRATIVO
            fatturaObj.put("rifamm", getFtPaData().getRiferimentoAmministrativo().getRiferimento());

            //SET TIPO CONTRATTO
            fatturaObj.put("tipo_contratto", getFtPaData().getRiferimentoContratto().getTipoContratto());

            //SET IDENTIFICATIVO CONTRATTO
            fatturaObj.put("identificativo_contratto", getFtPaData().getRiferimentoContratto().getIdentificativoContratto());

            //SET DATA CONTRATTO
            fatturaObj.put("data_contratto", getFtPaData().getRiferimentoContratto().getDataContratto());

            //SET CODICE COMMESSA CONVENZIONE
            fatturaObj.put("codice_commessa_convenzione", getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());

            //SET CIG
            fatturaObj.put("cig", getFtPaData().getRiferimentoContratto().getCig());

            //SET CUP
            fatturaObj.put("cup", getFtPaData().getRiferimentoContratto().getCup());

            //SET NOTE
            fatturaObj.put("note", getNote());

            //SET ID VENBAN
            fatturaObj.put("id_venban", getIdVenban());

            //SET VENBAN ROWS
            fatturaObj.put("venbanRows", getVenbanRows());

            //SET FLAG NOTA DI CREDITO
            fatturaObj.put("notaCredito", isNotaCredito() ? 1 : 0);

            //SET DESTINAZIONE
            fatturaObj.put("id_destinazione", getIdDestinazione());
        } catch (Exception e) {
            // The exception is only logged; the caller learns of the failure from the null return
            // alone.
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        // Boolean fields are written as 1 or 0, matching the integer flags accepted by the
        // constructors, so a round trip through the constructors keeps them.
        return fatturaObj;
    }

    /**
     * Restituisce il valore dell'attributo ID DESTINAZIONE
     *
     * @return Integer
     */
    public int getIdDestinazione() {
        return idDestinazione;
    }

    /**
     * Restituisce il valore dell'attributo NOTA DI CREDITO
     *
     * @return Boolean
     */
    public boolean isNotaCredito() {
        // Unlike proforma and split payment, the credit note flag is received as a boolean and
        // stored as given.
        return notaCredito;
    }

    /**
     * Restituisce il valore dell'attributo NOTE
     *
     * @return String
     */
    public String getNote() {
        return note;
    }

    /**
     * Restituisce il valore dell'attributo PROFORMA
     *
     * @return boolean
     */
    public boolean getProforma() {
        // Same value as isProforma; both accessors exist and return the same field.
        return proforma;
    }

    /**
     * Restituisce il valore dell'attributo ORA FATTURA
     *
     * @return String
     */
    public String getOraFattura() {
        return oraFattura;
    }

    /**
     * Restituisce il valore dell'attributo FATTURA DIRETTA
     *
     * @return integer
     */
    public int getFatturaDiretta() {
        // 1 means the invoice was issued directly, any other value means deferred, as stated in
        // the constructor parameters.
        return fatturaDiretta;
    }

    /**
     * Restituisce il valore dell'attributo ID PAGAMENTO FTPA
     *
     * @return Integer
     */
    public int getIdPagamentoFTPA() {
        return idPagamentoFTPA;
    }

    /**
     * Restituisce il valore dell'attributo RF PRINTED
     *
     * @return integer
     */
    public int getRfPrinted() {
        return rfPrinted;
    }

    /**
     * Restituisce il valore dell'attributo VENBAN FATT RIEP
     *
     * @return JSONArray
     */
    public JSONArray getVenbanFattRiep() {
        // Not set by any constructor: it is null until setVenbanFattRiep is called, and is then
        // written to the json object as given.
        return venbanFattRiep;
    }

    /**
     * Imposta il valore dell'attributo VENBAN FATT RIEP
     *
     * @param venbanFattRiep JSONArray
     */
    public void setVenbanFattRiep(JSONArray venbanFattRiep) {
        this.venbanFattRiep = venbanFattRiep;
    }

    /**
     * Restituisce il valore dell'attributo LIST OF VENBAN ID
     *
     * @return String
     */
    public String getListOfVenbanId() {
        return listOfVenbanId;
    }

    /**
     * Restituisce il valore dell'attributo VENBAN ROWS
     *
     * @return JSONArray
     */
    public JSONArray getVenbanRows() {
        // Like the summary array, this is null until setVenbanRows is called.
        return venbanRows;
    }

    /**
     * Imposta il valore dell'attributo VENBAN ROWS
     *
     * @param venbanRows JSONArray
     */
    public void setVenbanRows(JSONArray venbanRows) {
        this.venbanRows = venbanRows;
    }

    /**
     * Restituisce il valore dell'attributo IMPORTO
     *
     * @return Double
     */
    public double getImporto() {
        // Zero when the object was built with the constructor that takes no amount.
        return importo;
    }

    /**
     * Restituisce il valore dell'attributo ID DOCUMENTO VENBAN
     *
     * @return Long
     */
    public long getIdVenban() {
        return idVenban;
    }

    /**
     * Restituisce il valore dell'attributo JUST SYNC
     *
     * @return Integer
     */
    public int getJustSync() {
        return justSync;
    }

    /**
     * Restituisce il valore dell'attributo ID
     *
     * @return Integer
     */
    public int getId() {
        return id;
    }

    /**
     * Restituisce il valore dell'attributo NUMERO SCONTRINO
     *
     * @return Integer
     */
    public int getNumeroScontrino() {
        return numeroScontrino;
    }

    /**
     * Restituisce il valore dell'attributo ID PUNTO VENDITA
     *
     * @return Integer
     */
    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    /**
     * Restituisce il valore dell'attributo ID PUNTO CASSA
     *
     * @return Integer
     */
    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    /**
     * Restituisce il valore dell'attributo ID CASSIERE
     *
     * @return Integer
     */
    public int getIdCassiere() {
        return idCassiere;
    }

    /**
     * Restituisce il valore dell'attributo NUMERO FATTURA
     *
     * @return Long
     */
    public long getNumeroFattura() {
        return numeroFattura;
    }

    /**
     * Restituisce il valore dell'attributo ID CLIENTE
     *
     * @return Integer
     */
    public int getIdCliente() {
        return idCliente;
    }

    /**
     * Restituisce il valore dell'attributo SERIE FATTURA
     *
     * @return String
     */
    public String getSerieFattura() {
        return serieFattura;
    }

    /**
     * Restituisce il valore dell'attributo DATA FATTURA
     *
     * @return String
     */
    public String getDataFattura() {
        return dataFattura;
    }

    /**
     * Restituisce il valore dell'attributo FT PA DATA
     *
     * @return FtPaData
     */
    public FtPaData getFtPaData() {
        // The json conversion reads both references from this object without checks, so a null
        // here or in either reference makes the conversion return null.
        return ftPaData;
    }

    /**
     * Restituisce il valore dell'attributo SPLIT PAYMENT
     *
     * @return boolean
     */
    public boolean isSplitPayment() {
        return splitPayment;
    }

    /**
     * Imposta il valore dell'attributo IMPORTO
     *
     * @param importo Double
     */
    public void setImporto(double importo) {
        this.importo = importo;
    }

    /**
     * Restituisce il valore dell'attributo PROFORMA
     *
     * @return boolean
     */
    public boolean isProforma() {
        return proforma;
    }

    /**
     * Imposta il valore dell'attributo ID
     *
     * @param id Integer
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Imposta il valore dell'attributo NUMERO SCONTRINO
     *
     * @param numeroScontrino Integer
     */
    public void setNumeroScontrino(int numeroScontrino) {
        this.numeroScontrino = numeroScontrino;
    }

    /**
     * Imposta il valore dell'attributo ID PUNTO VENDITA
     *
     * @param idPuntoVendita Integer
     */
    public void setIdPuntoVendita(int idPuntoVendita) {
        this.idPuntoVendita = idPuntoVendita;
    }

    /**
     * Imposta il valore dell'attributo ID PUNTO CASSA
     *
     * @param idPuntoCassa Integer
     */
    public void setIdPuntoCassa(int idPuntoCassa) {
        this.idPuntoCassa = idPuntoCassa;
    }

    /**
     * Imposta il valore dell'attributo ID CASSIERE
     *
     * @param idCassiere Integer
     */
    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    /**
     * Imposta il valore dell'attributo ID CLIENTE
     *
     * @param idCliente Integer
     */
    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    /**
     * Imposta il valore dell'attributo JUST SYNC
     *
     * @param justSync Integer
     */
    public void setJustSync(int justSync) {
        this.justSync = justSync;
    }

    /**
     * Imposta il valore dell'attributo RF PRINTED
     *
     * @param rfPrinted Integer
     */
    public void setRfPrinted(int rfPrinted) {
        this.rfPrinted = rfPrinted;
    }

    /**
     * Imposta il valore dell'attributo ID PAGAMENTO FTPA
     *
     * @param idPagamentoFTPA Integer
     */
    public void setIdPagamentoFTPA(int idPagamentoFTPA) {
        this.idPagamentoFTPA = idPagamentoFTPA;
    }

    /**
     * Imposta il valore dell'attributo FATTURA DIRETTA
     *
     * @param fatturaDiretta integer
     */
    public void setFatturaDiretta(int fatturaDiretta) {
        this.fatturaDiretta = fatturaDiretta;
    }

    /**
     * Imposta il valore dell'attributo NUMERO FATTURA
     *
     * @param numeroFattura Long
     */
    public void setNumeroFattura(long numeroFattura) {
        this.numeroFattura = numeroFattura;
    }

    /**
     * Imposta il valore dell'attributo ID DOCUMENTO VENBAN
     *
     * @param idVenban Long
     */
    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    /**
     * Imposta il valore dell'attributo SERIE FATTURA
     *
     * @param serieFattura String
     */
    public void setSerieFattura(String serieFattura) {
        this.serieFattura = serieFattura;
    }

    /**
     * Imposta il valore dell'attributo DATA FATTURA
     *
     * @param dataFattura String
     */
    public void setDataFattura(String dataFattura) {
        this.dataFattura = dataFattura;
    }

    /**
     * Imposta il valore dell'attributo NOTE
     *
     * @param note String
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Imposta il valore dell'attributo ORA FATTURA
     *
     * @param oraFattura String
     */
    public void setOraFattura(String oraFattura) {
        this.oraFattura = oraFattura;
    }

    /**
     * Imposta il valore dell'attributo NOTA DI CREDITO
     *
     * @param notaCredito Boolean
     */
    public void setNotaCredito(boolean notaCredito) {
        this.notaCredito = notaCredito;
    }

    /**
     * Imposta il valore dell'attributo FT PA DATA
     *
     * @param ftPaData FtPaData
     */
    public void setFtPaData(FtPaData ftPaData) {
        this.ftPaData = ftPaData;
    }
}

/*
 * Models a customer record built either from a JSON object or from explicit values. It holds
 * registry, tax and contact fields plus two child lists: administrative references and delivery
 * destinations. Most fields are fixed at construction; only the id and the default payment can
 * change, and the destination list can be refilled in place from a JSON array. Both lists are
 * serialised back to JSON with this customer's current id attached to each entry, so the id should
 * be set before those calls. Address and note text can also be cut into fixed-width, accent-free
 * lines for printing.
 */
package it.brasabex.mobipos.models.customer;

import android.content.Context;

import com.google.common.base.Splitter;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cliente implements Serializable{

    /**
     * Codes for tipoSoggetto; the constructors store whatever int they receive without checking it
     * against these four values.
     */
    public static final int tipoSoggettoPubblicaAmministrazione = 0;
    public static final int tipoSoggettoPersonaFisica = 1;
    public static final int tipoSoggettoDitta = 2;
    public static final int tipoSoggettoAssociazioneNoProfit = 3;

    private static final long serialVersionUID = 1952633389833307912L;

    /**
     * Only id and pagamentoDefault are non-final; id stays 0 when the object is built through the
     * id-less constructor, until setId assigns one.
     */
    private int id;
    private final int countryId;
    private final String ragioneSociale;
    private final String indirizzo;
    private final String zona;
    private final String cap;
    private final String provincia;
    private final String city;
    private final String phone;
    private final String fax;
    private final String piva;
    private final String cf;
    private final String note;
    private final String email;
    private final int tipoSoggetto;
    private final String pec;
    private final String codiceDestinatario;
    private final String nome;
    private final String cognome;
    private final boolean splitPayment;
    private final int idListino;
    private int pagamentoDefault;
    /**
     * The JSON constructor creates both lists empty, while the value constructors store the
     * caller's list references directly, so changes made through either reference are shared.
     */
    private final ArrayList<RiferimentoAmministrativo> riferimentiAmministrativi;
    private final ArrayList<Destinazione> destinazioni;
    private final int numPrenoNoShow;
    private final int numPreAnnullate;
    private final int numPreChiuse;

    /**
     * Every key read with getInt or getString is required, and a missing key makes org.json throw
     * JSONException; only the three booking counters are optional and fall back to 0.
     * Administrative references are not read here and start empty, while destinations can be
     * filled afterwards with setDestByJson.
     */
    public Cliente(JSONObject obj) throws JSONException {
        this.id = obj.getInt("id");
        this.countryId = obj.getInt("country_id");
        this.ragioneSociale = obj.getString("ragione_sociale");
        this.indirizzo = obj.getString("indirizzo");
        this.zona = obj.getString("zona");
        this.cap = obj.getString("cap");
        this.provincia = obj.getString("provincia");
        this.city = obj.getString("city");
        this.phone = obj.getString("phone");
        this.fax = obj.getString("fax");
        this.piva = obj.getString("piva");
        this.cf = obj.getString("cf");
        this.note = obj.getString("note");
        this.email = obj.getString("email");
        this.tipoSoggetto = obj.getInt("tipo_soggetto");
        this.pec = obj.getString("pec");
        this.codiceDestinatario = obj.getString("codice_destinatario");
        this.nome = obj.getString("name");
        this.cognome = obj.getString("surname");
        this.pagamentoDefault = obj.getInt("id_pagamento");
        // Only the value 1 counts as split payment; 0, 2 or any other number gives false.
        this.splitPayment = obj.getInt("split_payment") == 1;
        this.idListino = obj.getInt("id_listino");
        this.numPrenoNoShow = obj.has("prenotazioniNoShow") ? obj.getInt("prenotazioniNoShow") : 0;
        this.numPreAnnullate = obj.has("prenotazioniAnnullate") ? obj.getInt("prenotazioniAnnullate") : 0;
        this.numPreChiuse = obj.has("prenotazioniChiuse") ? obj.getInt("prenotazioniChiuse") : 0;
        this.riferimentiAmministrativi = new ArrayList<>();
        this.destinazioni = new ArrayList<>();
    }

    /**
     * Both lists must be non-null, because the list methods below iterate, copy or clear them
     * without checking.
     */
    public Cliente(int id, int countryId, String ragioneSociale, String indirizzo, String zona, String cap, String provincia, String city, String phone, String fax, String piva, String cf, String note, String email, int tipoSoggetto, String pec, String codiceDestinatario, String nome, String cognome, int pagamentoDefault, int splitPayment, int idListino, ArrayList<RiferimentoAmministrativo> riferimentiAmministrativi, ArrayList<Destinazione> destinazioni, int numPrenoNoShow, int numPreAnnullate, int numPreChiuse) {
        this.id = id;
        this.countryId = countryId;
        this.ragioneSociale = ragioneSociale;
        this.indirizzo = indirizzo;
        this.zona = zona;
        this.cap = cap;
        this.provincia = provincia;
        this.city = city;
        this.phone = phone;
        this.fax = fax;
        this.piva = piva;
        this.cf = cf;
        this.note = note;
        this.email = email;
        this.tipoSoggetto = tipoSoggetto;
        this.pec = pec;
        this.codiceDestinatario = codiceDestinatario;
        this.nome = nome;
        this.cognome = cognome;
        this.pagamentoDefault = pagamentoDefault;
        this.splitPayment = splitPayment == 1;
        this.idListino = idListino;
        this.riferimentiAmministrativi = riferimentiAmministrativi;
        this.numPrenoNoShow = numPrenoNoShow;
        this.numPreChiuse = numPreChiuse;
        this.numPreAnnullate = numPreAnnullate;
        this.destinazioni = destinazioni;
    }

    /**
     * Builds a customer that has no id yet by delegating with id 0; call setId before serialising
     * the child lists, otherwise each child carries id_cliente 0.
     */
    public Cliente(int countryId, String ragioneSociale, String indirizzo, String zona, String cap, String provincia, String city, String phone, String fax, String piva, String cf, String note, String email, int tipoSoggetto, String pec, String codiceDestinatario, String nome, String cognome, int pagamentoDefault, int splitPayment, int idListino, ArrayList<RiferimentoAmministrativo> riferimentiAmministrativi, ArrayList<Destinazione> destinazioni, int numPrenoNoShow, int numPreAnnullate, int numPreChiuse) {
        this(0, countryId, ragioneSociale, indirizzo, zona, cap, provincia, city, phone, fax, piva, cf, note, email, tipoSoggetto, pec, codiceDestinatario, nome, cognome, pagamentoDefault, splitPayment, idListino, riferimentiAmministrativi, destinazioni, numPrenoNoShow, numPreAnnullate, numPreChiuse);
    }

    public int getTipoSoggetto() {
        return tipoSoggetto;
    }

    public String getPec() {
        return pec;
    }

    public String getCodiceDestinatario() {
        return codiceDestinatario;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPagamentoDefault(int pagamentoDefault) {
        this.pagamentoDefault = pagamentoDefault;
    }

    public int getCountryId() {
        return countryId;
    }

    /**
     * The value is trimmed on read, so getDescrizione treats a name made only of spaces as empty
     * and falls back to nome and cognome.
     */
    public String getRagioneSociale() {
        return ragioneSociale.trim();
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getZona() {
        return zona;
    }

    public String getCap() {
        return cap;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getPiva() {
        return piva;
    }

    public String getCf() {
        return cf;
    }

    public String getNote() {
        return note;
    }

    public String getEmail() {
        return email;
    }

    public int getPagamentoDefault() {
        return pagamentoDefault;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public int getIdListino() {
        return idListino;
    }

    public ArrayList<RiferimentoAmministrativo> getRiferimentiAmministrativi() {
        return riferimentiAmministrativi;
    }

    /**
     * Returns the first reference whose descrizione matches exactly and case-sensitively,
     * following list order when duplicates exist, or null when none matches.
     */
    public RiferimentoAmministrativo getRiferimentoAmministrativo(String descrizione) {
        return riferimentiAmministrativi.stream().filter(ra -> ra.getDescrizione().equals(descrizione)).findFirst().orElse(null);
    }

    /**
     * Each reference is serialised with this customer's id as it stands at call time.
     */
    public JSONArray getJsonRiferimenti() throws JSONException {
        final JSONArray array = new JSONArray();
        for (RiferimentoAmministrativo r : riferimentiAmministrativi) array.put(r.toJsonObj(this.id));
        return array;
    }

    public ArrayList<Destinazione> getDestinazioni() {
        return destinazioni;
    }

    /**
     * Works on a copy, so the stored list is unchanged. The prepended entry has id 0, is marked
     * predefinito and uses the localized label, so index 0 is always this default choice and the
     * real destinations follow in their stored order.
     */
    public ArrayList<Destinazione> getDestinazioniWithDef(Context ctx) {
        ArrayList<Destinazione> list = new ArrayList<>(destinazioni);
        list.add(0, new Destinazione(0, ctx.getString(R.string.lostesso)));
        return list;
    }

    public JSONArray getJsonDestinazioni() throws JSONException {
        final JSONArray array = new JSONArray();
        for (Destinazione d : destinazioni) array.put(d.toJsonObj(this.id));
        return array;
    }

    /**
     * Clears the list first, so the old destinations are dropped even if every element fails. Each
     * element is parsed on its own, and one that is not an object or lacks a required key is
     * logged and skipped while the rest are kept.
     */
    public void setDestByJson(JSONArray array) {
        destinazioni.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                destinazioni.add(new Destinazione(array.getJSONObject(i)));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    public int getNumPrenoNoShow() {
        return numPrenoNoShow;
    }

    public int getNumPreAnnullate() {
        return numPreAnnullate;
    }

    /**
     * Prefers the trimmed business name; otherwise joins nome and cognome and trims the result so
     * a missing part leaves no stray space. For example, an empty ragione sociale, nome X and an
     * empty cognome give X.
     */
    public String getDescrizione() {
        if (!this.getRagioneSociale().isEmpty()) return this.getRagioneSociale();
        return (this.getNome() + " " + this.getCognome()).trim();
    }

    /**
     * Appends each non-blank part with its separator; with print true the street is followed by a
     * newline, so the print splitter puts it on its own line. Example with the province missing
     * and print false: street Via A 1, cap 00100 and city Roma give Via A 1, 00100, Roma, which
     * after the trim ends in a comma.
     */
    public String getIndirizzoInfo(boolean print) {
        StringBuilder sb = new StringBuilder();
        if (!this.getIndirizzo().trim().isEmpty()) sb.append(this.getIndirizzo()).append(print ? "\n" : ", ");
        if (!this.getCap().trim().isEmpty()) sb.append(this.getCap()).append(", ");
        if (!this.getCity().trim().isEmpty()) sb.append(this.getCity()).append(", ");
        if (!this.getProvincia().trim().isEmpty()) sb.append(this.getProvincia());
        // drop the trailing separator when the province is missing
        return sb.toString().trim().endsWith(",") ? Utils.substring(sb.toString().trim(), sb.toString().trim().length() - 1) : sb.toString().trim();
    }

    public ArrayList<String> getIndirizzoInfoToPrintArray(int charForLine) {
        ArrayList<String> l = new ArrayList<>();
        String indirizzo = getIndirizzoInfo(true);
        for (String s : indirizzo.split("\n")) {
            for (String ss : Splitter.fixedLength(charForLine).split(s.replace("\r", " "))) l.add(StringUtils.stripAccents(ss));
        }
        return l;
    }

    /**
     * Applies the same line splitting as the address method to the note text; the local named
     * indirizzo holds the note.
     */
    public ArrayList<String> getNotePrintArray(int charForLine) {
        ArrayList<String> l = new ArrayList<>();
        String indirizzo = getNote();
        for (String s : indirizzo.split("\n")) {
            for (String ss : Splitter.fixedLength(charForLine).split(s.replace("\r", " "))) l.add(StringUtils.stripAccents(ss));
        }
        return l;
    }

    public int getNumPreChiuse() {
        return numPreChiuse;
    }
}

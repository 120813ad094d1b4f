/*
 * Holds a loyalty card holder's personal data and point counters on top of the shared card data in
 * CardBasic, which receives the id, type, card number, names and mail. All three constructors
 * funnel into the full one: the first fixes the id at 0, and the third fills the personal fields
 * with defaults. Every field here has a plain getter and setter. The available balance has no
 * field of its own and is worked out from the points taken and used on each call.
 */
package it.brasabex.mobipos.models.cards.fidelity;

import it.brasabex.mobipos.models.cards.CardBasic;

public class Fidelity extends CardBasic {

    /**
     * The consent values are kept as raw ints exactly as passed, unlike ProfiloFidelity, which
     * turns its flags into booleans.
     */
    private int puntiUsati, puntiPresi, acceptCommerciale, acceptPromozionale, acceptLoyalty;
    private int countryId;
    /**
     * The birth date and the dates of points taken and used are kept as plain strings; no format
     * is checked or parsed here.
     */
    private String sesso, dataNascita, indirizzo, cap, city, provincia, phone, professione, note, dataPuntiPresi, dataPuntiUsati;

    public Fidelity(int puntiUsati, int puntiPresi, String nome, String cognome, String sesso, String dataNascita, String indirizzo, String cap, String city, String provincia, String phone, String mail, String professione, String note, String numCard, String dataPuntiPresi, String dataPuntiUsati, int nazioneId, int type, int acceptCommerciale, int acceptPromozionale, int acceptLoyalty) {
        // Delegates with id 0 and reorders the arguments: the two point counts move from the front
        // to after type, and nazioneId becomes countryId.
        this(0, nome, cognome, sesso, dataNascita, indirizzo, cap, city, provincia, phone, mail, professione, note, numCard, dataPuntiPresi, dataPuntiUsati, nazioneId, type, puntiUsati, puntiPresi, acceptCommerciale, acceptPromozionale, acceptLoyalty);
    }

    public Fidelity(long id, String nome, String cognome, String sesso, String dataNascita, String indirizzo, String cap, String city, String provincia, String phone, String mail, String professione, String note, String numCard, String dataPuntiPresi, String dataPuntiUsati, int nazioneId, int type, int puntiUsati, int puntiPresi, int acceptCommerciale, int acceptPromozionale, int acceptLoyalty) {
        // Every constructor reaches this call, and each passes false as the final argument.
        super(id, type, numCard, nome, cognome, mail, false);
        this.puntiUsati = puntiUsati;
        this.puntiPresi = puntiPresi;
        this.sesso = sesso;
        this.dataNascita = dataNascita;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.city = city;
        this.provincia = provincia;
        this.phone = phone;
        this.professione = professione;
        this.note = note;
        this.dataPuntiPresi = dataPuntiPresi;
        this.dataPuntiUsati = dataPuntiUsati;
        this.countryId = nazioneId;
        this.acceptCommerciale = acceptCommerciale;
        this.acceptPromozionale = acceptPromozionale;
        this.acceptLoyalty = acceptLoyalty;
    }

    public Fidelity(long id, int puntiUsati, int puntiPresi, String nome, String cognome, String numCard, String dataPuntiPresi, String dataPuntiUsati, int type, int acceptCommerciale, int acceptPromozionale, int acceptLoyalty) {
        // Sets sesso to "M", the other personal and address fields to empty strings and countryId
        // to 0. Callers that only know the points and names therefore still get non-null strings
        // from these getters.
        this(id, nome, cognome, "M", "", "", "", "", "", "", "", "", "", numCard, dataPuntiPresi, dataPuntiUsati, 0, type, puntiUsati, puntiPresi, acceptCommerciale, acceptPromozionale, acceptLoyalty);
    }

    public int getAcceptCommerciale() {
        return acceptCommerciale;
    }

    public void setAcceptCommerciale(int acceptCommerciale) {
        this.acceptCommerciale = acceptCommerciale;
    }

    public int getAcceptPromozionale() {
        return acceptPromozionale;
    }

    public void setAcceptPromozionale(int acceptPromozionale) {
        this.acceptPromozionale = acceptPromozionale;
    }

    public int getAcceptLoyalty() {
        return acceptLoyalty;
    }

    public void setAcceptLoyalty(int acceptLoyalty) {
        this.acceptLoyalty = acceptLoyalty;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    /**
     * Setting either counter changes getPuntiDisponibli at once, because the balance is not
     * stored.
     */
    public void setPuntiPresi(int puntiPresi) {
        this.puntiPresi = puntiPresi;
    }

    /**
     * The balance is puntiPresi minus puntiUsati, computed on each call. For example, 120 taken
     * and 50 used gives 70. The result goes negative when more points are recorded as used than
     * taken.
     */
    public int getPuntiDisponibli() {
        return puntiPresi - puntiUsati;
    }

    public String getSesso() {
        return sesso;
    }

    public void setSesso(String sesso) {
        this.sesso = sesso;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public void setDataNascita(String dataNascita) {
        this.dataNascita = dataNascita;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfessione() {
        return professione;
    }

    public void setProfessione(String professione) {
        this.professione = professione;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDataPuntiPresi() {
        return dataPuntiPresi;
    }

    public void setDataPuntiPresi(String dataPuntiPresi) {
        this.dataPuntiPresi = dataPuntiPresi;
    }

    public String getDataPuntiUsati() {
        return dataPuntiUsati;
    }

    public void setDataPuntiUsati(String dataPuntiUsati) {
        this.dataPuntiUsati = dataPuntiUsati;
    }
}

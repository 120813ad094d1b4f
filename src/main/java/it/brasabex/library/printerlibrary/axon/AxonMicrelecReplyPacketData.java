/*
 * Wraps a fiscal printer reply as a status code plus data text, and turns any status into an
 * Italian message for the user. A reply counts as a success only when its status equals SUCCESS,
 * zero; otherwise callers can get text from getErrorMessage, which passes the inherited status to
 * the static getErrors table. getErrors and isInactivePeriod are static, so a raw code can be
 * translated without building a reply. Extra per-reply state, the G100 flag, a closure number and
 * an untyped custom payload, is set by the constructors or setters and read back unchanged.
 */
package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class AxonMicrelecReplyPacketData extends ReplyPacketData {
	/**
	 * Zero is the only success value: isSuccess compares the status against it. getErrors has no
	 * case for it, so asking a successful reply for its message yields the generic default text.
	 */
	public static final int SUCCESS = 0;
	/**
	 * The negative constants below share the switch in getErrors with the positive codes, and
	 * cannot collide with them because every positive case label lies between 0x01 and 0xAF.
	 */
	public static final int EXCEPTION = -55002;
	public static final int CONNECTION_ERROR = -55003;
	public static final int CANT_REFOUND = -5500555;
	public static final int ERR_XML70_NR_MULTIPLE_SERVICES = -5500100;
	public static final int ERR_DEVICE_BUSY = -55004;
	public static final int ERR_FATAL_ERROR = -55005;
	public static final int ERR_PRINTER_PAPER_END = -55006;
	public static final int ERR_BATTERY_WARNING = -55007;
	public static final int ERR_PRINTER_OFFLINE = -55008;
	public static final int ERR_FISCAL_FILE_FULL = -55009;
	public static final int ERR_PRINTER_TIMEOUT = -550010;
	public static final int ERR_PRINTER_CUTTER_ERROR = -550011;
	public static final int ERR_EJ_REPORT_IS_OPEN = -550012;
	public static final int ERR_CASHOUT_IS_OPEN = -550013;
	public static final int ERR_CASHIN_IS_OPEN = -550014;
	public static final int ERR_TRANSACTION_IN_PAYMENT = -550015;
	public static final int ERR_TRANSACTION_IS_OPEN = -550016;
	public static final int ERR_DAY_IS_OPEN = -550017;
	public static final int ERR_DRAWER_IS_OPEN = -550018;
	public static final int ERR_PAPER_END_KEEP_SALE_OPEN = -550019;
	/**
	 * getErrors reaches this value's text by falling through into the 0xA7 case, and
	 * isInactivePeriod accepts it by its literal value -550020 rather than by this name.
	 */
	public static final int ERR_INACTIVE_PERIOD = -550020;
	public static final int NOT_FOUND = -550021;
	/**
	 * Starts at zero under both constructors: the three-argument one assigns it and the
	 * two-argument one relies on the int default.
	 */
	private int numChiusura;
	/**
	 * False unless passed to the three-argument constructor or set later through setG100.
	 */
	private boolean isG100;
	/**
	 * Holds any caller payload. Nothing in this class reads it or checks its type, and it stays
	 * null until setCustomData is called.
	 */
	private Object customData;

	public boolean isG100() {
		return isG100;
	}

	public void setG100(boolean isG100) {
		this.isG100 = isG100;
	}

	public Object getCustomData() {
		return customData;
	}

	public void setCustomData(Object customData) {
		this.customData = customData;
	}

	@Override
	public String getErrorMessage() {
		return AxonMicrelecReplyPacketData.getErrors(this.getStatus());
	}

	@Override
	public boolean isSuccess() {
		// Only an exact zero succeeds. Any other value, positive or negative, makes the reply a
		// failure.
		return this.getStatus() == SUCCESS;
	}

	/**
	 * Passes status and data up with 0 as the third base argument, then records the G100 flag. The
	 * closure number is set to zero explicitly.
	 */
	public AxonMicrelecReplyPacketData(int status, String data, boolean isG100) {
		super(status, data, 0);
		this.isG100=isG100;
		this.numChiusura = 0;
	}

	/**
	 * Leaves isG100 false and numChiusura zero through Java field defaults, so it behaves like the
	 * three-argument constructor called with isG100 false.
	 */
	public AxonMicrelecReplyPacketData(int status, String data) {
		super(status, data, 0);
	}

	public int getNumChiusura() {
		return numChiusura;
	}

	public void setNumChiusura(int numChiusura) {
		this.numChiusura = numChiusura;
	}

	/**
	 * Maps a status code to a fixed message through one switch. The message starts empty, but
	 * every path, default included, assigns it before the single return, so the result is never
	 * empty. Codes without a case fall to the generic retry text, for example 0 or any value from
	 * 0x81 through 0x95, since the labels jump from 0x80 to 0x96.
	 */
	public static String getErrors(int err) {
		String message = "";
		switch (err) {
			// The order of labels does not affect the result, because each label is a distinct
			// constant. This negative code can sit among the positive ones.
			case ERR_XML70_NR_MULTIPLE_SERVICES: message = "Pagamento NON RISCOSSO SERVIZI abilitato sulla stampante fiscale. E\u2019 possibile utilizzare una sola aliquota iva per le vendite di tipo SERVIZI"; break;
			case 0x00000001:message = "Errore nella formattazione dei comandi fiscali: il protocollo si aspetta pi\u00f9 campi.";break;
			case 0x00000002:message = "Errore nella formattazione dei comandi fiscali: Il protocollo ha rilevato un campo pi\u00f9 lungo delle specifiche.";break;
			case 0x00000003:message = "Errore nella formattazione dei comandi fiscali: Il protocollo ha rilevato un campo pi\u00f9 corto delle specifiche.";break;
			// 0x04 has no body and falls through to share 0x05's generic formatting message. 0x0D
			// with 0x0E and 0x1E with 0x1F are paired the same way further down.
			case 0x00000004:
			case 0x00000005:message = "Errore nella formattazione dei comandi fiscali";break;
			case 0x00000006:message = "Errore nella formattazione dei comandi fiscali: sono presenti comandi non supportati";break;
			case 0x00000007:message = "PLU inesistente";break;
			case 0x00000008:message = "Codice DPT inesistente";break;
			case 0x00000009:message = "Codice Iva errato";break;
			case 0x0000000A:message = "Indice Operatore inesistente";break;
			case 0x0000000B:message = "Password Operatore non valida";break;
			case 0x0000000C:message = "Il codice del metodo di pagamento \u00E8 inesistente";break;
			case 0x0000000D:
			case 0x0000000E:message = "Il record fiscale richiesto non \u00E8 valido";break;
			case 0x0000000F:message = "Errore nel tipo di stampa";break;
		    case 0x00000010:message = "Giornata aperta. Effettuare una chiusura fiscale";break;
			case 0x00000011:message = "Disconnettere il jumper";break;
			case 0x00000012:message = "Data / ora errati";break;
			case 0x00000013:message = "Impossibile effettuare la vendita";break;
			case 0x00000014:message = "Esiste gi\u00E0 uno scontrino aperto sulla stampante fiscale. Chiudere la transazione e riprovare.";break;
			case 0x00000015:message = "Stampa scontrino in fase di pagamento. Chiudere la transazione e riprovare.";break;
			case 0x00000016:message = "Prelievo / Versamento in corso. Attendere e riprovare.";break;
			case 0x00000017:message = "Aliquota iva errata nei comandi inviati alla stampante fiscale";break;
			case 0x00000018:message = "Importo errato nei comandi inviati alla stampante fiscale";break;
			case 0x00000019:message = "La comunicazione online della stampante fiscale \u00E8 impostata su ON";break;
			case 0x0000001A:message = "La stampante fiscale \u00E8 occupata. Riprovare.";break;
			case 0x0000001B:message = "Operazioni di vendita non valide";break;
			case 0x0000001C:message = "Tipo di sconto / maggiorazione errato";break;
			case 0x0000001D:message = "Non \u00E8 possibile programmare altre intestazioni fiscali";break;
			case 0x0000001E:
			case 0x0000001F:message = "Una stampa utente \u00E8 aperta. Riprovare.";break;
			case 0x00000020:message = "La memoria fiscale non ha ulteriori transazioni";break;
			case 0x00000021:message = "Indice di sconto / maggiorazione errato";break;
			case 0x00000022:message = "Non puoi programmare altri PLU";break;
			case 0x00000023:message = "Errore nel formato dati BMP";break;
			case 0x00000024:message = "L'indice BMP non esiste";break;
			case 0x00000025:message = "L'indice della categoria non esiste";break;
			case 0x00000026:message = "Errore nell'indice Printer ID";break;
			case 0x00000027:message = "Errore nel tipo di stampa";break;
			case 0x00000028:message = "Errore nell'indice della Unit ID";break;
			case 0x00000029:message = "Non \u00E8 possibile effettuare ulteriori vendite";break;
			case 0x0000002A:message = "La tastiera risulta disconnessa dalla stampante fiscale";break;
			case 0x0000002B:message = "Errore nella batteria tampone";break;
			case 0x0000002C:message = "Carta esaurita";break;
			case 0x0000002D:message = "Errore nel taglio carta";break;
			case 0x0000002E:message = "La stampante fiscale risulta disconnessa. Verificare il collegamento e riprovare.";break;
			case 0x0000002F:message = "Stampante fiscale surriscaldata. Spegnere e riaccendere.";break;
			case 0x00000030:message = "La memoria fiscale risulta essere disconnessa.";break;
			case 0x00000031:message = "Fatal Error. Spegnere la stampante fiscale e riprovare.";break;
			case 0x00000032:message = "I Jumpers sono impostati su ON";break;
			case 0x00000033:message = "Sportello aperto";break;
			case 0x00000034:message = "Non \u00E8 possibile programmare altre Aliquote Iva";break;
			case 0x00000035:message = "Non sono disponibili altre linee";break;
			// The message tells the operator to press CL on the printer, so this code is meant to
			// be cleared at the device and not by the caller.
			case 0x00000036:message = "La stampante fiscale \u00E8 nello stato MENU. Premere CL e riprovare.";break;
			case 0x00000037:message = "No Ticket Discount";break;
			case 0x00000038:message = "Operazione non supportata. Spegnere la stampante fiscale e riprovare.";break;
			case 0x00000039:message = "Accesso non consentito per l'operatore corrente";break;
			case 0x0000003A:message = "Baud Rate errata";break;
			case 0x0000003B:message = "PLU non attivo";break;
			case 0x0000003C:message = "Memoria fiscale piena. Richiedere assistenza tecnica.";break;
			case 0x0000003D:message = "Il numero di comandi inviati al dispositivo telematico supera il range massimo consentito.";break;
			case 0x0000003E:message = "Metodo di pagamento non attivo";break;
			case 0x0000003F:message = "DPT non attivo";break;
			case 0x00000040:message = "Impossibile aprire il cassetto fiscale. Riprovare.";break;
			case 0x00000041:message = "Non \u00E8 presente nessuno scontrino fiscale aperto. Riprovare.";break;
			case 0x00000042:message = "Errore nei report SD. Riprovare.";break;
			case 0x00000043:message = "Il valore dello sconto / maggiorazione supera il range massimo consentito. Riprovare.";break;
			case 0x00000044:message = "Il valore dello sconto / maggiorazione \u00E8 zero. Riprovare.";break;
			case 0x00000045:message = "La descrizione nei comandi inviati alla stampante fiscale \u00E8 vuota. Riprovare.";break;
			case 0x00000046:message = "Codice Chiave errato. Riprovare.";break;
			case 0x00000047:message = "Indice Cliente errato. Riprovare.";break;
			case 0x00000048:message = "Codice Cliente errato. Riprovare.";break;
			case 0x00000049:message = "Omaggio oltre il range consentito. Riprovare.";break;
			case 0x0000004A:message = "Indice della promozione errato. Riprovare.";break;
			case 0x0000004B:message = "Sono presenti comandi fiscali con la parola TOTALE.";break;
			case 0x0000004C:message = "Barcode errato";break;
			case 0x0000004D:message = "Il resto non \u00E8 consentito per questo tipo di pagamento";break;
			case 0x0000004E:message = "Inserire il valore in euro del pagamento. Riprovare.";break;
			case 0x0000004F:message = "Linea di intestazione gi\u00E0 presente. Riprovare.";break;
			case 0x00000050:message = "Messaggio in errore.";break;
			case 0x00000051:message = "SD non trovata. Contattare l'assistenza tecnica.";break;
			case 0x00000052:message = "Non sono presenti ulteriori dati da leggere dalla SD";break;
			case 0x00000053:message = "Impostare il limite per leggere i dati dalla SD";break;
			case 0x00000054:message = "Impossibile Aprire Documento di Annullamento";break;
			case 0x00000055:message = "Impossibile Aprire Documento di Reso Merce";break;
			case 0x00000056:message = "Connessione ad Internet non disponibile o Server A.E. non disponibile";break;
			case 0x00000057:message = "La chiave privata non esiste";break;
			case 0x00000058:message = "Errore nella generazione del CSR";break;
			case 0x00000059:message = "Stampante Fiscale disattivata";break;
			case 0x0000005A:message = "CER Expired";break;
			case 0x0000005B:message = "Training Mode attivo";break;
			case 0x0000005C:message = "Report EJ aperto. Riprovare.";break;
			case 0x0000005D:message = "Report memoria fiscale aperto. Riprovare.";break;
			case 0x0000005E:message = "Scontrino aperto manualmente dal tastierino numerico sulla stampante fiscale. Riprovare.";break;
			case 0x0000005F:message = "Trasferimento EJ";break;
			case 0x00000060:message = "Impossibile trasferire il valore del pagamento. Riprovare.";break;
			case 0x00000061:message = "Display LCD non collegato. Riprovare.";break;
			case 0x00000062:message = "Scheda SD disconnessa. Reinserirla e riprovare.";break;
			case 0x00000063:message = "Errore nella batteria tampone. Contattare l'assistenza tecnica.";break;
			case 0x00000064:message = "Nessuno scontrino fiscale presente.";break;
			case 0x00000065:message = "Eseguo comando FTP";break;
			case 0x00000066:message = "Tipo pagamento Credito";break;
			case 0x00000067:message = "Indice Omaggio errato. Riprovare.";break;
			case 0x00000068:message = "Non sono presenti clienti. Riprovare.";break;
			case 0x00000069:message = "Cliente in black list. Riprovare.";break;
			case 0x0000006A:message = "E' necessario selezionare un cliente.";break;
			case 0x0000006B:message = "Credito non consentito per il cliente selezionato.";break;
			case 0x0000006C:message = "Il limite credito del cliente \u00E8 stato superato.";break;
			case 0x0000006D:message = "Numero Fattura errato";break;
			case 0x0000006E:message = "Raggiunta la numerazione massima per le fatture";break;
			case 0x0000006F:message = "Procedura batch per l'aggiornamento cliente in atto";break;
			case 0x00000070:message = "Raggiunto il limite giornaliero vendite";break;
			case 0x00000071:message = "Testo FATTURA errato";break;
			case 0x00000072:message = "Ethernet non attiva";break;
			case 0x00000073:message = "Dispositivo in modalit\u00E0 Trasferimento";break;
			case 0x00000074:message = "Operazione di Annullamento Vendita non permessa. Documento di riferimento gi\u00E0 annullato o superato il valore di vendita";break;
			case 0x00000075:message = "Operazione di Reso Merce non permessa. Documento di riferimento gi\u00E0 reso o superato il valore di vendita";break;
			case 0x00000076:message = "Operazione non possibile, dispositivo Non Censito o Non Attivato";break;
			case 0x00000077:message = "Certificato scaduto";break;
			// This text contains an embedded line break, so callers showing it on one line will
			// see two lines. The same string is returned for 0x78, 0xA7 and ERR_INACTIVE_PERIOD.
			case 0x00000078:message = "La stampante si trova nello stato Periodo Inattivo.\nE' necessario effettuare una chiusura fiscale per trasmettere PERIODO INATTIVO.";break;
			case 0x00000079:message = "Codice errato per abilitare la funzionalita' RT";break;
			case 0x0000007A:message = "Serial Number errato";break;
			case 0x0000007B:message = "Scontrino gia' in Reso Merce o gia' Annullato";break;
			case 0x0000007C:message = "Scontrino non presente per Reso Merce o Annullo";break;
			case 0x0000007D:message = "Il totale Reso Merce supera il max consentito";break;
			case 0x0000007E:message = "Reso Merce/Annullamento importo errato";break;
			case 0x0000007F:message = "File Indice DFGE non accessibile per Reso Merce o Annullo";break;
			case 0x00000080:message = "Data non valida scontrino richiesto (num. Z o num. Scontrino o Data)";break;
			// 0x96 is the first code after the gap that begins at 0x81, and its text does not
			// appear anywhere else in the table.
			case 0x00000096:message = "Errore Numero di Indice del Bonus";break;
			// From here through 0xA2 the texts repeat, one for one, those of 0x68 through 0x73, an
			// offset of 0x2F. For example, 0x97 and 0x68 both return the "no customers" message.
			case 0x00000097:message = "Non sono presenti clienti. Riprovare.";break;
			case 0x00000098:message = "Cliente in black list. Riprovare.";break;
			case 0x00000099:message = "E' necessario selezionare un cliente.";break;
			case 0x0000009A:message = "Credito non consentito per il cliente selezionato.";break;
			case 0x0000009B:message = "Il limite credito del cliente \u00E8 stato superato.";break;
			case 0x0000009C:message = "Numero Fattura errato";break;
			case 0x0000009D:message = "Raggiunta la numerazione massima per le fatture";break;
			case 0x0000009E:message = "Procedura batch per l'aggiornamento cliente in atto";break;
			case 0x0000009F:message = "Raggiunto il limite giornaliero vendite";break;
			case 0x000000A0:message = "Testo FATTURA errato";break;
			case 0x000000A1:message = "Ethernet non attiva";break;
			case 0x000000A2:message = "Dispositivo in modalit\u00E0 Trasferimento";break;
			// 0xA3 and 0xA4 word the void and return-goods failures differently from 0x54 and
			// 0x55, but the meaning is the same.
			case 0x000000A3:message = "Impossibile aprire Annullamento";break;
			case 0x000000A4:message = "Impossibile aprire Reso Merce";break;
			// Has no body and falls into the 0xA7 case, so -550020 and 0xA7 return the same
			// inactive-period text, which is also the text of 0x78. These are exactly the three
			// codes isInactivePeriod accepts.
			case ERR_INACTIVE_PERIOD://Errore -550020:
			case 0x000000A7:message = "La stampante si trova nello stato Periodo Inattivo.\nE' necessario effettuare una chiusura fiscale per trasmettere PERIODO INATTIVO.";break;
			// 0xA5 through 0xAE repeat the texts of 0x76 through 0x7F. 0xA7 is handled just above,
			// together with ERR_INACTIVE_PERIOD.
			case 0x000000A5:message = "Operazione non possibile, dispositivo Non Censito o Non Attivato";break;
			case 0x000000A6:message = "Certificato scaduto";break;
			case 0x000000A8:message = "Codice errato per abilitare la funzionalita' RT";break;
			case 0x000000A9:message = "Serial Number errato";break;
			case 0x000000AA:message = "Scontrino gia' in Reso Merce o gia' Annullato";break;
			case 0x000000AB:message = "Scontrino non presente per Reso Merce o Annullo";break;
			case 0x000000AC:message = "Il totale Reso Merce supera il max consentito";break;
			case 0x000000AD:message = "Reso Merce/Annullamento importo errato";break;
			case 0x000000AE:message = "File Indice DFGE non accessibile per Reso Merce o Annullo";break;
			// 0xAF is the last positive code with a case. Its text differs from that of 0x80,
			// although both concern an invalid date for a return or void.
			case 0x000000AF:message = "Data non valida. Reso Merce / Annullamento non consentito.";break;
			// From here on the cases are the negative constants declared in this class.
			// CONNECTION_ERROR, ERR_PRINTER_OFFLINE and EXCEPTION all return the same
			// connection-check text.
			case CANT_REFOUND:message = "Non puoi effettuare un reso con totale negativo!";break;
			case CONNECTION_ERROR:message = "Verificare la connessione con la stampante fiscale e riprovare.";break;
			case ERR_TRANSACTION_IS_OPEN://Errore -550016:
			message = "Sulla stampante \u00E8 presente uno scontrino aperto.";break;
			case ERR_CASHOUT_IS_OPEN://Errore -550013:
			message = "Sulla stampante \u00E8 presente un prelievo cassa aperto.";break;
			case ERR_CASHIN_IS_OPEN://Errore -550014:
			message = "Sulla stampante \u00E8 presente un versamento/fondo cassa aperto.";break;
			case ERR_DAY_IS_OPEN://Errore -550017:
			message = "Sulla stampante \u00E8 presente una giornata fiscale aperta.";break;
			case NOT_FOUND://Errore -550021:
			message = "Nessun movimento da stampare"; break;
			case ERR_PRINTER_TIMEOUT	://Errore -550010:
			message = "Sportello stampante fiscale aperto.OP Chiudere lo sportello e riprovare."; break;
			case ERR_PRINTER_CUTTER_ERROR://Errore -550011:
			message = "Sportello aperto o carta bloccata. Riprovare."; break;
			// This text is the open-receipt message of ERR_TRANSACTION_IS_OPEN, narrowed to the
			// payment phase. It parallels the positive code 0x15.
			case ERR_TRANSACTION_IN_PAYMENT://Errore -550015:
			message = "Sulla stampante \u00E8 presente uno scontrino aperto nella fase di pagamento."; break;
			case ERR_EJ_REPORT_IS_OPEN://Errore -550012:
			message = "La stampante \u00E8 impegnata nella stampa del giornale di fondo.";break;
			case ERR_PAPER_END_KEEP_SALE_OPEN://Errore -550019:
			message = "Carta esaurita o sportello aperto. Riprovare.";break;
			// ERR_PRINTER_PAPER_END and ERR_PAPER_END_KEEP_SALE_OPEN both report paper out. Only
			// the latter also mentions an open cover.
			case ERR_PRINTER_PAPER_END://Errore -55006:
			message = "Carta esaurita. Riprovare.";break;
			case ERR_PRINTER_OFFLINE://Errore -55008:
			message = "Verificare la connessione con la stampante fiscale e riprovare.";
			break;
			case ERR_DEVICE_BUSY://Errore -55004:
			message = "Stampante fiscale occupata. Attendere il completamento delle operazioni e riprovare";
			break;
			case ERR_DRAWER_IS_OPEN://Errore -550018:
			message = "Il cassetto porta monete \u00E8 aperto.";break;
			case ERR_FATAL_ERROR://Errore -55005:
			message = "Errore Hardware Stampante Fiscale. Spegnere e riaccendere la stampante e riprovare.";break;
			case ERR_FISCAL_FILE_FULL://Errore -55009:
			message = "La stampante non risponde ai comandi poich\u00E8 la memoria fiscale \u00E8 piena.";break;
			case ERR_BATTERY_WARNING://Errore -55007:
			message = "La stampante fiscale non risponde ai comandi. Spegnere e riaccendere il dispositivo e riprovare.";break;
			case EXCEPTION://Errore -55002:
			message = "Verificare la connessione con la stampante fiscale e riprovare.";break;
			// Among the constants declared in this class, only SUCCESS reaches this branch. All
			// other values here are codes with no case of their own.
			default: message = "Si \u00E8 verificato un errore. Riprovare.";break;


		}
		return message;
	}
	
	/**
	 * True for exactly the three codes whose getErrors text is the inactive-period message. For
	 * example, isInactivePeriod(120) is true because 120 is 0x78, while 0x79 gives false even
	 * though its text is nearby in the table.
	 */
	public static boolean isInactivePeriod(int err){
		return err == 0x00000078 || err==0x000000A7 || err== -550020;
	}
}

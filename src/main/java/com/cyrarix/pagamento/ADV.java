/*
 * Runs advanced payments and their reversals against an SSA server and, for QR payments, drives a
 * POS terminal that shows the code and then the outcome. The entry points pagamentoext and
 * stornoext first reload the MONETICA.INI settings into static fields. The worker then builds a
 * request through MessageBuilderPagamento and does one exchange through SSACommunicationHandler.
 * It checks the reply's header and two-digit MAC with VerifyMsgDTP, decrypts the reply and keeps
 * its fourth ';' field. When QR display is enabled and the payment outcome is "OX",
 * ManageQrCodeTransaction sends a 0BQ frame to the POS, optionally a handshake, fetches the final
 * outcome and sends it as a 0BE frame. Results travel back through one-element String arrays, with
 * TRUE or FALSE as the return value.
 */
package com.cyrarix.pagamento;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ADV {
	/**
	 * Shared scratch string that each method overwrites with its next log line before handing it
	 * to MyLogger, so after a call it holds whatever was set last.
	 */
	public static String cLog;
	private static String IP_SSA;
	private static String porta_SSA;
	private static String POS_SHOW_QRCODE;
	private static String RUPP_ECOMM;
	private static String porta_BPE;
	private static String porta2;
	private static String porta_pos;
	private static String IP_pos;
	private static String TIPO_SCAMBIO_IMPORTO;
	private static String ETHERNET_SCAMBIO_IMPORTO;
	private static String INGENICOTELIUM;
	private static String POS;
	private static String INVIO_ETHERNET_KO;
	private static String BPE_PROTOCOL_V2 ;
	private static String ERRORE_MESSAGGIO ;
	private static String TMO_ACK;
	/**
	 * Passed to POSCommunicationHandler.send as the type argument for the handshake frame, in
	 * place of the PAYMENT_SATIS value used for the other POS frames.
	 */
	private static int BPE_HANDSHAKE;
	private static int PROTOCOLLO_ECR=25; 
	/**
	 * Return codes for the int-returning methods: 1 means a response text was written to the
	 * caller's result array, 0 means an error text was written there instead.
	 */
	public static int FALSE = 0;
	public static int TRUE = 1;
	/**
	 * Size in bytes of both the request and the response buffer for each SSA exchange, and the
	 * capacity handed to the socket call.
	 */
	public static int SIZE_MSG = 8000;
	/**
	 * Timeout value passed unchanged to the SSA exchange and to each POS send in the QR path; POS
	 * connects use POS_CONNECT_TMO instead.
	 */
	public static int timeout = 3000;
	/**
	 * Holds the type of the most recent pagamentoext call, set before the settings are reread.
	 */
	public static int GLOBAL_ADVANCED_PAYMENT_TYPE;
	/**
	 * Multiplied by 1000 when passed to POSCommunicationHandler.connect, so the connect call
	 * receives 10000.
	 */
	public static int POS_CONNECT_TMO=10;
	public static String ERRORE_MERCHANT="Merchant server error";
	public static String ERRORE_CRC="CRC ERRATO";
	public static String MSG_RICEVUTO_NON_VALIDO=" Messaggio non corretto ";
	/**
	 * Reversal type compared in stornoext; STORNO_SATIS is the type handed to
	 * compilaMsgErroreGemDan when a reversal fails, as PAYMENT_SATIS is for payments.
	 */
	public static int  SATISPAY_EXT = 2;
	public static int  STORNO_SATIS = -6;

    static {
        // Loads the settings once when the class is first used, so the fields hold values even for
        // callers that go straight to pagamentoAdvancedInternal or ManageQrCodeTransaction.
        leggiMonetica();
    }

    /** The login writes MONETICA.INI again from the till's terminal: read for each payment and reversal, not only when the class loads. */
    private static void leggiMonetica() {
        // Every key comes from the same file path; the fixed literals set alongside (ETHERNET,
        // INGENICOTELIUM, the error texts, BPE_HANDSHAKE, PROTOCOLLO_ECR) are reassigned with the
        // same values on each reload.
        IP_SSA=MessageBuilderPagamento.readINIFile("IP1", "/storage/emulated/0/EPP2/MONETICA.INI");
        porta_SSA=MessageBuilderPagamento.readINIFile("PORTA1","/storage/emulated/0/EPP2/MONETICA.INI");
        POS_SHOW_QRCODE=MessageBuilderPagamento.readINIFile("POS_SHOW_QRCODE","/storage/emulated/0/EPP2/MONETICA.INI");
        RUPP_ECOMM=MessageBuilderPagamento.readINIFile("RUPP_ECOMM","/storage/emulated/0/EPP2/MONETICA.INI");
        porta_BPE=MessageBuilderPagamento.readINIFile("PORTA_BPE","/storage/emulated/0/EPP2/MONETICA.INI");
        porta2=MessageBuilderPagamento.readINIFile("PORTA2","/storage/emulated/0/EPP2/MONETICA.INI");
        IP_pos=MessageBuilderPagamento.readINIFile("IP_POS","/storage/emulated/0/EPP2/MONETICA.INI");
        porta_pos=MessageBuilderPagamento.readINIFile("PORTA_POS","/storage/emulated/0/EPP2/MONETICA.INI");
        TIPO_SCAMBIO_IMPORTO=MessageBuilderPagamento.readINIFile("TIPO_SCAMBIO_IMPORTO","/storage/emulated/0/EPP2/MONETICA.INI");
        ETHERNET_SCAMBIO_IMPORTO="ETHERNET";
        INGENICOTELIUM="INGENICOTELIUM";
        POS=MessageBuilderPagamento.readINIFile("POS","/storage/emulated/0/EPP2/MONETICA.INI");
        INVIO_ETHERNET_KO="Invio dati fallito ETHERNET";
        BPE_PROTOCOL_V2=MessageBuilderPagamento.readINIFile("BPE_PROTOCOL_V2","/storage/emulated/0/EPP2/MONETICA.INI");
        ERRORE_MESSAGGIO="Err. Ricez. Msg";
        TMO_ACK=MessageBuilderPagamento.readINIFile("TMO_ACK","/storage/emulated/0/EPP2/MONETICA.INI");
        BPE_HANDSHAKE=-10;
        PROTOCOLLO_ECR=25;
    }

	/************************************************************************************************/
	/* FUNZIONI SSA ADV ******/
	/***********************************************************************************************/
	public static int pagamentoext(int pagamentoType, long iTotale, String[] merchant,String[] worldline, String[] infos, String[] output) {
		// Records the type, rereads the settings, then delegates; the caller's output array
		// becomes risultato, and the type, as text, is the single element of the bancomat array.
		GLOBAL_ADVANCED_PAYMENT_TYPE=pagamentoType;
		leggiMonetica();
        return pagamentoAdvancedInternal(iTotale, merchant, output, new String[]{Integer.toString(pagamentoType)},infos,pagamentoType);
    }

	/**
	 * Builds the request, makes one connect, send, receive and disconnect with SSA, checks header
	 * and MAC, decrypts, and keeps field 4. Returns TRUE whenever a reply text reaches
	 * risultato[0], even if its outcome is a refusal. Returns FALSE on socket, verification or
	 * decryption failure, with an error text in risultato[0]. With QR display on and outcome "OX",
	 * it returns whatever ManageQrCodeTransaction returns.
	 */
	public static int pagamentoAdvancedInternal(long iTotale, String[] merchant, String[] risultato, String[] bancomat, String[] infos, int pagamentoType) {

		byte[] bRisposta = new byte[SIZE_MSG];
		byte[] zMess = new byte[SIZE_MSG];
		String[] errorMsg = new String[1];
		String[] idPagamento = new String[1];

		String chiaveRRUPP_ECOMM = RUPP_ECOMM;
		String dati_globali = POS_SHOW_QRCODE;
		//#Debug
		MyLogger.appendLog("================================================================================================================================================");

		cLog="pagamentoAdvancedInternal: Richiesta operazione di "+ Funzioni.MapOperationType(pagamentoType);
		//#Debug
		MyLogger.appendLog(cLog);

		// Format order for SSA server
		int iLen = MessageBuilderPagamento.BuildMessageADV(iTotale, pagamentoType, "",
				merchant, idPagamento, dati_globali, RUPP_ECOMM, "ARG-!-NTSV.LIBR", zMess, null, bancomat, infos);
		/************************************************************************************************/
		/* COMUNICAZIONE CON SERVER SSA ******/
		/***********************************************************************************************/
		// Send order to SSA
		cLog="pagamentoAdvancedInternal: Connecting with server " + IP_SSA + ":" + porta_SSA;
		//#Debug
		MyLogger.appendLog(cLog);

		int iRet = 0;
		// iRet is used as the count of reply bytes in bRisposta, and 0 is the only value treated
		// as a failed connection. porta_SSA must parse as an integer, or parseInt throws
		// NumberFormatException before any connection is made.
		iRet = SSACommunicationHandler.conn_send_rec_disc_SSA_Byte(IP_SSA, Integer.parseInt(porta_SSA), timeout, zMess, iLen, bRisposta, SIZE_MSG);
		/************************************************************************************************/
		/* VALIDAZIONE RISPOSTA ******/
		/***********************************************************************************************/
		if (iRet == 0){
			cLog="pagamentoAdvancedInternal: Unable to connect with server " + IP_SSA + ":" + porta_SSA;

			MyLogger.appendLog(cLog);
			MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			return FALSE;
		}
		cLog="pagamentoAdvancedInternal: Sending Message to Server";

		MyLogger.appendLog("pagamentoAdvancedInternal: Sending Message to Server");
		// The fixed header literal, not RUPP_ECOMM, is the expected prefix; on failure errorMsg[0]
		// holds ERRORE_MERCHANT or ERRORE_CRC, which becomes the error text.
		if (!VerifyMsgDTP(bRisposta, iRet, "ARG-!-NTSV.LIBR", errorMsg)) {
			MessageBuilderPagamento.compilaMsgErroreGemDan(errorMsg[0], risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			return FALSE;
		}
		/************************************************************************************************/
		/* DECIFRAZIONE MESSAGGIO MEDIANTE CHIAVE RUPP_ECOMM ******/
		/***********************************************************************************************/
		String szMessaggio;
		try {
			// An exception from decryption and a null result are handled alike: the raw reply
			// bytes are logged and MSG_RICEVUTO_NON_VALIDO is returned as the error text.
			szMessaggio = DES_TDES_Encryption_Decryption.DeCifraMsg("ARG-!-NTSV.LIBR", chiaveRRUPP_ECOMM, bRisposta, iRet);
		} catch (Exception e1) {
			cLog="pagamentoAdvancedInternal: Unable to Decrypt Message: ";
			MyLogger.appendLog(cLog, bRisposta);
			MessageBuilderPagamento.compilaMsgErroreGemDan(MSG_RICEVUTO_NON_VALIDO, risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			e1.printStackTrace();
			return FALSE;
		}
		if (szMessaggio == null) {

			cLog="pagamentoAdvancedInternal: Unable to Decrypt Message: ";
			MyLogger.appendLog(cLog, bRisposta);
			MessageBuilderPagamento.compilaMsgErroreGemDan(MSG_RICEVUTO_NON_VALIDO, risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			return FALSE;
		}
		cLog="pagamentoAdvancedInternal: Received msg (Plain Text): " + szMessaggio.length() + " chars";

		MyLogger.appendLog(cLog);
		MyLogger.appendLog("pagamentoAdvancedInternal: Parsing Message");
		// Field 4 of the plain text is itself '-'-separated: field 1 is the outcome code, and in
		// the QR case field 3 is the payment id and field 4 the QR data.
		String response = Funzioni.getFieldCSV(4, szMessaggio, ";");

		cLog="pagamentoAdvancedInternal: Message received  is: " + response;
		MyLogger.appendLog(cLog);
		/* read ESITO field (: "OX") */
		String esito = Funzioni.getFieldCSV(1,response, "-");
		cLog="pagamentoAdvancedInternal: Esito is: " + esito;
		MyLogger.appendLog(cLog);

		// POS_SHOW_QRCODE must hold an integer or parseInt throws. Example: a setting of "1" with
		// a reply starting "OX-" takes the QR path, while a setting of "0", or an outcome such as
		// "KO", returns the reply text with TRUE.
		if(Integer.parseInt(POS_SHOW_QRCODE)==1 && "OX".equals(esito)){
			return ManageQrCodeTransaction(response, iTotale, merchant, risultato, bancomat, infos,pagamentoType);
		}else{
			risultato[0] = response;
			cLog="pagamentoAdvancedInternal: Message Returned is: " + risultato[0];
			MyLogger.appendLog(cLog);
			return TRUE;
		}
	}

	/**
	 * Checks that the reply starts with the bytes of the given string, then that its last two
	 * bytes, read as a decimal number, equal calcolaMACByte over everything before them. Returns
	 * false with a message in errorMsg[0] at the first failed check.
	 */
	public static boolean VerifyMsgDTP(byte[] bRisposta, int iLen, String chiaveRRUPP_ECOMM, String[] errorMsg) {
		// Verifica inizio messaggio (esempio : ARG-!-NTSV.LIBR)
		byte[] temp = chiaveRRUPP_ECOMM.getBytes();
		// The prefix is taken from the whole buffer regardless of iLen, so a reply shorter than
		// the header is compared against zero bytes past the received data.
		byte[] data = Arrays.copyOfRange(bRisposta, 0, temp.length);
		if (!Arrays.equals(data, temp)) {
			errorMsg[0] = ERRORE_MERCHANT;
			MyLogger.appendLog( "Merchant Server Error");
			return false;
		}
		// Verifica crc
		int iMACRicevuto = 0;
		// iLen must be at least 2. Example: a reply ending in the bytes '4','7' gives 47, so the
		// received MAC is always 0 to 99; non-digit bytes make parseInt throw
		// NumberFormatException, which is not caught here.
		byte[] tempCRC = new byte[]{bRisposta[iLen - 2], bRisposta[iLen - 1]};
		try {
			iMACRicevuto = Integer.parseInt(new String(tempCRC, "UTF8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The MAC covers header and body, bytes 0 to iLen-3, but not the two MAC digits
		// themselves.
		int iMACCalcolato = MessageBuilderPagamento.calcolaMACByte(Arrays.copyOfRange(bRisposta, 0, iLen - 2));
		if (iMACRicevuto != iMACCalcolato) {
    		cLog="ERROR CALCO MAC: Received: " + iMACRicevuto + " , Calculated: " + iMACCalcolato;
    		//#Debug
        	MyLogger.appendLog(cLog);
			errorMsg[0] = ERRORE_CRC;
			return false;
		}
		return true;
	}

	/**
	 * Rereads the settings, then every storno_type reaches stornoAdvancedPayment with the same
	 * arguments.
	 */
	public static int stornoext(int storno_type, long iTotale, String[] idPagamento, String[] bancomat,String[] merchant, String[] infos,String[] risultato) {
		leggiMonetica();
		if(storno_type==SATISPAY_EXT){
			return stornoAdvancedPayment(iTotale, idPagamento, bancomat, risultato,infos,storno_type);
		}else{
			return stornoAdvancedPayment(iTotale, idPagamento, bancomat, risultato,infos,storno_type);
		}
	}

	/**
	 * Reverses a payment with one SSA exchange and the same verify and decrypt steps as
	 * pagamentoAdvancedInternal, but has no QR step; errors carry the STORNO_SATIS type.
	 */
	public static int stornoAdvancedPayment(long iTotale, String[] idPagamento, String[] bancomat, String[] risultato,String[] infos,int pagamentoType) {
		byte[] bRisposta = new byte[SIZE_MSG];
		byte[] zMess = new byte[SIZE_MSG];
		String[] errorMsg = {null};
		String[] idPagamentoAdv = {""};

		String chiaveRRUPP_ECOMM = RUPP_ECOMM;
		String dati_globali = POS_SHOW_QRCODE;
		//#Debug
		MyLogger.appendLog("================================================================================================================================================");

		cLog="stornoAdvancedPayment: Richiesta operazione di "+ Funzioni.MapOperationType(pagamentoType);
		//#Debug
		MyLogger.appendLog(cLog);
		
		// The reversal type goes to BuildMessageDTP as text. The message type is fixed to
		// STORNO_PAY_ADVANCED and the original payment is named by bancomat[0] and idPagamento[0],
		// so both arrays must be non-empty.
		String tempIMO= Integer.toString(pagamentoType);
		String[] pagamento_PERSONE_riferimento = new String[1];// non utilizzato per satispay
		// Format order for SSA server
		int iLen = MessageBuilderPagamento.BuildMessageDTP(iTotale, MessageBuilderPagamento.STORNO_PAY_ADVANCED, bancomat[0], idPagamento[0],
				idPagamentoAdv, dati_globali, chiaveRRUPP_ECOMM, "ARG-!-NTSV.LIBR", zMess, tempIMO, infos, pagamento_PERSONE_riferimento);
		/************************************************************************************************/
		/* COMUNICAZIONE CON SERVER SSA ******/
		/***********************************************************************************************/
		// Send order to SSA
		cLog="stornoAdvancedPayment: Connecting with server " + IP_SSA + ":" + porta_SSA;
		//#Debug
		MyLogger.appendLog(cLog);

		int iRet = 0;
		// Same contract as in the payment path: 0 means no exchange, and any other value is the
		// reply length used for verification and decryption.
		iRet = SSACommunicationHandler.conn_send_rec_disc_SSA_Byte(IP_SSA, Integer.parseInt(porta_SSA), timeout, zMess, iLen, bRisposta, SIZE_MSG);
		/************************************************************************************************/
		/* VALIDAZIONE RISPOSTA ******/
		/***********************************************************************************************/
		if (iRet == 0){
			cLog="stornoAdvancedPayment: Unable to connect with server " + IP_SSA + ":" + porta_SSA;

			MyLogger.appendLog(cLog);
			MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", risultato, STORNO_SATIS);
			return FALSE;
		}
		cLog="pagamentoAdvancedInternal: Sending Message to Server";

		MyLogger.appendLog("pagamentoAdvancedInternal: Sending Message to Server");
		if (!VerifyMsgDTP(bRisposta, iRet, "ARG-!-NTSV.LIBR", errorMsg)) {
			MessageBuilderPagamento.compilaMsgErroreGemDan(errorMsg[0], risultato, STORNO_SATIS);
			return FALSE;
		}
		/************************************************************************************************/
		/* DECIFRAZIONE MESSAGGIO MEDIANTE CHIAVE RUPP_ECOMM ******/
		/***********************************************************************************************/
		String szMessaggio;
		try {
			szMessaggio = DES_TDES_Encryption_Decryption.DeCifraMsg("ARG-!-NTSV.LIBR", chiaveRRUPP_ECOMM, bRisposta, iRet);
		} catch (Exception e) {
			// The whole 8000-byte buffer is rendered into this log line, not only the iRet bytes
			// received.
			cLog="stornoAdvancedPayment: Unable to Decrypt Message: " + Arrays.toString(bRisposta);
			MyLogger.appendLog(cLog);
			MessageBuilderPagamento.compilaMsgErroreGemDan(MSG_RICEVUTO_NON_VALIDO, risultato, STORNO_SATIS);
			e.printStackTrace();
			return FALSE;
		}
		if (szMessaggio == null) {
			cLog="stornoAdvancedPayment: Unable to Decrypt Message: " + Arrays.toString(bRisposta);
			MyLogger.appendLog(cLog);
			MessageBuilderPagamento.compilaMsgErroreGemDan(MSG_RICEVUTO_NON_VALIDO, risultato, STORNO_SATIS);
			return FALSE;
		}
		cLog="stornoAdvancedPayment: Received msg (Plain Text): " + szMessaggio.length() + " chars";

		MyLogger.appendLog(cLog);
		MyLogger.appendLog("stornoAdvancedPayment: Parsing Message");
		String response = Funzioni.getFieldCSV(4, szMessaggio, ";");
		// No outcome check is made here: a refused reversal still returns TRUE, with the reply
		// text in risultato[0].
		risultato[0] = response;
		cLog="stornoAdvancedPayment: Message Returned is: " + risultato[0];
		//#Debug
		MyLogger.appendLog(cLog);
		return TRUE;
	}


	/******************************************************************************/
	/*	  Manage QrCode Operations
	 * 	  Communicate with Pos amount to be scanned via QrCode
	 * 	  and the returns value (OK/KO,Messagge)
	 *
	 *
	 * */
	/******************************************************************************/
	public static int ManageQrCodeTransaction(String response, long iTotale, String[] merchant,String[] risultato, String[] bancomat,  String[] infos,int pagamentoType) {
		// Prepares the QR text from the SSA reply and shows it on the POS, with an optional
		// handshake. It then asks Pagamento.PagamentoADVGetResult for the final outcome, shows
		// that outcome on the POS and disconnects. Returns TRUE only when the outcome was
		// obtained, leaving risultato[0] as filled by PagamentoADVGetResult.
		String[] temp = new String[1];
		String QRCodeData=null;
		MyLogger.appendLog("ManageQrCodeTransaction: Parsing Message");
		// The QR data is '|'-separated; for types up to 6 its fourth pipe field decides how dots
		// are treated.
		QRCodeData=Funzioni.getFieldCSV(4,response, "-");
		cLog="ManageQrCodeTransaction: Extracted QRCodeData= " + QRCodeData;
		MyLogger.appendLog(cLog);
		String strbase64 =  Funzioni.getFieldCSV(4,QRCodeData, "\\|");
		// Example for type 6 or lower: with a non-empty fourth pipe field every '.' becomes '-';
		// without one, data containing "http" keeps its dots, so a URL stays intact.
		if(pagamentoType<=6){
			//check for base64 code
			if(strbase64!=null && strbase64.length()>0) {

				if (strbase64 != null) {
					QRCodeData=QRCodeData.replace(".","-");
				}

			}else{
				if (!QRCodeData.contains("http")) {
					//no http contained: dots become dashes
					QRCodeData = QRCodeData.replace(".", "-");

				}
			}
			cLog="ManageQrCodeTransaction: Final QRCodeData= " + QRCodeData;
			MyLogger.appendLog(cLog);
		}else{
			cLog="ManageQrCodeTransaction: Received QRCodeData= " + QRCodeData;
			MyLogger.appendLog(cLog);
			cLog="ManageQrCodeTransaction: Getting Base64 QRCodeData";
			MyLogger.appendLog("ManageQrCodeTransaction: Getting Base64 QRCodeData");
			// For types above 6, pipe field 2 is Base64 text. It is decoded with Base64.DEFAULT
			// and the platform default charset and put back in place of the encoded text. Invalid
			// Base64 makes decode throw IllegalArgumentException, which is not caught here.
			strbase64=Funzioni.getFieldCSV(2,QRCodeData, "\\|");
			cLog="ManageQrCodeTransaction: QRCodeDatab64= "+strbase64;
			MyLogger.appendLog(cLog);

			String QRCodeDataPlane = new String(Base64.decode(strbase64, Base64.DEFAULT));
			cLog="ManageQrCodeTransaction: QRCodeDataPlane= "+QRCodeDataPlane;
			MyLogger.appendLog(cLog);

			QRCodeData=Funzioni.replaceString(QRCodeData, strbase64, QRCodeDataPlane);
			cLog="ManageQrCodeTransaction: Final QRCodeData= "+QRCodeData;
			MyLogger.appendLog(cLog);

		}
		// Field 3 of the reply is the payment id later used to ask for the final result.
		String IdPagamento=Funzioni.getFieldCSV(3,response, "-");
		cLog="ManageQrCodeTransaction: IdPagamento= " + IdPagamento;
		MyLogger.appendLog(cLog);
		String szMess =BuildShowQrCodeMessagePos(QRCodeData);
		// Two set-ups reach the POS at IP_pos: POS equal to INGENICOTELIUM connects on porta_BPE,
		// and TIPO_SCAMBIO_IMPORTO equal to ETHERNET connects on porta2. Anything else fails with
		// "pos non supportata" before any connection.
		if(ETHERNET_SCAMBIO_IMPORTO.equals(TIPO_SCAMBIO_IMPORTO) || INGENICOTELIUM.equals(POS)){
			if(INGENICOTELIUM.equals(POS)){

				cLog="ManageQrCodeTransaction: Connecting with pos Application AmoneyBPE " + IP_pos + ":" + porta_BPE;
				MyLogger.appendLog(cLog);
				if(!POSCommunicationHandler.connect(IP_pos,Integer.parseInt(porta_BPE),POS_CONNECT_TMO*1000)){
					MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", risultato, MessageBuilderPagamento.PAYMENT_SATIS);
					MyLogger.appendLog("ManageQrCodeTransaction: Connessione TCP NON stabilita");
					return FALSE;
				}
			}else{
				cLog="ManageQrCodeTransaction: Connecting with pos " + IP_pos + ":" + porta2;
				MyLogger.appendLog(cLog);
				if(!POSCommunicationHandler.connect(IP_pos,Integer.parseInt(porta2),POS_CONNECT_TMO*1000)){
					MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", risultato, MessageBuilderPagamento.PAYMENT_SATIS);
					MyLogger.appendLog("ManageQrCodeTransaction: Connessione TCP NON stabilita");
					return FALSE;
				}
			}
			// The QR frame must go through before anything else is sent; on failure the connection
			// is closed and INVIO_ETHERNET_KO becomes the error text.
			if(!POSCommunicationHandler.send_receive(szMess, temp, szMess.length(), timeout, 3, MessageBuilderPagamento.PAYMENT_SATIS)){
					MyLogger.appendLog("ManageQrCodeTransaction: Non è stato possibile inviare su ETHERNET il messaggio: " );
					MyLogger.appendLog(szMess);
					MessageBuilderPagamento.compilaMsgErroreGemDan(INVIO_ETHERNET_KO, risultato, MessageBuilderPagamento.PAYMENT_SATIS);
					POSCommunicationHandler.disconnect();
					return FALSE;
			}
		}else{
			MyLogger.appendLog("ManageQrCodeTransaction: pos type non supported");
			MyLogger.appendLog(szMess);
			MessageBuilderPagamento.compilaMsgErroreGemDan("pos non supportata", risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			return FALSE;
		}
		MyLogger.appendLog("ManageQrCodeTransaction: BPE_PROTOCOL_V2="+BPE_PROTOCOL_V2);
		// With BPE_PROTOCOL_V2 set to "1", a bare HANDSHAKE frame follows the QR frame on the same
		// connection, sent with the BPE_HANDSHAKE type.
		if(BPE_PROTOCOL_V2.equals("1")){
			MyLogger.appendLog("ManageQrCodeTransaction: Sending Handshake message to pos");
			szMess=creaMsgOperazioniIngenicoTeliumHandshake();
			if(!POSCommunicationHandler.send(szMess, temp, szMess.length(), timeout, BPE_HANDSHAKE)){
				MyLogger.appendLog("ManageQrCodeTransaction: Non è stato possibile inviare su RS232 il messaggio");
				MyLogger.appendLog(szMess);
				MessageBuilderPagamento.compilaMsgErroreGemDan(INVIO_ETHERNET_KO, risultato, MessageBuilderPagamento.PAYMENT_SATIS);
				POSCommunicationHandler.disconnect();
				return FALSE;
			}
		}
		int res=0;
		// The long result is cast to int and compared with FALSE, so any non-zero value takes the
		// success branch.
		res=(int)Pagamento.PagamentoADVGetResult(pagamentoType,iTotale,bancomat, infos, IdPagamento,risultato);
		String Esito=ERRORE_MESSAGGIO;
		String EsitoDesc=ERRORE_MESSAGGIO;
		if(res==FALSE){
			MyLogger.appendLog("ManageQrCodeTransaction: Not possible to get result of the payment from server");
			// After a failed lookup the result frame is built from "KO" and ERRORE_MESSAGGIO,
			// while the caller receives ERRORE_MESSAGGIO as the error text.
			Esito="KO";

			MessageBuilderPagamento.compilaMsgErroreGemDan(ERRORE_MESSAGGIO, risultato, MessageBuilderPagamento.PAYMENT_SATIS);
			POSCommunicationHandler.disconnect();
			res=FALSE;
		}else{
			// On success risultato[0] is read in the same '-' layout as the SSA reply: field 1 is
			// the outcome code and field 2 its description, both copied into the result frame.
			Esito= Funzioni.getFieldCSV(1,risultato[0], "-");
			cLog="ManageQrCodeTransaction: Esito is: " + Esito;

			EsitoDesc=Funzioni.getFieldCSV(2,risultato[0], "-");
			cLog="ManageQrCodeTransaction: EsitoDesc is: " + EsitoDesc;
			res=TRUE;
		}
		// the outcome is shown on the pos also when the result could not be read
		szMess = BuildShowQrCodeResultPos(Esito,EsitoDesc);

		if (ETHERNET_SCAMBIO_IMPORTO.equals(TIPO_SCAMBIO_IMPORTO) || INGENICOTELIUM.equals(POS)){
			// The return value of this send is ignored, so failing to show the outcome does not
			// change res.
			POSCommunicationHandler.send(szMess, temp, szMess.length(), timeout, MessageBuilderPagamento.PAYMENT_SATIS);
		}
		// Closes the connection for the paths that reach here; each earlier return after a
		// successful connect closes it itself.
		POSCommunicationHandler.disconnect();
		return res;

	}
	/******************************************************************************/
	/*	 Question and Return message format
	 * 	   02 Start - next byte														1
			   8 NUM SEQ send  - next byte											8
			   0BQ question type for pos												3
			   RRQR  url/qrcode														var
 	      03 End - next byte															1
 	      LRC																			1

			Total    14+ VAR
	 *
	 * */

	/******************************************************************************/
	public static String BuildShowQrCodeMessagePos(String RRQR) {
		// Frame layout: STX, the fixed sequence "99999999", type "0BQ", the QR text, ETX, then one
		// LRC char. Example: a 20-char RRQR gives a 34-char array with ETX at index 32. calcolaLRC
		// receives the array and 33, and its result fills the last slot.
		int i=0;
		char[] SP2 = new char[RRQR.length()+14];
		String seq="99999999"; //AGGIUNGERE TIMESTAMP
		SP2[i]=(char) 2;i++;
		char[] cchar=seq.toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		cchar="0BQ".toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		cchar=RRQR.toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		SP2[i++]=(char) 3;
		SP2[i]=MessageBuilderPagamento.calcolaLRC(SP2, i);

		return new String(SP2);
	}

	/******************************************************************************/
	/*	 Question and Return message format
	 * 	   02 Start - next byte														1
		   8 NUM SEQ send  - next byte											8
 		   0BE question type for pos												3
 		   len of "Esito|EsitoDesc" (3 digits)										3
 		   Esito|EsitoDesc															var
 	      03 End - next byte				    									1
 	      LRC																		1

			Total    17+ VAR
	 *
	 * */

	/******************************************************************************/
	public static String  BuildShowQrCodeResultPos(String Esito, String EsitoDesc) {
		// Same framing as the QR frame, plus a three-digit length of "Esito|EsitoDesc". Example:
		// "OK" and "Pagato" give "OK|Pagato", length field "009" and a 26-char frame. The text
		// must stay under 1000 chars, since the array has room for only three length digits.
		String tempstr=Esito+"|"+EsitoDesc;
		int i=0;
		char[] SP2 = new char[17 +tempstr.length()];
		String seq="99999999"; //AGGIUNGERE TIMESTAMP
		SP2[i]=(char) 2;i++;
		char[] cchar=seq.toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		cchar="0BE".toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		cchar=String.format("%03d",tempstr.length()).toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}
		cchar=tempstr.toCharArray();
		for (int idx=0;idx<cchar.length;idx++){
			SP2[i++]=cchar[idx];
		}

		SP2[i++]=(char) 3;
		SP2[i]=MessageBuilderPagamento.calcolaLRC(SP2, i);

		return new String(SP2);
	}

	//HANDSHAKE: <STX>HANDSHAKE<ETX>
	public static String creaMsgOperazioniIngenicoTeliumHandshake() {
		// Builds an 11-char frame: STX, the nine chars of "HANDSHAKE", then ETX. Unlike the two
		// show frames it has no sequence number and no LRC, and the array size must equal titVar's
		// length plus 2.
		String titVar = "HANDSHAKE"; 
		int idx = 0;
		/************************************************************************************************/
		/* Creo blocco dati per SP2 */
		/***********************************************************************************************/
		char SP2[] = new char[11];
		SP2[idx++] = 2;
		char[] cchar = titVar.toCharArray();
		for (char element : cchar) {
			SP2[idx++] = element;
		}
		SP2[idx++] = 3;
		return new String(SP2);
	}
}

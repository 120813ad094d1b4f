/*
 * Builds the framed messages this payment app sends to a card terminal library and to a remote
 * merchant server, and checks their checksums. Settings come from two INI files under external
 * storage and are read into static fields when the class is first used. Terminal frames are char
 * arrays that start with STX (2), end with ETX (3) and carry an XOR check char from calcolaLRC.
 * Server requests are semicolon-separated text encrypted with DES or Triple DES, placed after the
 * merchant-server id and a hex length, and followed by a decimal checksum modulo 97.
 * compilaMsgErroreGemDan writes the KO reply into the caller's array, while BuildMessageADV and
 * BuildMessageDTP fill a caller's byte buffer and return its used length.
 */
package com.cyrarix.pagamento;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class MessageBuilderPagamento {
	/**
	 * Written only by BuildMessageDTP, which stores its latest log text here; nothing in this
	 * class reads it back.
	 */
	static String cLog;
	/**
	 * Operation codes, compared with == in the if/else chains of buildMessage and
	 * compilaMsgErroreGemDan, so when two codes hold the same value the earlier branch handles it.
	 */
	static int PAGAMENTO = 1;
	static int IMPORTO = 2;
	static int CHIUSURA = 3;
	static int TOTALI = 4;
	static int STORNO = 5;
	static int CHIUSURA_SCONTRINO = 6;
	static int PAYMENT_BPE = 7;
	static int STORNO_BPE = 8;
	static int BALANCE_BPE = 9;
	static int RISTAMPA_SCONTRINO_BPE = 10;
	static int CHIUSURA_BPE = 11;
	static int TOTALI_BPE = 12;
	static int OPEN_TICKET_BC = 13;
	static int CLOSE_TICKET_BC = 14;
	static int RIALLINEAMENTO_DBP = 15;
	static int RIALLINEAMENTO_DBP_V2 = 16;
	static int DEMATERIALIZZAZIONE_BP = 16;
	static int REVERSETRANSACTION_DBP = 17;
	static int COMMITTRANSACTION_DBP = 18;
	/**
	 * Negative, so it cannot match any of the positive operation codes above.
	 */
	static int PAYMENT_SATIS = -5;
	/**
	 * Each of these fields is read once, when the class is initialised. If the file or key is
	 * missing, readINIFile returns null, and a later equals or toCharArray on that field then
	 * throws NullPointerException.
	 */
	private static String ABIL_SCON_DETT = readINIFile("ABIL_SCON_DETT", "/storage/emulated/0/EPP2/MONETICA.INI");
	private static String abil_chius_scon=readINIFile("ABIL_CHIUS_SCON", "/storage/emulated/0/EPP2/MONETICA.INI");
	private static String tmo_att_chius_scon=readINIFile("TMO_ATT_CHIUS_SCON", "/storage/emulated/0/EPP2/MONETICA.INI");
	/**
	 * Holds the working key in encrypted form; every encrypting or decrypting method first
	 * decrypts it with one of the fixed keys below.
	 */
	private static String key = readINIFile("Key", "/storage/emulated/0/EPP2/GiftCardConfig.INI");

	private static String IPGCS = readINIFile("IPGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
	private static String PortGCS = readINIFile("PortGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
	private static String MERCHANTSERVERGCS = readINIFile("MERCHANTSERVERGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
	private static String RUPPGCS = readINIFile("RUPPGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
	/**
	 * Only "DES" and "TDES" select a cipher; any other value gives an empty or one-space
	 * ciphertext in the server builders.
	 */
	private static String ENCRYPTION_ALGO = readINIFile("ENCRYPTION_ALGO", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
	/**
	 * Fixed keys, used only to decrypt key. For Triple DES the key is built as TDES1 + TDES2 +
	 * TDES1.
	 */
	private static String fixkeyDES = "FIXKEY_DES_PLACEHOLDER";
	private static String fixkeyTDES1 = "FIXKEY_TDES1_PLACEHOLDER";
	private static String fixkeyTDES2 = "FIXKEY_TDES2_PLACEHOLDER";
	/**
	 * PayType values that make BuildMessageADV and BuildMessageDTP send the reversal (ADS or SAS)
	 * or get-result (GSA) command.
	 */
	public static int STORNO_PAY_ADVANCED = -333;
	public static int PAGAMENTO_ADV_GET_RESULT = -6;
	/**
	 * Public and mutable; BuildMessageADV and BuildMessageDTP send its current value as the %d
	 * field after the payment description.
	 */
	public static int tmo_dtp=0;
	/**
	 * Returned by the byte-buffer builders on failure. A successful build returns i+2, and i is
	 * never 0 on that path.
	 */
	public static int FALSE = 0;
	/**
	 * Parsed with Integer.parseInt only inside the KO branches for PAYMENT_SATIS and
	 * RIALLINEAMENTO_DBP_V2 of compilaMsgErroreGemDan.
	 */
	private static String POS_SHOW_QRCODE = readINIFile("POS_SHOW_QRCODE", "/storage/emulated/0/EPP2/MONETICA.INI");
	private static String RUPP_ECOMM = readINIFile("RUPP_ECOMM", "/storage/emulated/0/EPP2/MONETICA.INI");

	/**
	 * PayType codes for BuildMessageDTP and BuildMessageADV. They use a separate numbering:
	 * SATISPAY_QRCODE and TOTALI are both 4, so a value means something only to the method it is
	 * passed to.
	 */
	public static int SATISPAY_QRCODE=4;
	public static int PAGAMENTODTP_ECOM=0;
	public static int PAGAMENTO_STATO_DTP=1;
	public static int PAGAMENTO_SATISPAY=2;
	public static int JIFFY_EXT=1;
	public static int SATISPAY_EXT=2;
	public static int BITCOIN_EXT=3;
	public static int CONAD_MOBILE_WALLET=5;
	public static int TINABA=6;
	public static int ALIPAY = 7;
	public static int WECHAT = 8;
	public static int POSTE_PAY = 9;
	public static int FIERA_PAY = 10;
	/**
	 * Counters that start at 1. Only progressive_number_BPE is advanced, once for each TOTALI_BPE
	 * or CHIUSURA_BPE message that buildMessage builds.
	 */
	private static int progressive_number_BC=1;
	private static int progressive_number_BPE=1;


	/**
	 * Returns the message for tipoOperazione as a String. A code with no branch leaves the initial
	 * one-char array, so the result is a single NUL char. importo is used only by IMPORTO,
	 * PAYMENT_BPE and STORNO_BPE, and arguments[0] only by the two BPE payload frames. The checked
	 * exceptions come only from the encryption in the TOTALI_BPE/CHIUSURA_BPE branch.
	 */
	static String buildMessage(int tipoOperazione, long importo, String[] arguments) throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		char message[] = new char[1];
		int i;

		/*
		 * costruisco il messaggio di pagamento da inviare a libreria bancaria
		 * leggendo i parametri "abil_chius_sco_dett, abil_chius_scon e tmo_att_chius_scon dal file di monetica
		 */
		if (tipoOperazione == PAGAMENTO) {
			// 22-char frame: STX, eight '0', '0', 'P', five '0', "2000", ETX, then the LRC.
			message = new char[22];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '0';		//TNR
			}
			message[9] = '0';				//CAS
			message[10] = 'P';				//Tipo operazione
			for (i=11; i<16; i++) {
				message[i] = '0';
			}
			message[16] = '2';
			message[17] = '0';
			message[18] = '0';
			message[19] = '0';
			message[20] = 3;		//etx
			// Passing 21 as the length makes the LRC cover index 0 (STX) through index 20 (ETX),
			// which is every char before the LRC slot. The same rule holds for each terminal frame
			// below.
			message[21] = calcolaLRC(message,21);

		}

		else if (tipoOperazione == IMPORTO) {
			// 57-char amount frame. The amount is left-padded with zeros to 8 digits, so 1250
			// becomes "00001250" at indices 11-18. A 9-digit amount such as 123456789 keeps only
			// its first eight chars, "12345678".
			message = new char[57];
			String stringImp;
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '0';		//TNR
			}
			message[9] = '0';					//CAS
			message[10] = 'I';					//Tipo operazione
			stringImp = String.valueOf(importo);
			while(stringImp.length() < 8){
				stringImp = "0" + stringImp;
			}
			for (i=11; i<19; i++) {
				message[i] = stringImp.toCharArray()[i-11];
			}
			message[19] = '1';					//RRF = 1
			for (i=20; i<29; i++) {
				message[i] = '0';
			}
			// When closing is disabled, the two TMO chars are "00". Otherwise they are the first
			// two chars of tmo_att_chius_scon, which must then hold at least two chars or
			// toCharArray()[1] throws.
			if (abil_chius_scon.equals("0")){
				message[29] = '0';
				message[30] = '0';
			}
			else{
				message[29] = tmo_att_chius_scon.toCharArray()[0];		//TMO
				message[30] = tmo_att_chius_scon.toCharArray()[1];		//TMO
			}
			for (i=31; i<55; i++) {
				message[i] = '0';			//ID operazione + codice terminale
			}
			message[55] = 3;		//etx
			message[56] = calcolaLRC(message,56);
		}

		else if (tipoOperazione == CHIUSURA_SCONTRINO) {
			// 15-char receipt-close frame with type 'R' and two '0' fields.
			message = new char[15];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '0';		//TNR
			}
			message[9] = '0';					//CAS
			message[10] = 'R';					//Tipo operazione
			message[11] = '0';
			message[12] = '0';
			message[13] = 3;					//etx
			message[14] = calcolaLRC(message,14);

		}

		else if (tipoOperazione == CHIUSURA) {
			// CHIUSURA and TOTALI fill the TNR field with '9' and put the first char of
			// ABIL_SCON_DETT at index 9. An empty ABIL_SCON_DETT throws
			// ArrayIndexOutOfBoundsException here.
			message = new char[13];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';			//TNR
			}
			message[9] = ABIL_SCON_DETT.toCharArray()[0];			//indirizzamento
			message[10] = 'C';											//Tipo operazione
			message[11] = 3;				//etx
			message[12] = calcolaLRC(message,12);

		}

		else if (tipoOperazione == TOTALI) {
			message = new char[13];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';			//TNR
			}
			message[9] = ABIL_SCON_DETT.toCharArray()[0];			//indirizzamento
			message[10] = 'T';										//Tipo operazione
			message[11] = 3;				//etx
			message[12] = calcolaLRC(message,12);

		}

		else if (tipoOperazione == STORNO) {
			// Reversal frame: same 13-char shape as CHIUSURA, but with a fixed '0' at index 9 and
			// type 'S'.
			message = new char[13];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';			//TNR
			}
			message[9] = '0';					//CAS
			message[10] = 'S';					//Tipo operazione
			message[11] = 3;			//etx
			message[12] = calcolaLRC(message,12);
		}

		else if (tipoOperazione == PAYMENT_BPE) {
			// Frame size is 26 + n for a payload of n chars. The layout is STX, eight '9', '0',
			// "BP", the 8-digit amount at 12-19, the 4-digit decimal payload length at 20-23, the
			// payload from 24, ETX at 24+n and LRC at 25+n. For a 12-char payload the length field
			// is "0012" and the array has 38 chars.
			message = new char[26 + arguments[0].length()];
			String msg, stringImp, xLen;
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';		//indirizzamento
			}
			message[9] = '0';					//TNR
			message[10] = 'B';	//Tipo operazione
			message[11] = 'P';
			stringImp = String.valueOf(importo);
			while(stringImp.length() < 8){
				stringImp = "0" + stringImp;
			}
			//importo
			for (i=0; i<8; i++) {
				message[i+12] = stringImp.toCharArray()[i];
			}
			// The length is decimal, not hex. A payload of 10000 or more chars gives five digits,
			// and only the first four are copied.
			xLen = String.valueOf(arguments[0].length());
			while(xLen.length() < 4){
				xLen = "0" + xLen;
			}
			//extra message length
			for (i=0; i<4; i++) {
				message[i+20] = xLen.toCharArray()[i];
			}

			msg = arguments[0];
			for (i=0; i<msg.length(); i++) {
				message[i+24] = msg.toCharArray()[i];
			}

			//etx
			message[24+msg.length()] = 3;
			//lrc
			message[25+msg.length()] = calcolaLRC(message,25+msg.length());
		}

		else if (tipoOperazione == STORNO_BPE) {
			// Same layout as PAYMENT_BPE, with "BS" as the type pair.
			message = new char[26 + arguments[0].length()];
			String msg, stringImp, extraLen;

			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';		//indirizzamento
			}
			message[9] = '0';				//TNR
			message[10] = 'B';				//Tipo operazione
			message[11] = 'S';
			stringImp = String.valueOf(importo);
			while(stringImp.length() < 8){
				stringImp = "0" + stringImp;
			}
			//importo
			for (i=0; i<8; i++) {
				message[i+12] = stringImp.toCharArray()[i];
			}
			extraLen = String.valueOf(arguments[0].length());
			while(extraLen.length() < 4){
				extraLen = "0" + extraLen;
			}

			//extra message length
			for (i=0; i<4; i++) {
				message[i+20] = extraLen.toCharArray()[i];
			}

			msg = arguments[0];
			for (i=0; i<msg.length(); i++) {
				message[i+24] = msg.toCharArray()[i];
			}
			//etx
			message[24+msg.length()] = 3;
			//lrc
			message[25+msg.length()] = calcolaLRC(message,25+msg.length());
		}

		else if (tipoOperazione == BALANCE_BPE) {
			// 22-char balance frame whose amount field is always eight '0'.
			message = new char[22];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';			//TNR
			}
			message[9] = '0';					//CAS
			message[10] = 'B';					//Tipo operazione
			message[11] = 'B';
			for (i=0; i<8; i++) {
				message[i+12] = '0';		//importo
			}
			message[20] = 3;				//etx
			message[21] = calcolaLRC(message,21);
		}

		else if (tipoOperazione == RISTAMPA_SCONTRINO_BPE) {
			// Same shape as BALANCE_BPE, with 'R' as the second type char.
			message = new char[22];
			message[0] = 2;					//stx
			for (i=1; i<9; i++) {
				message[i] = '9';			//TNR
			}
			message[9] = '0';					//CAS
			message[10] = 'B';					//Tipo operazione
			message[11] = 'R';
			for (i=0; i<8; i++) {
				message[i+12] = '0';		//importo
			}
			message[20] = 3;				//etx
			message[21] = calcolaLRC(message,21);
		}

		else if (tipoOperazione == TOTALI_BPE || tipoOperazione == CHIUSURA_BPE) {
			// Builds the plaintext "RUPPGCS;CHI;<n>;XXXXXXXXXXXXX|SMARTCARD_BPOS;;;yyyy-MM-dd
			// HH:mm:ss;", using "TOT" for TOTALI_BPE. It is then encrypted and wrapped in the same
			// server framing as buildMessageBP, not in an STX/ETX frame.
			String plaintext = RUPPGCS + ";";
			String strLenTotQuote;
			if(tipoOperazione == CHIUSURA_BPE)
				plaintext += "CHI;";
			else if(tipoOperazione == TOTALI_BPE)
				plaintext += "TOT;";
			plaintext += String.valueOf(progressive_number_BPE) + ";";
			// The counter is incremented after it is read, so the first message carries 1 and the
			// next carries 2. The count lasts only as long as the loaded class.
			progressive_number_BPE++;
			plaintext += "XXXXXXXXXXXXX|" + "SMARTCARD_BPOS;";
			plaintext += ";";
			plaintext += ";";
			plaintext += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()) + ";";
			// With any ENCRYPTION_ALGO other than DES or TDES, the ciphertext stays empty and the
			// length field becomes "0004".
			String ciphertext = "";
			if(ENCRYPTION_ALGO.equals("DES")) {
				// For DES, the decrypted key is a hex string; it is turned into bytes and then
				// into a String to serve as the key. The TDES branch passes the decrypted key on
				// without hex decoding.
				String keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyDES, "DES/ECB/NoPadding");
				ciphertext = DES_TDES_Encryption_Decryption.encryptMessage(plaintext, new String(DES_TDES_Encryption_Decryption.hexStringToByteArray(keyClear)), "DES/ECB/PKCS5Padding");
			} else if(ENCRYPTION_ALGO.equals("TDES")) {
				String keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyTDES1 + fixkeyTDES2 + fixkeyTDES1, "DESede/ECB/NoPadding");
				ciphertext = DES_TDES_Encryption_Decryption.encryptMessage(plaintext, keyClear, "DESede/ECB/PKCS5Padding");
			}
			// The length field is the ciphertext length plus 4, in hex, cut to the last four
			// digits of decToHex's eight. For example, 44 chars give 48, then "00000030", then
			// "0030". Lengths of 0x10000 or more lose their high digits.
			strLenTotQuote = decToHex(ciphertext.length() + 4);
			while (strLenTotQuote.length() > 4){
				strLenTotQuote = strLenTotQuote.substring(1);
			}
			while(strLenTotQuote.length() < 4){
				strLenTotQuote = "0" + strLenTotQuote;
			}

			// The final layout is MERCHANTSERVERGCS;LLLL;ciphertext; followed by the checksum. The
			// checksum covers every char before it, including the last ';'.
			plaintext = MERCHANTSERVERGCS + ";" + strLenTotQuote + ";" + ciphertext + ";";
			int mac = calcolaMAC(plaintext.toCharArray(),plaintext.length());
			// calcolaMAC returns 0..96, so padding to two digits always gives exactly two. For
			// example, 7 becomes "07".
			String macStringa = String.valueOf(mac);
			while(macStringa.length() < 2){
				macStringa = "0" + macStringa;
			}
			plaintext += macStringa;
			message = plaintext.toCharArray();
		}
		MyLogger.appendLog("build message return: " + new String(message));
		return new String(message);
	}

	/**
	 * Builds an encrypted voucher request for the merchant server. The plaintext fields, in order,
	 * are rupp, operation, total, description, type, barcode, the yyyy-MM-dd HH:mm:ss timestamp
	 * and additional data, each followed by ';'. The framing after encryption matches the
	 * TOTALI_BPE branch of buildMessage.
	 */
	static String buildMessageBP(String operationBP, long totalBP, String typeBP, String barcodeBP, String descriptionBP, String additionalDataBP, String rupp) throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		String plaintext, ciphertext;
		String strLenTotQuote;
		// For VAL and REV, two more INI values are read on each call and appended to the
		// description after "|BUONOPASTO_GLOBAL|".
		if ((operationBP.equals("VAL")) || (operationBP.equals("REV"))) {
			descriptionBP +="|BUONOPASTO_GLOBAL|" + readINIFile("ARGENTEA_BUONO", "/storage/emulated/0/EPP2/GiftCardConfig.INI") + "|" + readINIFile("BUONO_SERVICE", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
		}

		// An empty rupp falls back to RUPPGCS from the config file. A null rupp throws here.
		if (rupp.equals(""))
			plaintext = RUPPGCS + ";";
		else
			plaintext = rupp + ";";
		plaintext += operationBP + ";";
		plaintext += String.valueOf(totalBP) + ";";
		plaintext += descriptionBP + ";";
		plaintext += typeBP + ";";
		plaintext += barcodeBP + ";";
		plaintext += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()) + ";";
		plaintext += additionalDataBP + ";";

		// The unencrypted request is written to the Android debug log under the tag "plaintext".
		Log.d("plaintext",plaintext);

		if(ENCRYPTION_ALGO.equals("DES")) {
			String keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyDES, "DES/ECB/NoPadding");
			ciphertext = DES_TDES_Encryption_Decryption.encryptMessage(plaintext, new String(DES_TDES_Encryption_Decryption.hexStringToByteArray(keyClear)), "DES/ECB/PKCS5Padding");
		} else if(ENCRYPTION_ALGO.equals("TDES")) {
			String keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyTDES1 + fixkeyTDES2 + fixkeyTDES1, "DESede/ECB/NoPadding");
			ciphertext = DES_TDES_Encryption_Decryption.encryptMessage(plaintext, keyClear, "DESede/ECB/PKCS5Padding");
		} else ciphertext = " ";

		strLenTotQuote = decToHex(ciphertext.length() + 4);
		while (strLenTotQuote.length() > 4){
			strLenTotQuote = strLenTotQuote.substring(1);
		}
		while(strLenTotQuote.length() < 4){
			strLenTotQuote = "0" + strLenTotQuote;
		}
		plaintext = MERCHANTSERVERGCS + ";" + strLenTotQuote + ";" + ciphertext + ";";

		int mac = calcolaMAC(plaintext.toCharArray(),plaintext.length());
		String macStringa = String.valueOf(mac);
		while(macStringa.length() < 2){
			macStringa = "0" + macStringa;
		}
		plaintext += macStringa;

		return plaintext;
	}


	/**
	 * Decrypts a server reply with the same key handling as buildMessageBP. It returns null when
	 * the decryption helper returns null, and otherwise returns every field except the first, each
	 * followed by ';'. For example, "RUPP;VAL;OK;" gives "VAL;OK;".
	 */
	static String parseMessageBP(String ciphertext) throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		String keyClear, plaintext;
		if(ENCRYPTION_ALGO.equals("DES")) {
			keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyDES, "DES/ECB/NoPadding");
			plaintext = DES_TDES_Encryption_Decryption.decryptMessageBP(ciphertext, new String(DES_TDES_Encryption_Decryption.hexStringToByteArray(keyClear)), "DES/ECB/PKCS5Padding");
		} else if(ENCRYPTION_ALGO.equals("TDES")) {
			keyClear = DES_TDES_Encryption_Decryption.decryptMessage(key, fixkeyTDES1 + fixkeyTDES2 + fixkeyTDES1, "DESede/ECB/NoPadding");
			plaintext = DES_TDES_Encryption_Decryption.decryptMessageBP(ciphertext, keyClear, "DESede/ECB/PKCS5Padding");
		}else plaintext="";
		if (plaintext == null)
			return null;
		Log.d("plaintext",plaintext);

		// split drops trailing empty fields, so "A;B;;" gives "B;". An unknown algorithm gives "",
		// which splits to one token and returns "".
		String[] tokens = plaintext.split(";");
		String result = "";
		for(int i=1; i<tokens.length; i++)
			result += tokens[i] + ";";
		return result;
	}


	/*------------------------------------------------------------------------------------------------------------
	 * Prototipo: static int compilaMsgErroreGemDan(String messaggioErrore, String[] parametriTransazione, int tipoOperazione);
	 * 
	 * Parametri passati:
	 * 	messaggioErrore = il messaggio di errore proveniente dalla periferica
	 * 	parametriTransazione = in [0] riceve il messaggio da restituire alla libreria
	 * 	tipoOperazione = identificativo dell'operazione (PAGAMENTO, IMPORTO, ...)
	 * 
	 * Output: 1 => successo
	--------------------------------------------------------------------------------------------------------------*/
	static int compilaMsgErroreGemDan(String messaggioErrore, String[] parametriTransazione, int tipoOperazione){	
		// Writes the reply text to parametriTransazione[0] and always returns 1. PAGAMENTO,
		// IMPORTO and STORNO give "00000000;;;KO;E01;;\nTRANSAZIONE NON ESEGUITA\n\nE01" for the
		// error "E01". An unmatched code stores "". parametriTransazione must have at least one
		// slot.
		String temp="";
		String tmpS;
		//creo il messaggio da inviare alla libreria di pagamento in base al tipo di operazione

		tmpS = ""+messaggioErrore;

		if (tipoOperazione == PAGAMENTO){
			Log.e("ERR", "Errore nell'operazione PAGAMENTO");
			temp="00000000;";
			temp+=";;";
			temp+="KO;";
			temp+=messaggioErrore;
			temp+=";;";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione PAGAMENTO: " + messaggioErrore);
		}

		else if (tipoOperazione == IMPORTO){
			Log.e("ERR", "Errore nell'operazione PAGAMENTO");
			temp="00000000;";
			temp+=";;";
			temp+="KO;";
			temp+=tmpS;
			temp+=";;";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione IMPORTO: " + messaggioErrore);
		}

		else if (tipoOperazione == TOTALI){
			Log.e("ERR", "Errore nell'operazione TOTALI");
			// TOTALI and CHIUSURA add a leading "01;" and leave the error out of the KO field:
			// "01;00000000;;;;KO;;;" followed by the banner and the error.
			temp="01;";
			temp+="00000000;";
			temp+=";;";
			temp+=";";
			temp+="KO;";
			temp+=";;";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione TOTALI: " + messaggioErrore);
		}

		else if (tipoOperazione == CHIUSURA){
			Log.e("ERR", "Errore nell'operazione CHIUSURA");
			temp="01;";
			temp+="00000000;";
			temp+=";;";
			temp+=";";
			temp+="KO;";
			temp+=";;";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione CHIUSURA: " + messaggioErrore);
		}

		else if (tipoOperazione == STORNO){
			Log.e("ERR", "Errore nell'operazione STORNO");
			temp="00000000;";
			temp+=";;";
			temp+="KO;";
			temp+=tmpS;
			temp+=";;";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione STORNO: " + messaggioErrore);
		}

		else if (tipoOperazione == PAYMENT_BPE){
			Log.e("ERR", "Errore nell'operazione PAYMENT BPE");
			// The BPE codes all give "KO;TRANSACTION NOT SUCCESSFUL;<error>;;;;;", with four empty
			// fields after the error.
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione PAYMENT_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == STORNO_BPE){
			Log.e("ERR", "Errore nell'operazione STORNO BPE");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione STORNO_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == BALANCE_BPE){
			Log.e("ERR", "Errore nell'operazione BALANCE BPE");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione BALANCE_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == RISTAMPA_SCONTRINO_BPE){
			Log.e("ERR", "Errore nell'operazione RISTAMPA SCONTRINO BPE");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione RISTAMPA_SCONTRINO_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == TOTALI_BPE){
			Log.e("ERR", "Errore nell'operazione TOTALI BPE");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione TOTALI_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == CHIUSURA_BPE){
			Log.e("ERR", "Errore nell'operazione CHIUSURA BPE");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			temp+=";";
			temp+=";";
			temp+=";";
			temp+=";";
			MyLogger.appendLog("errore nell'operazione CHIUSURA_BPE: " + messaggioErrore);
		}

		else if (tipoOperazione == OPEN_TICKET_BC){
			Log.e("ERR", "Errore nell'operazione OPEN TICKET BC");
			// The ticket and DBP codes give the shorter "KO;TRANSACTION NOT SUCCESSFUL;<error>;"
			// with no trailing fields.
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione OPEN TICKET BC: " + messaggioErrore);
		}

		else if (tipoOperazione == CLOSE_TICKET_BC){
			Log.e("ERR", "Errore nell'operazione CLOSE TICKET BC");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione CLOSE TICKET BC: " + messaggioErrore);
		}

		else if (tipoOperazione == DEMATERIALIZZAZIONE_BP){
			Log.e("ERR", "Errore nell'operazione DEMATERIALIZZAZIONE BP");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione DEMATERIALIZZAZIONE BP: " + messaggioErrore);
		}

		else if (tipoOperazione == REVERSETRANSACTION_DBP){
			Log.e("ERR", "Errore nell'operazione REVERSE TRANSACTION DBP");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione REVERSE TRANSACTION DBP: " + messaggioErrore);
		}

		else if (tipoOperazione == COMMITTRANSACTION_DBP){
			Log.e("ERR", "Errore nell'operazione COMMIT TRANSACTION DBP");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione COMMIT TRANSACTION DBP: " + messaggioErrore);
		}

		else if (tipoOperazione == RIALLINEAMENTO_DBP){
			Log.e("ERR", "Errore nell'operazione RIALLINEAMENTO DBP");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione RIALLINEAMENTO DBP: " + messaggioErrore);
		}

		else if (tipoOperazione == RIALLINEAMENTO_DBP_V2){
			Log.e("ERR", "Errore nell'operazione RIALLINEAMENTO DBP V.2");
			temp="KO;";
			temp+="TRANSACTION NOT SUCCESSFUL" +";"+messaggioErrore+";";
			MyLogger.appendLog("errore nell'operazione RIALLINEAMENTO DBP V.2: " + messaggioErrore);
		}

		else if (tipoOperazione == RIALLINEAMENTO_DBP_V2) {
			Log.e("ERR", "Errore nell'operazione OPERAZIONE SATIS");

			temp="KO-" + messaggioErrore;
			if (ADV.GLOBAL_ADVANCED_PAYMENT_TYPE == SATISPAY_QRCODE  && Integer.parseInt(POS_SHOW_QRCODE) == 0)
				temp+="-----";
			else
				temp+="----";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
			MyLogger.appendLog("errore nell'operazione OPERAZIONE SATIS: " + messaggioErrore);

		}

        else if (tipoOperazione == PAYMENT_SATIS){
            MyLogger.appendLog("Errore nell'operazione OPERAZIONE SATIS");
			temp="KO-" + messaggioErrore;
			if (ADV.GLOBAL_ADVANCED_PAYMENT_TYPE == SATISPAY_QRCODE  && Integer.parseInt(POS_SHOW_QRCODE) == 0)
				temp+="-----";
			else
				temp+="----";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;

		}

		else if (tipoOperazione == ADV.STORNO_SATIS){
			MyLogger.appendLog("Errore nell'operazione OPERAZIONE SATIS");
			temp="KO-" + messaggioErrore + "----";
			temp+="\n"+"TRANSAZIONE NON ESEGUITA\n"+"\n";
			temp+=messaggioErrore;
		}
		Log.e("ERR", "compilaMsgErroreGemDan: Messaggio restituito alla libreria: ");
		Log.e("ERR",temp);
		MyLogger.appendLog("compilaMsgErroreGemDan return: " + new String(temp));
		// The caller reads the result from slot 0; the return value carries no error information.
		parametriTransazione[0] = new String(temp);
		return 1;
	}

	/*------------------------------------------------------------------------------------------------------------
	 * Prototipo: char calcolaLRC (char buffer[], int len);
	 * Input:
	 * 	buffer = array di caratteri da cui calcolare l'LRC
	 * 	len = lunghezza del buffer
	 * Output: il valore dell' LRC contenuto nel buffer
	--------------------------------------------------------------------------------------------------------------*/
	static char calcolaLRC(char buffer[], int len)
	{
		// Starts from 127 (0x7F) and XORs in the first len chars. For {2, '0'}: 127^2 = 125, then
		// 125^48 = 77 ('M'). Callers pass the index of the LRC slot, so STX through ETX are
		// covered.
		char lrc;
		char tempLRC=127;
		int i;

		for (i=0; i<len; i++) {
			tempLRC = (char ) (tempLRC^buffer[i]);
		}
		lrc=tempLRC;
		MyLogger.appendLog("LRC: " + lrc);
		return lrc;
	}
	/*------------------------------------------------------------------------------------------------------------
	 * Prototipo: int calcolaMAC (char buffer[], int len);
	 * Input:
	 * 	buffer = array di caratteri da cui calcolare il MAC
	 * 	len = lunghezza del buffer
	 * Output: il valore dell' MAC contenuto nel buffer
	--------------------------------------------------------------------------------------------------------------*/
	static int calcolaMAC(char buffer[], int len)
	{
		// Adds the low byte of each of the first len chars, keeps the low 16 bits of the sum, then
		// takes the remainder by 97, giving 0..96. For "AB": 65+66 = 131, and 131 % 97 = 34. A
		// char above 255 adds only its low 8 bits.
		long sum = 0;
		for (int i=0; i<len; i++) {
			sum+=buffer[i] & 0xff;
		}
		int mac = (int) (0xffff&sum)%97;
		MyLogger.appendLog("MAC: " + String.valueOf(mac));
		return mac;
	}

	/**
	 * Always returns eight uppercase hex digits, from the lowest nibble up. 48 gives "00000030",
	 * and a negative input gives its two's-complement form, so -1 gives "FFFFFFFF".
	 */
	public static String decToHex(int dec){
		final int sizeOfIntInHalfBytes = 8;
		final int numberOfBitsInAHalfByte = 4;
		final int halfByte = 0x0F;
		final char[] hexDigits = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};

		StringBuilder hexBuilder = new StringBuilder(sizeOfIntInHalfBytes);
		hexBuilder.setLength(sizeOfIntInHalfBytes);
		for (int i = sizeOfIntInHalfBytes - 1; i >= 0; --i)
		{
			int j = dec & halfByte;
			hexBuilder.setCharAt(i, hexDigits[j]);
			dec >>= numberOfBitsInAHalfByte;
		}
		return hexBuilder.toString();
	}

	public static int calcolaMac(String myString){
		// Same sum-modulo-97 as calcolaMAC, but over the bytes of the platform default charset.
		// Text with non-ASCII chars can therefore give a different value from calcolaMAC.
		byte[] messaggio = myString.getBytes();
		long sum = 0;
		for (int i=0; i<messaggio.length; i++) {
			sum+=messaggio[i] & 0xff;
		}

		int mac = (int) (0xffff&sum)%97;
		MyLogger.appendLog("MAC: " + String.valueOf(mac));
		return mac;
	}

	public static int calcolaMACByte(byte[] buffer){

		// Sums every byte of buffer, not just a prefix. When called on a message buffer, bytes
		// past the message also count.
		long sum = 0;
		for (int i=0; i<buffer.length; i++) {
			sum+=buffer[i] & 0xff;
		}

		int mac = (int) (0xffff&sum)%97;
		MyLogger.appendLog("MAC: " + String.valueOf(mac));
		return mac;
	}

	static boolean verifyMAC(String myString, int macRicevuto){
		// Recomputes the checksum with calcolaMAC over the whole string, so myString must not
		// include the received checksum digits.
		int mac = calcolaMAC(myString.toCharArray(),myString.length());
		MyLogger.appendLog("verify MAC return: " + String.valueOf(mac == macRicevuto));
		return mac == macRicevuto;
	}

	/**
	 * Builds a semicolon-separated outcome record from a receipt's printed text and appends an
	 * unpadded checksum. Field 2 is first written as "****" and later replaced with the four-digit
	 * total length. Date, time and authorisation code are cut from fixed-width text after labels
	 * in receipt. When a label is absent, the date falls back to the device clock and the
	 * authorisation code to "".
	 */
	static String buildMessageSSA(long totale, int tipoPagamento, String esito, String tipoPagamentoSSA, String autorizzazione, String rupp, String receipt, String descrizioneTransazione, String pan) {
		String temp = "";
		String xDate="",messaggioSSA="";
		String datetime;
		int mac, i;
		String tipoOperazione = "";
		String dataTransazione = "", oraTransazione = "", importoCentesimi = "", importoLordo = "", importoNetto = "00.00", causale = "";

		// Removes the dots from the java.version property and left-pads it to at least four
		// digits, so "1.8" becomes "0018". Longer versions stay longer.
		String javaVersion = System.getProperty("java.version").replace(".", "");
		while(javaVersion.length() < 4){
			javaVersion = "0" + javaVersion;
		}
		xDate = "X0000000";
		xDate += "0000";
		xDate += javaVersion;

		messaggioSSA = "ARG-!-NTSV.LIBR";	//etichetta di identificazione perifierica
		// A "2" is added to the header token only when a description is present.
		if(descrizioneTransazione.length() > 0)
			messaggioSSA += "2";
		messaggioSSA += ";";
		messaggioSSA += xDate + ";";
		messaggioSSA += "****;";		//descrizione applicazione (not used)
		messaggioSSA += "00000;";
		messaggioSSA += rupp + ";";

		// IMPORTO maps autorizzazione "2" to PGB with causale "00" and "4" to PGC with causale
		// "10". Any other autorizzazione leaves both empty. A tipoPagamento matching no branch
		// also sends an empty operation field.
		if(tipoPagamento == IMPORTO){
			if(autorizzazione.equals("2")){		//PAGAMENTO BANCOMAT
				tipoOperazione = "PGB";
				causale = "00";
			} else if(autorizzazione.equals("4")){	//PAGAMENTO GIFT CARD
				tipoOperazione = "PGC";
				causale = "10";
			}

		} else if(tipoPagamento == STORNO){
			tipoOperazione = "STN";
			causale = " ";
		} else if(tipoPagamento == TOTALI){
			tipoOperazione = "TOT";
			causale = "";
		} else if(tipoPagamento == CHIUSURA){
			tipoOperazione = "CHI";
			causale = "";
		}

		messaggioSSA += tipoOperazione + ";";
		messaggioSSA += "000000;";

		// Takes the 8 chars after the last "Data " label, read as dd/mm/yy. Removing the slashes
		// gives ddmmyy, which is reordered to 20yymmdd: "25/12/23" becomes "20231225". Fewer than
		// 8 chars after the label throws StringIndexOutOfBoundsException.
		if(receipt.contains("Data ")){
			int index = receipt.lastIndexOf("Data ");
			dataTransazione = receipt.substring(index+"Data ".length(), index+"Data ".length() + 8).replace("/", "");
			dataTransazione = "20" + dataTransazione.substring(4) + dataTransazione.substring(2,4) + dataTransazione.substring(0,2);
			messaggioSSA += dataTransazione + ";";
		} else {
			// Without a receipt date, the device's current date and time are both appended here as
			// yyyyMMdd and HHmmss.
			datetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
			dataTransazione = datetime.split(" ")[0].replace("/", "");
			oraTransazione = datetime.split(" ")[1].replace(":", "");
			messaggioSSA += dataTransazione + ";";
			messaggioSSA += oraTransazione + ";";
		}
		if(receipt.contains("Ora ")){
			int index = receipt.lastIndexOf("Ora ");
			// Takes 5 chars, hh:mm, after the last "Ora " label and appends "00" as seconds, so
			// "14:30" becomes "143000".
			oraTransazione = receipt.substring(index+"Ora ".length(), index+"Ora ".length() + 5).replace(":", "");
			messaggioSSA += oraTransazione + "00;"; //bisogna sostituire ssss con secondi
		}

		if(tipoPagamento == IMPORTO || tipoPagamento == STORNO){
			messaggioSSA += causale + ";";
			messaggioSSA += ";";
		} else {
			// Non-payment operations use the fixed causale "99".
			messaggioSSA += "99;";
			messaggioSSA += ";";
		}
		messaggioSSA += "EUR;";

		if(tipoPagamento == IMPORTO || tipoPagamento == STORNO){
			// Payments and reversals send the raw total plus tipoPagamentoSSA with its leading
			// zeros removed ("000150" becomes "150"). An all-zero value such as "0000" becomes "".
			// An empty tipoPagamentoSSA throws at substring(0,1).
			importoLordo = String.valueOf(totale);
			messaggioSSA += importoLordo + ";";
			importoNetto = tipoPagamentoSSA;
			while(importoNetto.substring(0,1).equals("0")){
				importoNetto = importoNetto.substring(1);
				if(importoNetto.equals("0")){
					importoNetto = "";
					break;
				}
			}
			messaggioSSA += importoNetto + ";";
			messaggioSSA += ";";
		} else {
			// Totals and closings send the amount left-padded to 16 digits, so 1250 becomes
			// "0000000000001250".
			importoCentesimi = String.valueOf(totale);
			while (importoCentesimi.length() < 16){
				importoCentesimi = "0" + importoCentesimi ;
			}
			messaggioSSA += importoCentesimi + ";";
			messaggioSSA += ";;";
		}
		if(tipoPagamento != IMPORTO && tipoPagamento != STORNO){
			// esito "00" is the only value reported as OK.
			if(esito.equals("00")){
				messaggioSSA += "OK;TRANSAZIONE ESEGUITA CORRETTAMENTE;;;";
			} else {
				messaggioSSA += "KO;TRANSAZIONE NON ESEGUITA;;;";
			}
		}
		else{
			if(esito.equals("00")){
				messaggioSSA += "OK;TRANSAZIONE ESEGUITA CORRETTAMENTE;";
				// The six chars after the last "AUT. ", "AUT.N " or "AUT N " label are used, tried
				// in that order, with whitespace then removed. At least six chars must follow the
				// matched label.
				if(receipt.contains("AUT. ")){
					int index = receipt.lastIndexOf("AUT. ");
					autorizzazione = receipt.substring(index+"AUT. ".length(), index+"AUT. ".length() + 6);
				} else if(receipt.contains("AUT.N ")){
					int index = receipt.lastIndexOf("AUT.N ");
					autorizzazione = receipt.substring(index+"AUT.N ".length(), index+"AUT.N ".length() + 6);
				} else if(receipt.contains("AUT N ")){
					int index = receipt.lastIndexOf("AUT N ");
					autorizzazione = receipt.substring(index+"AUT N ".length(), index+"AUT N ".length() + 6);
				} else {
					autorizzazione = "";
				}
				messaggioSSA += autorizzazione.replaceAll("\\s","") + ";";
				messaggioSSA += ";";
			} else {
				messaggioSSA += "KO;TRANSAZIONE NON ESEGUITA;";
				// On failure the authorisation field is six spaces, the width a real code would
				// fill.
				messaggioSSA += "      ;";
				messaggioSSA += ";";
			}
		}

		char [] descrizione = descrizioneTransazione.toCharArray();
		String descrInvio = "";

		if(descrizione.length > 0){
			// fino a ESC: i caratteri tra DEL e '~' vanno in maiuscolo
			for(i=0; i < descrizione.length && descrizione[i] != 27;){
				if(descrizione[i] == 127){
					while (i+1 < descrizione.length && descrizione[i+1] != '~'){
						descrizione[i+1] = Character.toUpperCase(descrizione[i+1]);
						if(descrizione[i+1] == '~')
							break;
						i += 1;
					}
				}
				i += 1;
			}

			// '}' becomes a newline, and the DEL, '~' and ESC chars themselves are removed; text
			// after an ESC is kept.
			descrInvio = new String(descrizione).replace("}", "\n").replace("\177", "").replace("~", "").replace("\033", "");

			String descr = "";
			// A newline is placed before each 24-char chunk, so a 30-char text becomes "\n" + 24
			// chars + "\n" + 6 chars.
			for(i=0; i<descrInvio.length(); i++){
				if(i%24 == 0)
					descr += "\n";
				descr += descrInvio.toCharArray()[i];
			}
			temp += new String(descr);
			temp += ";";
			messaggioSSA += temp;
			messaggioSSA += "RANGHI;";
		} else {
			messaggioSSA += temp + ";";
			messaggioSSA += "RANGHI;";
		}


		// The total length is the current length plus 2, padded to four digits. It replaces the
		// "****" token at index 2. Both are four chars wide, so the count stays right as long as
		// it is under 10000.
		String lmsg = String.valueOf(messaggioSSA.length() + 2);
		while(lmsg.length() < 4){
			lmsg = "0" + lmsg;
		}
		// Splitting and re-joining keeps empty fields between separators. The record ends with
		// "RANGHI;", so no trailing empties are lost. A ';' inside the description or
		// receipt-derived fields would shift the token indices.
		String[] tokens = messaggioSSA.split(";");
		tokens[2] = new String(lmsg);
		messaggioSSA = "";
		for(i=0; i<tokens.length; i++)
			messaggioSSA += tokens[i] + ";";
		Log.d("Msg to server",messaggioSSA);
		mac = calcolaMAC(messaggioSSA.toCharArray(),messaggioSSA.length());
		// Unlike buildMessage, the checksum is appended without padding, so 5 is sent as "5".
		messaggioSSA += String.valueOf(mac);
		MyLogger.appendLog("buildMessageSSA return: " + messaggioSSA);
		return messaggioSSA;
	}

	/**
	 * Re-reads the whole file on every call and returns the value for wordToFind, or null if the
	 * key or the file is missing. Read errors are only printed, which leaves the content empty.
	 * Each line splits at '=': "A=b=c" yields "b", and both "A=" and "A" yield "". When a key
	 * repeats, the later line wins, and spaces around '=' stay part of the key and value.
	 */
	static String readINIFile(String wordToFind, String filename) {
		StringBuilder resBuf = new StringBuilder();
		String line;
		File file = new File(filename);
		try {
			System.out.println(file.isFile());
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			while((line = bufferedReader.readLine()) != null){
				resBuf.append(line);
				resBuf.append('\n');
			}

			bufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String iniFile = new String(resBuf);

		// The dump of each file is logged only on the first read, guarded by static flags in
		// Pagamento that this method sets but never clears.
		if(filename.contains("MONETICA.INI")){
			if(! Pagamento.MoneticaReading){
				Pagamento.MoneticaReading = true;
				MyLogger.appendLog(iniFile);
			}
		} else if(filename.contains("GiftCardConfig.INI")){
			if(! Pagamento.GiftCardReading){
				Pagamento.GiftCardReading = true;
				// la chiave non va scritta nel log
				MyLogger.appendLog(iniFile.replaceAll("(?m)^Key=.*$", "Key=****"));
			}
		}

		String [] rows = iniFile.split("\n");
		Map<String, String> associative_array = new HashMap<String, String>();
		for(int i=0; i<rows.length; i++){
			String [] tokens = rows[i].split("=");
			if(tokens.length == 1){
				associative_array.put(tokens[0],"");
			}
			else
				associative_array.put(tokens[0],tokens[1]);
		}
		return associative_array.get(wordToFind);
	}

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Checks if the app has permission to read and write device storage
	 *
	 * If the app does not have permission then the user will be prompted to grant permissions
	 *
	 * @param activity
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission_write = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Calling this static method first initialises the class, so the static INI fields have
		// already been read, possibly before storage access was granted.
		int permission_read = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

		// requestPermissions does not wait for the user. The answer arrives later in the
		// activity's permission callback with request code 1, and the already-read fields are not
		// refreshed.
		if (permission_write != PackageManager.PERMISSION_GRANTED ||
				permission_read != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

	/**
	 * Fills msgout with an encrypted request and two ASCII checksum digits, and returns the bytes
	 * used (i + 2), or FALSE (0) on failure. The plaintext is
	 * "OperatorData;TerminalCode;***;Amount;BPOC;Cmd;desc;PayType=..;tmo_dtp;Mid;footer;crmToken;descToVendo;".
	 * response_payment_type[0] is overwritten and stays visible to the caller. msgout must have
	 * room for i + 2 bytes.
	 */
	public static int BuildMessageADV(long Amount, int PayType, String BPOC, String[] PagamentoDesc_message, String[] response_payment_type, String Mid, String TerminalCode, String OperatorData, byte[] msgout, String ActivationPaymentType ,String [] crmToken,String[] DescToVendo) {
		String message="",Cmd;
		int macTemp;

		int TotalMessageSize = 0;

		MyLogger.appendLog("Building TCP message for iSmart Shop [BuildMessageADV]");
		if (PayType == STORNO_PAY_ADVANCED) {
			response_payment_type[0] ="PayType="+ActivationPaymentType;
			Cmd="ADS";
		}

		else if (PayType == PAGAMENTO_ADV_GET_RESULT) {
			response_payment_type[0] ="PayType="+ActivationPaymentType;
			Cmd="GSA";
		}
		else {

			// Any PayType other than the two special codes sends ADP with its number as the
			// PayType field.
			response_payment_type[0]= "PayType=" + Integer.toString(PayType);
			Cmd="ADP";
		}

		String descToVendo = Funzioni.trimwhitespace(DescToVendo[0]);
		/* Costruisco la stringa da inviare al Merchant Server. */
		message = String.format("%d;%s;%s;%s;%s;%d;%s;%s;%s;%s;",
				Amount, BPOC, Cmd,
				PagamentoDesc_message[0],
				response_payment_type[0],
				tmo_dtp,
				Mid,
				"Transaction footer for pagamaneto advanced or alternative",
				crmToken[0],
				descToVendo);
		//costruita stringa da inviare

		message = OperatorData +";"+ TerminalCode +";***;" + message;
		MyLogger.appendLog("BuildMessageADV: Message Built for iSmartShop [Plain Text]: " + message.length() + " chars");
		// Cifro il messaggio e lo memorizzo in msgout
		int i;
		try {
			// CifraMsg returns the number of bytes written to msgout; 0 is treated as failure,
			// just like an exception.
			i = DES_TDES_Encryption_Decryption.CifraMsg(OperatorData, TerminalCode, message, msgout);
		} catch (Exception e) {
			MyLogger.appendLog("BuildMessageADV: Unable to Encrypt Message: " + message.length() + " chars");
			e.printStackTrace();
			return FALSE;
		}
		if(i == 0){
			MyLogger.appendLog("BuildMessageADV: Unable to Encrypt Message: " + message.length() + " chars");
			return FALSE;
		}

		Funzioni.replace(msgout, "***".getBytes(), i);

		//calcola MAC
		macTemp = calcolaMACByte(msgout);
		// %02d makes the two digits fixed, so 7 is written as the bytes '0' and '7'.
		msgout[i] = String.format("%02d",macTemp).getBytes()[0];
		msgout[i+1] = String.format("%02d",macTemp).getBytes()[1];
		MyLogger.appendLog("BuildMessageADV: Message Built for iSmartShop [Encrypted Msg]",msgout);
		TotalMessageSize += i+2;
		return TotalMessageSize; 	//Restituisce la lunghezza del messaggio
	}


	/**
	 * Same buffer contract as BuildMessageADV, but Tid follows Cmd, DescToVendo[0] is sent
	 * untrimmed, and PagamentoDesc_message[0] is overwritten in most branches. The chain tests 0,
	 * 1 and 2 first. A PayType equal to JIFFY_EXT (1) or SATISPAY_EXT (2) therefore takes the GST
	 * or SAP branch.
	 */
	static int BuildMessageDTP(long Amount,int PayType,String BPOC,String Tid,String[] PagamentoDesc_message,String Mid,String TerminalCode,String OperatorData,byte[] msgout,String ActivationPaymentType ,String [] crmToken,String [] DescToVendo ) {


		String message="",Cmd;
		int macTemp;

		int TotalMessageSize = 0;

		cLog = "Building TCP message for iSmart Shop [PagamentoDTP]";
		MyLogger.appendLog("Building TCP message for iSmart Shop [PagamentoDTP]");
		//adatto il messaggio in funzione del pagamento
		if (PayType == PAGAMENTODTP_ECOM) {
			// For DTP, a null or empty description is replaced with a default text; a
			// caller-supplied one is kept.
			if (PagamentoDesc_message[0] == null || PagamentoDesc_message[0].length() == 0)
				PagamentoDesc_message[0] = "Payment with Fidelity Card";
			Cmd="DTP";
		}
		else if (PayType == PAGAMENTO_STATO_DTP) {
			Cmd="GST";
		}
		else if (PayType == PAGAMENTO_SATISPAY) {
			PagamentoDesc_message[0] ="Payment with Fidelity Card SATISPAY";
			Cmd="SAP";
		}

		else if (PayType == STORNO_PAY_ADVANCED) {
			// Integer.parseInt is outside the try block, so a non-numeric ActivationPaymentType
			// throws NumberFormatException from this method instead of returning FALSE.
			if(Integer.parseInt(ActivationPaymentType) == SATISPAY_EXT){
				PagamentoDesc_message[0] = "Storno with Fidelity Card SATISPAY";
				Cmd="SAS";
			}
			else {
				PagamentoDesc_message[0] ="PayType="+ActivationPaymentType;
				Cmd="ADS";
			}
		}

		else if (PayType == PAGAMENTO_ADV_GET_RESULT) {
			PagamentoDesc_message[0] ="PayType="+ActivationPaymentType;
			Cmd="GSA";
		}

		else if (PayType == SATISPAY_QRCODE || PayType == TINABA) {
			PagamentoDesc_message[0]= "PayType=" + Integer.toString(PayType);
			Cmd="ADP";
		}

		else if (PayType == CONAD_MOBILE_WALLET) {

			PagamentoDesc_message[0]= "Payment with conad mobile wallet" ;
			Cmd="CMW";

		}

		else {
			PagamentoDesc_message[0]= "PayType=" + Integer.toString(PayType);
			Cmd="ADP";
		}

		/* Costruisco la stringa da inviare al Merchant Server. */
		message = String.format("%d;%s;%s;%s;%s;%d;%s;%s;%s;%s;",
				Amount, BPOC, Cmd,
				Tid,
				PagamentoDesc_message[0],
				tmo_dtp,
				Mid,
				"Duplicard Transaction footer",
				crmToken[0],
				DescToVendo[0]);
		//costruita stringa da inviare
		message = OperatorData +";"+ TerminalCode +";***;" + message;
		MyLogger.appendLog(cLog = "Message Built for iSmartShop [Plain Text]: " + message.length() + " chars");
		// Cifro il messaggio e lo memorizzo in msgout
		int i;
		try {
			i = DES_TDES_Encryption_Decryption.CifraMsg(OperatorData, TerminalCode, message, msgout);
		} catch (Exception e) {
			MyLogger.appendLog("Unable to Encrypt Message: " + message.length() + " chars");
			e.printStackTrace();
			return FALSE;
		}
		if(i == 0){
			MyLogger.appendLog("BuildMessageADV: Unable to Encrypt Message: " + message.length() + " chars");
			return FALSE;
		}

		// The same replace step and two-digit checksum as in BuildMessageADV follow, so the
		// resulting frames have the same layout apart from the plaintext fields.
		Funzioni.replace(msgout, "***".getBytes(), i);

		//calcola MAC
		macTemp = calcolaMACByte(msgout);
		msgout[i] = String.format("%02d",macTemp).getBytes()[0];
		msgout[i+1] = String.format("%02d",macTemp).getBytes()[1];
		MyLogger.appendLog("BuildMessageADV: Message Built for iSmartShop [Encrypted Msg]", msgout);
		TotalMessageSize += i+2;
		return TotalMessageSize; 	//Restituisce la lunghezza del messaggio
	}

}

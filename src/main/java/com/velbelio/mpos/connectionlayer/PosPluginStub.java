/*
 * Simulates a card terminal for tests. Each operation waits a fixed number of seconds, sets the
 * shared status object to in progress and back to operative, and returns a result filled with
 * fixed values. The static context set through setContext is needed before init, which reloads the
 * last operation id from a private file. It is also needed before payment, preAuthorization,
 * refund or customCardReading, which write that id back. The result code in every transaction
 * result comes from one field that only an amount of exactly 1 sets, so earlier calls shape later
 * results.
 */
package com.velbelio.mpos.connectionlayer;

import android.content.Context;

import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*****
 * Implementation of the PosPlugin methods for testing purposes.<br/>
 * Does not use physical pinpad.
 */

public class PosPluginStub implements PosPlugin {

	/**
	 * Amount of the latest payment, preAuthorization or refund. It is copied into that call's
	 * result but never saved to the file, so it starts at 0 in each new instance.
	 */
	private int lastAmount;

	/**
	 * Id of the latest payment, preAuthorization or refund. init reloads it from the file and each
	 * of those calls saves it there, so it outlives the process. It is null when the file is
	 * missing or empty.
	 */
	private String lastOperationId;
	
	/**
	 * Set by setCustomObjectListener and cleared by init, so a listener registered before init is
	 * dropped.
	 */
	private MyCustomObjectListener listener;

	/**
	 * Name of the app-private file that holds lastOperationId as a single line of text.
	 */
	private static final String PERSISTENT_DATA_FILENAME = "PosStubData";

	private final Logger logger = new Logger("ConnectionLayer:PosPluginStub");
	
	/**
	 * Result code put into every transaction result. It starts null and is set to performed only
	 * by payment, preAuthorization or refund with an amount of exactly 1. Nothing resets it, so
	 * after one such call all later results report performed, and before one they report null.
	 */
	private TransactionResultCode transactionResultCode = null; 
	
	/**
	 * Seconds each simulated operation sleeps. The amount-1 branches set it to 5 again, so it
	 * keeps its starting value.
	 */
	private int transactionDuration = 5;

	/**
	 * Static, so every instance shares it, and it must be set through setContext before init or
	 * any call that saves state. The file methods use it without a null check, and the
	 * NullPointerException this raises is not caught by their IOException handlers.
	 */
	private static Context context = null;
	
	/**
	   Returns the application context used to access the persistent data file.
	   @return the context object
	**/
	public static Context getContext()
	{
		return context;
	}
	/**
	 * Reads only the first line of the file into lastOperationId. A missing file raises
	 * FileNotFoundException, which is an IOException, and leads to null. An empty file also gives
	 * null, because readLine returns null.
	 */
	private void retrievePersistentState()
	{
		try {

			FileInputStream fIn = context.openFileInput(PERSISTENT_DATA_FILENAME);
			BufferedReader inputReader = new BufferedReader(
					new InputStreamReader(fIn));
			lastOperationId = inputReader.readLine();

			fIn.close();
			
			logger.logInfo("retrieved lastOperationId="+lastOperationId);
		} catch (IOException e)

		{
			logger.logInfo("lastOperationId not found: set to nul");
			lastOperationId = null;
		}

	}
	
	/**
	 * Replaces the whole file with the current lastOperationId, since MODE_PRIVATE truncates it.
	 * The id is written with the platform default charset and no line end, which readLine still
	 * reads back whole. A write error is only logged, so callers go on as if the id had been
	 * saved.
	 */
	private void savePersistentState() {
		try {
			FileOutputStream fOut = context.openFileOutput(PERSISTENT_DATA_FILENAME, Context.MODE_PRIVATE);
			// a missing id leaves the file empty, which reads back as null
			if (lastOperationId != null)
				fOut.write(lastOperationId.getBytes());
			fOut.close();

			logger.logInfo("saved lastOperationId=" + lastOperationId);
		}  catch (IOException ioe) {

			logger.logInfo("error by writing lastOperationId to file: " + ioe.getMessage() );
		}
	}
	
	public static void setContext(Context c){
		context = c;
	}
	
	/**
	 * Sleeps n whole seconds, so 5 gives 5000 ms. An interrupt ends the sleep early and is
	 * swallowed, so the operation finishes at once and the thread's interrupt flag stays cleared.
	 */
	private void waitFor(int n)
	{
		try { Thread.sleep(n*1000); } catch( InterruptedException ie) {}
	}

	/**
	 * The status starts as disconnected, and only connectPos moves it to operative.
	 */
	public PosPluginStub()
	{
		super();
		
		posStatus = new PosStatus();
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED);
		
		statusMessageResult = new StatusMessageResult();
	}
	
	/**
	 * Needs setContext first, because retrievePersistentState opens the file through the static
	 * context.
	 */
	@Override
	public void init() {
	
		logger.logInfo("init");
		retrievePersistentState();
	
		listener = null;

	}

	/**
	 * Ignores the device identifier, waits 3 seconds and always reports success.
	 */
	@Override
	public boolean connectPos(DeviceIdentifier deviceIdentifier) {

		waitFor(3);

		posStatus.setPosStatusCode( PosStatusCode.POS_STATUS_OPERATIVE);

		return true;
	}

	@Override
	public void disconnectPos() {



	}

	@Override
	public String getPosId() {

		return "123456";
	}

	@Override
	public String getTerminalId() {

		return "12345678";
	}

	final private PosStatus posStatus;
	
	/**
	 * Returns the same instance that every operation changes, so a caller holding it sees in
	 * progress during an operation's wait and operative afterwards.
	 */
	@Override
	public PosStatus getPosStatus() {

		return posStatus;

	}

	/**
	 * Builds a new, unfilled PosInfo on each call.
	 */
	@Override
	public PosInfo getPosInfo() {



		PosInfo posInfo = new PosInfo();

		return posInfo;
	}

	@Override
	public String getPosSoftwareVersion() {
		
		return "";
	}

	@Override
	public String getPosSerialNumber() {
		
		return "";
	}

	/**
	 * Returns the same fixed id as the no-argument getTerminalId, whatever the index.
	 */
	@Override
	public String getTerminalId(int i) {
		return "12345678";
	}

	@Override
	public SendFileToTerminalResult sendFileToTerminal(FileSendRequest fileSendRequest) {
		
		logger.logInfo("PosPluginStub:  sendFileToTerminal()");
		return null;
	}

	/**
	 * Only stores the listener; a later init clears it again.
	 */
	@Override
	public void setCustomObjectListener(MyCustomObjectListener myCustomObjectListener) {

		logger.logInfo("PosPluginStub: setCustomObjectListener");
		listener = myCustomObjectListener;
	}

	@Override
	public void setWlan(Wlan w) {
		
	}

    final private StatusMessageResult statusMessageResult;

	/**
	 * Always returns the one StatusMessageResult created in the constructor.
	 */
	@Override
	public StatusMessageResult getStatusMessageResult() {
		
		return statusMessageResult;
	}

	@Override
	public PosWifiOpReqResult posWifiOpReq(int op, PosWifiAPconn posWifiAPconn) {
		return null;
	}

	@Override
	public boolean isAsyncPosSoftwareUpdateSupported() {

		return false;
	}

	@Override
	public int pausePosSoftwareUpdate() {

		return 0;
	}

	@Override
	public int resumePosSoftwareUpdate() {

		return 0;
	}

	@Override
	public PosSoftwareUpdateResult posSoftwareUpdate(String s, String userId, long timeout, TmsHost h) {

		return null;
	}

	@Override
	public boolean isPosSoftwareUpdatePaused() {

		return false;
	}

	@Override
	public long isPosSoftwareUpdateRunning() {

		return 0;
	}

	@Override
	public int posSoftwareUpdatePercentage() {

		return 0;
	}

	@Override
	public boolean isServiceOperationReceiptPresent() {
		return false;
	}

	@Override
	public long getTIDAbilitation(int i) {
		return 0;
	}

	@Override
	public ServiceOperationReceipt getServiceOperationReceipt() {
		return null;
	}

	@Override
	public void setSecurityToken(String s) {

	}

	@Override
	public void cancelTransaction() {

	}

	@Override
	public void setUserID(String s) {

	}

	@Override
	public DataAcquisitionResponse dataAcquisition(DataAcquisitionRequest dataAcquisitionRequest) {

		return null;
	}

	@Override
	public void showPosCashierMenu() {

	}

	@Override
	public void showPosMerchantMenu() {

	}

	@Override
	public void showPosServiceMenu() {

	}

	@Override
	public void showPosMenu() {

	}

    /**
     * Ignores the image, its position and its display time. It only holds the status at in
     * progress for transactionDuration seconds and then reports result 1.
     */
    @Override
	public ImgShowOnPosResult imgShowOnPos(byte[] byteImageToShow, int coordinatesX, int coordinatesY, int displayTimeMiliseconds) {
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor (transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);
		ImgShowOnPosResult result = new ImgShowOnPosResult();
		result.setResult(1);
		return result;
	}
	
	@Override
	public PaymentResult payment(PaymentInputData paymentInputData)
	{
		logger.logInfo(">>> payment(PaymentInputData paymentInputData)");
		
		// Only an amount of exactly 1 changes the shared result code. On a fresh stub, amount 250
		// leaves it null, so the result has a null transaction result and amount 250. A later call
		// with amount 1 sets performed, and every result after that reports performed, whatever
		// its amount.
		if (paymentInputData.getPaymentAmount()==1)
		{
			transactionResultCode = TransactionResultCode.RESULT_TRANSACTION_PERFORMED;
			transactionDuration = 5;
		}

		lastOperationId = paymentInputData.getIdTrx();
		lastAmount = paymentInputData.getPaymentAmount();

		// Saving happens before the wait, so the file already holds this id while the status shows
		// in progress.
		savePersistentState();

		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor(transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		// Every field except the amount and the result code is a fixed value, and the pos and
		// terminal ids match getPosId and getTerminalId.
		PaymentResult paymentResult = new PaymentResult();
		paymentResult.setPosId("123456");
		paymentResult.setTerminalId("12345678");
		paymentResult.setTransactionId("1");
		paymentResult.setTransactionResult(transactionResultCode);
		paymentResult.setTransactionDate("20130821");
		paymentResult.setTransactionTime("1500");
		paymentResult.setStan("000001");
		paymentResult.setAmount(lastAmount);

		paymentResult.setPan("************3456");
		paymentResult.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
		paymentResult.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
		paymentResult.setAcquirerId("12345678901");
		paymentResult.setAcquirerName("NOME ACQUIRER   ");
		paymentResult.setApprovalCode("123456");
		paymentResult.setMerchantId("123456789012345");
		paymentResult.setActionCode("000");
		paymentResult.setPosMessage("");

		 // The receipt rows are fixed text, and the amount printed on them does not follow
		 // lastAmount.
		 Receipt receipt = new Receipt();
		 receipt.addReceiptRow(new ReceiptRow("      Gruppo Tecnico    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("        Acquirer 1      ", 0));
		 receipt.addReceiptRow(new ReceiptRow("       PagoBANCOMAT     ", 0));
		 receipt.addReceiptRow(new ReceiptRow("         ACQUISTO       ", 0));
		 receipt.addReceiptRow(new ReceiptRow("  Progetto Microcircuito", 0));
		 receipt.addReceiptRow(new ReceiptRow("   Piazza del Gesù, 46  ", 0));
		 receipt.addReceiptRow(new ReceiptRow("       Roma Italia      ", 0));
		 receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("Eserc.  1020304050607080", 0));
		 receipt.addReceiptRow(new ReceiptRow("A.I.I.C.     12345678910", 0));
		 receipt.addReceiptRow(new ReceiptRow("Data 11/10/05  Ora 15:20", 0));
		 receipt.addReceiptRow(new ReceiptRow("TML 08100001 STAN 000011", 0));
		 receipt.addReceiptRow(new ReceiptRow("Mod. Online     B.C. ICC", 0));
		 receipt.addReceiptRow(new ReceiptRow("AUT. 548754             ", 0));
		 receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("   IMPORTO  € 180,50    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("   TRANSAZIONE ESEGUITA ", 0));
		 receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		 receipt.addReceiptRow(new ReceiptRow("   ARRIVEDERCI E GRAZIE ", 0));
		 receipt.addReceiptRow(new ReceiptRow("     Coda scontrino\t  ", 0));
		 paymentResult.setReceipt(receipt);

		return paymentResult;
	}
	
	/**
	 * Packs the separate arguments into a PaymentInputData, with cfgData becoming the pay tech
	 * filter. It then goes through payment, so the same state updates and wait apply.
	 */
	@Override
	@Deprecated
	public PaymentResult payment(String terminalId, int amount,
			String idTrx, String cfgData, String field47,
			String field48) {
		
		PaymentInputData paymentInputData = new PaymentInputData();
		paymentInputData.setTerminalId(terminalId);
		paymentInputData.setPaymentAmount(amount);
		paymentInputData.setIdTrx(idTrx);
		paymentInputData.setPayTechFilter(cfgData);
		paymentInputData.setAddDataField47(field47);
		paymentInputData.setAddDataField48(field48);
		
		return payment(paymentInputData);
	}

	/**
	 * Follows the same steps as payment. It sets the result code on amount 1, records and saves
	 * the id and amount, waits, and returns fixed data with the amount and the shared result code.
	 */
	@Override
	public PreAuthorizationResult preAuthorization(PreAuthInputDataCustom preAuthInputDataCustom) {
		
		logger.logInfo(">>> preAuthorization(PreAuthInputDataCustom preAuthInputDataCustom)");
		
		if (preAuthInputDataCustom.getAmount()==1)
		{
			transactionResultCode = TransactionResultCode.RESULT_TRANSACTION_PERFORMED;
			transactionDuration = 5;
		}

		lastOperationId = preAuthInputDataCustom.getIdTrx();
		lastAmount = preAuthInputDataCustom.getAmount();

		savePersistentState();

		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor(transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		PreAuthorizationResult result = new PreAuthorizationResult();
		result.setPosId("123456");
		result.setTerminalId("12345678");
		result.setTransactionId("1");
		result.setTransactionResult(transactionResultCode);
		result.setTransactionDate("20130821");
		result.setTransactionTime("1500");
		result.setStan("000001");
		result.setAmount(lastAmount);

		result.setPan("************3456");
		result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
		result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
		result.setAcquirerId("12345678901");
		result.setAcquirerName("NOME ACQUIRER   ");
		result.setApprovalCode("123456");
		result.setMerchantId("123456789012345");
		result.setActionCode("000");
		result.setPosMessage("");

		Receipt receipt = new Receipt();
		receipt.addReceiptRow(new ReceiptRow("      Gruppo Tecnico    ", 0));
		receipt.addReceiptRow(new ReceiptRow("        Acquirer 1      ", 0));
		receipt.addReceiptRow(new ReceiptRow("       PagoBANCOMAT     ", 0));
		receipt.addReceiptRow(new ReceiptRow("         ACQUISTO       ", 0));
		receipt.addReceiptRow(new ReceiptRow("  Progetto Microcircuito", 0));
		receipt.addReceiptRow(new ReceiptRow("   Piazza del Gesù, 46  ", 0));
		receipt.addReceiptRow(new ReceiptRow("       Roma Italia      ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("Eserc.  1020304050607080", 0));
		receipt.addReceiptRow(new ReceiptRow("A.I.I.C.     12345678910", 0));
		receipt.addReceiptRow(new ReceiptRow("Data 11/10/05  Ora 15:20", 0));
		receipt.addReceiptRow(new ReceiptRow("TML 08100001 STAN 000011", 0));
		receipt.addReceiptRow(new ReceiptRow("Mod. Online     B.C. ICC", 0));
		receipt.addReceiptRow(new ReceiptRow("AUT. 548754             ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   IMPORTO  € 180,50    ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   TRANSAZIONE ESEGUITA ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   ARRIVEDERCI E GRAZIE ", 0));
		receipt.addReceiptRow(new ReceiptRow("     Coda scontrino\t  ", 0));
		result.setReceipt(receipt);

		return result;
	}
	
	/**
	 * Wraps the arguments in a PreAuthInputData, with cfgData going to additional data field 47.
	 * It delegates through a PreAuthInputDataCustom, so the state handling is that of the other
	 * preAuthorization.
	 */
	@Override
	@Deprecated
	public PreAuthorizationResult preAuthorization(String terminalId, int amount, String idTrx,
			int opType, String preAuthCode, String cfgData, String field48) {
		
		PreAuthInputData preAuthInputData = new PreAuthInputData();
		preAuthInputData.setTerminalId(terminalId);
		preAuthInputData.setAmount(amount);
		preAuthInputData.setIdTrx(idTrx);
		preAuthInputData.setPreAuthCode(preAuthCode);
		preAuthInputData.setAddDataField47(cfgData);
		preAuthInputData.setAddDataField48(field48);	
		preAuthInputData.setOpType(0);
		
		return preAuthorization(new PreAuthInputDataCustom(preAuthInputData));
	}

	/**
	 * Same steps as payment, with the amount and idTrx taken directly from the arguments. The
	 * result carries the fixed terminal id, not the one passed in.
	 */
	@Override
	public RefundResult refund(String terminalId, int amount, String idTrx) {
		
		logger.logInfo("refund amount="+amount+" idtrx="+idTrx);

		if (amount==1)
		{
			transactionResultCode = TransactionResultCode.RESULT_TRANSACTION_PERFORMED;
			transactionDuration = 5;
		}

		lastOperationId = idTrx;
		lastAmount = amount;

		savePersistentState();

		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor(transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		RefundResult result = new RefundResult();
		result.setPosId("123456");
		result.setTerminalId("12345678");
		result.setTransactionId("1");
		result.setTransactionResult(transactionResultCode);
		result.setTransactionDate("20130821");
		result.setTransactionTime("1500");
		result.setStan("000001");
		result.setAmount(lastAmount);

		result.setPan("************3456");
		result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
		result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
		result.setAcquirerId("12345678901");
		result.setAcquirerName("NOME ACQUIRER   ");
		result.setApprovalCode("123456");
		result.setMerchantId("123456789012345");
		result.setActionCode("000");
		result.setPosMessage("");

		Receipt receipt = new Receipt();
		receipt.addReceiptRow(new ReceiptRow("      Gruppo Tecnico    ", 0));
		receipt.addReceiptRow(new ReceiptRow("        Acquirer 1      ", 0));
		receipt.addReceiptRow(new ReceiptRow("       PagoBANCOMAT     ", 0));
		receipt.addReceiptRow(new ReceiptRow("         ACQUISTO       ", 0));
		receipt.addReceiptRow(new ReceiptRow("  Progetto Microcircuito", 0));
		receipt.addReceiptRow(new ReceiptRow("   Piazza del Gesù, 46  ", 0));
		receipt.addReceiptRow(new ReceiptRow("       Roma Italia      ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("Eserc.  1020304050607080", 0));
		receipt.addReceiptRow(new ReceiptRow("A.I.I.C.     12345678910", 0));
		receipt.addReceiptRow(new ReceiptRow("Data 11/10/05  Ora 15:20", 0));
		receipt.addReceiptRow(new ReceiptRow("TML 08100001 STAN 000011", 0));
		receipt.addReceiptRow(new ReceiptRow("Mod. Online     B.C. ICC", 0));
		receipt.addReceiptRow(new ReceiptRow("AUT. 548754             ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   IMPORTO  € 180,50    ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   TRANSAZIONE ESEGUITA ", 0));
		receipt.addReceiptRow(new ReceiptRow("     < riga bianca >    ", 0));
		receipt.addReceiptRow(new ReceiptRow("   ARRIVEDERCI E GRAZIE ", 0));
		receipt.addReceiptRow(new ReceiptRow("     Coda scontrino\t  ", 0));
		result.setReceipt(receipt);

		return result;
	}

	@Override
	public CardInteractionResult cardInteraction(CardInteractionRequest cardInteractionRequest) {
		
		return null;
	}
	
	/**
	 * Changes no state beyond the status. The result code is whatever the shared field holds,
	 * possibly null, and the remote totals are a fixed string.
	 */
	@Override
	public TotalsResult totals(String terminalId, int totalsType)
	{
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor(transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		TotalsResult result = new TotalsResult();
		result.setPosId("123456");
		result.setTerminalId("12345678");
		result.setTransactionId("1");
		result.setTransactionResult(transactionResultCode);
		result.setTransactionDate("20130821");
		result.setTransactionTime("1500");
		result.setStan("000001");
		result.setRemoteTotals("0000000000000100");

		return result;
	}

	/**
	 * Works like totals: fixed fields, the shared result code and the same fixed remote totals.
	 */
	@Override
	public CloseSessionResult closeSession()
	{
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor(transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		CloseSessionResult result = new CloseSessionResult();
		result.setPosId("123456");
		result.setTerminalId("12345678");
		result.setTransactionId("1");
		result.setTransactionResult(transactionResultCode);
		result.setTransactionDate("20130821");
		result.setTransactionTime("1500");
		result.setStan("000001");
		result.setRemoteTotals("0000000000000100");

		return result;
	}

	/**
	 * The id does not affect the result; the method only waits transactionDuration seconds before
	 * building it.
	 */
	@Override
	public RebootResult reboot(String idTrx)
	{
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor (transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);
		RebootResult result = new RebootResult();
		result.setResult (1); // for test porposes we always have success
		return result;
	}
	/**
	 * Logs every argument but uses none of them in the result.
	 */
	@Override
	public CustomCardReadingResult customCardReading(int sourceZone,
			String typeTrack1, int trxTypeTrack1, int posSheetToRead,
			String typeTrack2, int trxTypeTrack2, int cfgXradTrack2,
			String typeTrack3, int trxTypeTrack3, int cfgXradTrack3,
			String typeTrack4, int trxTypeTrack4, int cfgXradTrack4,
			String typeTrack5, int trxTypeTrack5, int cfgXradTrack5,
			String reserved) 
	{			
		logger.logInfo("customCardReading track="+sourceZone
				+ " identifier 1="+typeTrack1
		 		+ " num occurrences 1="+ trxTypeTrack1 + " position 1" + posSheetToRead
		 		+ " identifier 2="+typeTrack2
		 		+ " num occurrences 2="+ trxTypeTrack2 + "position 2" + cfgXradTrack2
		 		+ " identifier 3="+typeTrack3
		 		+ " num occurrences 3="+ trxTypeTrack3 + "position 3" + cfgXradTrack3
		 		+ " identifier 4="+typeTrack4
		 		+ " num occurrences 4="+ trxTypeTrack4 + "position 4" + cfgXradTrack4
		 		+" identifier 1="+typeTrack5
		 		+ " num occurrences 5="+ trxTypeTrack5 + "position 5" + cfgXradTrack5);
		
		// Rewrites the file with lastOperationId unchanged, since this method does not set it.
		savePersistentState();
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS);
		waitFor (transactionDuration);
		posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_OPERATIVE);

		CustomCardReadingResult result = new CustomCardReadingResult();
		result.setPosId("123456");
		result.setTerminalId("12345678");
		result.setTransactionId("1");
		result.setTransactionResult(transactionResultCode);
		result.setTransactionDate("20130821");
		result.setTransactionTime("1500");
		result.setStan("000001");
		result.setResultTrackToRead(0);
		// The track data is a fixed string, the same for any requested zone or track.
		result.setTrackData("31 33 31 38 32 36 32 39 32 33 32 34 30 37 30 38 32 32 30 31 30 33 31 34 30 39 30 36 30 39 33 33");
		return result;
	}

	@Override
	public ReversalResult reversePayment(int opType, String idTrx,
			RetroactiveReversalInputData retroactiveReversalInputData, String cgfData, String addendum) {
		
		return null;
	}
	
	/**
	 * Delegates to the five-argument reversePayment, which returns null, so this method does too.
	 */
	@Override
	@Deprecated
	public ReversalResult reversePayment(String idTrx, String additionalData) {
		
		return reversePayment(1, additionalData, null, null, null);
	}

	@Override
	public ReversalInfoResult reversalInfoReq(String terminalId) {
		
		return null;
	}

	@Override
	public TotalResetResult totalReset(String terminalId) {
		
		return null;
	}

	@Override
	public TransactionResult getLastTransactionResult() {
		
		return null;
	}

	@Override
	public ExtendedTidInfoResult getExtendedTIDsInfo() {
		
		return null;
	}
	
	@Override
	public DllResult dll( String payload, BankHost bankHost, String funName, String configuration, DllType dllType ) {
		
		return null;
	}

	@Override
	public ConnectionErrorCode getConnectionErrorCode() {
		return null;
	}

}

/*
 * Declares the operations a fiscal printer connection offers the rest of the library: opening and
 * closing the link, sending raw commands and reading replies, tuning socket and busy-retry timing,
 * controlling queuing, fiscal closure, non-fiscal printing and file downloads. Command results
 * come back as AxonMicrelecReplyPacketData, whose status getErrors can turn into text. Device
 * facts such as the G100 flag, serial number and Z report number are exposed both directly and
 * through InfoDeviceAxon.
 */
package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.library.printerlibrary.WritePrinterParams;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public interface IAxonMicrelecProtocol {

	/**
	 * Five consecutive style codes from 1 to 5. Each names one style, and the combined double
	 * height and width style has its own value, 4.
	 */
	int NONFISCAL_TOFPRINT_NORMAL = 1;
	int NONFISCAL_TOFPRINT_DOUBLE_HEIGHT = 2;
	int NONFISCAL_TOFPRINT_DOUBLE_WIDTH = 3;
	int NONFISCAL_TOFPRINT_DOUBLE_HEIGHT_WIDTH = 4;
	int NONFISCAL_TOFPRINT_BOLD = 5;
	/**
	 * Read as hex, this string is 0x1A, the code that AxonMicrelecReplyPacketData.getErrors
	 * describes as the printer being busy.
	 */
	String BUSY = "1A";

	void increaseSoTimeout(int amount);

	boolean getIsG100();

	int getZReportNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	String getSerialNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	InfoDeviceAxon getInfoDeviceAxon();

	void disconnect();

	/**
	 * Unlike writeCommand, this returns nothing and does not declare InterruptedException, so the
	 * caller gets no reply status to check.
	 */
	void writeCommandWithoutResponse(String command) throws AxonMicrelecProtocolException, IOException;

	/**
	 * Returns the parsed reply, so the caller checks isSuccess or getErrorMessage instead of
	 * relying only on exceptions.
	 */
	AxonMicrelecReplyPacketData writeCommand(String command)	throws AxonMicrelecProtocolException, IOException, InterruptedException;

	String readReplyPacket(int packetId) throws IOException;

	void setRetrySoTimeOutAmount(int retrySoTimeOutAmount);

	void resetRetryParametersIfBusy();

	void increaseRetryParametersIfBusy(int retryTime);

	boolean canDoDigital();

	boolean connect() throws IOException;

	void checkIfPrinterIsG100() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	/**
	 * Exceptions declared here cover I/O, protocol and interruption failures. The result is a File
	 * placed under the given path.
	 */
	File downloadPDFSontrino(String id, Date date, int numZ, int numRcp,String path,IDownloadProgress downloadProgress) throws IOException, AxonMicrelecProtocolException, InterruptedException;

	AxonMicrelecReplyPacketData printChiusuraFiscale() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	AxonMicrelecReplyPacketData startQueuing() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	AxonMicrelecReplyPacketData stopQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	AxonMicrelecReplyPacketData getStatusQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	File downloadIcon(String icon,int sogliaBianco, IDownloadProgress downloadProgress)	throws AxonMicrelecProtocolException, InterruptedException, IOException;

	AxonMicrelecReplyPacketData writeDoubleQ6() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	void printNonFiscalLine(String text, WritePrinterParams writePrinterParams)	throws AxonMicrelecProtocolException, IOException, InterruptedException;

	void printNonFiscalBreakLine() throws AxonMicrelecProtocolException,IOException, InterruptedException;

	void printNonFiscalEmptyLine() throws AxonMicrelecProtocolException,IOException, InterruptedException;

	void printNonFiscalEmptyLine(int lines) throws AxonMicrelecProtocolException, IOException, InterruptedException;

	void printNonFiscalMultiLine(String text, WritePrinterParams writePrinterParams)  throws AxonMicrelecProtocolException, IOException, InterruptedException;

	void printNonFiscalLine(String text, boolean bold, boolean DoubleWidth, boolean DoubleHeight, boolean Center) throws AxonMicrelecProtocolException, IOException, InterruptedException;

	AxonMicrelecReplyPacketData checkPrinterStatus() throws AxonMicrelecProtocolException, IOException, InterruptedException;

	/**
	 * Overload of checkPrinterStatus that takes a flag for waking the device. The no-argument form
	 * leaves that choice to the implementation.
	 */
	AxonMicrelecReplyPacketData checkPrinterStatus(boolean withWakeUp) throws AxonMicrelecProtocolException, IOException, InterruptedException;
}

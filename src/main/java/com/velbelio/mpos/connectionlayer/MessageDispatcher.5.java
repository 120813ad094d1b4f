package com.velbelio.mpos.connectionlayer;

import com.pax.gl.commhelper.impl.h;
import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class MessageDispatcher implements PosPlugin {
	private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

	private ICommDevice myStream = null; // reference for sending a raw message
	// to the POS

	private int iCodeAction = 1;


	private PaxMessage messageToSend; // current builded message
	
	private long swUpdateOptions = 0;

	private String userID; // user identifier (used within some specific
	// messages)

	private PaxMessageBuilder paxMessageBuilder;

	private InputStream updateKitFileInputStream; // input-stream for the
	// UpdateKit File
	
	private Condition requestAcknowledgedCondition;
	private Lock requestAcknowledgedLock;

	final void sendCustomCardReadingRequestToPos(int iTrack1OrNegsoft,
			String applCode1, int firstParamNum1, int firstParamPos1,
			String applCode2, int firstParamNum2, int firstParamPos2,
			String applCode3, int firstParamNum3, int firstParamPos3,
			String applCode4, int firstParamNum4, int firstParamPos4,
			String applCode5, int firstParamNum5, int firstParamPos5,
			String transactionID) {
		// Each request starts from a new PaxMessage so that no fields from an earlier message are
		// carried over.
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(30);

		messageToSend.addStringFieldValue("transactionId", transactionID);

		// Negative values for track and numN are sent as 0, while a negative posN leaves that
		// field out of the message entirely.
		if (iTrack1OrNegsoft >= 0) {
			messageToSend.addIntegerFieldValue("track", iTrack1OrNegsoft, 10);
		} else {
			messageToSend.addIntegerFieldValue("track", 0, 10);
		}

		messageToSend.addStringFieldValue("id1", applCode1);
		if (firstParamNum1 >= 0) {
			messageToSend.addIntegerFieldValue("num1", firstParamNum1, 10);
		} else {
			messageToSend.addIntegerFieldValue("num1", 0, 10);
		}
		if (firstParamPos1 >= 0)
			messageToSend.addIntegerFieldValue("pos1", firstParamPos1, 10);

		messageToSend.addStringFieldValue("id2", applCode2);
		if (firstParamNum2 >= 0)
			messageToSend.addIntegerFieldValue("num2", firstParamNum2, 10);
		else
			messageToSend.addIntegerFieldValue("num2", 0, 10);
		if (firstParamPos2 >= 0)
			messageToSend.addIntegerFieldValue("pos2", firstParamPos2, 10);

		messageToSend.addStringFieldValue("id3", applCode3);
		if (firstParamNum3 >= 0)
			messageToSend.addIntegerFieldValue("num3", firstParamNum3, 10);
		else
			messageToSend.addIntegerFieldValue("num3", 0, 10);
		if (firstParamPos3 >= 0)
			messageToSend.addIntegerFieldValue("pos3", firstParamPos3, 10);

		messageToSend.addStringFieldValue("id4", applCode4);
		if (firstParamNum4 >= 0)
			messageToSend.addIntegerFieldValue("num4", firstParamNum4, 10);
		else
			messageToSend.addIntegerFieldValue("num4", 0, 10);
		if (firstParamPos4 >= 0)
			messageToSend.addIntegerFieldValue("pos4", firstParamPos4, 10);

		messageToSend.addStringFieldValue("id5", applCode5);
		if (firstParamNum5 >= 0)
			messageToSend.addIntegerFieldValue("num5", firstParamNum5, 10);
		else
			messageToSend.addIntegerFieldValue("num5", 0, 10);
		if (firstParamPos5 >= 0)
			messageToSend.addIntegerFieldValue("pos5", firstParamPos5, 10);

		sendMessageToPos();
	}

	final void sendDataAcquisitionRequestToPos(DataAcquisitionRequest dataAcquisitionRequest) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(33);

		messageToSend.addStringFieldValue("userId", userID);

		// actionValue is encoded in base 16 while timeout uses base 10, so the radix here is
		// chosen per field.
		messageToSend.addIntegerFieldValue("actionValue",
				dataAcquisitionRequest.actionValue, 16);
		messageToSend.addIntegerFieldValue("timeout",
				dataAcquisitionRequest.timeout, 10);
		// Boolean options are sent as integers, with 1 for true and 0 for false.
		int remappedBooleanValue = dataAcquisitionRequest.customerCancel ? 1
				: 0;
		messageToSend.addIntegerFieldValue("customerCancel",
				remappedBooleanValue, 10);
		remappedBooleanValue = dataAcquisitionRequest.showOnDisplay ? 1
				: 0;
		messageToSend.addIntegerFieldValue("showOnDisplay", remappedBooleanValue,
				10);

		sendMessageToPos();
	}

	private void sendDisconnectResultToPos(int result) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(32781);

		String formattedResultString = formatResultString(result);
		messageToSend.addStringFieldValue("result", formattedResultString);

		sendMessageToPos();
	}

	private void sendDownloadFileDataRequestToPos(
			Buffer fileDataBufferAndMetadata,
			int lastFileDataBlockIndicatorBitmap,
			long localPosFileDataOffsetInBytes) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(20);
		messageToSend.addStringFieldValue("userId", userID);

		messageToSend.addBinaryFieldValue("fileDataBlock",
				fileDataBufferAndMetadata);

		messageToSend.addIntegerFieldValue("lastFileDataBlockFlag",
				lastFileDataBlockIndicatorBitmap, 10);
		// The long offset is narrowed to int, so offsets from 2^31 bytes upward wrap around; for
		// example, 2147483648 is sent as -2147483648.
		messageToSend.addIntegerFieldValue("offset",
				(int) localPosFileDataOffsetInBytes, 10);

		sendMessageToPos();
	}

	private void sendGetLastResultRequestToPos() {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(8);

		sendMessageToPos();
	}

	/**
	 * Also stores iCodeA in iCodeAction and keeps the image bytes in updateKitFileInputStream, so
	 * later file-transfer steps can read them from there. imageBytes must not be null, because its
	 * length is read first.
	 */
	final void sendImgShowOnPosRequestToPos(byte[] imageBytes,int showTimeS, int imgId, int iCodeA){
		iCodeAction = iCodeA;
		int fileSizeInBytes = imageBytes.length;
		messageToSend = new PaxMessage();

		updateKitFileInputStream = new ByteArrayInputStream(imageBytes);

		addHeaderDataToMessageToSend(32);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addIntegerFieldValue("visualizationTime", showTimeS, 10);
		messageToSend.addIntegerFieldValue("imageFileSize", fileSizeInBytes, 10);
		messageToSend.addIntegerFieldValue("imgID", imgId, 10);

		messageToSend.addIntegerFieldValue("codeAction", iCodeAction, 16);
	
		sendMessageToPos();
	}

	/**
	 * Sends via heavyProcessing and waits for an acknowledge, retrying up to three times with a 3
	 * second wait each, so the worst case before giving up is about 9 seconds plus send time.
	 * Returns true as soon as one attempt is acknowledged.
	 */
	private boolean sendMessageAndWaitForAcknowledge(String tagMessageDescription, Runnable heavyProcessing) {
		logger.logInfo("sendMessageAndWaitForAcknowledge");
		boolean receivedAcknowledge = false;
		final int TIME_TO_WAIT_FOR_ACK_IN_SECONDS = 3;
		final int MAX_NUMBER_OF_ATTEMPTS = 3;
		int attemptNumber = 0;
		while ((attemptNumber < MAX_NUMBER_OF_ATTEMPTS) && (! receivedAcknowledge)) {
			// The lock is taken before the message is sent so that an acknowledge signalled on
			// requestAcknowledgedCondition cannot arrive between the send and the await and be
			// lost; the signalling side needs this same lock to signal.
			requestAcknowledgedLock.lock();
			heavyProcessing.run(); // send the message that should ask for an acknowledge
			try {
				// await releases the lock while waiting and takes it back before returning; it
				// returns false on timeout, which counts as a failed attempt.
				receivedAcknowledge = requestAcknowledgedCondition.await(TIME_TO_WAIT_FOR_ACK_IN_SECONDS, TimeUnit.SECONDS);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				ExceptionLogger.logException(exception, h.a("error waiting ack: "), logger);
				receivedAcknowledge = false;
			}
			// The unlock runs on every attempt, including after an exception from await, so the
			// lock is not held into the next attempt or after the method returns.
			try {
				requestAcknowledgedLock.unlock(); 
			}
			catch (Exception exception) {
				exception.printStackTrace();
				ExceptionLogger.logException(exception, h.a("sendMessageAndWaitForAck - error on requestAcknowledgedLock.unlock(): "), logger);
			}
			// The attempt counter only advances on failure, so an acknowledged attempt ends the
			// loop at once through the while condition.
			if (! receivedAcknowledge) {
				logger.logError("ack to " + tagMessageDescription + " request not received: try to resend the message");
				attemptNumber++;
			}
		}
		if (! receivedAcknowledge) {
			logger.logError("not ack to " + tagMessageDescription + " request received after three attempts");
		}
		return receivedAcknowledge;
	}

	/**
	 * Encodes the message currently held in messageToSend, so every send method must build a fresh
	 * PaxMessage into that field first. Because the field is shared, two sends running at the same
	 * time could interleave their fields.
	 */
	private void sendMessageToPos() {
		logger.logDebug("Access Method Log: sendMessageToPos()");

		byte[] rawMessageByteArray = paxMessageBuilder.build(messageToSend);
		sendRawMessageToPos(rawMessageByteArray);

	}

	final void sendPaymentRequestToPos(PaymentInputData paymentInputData) {
		logger
		.logInfo(">>> sendPaymentRequestToPos(PaymentInputData paymentInputData)");

		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(5);

		messageToSend.addStringFieldValue("terminalId",
				paymentInputData.getTerminalId());
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("transactionId",
				paymentInputData.getIdTrx());
		// Optional fields such as technologyBitmap and the field 47 and 48 data are added only
		// when they are non-null; an empty string is still sent.
		if (paymentInputData.getPayTechFilter() != null) {
			messageToSend.addStringFieldValue("technologyBitmap",
					paymentInputData.getPayTechFilter());
		}
		messageToSend.addIntegerFieldValue("paymentAmount",
				paymentInputData.getPaymentAmount(), 10);
		messageToSend.addIntegerFieldValue("cashbackAmount",
				paymentInputData.getCashbackAmount(), 10);
		messageToSend.addIntegerFieldValue("tipAmount",
				paymentInputData.getTipAmount(), 10);

		// currency set: if not defined set Default value "978"
		if (paymentInputData.getCurrency() != null) {
			if (! paymentInputData.getCurrency().isEmpty()) {
				messageToSend.addStringFieldValue("currency", paymentInputData.getCurrency());
			} else {
				messageToSend.addStringFieldValue("currency", "978");
			}
		} else {
			messageToSend.addStringFieldValue("currency", "978");
		}

		if (paymentInputData.getAddDataField47() != null) {
			messageToSend.addStringFieldValue("field47AddData", paymentInputData.getAddDataField47());
		}

		if (paymentInputData.getAddDataField48() != null) {
			messageToSend.addStringFieldValue("field48AddData", paymentInputData.getAddDataField48());
		}

		sendMessageToPos();
	}

	final void sendPosWifiOperationRequestToPos(int operationOpt,
			PosWifiAPconn posWifiAPconn) {
		logger.logDebug("Access Method Log: "
				+ " sendPosWifiOperationRequestToPos( " + operationOpt + ", "
				+ "posWifiAPconn )");

		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(39);

		// Maps operationOpt to the wifiConnOpt bitmap sent to the POS: 1 sends 0x2000 (scan), 4
		// sends 0x1000 (disconnect) and 8 sends 0x0800 (status). An unknown value, or option 2
		// with a null posWifiAPconn, is logged but the message is still sent, carrying only the
		// header.
		if (operationOpt == 1) {
			logger.logDebug("Wifi Scan Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 8192, 16);
		} else if (operationOpt == 2) {
			logger.logDebug("Wifi Connection Request operationOpt");

			if (posWifiAPconn != null) {
				messageToSend.addStringFieldValue("wifiSSID",
						posWifiAPconn.getWifiSSID());
				messageToSend.addStringFieldValue("wifiPwd",
						posWifiAPconn.getWifiPwd());

				int posWifiApConnOpt = posWifiAPconn.getWifiConnOpt();
				logger.logDebug("wifiConnOpt  ==  " + posWifiApConnOpt);

				// For a connection request, 0x4000 is sent only when the caller's option has that
				// bit set, in which case the static IP fields are added too; otherwise the value
				// becomes 0x8000.
				int wifiConnOpt = 0x4000;

				if ((posWifiApConnOpt & 0x4000) != 0) { // Connection Request
										// without DHCP
					logger.logDebug("Wifi Connection Request without DHCP");

					messageToSend.addStringFieldValue("wifiStaticIp",
							posWifiAPconn.getWifiStaticIp());
					messageToSend.addStringFieldValue("wifiGtw",
							posWifiAPconn.getWifiGtw());
					messageToSend.addStringFieldValue("wifiGtwBkp",
							posWifiAPconn.getWifiGtwBkp());
					messageToSend.addStringFieldValue("wifiSubnetMask",
							posWifiAPconn.getWifiSubnetMask());
					messageToSend.addStringFieldValue("wifiPrimaryDNS",
							posWifiAPconn.getWifiPrimaryDNS());
				} else { // Connection Request with DHCP
					logger.logDebug("Wifi Connection Request with DHCP (staticIP)");
					wifiConnOpt = 0x8000;
				}

				messageToSend.addIntegerFieldValue("wifiConnOpt", wifiConnOpt, 16);
			} else {
				logger.logError("ERROR: (posWifiAPconn  ==  null) for the WIFI-Connection-Operation posWifiAPconn can't be null!");
			}
		} else if (operationOpt == 4) {
			logger.logDebug("Wifi Disconnection Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 4096, 16);
		} else if (operationOpt == 8) {
			logger.logDebug("Wifi Status Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 2048, 16);
		} else {
			logger.logError("default error case: operationOpt NOT defined");
		}

		sendMessageToPos();
	}
	final void sendPreAuthorizationRequestToPos(PreAuthInputDataCustom preAuthInputDataCustom) {
		logger.logInfo(">>> sendPreAuthorizationRequestToPos(PreAuthInputDataCustom preAuthInputDataCustom)");

		messageToSend = new PaxMessage();
		addHeaderDataToMessageToSend(40);
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", preAuthInputDataCustom.getTerminalId());
		messageToSend.addStringFieldValue("transactionId", preAuthInputDataCustom.getIdTrx());

		if (preAuthInputDataCustom.getPaymentTechFilter() != null) {
			messageToSend.addStringFieldValue("technologyBitmap", preAuthInputDataCustom.getPaymentTechFilter());
		}

		messageToSend.addIntegerFieldValue("amount", preAuthInputDataCustom.getAmount(), 10);

		if (preAuthInputDataCustom.getCurrency() != null) {
			if (!preAuthInputDataCustom.getCurrency().isEmpty())
				messageToSend.addStringFieldValue("currency",preAuthInputDataCustom.getCurrency());
			else
				messageToSend.addStringFieldValue("currency","978");
		} else
			messageToSend.addStringFieldValue("currency","978");

		// Optional string fields here are sent only when they are non-null and non-empty.
		if (preAuthInputDataCustom.getPreAuthCode() != null) {
			if (!preAuthInputDataCustom.getPreAuthCode().isEmpty()) {
				messageToSend.addStringFieldValue("preauth_code",preAuthInputDataCustom.getPreAuthCode());
			}
		}

		messageToSend.addIntegerFieldValue("optype", preAuthInputDataCustom.getOpType(), 10);

		if (preAuthInputDataCustom.getAddDataField47() != null) {
			messageToSend.addStringFieldValue("field47AddData", preAuthInputDataCustom.getAddDataField47());
		}

		if (preAuthInputDataCustom.getAddDataField48() != null) {
			messageToSend.addStringFieldValue("field48AddData", preAuthInputDataCustom.getAddDataField48());
		}

		if (preAuthInputDataCustom.getPan() != null) {
			if (!preAuthInputDataCustom.getPan().isEmpty())
				messageToSend.addStringFieldValue("pan_last4digits",preAuthInputDataCustom.getPan());
		}

		if (preAuthInputDataCustom.getAiic() != null) {
			if (!preAuthInputDataCustom.getAiic().isEmpty())
				messageToSend.addStringFieldValue("aiic",preAuthInputDataCustom.getAiic());
		}

		if (preAuthInputDataCustom.getServiceId() != null) {
			if (!preAuthInputDataCustom.getServiceId().isEmpty())
				messageToSend.addStringFieldValue("service_id",preAuthInputDataCustom.getServiceId());
		}
		sendMessageToPos();
	}
	
	private void sendPrepareSoftwareUpdateRequestToPos(long updateFileSize,
			String msgToShow, long updateOptions, TmsHost tmsHost) {
		logger.logDebug("Access Method Log: "
				+ " sendPrepareSoftwareUpdateRequestToPos( " + updateFileSize
				+ ", {" + msgToShow + "}, " + updateOptions + "}, tmsHost )");

		messageToSend = new PaxMessage();
		
		// Saved in swUpdateOptions so the later stages of the update can check the same option
		// bits.
		swUpdateOptions = updateOptions;

		addHeaderDataToMessageToSend(19);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("msgToShow", msgToShow);
		messageToSend.addLongFieldValue("updateOptions", updateOptions, 10);
		logger.logDebug("updateOptions  ==  " + updateOptions);
		
		// When either bit of 0x30000000 is set, the update comes from a remote TMS host, so
		// tmsHost must be non-null and updateFileSize is not sent. When neither bit is set, only
		// updateFileSize is sent, narrowed to int.
		if ((updateOptions & 0x30000000L) != 0) {
			logger.logDebug("Remote TMS Sw Update requested");
			messageToSend
					.addStringFieldValue("tmsIpAddress", tmsHost.getTmsIpAddress());
			messageToSend.addIntegerFieldValue("tmsIpPort", tmsHost.getTmsIpPort(),
					10);

			int tmsConnOpt = tmsHost.getTmsConnOpt();

			logger.logDebug("tmsConnOpt  ==  " + tmsConnOpt);

			messageToSend.addIntegerFieldValue("tmsConnOpt", tmsConnOpt, 10);

			// Bit 0x4000 is checked before 0x8000, so if both are set, tmsTlsCert is still added.
			if ((tmsConnOpt & 0x4000) != 0) {
				logger.logDebug("Remote TMS Sw Update on TCP/IP + SSL protocol");

				messageToSend.addIntegerFieldValue("tmsTlsCert",
						tmsHost.getTmsTlsCert(), 10);
			} else if ((tmsConnOpt & 0x8000) != 0) {
				logger.logDebug("Remote TMS Sw Update on TCP/IP protocol");
			} else {
				logger.logDebug("tmsConnOpt value on UNDEFINED value [" + tmsConnOpt + "]");
			}
		} else {
			logger.logDebug("Remote TMS Sw Update NOT requested");
			messageToSend.addIntegerFieldValue("updateFileSize",
					(int) updateFileSize, 10);
		}

		sendMessageToPos();
	}

	final void sendPrimoDllRequestToPos(
			String terminalIdNum,
			BankHost bankHost,
			String paxXMLprofileFilePath,
			String apnFlagForTID,
			DllType dllDownloadOperationType) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(3);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", terminalIdNum);
		// DELETE_TID and TOTAL_RESET send only the userId, terminalId and dllType fields, so
		// bankHost may be null for those types only.
		if ((dllDownloadOperationType != DllType.DELETE_TID)
				&& (dllDownloadOperationType != DllType.TOTAL_RESET)) {
			messageToSend.addStringFieldValue("gtId", bankHost.getGtId());

			int gtIndex = bankHost.getGtIndex();
			logger.logDebug("bankHost.getGtIndex()  -->  " + gtIndex);
			// The index from bankHost is sent one higher: an index of 0 goes out as 1.
			messageToSend.addIntegerFieldValue("gtIndex", gtIndex+1, 10);
			
			
			messageToSend.addStringFieldValue("hostIpAddress",
					bankHost.getIpAddress());
			messageToSend.addIntegerFieldValue("hostIpPort",
					bankHost.getTcpPort(), 10);

			int tlsCertificateId = bankHost.getTlsCertificateId();
			logger.logDebug("bankHost.getTlsCertificateId()  -->  "
					+ tlsCertificateId);
			// A negative certificate id leaves the tlsCertificateId field out.
			if (bankHost.getTlsCertificateId() >= 0) {
				messageToSend.addIntegerFieldValue("tlsCertificateId",
						bankHost.getTlsCertificateId(), 10);
			}

			if (bankHost.getPersonalizationId() != null) {
				// personalizationId is sent only when it is exactly 3 characters long; any other
				// length drops the field.
				if (bankHost.getPersonalizationId().length() == 3) {
					messageToSend.addStringFieldValue("personalizationId",
							bankHost.getPersonalizationId());
				}
			}

			String parametriRete = "00000000"; // Mapping network
			// parameters
			if (bankHost.getTransportProtocol() == HostTransportProtocol.HOST_TRANSPORT_PROTOCOL_IP_HEADER) {
				parametriRete = "00000100";
			} else if (bankHost.getTransportProtocol() == HostTransportProtocol.HOST_TRANSPORT_PROTOCOL_NONE) {
				parametriRete = "00000200";
			} else {
				parametriRete = "00000000"; // Mapping network parameters
			}
			messageToSend.addStringFieldValue("parametriRete", parametriRete);

			// The connection type defaults to "050509"; only an SSL connection type changes it to
			// "050609".
			String connessionType = "050509";
			if (bankHost.getConnectionType() == HostConnectionType.HOST_CONNECTION_TYPE_SSL) {
				connessionType = "050609";
			}
			messageToSend.addStringFieldValue("tipoConnessione", connessionType);

			messageToSend.addStringFieldValue("flagsTid", apnFlagForTID);

			messageToSend.addStringFieldValue("apnName", "");

			String bitmapPersonalizzazione2 = "00000600";
			if (bankHost.isIgnoreConnectionParameters()) {
				bitmapPersonalizzazione2 = "00000211";
			}
			messageToSend.addStringFieldValue("bitmapPersonalizzazione2",
					bitmapPersonalizzazione2);
		}

		messageToSend.addStringFieldValue("dllType",
				dllDownloadOperationType.getValue());

		sendMessageToPos();
	}

	/**
	 * When no device stream is set, the message is logged but silently dropped, with no error to
	 * the caller.
	 */
	private void sendRawMessageToPos(byte[] rawMessageByteArray) {
		logger
		.logDebug("Access Method Log: sendRawMessageToPos( rawMessageByteArray )");
		logByteArray(rawMessageByteArray, "message to pos");
		if (myStream != null)
			myStream.send(rawMessageByteArray);
	}

	final void sendRebootRequestToPos(String optypeBitmap) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(31);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("optypeBitmap", optypeBitmap);

		sendMessageToPos();
	}

	private void sendReceiveDataResultToPos(int result, byte[] dataPacketByteArray) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(32780);

		String formattedResultString = formatResultString(result);
		messageToSend.addStringFieldValue("result", formattedResultString);

		// dataPacketByteArray is wrapped in a Buffer and echoed back in the result message.
		Buffer dataPacketBuffer = new Buffer(dataPacketByteArray);
		messageToSend.addBinaryFieldValue("receivedData", dataPacketBuffer);

		sendMessageToPos();

	}

	final void sendRefundRequestToPos(String terminalId, int amount, String transactionId) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(41);

		messageToSend.addStringFieldValue("terminalId", terminalId);
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("transactionId", transactionId);

		messageToSend.addIntegerFieldValue("amount", amount, 10);

		messageToSend.addStringFieldValue("currency", "978");

		sendMessageToPos();
	}

	final void sendReversalInfoRequestToPos(String terminalIdNum) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(27);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", terminalIdNum);

		sendMessageToPos();
	}
}

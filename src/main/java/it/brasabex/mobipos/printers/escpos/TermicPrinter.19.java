package it.brasabex.mobipos.printers.escpos;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

public class TermicPrinter extends AbstractPrinter {

	private final IWriteTermic writeTermic;
	private final int spaceEnd;

	@Override
	public TermicReplyPacketData stampaTallonsPayedCard(PayedCardBasic payedCard, boolean close) throws AxonMicrelecProtocolException, java.io.IOException, InterruptedException, ParseException {
		try {
			// With close false, the caller must already hold an open connection; no check is made
			// here.
			if (close && !this.writeTermic.connection()) {
				return new TermicReplyPacketData(-3, getString(R.string.p_08));
			}
			this.writeTermic.newLine(2);
			String giftCardLabel = "GIFT CARD";
			switch (payedCard.getTypeOperazione()) {
				case RICARICA:
					String ricarica = getString(R.string.ricarica, (!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata) : giftCardLabel);
					this.writeTermic.writeText(ricarica.toUpperCase(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
				case EMISSIONE:
					writeTermic.writeText(getString(R.string.rilascio) + " " + ((!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata).toUpperCase() : giftCardLabel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
				case PAGAMENTO:
					writeTermic.writeText(getString(R.string.prRiepilogo) + " " + ((!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata).toUpperCase() : giftCardLabel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
			}
			writeTermic.writeDividerLine();
			writeTermic.newLine();
			writeTermic.writeText(getString(R.string.nominativo).toUpperCase() + " : ");
			writeTermic.writeText(payedCard.getNome() + " " + payedCard.getCognome());
			writeTermic.newLine();
			if (payedCard.haveScadenza()) {
				writeTermic.writeText(String.format("%-17s", getString(R.string.validitaFino)));
				writeTermic.writeText(payedCard.getDataScadenzaStr(mContext).replace("/", "-"));
				writeTermic.newLine();
			}

			switch (payedCard.getTypeOperazione()) {
				case RICARICA:
				case EMISSIONE:
					// Label padded left to 16 and value right-aligned to 16, giving a 32-column
					// line with the amount at the right edge.
					writeTermic.writeText(String.format("%-16s", getString(R.string.importo).toUpperCase() + " : ") + String.format("%16s", Utils.decimalFormat(payedCard.getSaldo())));
					break;
				case PAGAMENTO:
					// For a payment the residual balance is saldo minus saldoInConto, e.g. 50,00 -
					// 12,50 prints 37,50.
					writeTermic.writeText(String.format("%-16s", getString(R.string.saldoResiduo) + " : ") + String.format("%16s", Utils.decimalFormat(Utils.substract(payedCard.getSaldo(), payedCard.getSaldoInConto()))));
					break;
			}
			writeTermic.newLine(1);

			// The barcode is always printed for a top-up or a payment; on issue it is printed only
			// if the card profile asks for the card number.
			if (!payedCard.getTypeOperazione().equals(CardOperazioneType.EMISSIONE) || payedCard.getProfilo().isStampaNumCard()) {
				writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
				// Alignment is reset to START after the barcode so later text is not centred.
				writeTermic.stampaBarcode(payedCard.getNumCard(), 73);
				writeTermic.setAllignament(WritePrinterParams.Alignment.START);
				writeTermic.newLine(1);
			}

			// Trailing feed of spaceEnd lines before the cut, so the last printed line clears the
			// cutter instead of being sliced.
			writeTermic.newLine(this.spaceEnd);
			writeTermic.cutPaper();
			return new TermicReplyPacketData(0, "");
		} catch (java.io.IOException ioe) {
			DebugLogger.getInstance().writeException(ioe);
			return new TermicReplyPacketData(-3, getString(R.string.p_08));
		} catch (Exception e) {
			DebugLogger.getInstance().writeException(e);
			return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
		} finally {
			if (close) {
				this.writeTermic.disableConnection();
			}
		}
	}

	private void stampaPiePagina(Intestazione header) throws Exception {
		stampaPiePagina(header, NO_PARAMS_CENTER);
	}

	/**
	 * A null params prints only a barcode or QR footer from pie1; pie1 text and pie2 to pie5 are
	 * then skipped. The trailing newline is still written.
	 */
	private void stampaPiePagina(Intestazione header, WritePrinterParams params) throws Exception {
		if (header == null)
			return;
		// Footer lines that are null or empty are skipped.
		if (header.getPie1() != null && !StringUtils.isEmpty(header.getPie1().getPie())) {
			// behaviour: 1 = QR code, 2 = barcode, otherwise plain text
			switch (header.getPie1().getBehaviour()) {
				case 2:
					writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
					writeTermic.stampaBarcode(header.getPie1().getPie(), 73);
					writeTermic.setAllignament(WritePrinterParams.Alignment.START);
					break;
				case 1:
					writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
					writeTermic.stampaQr(header.getPie1().getPie());
					writeTermic.setAllignament(WritePrinterParams.Alignment.START);
					break;
				default:
					if (params != null)
						writeTermic.writeText(header.getPie1().getPie(), params);
					break;
			}
		}
		if (params != null) {
			if (header.getPie2() != null && !StringUtils.isEmpty(header.getPie2().getPie()))
				writeTermic.writeText(header.getPie2().getPie(), params);
			if (header.getPie3() != null && !StringUtils.isEmpty(header.getPie3().getPie()))
				writeTermic.writeText(header.getPie3().getPie(), params);
			if (header.getPie4() != null && !StringUtils.isEmpty(header.getPie4().getPie()))
				writeTermic.writeText(header.getPie4().getPie(), params);
			if (header.getPie5() != null && !StringUtils.isEmpty(header.getPie5().getPie()))
				writeTermic.writeText(header.getPie5().getPie(), params);
		}
		writeTermic.newLine();
	}
}

package it.brasabex.mobipos.evalue;

/**
 * Operations for which a cashier can be asked for a reason; the cashier's setting
 * (richiedi_motivazione) is a string of flags, one character per operation at its position.
 */
public enum OpMotivazioneType {
    SVUOTA_TAVOLI(0),
    SVUOTA_TAVOLO(1);

    private final int position;

    OpMotivazioneType(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

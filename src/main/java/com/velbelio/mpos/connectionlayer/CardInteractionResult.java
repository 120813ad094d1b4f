/*
 * Carries the outcome of one card interaction as a mutable bean on top of GenericEventResult: the
 * command string, a CardInteractionResultCode, card presence, ATR, ICC and contactless card types,
 * two responses, a cancelled command and three track data and length pairs. The fields are
 * package-private, so code in this package can fill them directly as well as through the setters.
 * No length field is tied to its string, so atrLength and each track length hold whatever was set
 * rather than the actual string length.
 */
package com.velbelio.mpos.connectionlayer;

public class CardInteractionResult extends GenericEventResult {
    String cardInteractionCommand;
    /**
     * Null until setResultCode or code in this package assigns it.
     */
    CardInteractionResultCode resultCode;
    boolean cardPresent;
    String atr;
    int atrLength;
    /**
     * Both card type chars default to the null character when never set, so an unset type does not
     * throw but reads as that character.
     */
    char iccCardType;
    char clessCardType;
    String response;
    /**
     * Kept separate from response; setting one never changes the other.
     */
    String responseLegacy;
    /**
     * Null unless setCancelledCommand or code in this package assigns it.
     */
    String cancelledCommand;

    String track1Data;
    /**
     * Each track length stays 0 and each track string stays null when that track was never filled.
     */
    int track1Lenght;
    String track2Data;
    int track2Lenght;
    String track3Data;
    int track3Lenght;


    public String getAtr() {
        return atr;
    }

    public int getAtrLength() {
        return atrLength;
    }

    public String getCancelledCommand() {
        return cancelledCommand;
    }

    public String getCardInteractionCommand() {
        return cardInteractionCommand;
    }

    public char getClessCardType() {
        return clessCardType;
    }

    public char getIccCardType() {
        return iccCardType;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseLegacy() {
        return responseLegacy;
    }

    public CardInteractionResultCode getResultCode() {
        return resultCode;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public int getTrack1Lenght() {
        return track1Lenght;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public int getTrack2Lenght() {
        return track2Lenght;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    public int getTrack3Lenght() {
        return track3Lenght;
    }

    public boolean isCardPresent() {
        return cardPresent;
    }

    public void setAtr(String atr) {
        this.atr = atr;
    }

    public void setAtrLength(int atrLength) {
        this.atrLength = atrLength;
    }

    public void setCancelledCommand(String cancelledCommand) {
        this.cancelledCommand = cancelledCommand;
    }

    public void setCardInteractionCommand(String cardInteractionCommand) {
        this.cardInteractionCommand = cardInteractionCommand;
    }

    public void setCardPresent(boolean cardPresent) {
        this.cardPresent = cardPresent;
    }

    public void setClessCardType(char clessCardType) {
        this.clessCardType = clessCardType;
    }

    public void setIccCardType(char iccCardType) {
        this.iccCardType = iccCardType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseLegacy(String responseLegacy) {
        this.responseLegacy = responseLegacy;
    }

    public void setResultCode(CardInteractionResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    public void setTrack1Lenght(int track1Lenght) {
        this.track1Lenght = track1Lenght;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setTrack2Lenght(int track2Lenght) {
        this.track2Lenght = track2Lenght;
    }

    public void setTrack3Data(String track3Data) {
        this.track3Data = track3Data;
    }

    public void setTrack3Lenght(int track3Lenght) {
        this.track3Lenght = track3Lenght;
    }

}

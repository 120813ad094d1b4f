/*
 * Collects the parameters for one card interaction: a fixed command string plus detection, APDU
 * and SAM settings that the setters fill in groups. The fields are package-private and read by
 * other code in this package; int fields stay 0 and powerOff stays false until a setter assigns
 * them.
 */
package com.velbelio.mpos.connectionlayer;

public class CardInteractionRequest {

    final String cardInteractionCommand;
    boolean powerOff;
    String apduCommands = "";

    //Card detection
    int huntingTime;
    int magOptions;
    int iccOption;
    int ctlsOption;

    //SAM commands
    int samSlot;

    public CardInteractionRequest(String cardInteractionCommand) {
        this.cardInteractionCommand = cardInteractionCommand;
    }

    public void setCommandParameters(boolean powerDown, String apdus){
        powerOff = powerDown;
        apduCommands = apdus;
    }

    public void setDetectionParameters(int huntingTime, int magOptions, int iccOption, int ctlsOption){
        this.huntingTime = huntingTime;
        this.magOptions = magOptions;
        this.iccOption = iccOption;
        this.ctlsOption = ctlsOption;
    }

    public void setOpenSamParameters(int samSlot){
        this.samSlot = samSlot;
    }

    /**
     * samSlot, powerOff and apduCommands are shared by several setters, so the last setter called
     * wins; the two-argument setOpenSamParameters below leaves apduCommands unchanged.
     */
    public void setSamCommandParameters(int samSlot, boolean powerDown, String apdus){
        this.samSlot = samSlot;
        powerOff = powerDown;
        apduCommands = apdus;
    }

    public void setOpenSamParameters(int samSlot, boolean powerDown){
        this.samSlot = samSlot;
        powerOff = powerDown;
    }
}

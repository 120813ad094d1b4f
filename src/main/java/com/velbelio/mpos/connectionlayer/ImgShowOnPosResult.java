/*
 * Result of showing an image on the POS. It always reports OPERATION_TYPE_IMG_SHOW_ON_POS and
 * holds an action code, an image id and a raw result, each 0 until set.
 */
package com.velbelio.mpos.connectionlayer;

 public class ImgShowOnPosResult extends TransactionResult {


    private int codeAction;
    private int ImgID;
    private int result;

    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_IMG_SHOW_ON_POS;
    }

    public int getCodeAction() {
        return codeAction;
    }

    public int getImgID() {
        return ImgID;
    }

    public int getResult() {
        return result;
    }

    public void setCodeAction(int codeAction) {
        this.codeAction = codeAction;
    }

    public void setImgID(int imgID) {
        ImgID = imgID;
    }

    public void setResult(int result) {
        this.result = result;
    }

}

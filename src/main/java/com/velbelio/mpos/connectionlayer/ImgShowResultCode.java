/*
 * Names the two outcomes of showing an image on the POS: performed or failed.
 */
package com.velbelio.mpos.connectionlayer;

public enum   ImgShowResultCode {
    POS_IMG_SHOW_RESULT_PERFORMED,
    POS_IMG_SHOW__RESULT_FAILED
}

package com.velbelio.mpos.connectionlayer;

/**
 * The TechnologyTypeCode enumeration is used to state the transaction technology used
 */
public enum TechnologyTypeCode
{
    /**
     * Tells apart how the card was read: magnetic stripe, contact chip, or contactless chip.
     */
    TECHNOLOGY_TYPE_MAGNETIC_STRIPE, /// Credit Card transaction using magnetic stripe ///
    TECHNOLOGY_TYPE_CONTACT_CHIP, /// Credit Card transaction using smart-card using contact interface ///
    TECHNOLOGY_TYPE_CONTACTLESS_CHIP; /// Credit Card transaction using smart-card using wireless interface ///
}

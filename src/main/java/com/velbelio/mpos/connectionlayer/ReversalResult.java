/*
 * Holds the outcome of a reversal as a TransactionResult with settable fields: acquirer id and
 * name, amount, approval code, card type, merchant id, receipt copy count and card technology.
 * Each field is written only through its setter and read back unchanged through its getter.
 * Nothing is validated or defaulted here, so unset strings and enums stay null and unset ints stay
 * zero.
 */
package com.velbelio.mpos.connectionlayer;

public class ReversalResult extends TransactionResult
{
    private String acquirerId;
    private String acquirerName;
    private int amount;
    private String approvalCode;
    /**
     * Both enum fields can be null until their setters run, so readers must check before switching
     * on them.
     */
    private CardTypeCode cardType;
    private String merchantId;
    private int numReceiptCopies;
    private TechnologyTypeCode technologyType;

    public String getAcquirerId()
    {
        return this.acquirerId;
    }

    public String getAcquirerName()
    {
        return this.acquirerName;
    }

    public int getAmount()
    {
        return this.amount;
    }

    public String getApprovalCode()
    {
        return this.approvalCode;
    }

    public CardTypeCode getCardType()
    {
        return this.cardType;
    }

    public String getMerchantId()
    {
        return this.merchantId;
    }

    public int getNumReceiptCopies()
    {
        return this.numReceiptCopies;
    }

    /**
     * The value is the same for every instance, so callers can tell this result apart from other
     * TransactionResult subclasses, such as ReversalInfoResult, without inspecting its fields.
     */
    @Override
    public OperationType getOperationType()
    {
        return OperationType.OPERATION_TYPE_REVERSAL;
    }

    public TechnologyTypeCode getTechnologyType()
    {
        return this.technologyType;
    }

    public void setAcquirerId(final String acquirerId)
    {
        this.acquirerId = acquirerId;
    }

    public void setAcquirerName(final String acquirerName)
    {
        this.acquirerName = acquirerName;
    }

    public void setAmount(final int amount)
    {
        this.amount = amount;
    }

    public void setApprovalCode(final String approvalCode)
    {

        this.approvalCode = approvalCode;
    }

    public void setCardType(final CardTypeCode cardType)
    {
        this.cardType = cardType;
    }

    public void setMerchantId(final String merchantId)
    {
        this.merchantId = merchantId;
    }

    public void setNumReceiptCopies(final int numReceiptCopies)
    {
        this.numReceiptCopies = numReceiptCopies;
    }

    public void setTechnologyType(final TechnologyTypeCode technologyType)
    {
        this.technologyType = technologyType;
    }
}

/*
 * Holds the result of a totals request. It keeps grand totals across acquirers and for notify
 * operations, each as an amount plus a separate sign value, a list of per-acquirer breakdowns, and
 * the kind of totals asked for. The list is filled through one working AcquirerStruct:
 * initAcquirerStruct creates it, the ...InStruct setters fill its fields, and
 * addAcquirerStructInList appends it. The index-based ...InStruct getters then read entries back
 * by position. All other members are plain storage, and getOperationType tags the object as a
 * totals operation.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;

public class TotalsResult extends TransactionResult {
    /**
     * Values of attribute optype.
     */
	public final static int LOCAL_TOTALS = 1;
	public final static int DAILY_TOTALS = 2;
	public final static int HOST_TOTALS = 3;
    /**
     * Total amount of related transactions.
     */
	private int global;

    /**
     * Sign of global, kept apart from the amount; both ints are stored exactly as given, with no
     * check or arithmetic between them.
     */
    private int globalSign;
    /**
     * Value of total amounts of balance operations.
     */
    private int globalNotify;
    /**
     * Sign value paired with globalNotify, set through setGlobalSignToNotify.
     */
    private int globalNotifySign;

    /**
     * Acquirer count as reported, stored on its own; nothing keeps it equal to the size of
     * AcquirerStructList, so iterate by the list size rather than by this value.
     */
    private int acquirerNumber;
    /**
     * AcquirerStruct being filled before it is added to the list.
     */
    private AcquirerStruct tempAcqStruct;
    /**
     * The reference is final, so the same list object lives for the whole result; its contents
     * grow with each addAcquirerStructInList call, and getAcquirerStructList hands out this very
     * list.
     */
    private final ArrayList<AcquirerStruct> AcquirerStructList = new ArrayList<>();
    /**
     * Meant to hold LOCAL_TOTALS, DAILY_TOTALS or HOST_TOTALS, but setOptype stores any int
     * unchecked; it is 0 until set.
     */
    private int optype;
    /**
     * remoteTotals and localTotals are strings kept beside the parsed figures and stay null until
     * their setters run.
     */
    private String remoteTotals;
    private String localTotals;

    /**
     * A result code of its own, separate from the inherited TransactionResultCode; stored as given
     * and 0 until setTotalsResult is called.
     */
    private int totalsResult;

    /**
     * Per-acquirer record in which most amount fields have a matching count field, such as payment
     * with paymentNumber or refund with refundNumber, and totalAcquirer has its sign in
     * totalAcquirerSign. Being static, it holds no link to the enclosing TotalsResult.
     */
    static final class AcquirerStruct {
        private String acquirerName;
        private String acquirerId;
        private int cashBackCredit;
        private int tipCredit;
        /**
         * Has a setter but no getter, so the outer class reads this field directly in
         * getTipCreditNumberInStruct.
         */
        private int tipCreditNumber;
        private int payment;
        private int paymentNumber;
        private int reversal;
        private int reversalNumber;
        private int refund;
        private int refundNumber;
        private int notify;
        private int notifyNumber;
        private int totalAcquirer;
        private int totalAcquirerSign;

        public final void setAcquirerName(String acquirerName) {this.acquirerName = acquirerName;}
        public final void setAcquirerId(String acquirerId) {this.acquirerId = acquirerId;}
        public final void setCashBackCredit(int cashBackCredit) {
            this.cashBackCredit = cashBackCredit;
        }
        public final void setPayment(int _payment) {payment = _payment;}
        public final void setPaymentNumber(int _paymentNumber) {paymentNumber = _paymentNumber;}
        public final void setRefund(int _refund) {refund = _refund;}
        public final void setReversal(int _reversal) {reversal = _reversal;}
        public final void setReversalNumber(int _reversalNumber) {reversalNumber = _reversalNumber;}

        public final void setRefundNumber(int _refundNumber) {refundNumber = _refundNumber;}
        public final void setNotify(int _notify) {notify = _notify;}
        public final void setNotifyNumber(int _notifyNumber) {notifyNumber = _notifyNumber;}
        public final void setTotalAcquirer(int _totalAcquirer) {
            totalAcquirer = _totalAcquirer;
        }
        public final void setTotalAcquirerSign(int _totalAcquirerSign) {
            totalAcquirerSign = _totalAcquirerSign;
        }
        public final void setTipCredit(int credit) {tipCredit = credit;}
        public final void setTipCreditNumber(int creditNumber) {tipCreditNumber = creditNumber;}

        public final int getCashBackCredit() {
            return cashBackCredit;
        }
        // The cash back credit number is not tracked and is always reported as 0.
        public final int getCashBackCreditNumber() {return 0;}
        public final int getPayment() {return payment;}
        public final int getPaymentNumber() {return paymentNumber;}
        public final int getRefund() {return refund;}
        public final int getReversal() {return reversal;}
        public final int getReversalNumber() {return reversalNumber;}
        public final int getTipCredit() {return tipCredit;}
        public final int getRefundNumber() {return refundNumber;}
        public final int getNotify() {return notify;}
        public final int getNotifyNumber() {return notifyNumber;}
        public final int getTotalAcquirer() {
            return totalAcquirer;
        }
        public final int getTotalAcquirerSign() {
            return totalAcquirerSign;
        }
        public final String getAcquirerName() {return acquirerName;}
        public final String getAcquirerId() {return acquirerId;}

        /**
         * Prints cashBackCreditNumber as a literal 0, matching getCashBackCreditNumber rather than
         * any stored field.
         */
        @Override
        public final String toString() {
            return "AcquirerStruct{" +
                    "acquirerName='" + acquirerName + '\'' +
                    ", acquirerID='" + acquirerId + '\'' +
                    ", cashBackCredit=" + cashBackCredit +
                    ", cashBackCreditNumber=" + 0 +
                    ", tipCredit=" + tipCredit +
                    ", tipCreditNumber=" + tipCreditNumber +
                    ", payment=" + payment +
                    ", paymentNumber=" + paymentNumber +
                    ", reversal=" + reversal +
                    ", reversalNumber=" + reversalNumber +
                    ", refund=" + refund +
                    ", refundNumber=" + refundNumber +
                    ", notify=" + notify +
                    ", notifyNumber=" + notifyNumber +
                    ", totalAcquirer=" + totalAcquirer +
                    ", totalAcquirerSign=" + totalAcquirerSign +
                    '}';
        }
    }

    /**
     * Grand total amount across acquirers; its sign is set separately through
     * setGlobalTotalSignAcquirers.
     */
    public void setGlobalTotalAcquirers(int _global) {
        global = _global;
    }
    /**
     * Like the other sign setters, stores the int exactly as given.
     */
    public void setGlobalTotalSignAcquirers(int _global) {globalSign = _global;}
    /**
     * Appends the working struct by reference, not a copy. Calling ...InStruct setters afterwards
     * without a new initAcquirerStruct changes the entry already in the list, and calling this
     * twice adds the same object twice. If initAcquirerStruct has never run, a null entry is
     * added, and the index getters throw NullPointerException on it.
     */
    public void addAcquirerStructInList() {
        this.AcquirerStructList.add(tempAcqStruct);
    }

    /**
     * Notify totals are kept apart from the global acquirer totals, each with its own sign field.
     */
    public void setGlobalToNotify(int _globalNotify) {
        globalNotify = _globalNotify;
    }
    public void setGlobalSignToNotify(int _globalNotify) {
        globalNotifySign = _globalNotify;
    }

    public void setAcquirerNumber(int _acquirerNumber) {
        acquirerNumber = _acquirerNumber;
    }
    /**
     * Starts a fresh working record with every int 0 and every string null. Call it before the
     * ...InStruct setters for each acquirer, because they dereference tempAcqStruct and throw
     * NullPointerException while it is null.
     */
    public void initAcquirerStruct() {
        tempAcqStruct = new AcquirerStruct();
    }

    /**
     * Like every ...InStruct setter, this writes only to the working struct, which reaches the
     * list only through addAcquirerStructInList.
     */
    public void setAcquirerIDInStruct(String _acquirerId) {
        tempAcqStruct.setAcquirerId(_acquirerId);
    }
    public void setAcquirerNameInStruct(String _acquirerName) {
        tempAcqStruct.setAcquirerName(_acquirerName);
    }
    public void setcashBackCreditNumberInStruct( int _cashbackNumber) {
        tempAcqStruct.setTipCreditNumber( _cashbackNumber);
    }
    public void setCashBackCreditInStruct(int _cashBackCredit) {
        tempAcqStruct.setCashBackCredit(_cashBackCredit);
    }
    public void setTipCreditNumberInStruct( int _tipCreditNumber) {
        tempAcqStruct.setTipCreditNumber( _tipCreditNumber);

    }
    public void setTipCreditInStruct(int _tipCredit) {
        tempAcqStruct.setTipCredit( _tipCredit);
    }
    public void setPaymentNumberInStruct(int _paymentNumber) {
        tempAcqStruct.setPaymentNumber(_paymentNumber);
    }
    public void setPaymentInStruct(int _payment) {
        tempAcqStruct.setPayment(_payment);
    }
    public void setReversalNumberInStruct(int _reversalNumber) {
        tempAcqStruct.setReversalNumber(_reversalNumber);
    }
    public void setReversalInStruct(int _reversal) {
        tempAcqStruct.setReversal(_reversal);
    }
    public void setRefundNumberInStruct(int _refundNumber) {
        tempAcqStruct.setRefundNumber(_refundNumber);
    }
    public void setRefundInStruct(int _refund) {
        tempAcqStruct.setRefund(_refund);
    }
    public void setToNotifyNumberInStruct(int _toNotifyNumber) {
        tempAcqStruct.setNotifyNumber(_toNotifyNumber);
    }
    public void setToNotifyInStruct(int _toNotify) {
        tempAcqStruct.setNotify(_toNotify);
    }
    /**
     * Amount and sign are two separate calls; both must target the working struct before it is
     * added, or they land on whichever struct tempAcqStruct still refers to.
     */
    public void setTotalAcquirerInStruct(int _totalAcquirer) {
        tempAcqStruct.setTotalAcquirer(_totalAcquirer);
    }
    public void setTotalSignAcquirerInStruct(int _totalAcquirer) {
        tempAcqStruct.setTotalAcquirerSign(_totalAcquirer);
    }
    public void setOptype(int _optype) {
        optype = _optype;
    }
    public void setRemoteTotals(String _remoteTotals) {
        remoteTotals = _remoteTotals;
    }
    public void setLocalTotals(String _localTotals) {
        localTotals = _localTotals;
    }

    public void setTotalsResult(int _totalsResult) {
        totalsResult = _totalsResult;
    }

    /*
     * Getters
     */
    public int getGlobalTotalAcquirers() {
        return global;
    }
    public int getGlobalTotalSignAcquirers() {return globalSign;}
    /**
     * Returns the live internal list, so callers that add or remove entries change what the index
     * getters return.
     */
    public ArrayList<AcquirerStruct> getAcquirerStructList() {
        return AcquirerStructList;
    }

    public int getGlobalToNotify() {
        return globalNotify;
    }
    public int getGlobalSignToNotify() {
        return globalNotifySign;
    }
    public int getAcquirerNumber() {
        return acquirerNumber;
    }
    /**
     * The index getters read the list by position in insertion order. An index outside 0 to size-1
     * throws IndexOutOfBoundsException, and the working struct cannot be seen here until it has
     * been added.
     */
    public String getAcquirerIDInStruct( int _index) {
        return AcquirerStructList.get(_index).getAcquirerId();
    }
    public String getAcquirerNameInStruct( int _index) {
        return AcquirerStructList.get(_index).getAcquirerName();
    }
    public int getcashBackCreditNumberInStruct( int _index ) {
        return AcquirerStructList.get(_index).getCashBackCreditNumber();
    }
    public int getCashBackCreditInStruct(int _index) {
        return AcquirerStructList.get(_index).getCashBackCredit();
    }
    public int getTipCreditNumberInStruct( int _index ) {
        // Reads the field directly because AcquirerStruct has no getter for it; the enclosing
        // class may access the nested class's private members.
        return AcquirerStructList.get(_index).tipCreditNumber;
    }
    public int getTipCreditInStruct( int _index ) {
        return AcquirerStructList.get(_index).getTipCredit();
    }
    public int getPaymentNumberInStruct( int _index ) {
        return AcquirerStructList.get(_index).getPaymentNumber();
    }
    public int getPaymentInStruct( int _index ) {
        return AcquirerStructList.get(_index).getPayment();
    }
    public int getReversalNumberInStruct( int _index ) {
        return AcquirerStructList.get(_index).getReversalNumber();
    }
    public int getReversalInStruct( int _index ) {
        return AcquirerStructList.get(_index).getReversal();
    }
    public int getRefundNumberInStruct( int _index ) {
        return AcquirerStructList.get(_index).getRefundNumber();
    }
    public int getRefundInStruct( int _index ) {
        return AcquirerStructList.get(_index).getRefund();
    }
    public int getToNotifyNumberInStruct( int _index ) {
        return AcquirerStructList.get(_index).getNotifyNumber();
    }
    public int getToNotifyInStruct( int _index ) {
        return AcquirerStructList.get(_index).getNotify();
    }
    public int getTotalAcquirerInStruct( int _index ) {
        return AcquirerStructList.get(_index).getTotalAcquirer();
    }
    public int getTotalSignAcquirerInStruct( int _index ) {
        return AcquirerStructList.get(_index).getTotalAcquirerSign();
    }
    public int getOptype() {
        return optype;
    }
    public String getRemoteTotals() {
        return remoteTotals;
    }
    public String getLocalTotals() {
        return localTotals;
    }
    public int getTotalsResult() {
        return totalsResult;
    }

    /**
     * Prints tempAcqStruct as well as the list, so after addAcquirerStructInList the last acquirer
     * appears both as tempAcqStruct and inside AcquirerStructList.
     */
    @Override
    public String toString() {
        return "TotalsResult{" +
                "global=" + global +
                ", globalSign=" + globalSign +
                ", globalNotify=" + globalNotify +
                ", globalNotifySign=" + globalNotifySign +
                ", acquirerNumber=" + acquirerNumber +
                ", tempAcqStruct=" + tempAcqStruct +
                ", AcquirerStructList=" + AcquirerStructList +
                ", optype=" + optype +
                ", remoteTotals='" + remoteTotals + '\'' +
                ", localTotals='" + localTotals + '\'' +
                ", totalsResult=" + totalsResult +
                '}';
    }

    /**
     * A fixed tag that lets code holding a TransactionResult tell a totals result apart from other
     * subclasses.
     */
    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_TOTALS;
    }
}

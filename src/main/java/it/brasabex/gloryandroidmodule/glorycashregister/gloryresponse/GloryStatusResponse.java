/*
 * Parses a status reply into the shared header fields, a status code, two device states and
 * denomination lists, then decides from that code which request actions are allowed. The
 * constructor reads everything once from the document. After that, isAvaibleForOperation looks
 * only at the stored code, so a reply with no n:Code is judged as code 0. Every lookup uses
 * getElementsByTagName, which searches all descendants in document order. item(0) is therefore the
 * first match anywhere under the body, not only a direct child.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GloryStatusResponse extends GloryResponse {

    protected int code;
    /**
     * Each holds the integer st attribute of one DevStatus element, in the order those elements
     * appear under Status.
     */
    protected int device1Status;
    protected int device2Status;
    /**
     * Both lists stay null unless their section is present in the reply, so callers of
     * getDenominationsVerify must handle null.
     */
    protected ArrayList<Denomination> cashInfos;
    protected ArrayList<Denomination> denominationsVerify;

    public GloryStatusResponse(Document document) throws TransformerException {
        super(document);
        Element envelopeNodeList = (Element) document.getElementsByTagName("soapenv:Envelope").item(0);
        if (envelopeNodeList != null) {
            Element bodyNodeList = (Element) envelopeNodeList.getElementsByTagName("soapenv:Body").item(0);
            if (bodyNodeList != null) {
                Element temp = (Element) bodyNodeList.getElementsByTagName("n:StatusResponse").item(0);
                if (temp != null)
                    result = Integer.parseInt(temp.getAttribute("n:result"));
                temp = (Element) bodyNodeList.getElementsByTagName("n:Id").item(0);
                if (temp != null)
                    id = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:SeqNo").item(0);
                if (temp != null)
                    segNo = temp.getFirstChild().getNodeValue();
                temp = (Element) bodyNodeList.getElementsByTagName("n:User").item(0);
                if (temp != null && temp.getFirstChild() != null)
                    user = temp.getFirstChild().getNodeValue();
                else
                    user = "";
                // Status, DevStatus and Cash are looked up without a prefix, while the code inside
                // is looked up as n:Code. A reply that spells either differently leaves the
                // defaults in place.
                temp = (Element) bodyNodeList.getElementsByTagName("Status").item(0);
                if (temp != null) {
                    Element status = (Element) temp.getElementsByTagName("n:Code").item(0);
                    if (status != null)
                        code = Integer.parseInt(status.getFirstChild().getNodeValue());
                    Element dev1 = (Element) temp.getElementsByTagName("DevStatus").item(0);
                    if (dev1 != null)
                        device1Status = Integer.parseInt(dev1.getAttribute("n:st"));
                    // With a single DevStatus element, item(1) returns null, so device2Status
                    // keeps its default 0.
                    Element dev2 = (Element) temp.getElementsByTagName("DevStatus").item(1);
                    if (dev2 != null)
                        device2Status = Integer.parseInt(dev2.getAttribute("n:st"));
                }
                temp = (Element) bodyNodeList.getElementsByTagName("n:SessionID").item(0);
                if (temp != null && temp.getFirstChild() != null)
                    sessionID = temp.getFirstChild().getNodeValue();
                else
                    sessionID = "NULL";
                // The first Cash element anywhere in the body is used. When it exists, cashInfos
                // becomes a non-null list, which is empty if that Cash has no Denomination
                // descendants.
                temp = (Element) bodyNodeList.getElementsByTagName("Cash").item(0);
                if (temp != null) {
                    cashInfos = new ArrayList<>();
                    NodeList nodeFirsExit = temp.getElementsByTagName("Denomination");
                    // only the first denomination of the cash node is read
                    if (nodeFirsExit != null && nodeFirsExit.getLength() > 0) {
                        Element firstExitNode = (Element) nodeFirsExit.item(0);
                        int fv = Integer.parseInt(firstExitNode.getAttribute("n:fv"));
                        // Both numbers must be decimal text, because parseInt throws
                        // NumberFormatException on anything else, including an empty fv attribute.
                        // fv goes through IDenomination.getEnumByValue before the Denomination is
                        // built.
                        int piece = Integer.parseInt(((Element) firstExitNode.getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue());
                        cashInfos.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                    }
                }
                // denominationsVerify is assigned only when RequireVerifyInfos exists and at least
                // one RequireVerifyDenomination under it contains a Cash element; otherwise it
                // stays null.
                temp = (Element) bodyNodeList.getElementsByTagName("RequireVerifyInfos").item(0);
                if (temp != null) {
                    NodeList nodeFirsExit = temp.getElementsByTagName("RequireVerifyDenomination");
                    if (nodeFirsExit != null) {
                        for (int i = 0; i < nodeFirsExit.getLength(); i++) {
                            Element node = (Element) nodeFirsExit.item(i);
                            Element cash = (Element) node.getElementsByTagName("Cash").item(0);
                            if (cash != null) {
                                NodeList denominationsNodeList = temp.getElementsByTagName("Denomination");
                                if (denominationsNodeList != null) {
                                    denominationsVerify = new ArrayList<>();
                                    for (int j = 0; j < denominationsNodeList.getLength(); j++) {
                                        Element denominationElement = (Element) denominationsNodeList.item(j);
                                        int fv = Integer.parseInt(denominationElement.getAttribute("n:fv"));
                                        int piece = Integer.parseInt(((Element) denominationElement.getElementsByTagName("n:Piece").item(0)).getFirstChild().getNodeValue());
                                        denominationsVerify.add(new Denomination(IDenomination.getEnumByValue(fv), piece));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes are seen by this object; the
     * setter likewise stores the reference it is given.
     */
    public ArrayList<Denomination> getDenominationsVerify() {
        return denominationsVerify;
    }

    public void setDenominationsVerify(ArrayList<Denomination> denominationsVerify) {
        this.denominationsVerify = denominationsVerify;
    }

    public int getCode() {
        return code;
    }

    public int getDevice1Status() {
        return device1Status;
    }

    public int getDevice2Status() {
        return device2Status;
    }

    /**
     * cashInfos and denominationsVerify are left out of the text.
     */
    @Override
    public String toString() {
        return "GloryStatusResponse{" +
                "id=" + id +
                ", segNo='" + segNo + '\'' +
                ", sessionID=" + sessionID +
                ", user='" + user + '\'' +
                ", result=" + result +
                ", code=" + code +
                ", device1Status=" + device1Status +
                ", device2Status=" + device2Status +
                '}';
    }

    // tells whether the current status code allows the requested operation
    public boolean isAvaibleForOperation(GloryRequest request) {
        // The request's SOAP action is matched exactly and case-sensitively. An unlisted action
        // returns false, and a null action makes the String switch throw NullPointerException.
        switch (request.getSoapAction()) {
            case "ResetOperation":
                // For example, code 18 allows ResetOperation but code 1 does not, while code 1
                // does allow LockUnitOperation and StartCashinOperation.
                return this.code == 0 || this.code == 3 || this.code == 13 || this.code == 16 || this.code == 18 ||
                        this.code == 26;
            case "PowerControlOperation":
                return this.code == 0 || this.code == 1 || this.code == 8 || this.code == 13 || this.code == 18 ||
                        this.code == 19;
            case "LockUnitOperation":
                return ((this.code == 0 || this.code == 1 || this.code == 13 || this.code == 18));
            case "UnLockUnitOperation":
                return ((this.code == 0 || this.code == 1 || this.code == 13 || this.code == 24 || this.code == 18 ||
                        this.code == 19));
            case "UpdateManualDepositTotalOperation":
                return (this.code == 3 || this.code == 4 || this.code == 6);
            case "CollectOperation":
                return (this.code == 1 || this.code == 18);
            case "InventoryOperation":
                // Unlike the other cases this test is negated: every code except 0 and 27 allows
                // inventory, so code 5 returns true and code 0 returns false.
                return !(this.code == 0 || this.code == 27);
            case "StartCashinOperation":
                return (this.code == 1 || this.code == 18);
            case "CashinCancelOperation":
                // CashinCancelOperation, EndCashinOperation and ChangeCancelOperation accept
                // exactly the same codes: 3, 4, 6 and 25.
                return (this.code == 3 || this.code == 4 || this.code == 6 || this.code == 25);
            case "EndCashinOperation":
                return (this.code == 3 || this.code == 4 || this.code == 6 || this.code == 25);
            case "ChangeOperation":
                // Accepts codes 1 and 18, the ones StartCashinOperation accepts, plus codes 3 and
                // 4.
                return (this.code == 1 || this.code == 18 || this.code == 3 || this.code == 4);
            case "ChangeCancelOperation":
                return (this.code == 3 || this.code == 4 || this.code == 6 || this.code == 25);
            case "ReturnCashOperation":
                return (this.code == 1 || this.code == 18);
            case "CashoutOperation":
                return (this.code == 1 || this.code == 18);
            case "RefreshSalesTotalOperation":
                return (this.code == 3 || this.code == 4 || this.code == 6);
            case "LoginUserOperation":
            case "UnRegisterEventOperation":
            case "RegisterEventOperation":
            case "OccupyOperation":
            case "ReleaseOperation":
            case "OpenOperation":
            case "CloseOperation":
            // These actions are allowed whatever the stored code, including the default 0 left
            // when no n:Code was parsed.
            case "GetStatus":
                return true;
            default:
                return false;
        }
    }
}

package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * Which part of the electronic journal to print: its type and the from/to dates as the printer
 * reads them.
 */
public class EJPrintRequest {
    private final int type;
    private final String from;
    private final String to;

    public EJPrintRequest(int type, String from, String to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }

    public int getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}

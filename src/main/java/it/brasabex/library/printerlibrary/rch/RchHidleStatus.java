/*
 * Plain mutable holder for two ints, a no-working-period value and a pending-file count; the
 * constructor sets them, setters can change them, and nothing is validated.
 */
package it.brasabex.library.printerlibrary.rch;

public class RchHidleStatus {
    private int noWorkingPeriod;
    private int numeroFilePendenti;

    public RchHidleStatus(int noWorkingPeriod, int numeroFilePendenti) {
        this.noWorkingPeriod = noWorkingPeriod;
        this.numeroFilePendenti = numeroFilePendenti;
    }

    public int getNoWorkingPeriod() {
        return noWorkingPeriod;
    }

    public void setNoWorkingPeriod(int noWorkingPeriod) {
        this.noWorkingPeriod = noWorkingPeriod;
    }

    public int getNumeroFilePendenti() {
        return numeroFilePendenti;
    }

    public void setNumeroFilePendenti(int numeroFilePendenti) {
        this.numeroFilePendenti = numeroFilePendenti;
    }
}

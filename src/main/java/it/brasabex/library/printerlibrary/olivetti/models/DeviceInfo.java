/*
 * Mutable snapshot of three device fault flags, with ok() reporting whether none of them is
 * raised. The flags are public fields and also have getters and setters, so callers can change
 * them either way.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

public class DeviceInfo {
    public boolean coperchioAperto = false;
    public boolean erroreGenerico = false;
    public boolean fineCarta = false;

    public DeviceInfo(boolean coperchioAperto, boolean erroreGenerico, boolean fineCarta) {
        this.coperchioAperto = coperchioAperto;
        this.erroreGenerico = erroreGenerico;
        this.fineCarta = fineCarta;
    }

    /**
     * True only when all three flags are false; for example, a closed cover with no general error
     * but fineCarta set to true yields false.
     */
    public boolean ok() {
        return (!coperchioAperto && !erroreGenerico && !fineCarta);
    }

    public boolean isCoperchioAperto() {
        return coperchioAperto;
    }

    public void setCoperchioAperto(boolean coperchioAperto) {
        this.coperchioAperto = coperchioAperto;
    }

    public boolean isErroreGenerico() {
        return erroreGenerico;
    }

    public void setErroreGenerico(boolean erroreGenerico) {
        this.erroreGenerico = erroreGenerico;
    }

    public boolean isFineCarta() {
        return fineCarta;
    }

    public void setFineCarta(boolean fineCarta) {
        this.fineCarta = fineCarta;
    }
}

/*
 * Mutable serializable pair of an account number and its open or closed flag, readable and
 * settable through its accessors.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class ItemStatusContoSrz implements Serializable {

    private static final long serialVersionUID = -3647497792712792013L;

    private int numeroConto;
    private boolean statusConto; //true = aperto, false = chiuso ;

    public ItemStatusContoSrz(int numeroConto,boolean statusConto) {
        this.numeroConto = numeroConto;
        this.statusConto = statusConto;
    }

    public int getNumeroConto() {
        return numeroConto;
    }

    public void setNumeroConto(int numeroConto) {
        this.numeroConto = numeroConto;
    }

    /**
     * Reads statusConto. Java serialization writes the field under that name, so renaming it
     * breaks already serialized data.
     */
    public boolean isOpened() {
        return statusConto;
    }

    public void setIsOpened(boolean isOpened) {
        this.statusConto = isOpened;
    }
}

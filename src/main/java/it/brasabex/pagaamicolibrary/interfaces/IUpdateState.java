package it.brasabex.pagaamicolibrary.interfaces;

/**
 * Usato per indicare la variazione dello stato della macchina
 */
public interface IUpdateState {
    /**
     * Each callback takes no arguments, so the listener must query the machine state itself.
     */
    public void StartOperation();

    public void StoppedOperation();

    public void UpdateStateOperation();
}

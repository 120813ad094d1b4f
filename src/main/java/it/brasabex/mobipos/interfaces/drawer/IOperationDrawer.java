package it.brasabex.mobipos.interfaces.drawer;

/**
 * Callbacks of the drawer workers (prints of drawer operations, Glory lock and unlock).
 */
public interface IOperationDrawer {

    interface InterfaceAfterStampa {
        void CompleteOperation(String result);

        void ErrorOperation(String error);
    }

    interface InterfaceUnLockGlory {
        void CompleteOperation();

        void ErrorOperation(String msg, boolean lock);

        void UpdateData();
    }
}

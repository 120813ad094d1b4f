/*
 * Singleton that holds state for a secondary presentation screen. It lazily builds a
 * PresentationDisplay on the first suitable presentation display when the activation and
 * point-of-sale settings enable it. It also stores a QR bitmap the display can pick up, and passes
 * ItemMonitorFiscale values through a single slot guarded by lockMonitor.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.view.Display;

import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.display.PresentationDisplay;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Arrays;

public class DisplayController {
    public final Object lockMonitor = new Object();
    private static DisplayController instance;
    private PresentationDisplay presentationDisplay = null;
    private ItemMonitorFiscale monitorFiscal = null;
    private boolean isBlocked;
    private Bitmap bitmapQrCode;

    protected DisplayController() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DisplayController getInstance() {
        if (instance == null) {
            instance = new DisplayController();
        }
        return instance;
    }

    /**
     * Builds a new display only when none exists or the current one is not showing, and both the
     * activation module and the point-of-sale presentation setting are on. Otherwise it returns
     * the existing value, which may be null. Displays whose name contains "teamviewer" are
     * skipped, and the first remaining one is used. A null point of sale throws
     * NullPointerException, which is caught and logged.
     */
    public PresentationDisplay getPresentationDisplay(Context context) {
        ActivationObject mao = MobiPOSApplication.getAo(context);
        PuntoCassa pc = MobiPOSApplication.getPc(context);
        try {
            if ((presentationDisplay == null || !presentationDisplay.isShowing()) && mao != null && mao.isModuloPresentationDisplay() && pc.getPresentationDisplay().isActive()) {
                DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (mDisplayManager != null) {
                    Display[] presentationDisplays = Arrays.stream(mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)).filter(display -> !display.getName().contains("teamviewer")).toArray(Display[]::new);
                    if (presentationDisplays.length > 0) {
                        presentationDisplay = new PresentationDisplay(context, presentationDisplays[0]);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return presentationDisplay;
    }

    public void writeBitmapQrCode(Bitmap bitmapQrCode) {
        this.bitmapQrCode = bitmapQrCode;
        // Tells an existing display to look for the image again. resetBitmapQrCode does not notify
        // it.
        if (presentationDisplay != null) presentationDisplay.checkHaveImage();
    }

    public void resetBitmapQrCode() {
        this.bitmapQrCode = null;
    }

    public Bitmap getBitmapQrCode() {
        return bitmapQrCode;
    }

    /**
     * Not a queue: a single slot. Each call starts a thread that overwrites the slot, so an item
     * not yet read is replaced, and the order between two quick calls is not guaranteed.
     */
    public void writeOnQueues(ItemMonitorFiscale itemMonitorFiscal) {
        new Thread(() -> {
            synchronized (lockMonitor) {
                monitorFiscal = itemMonitorFiscal;
            }
        }).start();
    }

    /**
     * Returns the pending item and empties the slot in the finally block, so each item is handed
     * out at most once. It returns null when nothing is pending.
     */
    public ItemMonitorFiscale writeDequeus() {
        try {
            synchronized (lockMonitor) {
                if (monitorFiscal != null) {
                    return monitorFiscal;
                }
            }
        } finally {
            monitorFiscal = null;
        }
        return null;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}

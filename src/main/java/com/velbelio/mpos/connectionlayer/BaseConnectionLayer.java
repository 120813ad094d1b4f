/*
 * Bridges app code and a ConnectionLayerService that drives a payment terminal. startup starts or
 * binds the service; each request method then checks isStartedUp, builds the service's input and
 * passes a completion Runnable held in a field. When that Runnable runs, it reads the matching
 * result back from the service and hands it to a notify method. Each notify method routes by
 * boundActivity: while an activity is held, the activity method carrying the event's annotation is
 * invoked by reflection; otherwise the single listener registered for that event is called, or the
 * event is only logged.
 */
package com.velbelio.mpos.connectionlayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.velbelio.mpos.connectionlayer.listeners.OnConnectionLayerStartedListener;
import com.velbelio.mpos.connectionlayer.listeners.OnConnectionLayerStoppedListener;
import com.velbelio.mpos.connectionlayer.listeners.OnPosConnectionErrorListener;
import com.velbelio.mpos.connectionlayer.listeners.OnPosConnectionListener;
import com.velbelio.mpos.connectionlayer.listeners.OnPosStatusChangedListener;
import com.velbelio.mpos.connectionlayer.listeners.OnServiceOperationReceiptReceivedListener;
import com.velbelio.mpos.connectionlayer.listeners.OnStatusMessageEventListener;
import com.velbelio.mpos.connectionlayer.listeners.OperationListener;
import com.velbelio.mpos.connectionlayer.listeners.PosDisconnectionListener;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Package-private base with a protected constructor, so instances come from subclasses. All
 * routing state lives per instance: the service reference, the bound activity, and one slot per
 * listener. Each setter replaces its slot rather than adding to it.
 */
class BaseConnectionLayer {

    /**
     * Null until startup sets it, either from the binder in onServiceConnected or from
     * ConnectionLayerService.getInstance(). onServiceDisconnected clears it again. isStartedUp
     * treats null as not started, but plain getters such as getPosId dereference it directly, so
     * they need a completed startup.
     */
    protected ConnectionLayerService connectionLayerService;
    /**
     * Starts as a NullResult. The completion Runnables for dll, payment, refund, custom card
     * reading, pre-authorization, totals, reboot, image display, reversal and close session
     * overwrite it. The reversal-info, card-interaction, data-acquisition, total-reset, Wi-Fi and
     * extended-TID completions leave it unchanged.
     */
    private TransactionResult lastTransactionResult = new NullResult();

    /**
     * Used in method {@link ConnectionLayerService#startup(Handler, Runnable, Runnable, Runnable, Runnable, Runnable)}
     * to set the Android Handler used to post the event notifications.
     */
    private final Handler mainThreadHandler = new Handler();

    protected final Logger logger = new Logger("ConnectionLayer");

    /**
     * Returned unchanged by both getVersion and the deprecated getSoftwareVersion.
     */
    private static final String VERSION = "3.0.44";

    /**
     * Listeners for events that carry no operation result. Each is consulted only while no
     * activity is bound, and each setter keeps only the last listener passed.
     */
    private OnConnectionLayerStartedListener onConnectionLayerStartedListener;
    private OnConnectionLayerStoppedListener onConnectionLayerStoppedListener;
    private OnPosConnectionErrorListener onPosConnectionErrorListener;
    private OnPosConnectionListener onPosConnectionListener;
    private OnPosStatusChangedListener onPosStatusChangedListener;
    private OnServiceOperationReceiptReceivedListener onServiceOperationReceiptReceivedListener;
    private OnStatusMessageEventListener onStatusMessageEventListener;

    /**
     * One completion listener per result type. notifyCompletionEvent and the software-update and
     * file-send notifiers pick a slot by comparing the annotation class, then cast the result
     * object to that slot's type.
     */
    private OperationListener<CardInteractionResult> cardInteractionCompletedListener;
    private OperationListener<CloseSessionResult> closeSessionCompletedListener;
    private OperationListener<CustomCardReadingResult> customCardReadingCompletedListener;
    private OperationListener<DataAcquisitionResponse> dataAcquisitionCompletedListener;
    private OperationListener<DllResult> dllCompletedListener;
    private OperationListener<ImgShowOnPosResult> imgShowOnPosCompletedListener;
    private OperationListener<PaymentResult> paymentCompletedListener;
    private OperationListener<PosSoftwareUpdateResult> posSoftwareUpdateCompletedListener;
    private OperationListener<PosSoftwareUpdateProgressValue> posSoftwareUpdateProgressListener;
    private OperationListener<PosWifiOpReqResult> posWifiOpReqCompletedListener;
    private OperationListener<PreAuthorizationResult> preAuthorizationCompletedListener;
    private OperationListener<RebootResult> rebootCompletedListener;
    private OperationListener<RefundResult> refundCompletedListener;
    private OperationListener<ReversalInfoResult> reversalInfoCompletedListener;
    private OperationListener<ReversalResult> reversalCompletedListener;
    private OperationListener<SendFileToTerminalResult> sendFileToTrmCompletedListener;
    private OperationListener<TotalsResult> totalsCompletedListener;
    private OperationListener<TotalResetResult> totalResetCompletedListener;
    private OperationListener<ExtendedTidInfoResult> extendedTidInfoResultCompletedListener;

    private PosDisconnectionListener posDisconnectionListener;

    private Activity boundActivity; // activity whose annotated methods receive the service events; when null, the listeners are notified instead


    /* Util. methods to call annotated methods */

    private Method findMethodWithAnnotation(Class<? extends Annotation> annotationClass) {
        // Delegates the lookup on the current boundActivity to Utility. A null return means no
        // method carries that annotation; the notify methods log this as an error and do not
        // throw.
        return Utility.findMethodWithAnnotation(annotationClass, boundActivity);
    }

    /**
     * The annotation argument plays no part here: the answer is true whenever any activity is
     * held. So a bound activity takes every event, even one for which it has no annotated method,
     * and registered listeners are then skipped.
     */
    private boolean isActivityBound(Class<? extends Annotation> annotationClass) {
        return boundActivity != null;
    }

    /**
     * Bonded Bluetooth devices whose name contains MPAY-, filled by devicesIdentifier during
     * logBluetoothPairedDevices. Nothing in this class removes entries, so each startup that scans
     * appends its matches to what earlier scans added.
     */
    private final List<BluetoothDevice> mPayDevices = new ArrayList<>();

    /**
     * Wi-Fi settings handed to the service on every connectPos. It is a default Wlan until
     * setCustomWlan replaces it.
     */
    private Wlan genericWlan = new Wlan();
    /**
     * Tells the service whether genericWlan came from setCustomWlan. Once true, it stays true for
     * the life of this object.
     */
    private boolean customWlanExists = false;
    /**
     * When the service is not yet running, this must follow startLibPosService. The bind completes
     * later in serviceConnection.onServiceConnected, which is where the service's startup is
     * called.
     */
    private void bindToLibPosService() {
        Intent intent = new Intent(boundActivity, ConnectionLayerService.class);
        boundActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); //Flag indicating that you would like to create the service if it's not already existing.
    }

    /**
     * startService keeps the service alive as a started service, not only for as long as a binding
     * exists. startup calls this only when isStartedUp is false.
     */
    private void startLibPosService() {
        Intent intent = new Intent(boundActivity, ConnectionLayerService.class);
        boundActivity.startService(intent);
    }

    /**
     * A single final instance, because unbindService must receive the same ServiceConnection that
     * was passed to bindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The cast relies on the binder coming from ConnectionLayerService's own
            // ServiceBinder, which is what the intent built in bindToLibPosService reaches.
            ConnectionLayerService.ServiceBinder serviceBinder = (ConnectionLayerService.ServiceBinder) iBinder;
            connectionLayerService = serviceBinder.getService();
            logger.logInfo("onServiceConnected: service=" + connectionLayerService);
            // Hands over the main-thread handler and the five lifecycle Runnables. The
            // per-operation Runnables are not registered here; each is passed with its own
            // request.
            connectionLayerService.startup(mainThreadHandler, doNotifyConnectionLayerStartedToMainThread, doNotifyConnectionLayerStoppedToMainThread,
                    doNotifyPosStatusToMainThread, doNotifyServiceOperationReceiptToMainThread, doNotifyStatusMessageEventToMainThread);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.logInfo("onServiceDisconnected");
            // From here on, isStartedUp returns false and request methods refuse work until a new
            // connection arrives. boundActivity is left untouched.
            connectionLayerService = null;
        }
    };

    /* Library events listeners */

    private final Runnable doNotifyConnectionLayerStartedToMainThread = new Runnable() {
        @Override
        public void run() {
            // With no activity bound, notifyEvent falls through to
            // onConnectionLayerStartedListener.
            notifyEvent(ConnectionLayerStarted.class);
        }
    };

    private final Runnable doNotifyConnectionLayerStoppedToMainThread = new Runnable() {
        @Override
        public void run() {
            // Notification must come first because unbindFromLibPosService clears boundActivity.
            // In the reverse order the activity would never see the stopped event, which would go
            // to the stopped listener instead.
            notifyEvent(ConnectionLayerStopped.class);
            unbindFromLibPosService();
        }
    };

    private final Runnable doNotifyConnectionCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // Passed to connectPos as its completion callback. It is routed through notifyEvent
            // with the PosConnection annotation, so without an activity it reaches
            // onPosConnectionListener.
            notifyEvent(PosConnection.class);
        }
    };

    private final Runnable doNotifyConnectionErrorToMainThread = new Runnable() {
        @Override
        public void run() {
            // The error is read from the service when the Runnable runs, not captured earlier.
            // notifyConnectionErrorEvent accepts a null error.
            notifyConnectionErrorEvent(PosConnectionError.class, connectionLayerService.getConnectionError());
        }
    };

    private final Runnable doNotifyPosStatusToMainThread = new Runnable() {
        @Override
        public void run() {
            // The lifecycle Runnables fetch their payload from the service at run time rather than
            // receiving it, so the service must hold the value by the time the Runnable executes.
            notifyPosStatusEvent(PosStatusChanged.class, connectionLayerService.getPosStatus());
        }
    };

    private final Runnable doNotifyStatusMessageEventToMainThread = new Runnable() {
        @Override
        public void run() {
            notifyStatusMessageEvent(StatusMessageEvent.class, connectionLayerService.getStatusMessageResult());
        }
    };

    private final Runnable doNotifyServiceOperationReceiptToMainThread = new Runnable() {
        @Override
        public void run() {
            // Reads the buffered receipt from the service. notifyServiceOperationReceiptEvent
            // delivers it to a ReceiptReceived method or to the receipt listener.
            notifyServiceOperationReceiptEvent(ReceiptReceived.class, connectionLayerService.getBufferedServiceOperationReceipt());
        }
    };

    private final Runnable doNotifyPosSoftwareUpdateCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // Software-update completion and progress use their own notify methods;
            // notifyCompletionEvent has no listener branch for these annotations.
            notifyPosSoftwareUpdateCompletionEvent(PosSoftwareUpdateCompleted.class, connectionLayerService.getPosSoftwareUpdateResult());
        }
    };

    private final Runnable doNotifyPosSoftwareUpdateProgressToMainThread = new Runnable() {
        @Override
        public void run() {
            // Each run delivers the progress value the service holds at that moment.
            notifyPosSoftwareUpdateProgressEvent(PosSoftwareUpdateProgress.class, connectionLayerService.getPosSoftwareUpdateProgressValue());
        }
    };

    private final Runnable doNotifySendFileToTrmCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            notifySendFileToTrmCompletionEvent(SendFileToTerminalCompleted.class, connectionLayerService.getSendFileToTrmResult());
        }
    };

    private final Runnable doNotifyPosWifiOpReqCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // Wi-Fi results are delivered but not recorded in lastTransactionResult.
            notifyCompletionEvent(PosWifiOpReqCompleted.class, connectionLayerService.getPosWifiOpReqResult());
        }
    };

    private final Runnable doNotifyDllCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // The result is fetched from the service twice: once to record it in
            // lastTransactionResult and once for the notification. The same pattern repeats in
            // each recording Runnable below.
            lastTransactionResult = connectionLayerService.getDllResult();
            notifyCompletionEvent(DllCompleted.class, connectionLayerService.getDllResult());
        }
    };

    private final Runnable doNotifyPaymentCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getPaymentResult();
            notifyCompletionEvent(PaymentCompleted.class, connectionLayerService.getPaymentResult());
        }
    };

    private final Runnable doNotifyRefundCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getRefundResult();
            notifyCompletionEvent(RefundCompleted.class, connectionLayerService.getRefundResult());
        }
    };

    private final Runnable doNotifyCustomCardReadingCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getCustomCardReadingResult();
            notifyCompletionEvent(CustomCardReadingCompleted.class, connectionLayerService.getCustomCardReadingResult());
        }
    };

    private final Runnable doNotifyPreAuthorizationCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getPreAuthorizationResult();
            notifyCompletionEvent(PreAuthorizationCompleted.class, connectionLayerService.getPreAuthorizationResult());
        }
    };

    private final Runnable doNotifyTotalsCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getTotalsResult();
            notifyCompletionEvent(TotalsCompleted.class, connectionLayerService.getTotalsResult());
        }
    };

    private final Runnable doNotifyRebootCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getRebootResult();
            notifyCompletionEvent(RebootCompleted.class, connectionLayerService.getRebootResult());
        }
    };

    private final Runnable doNotifyImgShowOnPosCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getImgShowOnPosResult();
            notifyCompletionEvent(ImgShowOnPosCompleted.class, connectionLayerService.getImgShowOnPosResult());
        }
    };

    private final Runnable doNotifyReversalCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getReversalResult();
            notifyCompletionEvent(ReversalCompleted.class, connectionLayerService.getReversalResult());
        }
    };

    private final Runnable doNotifyReversalInfoCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // Unlike the reversal completion above, reversal info does not replace
            // lastTransactionResult.
            notifyCompletionEvent(ReversalInfoCompleted.class, connectionLayerService.getReversalInfoResult());
        }
    };

    private final Runnable doNotifyCloseSessionCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            lastTransactionResult = connectionLayerService.getCloseSessionResult();
            notifyCompletionEvent(CloseSessionCompleted.class, connectionLayerService.getCloseSessionResult());
        }
    };

    private final Runnable doNotifyCardInteractionCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            // The card interaction, data acquisition, total reset and extended TID completions
            // only notify; none of them touches lastTransactionResult.
            notifyCompletionEvent(CardInteractionCompleted.class, connectionLayerService.getCardInteractionResult());
        }
    };

    private final Runnable doNotifyDataAcquisitionCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            notifyCompletionEvent(DataAcquisitionCompleted.class, connectionLayerService.getDataAcquisitionResponse());
        }
    };

    private final Runnable doNotifyTotalResetCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            notifyCompletionEvent(TotalResetCompleted.class, connectionLayerService.getTotalResetResult());
        }
    };

    private final Runnable doNotifyExtendedTidInfoCompletionToMainThread = new Runnable() {
        @Override
        public void run() {
            notifyCompletionEvent(ExtendedTidInfoCompleted.class, connectionLayerService.getExtendedTidInfoResult());
        }
    };

    /**
     * A second call finds boundActivity null and only logs. Reached from unbindActivity and from
     * the stopped Runnable.
     */
    private void unbindFromLibPosService() {
        if (boundActivity == null) {
            logger.logInfo("unbindFromLibPosService: service already unbound from Activity: do nothing");
            return;
        }
        logger.logInfo("unbindFromLibPosService: unbind service from Activity");
        boundActivity.unbindService(serviceConnection);
        // Clearing this switches all later notifications to the listener path, since
        // isActivityBound tests only this reference.
        boundActivity = null;
    }

    /**
     * Keeps only names that contain the exact, case-sensitive substring MPAY-. A null device or
     * one without a readable name is logged and dropped. For example, a bonded device named
     * MPAY-01 is appended, while one named Headset is only logged.
     */
    private void devicesIdentifier(BluetoothDevice mPayDevice) {
        logger.logInfo("devicesIdentifier");
        if (mPayDevice == null || mPayDevice.getName() == null) {
            logger.logError("devicesIdentifier(BluetoothDevice mPayDevice): mPayDevice.getName().contains(\"MPAY-\") NOT called because mPayDevice obj is NULL or mPayDevice.getName() is null");
            return;
        }

        if (mPayDevice.getName().contains("MPAY-")) {
            mPayDevices.add(mPayDevice);
        } else {
            logger.logInfo("devicesIdentifier obj not loaded in mPayDevice because mPayDevice Name(" + mPayDevice.getName() + ") doesn't contain \"MPAY-\" ");
        }
    }

    private void logBluetoothPairedDevices() {
        logger.logInfo("logBluetoothPairedDevices");
        // getDefaultAdapter returns null on hardware without Bluetooth. Then nothing is scanned
        // and mPayDevices keeps its current content.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            if (bluetoothDevices != null) {
                for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                    logger.logInfo("name=" + bluetoothDevice.getName() + " MAC=" + bluetoothDevice.getAddress());
                    // Every bonded device is logged with its name and address before filtering, so
                    // the log lists non-matching devices too.
                    devicesIdentifier(bluetoothDevice);
                }
            }
        } else {
            logger.logInfo("bluetoothAdapter not available [bluetoothAdapter == null]");
        }
    }

    /* Methods of this class */

    public static void setLogLevel(LogLevel logLevel) {
        // Static, so it can be called before any instance exists.
        Logger.setLoggerLevel(logLevel);
    }

    protected BaseConnectionLayer() {
    }

    /**
     * <p>
     * To startup ConnectionLayer and install it into your app</p>
     *
     * @param boundActivity the activity that will be bound with ConnectionLayerService to notify operations events;
     *                      it can be null: then the registered listeners are notified instead
     */
    public void startup(Activity boundActivity) {
        logger.logInfo("startup");
        // An already running layer is not restarted; the call continues so that a new activity can
        // be bound to it.
        if (isStartedUp()) {
            logger.logInfo("startup: connection layer already started: bind with the new activity");
        }
        // check for BLUETOOTH_CONNECT runtime permission before using the APIs in the logBluetoothPairedDevices method
        if (boundActivity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(boundActivity, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
            // Before Android 12 (S) the BLUETOOTH_CONNECT permission does not exist, so the scan
            // runs without a check there. From S on it needs the runtime grant. Without an
            // activity no permission is checked and the scan is skipped.
            logBluetoothPairedDevices();
        }
        if (boundActivity != null) {
            this.boundActivity = boundActivity;
            // startService is used only for a cold start. Binding with BIND_AUTO_CREATE alone
            // would tie the service's life to the binding.
            if (!isStartedUp()) {
                startLibPosService();
            }
            // Binds on every call that has an activity, even when already started.
            // this.boundActivity was just replaced, so events now go to the newest activity.
            bindToLibPosService();
        } else {  // no activity to bind: use the service instance directly
            logger.logInfo("onServiceConnected: service=" + connectionLayerService);
            // The singleton path calls the service's startup directly, without waiting for
            // onServiceConnected, and passes the same handler and lifecycle Runnables as the bind
            // path.
            connectionLayerService = ConnectionLayerService.getInstance();
            connectionLayerService.startup(mainThreadHandler, doNotifyConnectionLayerStartedToMainThread, doNotifyConnectionLayerStoppedToMainThread,
                    doNotifyPosStatusToMainThread, doNotifyServiceOperationReceiptToMainThread, doNotifyStatusMessageEventToMainThread);
        }

    }

    /**
     * No activity means no Bluetooth scan and no binding; events reach listeners only.
     */
    public void startup() {
        startup(null);
    }

    /**
     * <p>
     * To shutdown ConnectionLayer and uninstall it from your app</p>
     */
    public void shutdown() {
        logger.logInfo("shutdown");
        // Does nothing when the layer was never started or is already disconnected. Otherwise the
        // shutdown is delegated, and the stopped Runnable registered at startup does the notifying
        // and unbinding.
        if (!isStartedUp()) {
            return;
        }
        connectionLayerService.shutdown();
    }

    /**
     * Like the getters below, this assumes connectionLayerService is set; none of them consults
     * isStartedUp.
     */
    protected PosPlugin getPosPlugin() {
        return connectionLayerService.getPosPlugin();
    }

    public String getPosId() {
        return connectionLayerService.getPosId();
    }

    public PosInfo getPosInfo() {
        return connectionLayerService.getPosInfo();
    }

    public String getTerminalId() {
        return connectionLayerService.getTerminalId();
    }

    public String getTerminalId(int tidIndex) {
        return connectionLayerService.getTerminalId(tidIndex);
    }

    public String getPosSoftwareVersion() {
        return connectionLayerService.getPosSoftwareVersion();
    }

    public String getPosSerialNumber() {
        return connectionLayerService.getPosSerialNumber();
    }

    /**
     * The guard used by the request methods: false while no service reference exists, otherwise
     * the service's own started flag.
     */
    public boolean isStartedUp() {
        if (connectionLayerService == null) {
            return false;
        } else {
            return connectionLayerService.isStartedUp();
        }
    }

    /**
     * Only the binding is released; the service is not shut down here. Later events go to
     * listeners.
     */
    public void unbindActivity() {
        logger.logInfo("unbindActivity");
        this.unbindFromLibPosService();
    }

    public PosStatus getPosStatus() {
        return connectionLayerService.getPosStatus();
    }

    /**
     * Returns the service's copy of the last result, not the lastTransactionResult field of this
     * class.
     */
    public TransactionResult getLastTransactionResult() {
        logger.logInfo("getLastTransactionResult");
        return connectionLayerService.getLastTransactionResult();
    }

    public DeviceIdentifier getCurrentPos() {
        return connectionLayerService.getCurrentPos();
    }

    /**
     * Returns false only when the layer is not started. true means the request was handed to the
     * service, not that the terminal is connected. The outcome arrives through the connection or
     * connection-error Runnable. The current Wi-Fi settings and the custom flag travel with every
     * attempt.
     */
    public boolean connectPos(DeviceIdentifier pos, String populateMode) {
        logger.logInfo(">>>  connectPos(...)");
        if (!isStartedUp()) {
            return false;
        }
        connectionLayerService.connectPos(pos, populateMode, doNotifyConnectionCompletionToMainThread, doNotifyConnectionErrorToMainThread, this.customWlanExists, this.genericWlan);
        return true;
    }

    public void disconnectPos() {
        logger.logInfo("disconnectPos");
        if (!isStartedUp()) {
            return;
        }
        connectionLayerService.disconnectPos();
    }


    public void customCardReading(int track, String aid1, int terminalCardEntryMode1, int opType1, String aid2, int terminalCardEntryMode2, int opType2, String aid3, int terminalCardEntryMode3, int opType3, String aid4, int terminalCardEntryMode4, int opType4, String aid5, int terminalCardEntryMode5, int opType5, String cdol1Related)  {
        // Takes five groups of (aid, terminal card entry mode, op type) plus the track and
        // cdol1Related, all forwarded in the same order. The log line prints every group but not
        // cdol1Related.
        logger.logInfo("customCardReading track=" + track + " identifier 1=" + aid1
                + " num occurrences 1=" + terminalCardEntryMode1 + "position 1" + opType1
                + " identifier 2=" + aid2 + " num occurrences 2=" + terminalCardEntryMode2 + "position 2" + opType2
                + " identifier 3=" + aid3 + " num occurrences 3=" + terminalCardEntryMode3 + "position 3" + opType3
                + " identifier 4=" + aid4 + " num occurrences 4=" + terminalCardEntryMode4 + "position 4" + opType4
                + " identifier 1=" + aid5 + " num occurrences 5=" + terminalCardEntryMode5 + "position 5" + opType5);
        if (!isStartedUp()) {
            logger.logInfo("customCardReading: connection layer not started up");
            return;
        }
        connectionLayerService.customCardReading(track, aid1, terminalCardEntryMode1, opType1, aid2,
                terminalCardEntryMode2, opType2, aid3, terminalCardEntryMode3, opType3, aid4, terminalCardEntryMode4,
                opType4, aid5, terminalCardEntryMode5, opType5, cdol1Related, doNotifyCustomCardReadingCompletionToMainThread);
    }


    /**
     * Start DLL session
     *
     * @param terminalId   The Point Of Sale (POS) you want to operate on, represented by its terminal ID.
     * @param bankHost     configuration of bank host.
     * @param dllParam1    common dll parameter 1. Can be null
     * @param dllParam2    common dll parameter 2. Can be null
     */
    public void dll(String terminalId, BankHost bankHost, String dllParam1, String dllParam2) {
        // bankHost is dereferenced for logging before the startup check, so it must be non-null
        // even when the call is then refused.
        logger.logInfo("dll GT " + bankHost.getGtIndex() + " terminalId=" + terminalId + " ip=" + bankHost.getIpAddress() + " port=" + bankHost.getTcpPort());
        if (!isStartedUp()) {
            logger.logInfo("dll: connection layer not started up");
            return;
        }
        // DllType.FIRST sets this apart from deleteTid, which uses the same service method and
        // completion Runnable.
        connectionLayerService.dll(terminalId, bankHost, dllParam1, dllParam2, DllType.FIRST, doNotifyDllCompletionToMainThread);
    }

    public void deleteTid(String terminalId, String ids) {
        logger.logInfo("delete TID " + terminalId);
        if (!isStartedUp()) {
            logger.logInfo("delete TID: connection layer not started up");
            return;
        }
        // Reuses the dll service call with no bank host, ids in the first parameter slot, and
        // DllType.DELETE_TID. Its completion is therefore reported as a DllCompleted event and
        // stored as the last transaction result.
        connectionLayerService.dll(terminalId, null, ids, null, DllType.DELETE_TID, doNotifyDllCompletionToMainThread);
    }

    public void totalReset(String terminalId) {
        logger.logInfo("total reset");
        if (!isStartedUp()) {
            logger.logInfo("total reset: connection layer not started up");
            return;
        }
        connectionLayerService.totalReset(terminalId, doNotifyTotalResetCompletionToMainThread);
    }

    public void localTotals() {
        if (!isStartedUp()) {
            logger.logInfo("Local Totals session: connection layer not started up");
            return;
        }
        // The local, daily and host totals requests differ only in the integer passed to
        // totalsSession (1, 2 and 3). They share one completion Runnable and one listener.
        connectionLayerService.totalsSession(1, doNotifyTotalsCompletionToMainThread);
    }

    public void dailyTotals() {
        if (!isStartedUp()) {
            logger.logInfo("Daily Totals session: connection layer not started up");
            return;
        }
        connectionLayerService.totalsSession(2, doNotifyTotalsCompletionToMainThread);
    }

    public void hostTotals() {
        if (!isStartedUp()) {
            logger.logInfo("Host Totals session: connection layer not started up");
            return;
        }
        connectionLayerService.totalsSession(3, doNotifyTotalsCompletionToMainThread);
    }

    public void closeSession() {
        if (!isStartedUp()) {
            logger.logInfo("closeSession: connection layer not started up");
            return;
        }
        connectionLayerService.closeSession(doNotifyCloseSessionCompletionToMainThread);
    }

    public void imgShowOnPos(byte[] image, int imageOffset, int fileLength, int displayWaitTimeoutValueInSeconds) {
        if (!isStartedUp()) {
            logger.logInfo("Show Image session: connection layer not started up");
            return;
        }
        // Arguments pass through unchanged; imageOffset and fileLength are not checked here.
        connectionLayerService.imgShowOnPostSession(image, imageOffset, fileLength, displayWaitTimeoutValueInSeconds, doNotifyImgShowOnPosCompletionToMainThread);
    }

    public void reboot(String terminalId) {
        if (!isStartedUp()) {
            logger.logInfo("Host Reboot session: connection layer not started up");
            return;
        }
        connectionLayerService.rebootSession(terminalId, doNotifyRebootCompletionToMainThread);
    }

    public void billPayment(String terminalId, int billAmount, String idtrx, String billPaymentDataField47, String billPaymentDataField48) {
        logger.logInfo(">>> billPayment(String terminalId, int amount, String idTrx, String addDataField47, String addDataField48)");
        logger.logInfo("Bill payment terminalId: " + terminalId +
                " amount: " + billAmount +
                " idTrx: " + idtrx +
                " addDataField47: " + billPaymentDataField47 +
                " addDataField48: " + billPaymentDataField48);
        // Bill payment is an ordinary payment with the fixed pay-tech filter FCA0, so its result
        // arrives as a PaymentCompleted event.
        payment(terminalId, billAmount, idtrx, "FCA0", billPaymentDataField47, billPaymentDataField48);
    }

    public void dataAcquisition(DataAcquisitionRequest dataAcquisitionRequest) {
        logger.logInfo("dataAcquisitionRequest: " + dataAcquisitionRequest);
        if (!isStartedUp()) {
            logger.logInfo("refund: connection layer not started up");
            return;
        }
        // Completion goes to dataAcquisitionCompletedListener or a DataAcquisitionCompleted
        // method. It is not recorded as the last transaction result.
        connectionLayerService.dataAcquisition(dataAcquisitionRequest, doNotifyDataAcquisitionCompletionToMainThread);
    }

    public void cardInteraction(CardInteractionRequest cardInteractionRequest) {
        logger.logInfo("cardInteraction");
        if (!isStartedUp()) {
            logger.logInfo("refund: connection layer not started up");
            return;
        }
        connectionLayerService.cardInteraction(cardInteractionRequest, doNotifyCardInteractionCompletionToMainThread);
    }

    public void payment(String keyedAmount, int typingTerminalTimeoutValueInMilliseconds, String oneShotCardReadingTransactionNumber, boolean useOnlineMode) {
        logger.logInfo(">>> payment(String terminalId, int amount, String idtrx, boolean onlineFlag)");
        // Convenience overload without additional data fields. The overload below turns the
        // boolean into a filter code.
        payment(keyedAmount, typingTerminalTimeoutValueInMilliseconds, oneShotCardReadingTransactionNumber, useOnlineMode, null, null);
    }

    public void payment(String keyedAmount, int typingTerminalTimeoutValueInMilliseconds, String oneShotCardReadingTransactionNumber, String paymentTechnology) {
        logger.logInfo(">>> payment(String terminalId, int amount, String idtrx, String payTechFilter)");
        payment(keyedAmount, typingTerminalTimeoutValueInMilliseconds, oneShotCardReadingTransactionNumber, paymentTechnology, null, null);
    }

    public void payment(String keyedAmount, int typingTerminalTimeoutValueInMilliseconds, String oneShotCardReadingTransactionNumber, boolean useOnlineMode, String paymentDataField47, String paymentDataField48) {
        logger.logInfo(">>> payment(String terminalId, int amount, String idtrx, boolean onlineFlag, String addDataField47, String addDataField48)");
        // useOnlineMode true selects FC80 and false selects FC00. Both then go through the
        // string-filter overload.
        payment(keyedAmount, typingTerminalTimeoutValueInMilliseconds, oneShotCardReadingTransactionNumber, useOnlineMode ?
                "FC80" : "FC00", paymentDataField47, paymentDataField48);
    }

    public void payment(String keyedAmount, int typingTerminalTimeoutValueInMilliseconds, String oneShotCardReadingTransactionNumber, String paymentTechnology, String paymentDataField47, String paymentDataField48) {
        logger.logInfo(">>> payment(String terminalId, int amount, String idtrx, String payTechFilter, String addDataField47, String addDataField48)");
        logger.logInfo("Payment terminalId: " + keyedAmount +
                " amount: " + typingTerminalTimeoutValueInMilliseconds +
                " idTrx: " + oneShotCardReadingTransactionNumber +
                " payTechFilter: " + paymentTechnology +
                " addDataField47: " + paymentDataField47 +
                " addDataField48: " + paymentDataField48);
        if (!isStartedUp()) {
            logger.logInfo("payment: connection layer not started up");
            return;
        }
        PaymentInputData paymentInputData = new PaymentInputData();
        // Whatever the parameter names say, the first string is stored as the terminal id and the
        // int as the payment amount, matching the log labels above. For example, payment("T1",
        // 1500, "X", "FC00", null, null) sends terminal T1, amount 1500, idTrx X.
        paymentInputData.setTerminalId(keyedAmount);
        paymentInputData.setPaymentAmount(typingTerminalTimeoutValueInMilliseconds);
        paymentInputData.setIdTrx(oneShotCardReadingTransactionNumber);
        paymentInputData.setPayTechFilter(paymentTechnology);
        paymentInputData.setAddDataField47(paymentDataField47);
        paymentInputData.setAddDataField48(paymentDataField48);
        connectionLayerService.payment(paymentInputData, doNotifyPaymentCompletionToMainThread);
    }

    public void payment(PaymentInputData paymentInputData) {
        logger.logInfo(">>> payment(PaymentInputData paymentInputData)");
        if (!isStartedUp()) {
            logger.logInfo("payment: connection layer not started up");
            return;
        }
        // Sends the caller's object as it is; no filter or field defaults are filled in.
        connectionLayerService.payment(paymentInputData, doNotifyPaymentCompletionToMainThread);
    }

    public void refund(String terminalId, int refundAmount, String originalIdTrx) {
        logger.logInfo("Refund terminalId: " + terminalId + "  amount: " + refundAmount + " idtTrx: " + originalIdTrx);
        if (!isStartedUp()) {
            logger.logInfo("refund: connection layer not started up");
            return;
        }
        connectionLayerService.refund(terminalId, refundAmount, originalIdTrx, doNotifyRefundCompletionToMainThread);
    }

    public void preAuthorization(String terminalId, int preAuthAmount, String idTrx) {
        logger.logInfo(">>> preAuthorization(String terminalId, int amount, String idTrx)");
        // Both additional data fields default to null.
        preAuthorization(terminalId, preAuthAmount, idTrx, null, null);
    }

    public void preAuthorization(String oneShotCardReadingTransactionNumber, int preAuthAmount, String terminalId, String addDataField47, String addDataField48) {
        logger.logInfo(">>> preAuthorization(String terminalId, int amount, String idTrx, String addDataField47, String addDataField48)");
        logger.logInfo("Pre-authorization terminalId: " + oneShotCardReadingTransactionNumber +
                " amount: " + preAuthAmount +
                " idTrx: " + terminalId +
                " addDataField47: " + addDataField47 +
                " addDataField48: " + addDataField48);
        if (!isStartedUp()) {
            logger.logInfo("PreAuthorization: connection layer not started up");
            return;
        }
        PreAuthInputData preAuthInputData = new PreAuthInputData();
        // Going by the assignments, the first string becomes the terminal id and the third becomes
        // idTrx, as the log labels show. So preAuthorization("T1", 500, "X") arrives here as
        // terminal T1 and idTrx X.
        preAuthInputData.setTerminalId(oneShotCardReadingTransactionNumber);
        preAuthInputData.setAmount(preAuthAmount);
        preAuthInputData.setIdTrx(terminalId);
        preAuthInputData.setAddDataField47(addDataField47);
        preAuthInputData.setAddDataField48(addDataField48);
        // Op type 0 is used here, intPreAuthorization sets 1 and closePreAuthorization sets 2. All
        // three go through the same service call and completion Runnable.
        preAuthInputData.setOpType(0);
        // The service's preAuthorization takes a PreAuthInputDataCustom, so the plain input data
        // is wrapped.
        PreAuthInputDataCustom preAuthInputDataCustom = new PreAuthInputDataCustom(preAuthInputData);
        connectionLayerService.preAuthorization(preAuthInputDataCustom, doNotifyPreAuthorizationCompletionToMainThread);
    }

    public void intPreAuthorization(String terminalId, int preAuthAmount, String idtrx, String preAuthorizationCode) {
        logger.logInfo(">>> intPreAuthorization(String terminalId, int amount, String idtrx, String preAuthCode)");
        intPreAuthorization(terminalId, preAuthAmount, idtrx, preAuthorizationCode, null, null);
    }

    public void intPreAuthorization(String oneShotCardReadingTransactionNumber, int preAuthAmount, String terminalId, String preAuthorizationCode, String addDataField47, String addDataField48) {
        logger.logInfo(">>> intPreAuthorization(String terminalId, int amount, String idTrx, String preAuthCode, String addDataField47, String addDataField48)");
        logger.logInfo("Integrative pre-authorization terminalId: " + oneShotCardReadingTransactionNumber +
                " amount: " + preAuthAmount +
                " idTrx: " + terminalId +
                " pre-auth code" + preAuthorizationCode +
                " addDataField47: " + addDataField47 +
                " addDataField48: " + addDataField48);
        if (!isStartedUp()) {
            logger.logInfo("Integrative PreAuthorization: connection layer not started up");
            return;
        }
        PreAuthInputData preAuthInputData = new PreAuthInputData();
        preAuthInputData.setTerminalId(oneShotCardReadingTransactionNumber);
        preAuthInputData.setAmount(preAuthAmount);
        preAuthInputData.setIdTrx(terminalId);
        // Unlike the plain pre-authorization, this variant carries a pre-auth code.
        preAuthInputData.setPreAuthCode(preAuthorizationCode);
        preAuthInputData.setAddDataField47(addDataField47);
        preAuthInputData.setAddDataField48(addDataField48);
        preAuthInputData.setOpType(1);
        PreAuthInputDataCustom preAuthInputDataCustom = new PreAuthInputDataCustom(preAuthInputData);
        connectionLayerService.preAuthorization(preAuthInputDataCustom, doNotifyPreAuthorizationCompletionToMainThread);
    }

    public void intPreAuthorizationCustom(PreAuthInputDataCustom preAuthInputDataCustom) {
        logger.logInfo(">>> intPreAuthorizationCustom(PreAuthInputDataCustom preAuthInputDataCustom))");
        if (!isStartedUp()) {
            logger.logInfo("Integrative PreAuthorization: connection layer not started up");
            return;
        }
        // Changes the caller's own object: whatever op type it held is replaced by 1 before
        // sending.
        preAuthInputDataCustom.setOpType(1);
        connectionLayerService.preAuthorization(preAuthInputDataCustom, doNotifyPreAuthorizationCompletionToMainThread);
    }

    public void closePreAuthorization(String oneShotCardReadingTransactionNumber, int preAuthAmount, String terminalId, String preAuthorizationCode) {
        logger.logInfo(">>> closePreAuthorization(String terminalId, int amount, String idTrx, String preAuthCode)");
        closePreAuthorization(oneShotCardReadingTransactionNumber, preAuthAmount, terminalId, preAuthorizationCode, null, null);
    }

    /**
     * Close pre-authorization
     *
     */
    public void closePreAuthorization(String oneShotCardReadingTransactionNumber, int preAuthAmount, String terminalId, String preAuthorizationCode, String addDataField47, String addDataField48) {
        logger.logInfo(">>> closePreAuthorization(String terminalId, int amount, String idTrx, String preAuthCode, String addDataField47, String addDataField48)");
        logger.logInfo("Close pre-authorization terminalId: " + oneShotCardReadingTransactionNumber +
                " amount: " + preAuthAmount +
                " idTrx: " + terminalId +
                " pre-auth code" + preAuthorizationCode +
                " addDataField47: " + addDataField47 +
                " addDataField48: " + addDataField48);
        if (!isStartedUp()) {
            logger.logInfo("Closure PreAuthorization: connection layer not started up");
            return;
        }
        PreAuthInputData preAuthInputData = new PreAuthInputData();
        preAuthInputData.setTerminalId(oneShotCardReadingTransactionNumber);
        preAuthInputData.setAmount(preAuthAmount);
        preAuthInputData.setIdTrx(terminalId);
        preAuthInputData.setPreAuthCode(preAuthorizationCode);
        preAuthInputData.setAddDataField47(addDataField47);
        preAuthInputData.setAddDataField48(addDataField48);
        // Op type 2 marks the closing variant; otherwise the data is filled exactly as in the
        // integrative call.
        preAuthInputData.setOpType(2);
        PreAuthInputDataCustom preAuthInputDataCustom = new PreAuthInputDataCustom(preAuthInputData);
        connectionLayerService.preAuthorization(preAuthInputDataCustom, doNotifyPreAuthorizationCompletionToMainThread);
    }

    public void closePreAuthorizationCustom(PreAuthInputDataCustom preAuthInputDataCustom) {
        logger.logInfo(">>> closePreAuthorizationCustom(PreAuthInputDataCustom preAuthInputDataCustom)");
        if (!isStartedUp()) {
            logger.logInfo("Closure PreAuthorization: connection layer not started up");
            return;
        }
        // As with the integrative custom call, the caller's object is changed in place, here to op
        // type 2.
        preAuthInputDataCustom.setOpType(2);
        connectionLayerService.preAuthorization(preAuthInputDataCustom, doNotifyPreAuthorizationCompletionToMainThread);
    }

    public void reversePayment(String idTrx, String addDataField47, String addDataField48) {
        logger.logInfo("reversePayment idtrx=" + idTrx);
        logger.logInfo("reversePayment addDataField47=" + addDataField47);
        logger.logInfo("reversePayment addDataField48=" + addDataField48);
        // Op type 1 with no retroactive data selects the ordinary reversal.
        // retroactiveReversePayment uses op type 2 together with its input data.
        reversePaymentReq(1, idTrx, null, addDataField47, addDataField48);
    }

    /**
     * @param paymentIdTrx the id trx of the payment to be reversed (only logged)
     * @param idtrx        current id trx
     * @deprecated use instead {@link #reversePayment(String, String, String)}
     */
    @Deprecated
    public void reversePayment(String paymentIdTrx, String idtrx) {
        logger.logInfo("reversePayment paymentIdTrx=" + paymentIdTrx + " idtrx=" + idtrx);
        // Only idtrx is forwarded; both additional data fields are null.
        reversePaymentReq(1, idtrx, null, null, null);
    }

    private void reversePaymentReq(int opType, String idtrx, RetroactiveReversalInputData retroactiveReversalInputData, String addDataField47, String addDataField48) {
        logger.logInfo("reversePaymentReq");
        connectionLayerService.reversePayment(opType, idtrx, retroactiveReversalInputData, addDataField47, addDataField48, doNotifyReversalCompletionToMainThread);
    }

    public void retroactiveReversePayment(String idtrx, RetroactiveReversalInputData retroactiveReversalInputData, String addDataField47, String addDataField48) {
        logger.logInfo("retroactiveReversePayment");
        // Every field of the input data is logged before dispatch, so retroactiveReversalInputData
        // must be non-null.
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getPan_abi());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getAiic());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getOp_amount());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getOp_stan());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getOp_authorization_code());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getOp_date());
        logger.logInfo("retroactiveReversePayment:  retroactiveReversalInputData  ==  " + retroactiveReversalInputData.getOp_time());
        reversePaymentReq(2, idtrx, retroactiveReversalInputData, addDataField47, addDataField48);
    }

    public void cancelTransaction() {
        logger.logInfo("cancelTransaction");
        if (!isStartedUp()) {
            logger.logInfo("cancelTransaction: connection layer not started up");
            return;
        }
        connectionLayerService.cancelTransaction();
    }

    /**
     * ServiceEvent completed
     */

    public void notifyCompletionEvent(Class<? extends Annotation> annotationClass, Object object) {
        // Dispatches an operation result. While an activity is held, its method carrying
        // annotationClass is invoked with object as the only argument, and any exception is
        // logged, not rethrown. Without an activity, the annotation selects one listener slot; a
        // matching non-null listener receives the cast result and the method returns.
        logger.logInfo("Access Method Log:  notifyCompletionEvent ( ... )");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName());
                    try {
                        // invoke needs the annotated method to take exactly one parameter that
                        // accepts object; otherwise it throws, and the event is only logged by the
                        // catch below.
                        eventMethod.invoke(boundActivity, object);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            // Example: with no activity, PaymentCompleted and a registered
            // paymentCompletedListener lead to onOperationDone((PaymentResult) object). The casts
            // are not checked against the annotation, so object must have the type paired with it,
            // or a ClassCastException propagates.
            if (annotationClass == DllCompleted.class && dllCompletedListener != null) {
                dllCompletedListener.onOperationDone((DllResult) object);
                return;
            }
            if (annotationClass == PaymentCompleted.class && paymentCompletedListener != null) {
                paymentCompletedListener.onOperationDone((PaymentResult) object);
                return;
            }
            if (annotationClass == PreAuthorizationCompleted.class && preAuthorizationCompletedListener != null) {
                preAuthorizationCompletedListener.onOperationDone((PreAuthorizationResult) object);
                return;
            }
            if (annotationClass == ReversalCompleted.class && reversalCompletedListener != null) {
                reversalCompletedListener.onOperationDone((ReversalResult) object);
                return;
            }
            if (annotationClass == ReversalInfoCompleted.class && reversalInfoCompletedListener != null) {
                reversalInfoCompletedListener.onOperationDone((ReversalInfoResult) object);
                return;
            }
            if (annotationClass == RefundCompleted.class && refundCompletedListener != null) {
                refundCompletedListener.onOperationDone((RefundResult) object);
                return;
            }
            if (annotationClass == CloseSessionCompleted.class && closeSessionCompletedListener != null) {
                closeSessionCompletedListener.onOperationDone((CloseSessionResult) object);
                return;
            }
            if (annotationClass == TotalsCompleted.class && totalsCompletedListener != null) {
                totalsCompletedListener.onOperationDone((TotalsResult) object);
                return;
            }
            if (annotationClass == CustomCardReadingCompleted.class && customCardReadingCompletedListener != null) {
                customCardReadingCompletedListener.onOperationDone((CustomCardReadingResult) object);
                return;
            }
            if (annotationClass == ImgShowOnPosCompleted.class && imgShowOnPosCompletedListener != null) {
                imgShowOnPosCompletedListener.onOperationDone((ImgShowOnPosResult) object);
                return;
            }
            if (annotationClass == RebootCompleted.class && rebootCompletedListener != null) {
                rebootCompletedListener.onOperationDone((RebootResult) object);
                return;
            }
            if (annotationClass == CardInteractionCompleted.class && cardInteractionCompletedListener != null) {
                cardInteractionCompletedListener.onOperationDone((CardInteractionResult) object);
                return;
            }
            if (annotationClass == DataAcquisitionCompleted.class && dataAcquisitionCompletedListener != null) {
                dataAcquisitionCompletedListener.onOperationDone((DataAcquisitionResponse) object);
                return;
            }
            if (annotationClass == PosWifiOpReqCompleted.class && posWifiOpReqCompletedListener != null) {
                posWifiOpReqCompletedListener.onOperationDone((PosWifiOpReqResult) object);
                return;
            }
            if (annotationClass == TotalResetCompleted.class && totalResetCompletedListener != null) {
                totalResetCompletedListener.onOperationDone((TotalResetResult) object);
                return;
            }
            if (annotationClass == ExtendedTidInfoCompleted.class && extendedTidInfoResultCompletedListener != null) {
                extendedTidInfoResultCompletedListener.onOperationDone((ExtendedTidInfoResult) object);
                return;
            }

            // Reached when no listener matched. A null object makes getClass throw, and the catch
            // logs the exception message instead.
            try {
                logger.logInfo("notification for " + object.getClass().getSimpleName() + " not sent because missing listener or activity");
            } catch (Exception e) {
                logger.logInfo("notification for " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Same routing as notifyCompletionEvent, for connection errors. A null connectionError is
     * allowed: the log shows an empty code, and the null is still passed to the activity method or
     * to the error listener.
     */
    public void notifyConnectionErrorEvent(Class<? extends Annotation> annotationClass, ConnectionError connectionError) {
        logger.logInfo(">>> notifyConnectionErrorEvent");
        logger.logInfo("isActivityBound(annotationType)  -->  " + isActivityBound(annotationClass));
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " connection error code=" + (connectionError != null ? connectionError.getConnectionErrorCode().name() : ""));
                    try {
                        eventMethod.invoke(boundActivity, connectionError);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            // Only the PosConnectionError annotation reaches the error listener; any other
            // annotation is only logged.
            if (annotationClass == PosConnectionError.class) {
                if (onPosConnectionErrorListener != null) {
                    onPosConnectionErrorListener.onPosConnectionError(connectionError);
                    return;
                }
            }
            String errorCode = "";
            if (connectionError != null) {
                errorCode = connectionError.getConnectionErrorCode().name();
            }
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getName() +
                    ": connection error code == " +
                    errorCode);
        }
    }

    /**
     * posSoftwareUpdateResult.getResult() is read for logging in both branches, so the result must
     * be non-null. On the listener path the log line is written before the listener is called.
     */
    public void notifyPosSoftwareUpdateCompletionEvent(Class<? extends Annotation> annotationClass, PosSoftwareUpdateResult posSoftwareUpdateResult) {
        logger.logInfo(">>>  notifyPosSoftwareUpdateCompletionEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " service operation receipt result=" + posSoftwareUpdateResult.getResult());
                    try {
                        eventMethod.invoke(boundActivity, posSoftwareUpdateResult);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getSimpleName() +
                    ": service operation receipt result=" + posSoftwareUpdateResult.getResult());
            if (annotationClass == PosSoftwareUpdateCompleted.class && posSoftwareUpdateCompletedListener!= null) {
                posSoftwareUpdateCompletedListener.onOperationDone(posSoftwareUpdateResult);
            }
        }
    }

    /**
     * Same structure as the completion notifier, for progress values. The progress value is
     * dereferenced for logging on both paths, and with no activity the progress listener is called
     * once per run.
     */
    public void notifyPosSoftwareUpdateProgressEvent(Class<? extends Annotation> annotationClass, PosSoftwareUpdateProgressValue posSoftwareUpdateProgressValue) {
        logger.logInfo(">>>  notifyPosSoftwareUpdateProgressEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " service operation receipt result=" + posSoftwareUpdateProgressValue.getValue());
                    try {
                        eventMethod.invoke(boundActivity, posSoftwareUpdateProgressValue);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getSimpleName() +
                    ": service operation receipt result=" + posSoftwareUpdateProgressValue.getValue());
            if (annotationClass == PosSoftwareUpdateProgress.class && posSoftwareUpdateProgressListener!= null) {
                posSoftwareUpdateProgressListener.onOperationDone(posSoftwareUpdateProgressValue);
            }
        }
    }

    /**
     * The result is only string-concatenated in the logs, so a null result is logged as null and
     * still delivered.
     */
    public void notifySendFileToTrmCompletionEvent(Class<? extends Annotation> annotationClass, SendFileToTerminalResult sendFileToTerminalResult) {
        logger.logInfo(">>>  notifySendFileToTrmCompletionEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " service operation receipt result=" + sendFileToTerminalResult);
                    try {
                        eventMethod.invoke(boundActivity, sendFileToTerminalResult);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getName() +
                    ": service operation receipt result=" + sendFileToTerminalResult);
            if (annotationClass == SendFileToTerminalCompleted.class && sendFileToTrmCompletedListener != null) {
                sendFileToTrmCompletedListener.onOperationDone(sendFileToTerminalResult);
            }
        }
    }


    /**
     * Receipts go to a ReceiptReceived method or to onServiceOperationReceiptReceivedListener. A
     * null receipt is tolerated, because it is only concatenated into log text.
     */
    public void notifyServiceOperationReceiptEvent(Class<? extends Annotation> annotationClass, ServiceOperationReceipt serviceOperationReceipt) {
        logger.logInfo("notifyServiceOperationReceiptEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " service operation receipt type=" + serviceOperationReceipt);
                    try {
                        eventMethod.invoke(boundActivity, serviceOperationReceipt);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            if (annotationClass == ReceiptReceived.class && onServiceOperationReceiptReceivedListener != null) {
                onServiceOperationReceiptReceivedListener.onServiceOperationReceiptReceived(serviceOperationReceipt);
                return;
            }
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getName() +
                    ": status code=" + serviceOperationReceipt);
        }
    }

    /**
     * Status messages follow the same activity-first routing. Without an activity, only the
     * StatusMessageEvent annotation reaches onStatusMessageEventListener.
     */
    public void notifyStatusMessageEvent(Class<? extends Annotation> annotationClass, StatusMessageResult statusMessageResult) {
        logger.logInfo(">>> notifyStatusMessageEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " statusMessageResult code=" + statusMessageResult.getCode());
                    try {
                        eventMethod.invoke(boundActivity, statusMessageResult);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }
        } else {
            if (annotationClass == StatusMessageEvent.class) {  //if no activity is bound, we try to notify the specific listener
                if (onStatusMessageEventListener != null) {
                    onStatusMessageEventListener.onMessageReceived(statusMessageResult);
                    return;
                }
            }
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getSimpleName() +
                    ": statusMessageResult code=" + statusMessageResult.getCode());
        }
    }

    /**
     * posStatus.getPosStatusCode() is logged on the activity path and on the fall-through path, so
     * the status must be non-null there.
     */
    public void notifyPosStatusEvent(Class<? extends Annotation> annotationClass, PosStatus posStatus) {
        logger.logInfo(">>> notifyPosStatusEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName() +
                            " status code=" + posStatus.getPosStatusCode());
                    try {
                        eventMethod.invoke(boundActivity, posStatus);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }

        } else {
            if (annotationClass == PosStatusChanged.class) {
                if (onPosStatusChangedListener != null) {
                    onPosStatusChangedListener.onPosStatusChanged(posStatus);
                    return;
                }
            }
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getSimpleName() +
                    ": status code=" + posStatus.getPosStatusCode());
        }
    }

    /**
     * Dispatches events that carry no payload. The activity method is invoked with no arguments,
     * so it must declare none. Without an activity, PosConnection, ConnectionLayerStarted and
     * ConnectionLayerStopped each map to their own listener.
     */
    public void notifyEvent(Class<? extends Annotation> annotationClass) {
        logger.logInfo(">>> notifyEvent");
        if (isActivityBound(annotationClass)) {
            Method eventMethod = findMethodWithAnnotation(annotationClass);
            if (eventMethod != null) {
                if (boundActivity != null) {
                    logger.logInfo("notify " + annotationClass.getSimpleName() + " event to the method " + boundActivity.getClass().getName() + "." + eventMethod.getName());
                    try {
                        eventMethod.invoke(boundActivity);
                    } catch (Exception e) {
                        ExceptionLogger.logException(e, new StringBuilder("failed ").append(annotationClass.getSimpleName()).append(" notify: "), logger);
                    }
                } else {
                    logger.logError("failed " + annotationClass.getName() + " notify: boundActivity is null");
                }
            } else {
                logger.logError("annotation " + annotationClass.getName() + " not found");
            }

        } else {
            // This log is written before any listener runs, so it also appears when a listener
            // does take the event.
            logger.logInfo("notification not sent because there is no longer boundActivity: " +
                    annotationClass.getName());
            if (annotationClass == PosConnection.class) { //if no activity is bound, we try to notify the specific listener
                if (onPosConnectionListener != null) {
                    onPosConnectionListener.onPosConnected();
                    return;
                }
            }
            if (annotationClass == ConnectionLayerStarted.class) {
                if (onConnectionLayerStartedListener != null) {
                    onConnectionLayerStartedListener.onConnectionLayerStarted();
                    return;
                }
            }
            // This is the last branch, so it needs no return after notifying.
            if (annotationClass == ConnectionLayerStopped.class) {
                if (onConnectionLayerStoppedListener != null) {
                    onConnectionLayerStoppedListener.onConnectionLayerStopped();
                }
            }
        }
    }

    public void posSoftwareUpdate(String posSoftwareUpdatePackage) {
        logger.logInfo("Access Method Log:  posSoftwareUpdate ( {" + posSoftwareUpdatePackage + "} )");
        // Forwards only a package name, with an empty version, size 0 and no TMS host.
        connectionLayerService.posSoftwareUpdate(posSoftwareUpdatePackage, "", 0L, null, doNotifyPosSoftwareUpdateCompletionToMainThread, doNotifyPosSoftwareUpdateProgressToMainThread);
    }

    public void posSoftwareUpdate(String posSoftwareUpdatePackage, String posSoftwareUpdateVersion, long posSoftwareUpdateSize) {
        logger.logInfo("Access Method Log:  posSoftwareUpdate ( {" + posSoftwareUpdatePackage + "}, {" + posSoftwareUpdateVersion + "}, " + posSoftwareUpdateSize + " )");
        if (!isStartedUp()) {
            logger.logInfo("posSoftwareUpdate: connection layer not started up");
            return;
        }
        connectionLayerService.posSoftwareUpdate(posSoftwareUpdatePackage, posSoftwareUpdateVersion, posSoftwareUpdateSize, null, doNotifyPosSoftwareUpdateCompletionToMainThread, doNotifyPosSoftwareUpdateProgressToMainThread);
    }

    public void posSoftwareUpdate(String posSoftwareUpdateVersion, long posPackageSize, TmsHost tmsHost) {
        logger.logInfo("Access Method Log:  posSoftwareUpdate ( {" + posSoftwareUpdateVersion + "}, " + posPackageSize + ", tmsHost )");
        if (!isStartedUp()) {
            logger.logInfo("posSoftwareUpdate: connection layer not started up");
            return;
        }
        // Passes an empty package name together with the given version, size and TMS host.
        connectionLayerService.posSoftwareUpdate("", posSoftwareUpdateVersion, posPackageSize, tmsHost, doNotifyPosSoftwareUpdateCompletionToMainThread, doNotifyPosSoftwareUpdateProgressToMainThread);
    }

    /**
     * These progress and pause/resume queries read the service directly and dereference
     * connectionLayerService, so they need a started layer.
     */
    public int posSoftwareUpdatePercentage() {
        return connectionLayerService.posSoftwareUpdatePercentage();
    }

    public boolean isPosSoftwareUpdatePaused() {
        return connectionLayerService.isPosSoftwareUpdatePaused();
    }

    public int pausePosSoftwareUpdate() {
        return connectionLayerService.pausePosSoftwareUpdate();
    }

    public int resumePosSoftwareUpdate() {
        return connectionLayerService.resumePosSoftwareUpdate();
    }

    public long isPosSoftwareUpdateRunning() {
        return connectionLayerService.isPosSoftwareUpdateRunning();
    }

    public boolean isAsyncPosSoftwareUpdateSupported() {
        return connectionLayerService.isAsyncPosSoftwareUpdateSupported();
    }

    public void sendFileToTerminal(File fileToSend, FileType remoteFileType, String applicationID) {
        logger.logInfo("sendFileToTerminal file=" + fileToSend.getName() + " fileType=" + remoteFileType + " fileOwner=" + applicationID);
        // Uses fast mode and a packet size of 1024; the private overload holds the logic.
        sendFileToTerminal(fileToSend, remoteFileType, applicationID, true, 1024);
    }

    private void sendFileToTerminal(File fileToSend, FileType remoteFileType, String applicationID, boolean fastMode, int packetSize) {
        logger.logInfo("sendFileToTerminal file=" + fileToSend.getName() + "; fileType=" + remoteFileType + "; fileOwner=" + applicationID + "; fastMode=" + fastMode + "; packetSize=" + packetSize);
        if (!isStartedUp()) {
            logger.logInfo("sendFileToTerminal: connection layer not started up");
            return;
        }
        FileSendRequest fileSendRequest = new FileSendRequest(fileToSend, remoteFileType, applicationID);
        // A null input stream from FileSendRequest means the file could not be read. The call
        // returns with only a log entry, so no completion event follows.
        if (fileSendRequest.getFileInputStream() == null) {
            logger.logError("sendFileToTerminal " + fileToSend.getName() + " access denied");
            return;
        }
        fileSendRequest.setFastMode(fastMode);
        fileSendRequest.setPacketSize(packetSize);
        connectionLayerService.sendFileToTerminal(fileSendRequest, doNotifySendFileToTrmCompletionToMainThread);
        // This log marks the dispatch, not the transfer; the result arrives later through the
        // send-file completion Runnable.
        logger.logInfo("sendFileToTerminal request completed:  result --> wait the relevant listener");
    }

    /**
     * Each add method stores a single listener and replaces any earlier one; passing null removes
     * it. Listeners are used only while no activity is bound.
     */
    public void addOnDllCompletedListener(OperationListener<DllResult> dllCompletedListener) {
        this.dllCompletedListener = dllCompletedListener;
    }

    public void addOnPaymentCompletedListener(OperationListener<PaymentResult> paymentCompletedListener) {
        this.paymentCompletedListener = paymentCompletedListener;
    }

    public void addOnRefundCompletedListener(OperationListener<RefundResult> refundCompletedListener) {
        this.refundCompletedListener = refundCompletedListener;
    }

    public void addOnPreAuthorizationCompletedListener(OperationListener<PreAuthorizationResult> preAuthorizationCompletedListener) {
        this.preAuthorizationCompletedListener = preAuthorizationCompletedListener;
    }

    public void addOnReversalCompletedListener(OperationListener<ReversalResult> reversalCompletedListener) {
        this.reversalCompletedListener = reversalCompletedListener;
    }

    public void addOnReversalInfoCompletedListener(OperationListener<ReversalInfoResult> reversalInfoCompletedListener) {
        this.reversalInfoCompletedListener = reversalInfoCompletedListener;
    }

    public void addOnPosWifiOpReqCompletedListener(OperationListener<PosWifiOpReqResult> posWifiOpReqCompletedListener) {
        this.posWifiOpReqCompletedListener = posWifiOpReqCompletedListener;
    }

    public void addOnTotalsCompletedListener(OperationListener<TotalsResult> totalsCompletedListener) {
        this.totalsCompletedListener = totalsCompletedListener;
    }

    public void addOnCustomCardReadingCompletedListener(OperationListener<CustomCardReadingResult> customCardReadingCompletedListener) {
        this.customCardReadingCompletedListener = customCardReadingCompletedListener;
    }

    public void addOnImgShowOnPosCompletedListener(OperationListener<ImgShowOnPosResult> imgShowOnPosCompletedListener) {
        this.imgShowOnPosCompletedListener = imgShowOnPosCompletedListener;
    }

    public void addOnCloseSessionCompletedListener(OperationListener<CloseSessionResult> closeSessionCompletedListener) {
        this.closeSessionCompletedListener = closeSessionCompletedListener;
    }

    public void addOnCardInteractionCompletedListener(OperationListener<CardInteractionResult> cardInteractionCompletedListener) {
        this.cardInteractionCompletedListener = cardInteractionCompletedListener;
    }

    public void addOnDataAcquisitionCompletedListener(OperationListener<DataAcquisitionResponse> dataAcquisitionCompletedListener) {
        this.dataAcquisitionCompletedListener = dataAcquisitionCompletedListener;
    }

    public void addOnPosSoftwareUpdateCompletedListener(OperationListener<PosSoftwareUpdateResult> posSoftwareUpdateCompletedListener) {
        this.posSoftwareUpdateCompletedListener = posSoftwareUpdateCompletedListener;
    }

    public void addOnPosSoftwareUpdateProgressListener(OperationListener<PosSoftwareUpdateProgressValue> posSoftwareUpdateProgressListener) {
        this.posSoftwareUpdateProgressListener = posSoftwareUpdateProgressListener;
    }

    public void addOnSendFileToTrmCompletedListener(OperationListener<SendFileToTerminalResult> sendFileToTrmCompletedListener) {
        this.sendFileToTrmCompletedListener = sendFileToTrmCompletedListener;
    }

    public void addOnTotalResetCompletedListener(OperationListener<TotalResetResult> totalResetCompletedListener) {
        this.totalResetCompletedListener = totalResetCompletedListener;
    }

    public void addOnPosConnectionListener(OnPosConnectionListener onPosConnectionListener) {
        this.onPosConnectionListener = onPosConnectionListener;
    }

    public void addOnPosConnectionErrorListener(OnPosConnectionErrorListener onPosConnectionErrorListener) {
        this.onPosConnectionErrorListener = onPosConnectionErrorListener;
    }

    public void addOnPosStatusChangedListener(OnPosStatusChangedListener onPosStatusChangedListener) {
        this.onPosStatusChangedListener = onPosStatusChangedListener;
    }

    public void addOnConnectionLayerStartedListener(OnConnectionLayerStartedListener onConnectionLayerStartedListener) {
        this.onConnectionLayerStartedListener = onConnectionLayerStartedListener;
    }

    public void addOnConnectionLayerStoppedListener(OnConnectionLayerStoppedListener onConnectionLayerStoppedListener) {
        this.onConnectionLayerStoppedListener = onConnectionLayerStoppedListener;
    }

    public void addOnServiceOperationReceiptReceivedListener(OnServiceOperationReceiptReceivedListener onServiceOperationReceiptReceivedListener) {
        this.onServiceOperationReceiptReceivedListener = onServiceOperationReceiptReceivedListener;
    }

    public void addOnStatusMessageEventListener(OnStatusMessageEventListener onStatusMessageEventListener) {
        logger.logInfo("addOnStatusMessageEventListener");
        this.onStatusMessageEventListener = onStatusMessageEventListener;
    }

    public void addOnExtendedTidInfoCompletedListener(OperationListener<ExtendedTidInfoResult> extendedTidInfoCompletedListener) {
        this.extendedTidInfoResultCompletedListener = extendedTidInfoCompletedListener;
    }

    public List<BluetoothDevice> mPayDevices(){
        // Returns the internal list itself, so callers see later additions and their own changes
        // affect this object.
        return mPayDevices;
    }

    public List<BluetoothDevice> getMpayBtBoundedDevices() {
        logger.logInfo("getMpayBtBoundedDevices");
        // Builds a fresh list on every call, with the same MPAY- name filter as devicesIdentifier;
        // the local variable shadows the field, which stays untouched. Example: bonded devices
        // MPAY-01 and Headset give a one-element list. No adapter or no bonded devices gives an
        // empty list.
        List<BluetoothDevice> mPayDevices = new ArrayList<>();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
                logger.logInfo("bluetoothAdapter.getBondedDevices()  -->  bluetoothDevices.size() == " + bluetoothDevices.size());
                for (BluetoothDevice mPayDevice : bluetoothDevices) {
                    logger.logInfo("name=" + mPayDevice.getName() + " MAC=" + mPayDevice.getAddress());

                    if (mPayDevice.getName() != null) {
                        if (mPayDevice.getName().contains("MPAY-")) {
                            mPayDevices.add(mPayDevice);
                        } else {
                            logger.logInfo("devicesIdentifier obj not loaded in mPayDevice because mPayDevice Name(" + mPayDevice.getName() + ") doesn't contain \"MPAY-\" ");
                        }
                    } else {
                        logger.logError("devicesIdentifier(BluetoothDevice mPayDevice): mPayDevice.getName().contains(\"MPAY-\") NOT called because mPayDevice obj is NULL or mPayDevice.getName() is null");
                    }
                }
            } else {
                logger.logInfo("bluetoothAdapter.getBondedDevices()  -->  bluetoothDevices == null");
            }
        } else {
            logger.logInfo("bluetoothAdapter not available [bluetoothAdapter == null]");

        }
        return mPayDevices;
    }

    /**
     * Returns the version of the ConnectionLayer used by the application
     *
     * @return version
     */
    @Deprecated
    public static String getSoftwareVersion(){
        return VERSION;
    }

    /**
     * Returns the version of the ConnectionLayer used by the application
     *
     * @return version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Common path for the four Wi-Fi requests. Each public method checks startup and passes its
     * fixed op code; only the connect request carries access point data.
     */
    private void posWifiOpReq(int wifiOpType, PosWifiAPconn posWifiAPconn) {
        logger.logInfo("Access Method Log:  posWifiOpReq ()");
        connectionLayerService.posWifiOpReq(wifiOpType, posWifiAPconn, doNotifyPosWifiOpReqCompletionToMainThread);
    }

    public void posWifiScanReq() {
        logger.logInfo("Access Method Log:  posWifiScanReq ()");
        if (!isStartedUp()) {
            logger.logInfo("posWifiScanReq: connection layer not started up");
            return;
        }
        posWifiOpReq(1, null);
    }

    public void posWifiConnReq(PosWifiAPconn posWifiAPconn) {
        logger.logInfo("Access Method Log:  posWifiConnReq ( posWifiAPconn )");
        if (!isStartedUp()) {
            logger.logInfo("posWifiConnReq: connection layer not started up");
            return;
        }
        posWifiOpReq(2, posWifiAPconn);
    }

    public void posWifiDisconnReq() {
        logger.logInfo("Access Method Log:  posWifiDisconnReq ()");
        if (!isStartedUp()) {
            logger.logInfo("posWifiDisconnReq: connection layer not started up");
            return;
        }
        posWifiOpReq(4, null);
    }

    public void posWifiStatusReq() {
        logger.logInfo("Access Method Log:  posWifiStatusReq ()");
        if (!isStartedUp()) {
            logger.logInfo("posWifiStatusReq: connection layer not started up");
            return;
        }
        posWifiOpReq(8, null);
    }

    public PosWifiOpReqResult getPosWifiOpReqResult() {
        logger.logInfo("Access Method Log:  getPosWifiOpReqResult()");
        // Returns the Wi-Fi result the service holds, the same object the completion Runnable
        // delivers.
        return connectionLayerService.getPosWifiOpReqResult();
    }

    public void reversalInfoReq(String idTrx) {
        logger.logInfo("Access Method Log:  reversalInfoReq ( " + idTrx + " )");
        if (!isStartedUp()) {
            logger.logInfo("reversalInfoReq: connection layer not started up");
            return;
        }
        // The result comes back as a ReversalInfoCompleted event and can be read again with
        // getReversalInfoResult.
        connectionLayerService.reversalInfoReq(idTrx, doNotifyReversalInfoCompletionToMainThread);

    }

    public ReversalInfoResult getReversalInfoResult() {
        logger.logInfo("Access Method Log:  getReversalInfoResult()");
        return connectionLayerService.getReversalInfoResult();
    }

    public void setCustomWlan(Wlan wlan) {
        // Takes effect on the next connectPos; an open connection is not changed here.
        genericWlan = wlan;
        customWlanExists = true;
    }

    @Deprecated
    public long getTIDAbilitation(int tidIndex) {
        // Index-based lookup delegated to the service; the String overload searches the TID list
        // instead.
        return connectionLayerService.getTIDAbilitation(tidIndex);
    }

    public long getTIDAbilitation(String TID) {
        // Linear search for the first entry whose TID equals the argument; returns 0 when the list
        // is empty or nothing matches. Each entry's getTID must be non-null. Example: with entries
        // T1 at 5 and T2 at 9, T2 returns 9 and T3 returns 0.
        long tidAbilitation = 0;
        LinkedList<TIDInfo> tidInfoList = getTIDsInfo();
        if (tidInfoList != null) {
            for (int i = 0; i < tidInfoList.size(); i++) {
                if (tidInfoList.get(i).getTID().equals(TID)) {
                    tidAbilitation = tidInfoList.get(i).getTidAbilitation();
                    break;
                }
            }
        }
        return tidAbilitation;
    }

    public void getExtendedTIDsInfo() {
        logger.logInfo("getExtendedTIDsInfo");
        if (!isStartedUp()) {
            logger.logInfo("getExtendedTIDsInfo: connection layer not started up");
            return;
        }
        // The result arrives later as an ExtendedTidInfoCompleted event; nothing is returned
        // directly.
        connectionLayerService.getExtendedTIDsInfo(doNotifyExtendedTidInfoCompletionToMainThread);
    }

    public LinkedList<TIDInfo> getTIDsInfo() {
        logger.logInfo(">>> getTIDsInfo()");
        // Returns an empty list, not null, when there is no service or no pos info yet. Otherwise
        // the list comes straight from the pos info.
        if (connectionLayerService == null || connectionLayerService.getPosInfo() == null) {
            return new LinkedList<>();
        } else {
            return connectionLayerService.getPosInfo().getTidInfoList();
        }
    }

    /**
     * Method to set the user id.
     * The user id will be truncated at 16 characters.
     *
     * @param userId the user id to set
     * @return true if the user id was passed to the service, false otherwise
     */
    public boolean setUserID(String userId) {
        // userId must be non-null, since its length is read without a check. Ids longer than 16
        // characters are cut: a 20-character id sends its first 16. Returns true once the id is
        // handed to the service.
        if (!isStartedUp()) {
            return false;
        }
        if (userId.length() < 0) {
            return false;
        }
        if (userId.length() > 16) { //Truncate the injected ID at 16 characters
            userId = userId.substring(0, 16);
        }
        connectionLayerService.setUserID(userId);
        return true;
    }
}

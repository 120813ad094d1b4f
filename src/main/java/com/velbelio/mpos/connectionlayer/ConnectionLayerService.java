/*
 * Bridges a bound client and a POS terminal plugin, moving every plugin call onto worker threads
 * and reporting back through Runnables posted to a client-supplied Handler. startup launches a
 * poller that checks the POS status every 200 ms and posts status-change and service-receipt
 * notifications. connectPos picks and configures a plugin, then starts a keeper thread that, while
 * the POS reads as disconnected, spawns an open-connection thread and waits on a shared lock
 * condition until that thread signals. Each operation copies its arguments into a reusable task
 * object, runs the plugin call on a new thread, stores the result in a field and posts a
 * completion Runnable, after which the client reads the result through the matching getter.
 * shutdown lets the poller exit, disconnect, wait for the device identifier to clear and stop the
 * service.
 */
package com.velbelio.mpos.connectionlayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Besides being bound, the running service is published through a static instance so other code
 * can reach it without a binder.
 */
public class ConnectionLayerService extends Service {

	/**
	 * Local binder: getService hands an in-process client this same service object, so the client
	 * calls its public methods directly.
	 */
	public class ServiceBinder extends Binder {
		public ConnectionLayerService getService() {
			return ConnectionLayerService.this;
		}
	}

	/**
	 * One binder object is created with the service and returned by every onBind call.
	 */
	private final IBinder libPosBinder = new ServiceBinder();

	/**
	 * Set true by the poller thread itself when it starts and cleared by shutdown or init; the
	 * poller loop exits within one 200 ms tick after it turns false, and startup reads it to
	 * decide whether to start a new poller.
	 */
	private boolean statusChangeNotifierRunning;
	/**
	 * Stored by setUserID and handed to the plugin only when connectPos builds a new plugin, so it
	 * must be set before connecting to take effect.
	 */
	private String lastRecvUserID;
	private Handler mainThreadHandler;
	/**
	 * Each result field is written by its own background task and read through the matching getter
	 * after the completion Runnable runs; it keeps its last value until the next operation of that
	 * kind, and init clears only some of these fields.
	 */
	private DllResult dllResult;
	private PaymentResult paymentResult;
	private RefundResult refundResult;
	private CustomCardReadingResult customCardReadingResult;
	private PreAuthorizationResult preAuthorizationResult;
	private TotalsResult totalsResult;
	private RebootResult rebootResult;
	private ImgShowOnPosResult imgShowOnPosResult;
	private CloseSessionResult closeSessionResult;
	private CardInteractionResult cardInteractionResult;
	private DataAcquisitionResponse dataAcquisitionResponse;
	private ReversalResult reversalResult;
	private ReversalInfoResult reversalInfoResult;
	/**
	 * Last receipt taken from the plugin by the poller; it can be null even when the plugin
	 * reported a receipt as present.
	 */
	private ServiceOperationReceipt bufferedServiceOperationReceipt;
	private PosSoftwareUpdateResult posSoftwareUpdateResult;
	/**
	 * Created anew by each run of the progress notifier and then updated in place while the update
	 * runs.
	 */
	private PosSoftwareUpdateProgressValue posSoftwareUpdateProgressValue;
	private SendFileToTerminalResult sendFileToTrmResult;
	private PosWifiOpReqResult posWifiOpReqResult;
	private TotalResetResult totalResetResult;
	private ExtendedTidInfoResult extendedTidInfoResult;

	/**
	 * Client Runnables posted to mainThreadHandler; startup replaces these three and the two
	 * lifecycle ones below on every call.
	 */
	private Runnable notifyStatusChangeToMainThread;
	private Runnable notifyServiceOperationReceiptToMainThread;
	private Runnable notifyStatusMessageEventToMainThread;

	private Runnable notifyConnectionLayerStartedToMainThread;
	private Runnable notifyConnectionLayerStoppedToMainThread;
	/**
	 * Set by connectPos just before the keeper starts, and posted by the open-connection task on
	 * success or failure.
	 */
	private Runnable notifyConnectionCompletedToMainThread;
	private Runnable notifyConnectionErrorToMainThread;

	/**
	 * Holds the Runnable from the most recent operation call; a task posts whatever this field
	 * holds when the plugin call returns, not necessarily the Runnable passed with its own call.
	 */
	private Runnable notifyOperationCompletedToMainThread;
	private Runnable notifyPosSoftwareUpdateCompletionToMainThread;
	private Runnable notifyPosSoftwareUpdateProgressToMainThread;
	private Runnable notifySendFileToTrmCompletionToMainThread;
	private Runnable notifyPosWifiOpReqCompletedToMainThread;

	/**
	 * Set by connectPos only for PaxD200 identifiers and cleared by the disconnect task; the
	 * poller waits for it to become null before reporting that the layer stopped.
	 */
	private PaxD200DeviceIdentifier currentDeviceIdentifier;
	/**
	 * Null until connectPos creates one; only some public methods check for null before using it.
	 */
	private PosPlugin posPlugin = null;

	/**
	 * Replaced by a fresh lock in each connectPos that builds a plugin; connectionCondition is
	 * created from that lock and stays null until then.
	 */
	private ReentrantLock connectionLock = new ReentrantLock();
	private Condition connectionCondition;
	/**
	 * Assigned by the keeper task to its own thread and cleared by stopBackgroundKeeperThread;
	 * connectPos treats a non-null, non-interrupted value as a keeper that is already running.
	 */
	private Thread connectionKeeperThread;

	/**
	 * Set in onCreate, cleared in onDestroy only if it still points to that service, or created
	 * lazily by getInstance.
	 */
	protected static ConnectionLayerService instance;

	private final Logger logger = new Logger(ConnectionLayerService.class.getSimpleName());

	public ConnectionLayerService() {
		super();
		logger.logInfo("connection layer service created");
	}

	/**
	 * Every call starts a brand-new thread named "Background" with no pool or queue, so background
	 * tasks can run at the same time as each other.
	 */
	private Thread backgroundExecution(Runnable _backgroundProcess) {
		/*
		 * Create a thread to execute the specified background runnable.
		 */
		logger.logInfo("backgroundExecution");

		Thread backgroundThread = new Thread(null, _backgroundProcess,
				"Background");
		backgroundThread.start();

		logger.logInfo("backgroundExecution return");

		return backgroundThread;
	}

	/**
	 * Synchronized on the service. It asks the plugin to disconnect but keeps the posPlugin
	 * reference, so later status reads still go through the same plugin.
	 */
	private synchronized void disposePlugin() {
		if (posPlugin != null) {
			posPlugin.disconnectPos();
		}
	}

	/**
	 * Synchronized on the class, the same monitor onDestroy uses. When no service exists yet it
	 * builds one with the constructor, and that object has not gone through onCreate or
	 * onStartCommand.
	 */
	public synchronized static ConnectionLayerService getInstance() {
		if (instance == null) {
			instance = new ConnectionLayerService();
		}

		return instance;
	}



	/**
	 * Runs on every start command. Clearing statusChangeNotifierRunning here also makes an already
	 * running poller leave its loop on its next tick.
	 */
	private void init() {
		statusChangeNotifierRunning = false;
		currentDeviceIdentifier = null;
		bufferedServiceOperationReceipt = null;
		posSoftwareUpdateResult = null;
		posSoftwareUpdateProgressValue = null;
		sendFileToTrmResult = null;
		posWifiOpReqResult = null;
		totalResetResult = null;
		extendedTidInfoResult = null;
	}

	@Override
	public IBinder onBind(Intent anIntent) {

		// Each bind returns the same local binder instance.
		logger.logInfo("onBind: service=" + this);

		return libPosBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Replaces any instance that getInstance may have built earlier with the one the system
		// created.
		instance = this;

		logger.logInfo("onCreate");

	}

	@Override
	public void onDestroy() {
		logger.logInfo("onDestroy");

		// The static is cleared only if it still refers to this service, so a newer instance
		// stored meanwhile is kept.
		synchronized (ConnectionLayerService.class) {
			if (instance == this) {
				instance = null;
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent anIntent, int aFlags, int aStartId) {
		logger.logInfo("onStartCommand ");

		// init runs on each start request, including a restart after the system recreates the
		// sticky service.
		init();

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	/**
	 * Reports the poller flag, which is set only once the poller thread has started running.
	 */
	public boolean isStartedUp() {
		return statusChangeNotifierRunning;
	}

	/**
	 * Only clears the flag and returns at once; the poller then disconnects, posts the final
	 * notifications and calls stopSelf on its own thread.
	 */
	public void shutdown() {
		statusChangeNotifierRunning = false;
	}

	/**
	 * Handler and Runnables are overwritten on every call, so a poller that is already running
	 * posts to the latest client's Runnables.
	 */
	public void startup(Handler _mainThreadHandler,
			Runnable _notifyConnectionLayerStartedToMainThread,
			Runnable _notifyConnectionLayerStoppedToMainThread,
			Runnable _notifyStatusChangeToMainThread,
			Runnable _notifyServiceOperationReceiptToMainThread,
			Runnable _notifyStatusMessageEventToMainThread) {

		logger.logInfo("startup: service= " + this);

		mainThreadHandler = _mainThreadHandler;

		notifyConnectionLayerStartedToMainThread = _notifyConnectionLayerStartedToMainThread;
		notifyConnectionLayerStoppedToMainThread = _notifyConnectionLayerStoppedToMainThread;
		notifyStatusChangeToMainThread = _notifyStatusChangeToMainThread;
		notifyServiceOperationReceiptToMainThread = _notifyServiceOperationReceiptToMainThread;
		notifyStatusMessageEventToMainThread = _notifyStatusMessageEventToMainThread;

		// When no poller runs, a new one is started and posts the started and status notifications
		// itself; otherwise they are posted here so a later client still learns the current state.
		if (statusChangeNotifierRunning == false) {
			backgroundExecution(doBackgroundStatusChangeNotifier);
		} else {
			logger.logInfo("background status changer notifier already started: notify connection layer started and status change to communicate currente status to the client");
			mainThreadHandler
			.post(notifyConnectionLayerStartedToMainThread);
			mainThreadHandler.post(notifyStatusChangeToMainThread);
		}
	}

	/**
	 * Poller loop: posts the initial state, then on each 200 ms tick compares status codes and
	 * forwards any service receipt, and after leaving the loop tears the connection down and stops
	 * the service.
	 */
	private final Runnable doBackgroundStatusChangeNotifier = new Runnable() {
		@Override
		public final void run() {
			logger.logInfo("starting background status changer notifier");

			PosStatusCode lastPosStatusCode;
			PosStatusCode curPosStatusCode;

			// The flag is set here, on the poller thread, rather than in startup.
			statusChangeNotifierRunning = true;

			mainThreadHandler
			.post(notifyConnectionLayerStartedToMainThread);

			mainThreadHandler.post(notifyStatusChangeToMainThread);

			// Baseline for change detection; getPosStatus returns a synthetic DISCONNECTED status
			// while no plugin exists, so the poller can run before connectPos.
			lastPosStatusCode = getPosStatus().getPosStatusCode();

			while (statusChangeNotifierRunning) {

				curPosStatusCode = getPosStatus().getPosStatusCode();

				// Only transitions are posted, for example DISCONNECTED to a connected code after
				// the keeper connects; repeated identical codes post nothing.
				if (lastPosStatusCode != curPosStatusCode) {
					lastPosStatusCode = curPosStatusCode;
					mainThreadHandler.post(notifyStatusChangeToMainThread);
				}

				// The receipt is stored in the shared field before the notification is posted, so
				// the client Runnable can read it through getBufferedServiceOperationReceipt.
				if (posPlugin != null && posPlugin.isServiceOperationReceiptPresent() == true) {
					bufferedServiceOperationReceipt = posPlugin.getServiceOperationReceipt();

					if (bufferedServiceOperationReceipt != null) {
						logger.logInfo("detected service operation receipt of type: " + bufferedServiceOperationReceipt.getOperationType());
					} else {
						logger.logInfo("detected service operation receipt but  posPlugin.getServiceOperationReceipt()  -->  null");
					}

					mainThreadHandler.post(notifyServiceOperationReceiptToMainThread);
				}

				// An interrupt during the sleep ends the loop and goes straight to the disconnect
				// step.
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					break;
				}
			}

			// disconnectPos returns once it has started the disconnect thread, so the loop below
			// waits for that thread to clear currentDeviceIdentifier.
			disconnectPos();

			// wait until the disconnection has released the current device
			while ( currentDeviceIdentifier != null ) {
				// Checked once per second; when no PaxD200 device was ever set the identifier is
				// already null and this wait is skipped.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					break;
				}
			}

			// Status is posted before the stopped notification so the client sees the disconnected
			// state first.
			mainThreadHandler.post(notifyStatusChangeToMainThread);

			mainThreadHandler
					.post(notifyConnectionLayerStoppedToMainThread);

			logger.logInfo("ending background status changer notifier");

			// Ends the started service after every notification has been queued.
			stopSelf();
		}
	};

	/**
	 * A single shared task; connectPos sets its deviceIdentifier before starting the keeper that
	 * launches it.
	 */
	private final OpenConnectionTask doBackgroundOpenConnection = new OpenConnectionTask();

	private final class OpenConnectionTask implements Runnable {
		PaxD200DeviceIdentifier deviceIdentifier;
		@Override
		public final void run() {
			logger.logInfo("starting background open connection");

			// The keeper locks first and then waits in await(), which releases the lock, so this
			// lock() can succeed only after the keeper is waiting and its signal cannot be lost.
			if (connectionLock != null) {
				connectionLock.lock();
			}

			// Connects only when a plugin exists and reports disconnected; in every other case, a
			// null plugin included, the completed notification is posted.
			if (posPlugin != null && !isPosConnected()) {
				logger.logInfo("device not connected yet: connecting to the pos...");

				// The boolean result picks which Runnable is posted; the keeper then reads
				// getConnectionError to decide whether to keep retrying.
				if (posPlugin.connectPos(deviceIdentifier)) {
					logger
					.logInfo("connection to the pos succeded");

					mainThreadHandler
					.post(notifyConnectionCompletedToMainThread);
				} else {
					logger.logInfo("connection to the pos failed");

					mainThreadHandler
					.post(notifyConnectionErrorToMainThread);
				}
			} else {
				logger.logInfo("device already connected");

				mainThreadHandler
				.post(notifyConnectionCompletedToMainThread);
			}

			String logMsg = "DoBackgroundOpenConnection - error on ";

			try {
				// signal must be called while holding the lock and wakes the keeper from await();
				// any exception is logged rather than rethrown.
				connectionCondition.signal();
			} catch (Exception e) {
				e.printStackTrace();
				logger.logException(e, logMsg + "connectionCondition.signal(): ", true);
			}

			if (connectionLock != null) {
				// Unlocks only if this thread holds the lock, because unlock by a non-owner throws
				// IllegalMonitorStateException.
				if (connectionLock.isHeldByCurrentThread()) {
					try
					{
						connectionLock.unlock();
					}
					catch (Exception e) {
						e.printStackTrace();
						logger.logException(e, logMsg + "connectionLock.unlock(): ", true);
					}
				}
			}

			logger.logInfo("ending background open connection");

		}
	};

	private final DisconnectTask doBackgroundDisconnect = new DisconnectTask();

	/**
	 * Tears the connection down under the connection lock so it cannot interleave with an
	 * open-connection attempt.
	 */
	private final class DisconnectTask implements Runnable {

		@Override
		public final void run() {

			logger.logInfo("disconnectPos");

			String logMsg = "DoBackgroundDisconnect - error ";


			if (connectionLock != null) {
				// Blocks while another thread holds the lock; a keeper waiting in await() has
				// released it.
				connectionLock.lock();  //waits
			}

			// The keeper is stopped first so it does not start a reconnection once the plugin is
			// disconnected; the stop waits at most one second for the keeper to end.
			stopBackgroundKeeperThread();

			disposePlugin();

			// Clearing the identifier releases the poller's wait loop after shutdown.
			currentDeviceIdentifier = null;

			try {
				// Wakes the keeper if it is waiting in await(); exceptions are logged.
				connectionCondition.signal();
			} catch (Exception e) {
				e.printStackTrace();
				logger.logException(e, logMsg + "on connectionCondition.signal(): ", true);
			}

			if (connectionLock != null) {
				if (connectionLock.isHeldByCurrentThread()) {
					try
					{
						connectionLock.unlock();
					}
					catch (Exception e) {
						e.printStackTrace();
						logger.logException(e, logMsg + "on connectionLock.unlock(): ", true);
					}
				}
			}

		}
	};

	private final ConnectionKeeperTask doBackgroundConnectionKeeper = new ConnectionKeeperTask();

	/**
	 * Keeps retrying the connection while the keeper runs, pausing 5 seconds between checks of the
	 * connection state.
	 */
	private final class ConnectionKeeperTask implements Runnable {

		@Override
		public final void run() {

			//Re-connects when the POS is turned off and turned on again

			connectionKeeperThread = Thread.currentThread();

			// The keeper thread recorded itself above, so stopBackgroundKeeperThread and
			// connectPos can find it.
			logger.logInfo("starting connection keeper task");

			String logMsg = "DoBackgroundConnectionKeeper - ";

			// The loop ends once stopBackgroundKeeperThread clears the field or the thread is
			// interrupted.
			while (connectionKeeperThread != null &&
					!connectionKeeperThread.isInterrupted()) {
				// The lock is taken before the open-connection thread is started, so that thread
				// blocks on its own lock() until await() below releases the lock, and its signal
				// cannot arrive before the wait begins.
				if (!isPosConnected()) {
					if (connectionLock != null) {
						connectionLock.lock();
					}

					backgroundExecution(doBackgroundOpenConnection);

					try {
						// await releases the lock while waiting and takes it back before
						// returning; an interruption here stops the keeper.
						connectionCondition.await();  //waits
					} catch (Exception e) {
						e.printStackTrace();
						logger.logException(e, logMsg + "error on connectionCondition.await(): ", true);

						stopBackgroundKeeperThread();
					}

					if (connectionLock != null) {
						// Releases the lock retaken by await so disconnect and later attempts can
						// take it.
						if (connectionLock.isHeldByCurrentThread()) {
							try
							{
								connectionLock.unlock();
							}
							catch (Exception e) {
								e.printStackTrace();
								logger.logException(e, logMsg + "error on connectionLock.unlock(): ", true);
							}
						}
					}

					// Null when no plugin exists; otherwise a wrapper around the plugin's current
					// error code, which may itself be null.
					ConnectionError connErr = getConnectionError();

					// An authentication failure stops the keeper, and so does a null error or null
					// code; it keeps retrying only while the plugin reports some other non-null
					// code.
					if ( connErr != null && connErr.getConnectionErrorCode() != null)
					{
						logger.logInfo("connErr  ==  " + (connErr.getConnectionErrorCode() != null ? connErr.getConnectionErrorCode().name() : "not set"));

						if (connErr.getConnectionErrorCode() == ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED) {
							logger.logInfo("connectionKeeperRunning reset");

							stopBackgroundKeeperThread();
						}
					}
					else
					{
						logger.logInfo("connection keeper:  getConnectionError()  -->  null");

						stopBackgroundKeeperThread();
					}

					logger.logInfo("connection keeper:  received ending of the connection task notify");
				}//END if (!isPosConnected()) {

				try {
					// Five seconds pass between connection checks; an interruption during the
					// sleep stops the keeper.
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
					logger.logException(e, "error during sleep in connection keeper: ", true);

					stopBackgroundKeeperThread();
				}

				logger.logInfo("connection keeper:  end of while cycle");
			}//END while (connectionKeeperThread != null && !connectionKeeperThread.isInterrupted()) {

			logger.logInfo("ending connection keeper task");
		}
	};

	/**
	 * Synchronized on the service. Only a thread that is still alive is interrupted, joined for at
	 * most 1000 ms and then cleared; a null or finished thread reference is left as it is.
	 */
	private synchronized void stopBackgroundKeeperThread() {
		String msg = "stopBackgroundKeeperThread(): ";

		if (connectionKeeperThread == null)
		{
			logger.logInfo(msg + "connectionKeeperThread = null");
		}
		else
		{
			if ( connectionKeeperThread.isAlive() )
			{
				logger.logInfo(msg + "will kill thread with id: " + connectionKeeperThread.getId() + "; with state = " + connectionKeeperThread.getState());

				connectionKeeperThread.interrupt();

				try {

					connectionKeeperThread.join(1000);

				} catch (Exception e) {
					e.printStackTrace();
					logger.logException(e, msg + "Exception on thread.join(). ", true);
				}

				connectionKeeperThread = null;
			}
		}
	}

	private boolean isPosConnected() {

		if (posPlugin != null) {
			// Any status other than DISCONNECTED counts as connected; with no plugin the POS
			// counts as disconnected.
			return posPlugin.getPosStatus().getPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED;
		}

		return false;
	}

	public DeviceIdentifier getCurrentPos()
	{
		// Returns the stored PaxD200 identifier, or null before a connection or after a
		// disconnect.
		return currentDeviceIdentifier;
	}

	public void connectPos(DeviceIdentifier aDeviceIdentifier, String securityToken,
			Runnable _notifyConnectionCompletedToMainThread,
			Runnable _notifyConnectionErrorToMainThread, boolean aUseWlan, Wlan aWlan) {

		logger.logInfo("connectPos");

		// A running keeper means a connection was already set up, so the completed Runnable is
		// posted at once and the arguments are not used.
		boolean isConnectionKeeperRunning = (connectionKeeperThread != null && !connectionKeeperThread.isInterrupted());

		//check if connection keeper thread is already up and running
		if (isConnectionKeeperRunning) {
			logger.logInfo("connectionKeeperThread is not interrupted");

			mainThreadHandler
			.post(_notifyConnectionCompletedToMainThread);
		}
		else {
			
			// Only PaxD200 identifiers are stored; for other types currentDeviceIdentifier keeps
			// its earlier value, and the code below reads it, so it must not be null here.
			if (aDeviceIdentifier instanceof PaxD200DeviceIdentifier) {

				currentDeviceIdentifier = (PaxD200DeviceIdentifier)aDeviceIdentifier;

			}


			//Identify which plugin to instantiate
			
			logger.logDebug("currentDeviceIdentifier.getDeviceType().name()  ==  " + currentDeviceIdentifier.getDeviceType().name());
			logger.logDebug("currentDeviceIdentifier.getCommDeviceType().name()  ==  " + currentDeviceIdentifier.getCommDeviceType().name());
			logger.logDebug("currentDeviceIdentifier.getName()  ==  " + currentDeviceIdentifier.getDeviceName());

			// The stub type gets a stub plugin; every other type gets a MessageDispatcher built on
			// the identifier's context, or on this service when the identifier has none.
			if ( currentDeviceIdentifier.getDeviceType() == DeviceType.DEVICE_TYPE_STUB )
			{
				posPlugin = new PosPluginStub();		
			}
			else
			{
				if ( currentDeviceIdentifier.getContext() != null ) {
					posPlugin = new MessageDispatcher(currentDeviceIdentifier.getContext());
				} else {
					posPlugin = new MessageDispatcher(this);
				}
			}

			// init is called before any of the setters below.
			posPlugin.init();

			// The Wlan settings are passed only when aUseWlan is true; otherwise aWlan is not
			// used.
			if ( aUseWlan )
			{
				posPlugin.setWlan(aWlan);
			}
			
			// Passes the value last given to setUserID, which is null if it was never called.
			posPlugin.setUserID(lastRecvUserID);

			posPlugin.setSecurityToken(securityToken);

			//set the custom object listener, which receives messages from the Pos
			posPlugin.setCustomObjectListener(new MyCustomObjectListener() {
				@Override
				public void onMessageReceived(StatusMessageResult aStatusMessageResult) {
					// The delivered result is not used here; the client Runnable reads the latest
					// one through getStatusMessageResult.
					mainThreadHandler
					.post(notifyStatusMessageEventToMainThread);
				}
			});

			// A fresh lock and its condition are created on each new connection; they must exist
			// before the keeper starts, because the keeper and the tasks lock on them and wait on
			// or signal the condition.
			connectionLock = new ReentrantLock();
			connectionCondition = connectionLock.newCondition();

			notifyConnectionErrorToMainThread = _notifyConnectionErrorToMainThread;
			notifyConnectionCompletedToMainThread = _notifyConnectionCompletedToMainThread;

			// Hands the device to the shared open-connection task before the keeper can start it.
			doBackgroundOpenConnection.deviceIdentifier = currentDeviceIdentifier;

			/* Start this new thread to keep the connection open */
			backgroundExecution(doBackgroundConnectionKeeper);
		}
	}

	/**
	 * These update-control calls forward straight to the plugin and need connectPos to have
	 * created one.
	 */
	public boolean isPosSoftwareUpdatePaused() {
		return posPlugin.isPosSoftwareUpdatePaused();
	}

	/**
	 * Returns a long; the progress notifier treats any non-zero value as an update still running.
	 */
	public long isPosSoftwareUpdateRunning() {
		return posPlugin.isPosSoftwareUpdateRunning();
	}

	public int pausePosSoftwareUpdate() {
		return posPlugin.pausePosSoftwareUpdate();
	}

	public int resumePosSoftwareUpdate() {
		return posPlugin.resumePosSoftwareUpdate();
	}


	/**
	 * Asynchronous: returns as soon as the disconnect thread starts, before the plugin is
	 * disconnected.
	 */
	public void disconnectPos() {
		logger.logInfo("disconnectPos");
		backgroundExecution(doBackgroundDisconnect);
	}

	public StatusMessageResult getStatusMessageResult() {
		// Returns null while no plugin exists.
		if (posPlugin == null) {
			return null;
		}
		return posPlugin.getStatusMessageResult();
	}

	/**
	 * Returns the receipt last buffered by the poller, which keeps it until the next receipt
	 * replaces it.
	 */
	public ServiceOperationReceipt getBufferedServiceOperationReceipt() {
		return bufferedServiceOperationReceipt;
	}

	/**
	 * These identity getters forward straight to the plugin and need one to exist.
	 */
	public String getPosSerialNumber() {
		return posPlugin.getPosSerialNumber();
	}

	public String getTerminalId() {
		return posPlugin.getTerminalId();
	}

	public String getPosId() {
		return posPlugin.getPosId();
	}

	public ConnectionError getConnectionError() {
		// Null means no plugin; otherwise the wrapper holds the plugin's code, which may be null.
		ConnectionError connErr = new ConnectionError();
		
		if (posPlugin == null)
		{
			return null;
		}
		else
		{
			connErr.setConnectionErrorCode(posPlugin.getConnectionErrorCode());
		}

		return connErr;
	}

	/**
	 * Forwards the TID index unchanged to the plugin.
	 */
	public long getTIDAbilitation(int tidIndex) {
		return posPlugin.getTIDAbilitation(tidIndex);
	}

	public PosInfo getPosInfo() {
		// Returns null while no plugin exists.
		if ( posPlugin != null ) {
			return posPlugin.getPosInfo();
		}

		return null;
	}


	public boolean isAsyncPosSoftwareUpdateSupported() {
		return posPlugin.isAsyncPosSoftwareUpdateSupported();
	}

	public String getPosSoftwareVersion() {
		return posPlugin.getPosSoftwareVersion();
	}

	public PosStatus getPosStatus() {
		// A synthetic DISCONNECTED status stands in when no plugin exists, which lets the poller
		// and isPosConnected run before any connection.
		if (posPlugin == null) {
			PosStatus posStatus = new PosStatus();
			posStatus.setPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED);
			return posStatus;
		}
		return posPlugin.getPosStatus();
	}

	/**
	 * Forwards to the plugin; needs one to exist.
	 */
	public TransactionResult getLastTransactionResult() {
		return posPlugin.getLastTransactionResult();
	}

	/**
	 * Fire-and-forget: no result is stored and nothing is posted back to the client.
	 */
	public void showPosMenu() {
		backgroundExecution(doBackgroundShowPosMenu);
	}

	private final ShowPosMenuTask doBackgroundShowPosMenu = new ShowPosMenuTask();

	/**
	 * Each menu task runs the plugin call on its own thread and only logs when it starts and ends.
	 */
	private final class ShowPosMenuTask implements Runnable {
		@Override
		public final void run() {
			logger.logInfo("starting background show pos menu");

			posPlugin.showPosMenu();

			logger.logInfo("ending background show pos menu");

		}
	};

	/**
	 * Same fire-and-forget pattern as showPosMenu, for the service menu.
	 */
	public void showPosServiceMenu() {
		backgroundExecution(doBackgroundShowServicePosMenu);
	}

	private final ShowServicePosMenuTask doBackgroundShowServicePosMenu = new ShowServicePosMenuTask();

	private final class ShowServicePosMenuTask implements Runnable {
		@Override
		public final void run() {
			logger.logInfo("starting background show pos Service menu");

			posPlugin.showPosServiceMenu();

			logger.logInfo("ending background show pos Service menu");

		}
	};


	/**
	 * Same fire-and-forget pattern as showPosMenu, for the merchant menu.
	 */
	public void showPosMerchantMenu() {
		backgroundExecution(doBackgroundShowMerchantPosMenu);
	}

	private final ShowMerchantPosMenuTask doBackgroundShowMerchantPosMenu = new ShowMerchantPosMenuTask();

	private final class ShowMerchantPosMenuTask implements Runnable {
		@Override
		public final void run() {
			logger.logInfo("starting background show pos Merchant menu");

			posPlugin.showPosMerchantMenu();

			logger.logInfo("ending background show pos Merchant menu");

		}
	};

	/**
	 * Same fire-and-forget pattern as showPosMenu, for the cashier menu.
	 */
	public void showPosCashierMenu() {
		backgroundExecution(doBackgroundShowCashierPosMenu);
	}

	private final ShowCashierPosMenuTask doBackgroundShowCashierPosMenu = new ShowCashierPosMenuTask();

	private final class ShowCashierPosMenuTask implements Runnable {
		@Override
		public final void run() {
			logger.logInfo("starting background show pos Cashier menu");

			posPlugin.showPosCashierMenu();

			logger.logInfo("ending background show pos Cashier menu");

		}
	};

	/**
	 * Takes effect only at the next connectPos that creates a plugin.
	 */
	public void setUserID(String _userID)
	{
		lastRecvUserID = _userID;
	}


	/**
	 * The task object is one shared instance, so each call overwrites its fields; the new thread
	 * reads them when it runs.
	 */
	public void dll(String _dllRequestId, BankHost _bankHost, String _dllReference, String _dllPayload, DllType _dllType, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		DllTask _currentDllTask = doBackgroundDll;

		_currentDllTask.dllRequestId = _dllRequestId;
		_currentDllTask.bankHost = _bankHost;
		_currentDllTask.dllReference = _dllReference;
		_currentDllTask.dllPayload = _dllPayload;
		_currentDllTask.dllType = _dllType;

		backgroundExecution(_currentDllTask);
	}
	private final DllTask doBackgroundDll = new DllTask();

	private final class DllTask implements Runnable {
		String dllRequestId;
		BankHost bankHost;
		String dllReference;
		String dllPayload;
		DllType dllType;

		@Override
		public final void run() {
			logger.logInfo("starting background dll");

			// The result is stored before the completion Runnable is posted, so the client can
			// read it through getDllResult from that Runnable.
			dllResult = posPlugin.dll(dllRequestId, bankHost, dllReference, dllPayload, dllType);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background dll");

		}
	}

	public DllResult getDllResult() {
		return dllResult;
	}

	/**
	 * Same pattern as dll: store the callback, fill the shared task and run it on a new thread.
	 */
	public void payment(PaymentInputData _paymentInputData, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		PaymentTask currentPaymentTask = doBackgroundPayment;

		currentPaymentTask.paymentInputData = _paymentInputData;

		backgroundExecution(currentPaymentTask);
	}

	private final PaymentTask doBackgroundPayment = new PaymentTask();

	private final class PaymentTask implements Runnable {
		PaymentInputData paymentInputData;

		@Override
		public final void run() {
			logger.logInfo("starting background payment");
			
			// The result lands in paymentResult for getPaymentResult before completion is posted.
			paymentResult = posPlugin.payment(paymentInputData);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background payment");

		}
	}

	public PaymentResult getPaymentResult() {
		return paymentResult;
	}

	/**
	 * The amount is passed to the plugin as an int without any change.
	 */
	public void refund(String _refundReference, int _refundAmount,
			String _refundOperatorId, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		RefundTask _currentRefundTask = doBackgroundRefund;

		_currentRefundTask.refundAmount = _refundAmount;
		_currentRefundTask.refundOperatorId = _refundOperatorId;
		_currentRefundTask.refundReference = _refundReference;

		backgroundExecution(_currentRefundTask);
	}
	private final RefundTask doBackgroundRefund = new RefundTask();

	private final class RefundTask implements Runnable {
		int refundAmount;
		String refundOperatorId;
		String refundReference;

		@Override
		public final void run() {
			logger.logInfo("starting background refund");

			// Arguments are passed in reference, amount, operator order, unlike the order of this
			// method's own parameters.
			refundResult = posPlugin.refund(refundReference, refundAmount, refundOperatorId);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background refund");

		}
	}

	public RefundResult getRefundResult() {
		return refundResult;
	}

	/**
	 * All seventeen values are copied into the shared task and forwarded to the plugin in the same
	 * positional order.
	 */
	public void customCardReading(int _cardReadingMode, String _cardReadingText1, int _cardReadingInt1, int _cardReadingInt2,
			String _cardReadingText2, int _cardReadingInt3, int _cardReadingInt4, String _cardReadingText3, int _cardReadingInt5, int _cardReadingInt6,
			String _cardReadingText4, int _cardReadingInt7, int _cardReadingInt8, String _cardReadingText5, int _cardReadingInt9, int _cardReadingInt10,
			String _cardReadingText6, Runnable _notifyOperationCompletedToMainThread) {

		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		CustomCardReadingTask _currentCustomCardReadingTask = doBackgroundCustomCardReading;

		_currentCustomCardReadingTask.cardReadingMode = _cardReadingMode;
		_currentCustomCardReadingTask.cardReadingText1 = _cardReadingText1;
		_currentCustomCardReadingTask.cardReadingInt1 = _cardReadingInt1;
		_currentCustomCardReadingTask.cardReadingInt2 = _cardReadingInt2;
		_currentCustomCardReadingTask.cardReadingText2 = _cardReadingText2;
		_currentCustomCardReadingTask.cardReadingInt3 = _cardReadingInt3;
		_currentCustomCardReadingTask.cardReadingInt4 = _cardReadingInt4;
		_currentCustomCardReadingTask.cardReadingText3 = _cardReadingText3;
		_currentCustomCardReadingTask.cardReadingInt5 = _cardReadingInt5;
		_currentCustomCardReadingTask.cardReadingInt6 = _cardReadingInt6;
		_currentCustomCardReadingTask.cardReadingText4 = _cardReadingText4;
		_currentCustomCardReadingTask.cardReadingInt7 = _cardReadingInt7;
		_currentCustomCardReadingTask.cardReadingInt8 = _cardReadingInt8;
		_currentCustomCardReadingTask.cardReadingText5 = _cardReadingText5;
		_currentCustomCardReadingTask.cardReadingInt9 = _cardReadingInt9;
		_currentCustomCardReadingTask.cardReadingInt10 = _cardReadingInt10;
		_currentCustomCardReadingTask.cardReadingText6 = _cardReadingText6;

		backgroundExecution(_currentCustomCardReadingTask);

	}

	private final CustomCardReadingTask doBackgroundCustomCardReading = new CustomCardReadingTask();

	private final class CustomCardReadingTask implements Runnable {
		int cardReadingMode;
		String cardReadingText1;
		int cardReadingInt1;
		int cardReadingInt2;
		String cardReadingText2;
		int cardReadingInt3;
		int cardReadingInt4;
		String cardReadingText3;
		int cardReadingInt5;
		int cardReadingInt6;
		String cardReadingText4;
		int cardReadingInt7;
		int cardReadingInt8;
		String cardReadingText5;
		int cardReadingInt9;
		int cardReadingInt10;
		String cardReadingText6;

		@Override
		public final void run() {
			logger.logInfo("starting background custom card reading");

			// The argument order must match the plugin method exactly, because several
			// neighbouring parameters share a type and a swap would still compile.
			customCardReadingResult = posPlugin.customCardReading(cardReadingMode, cardReadingText1, cardReadingInt1, cardReadingInt2, cardReadingText2,
					cardReadingInt3, cardReadingInt4, cardReadingText3, cardReadingInt5, cardReadingInt6, cardReadingText4,
					cardReadingInt7, cardReadingInt8, cardReadingText5, cardReadingInt9, cardReadingInt10, cardReadingText6);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background custom card reading");

		}
	}

	public CustomCardReadingResult getCustomCardReadingResult() {
		return customCardReadingResult;
	}

	/**
	 * Same pattern: the input object is stored in the shared task and passed to the plugin
	 * unchanged.
	 */
	public void preAuthorization(PreAuthInputDataCustom _preAuthInputData, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		PreAuthorizationTask _currentPreAuthorizationTask = doBackgroundPreAuthorization;

		_currentPreAuthorizationTask.preAuthInputData = _preAuthInputData;

		backgroundExecution(_currentPreAuthorizationTask);
	}

	private final PreAuthorizationTask doBackgroundPreAuthorization = new PreAuthorizationTask();

	private final class PreAuthorizationTask implements Runnable {
		PreAuthInputDataCustom preAuthInputData;

		@Override
		public final void run() {
			logger.logInfo("starting background  pre-authorization");

			preAuthorizationResult = posPlugin.preAuthorization(preAuthInputData);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background pre-authorization");

		}
	}

	public PreAuthorizationResult getPreAuthorizationResult() {
		return preAuthorizationResult;
	}

	/**
	 * Only the totals type comes from the caller.
	 */
	public void totalsSession(int _totalsType, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		TotalsTask _currentTotalsTask = doBackgroundTotalsSession;

		_currentTotalsTask.totalsType = _totalsType;

		backgroundExecution(_currentTotalsTask);
	}

	private final TotalsTask doBackgroundTotalsSession = new TotalsTask();

	private final class TotalsTask implements Runnable {
		int totalsType;

		@Override
		public final void run() {
			logger.logInfo("starting background  totals");

			// The first plugin argument is passed as null; only totalsType varies.
			totalsResult = posPlugin.totals(null, totalsType);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background totals");

		}
	}

	public TotalsResult getTotalsResult() {
		return totalsResult;
	}

	/**
	 * The reboot key is forwarded unchanged to the plugin.
	 */
	public void rebootSession(String _rebootKey, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		RebootTask _currentRebootTask = doBackgroundRebootSession;

		_currentRebootTask.rebootKey = _rebootKey;

		backgroundExecution(_currentRebootTask);
	}

	private final RebootTask doBackgroundRebootSession = new RebootTask();

	private final class RebootTask implements Runnable {
		String rebootKey;

		@Override
		public final void run() {
			logger.logInfo("starting background  reboot");

			rebootResult = posPlugin.reboot(rebootKey);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background reboot");

		}
	}

	public RebootResult getRebootResult() {
		return rebootResult;
	}

	/**
	 * The task passes the position values to the plugin in x, displayMode, y order, the same order
	 * as these parameters.
	 */
	public void imgShowOnPostSession(byte[] _imageData, int _xPosition, int _displayMode, int _yPosition, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		ImgShowOnPosTask _currentImgShowOnPosTask = doBackgroundImgShowOnPosSession;

		_currentImgShowOnPosTask.imageData = _imageData;
		_currentImgShowOnPosTask.xPosition = _xPosition;
		_currentImgShowOnPosTask.displayMode = _displayMode;
		_currentImgShowOnPosTask.yPosition = _yPosition;

		backgroundExecution(_currentImgShowOnPosTask);
	}

	private final ImgShowOnPosTask doBackgroundImgShowOnPosSession = new ImgShowOnPosTask();

	private final class ImgShowOnPosTask implements Runnable {
		byte[] imageData;
		int xPosition;
		int displayMode;
		int yPosition;

		@Override
		public final void run() {
			logger.logInfo("starting background  ImgShowOnPos");

			imgShowOnPosResult = posPlugin.imgShowOnPos(imageData, xPosition, displayMode, yPosition);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background ImgShowOnPos");

		}
	}

	public ImgShowOnPosResult getImgShowOnPosResult() {
		return imgShowOnPosResult;
	}

	/**
	 * Uses an anonymous task with no arguments; the result is read through getCloseSessionResult.
	 */
	public void closeSession(Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		backgroundExecution(doBackgroundCloseSession);
	}

	private final Runnable doBackgroundCloseSession = new Runnable() {
		@Override
		public final void run() {
			logger.logInfo("starting background close session");

			closeSessionResult = posPlugin.closeSession();

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);
		}
	};

	public CloseSessionResult getCloseSessionResult() {
		return closeSessionResult;
	}

	/**
	 * Runs on its own thread, so it does not wait for any operation thread to finish; no result is
	 * kept and nothing is posted.
	 */
	public void cancelTransaction() {
		backgroundExecution(doBackgroundCancelTransaction);
	}

	private final CancelTransactionTask doBackgroundCancelTransaction = new CancelTransactionTask();

	private final class CancelTransactionTask implements Runnable {
		@Override
		public final void run() {
			logger.logInfo("starting background cancel transaction");

			posPlugin.cancelTransaction();

			logger.logInfo("ending background cancel transaction");

		}
	};

	public void cardInteraction(CardInteractionRequest _cardInteractionRequest, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		// A null request is only logged: no thread starts and no completion is posted, although
		// the callback field was already replaced above.
		if ( _cardInteractionRequest != null )
		{
			CardInteractionTask _currentCardInteractionTask = doBackgroundCardInteraction;

			_currentCardInteractionTask.cardInteractionRequest = _cardInteractionRequest;

			backgroundExecution(_currentCardInteractionTask);
		}
		else
		{
			logger.logError("cardInteractionRequest = null");
		}
	}

	private final CardInteractionTask doBackgroundCardInteraction = new CardInteractionTask();

	private final class CardInteractionTask implements Runnable {
		CardInteractionRequest cardInteractionRequest;

		@Override
		public final void run() {
			logger.logInfo("starting background cardInteraction");

			cardInteractionResult = posPlugin.cardInteraction(cardInteractionRequest);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background cardInteraction");

		}
	}

	public CardInteractionResult getCardInteractionResult() {
		return cardInteractionResult;
	}

	public void dataAcquisition(DataAcquisitionRequest _dataAcquisitionRequest, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		// As in cardInteraction, a null request logs an error and posts nothing.
		if ( _dataAcquisitionRequest != null )
		{
			DataAcquisitionTask _currentDataAcquisitionTask = doBackgroundDataAcquisition;

			_currentDataAcquisitionTask.dataAcquisitionRequest = _dataAcquisitionRequest;

			backgroundExecution(_currentDataAcquisitionTask);
		}
		else
		{
			logger.logError("dataAcquisitionRequest = null");
		}
	}

	private final DataAcquisitionTask doBackgroundDataAcquisition = new DataAcquisitionTask();

	private final class DataAcquisitionTask implements Runnable {
		DataAcquisitionRequest dataAcquisitionRequest;

		@Override
		public final void run() {
			logger.logInfo("starting background dataAcquisition");

			dataAcquisitionResponse = posPlugin.dataAcquisition(dataAcquisitionRequest);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background dataAcquisition");

		}
	}

	public DataAcquisitionResponse getDataAcquisitionResponse() {
		return dataAcquisitionResponse;
	}

	/**
	 * All five reversal values are stored in the shared task and forwarded in this same order.
	 */
	public void reversePayment(int _reversalType, String _transactionId, RetroactiveReversalInputData _reversalInputData, String _reversalReference,
			String _reversalSecondaryReference, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		ReversalTask _currentReversalTask = doBackgroundReversal;

		_currentReversalTask.reversalType = _reversalType;
		_currentReversalTask.transactionId = _transactionId;
		_currentReversalTask.reversalInputData = _reversalInputData;
		_currentReversalTask.reversalReference = _reversalReference;
		_currentReversalTask.reversalSecondaryReference = _reversalSecondaryReference;

		backgroundExecution(_currentReversalTask);
	}

	private final ReversalTask doBackgroundReversal = new ReversalTask();

	private final class ReversalTask implements Runnable {
		int reversalType;
		String transactionId;
		RetroactiveReversalInputData reversalInputData;
		String reversalReference;
		String reversalSecondaryReference;

		@Override
		public final void run() {
			logger.logInfo("starting background reversal");

			reversalResult = posPlugin.reversePayment(reversalType, transactionId, reversalInputData, reversalReference, reversalSecondaryReference);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background reversal");

		}
	}

	public ReversalResult getReversalResult() {
		return reversalResult;
	}

	/**
	 * The request id is forwarded unchanged; the result is read through getReversalInfoResult.
	 */
	public void reversalInfoReq(String _reversalRequestId, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		ReversalInfoReqTask _currentReversalInfoReqTask = doBackgroundReversalInfoReq;

		_currentReversalInfoReqTask.reversalRequestId = _reversalRequestId;

		backgroundExecution(_currentReversalInfoReqTask);
	}

	private final ReversalInfoReqTask doBackgroundReversalInfoReq = new ReversalInfoReqTask();

	private final class ReversalInfoReqTask implements Runnable {
		String reversalRequestId;

		@Override
		public final void run() {
			logger.logInfo("starting background reversalInfoReq");

			reversalInfoResult = posPlugin.reversalInfoReq(reversalRequestId);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background reversalInfoReq");

		}
	}

	public ReversalInfoResult getReversalInfoResult() {
		return reversalInfoResult;
	}

	//----Mobile SW Update

	public void posSoftwareUpdate(String _updateFileName, String _updateVersion, long _updateId, 
			TmsHost _updateHost, Runnable _notifyPosSoftwareUpdateCompletionToMainThread,
			Runnable _notifyPosSoftwareUpdateProgressToMainThread) {
		// Update completion and progress use their own Runnable fields, separate from
		// notifyOperationCompletedToMainThread.
		notifyPosSoftwareUpdateCompletionToMainThread = _notifyPosSoftwareUpdateCompletionToMainThread;
		notifyPosSoftwareUpdateProgressToMainThread = _notifyPosSoftwareUpdateProgressToMainThread;

		PosSoftwareUpdateTask _currentPosSoftwareUpdateTask = doBackgroundPosSoftwareUpdate;

		_currentPosSoftwareUpdateTask.updateFileName = _updateFileName;
		_currentPosSoftwareUpdateTask.updateVersion = _updateVersion;
		_currentPosSoftwareUpdateTask.updateId = _updateId;
		_currentPosSoftwareUpdateTask.updateHost = _updateHost;

		backgroundExecution(_currentPosSoftwareUpdateTask);
		// The progress notifier starts at the same time as the update itself and polls the plugin
		// on its own thread.
		backgroundExecution(doBackgroundPosSoftwareUpdateProgressNotifier);
	}

	private final PosSoftwareUpdateTask doBackgroundPosSoftwareUpdate = new PosSoftwareUpdateTask();

	private final class PosSoftwareUpdateTask implements Runnable {
		String updateFileName;
		String updateVersion;
		long updateId;
		TmsHost updateHost;

		@Override
		public final void run() {
			logger.logInfo("starting background posSoftwareUpdate");

			posSoftwareUpdateResult = posPlugin.posSoftwareUpdate(updateFileName, updateVersion, updateId, updateHost);

			mainThreadHandler.post(notifyPosSoftwareUpdateCompletionToMainThread);

			logger.logInfo("ending background posSoftwareUpdate");

		}
	}

	public PosSoftwareUpdateResult getPosSoftwareUpdateResult() {
		return posSoftwareUpdateResult;
	}

	/**
	 * Returns -1 when no plugin exists; otherwise whatever percentage the plugin reports.
	 */
	public int posSoftwareUpdatePercentage() {
		if ( posPlugin != null )
			return posPlugin.posSoftwareUpdatePercentage();

		return -1;
	}

	private final SoftwareUpdateProgressTask doBackgroundPosSoftwareUpdateProgressNotifier = new SoftwareUpdateProgressTask();

	/**
	 * Waits 5 s for the update to get going, posts a first value, then polls every 3 s while the
	 * plugin reports an update running and posts only on change, e.g. 10, 10, 25 posts just 10 and
	 * 25.
	 */
	private final class SoftwareUpdateProgressTask implements Runnable {

		@Override
		public final void run() {

			logger.logInfo("starting background Sw Update Progress notifier");

			try
			{
				logger.logInfo("sleep - start");

				Thread.sleep(5000);

				logger.logInfo("sleep - end");
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.logException(e, "DoBackgroundPosSWUpdateProgr. 1 - error: ", true);
			}

			// A new value object on each run; the client reads it through
			// getPosSoftwareUpdateProgressValue.
			posSoftwareUpdateProgressValue = new PosSoftwareUpdateProgressValue();

			posSoftwareUpdateProgressValue.setValue(posSoftwareUpdatePercentage());

			mainThreadHandler.post(notifyPosSoftwareUpdateProgressToMainThread);

			// The baseline is read in a second call, so it can differ from the value just posted,
			// in which case the loop posts the new one on its first pass.
			int lastSwUpdPercentage = posSoftwareUpdatePercentage();
			int swUpdPercentage;

			logger.logInfo("posSoftwareUpdatePercentage()  -->  lastSwUpdPercentage == " + lastSwUpdPercentage);

			logger.logInfo("isPosSoftwareUpdateRunning()  -->  " + isPosSoftwareUpdateRunning());

			// Ends as soon as the plugin reports 0, or when the sleep is interrupted.
			while ( isPosSoftwareUpdateRunning() != 0 )
			{
				swUpdPercentage = posSoftwareUpdatePercentage();

				logger.logInfo("posSoftwareUpdatePercentage()  -->  swUpdPercentage == " + swUpdPercentage);

				if ( swUpdPercentage != lastSwUpdPercentage )
				{
					lastSwUpdPercentage = swUpdPercentage;

					posSoftwareUpdateProgressValue.setValue(lastSwUpdPercentage);
					mainThreadHandler.post(notifyPosSoftwareUpdateProgressToMainThread);
				}

				try {
					logger.logInfo("sleep - start");

					Thread.sleep(3000);

					logger.logInfo("sleep - end");

				} catch (Exception e) {
					e.printStackTrace();
					logger.logException(e, "DoBackgroundPosSWUpdateProgr. 2 - error: ", true);

					break;
				}
			}

			logger.logInfo("ending background Sw Update Progress notifier");
		}
	};

	public PosSoftwareUpdateProgressValue getPosSoftwareUpdateProgressValue() {
		return posSoftwareUpdateProgressValue;
	}

	/**
	 * Uses its own completion Runnable field; the result is read through getSendFileToTrmResult.
	 */
	public void sendFileToTerminal(FileSendRequest _fileSendRequest,
			Runnable _notifySendFileToTrmCompletionToMainThread) {
		notifySendFileToTrmCompletionToMainThread = _notifySendFileToTrmCompletionToMainThread;

		SendFileToTerminalTask _currentSendFileToTrmTask = doBackgroundSendFileToTrm;

		_currentSendFileToTrmTask.fileSendRequest = _fileSendRequest;

		backgroundExecution(_currentSendFileToTrmTask);
	}

	private final SendFileToTerminalTask doBackgroundSendFileToTrm = new SendFileToTerminalTask();

	private final class SendFileToTerminalTask implements Runnable {
		FileSendRequest fileSendRequest;

		@Override
		public final void run() {
			logger.logInfo("starting background sendFileToTrm");

			sendFileToTrmResult = posPlugin.sendFileToTerminal(fileSendRequest);

			mainThreadHandler
			.post(notifySendFileToTrmCompletionToMainThread);

			logger.logInfo("ending background sendFileToTrm");

		}
	}

	public SendFileToTerminalResult getSendFileToTrmResult() {
		return sendFileToTrmResult;
	}

	/**
	 * Operation code and access-point data are forwarded unchanged; completion is posted through
	 * its own Runnable field.
	 */
	public void posWifiOpReq(int _wifiOperation, PosWifiAPconn _wifiApConnection,
			Runnable _notifyPosWifiOpReqCompletedToMainThread) {
		notifyPosWifiOpReqCompletedToMainThread = _notifyPosWifiOpReqCompletedToMainThread;

		PosWifiOpReqTask _currentPosWifiOpReqTask = doBackgroundPosWifiOpReq;

		_currentPosWifiOpReqTask.wifiOperation = _wifiOperation;
		_currentPosWifiOpReqTask.wifiApConnection = _wifiApConnection;

		backgroundExecution(_currentPosWifiOpReqTask);
	}

	private final PosWifiOpReqTask doBackgroundPosWifiOpReq = new PosWifiOpReqTask();

	private final class PosWifiOpReqTask implements Runnable {
		int wifiOperation;
		PosWifiAPconn wifiApConnection;

		@Override
		public final void run() {
			logger.logInfo("starting background posWifiOpReq");

			posWifiOpReqResult = posPlugin.posWifiOpReq(wifiOperation, wifiApConnection);

			mainThreadHandler
			.post(notifyPosWifiOpReqCompletedToMainThread);

			logger.logInfo("ending background posWifiOpReq");

		}
	}

	public PosWifiOpReqResult getPosWifiOpReqResult() {
		return posWifiOpReqResult;
	}

	/**
	 * The key is forwarded unchanged; the result is read through getTotalResetResult.
	 */
	public void totalReset(String _totalResetKey, Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		TotalResetTask _currentTotalResetTask = doBackgroundTotalReset;

		_currentTotalResetTask.totalResetKey = _totalResetKey;

		backgroundExecution(_currentTotalResetTask);
	}

	private final TotalResetTask doBackgroundTotalReset = new TotalResetTask();

	private final class TotalResetTask implements Runnable {
		String totalResetKey;

		@Override
		public final void run() {
			logger.logInfo("starting background total reset");

			totalResetResult = posPlugin.totalReset(totalResetKey);

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background total reset");

		}
	}

	public TotalResetResult getTotalResetResult() {
		return totalResetResult;
	}

	/**
	 * Returns nothing itself: the plugin result is stored for getExtendedTidInfoResult and the
	 * completion Runnable is posted.
	 */
	public void getExtendedTIDsInfo(Runnable _notifyOperationCompletedToMainThread) {
		notifyOperationCompletedToMainThread = _notifyOperationCompletedToMainThread;

		backgroundExecution(doBackgroundExtendedTidInfo);
	}

	private final ExtendedTidInfoTask doBackgroundExtendedTidInfo = new ExtendedTidInfoTask();

	private final class ExtendedTidInfoTask implements Runnable {

		@Override
		public final void run() {
			logger.logInfo("starting background extended tid info");

			extendedTidInfoResult = posPlugin.getExtendedTIDsInfo();

			mainThreadHandler
			.post(notifyOperationCompletedToMainThread);

			logger.logInfo("ending background extended tid info");

		}
	}

	public ExtendedTidInfoResult getExtendedTidInfoResult() {
		return extendedTidInfoResult;
	}

	/**
	 * Index-based overload that forwards the index to the plugin unchanged.
	 */
	public String getTerminalId(int tid_index) {
		return posPlugin.getTerminalId(tid_index);
	}

	/**
	 * Exposes the current plugin, which is null before connectPos has created one.
	 */
	protected PosPlugin getPosPlugin() {
		return posPlugin;
	}
}

/*
 * Provides the process-wide ConnectionLayer singleton and four calls that open PoS menus. Each
 * menu method logs its call and forwards to the connectionLayerService inherited from
 * BaseConnectionLayer only when isStartedUp returns true; otherwise it just logs. Callers must
 * therefore finish start-up first, and they get no error back if they have not.
 */
package com.velbelio.mpos.connectionlayer;

public class ConnectionLayer extends BaseConnectionLayer
{
    /**
     * Protected and static so subclasses share one slot; getInstance fills it only while it is
     * null, and because that method is synchronized, two threads cannot create two instances.
     */
    protected static ConnectionLayer instance;

    // ------------------------------------------------------ Singleton methods

    public static synchronized ConnectionLayer getInstance()
    {
        if (instance == null)
        {
            instance = new ConnectionLayer();
        }

        return instance;

    }

    /**
     * Shows the PoS cashier menu
     */
    public void showPosCashierMenu()
    {
        logger.logInfo("showPosCashierMenu");

        if (!isStartedUp())
        {
            logger.logInfo("showPosCashierMenu: connection layer not started up");
        }
        else
        {
            connectionLayerService.showPosCashierMenu();
        }
    }

    /**
     * Shows the PoS menu
     */
    public void showPosMenu()
    {
        logger.logInfo("showPosMenu");

        if (!isStartedUp())
        {
            logger.logInfo("showPosMenu: connection layer not started up");
        }
        else
        {
            connectionLayerService.showPosMenu();
        }
    }

    /**
     * Shows the PoS merchant menu
     */
    public void showPosMerchantMenu()
    {
        logger.logInfo("showPosMerchantMenu");

        if (!isStartedUp())
        {
            logger.logInfo("showPosMerchant: connection layer not started up");
        }
        else
        {
            connectionLayerService.showPosMerchantMenu();
        }
    }

    /**
     * Shows the PoS service menu
     */
    public void showPosServiceMenu()
    {
        logger.logInfo("showPosServiceMenu");

        if (!isStartedUp())
        {
            logger.logInfo("showPosServiceMenu: connection layer not started up");
        }
        else
        {
            connectionLayerService.showPosServiceMenu();
        }
    }
}

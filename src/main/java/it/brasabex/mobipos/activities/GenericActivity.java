package it.brasabex.mobipos.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.display.PresentationDisplay;
import it.brasabex.mobipos.evalue.ActivityCome;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base of the app's screens after the login: it loads the activation, the till, the shop and the
 * operator handed on by the previous screen, and the table the screen works on. It receives the
 * UI events of the services while it is visible.
 */
public abstract class GenericActivity extends AppCompatActivity {

    protected DBHandler dbHandler;
    protected ActivationObject ao;
    protected PuntoCassa pc;
    protected PuntoVendita pv;
    protected Cassiere cassiere;
    protected Tavolo thisTavolo;
    protected PresentationDisplay presentationDisplay;
    protected boolean cassaSpenta = false;
    protected boolean usaBilanciaInLocale = false;
    /**
     * The dialog on screen, set by the dialogs themselves while they show.
     */
    public IDialog saveDialog;
    /**
     * The screen that opened this one, where Back returns.
     */
    private ActivityCome come;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadState();
    }

    /**
     * Loads the state, shows the layout and binds its views.
     */
    protected void onCreate(Bundle savedInstanceState, @LayoutRes int layout) {
        super.onCreate(savedInstanceState);
        loadState();
        setContentView(layout);
        bindView();
    }

    private void loadState() {
        setRequestedOrientation(MobiposController.needToRotateWyCash() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        dbHandler = DBHandler.getInstance(this);
        ao = MobiPOSApplication.getAo(this);
        pc = MobiPOSApplication.getPc(this);
        pv = MobiPOSApplication.getPv(this);
        if (getApplication() instanceof MobiPOSApplication)
            presentationDisplay = ((MobiPOSApplication) getApplication()).getPresentationDisplay();

        Intent intent = getIntent();
        cassiere = (Cassiere) intent.getSerializableExtra("SRZ_OBJ_CASSIERE");
        thisTavolo = (Tavolo) intent.getSerializableExtra("SRZ_OBJ_TAVOLO");
        come = (ActivityCome) intent.getSerializableExtra("SRZ_ACTIVITY_COME");
    }

    /**
     * Looks up the views of the layout given to onCreate.
     */
    protected abstract void bindView();

    /**
     * The screen that Back goes to; the main screens return themselves.
     */
    protected ActivityCome getThisCome() {
        return come;
    }

    /**
     * An intent for the next screen, with the operator, the current table and the screen to come
     * back to.
     */
    protected Intent createIntent(Class<?> cls) {
        return createIntent(cls, thisTavolo);
    }

    protected Intent createIntent(Class<?> cls, Tavolo t) {
        Intent next = new Intent(this, cls);
        next.putExtra("SRZ_OBJ_CASSIERE", cassiere);
        next.putExtra("SRZ_OBJ_TAVOLO", t);
        next.putExtra("SRZ_ACTIVITY_COME", getThisCome());
        return next;
    }

    protected void setToolBar(@StringRes int title) {
        setToolBar(getString(title));
    }

    protected void setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ActivityCome back = getThisCome();
        if (back != null && !back.getActivity().isInstance(this))
            ActivityController.goTo(this, createIntent(back.getActivity(), thisTavolo));
        else
            super.onBackPressed();
    }

    /**
     * Back on screen: the Axon fiscal service is connected again and the services that stopped
     * are started again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityController.tryToRestartServices(this, pc, pv, ao);
    }

    @Override
    protected void onPause() {
        ActivityController.onPauseApp();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The events that every screen handles; the screens handle their own first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event) {
        try {
            JSONObject jsonObject = new JSONObject(event.getMessage());
            switch (jsonObject.getInt("Action")) {
                case 28: //AGGIORNO IL CASSIERE
                    if (cassiere != null) {
                        Cassiere c = dbHandler.getCassiereSync(cassiere.getId(), null, false);
                        if (c != null)
                            cassiere = c;
                    }
                    break;
                default:
                    MainLogger.getInstance(this).writeLog(getClass().getSimpleName() + " - EVENT NOT HANDLED -> " + jsonObject);
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}

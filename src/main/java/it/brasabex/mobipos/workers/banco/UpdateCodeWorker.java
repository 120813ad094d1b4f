/*
 * Applies one OperationCode to a PreparazioneCode through EliminaCodeController off the UI thread,
 * showing a progress dialog while it runs. JUMP uses jumpNumber, INCREASE and DECREASE call
 * updatePrepaCode with true or false, and RICHIAMA recalls the code. onPostExecute shows an error
 * message when the controller returns false, and in every case ends by calling
 * completeOperation(0, "") on the listener when one is set.
 */
package it.brasabex.mobipos.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OperationCode;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;

public class UpdateCodeWorker extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private CustomProgressDialog pd;
    private final OperationCode operation;
    private final PreparazioneCode preparazioneCode;
    private final int jumpNumber;
    private final IOperation iOperation;

    public UpdateCodeWorker(Context context, OperationCode operation, PreparazioneCode preparazioneCode, IOperation iOperation) {
        // jumpNumber defaults to 0; only the JUMP operation reads it.
        this(context, operation, preparazioneCode, 0, iOperation);
    }

    public UpdateCodeWorker(Context context, OperationCode operation, PreparazioneCode preparazioneCode, int jumpNumber, IOperation iOperation) {
        this.context = context;
        this.operation = operation;
        this.preparazioneCode = preparazioneCode;
        this.jumpNumber = jumpNumber;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(context);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingUpdateCode);
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        switch (operation){
            case JUMP:
                return EliminaCodeController.getInstace(context).jumpNumeroPreprazioneCode(preparazioneCode, jumpNumber);
            case DECREASE:
                return EliminaCodeController.getInstace(context).updatePrepaCode(preparazioneCode, false);
            case INCREASE:
                return EliminaCodeController.getInstace(context).updatePrepaCode(preparazioneCode, true);
            case RICHIAMA:
                return EliminaCodeController.getInstace(context).recallPreprazioneCode(preparazioneCode);
        }
        // Any OperationCode without a case returns false, which leads to the error message.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        pd.dismiss();
        // On failure the listener is called only from the callback given to generateMessage, and
        // still with code 0 and an empty message, so the same completion path runs after both
        // outcomes.
        if(!b){
            MessageController.generateMessage(context, DialogType.ERROR, R.string.errorCode, (e)->{
                if(iOperation != null)
                    iOperation.completeOperation(0, "");
            });
        }else
            if(iOperation != null)
                iOperation.completeOperation(0, "");
    }
}

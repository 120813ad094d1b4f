/*
 * Holds the editable note of a document: the text is filled from the HeaderDocumento when the view
 * is created, a button empties it, and both are disabled when the document cannot be edited;
 * getNote returns the trimmed text.
 */
package it.brasabex.mobipos.fragments.doc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.utils.DebugLogger;

public class DCTabNote extends Fragment {

    private EditText edtNote;
    private Button btClearNote;

    private HeaderDocumento documento;

    public DCTabNote() {

    }

    /**
     * The document is stored under the key that getMyArguments reads back.
     */
    public static DCTabNote instance(final HeaderDocumento doc) {
        final DCTabNote fra = new DCTabNote();
        Bundle ext;
        if (fra.getArguments() == null)
            ext = new Bundle();
        else
            ext = fra.getArguments();
        ext.putSerializable("documento", doc);
        fra.setArguments(ext);
        return fra;
    }

    /**
     * On failure the error is logged and documento stays null, so the note starts empty and the
     * controls stay enabled.
     */
    protected void getMyArguments() {
        try {
            documento = (HeaderDocumento) getArguments().getSerializable("documento");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {
        View v = inflater.inflate(R.layout.doc_tab_annotazioni, container, false);
        getMyArguments();

        edtNote = v.findViewById(R.id.edtNote);
        btClearNote = v.findViewById(R.id.btClearNote);

        edtNote.setText(documento != null ? documento.getNote() : "");

        btClearNote.setOnClickListener((v1) -> edtNote.setText(""));

        setEnabledByDoc();

        return v;
    }

    /**
     * Without a document the controls keep the enabled state from the layout.
     */
    private void setEnabledByDoc() {
        if (documento == null)
            return;
        edtNote.setEnabled(documento.isCanEdit());
        btClearNote.setEnabled(documento.isCanEdit());
    }

    /**
     * Needs the view to exist, since edtNote is bound only in onCreateView.
     */
    public String getNote() {
        return edtNote.getText().toString().trim();
    }
}

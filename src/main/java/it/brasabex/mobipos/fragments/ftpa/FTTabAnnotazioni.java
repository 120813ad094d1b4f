package it.brasabex.mobipos.fragments.ftpa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import it.brasabex.mobipos.R;

/**
 * Notes tab; the starting text is fixed at construction and the edited text is read back through
 * getNote.
 */
public class FTTabAnnotazioni extends Fragment {
    private final String note;
    
    private EditText edtNote;

    /**
     * The system recreates the fragment through this constructor when the activity is recreated:
     * the invoice dialog, closed at pause, is gone by then, so the tab only builds its view again.
     */
    public FTTabAnnotazioni() {
        this(null);
    }

    public FTTabAnnotazioni(String note) {
        this.note = note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.ftpa_tab_annotazioni, container, false);
        
        edtNote = ll.findViewById(R.id.edtNote);
        edtNote.setText(note);

        Button btClearNote = ll.findViewById(R.id.btClearNote);
        btClearNote.setOnClickListener(v -> edtNote.setText(""));

        return ll;
    }

    /**
     * Returns trimmed text. Call it only after onCreateView, because edtNote is null before that.
     */
    public String getNote() {
        return edtNote.getText().toString().trim();
    }
}

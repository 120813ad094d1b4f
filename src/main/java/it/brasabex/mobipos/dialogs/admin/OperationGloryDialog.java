/*
 * Shows the operation log file as a sortable HTML table in a WebView, with text search and an
 * export to a spreadsheet that can be shared. After show, a delayed ReadGloryOperationWorker reads
 * the file off the UI thread through loadFileOnWeb and loads the resulting page. The search button
 * and the Enter key share oldSearch to decide whether to start a new search or step to the next
 * match. The export button asks for confirmation and then runs GeneraFileExcelWorker, whose
 * background step stores the output path in fileAbsolute for the share button shown when it
 * finishes.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ExcelController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OperationGloryDialog extends BasicDialog {
    private EditText edtSearch;
    private WebView webView;
    private ImageButton btClose;
    private ImageButton btDownSearch;
    private ImageButton btEsporta;

    /**
     * Last text searched, which both search handlers compare against ignoring case; it starts
     * empty, so the first non-empty query always starts a full search.
     */
    private String oldSearch = "";

    /**
     * Supplies the root directory that both workers prepend to OperationGloryLogger.LOG_FILE, so
     * viewing and export read the same file.
     */
    private final FileManagerController fileManagerController;

    public OperationGloryDialog(Context ctx) {
        super(ctx);
        fileManagerController = FileManagerController.getInstance(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_log_operation_glory);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btDownSearch.setOnClickListener(view -> {
            // The && binds before ||, so a new search runs whenever the box text differs from
            // oldSearch ignoring case. For example, oldSearch "abc" and text "ABC" count as the
            // same and step to the next match with findNext(true), while "abd" highlights all
            // matches afresh and hides the keyboard.
            if (oldSearch.isEmpty() && !edtSearch.getText().toString().isEmpty() || !oldSearch.equalsIgnoreCase(edtSearch.getText().toString())) {
                webView.findAllAsync(edtSearch.getText().toString());
                oldSearch = edtSearch.getText().toString();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                webView.findNext(true);
            }
        });
        btClose.setOnClickListener(view -> dismiss());
        btEsporta.setOnClickListener(view -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.exportDrawerOperation, R.string.secureExportDrawerOperation);
            confirmDialog.setPositiveButton(R.string.yesnext, view1 -> new GeneraFileExcelWorker().execute());
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        });
        // The listener sees both the down and up Enter events. The first starts the search,
        // records oldSearch and returns false so the key still reaches the field; the second then
        // matches oldSearch and is consumed. Unlike the button, a repeated Enter never steps to
        // the next match.
        edtSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (oldSearch.equalsIgnoreCase(edtSearch.getText().toString())) {
                    return true;
                } else {
                    webView.findAllAsync(edtSearch.getText().toString());
                    oldSearch = edtSearch.getText().toString();
                }
            }
            return false;
        });
        // Link clicks do not navigate: the clicked URL string itself is loaded as HTML content,
        // and returning true tells the WebView the load was handled.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadData(url, "text/html; charset=UTF-8", null);
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * All lines are read into memory first, then written as table rows from the last line of the
     * file to the first. Each line is split on ";" into three cells, and any further fields are
     * ignored. On an IOException it logs and returns "", which the reader worker reports as an
     * error; an empty but readable file still yields a page with only the header row.
     */
    private String loadFileOnWeb(File file) {
        StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            List<String> res = new ArrayList<>();

            String line;
            while ((line = br.readLine()) != null) {
                res.add(line);
            }

            html.append("<html>").append("<head></head>").append("<body><table style=\"width:100%\" id=\"myTable\">");

            html.append("<colgroup>\n" +
                    "<col span=\"1\" style=\"width: 23%;\">\n" +
                    "<col span=\"1\" style=\"width: 24%;\">\n" +
                    "<col span=\"1\" style=\"width: 53%;\">\n" +
                    "</colgroup>");

            // Each header cell calls sortTable with its column index, which must match the order
            // of the td cells written for every row below.
            html.append("<thead>")
                    .append("<tr style=\"background-color:rgb(56,55,55);color:rgb(245,245,245);padding:5px\">").append(
                    "<th align=\"start\" style=\"padding: 5px\" onClick=\"sortTable(0)\">").append(getString(R.string.data)).append("</th>")
                    .append("<th align=\"start\" style=\"padding: 5px\" onClick=\"sortTable(1)\">").append(getString(R.string.casher)).append("</th>")
                    .append("<th align=\"start\" style=\"padding: 5px\" onClick=\"sortTable(2)\">").append(getResources().getString(R.string.operationLower)).append("</th></tr>")
                    .append("</thead><tbody>");

            // Shading follows the line's index in the file, not the row's place in the table: with
            // three valid lines the rows come out as indices 2, 1, 0, and those at 2 and 0 are
            // shaded.
            for (int i = res.size() - 1; i >= 0; i--) {
                // Lines with fewer than three ";" fields, empty lines included, are skipped.
                String[] fields = res.get(i).split(";");
                if (fields.length < 3) {
                    continue;
                }
                html.append("<tr").append(i % 2 == 0 ? " style=\"background-color:rgb(235,235,235)\"" : "").append(">")
                        .append("<td style=\"padding: 2px\">").append(fields[0]).append("</td>")
                        .append("<td style=\"padding: 2px\">").append(fields[1]).append("</td>")
                        .append("<td style=\"padding: 2px\">").append(fields[2]).append("</td>")
                        .append("</tr>");
            }

            html.append("</tbody></table>");

            // sortTable is a bubble sort run in the page. It swaps the first adjacent pair whose
            // cells compare greater as lowercase strings and repeats until a pass finds none,
            // starting at rows[1] because rows[0] is the header. The order is always ascending and
            // textual, so numbers and dates sort by their characters.
            html.append("<script>")
                    .append("function sortTable(val) { ")
                    .append("var table,rows,switching,i,x,y,shouldSwitch;")
                    .append("table = document.getElementById(\"myTable\");")
                    .append("  switching = true;")
                    .append(" while (switching) { ")
                    .append("switching = false; ")
                    .append(" rows = table.rows; ")
                    .append(" for (i = 1; i < (rows.length - 1); i++) { ")
                    .append(" shouldSwitch = false; ")
                    .append(" x = rows[i].getElementsByTagName(\"TD\")[val];")
                    .append(" y = rows[i + 1].getElementsByTagName(\"TD\")[val];")
                    .append("if (x.innerHTML.toLowerCase() > y.innerHTML.toLowerCase()) {")
                    .append("shouldSwitch = true; ")
                    .append("break; ")
                    .append("} } ")
                    .append("if (shouldSwitch) {")
                    .append("rows[i].parentNode.insertBefore(rows[i + 1],rows[i]);")
                    .append("switching = true;")
                    .append("} } }")
                    .append("</script>");

            html.append("</body></html>");
            br.close();
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return "";
        }

        return html.toString();
    }

    @Override
    public void bindView() {
        webView = findViewById(R.id.webShowLog);
        edtSearch = findViewById(R.id.edtSearch);
        btDownSearch = findViewById(R.id.btDownSearch);
        btClose = findViewById(R.id.btClose);
        btEsporta = findViewById(R.id.btEsporta);
    }

    @Override
    public void show() {
        super.show();
        // The read is posted 500 ms later on a Handler bound to the calling thread's Looper;
        // AsyncTask.execute must be called from the main thread.
        new Handler().postDelayed(() -> new ReadGloryOperationWorker().execute(), 500);
    }

    /**
     * A missing file and a read failure both come back as "" and end in the same generic error
     * message, while the progress dialog is closed in every case.
     */
    private class ReadGloryOperationWorker extends AsyncTask<Void, Void, String> {
        private CustomProgressDialog customProgressDialog;

        public ReadGloryOperationWorker() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            File file = new File(fileManagerController.getRootDir() + OperationGloryLogger.LOG_FILE);
            if (!file.exists()) {
                return "";
            }
            return loadFileOnWeb(file);
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(getMContext(), R.string.waiting, R.string.loadingLog);
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            if (html.isEmpty()) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
            } else {
                webView.loadData(html, "text/html; charset=UTF-8", null);
            }
            // JavaScript, which the header onClick handlers need, is switched on here in both
            // branches rather than in onCreate.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }
    }

    /**
     * Exports the log to a spreadsheet off the UI thread and reports by result code: 0 on success,
     * -4 when the log file is missing, -2 for any exception. The file name is fixed from today's
     * date when the worker is created.
     */
    private class GeneraFileExcelWorker extends AsyncTask<Void, Integer, Integer> {
        private final String filename = getString(R.string.logFileDrawerXls, DateController.internTodayDate());
        private CustomProgressDialog pd;
        private String fileAbsolute;

        public GeneraFileExcelWorker() {
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(getMContext());
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingCreateExcel);
            pd.show();
        }

        @Override
        public Integer doInBackground(final Void... params) {
            try {
                ExcelController excelController = new ExcelController(getMContext());

                File file = new File(fileManagerController.getRootDir() + OperationGloryLogger.LOG_FILE);
                if (!file.exists()) {
                    return -4;
                }

                // The returned string is kept in fileAbsolute and later opened as the file to
                // share, so it is only read after a 0 result.
                fileAbsolute = excelController.esportaMovCassetto(filename, DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()), file);
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Codes other than these three would show nothing, but doInBackground returns only
            // these.
            switch (res) {
                case -4:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.noFileOperation);
                    break;
                case -2:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
                    break;
                case 0:
                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), R.string.completed);
                    dialog.setSubtitle(getString(R.string.shareFile, filename));
                    dialog.setIcon(R.drawable.ic_dialog_ok);

                    dialog.setPositiveButton(R.string.yesnext, view -> {
                        File shareFile = new File(fileAbsolute);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("application/excel");

                        // The file goes out as a FileProvider content URI; the authority, package
                        // name plus ".fileprovider", must match a provider declared by the app, or
                        // getUriForFile throws.
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getMContext(), getMContext().getPackageName() + ".fileprovider", shareFile));
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, filename);

                        // dismiss here and in the negative button closes the outer log dialog,
                        // because the inner class calls the enclosing dialog's method.
                        dismiss();
                        getMContext().startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                    });

                    dialog.setNegativeButton(R.string.no, view -> dismiss());
                    dialog.show();
                    break;
            }
        }
    }
}

/*
 * Shows the backup files found in the backup folder, newest first, and after the user confirms
 * one, decrypts it over the app's database file. onCreate fills the list, a row tap opens a
 * confirmation, and its positive button closes the database, decrypts the file, logs the restore
 * and shows a success message. Closing the dialog records in backupCompleted whether a file is
 * still selected, so callers read isBackupCompleted() after dismissal to learn if a restore ran.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.FileEncryptor;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.BackupServiceLogger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class BackupRecoveryDialog extends BasicDialog {

    private ImageButton close;
    private RecyclerView list;

    /**
     * Cashier whose id and name go into the restore log entry.
     */
    private final Cassiere cassiere;
    private final FileManagerController fileManagerController;
    /**
     * Set on row tap, and reset to null on cancel or on a failed restore.
     */
    private File fileSelected;
    /**
     * Set only by the close listener.
     */
    private boolean backupCompleted;

    public boolean isBackupCompleted() {
        return backupCompleted;
    }

    public BackupRecoveryDialog(Context context, Cassiere cassiere, FileManagerController fileManagerController) {
        super(context);
        this.cassiere = cassiere;
        this.fileSelected = null;
        this.fileManagerController =fileManagerController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_backup_recovery);
        // close and list are used right after super.onCreate, so bindView must have set them by
        // then.
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Shared by the close button and the final message dialogs, so every way out sets
        // backupCompleted the same way.
        View.OnClickListener listener = view -> {
            // After a successful restore fileSelected is still set, so this becomes true; cancel
            // and failure have reset it to null, giving false.
            backupCompleted = fileSelected != null;
            dismiss();
        };
        close.setOnClickListener(listener);
        File folder = new File(fileManagerController.getBackupDir());
        if (!folder.exists()) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.noBackup, listener);
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read, so both null
        // and empty end with the "no backup" message.
        File[] files = folder.listFiles();
        if(files == null || files.length == 0) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.noBackup, listener);
            return;
        }
        ArrayList<File> fileList = new ArrayList<>();
        // The service log is kept in the same folder, so it is dropped by a case-insensitive name
        // match.
        for(File f : files)
            if(!f.getName().equalsIgnoreCase("backup_service.log"))
                fileList.add(f);
        // Arguments are compared in reverse for newest first: with times 1000 and 2000,
        // Long.compare(2000, 1000) is positive, so the older file sorts after.
        fileList.sort((file, t1) -> Long.compare(t1.lastModified(), file.lastModified()));
        View.OnClickListener onItemClick = view -> {
            // The row view's tag is cast to int, so it must hold the row's index in fileList.
            int position = (int) view.getTag();
            fileSelected = fileList.get(position);
            if(fileSelected == null) return;
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
            confirmDialog.setTitle(R.string.warning);
            confirmDialog.setSubtitle(getString(R.string.backuapRestore, fileSelected.getName(), DateController.getInstance(getMContext()).getCurrentPattern().format(new Date(fileSelected.lastModified()))));
            confirmDialog.setPositiveButton(R.string.yesnext, view1 -> {
                try {
                    // The database is closed before its file is overwritten, so no open connection
                    // keeps using the old file.
                    DBHandler.getInstance(getMContext()).close();
                    File db = getMContext().getDatabasePath(getString(R.string.dbName));
                    // Code that synchronizes on the same DBHandler instance waits until decryption
                    // finishes.
                    synchronized (DBHandler.getInstance(getMContext())) {
                        FileEncryptor.decryptFile(fileSelected, db);
                    }
                    BackupServiceLogger.getInstance(getMContext()).writeLog("BACKUP RECOVERY AT " + DateController.internToday() + " FILENAME --> " + fileSelected.getName() + " - CASHIER -> " + cassiere.getId() + " - " + cassiere.getNominativo());
                    // Acknowledging this message runs listener, which closes the dialog with
                    // backupCompleted true.
                    MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.backuapRestoreComplete, listener);
                }catch (Exception ex) {
                    // Cleared so that closing the dialog reports that no restore took place.
                    fileSelected = null;
                    BackupServiceLogger.getInstance(getMContext()).writeLog("BACKUP RECOVERY EXCEPTION " + ex.getMessage());
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                }
            });
            confirmDialog.setNegativeButton(R.string.cancel, view1 -> fileSelected = null);
            confirmDialog.show();
        };
        // Each row shows the file's modification date in the current date pattern, not its name.
        AdapterBasicString<File> adapter = new AdapterBasicString<>(getMContext(), fileList, file -> getString(R.string.backupRow, DateController.getInstance(getMContext()).getCurrentPattern().format(new Date(file.lastModified()))), onItemClick);
        list.setAdapter(adapter);
    }

    @Override
    public void bindView() {
        close = findViewById(R.id.close);
        list = findViewById(R.id.list);
    }
}

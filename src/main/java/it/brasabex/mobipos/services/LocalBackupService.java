/*
 * Keeps rotating encrypted copies of the app database in the backup folder. On create, a one-time
 * migration guarded by the REWRITE_BAKUP preference renames the six newest old-style backups into
 * numbered slots and deletes the rest. It then starts a thread that every six hours encrypts the
 * database into a slot from 1 to 7, chosen from the LAST_BACKUP_SAVE preference. The slot moves
 * forward only when the file already in the current slot is from an earlier day, so several runs
 * on the same day overwrite one file. onDestroy clears isAlive and interrupts the thread to stop
 * the loop.
 */
package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileEncryptor;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.BackupServiceLogger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LocalBackupService extends Service {
    public static boolean isAlive = false;
    private Thread thread;
    private FileManagerController fileManagerController;

    @Override
    public void onCreate() {
        isAlive = true;

        fileManagerController = FileManagerController.getInstance(getApplicationContext());
        fixDatabaseOnLoad();
        startBackup();
    }

    private void fixDatabaseOnLoad() {
        // REWRITE_BAKUP is saved only when the folder exists and can be listed, so if the folder
        // is missing the migration is tried again on the next create.
        if (!(boolean) Utils.LoadPreferences("REWRITE_BAKUP", this, "boolean")) {
            try {
                BackupServiceLogger.getInstance(this).writeLog("INIZIATA PROCEDURA AZZERAMENTO VECCHI DB - SALVATAGGIO DEGLI ULTIMI 7");
                File folder = new File(fileManagerController.getBackupDir());

                if (folder.exists()) {
                    File[] listOfFiles = folder.listFiles();
                    if (listOfFiles != null) {

                        //Sort file into desc order
                        ArrayList<File> filesList = new ArrayList<>(Arrays.asList(listOfFiles));

                        Pattern pattern = Pattern.compile(getString(R.string.bkName) + "([0-9]+)_([0-9]+).bkp");

                        // Matching files are sorted newest first by lastModified and at most six
                        // are kept for renaming.
                        filesList = filesList.stream()
                                .filter(t -> pattern.matcher(t.getName()).matches())
                                .sorted((a, b) -> Long.compare(b.lastModified(), a.lastModified()))
                                .limit(6)
                                .collect(Collectors.toCollection(ArrayList::new));

                        int counter = 0;

                        //Rinominare i file dai 6 più recenti
                        for (File f : filesList) {
                            counter++;
                            // Slots are numbered by age, so the newest file becomes bkName1.bkp;
                            // any file already in the target slot is deleted first so the rename
                            // can take its place.
                            File newF = new File(fileManagerController.getBackupDir() + getString(R.string.bkName) + (counter) + ".bkp");
                            if (newF.exists())
                                newF.delete();

                            f.renameTo(newF);
                        }

                        //Eliminare tutti i file non più recenti
                        //Pulizia salvataggi , salvo gli ultimi 6/7 salvataggi
                        List<File> listDelete = new ArrayList<>(Arrays.asList(listOfFiles))
                                .stream()
                                .filter(t -> pattern.matcher(t.getName()).matches())
                                .collect(Collectors.toList());

                        for (File f : listDelete)
                            if (f.exists())
                                f.delete();

                        // The number of renamed files becomes the current slot: with six files,
                        // LAST_BACKUP_SAVE becomes 6 and the next backup starts from slot 6.
                        Utils.SavePreference("LAST_BACKUP_SAVE", counter, this);
                        Utils.SavePreference("REWRITE_BAKUP", true, this);
                    }
                }
            } catch (Exception e) {
                BackupServiceLogger.getInstance(this).writeLog("ERROR ON SAVE BACKUP - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    private void startBackup() {
        try {
            BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SERVICE - TRY TO START");

            if (thread == null)
                thread = new Thread(() -> {
                    BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SERVICE - STARTED");
                    while (isAlive) {
                        try {
                            // The slot defaults to 1 and wraps back to 1 past 7, so there are
                            // never more than seven numbered backups.
                            int backupCount = (Integer) Utils.LoadPreferences("LAST_BACKUP_SAVE", getApplicationContext(), "int", 1);
                            if (backupCount > 7)
                                backupCount = 1;

                            File folder = new File(fileManagerController.getBackupDir());
                            File sd = getDatabasePath(getResources().getString(R.string.dbName));

                            File to = new File(folder, getString(R.string.bkName) + backupCount + ".bkp");

                            // If slot 3 was written yesterday, the slot moves to 4, any old slot 4
                            // file is deleted and the backup goes there. If slot 3 was written
                            // today, it is deleted and rewritten in place. If slot 7 is from
                            // yesterday, the count goes to 8 and wraps back to 1.
                            if (to.exists()) {
                                if (!DateController.sameDay(to.lastModified(), Calendar.getInstance().getTimeInMillis()))
                                    backupCount++;
                                else
                                    to.delete();

                                if (backupCount > 7)
                                    backupCount = 1;

                                to = new File(folder, getString(R.string.bkName) + backupCount + ".bkp");
                                if (to.exists())
                                    to.delete();
                            }

                            // The lock is the DBHandler singleton, so the copy does not run at the
                            // same time as other code that synchronises on that instance.
                            synchronized (DBHandler.getInstance(getApplicationContext())) {
                                FileEncryptor.encryptFile(sd, to);
                            }

                            BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SCHEDULING AT " + DateController.internToday() + " FILENAME --> " + "Backup" + File.separator + getString(R.string.bkName) + backupCount + ".bkp");
                            Utils.SavePreference("LAST_BACKUP_SAVE", backupCount, getApplicationContext());

                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SCHEDULING AT " + DateController.internToday() + " Exception : " + e.getMessage());
                        }

                        try {
                            // The loop waits six hours between backups; an interrupt from
                            // onDestroy breaks out of the loop at once.
                            Thread.sleep(21600000);//ogni 6 ore
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();

        } catch (Exception e) {
            BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SERVICE - EXCEPTION START - " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unlike the bill-sharing service, stopping here only ends the loop and asks for no
        // restart.
        isAlive = false;

        try {
            if (thread != null)
                thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        BackupServiceLogger.getInstance(getApplicationContext()).writeLog("BACKUP SERVICE - STOPPED");
    }
}

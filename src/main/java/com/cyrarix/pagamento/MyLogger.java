package com.cyrarix.pagamento;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyLogger
{
    // prende due parametri in ingresso: una stringa e un array di byte, concatena la stringa con la stringa ottenuta
    // dall'array di byte (fino al primo byte uguale a zero)
    public static void appendLog(String s, byte[] bytLog){
        // If decoding fails, strLog stays null and the line is logged with the text "null".
        String strLog = null;
        int i = 0;
        try{
            // Only bytes up to the first zero are decoded, so a zero-padded buffer logs without
            // trailing padding.
            while(i < bytLog.length){
                if(bytLog[i] == 0)
                    break;
                i++;
            }
            strLog = new String(bytLog, 0, i,"UTF-8");
        }
        catch (Exception x){
            /* do nothing */
        }
        appendLog(s + " " + strLog);
    }

    // appende il parametro passato al log, ma lo fa solo se il flag DEBUG è impostato a "y"
    public static void appendLog(String s){
        // Only exactly "y" enables logging; any other value, including "Y", turns it off. Read at each line: the login
        // writes MONETICA.INI again.
        if(MessageBuilderPagamento.readINIFile("DEBUG", "/storage/emulated/0/EPP2/MONETICA.INI").equals("y")){
            String date_time = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(Calendar.getInstance().getTime());
            String date = date_time.split(" ")[0];
            String time = date_time.split(" ")[1];
            // One file per day, named by the yyyyMMdd date.
            String nomelog = "/storage/emulated/0/EPP2/" + date + "_Monetica_Android" + ".log";

            File file = new File(nomelog);
            if (!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                BufferedWriter for_output;  // write stream to output file
                // Opened in append mode and closed after every line, so each call reopens the
                // file.
                for_output = new BufferedWriter(new FileWriter(file, true));

                String logString = "[" + date + " " + time + "]:"+"V1.7" + " - " + s;
                for_output.append(logString);
                for_output.newLine();
                for_output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Offers a test routine that replays JSON transactions from the subjects.txt asset. It also has
 * static checks of the dictionary download state, which combine the database file, a preference
 * and the task registry.
 */
package self.tutorial.english.app.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;

import self.tutorial.english.R;
import self.tutorial.english.app.model.transaction.Transaction;

public class DownloadService {

    private static final String TAG = "SERVICE.DOWNLOAD";

    private static DownloadService instance;

    public static DownloadService get(){

        if( instance == null )
            instance = new DownloadService();

        return instance;
    }

    public void test(){
        ObjectMapper mapper = new ObjectMapper();
        BufferedReader reader = null;

        try {
            Log.d( TAG, "subjects.txt" );
            reader = new BufferedReader ( new InputStreamReader( ContextService.get().getActivity().getAssets().open("subjects.txt") ) );
            String line;
            while (( line = reader.readLine() ) != null) {
                Log.d( TAG, line );

                // Each line must be one JSON Transaction, run with the current time in
                // milliseconds. The first failing line ends the loop and the rest are skipped,
                // while finally still closes the reader.
                Transaction transaction = mapper.readValue( line, Transaction.class);
                transaction.execute( new Date().getTime() );
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }

    }


    /**
     * Определить была ли скачена база данных
     */
    public static boolean isDictionaryDownloaded(){

        // Downloaded means all three hold: the file exists in database storage, the last-update
        // time is above 0, and no task with id DICTIONARY is registered. A file whose download
        // task is still registered therefore does not count.
        return (
                // проверить что файл создан
                ( new File( FileSystemService.get().getDatabaseStorage() + "/" + DictionaryService.DICTIONARY_DB_FILE ) ).exists()
                        // проверить что значение в options > 0
                        && PreferenceService.get().getLong( R.string.OPTION_LAST_UPDATE_DICTIONARY ) > 0
                        && !DownloadTaskService.get().exist( "DICTIONARY" )
        );
    }

    public static boolean isDictionaryDownloading(){

        return DownloadTaskService.get().exist( "DICTIONARY" );
    }


}

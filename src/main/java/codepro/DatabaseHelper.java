package codepro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the phrase database. On first run createDatabase builds it from the SQL script in the
 * assets (category, phrase and npt tables and their rows); each statement ends with ";" at the end
 * of a line.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "learnbrazilian.db";
    public static final String SCRIPT = "learnbrazilian.sql";
    public Context context;
    public String script;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Reads the script when no database file exists yet; opening the database then runs it in
     * onCreate.
     */
    public void createDatabase() throws IOException {
        if (!context.getDatabasePath(DATABASE_NAME).exists()) {
            InputStream in = context.getAssets().open(SCRIPT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            script = out.toString("UTF-8");
        }
        openDatabase();
    }

    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : script.split(";\\s*\\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Wraps the app's SQLite database for the phrase, category and npt tables. The constructor asks
 * DatabaseHelper to create the database. Every query first calls openDatabase on the helper, then
 * takes a database from it and keeps it in the database field so that close can release it. Query
 * methods return open cursors that the caller must close, while setFavorite writes directly.
 */
package codepro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.io.IOException;

public class PhraseDatabaseManager {
    public SQLiteDatabase database;
    public DatabaseHelper helper;

    public PhraseDatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
        try {
            // An IOException here is only printed; construction still succeeds and later calls go
            // ahead with whatever the helper holds.
            helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Cursor getPhrasesByCategory(String categoryId) {
        String query = "SELECT * FROM phrase where category_id = ?";
        helper.openDatabase();
        database = helper.getReadableDatabase();
        // The id is bound as a ? argument, so its text is matched as a value.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});
        return cursor;
    }

    public Cursor getFavoritePhrases() {
        helper.openDatabase();
        database = helper.getReadableDatabase();
        String query = "SELECT * FROM phrase where favorite = 1";
        // favorite holds 1 for a favorite and 0 otherwise, as setFavorite writes it.
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public Cursor getPhraseSummaries() {
        helper.openDatabase();
        database = helper.getReadableDatabase();
        String query = "SELECT _id, english, trans_n_female, voice FROM phrase";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public Cursor getCategories() {
        helper.openDatabase();
        database = helper.getReadableDatabase();
        String query = "SELECT * FROM category";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public Cursor getNptTitles() {
        helper.openDatabase();
        database = helper.getReadableDatabase();
        String query = "SELECT _id, title FROM npt";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public Cursor getPhrases() {
        helper.openDatabase();
        database = helper.getReadableDatabase();
        String query = "SELECT * FROM phrase";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public void setFavorite(int phraseId, int value) {
        helper.openDatabase();
        database = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", value);
        String where = "_id = " + phraseId;
        // update returns the number of rows changed, which is ignored here; an unknown id changes
        // nothing and raises no error.
        database.update("phrase", contentValues, where, null);
    }

    public Cursor getNptContent(int _id) {
        // Selects only the content column, so callers read the result at index 0.
        String query = "SELECT content FROM npt WHERE _id = " + _id;
        helper.openDatabase();
        database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    /**
     * database is assigned only by a query or write. If none has run yet, it is still null here
     * and only the helper is closed.
     */
    public void close() {
        helper.close();
        if (database != null) {
            database.close();
        }
    }
}

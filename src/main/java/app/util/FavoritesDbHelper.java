package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local favourites table video_db. FavoriteActivity reads its columns by position, so they
 * stay in this order: id, title, description (KEY_VIDEO_URL), thumbnail, search word.
 */
public class FavoritesDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;

    public FavoritesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video_db (KEY_VIDEO_ID TEXT, KEY_VIDEO_TITLE TEXT, KEY_VIDEO_URL TEXT,"
                + " KEY_VIDEO_THUMBNAIL TEXT, KEY_VIDEO_SEARCH_WORD TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    public boolean isFavorite(String videoId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT KEY_VIDEO_ID FROM video_db WHERE KEY_VIDEO_ID = ?", new String[]{String.valueOf(videoId)});
        boolean found = cursor.moveToFirst();
        cursor.close();
        db.close();
        return found;
    }
}

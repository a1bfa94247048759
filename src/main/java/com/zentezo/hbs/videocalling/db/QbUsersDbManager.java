/*
 * Local SQLite cache of chat users in one table keyed by user id, reached through a single
 * process-wide instance. saveAllUsers writes a batch in one transaction, getAllUsers reads every
 * row back as user objects ordered by id, and clearDB empties the table. Tags are kept as one
 * comma-joined text column.
 */
package com.zentezo.hbs.videocalling.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;

public class QbUsersDbManager extends SQLiteOpenHelper {
    private static final String TABLE = "users";
    private static QbUsersDbManager instance;

    private QbUsersDbManager(Context context) {
        super(context, "qb_users.db", null, 1);
    }

    public static synchronized QbUsersDbManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an activity.
            instance = new QbUsersDbManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, login TEXT, full_name TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so cached users are lost until they are saved again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public ArrayList<QBUser> getAllUsers() {
        ArrayList<QBUser> users = new ArrayList<>();
        // With no projection, columns come back in table order, which the index reads below depend
        // on: 0 id, 1 login, 2 full_name, 3 tags.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        while (c.moveToNext()) {
            QBUser user = new QBUser();
            user.setId(c.getInt(0));
            user.setLogin(c.getString(1));
            user.setFullName(c.getString(2));
            // A null tags column leaves the user's tags unset; a stored "a,b" becomes the two-item
            // list a, b.
            if (c.getString(3) != null) {
                StringifyArrayList<String> tags = new StringifyArrayList<>();
                tags.addAll(Arrays.asList(c.getString(3).split(",")));
                user.setTags(tags);
            }
            users.add(user);
        }
        c.close();
        return users;
    }

    public void saveAllUsers(ArrayList<QBUser> users, boolean needRemoveOldData) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together; if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        db.beginTransaction();
        try {
            if (needRemoveOldData) {
                db.delete(TABLE, null, null);
            }
            for (QBUser user : users) {
                ContentValues values = new ContentValues();
                values.put("id", user.getId());
                values.put("login", user.getLogin());
                values.put("full_name", user.getFullName());
                values.put("tags", user.getTags() == null ? null : TextUtils.join(",", user.getTags()));
                // Replace on conflict means a user already stored, or repeated in the list, is
                // overwritten by the later row with the same id.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs outside any transaction.
     */
    public void clearDB() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}

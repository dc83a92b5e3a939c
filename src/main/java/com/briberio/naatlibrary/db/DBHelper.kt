/*
 * Keeps the app's naat database as a copy of the Naats.db file bundled in the assets, replacing
 * the device copy when it is missing or when the version saved in preferences differs from
 * DBConfig.DATABASE_VERSION. openDataBase drives the process: it reads the surviving naats into
 * naatsBeforeDBUpdate and clears the stored update markers. It then copies the asset with
 * copyDataBaseFromAsset, extends the fresh file with extra columns and tables, and writes the
 * saved naats back through DBManager. The file is opened directly by path rather than through the
 * SQLiteOpenHelper getters, so onCreate and onUpgrade only run if the database is opened through
 * the helper.
 */
package com.briberio.naatlibrary.db

import ae.selvalia.weather.database.DBConfig
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatTempCursor
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList

/**
 * The schema version DBConfig.DATABASE_VERSION is the one checked in openDataBase and the value
 * stored by setDbVersion.
 */
class DBHelper(var ctx: Context) : SQLiteOpenHelper(ctx, "Naats.db", null, DBConfig.DATABASE_VERSION) {
    /**
     * Holds the naats read from the old file during a replacement. It is only filled while empty,
     * so calling openDataBase again on the same instance does not add the same rows twice.
     */
    var naatsBeforeDBUpdate = arrayListOf<HamdNaatModel>()

    @Throws(IOException::class)
    fun copyDataBaseFromAsset() {
        AppUtils.debugPrintln("Hamdonaat copyDataBaseFromAsset...")
        val myInput = ctx.assets.open("databases/Naats.db")
        // The target path comes from DBConfig.getDatabasePath(), while the folder made below is always
        // "/databases/"; the two must point to the same directory.
        val outFileName = ctx.applicationInfo.dataDir + DBConfig.getDatabasePath()
        val databasesDir = File(ctx.applicationInfo.dataDir + "/databases/")
        // mkdir creates only the last folder level; the app's data directory itself already
        // exists.
        if (!databasesDir.exists()) {
            databasesDir.mkdir()
        }
        myInput.use {
            val myOutput: OutputStream = FileOutputStream(outFileName)
            myOutput.use {
                val buffer = ByteArray(1024)
                var length = 0
                // Copies 1 KB at a time until read returns -1 at end of stream. Any existing file
                // is overwritten. Both streams are closed even when the copy fails.
                while (myInput.read(buffer).also { length = it } > 0) {

                    myOutput.write(buffer, 0, length)
                }
                myOutput.flush()
            }
        }
    }

    /**
     * Recopies the bundled database when the file is missing or the stored version is not
     * DBConfig.DATABASE_VERSION.
     * Saved naats, except deleted ones, are read first and written back afterwards.
     */
    fun openDataBase(context: Context): SQLiteDatabase {
        AppUtils.debugPrintln("Hamdonaat openDataBase...")
        var isToCopy = false
        val dbFile = ctx.getDatabasePath("Naats.db")
        var oldVersion = PreferenceHelper.getOldDBVersion(context)
        // Example: with a stored version of 3 and a DATABASE_VERSION of 4, or with no file on
        // disk, isToCopy becomes true. Only an existing file whose stored version equals
        // DATABASE_VERSION is opened as it is.
        if (dbFile.exists()) {
            if (DBConfig.DATABASE_VERSION == oldVersion) {

            } else {
                isToCopy = true
            }
        } else {
            isToCopy = true;
        }

        if (isToCopy) {
            if (dbFile.exists()) {
                // Keep the existing naats so they can be re-inserted after the asset copy
                val myDatabase = SQLiteDatabase.openDatabase(
                    dbFile.path, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
                )
                if (naatsBeforeDBUpdate.isEmpty()) {
                    try {
                        // Rows whose is_deleted equals '1' are not kept, so they disappear after
                        // the replacement.
                        val cursor = myDatabase.rawQuery(
                            "SELECT * FROM naats WHERE is_deleted != '1'",
                            null
                        )
                        if (cursor != null) {
                            // The cursor goes through DBManager.cursorToJson and Gson into
                            // HamdoNaatTempCursor objects, and each one is wrapped in a
                            // HamdNaatModel. Any failure while reading is swallowed, which leaves
                            // the list empty, and the copy then goes ahead without saved naats.
                            val naatsJson = DBManager.cursorToJson(cursor)

                            val type = object : TypeToken<ArrayList<HamdoNaatTempCursor>>() {
                            }.type
                            val listData: ArrayList<HamdoNaatTempCursor> =
                                Gson().fromJson(naatsJson.toString(), type)
                            for (tempCursor in listData) {
                                this.naatsBeforeDBUpdate.add(HamdNaatModel(tempCursor))
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Closed before the asset is copied over the same file.
                myDatabase.close()
            }


            try {
                // Each content key's last update date is reset to an empty string before the file
                // is replaced. These writes happen whether or not the copy later succeeds.
                PreferenceHelper.setLastDataUpdateDate(context, "naat", "")
                PreferenceHelper.setLastDataUpdateDate(context, "Hamad", "")
                PreferenceHelper.setLastDataUpdateDate(context, "Manqabat", "")
                PreferenceHelper.setLastDataUpdateDate(context, "KALAM_LIST", "")
                PreferenceHelper.setLastDataUpdateDate(context, "TIME_CHANNEL_LIST", "")
            } catch (ex: Exception) {
            }
            try {
                // The version is stored only after the copy succeeds, so a copy that fails is
                // retried on the next open.
                copyDataBaseFromAsset()
                PreferenceHelper.setDbVersion(DBConfig.DATABASE_VERSION, context)
            } catch (e: IOException) {
                // An IOException from the copy becomes an unchecked RuntimeException, so
                // openDataBase fails instead of going on to open the file.
                throw RuntimeException("Error creating source database", e)
            }
        }
        // Open the database
        val myDatabase = SQLiteDatabase.openDatabase(
            dbFile.path,
            null,
            SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
        )
        if (isToCopy) {
            // The schema steps and the re-insertion share one try block. If any statement throws,
            // for example because a column or table already exists, all later steps, including the
            // re-insertion, are skipped and the error is ignored.
            try {
                // The seven naats columns are added with one ALTER TABLE each, all as TEXT with a
                // default, so the copied rows get either '0' or an empty string in them.
                val newColumns = arrayOfNulls<String>(7)
                newColumns[0] = "BookmarkTime TEXT DEFAULT '0'"
                newColumns[1] = "lastSeenTime TEXT DEFAULT ''"
                newColumns[2] = "seenCount TEXT DEFAULT '0'"

                newColumns[3] = "extraField1 TEXT DEFAULT ''"
                newColumns[4] = "extraField2 TEXT DEFAULT ''"
                newColumns[5] = "extraField3 TEXT DEFAULT ''"
                newColumns[6] = "extraField4 TEXT DEFAULT ''"
                var ix = 0
                while (ix < newColumns.size) {
                    myDatabase.execSQL("ALTER TABLE naats ADD COLUMN " + newColumns[ix])

                    ix++
                }

                myDatabase.execSQL(
                    "CREATE TABLE NaatKhuwan " + "(id INTEGER PRIMARY KEY AUTOINCREMENT,hamdONaatKhuwanID TEXT,Poets_Name TEXT" +
                            ",updated_at TEXT,audio_data_updated_at TEXT,hamdONaatSrNo TEXT" + ")"
                )
                myDatabase.execSQL(
                    "CREATE TABLE NaatKhuwanAudio " + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "audio_url TEXT,hamdONaatKhuwanID TEXT,hamdONaatSrNo TEXT" + ")"
                )

                myDatabase.execSQL(
                    "CREATE TABLE ChannelList " + "(id TEXT PRIMARY KEY,name TEXT," +
                            "image_url TEXT,about TEXT,youtube TEXT,facebook TEXT,twitter TEXT,instagram TEXT," +
                            "count TEXT,updated_at TEXT,is_deleted TEXT,app_data_updated_at TEXT)"
                )
                myDatabase.execSQL(
                    "CREATE TABLE ChannelAudioList " + "(id TEXT PRIMARY KEY,name TEXT,poetsName TEXT,title TEXT,audioURL TEXT," +
                            "channelID TEXT,createdAT TEXT,naatID TEXT,naatKhawaID TEXT,isDeleted TEXT," +
                            "updatedAt TEXT,verseID TEXT)"
                )
                myDatabase.execSQL(
                    "CREATE TABLE ManaqabAuthor " + "(autoID INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "id TEXT,Name TEXT,position TEXT,created_at TEXT,updated_at TEXT," +
                            "extraField1 TEXT,extraField2 TEXT,extraField3 TEXT,extraField4 TEXT)"
                )

                AppUtils.debugPrintln("Hamdonaat repeat(naatsBeforeDBUpdate.size) : " + naatsBeforeDBUpdate.size)
                // Each saved naat is written back into the new file through
                // DBManager.insertOrUpdateHamdoNaat, using the database handle that is already
                // open.
                for (i in naatsBeforeDBUpdate.indices) {
                    val hamdoNaatModel = naatsBeforeDBUpdate[i]
                    DBManager.insertOrUpdateHamdoNaat(hamdoNaatModel, false, myDatabase)
                }
            } catch (e: Exception) {
            }
        }

        // The caller receives an open database and is responsible for closing it.
        return myDatabase
    }

    /**
     * Passes an empty string as the second filter to DBManager.getNaats and returns its list
     * unchanged.
     */
    private fun getHamadoNaatData(contentType: String,
                                  manqabAuthorName: String,
                                  context: Context): ArrayList<HamdNaatModel> {
        return DBManager.getNaats(contentType, "", manqabAuthorName, context)
    }

    /**
     * Only logs; the schema comes from the copied asset, not from this method.
     */
    override fun onCreate(db: SQLiteDatabase) {
        AppUtils.debugPrintln("Hamdonaat onCreate...")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        AppUtils.debugPrintln("Hamdonaat onUpgrade...oldVersion : $oldVersion newVersion : $newVersion")
        // When the helper is opened with a version different from the file's, the file is deleted
        // outright, so the next openDataBase call finds no file and copies the asset again.
        if (oldVersion != newVersion) {
            var dbFile: File = ctx.getDatabasePath("Naats.db")
            dbFile.delete()
        }
    }

}

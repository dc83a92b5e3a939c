/*
 * Provides the app's SQLite database by copying a prebuilt file from assets and then updating its
 * schema. openDataBase decides whether a copy is needed, clears stored update dates, copies the
 * file, records the version and opens it. On a fresh copy it also adds columns and tables, then
 * re-inserts Hamd and Naat rows read beforehand through DBManagerOLD. onUpgrade only deletes the
 * file, so the next openDataBase call copies it again.
 */
package com.briberio.naatlibrary.db

import ae.selvalia.weather.database.DBConfigOLD
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * SQLite helper
 */
class DBHelperOLD(var ctx: Context) :
    SQLiteOpenHelper(
        ctx,
        "data.sqlite",
        null,
        DBConfigOLD.DATABASE_VERSION
    ) {
  // Copies the bundled database from assets into the app's databases directory
  @Throws(IOException::class)
  fun copyDataBaseFromAsset() {
    val mInputStream = ctx.assets.open("databases/data.sqlite")
    // The target path joins the data directory with DBConfigOLD's path, while the directory
    // created just below is always dataDir/databases/; mkdir creates only that last level.
    val dbPath = ctx.applicationInfo.dataDir + DBConfigOLD.getDatabasePath()
    val dbDir = File(ctx.applicationInfo.dataDir + "/databases/")
    if (!dbDir.exists()) dbDir.mkdir()
    mInputStream.use {
      val mOutputStream: OutputStream = FileOutputStream(dbPath)
      mOutputStream.use {
        val buffer = ByteArray(1024)
        var size: Int
        // read returns -1 at end of stream, so the loop stops there; a zero-length read would also
        // end the copy early. Both streams are closed even when the copy fails.
        while (mInputStream.read(buffer).also { size = it } > 0) {
          mOutputStream.write(buffer, 0, size)
        }
        mOutputStream.flush()
      }
    }
  }

  /**
   * Nothing is created here: the schema arrives with the asset copy in openDataBase.
   */
  override fun onCreate(db: SQLiteDatabase) {}
  @Throws(SQLException::class)
  fun openDataBase(context: Context): SQLiteDatabase {
    val dbFile = ctx.getDatabasePath("data.sqlite")
    val oldDBVersion = PreferenceHelper.getOldDBVersion(context)
    var isNewDataBase = false
    // A missing file or a stored version other than DBConfigOLD.DATABASE_VERSION forces a fresh
    // copy over whatever is on disk.
    if (!dbFile.exists() ||
        DBConfigOLD.DATABASE_VERSION != oldDBVersion
    ) {
      try {
        // Stored last-update dates for these four keys are cleared whenever a new copy is made;
        // any failure here is ignored so the copy still runs.
        PreferenceHelper.setLastDataUpdateDate(context, "naat", "")
        PreferenceHelper.setLastDataUpdateDate(context, "Hamad", "")
        PreferenceHelper.setLastDataUpdateDate(context, "Manqabat", "")
        PreferenceHelper.setLastDataUpdateDate(context, "TIME_CHANNEL_LIST", "")
      } catch (e: Exception) {
      }
      try {
        // The version is stored only after the copy succeeds, so a failed copy is retried on the
        // next launch.
        copyDataBaseFromAsset()
        PreferenceHelper.setDbVersion(DBConfigOLD.DATABASE_VERSION, context)
        isNewDataBase = true
      } catch (e: IOException) {
        // The IOException is rethrown unchecked, so this method can fail with a RuntimeException
        // beyond the declared SQLException, and no version is recorded.
        throw RuntimeException(
            "Error creating source database", e
        )
      }
    }
    // The file is opened directly rather than through getWritableDatabase, so this call triggers
    // neither onCreate nor onUpgrade; NO_LOCALIZED_COLLATORS skips setting up locale collation.
    val db = SQLiteDatabase.openDatabase(
        dbFile.path, null,
        SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
    )

    // A freshly copied database lacks the newer columns and tables
    if (isNewDataBase) {
      // Any exception in this block is swallowed and the database is still returned, so one
      // failing statement leaves every later statement unrun.
      try {
        var dbAlterParams = arrayOf(
            "hamdONaatKhuwanListUpdatedAt TEXT DEFAULT ''", "is_popular TEXT DEFAULT ''",
            "is_deleted TEXT DEFAULT ''", "lang TEXT DEFAULT ''"
        )
        // These rows are read through DBManagerOLD before the schema changes and written back
        // after the new columns and tables exist.
        val oldHamdRows: ArrayList<HamdNaatModel> =
            getHamadoNaatData("Hamad", context)
        val oldNaatRows: ArrayList<HamdNaatModel> =
            getHamadoNaatData("naat", context)
        // The range 0..3 covers all four entries; for example, i = 1 adds is_popular TEXT DEFAULT
        // '' to Hamd, Naat and Manqabat.
        for (i in 0..3) {
          db.execSQL("ALTER TABLE Hamd ADD COLUMN ${dbAlterParams.get(i)}")
          db.execSQL("ALTER TABLE Naat ADD COLUMN ${dbAlterParams.get(i)}")
          db.execSQL("ALTER TABLE Manqabat ADD COLUMN ${dbAlterParams.get(i)}")
        }

        // This extra column goes only to Hamd and Naat, not Manqabat.
        db.execSQL("ALTER TABLE Hamd ADD COLUMN appDataHamdONaatKhuwanListUpdatedAt TEXT DEFAULT ''")
        db.execSQL("ALTER TABLE Naat ADD COLUMN appDataHamdONaatKhuwanListUpdatedAt TEXT DEFAULT ''")
        db.execSQL("CREATE TABLE NaatKhuwan (id INTEGER PRIMARY KEY AUTOINCREMENT,hamdONaatKhuwanID TEXT,Poets_Name TEXT,updated_at TEXT,audio_data_updated_at TEXT,hamdONaatSrNo TEXT)");
        db.execSQL("CREATE TABLE NaatKhuwanAudio (id INTEGER PRIMARY KEY AUTOINCREMENT,audio_url TEXT,hamdONaatKhuwanID TEXT,hamdONaatSrNo TEXT)")

        db.execSQL("CREATE TABLE ChannelList (id TEXT PRIMARY KEY,name TEXT,image_url TEXT,about TEXT,youtube TEXT,facebook TEXT,twitter TEXT,instagram TEXT,count TEXT,updated_at TEXT,is_deleted TEXT,app_data_updated_at TEXT)")
        db.execSQL("CREATE TABLE ChannelAudioList (id TEXT PRIMARY KEY,name TEXT,poetsName TEXT,title TEXT,audioURL TEXT,channelID TEXT,createdAT TEXT,naatID TEXT,naatKhawaID TEXT,isDeleted TEXT,updatedAt TEXT,verseID TEXT)")
        var localHamd: ArrayList<HamdNaatModel>? = getHamadoNaatData("Hamad", context)

        for (hamdNaatModel in oldHamdRows) {
          // The check runs for each row against one query made after the schema change: if that
          // query returned any Hamad rows, none of the old rows are inserted.
          if (localHamd == null || localHamd.isEmpty()) {
            DBManagerOLD.insertOrUpdateHamdoNaat(hamdNaatModel, "Hamd")
          }
        }
        var localNaat: ArrayList<HamdNaatModel>? = getHamadoNaatData("naat", context)
        for (hamdNaatModel in oldNaatRows) {
          if (localNaat == null || localNaat.isEmpty()) {
            DBManagerOLD.insertOrUpdateHamdoNaat(hamdNaatModel, "Naat")
          }
        }
      } catch (e: java.lang.Exception) {
      }
    }
    return db
  }

  private fun getHamadoNaatData(contentType: String, context: Context): ArrayList<HamdNaatModel> {
    return DBManagerOLD.getNaats(contentType, "", context)
  }


  /**
   * Only the file is deleted; the next openDataBase call finds it missing and copies the asset
   * again.
   */
  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    if (oldVersion != newVersion) {
      val dbFile = ctx.getDatabasePath("data.sqlite")
      dbFile.delete()
    }
  }
}

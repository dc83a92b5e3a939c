/*
 * Wraps one shared SQLite handle in a singleton. It reads and writes naat entries, the reciters
 * (NaatKhuwan) and audio linked to each entry, the ChannelList and ChannelAudioList tables, and
 * the ManaqabAuthor table. The handle is opened once by openDatabase, and every later call goes
 * through it. Reads build a SELECT, walk the cursor into model objects, close the cursor, and
 * sometimes insert heading rows. Writes map models to ContentValues, and the insert-or-update
 * methods try an insert first and fall back to an update keyed by id or SR_No. Most methods catch
 * their own exceptions, so a failure usually shows up as an empty or short list, or as a write
 * that did not happen.
 */
package com.briberio.naatlibrary.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.AudioItem
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import com.briberio.naatlibrary.entities.HamdoNaatTempCursor
import com.briberio.naatlibrary.entities.manaqabAuthors.ManaqabAuthorModel
import com.briberio.naatlibrary.services.Naat
import com.briberio.naatlibrary.services.NaatApiResponse
import com.briberio.naatlibrary.services.NewNaatApiResponse

import java.sql.SQLException

import org.json.JSONArray
import org.json.JSONObject

object DBManager {
    /**
     * Stays null until openDatabase succeeds. Every access uses `database?.`, so before that,
     * reads return empty lists and writes do nothing.
     */
    private var database: SQLiteDatabase? = null

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private fun sqlEscape(value: String?): String? = value?.replace("'", "''")

    /**
     * Only the first successful call opens the database; later calls keep the existing handle,
     * although a new DBHelper is built on each call. If opening throws java.sql.SQLException, the
     * message is printed and the handle stays null.
     */
    fun openDatabase(context: Context) {
        val dbHelper = DBHelper(context)
        try {
            if (database == null) database = dbHelper.openDataBase(context)
        } catch (sqle: SQLException) {
            System.out.print(sqle.message)
        }
    }

    /**
     * Returns non-deleted naats rows of one Type, optionally filtered by a text search and a
     * Manqabat author, and optionally paged. The special type IS_HAMD_O_NAAT is passed to
     * getHamdONaatOManqabatData instead.
     */
    fun getNaats(
            contentType: String, name: String, manqabAuthorName: String, context: Context, wordSplitEnabled: Boolean = false,
            limit: Int? = null, offSet: Int? = null): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            // The author filter applies only when the type is exactly "Manqabat" and an author
            // name is given; for any other type, manqabAuthorName is ignored.
            val manqabatSearch: String = if (contentType == "Manqabat" && manqabAuthorName.isNotEmpty()) {
                " AND Manaqab_name = '" + sqlEscape(manqabAuthorName) + "'"
            } else ""
            var searchName = ""
            if (name.isNotEmpty()) {
                var hamdSearch = "Title LIKE '%" + sqlEscape(name) + "%'"
                var hamdLineSearch = " OR Lines LIKE '%" + sqlEscape(name) + "%'"
                // With word split on, the whole phrase is still matched against Title but not
                // against Lines, and each word is matched against both. For example, "ab cd" gives
                // (Title LIKE '%ab cd%' OR Title LIKE '%ab%' OR Title LIKE '%cd%' OR Lines LIKE
                // '%ab%' OR Lines LIKE '%cd%'). Splitting is on single spaces, so the empty pieces
                // from double spaces are skipped.
                if (wordSplitEnabled) {
                    hamdLineSearch = ""
                    for (keyword in name.split(" ").toTypedArray()) {
                        if (keyword.replace(" ", "").isEmpty()) {
                            continue
                        }
                        hamdLineSearch += " OR Lines LIKE '%${sqlEscape(keyword)}%'"
                        hamdSearch += " OR Title LIKE '%${sqlEscape(keyword)}%'"
                    }
                }
                // The parentheses keep the OR chain together. Without them, AND would bind
                // tighter, and a Lines match could bypass the is_deleted and Type conditions.
                searchName = "AND ($hamdSearch$hamdLineSearch)"
            }
            // This check comes after the search clause is built, but that clause is not passed on.
            // The delegate rebuilds its own clause and applies no Type or author filter.
            if (contentType == "IS_HAMD_O_NAAT") {
                return getHamdONaatOManqabatData(name, context, wordSplitEnabled, limit, offSet)
            }
            // Paging is applied only when both limit and offSet are given; if either is null,
            // every matching row is returned.
            val HAMD_NAAT_SELECT_STATEMENT: String = if (limit != null && offSet != null) {
                "SELECT * FROM naats WHERE is_deleted != '1' AND Type = ? $searchName $manqabatSearch LIMIT $limit OFFSET $offSet"
            } else {
                "SELECT * FROM naats WHERE is_deleted != '1' AND Type = ? $searchName $manqabatSearch"
            }
            // Type is bound as a query argument, while the search and author text are inlined as
            // escaped literals.
            val cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, arrayOf(contentType))
            if (cursor != null) {
                // Rows go straight into the returned list, so an exception partway through still
                // returns the rows read before it.
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    list.add(hamdoNaatModel)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Returns at most the 50 most recently updated rows of a type, matching the whole name against
     * Title or Lines with no word split. The IS_HAMD_O_NAAT path uses neither that ordering nor
     * that limit.
     */
    fun getNaatsWithDateSort(contentType: String, name: String, context: Context): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            var searchName = ""
            if (name.isNotEmpty()) {
                searchName = "AND (Title LIKE '%${sqlEscape(name)}%' OR Lines LIKE '%${sqlEscape(name)}%')"
            }
            if (contentType == "IS_HAMD_O_NAAT") {
                return getHamdONaatOManqabatData(name, context)
            }
            val HAMD_NAAT_SELECT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND Type = ? $searchName ORDER BY updated_at DESC LIMIT 50"
            val cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, arrayOf(contentType))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // cursorToJson rewinds to the first row, reads every row into one JSON array
                    // and closes the cursor, so one pass of this loop converts the whole result.
                    val json = cursorToJson(cursor).toString()
                    val token = object : TypeToken<ArrayList<HamdoNaatTempCursor?>?>() {}.type
                    // The JSON round trip turns each row into a HamdoNaatTempCursor, with every
                    // column value carried as text, and HamdNaatModel is then built from that.
                    val hamdoNaatTempCursorList = Gson().fromJson<ArrayList<HamdoNaatTempCursor>>(json, token)
                    for (hamdoNaatTempCursor in hamdoNaatTempCursorList) {
                        val hamdoNaatModel = HamdNaatModel(hamdoNaatTempCursor)
                        list.add(hamdoNaatModel)
                    }
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * An empty srNo drops the SR_No condition, so every non-deleted row in naats is returned.
     */
    fun getHamdONaatBySrNo(srNo: String, contentType: String): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            val searchName = if (srNo.isNotEmpty()) {
                "AND SR_No = ?"
            } else {
                ""
            }
            val selectionArgs = if (srNo.isNotEmpty()) arrayOf(srNo) else null
            val HAMD_NAAT_SELECT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' $searchName"
            // Rows are gathered separately and copied into the result only at the end, so an
            // exception returns an empty list rather than a partial one.
            val rows = ArrayList<HamdNaatModel>()
            val cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, selectionArgs)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    rows.add(hamdoNaatModel)
                }
                cursor.close()
            }
            list.addAll(rows)
        } catch (e: Exception) {

        }
        return list
    }

    /**
     * A non-empty poetName always goes to the cross-type poet search, whatever contentType is.
     * Otherwise, IS_HAMD_O_NAAT returns every Hamad, naat and Manqabat row, and any other type
     * returns all rows of that Type.
     */
    fun getNaatsByPoetName(contentType: String, poetName: String, context: Context, addTypeHeading: Boolean): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            if (poetName.isNotEmpty()) {
                list = getHamdONaatDataByPoetName(poetName, context, addTypeHeading)
                return list
            }
            if (contentType == "IS_HAMD_O_NAAT") {
                list = getHamdONaatDataByPoetName(poetName, context, addTypeHeading)
                return list
            }
            // This is reached only with an empty poetName, so the query lists every non-deleted
            // row of the given Type.
            val HAMD_NAAT_SELECT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND Type = ? "
            val cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, arrayOf(contentType))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    list.add(hamdoNaatModel)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Builds the poet list in order: distinct names, then a kalam count for each, then the one
     * name matching the literal below moved to the end, then a sort by count descending, then
     * removal of repeated names. Each returned model carries only poetsName, an empty srNo and
     * count.
     */
    fun getPoets(context: Context): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            val rows = ArrayList<HamdNaatModel>()
            val HAMD_NAAT_SELECT_STATEMENT = "SELECT DISTINCT Poets_Name FROM naats WHERE is_deleted != '1'"
            val cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // A name that cannot be read becomes an empty string, and the blank check
                        // below then skips it.
                        val poetsName = try {
                            cursor.getString(cursor.getColumnIndex("Poets_Name"))
                        } catch (ex: Exception) {
                            ""
                        }
                        // Names made only of spaces, such as "   ", are skipped, as well as empty
                        // ones.
                        if (poetsName.replace(" ", "").isEmpty()) {
                            continue
                        }
                        val hamdoNaatModel = HamdNaatModel()
                        hamdoNaatModel.srNo = ""
                        hamdoNaatModel.poetsName = poetsName
                        rows.add(hamdoNaatModel)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            list.addAll(rows)
        } catch (e: Exception) {
        }

        var namaAlumItemIndex = -1
        for ((index, item) in list.withIndex()) {
            // This runs one COUNT query per poet, so the cost grows with the number of distinct
            // poets.
            val totalPoetsKalam = getCountOfKalams(item)
            list[index].count = totalPoetsKalam
            if (list[index].poetsName == "نامعلوم") {
                namaAlumItemIndex = index
            }
        }

        // The entry is moved to the end before a stable sort, so it ends up last among poets with
        // the same count. For example, [that name(3), A(5), B(3)] becomes [A, B, that name] after
        // the move, and [A(5), B(3), that name(3)] after the sort.
        if (namaAlumItemIndex >= 0) {
            val poet = list[namaAlumItemIndex]
            list.removeAt(namaAlumItemIndex)
            list.add(poet)
        }

        list = ArrayList(list.sortedByDescending { it.count })
        // Sorted by count before dedup, so a name sharing its kalam count (which is per-name) with
        // its duplicates lands next to them. The loop removes the entry at that index whenever
        // another entry still has the same name, then moves on without revisiting that index, so a
        // name repeated three times can keep two copies.
        val size = list.size
        for (index in 0 until size) {
            if (index < list.size) {
                val duplicatePoets = ArrayList<HamdNaatModel>()
                for (poet in list) {
                    if (poet.poetsName == list[index].poetsName) {
                        duplicatePoets.add(poet)
                    }
                }
                if (duplicatePoets.size > 1) {
                    list.removeAt(index)
                }
            } else {
                break
            }
        }

        return list
    }

    /**
     * Counts the non-deleted naats rows whose Poets_Name exactly equals the model's name. The name
     * is placed in the SQL as an escaped quoted literal.
     */
    private fun getCountOfKalams(hamdNaatModel: HamdNaatModel): Int {
        var count = 0
        try {
            val POETS_NAT_KALMS_STATEMENT = "SELECT COUNT(Poets_Name) AS 'PoetCount' FROM naats WHERE is_deleted != '1' AND Poets_Name = '" + sqlEscape(hamdNaatModel.poetsName) + "'"
            val cursor: Cursor? = database?.rawQuery(POETS_NAT_KALMS_STATEMENT, null)
            if (cursor != null) {
                // COUNT gives a single row. If its value cannot be read or parsed, the count stays
                // 0, and any other error also returns 0.
                while (cursor.moveToNext()) {
                    try {
                        val countString = cursor.getString(cursor.getColumnIndex("PoetCount"))
                        count += countString.toInt()
                    } catch (e: Exception) {

                    }
                }
                cursor.close()
            }
        } catch (e: Exception) {

        }
        return count
    }

    /**
     * Returns non-deleted rows of every Type, filtered and paged by the same rules as getNaats,
     * with a heading row placed first.
     */
    private fun getHamdONaatOManqabatData(name: String, context: Context, wordSplitEnabled: Boolean = false, limit: Int? = null, offSet: Int? = null): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            var searchName = ""
            if (name.isNotEmpty()) {
                var hamdSearch = "Title LIKE '%" + sqlEscape(name) + "%'"
                var hamdLineSearch = " OR Lines LIKE '%" + sqlEscape(name) + "%'"
                // This is the same word-split expansion as in getNaats: the phrase is matched
                // against Title, and each word against both Title and Lines.
                if (wordSplitEnabled) {
                    hamdLineSearch = ""
                    for (keyword in name.split(" ").toTypedArray()) {
                        if (keyword.replace(" ", "").isEmpty()) {
                            continue
                        }
                        hamdLineSearch += " OR Lines LIKE '%${sqlEscape(keyword)}%'"
                        hamdSearch += " OR Title LIKE '%${sqlEscape(keyword)}%'"
                    }
                }
                searchName = "AND ($hamdSearch$hamdLineSearch)"
            }

            val rows = ArrayList<HamdNaatModel>()
            //adding naats kalam
            val NAAT_SELECT_STATEMENT: String = if (limit != null && offSet != null) {
                "SELECT * FROM naats WHERE is_deleted != '1' $searchName LIMIT $limit OFFSET $offSet"
            } else {
                "SELECT * FROM naats WHERE is_deleted != '1' $searchName"
            }
            // No Type condition is applied, so Hamad, naat, Manqabat and any other Type values all
            // come back together.
            val naatKalamCursor: Cursor? = database?.rawQuery(NAAT_SELECT_STATEMENT, null)
            if (naatKalamCursor != null) {
                while (naatKalamCursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(naatKalamCursor)
                    rows.add(hamdoNaatModel)
                }
                naatKalamCursor.close()
            }

            // The heading is added only when at least one row matched. With paging, each non-empty
            // page starts with its own heading row.
            if (rows.isNotEmpty()) {
                val hamdoNaatModel = HamdNaatModel()
                hamdoNaatModel.isTitlesCategory = true
                hamdoNaatModel.title = context.getString(R.string.naat_kalam)
                rows.add(0, hamdoNaatModel)
            }
            list.addAll(rows)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Converts every row of the cursor into a JSONObject keyed by column name, collected into one
     * JSONArray.
     */
    fun cursorToJson(cursor: Cursor): JSONArray {
        val resultSet = JSONArray()
        // The cursor is rewound first, whatever its position, so rows the caller has already
        // stepped past are included.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val totalColumn = cursor.columnCount
            val rowObject = JSONObject()
            for (i in 0 until totalColumn) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        // Each value is read with getString, so numbers are stored as text. A
                        // column that fails to read is left out of that row's object.
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i))
                    } catch (E: Exception) {
                    }
                }
            }
            resultSet.put(rowObject)
            cursor.moveToNext()
        }
        // The cursor is closed here, so the caller must not read from it afterwards.
        cursor.close()
        return resultSet
    }

    /**
     * Runs three queries, one each for Type 'naat', 'Hamad' and 'Manqabat'. Each query matches
     * poetName as a substring of Poets_Name or Lines, and the results are optionally grouped under
     * headings. Rows with any other Type value are never returned.
     */
    private fun getHamdONaatDataByPoetName(poetName: String, context: Context, addTypeHeading: Boolean): ArrayList<HamdNaatModel> {
        val list = ArrayList<HamdNaatModel>()
        try {
            var searchName = ""
            if (poetName.isNotEmpty()) {
                // With an empty poetName there is no filter, so every non-deleted row of the three
                // types is returned.
                searchName = "AND (Poets_Name LIKE '%" + sqlEscape(poetName) + "%' OR Lines LIKE '%" + sqlEscape(poetName) + "%')"
            }
            val naat_SELECT_NAAT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND Type = 'naat' $searchName"
            val hamdList = ArrayList<HamdNaatModel>()
            val naatList = ArrayList<HamdNaatModel>()
            val manqabatList = ArrayList<HamdNaatModel>()
            var cursor: Cursor? = database?.rawQuery(naat_SELECT_NAAT_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    naatList.add(hamdoNaatModel)
                }
                cursor.close()
            }
            val hamd_SELECT_HAMD_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND Type = 'Hamad' $searchName"
            cursor = database?.rawQuery(hamd_SELECT_HAMD_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    hamdList.add(hamdoNaatModel)
                }
                cursor.close()
            }
            val manqabat_SELECT_MANQABAT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND Type = 'Manqabat' $searchName"
            cursor = database?.rawQuery(manqabat_SELECT_MANQABAT_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    manqabatList.add(hamdoNaatModel)
                }
                cursor.close()
            }
            // Each group gets its heading only when it has rows, so an empty group adds neither a
            // heading nor rows.
            if (addTypeHeading) {
                if (hamdList.isNotEmpty()) {
                    val hamdoNaatModel = HamdNaatModel()
                    hamdoNaatModel.isTitlesCategory = true
                    hamdoNaatModel.title = context.getString(R.string.hamd_kalam)
                    hamdList.add(0, hamdoNaatModel)
                }
                if (naatList.isNotEmpty()) {
                    val hamdoNaatModel = HamdNaatModel()
                    hamdoNaatModel.isTitlesCategory = true
                    hamdoNaatModel.title = context.getString(R.string.naat_kalam)
                    naatList.add(0, hamdoNaatModel)
                }
                if (manqabatList.isNotEmpty()) {
                    val hamdoNaatModel = HamdNaatModel()
                    hamdoNaatModel.isTitlesCategory = true
                    hamdoNaatModel.title = context.getString(R.string.manqabat_kalam)
                    manqabatList.add(0, hamdoNaatModel)
                }
            }
            // The output order is Hamad, then naat, then Manqabat, even though naat rows are
            // queried first.
            list.addAll(hamdList)
            list.addAll(naatList)
            list.addAll(manqabatList)
        } catch (e: Exception) {

        }
        return list
    }

    /**
     * The db argument defaults to the shared handle as it is at call time, so it is null if
     * openDatabase has not yet succeeded. If the ContentValues cannot be built, nothing is
     * written.
     */
    fun insertOrUpdateHamdoNaat(item: HamdNaatModel, forceUpdate: Boolean, db: SQLiteDatabase? = database) {
        var hamadONaatPref: ContentValues
        try {
            hamadONaatPref = getHamadONaatPref(item)
        } catch (e: Exception) {
            return
        }
        // Without forceUpdate, an insert is tried first. If the insert throws, for example on an
        // existing key, control falls through to the update below.
        if (!forceUpdate) {
            db ?: return
            try {
                db.insertOrThrow("naats", null, hamadONaatPref)
                return
            } catch (ex: Exception) {
            }
        }
        try {
            // With forceUpdate, only the update runs, matched by SR_No, so a row that does not
            // exist yet is not created.
            db?.update("naats", hamadONaatPref, "SR_No = ?", arrayOf(item.srNo))
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns -1 if the query throws and 0 when db is null. The count includes rows flagged
     * is_deleted.
     */
    fun getTotalNaatRowCount(db: SQLiteDatabase? = database): Int {
        var totalRows = -1
        try {
            val countQuery = "SELECT COUNT(*) FROM naats"
            val cursor = db?.rawQuery(countQuery, null)
            cursor?.moveToFirst()
            totalRows = cursor?.getInt(0) ?: 0
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return totalRows
    }

    /**
     * Inserts every downloaded item inside one transaction. Rows whose keys already exist are kept
     * unchanged because of CONFLICT_IGNORE.
     */
    fun insert1stTimeData(data: NewNaatApiResponse, db: SQLiteDatabase? = database) {
        db?.beginTransaction()
        try {
            for (item in data.naatList) {
                val naatPref = getNaatPref1stTime(item)
                db?.insertWithOnConflict("naats", null, naatPref, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db?.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * This overload does the same as the one above for the other response type; both iterate
     * naatList items as Naat.
     */
    fun insert1stTimeData(data: NaatApiResponse, db: SQLiteDatabase? = database) {
        db?.beginTransaction()
        try {
            for (item in data.naatList) {
                val naatPref = getNaatPref1stTime(item)
                db?.insertWithOnConflict("naats", null, naatPref, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db?.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Writes only these ten columns, taking SR_No from the item's id. Columns such as updated_at,
     * BookmarkTime and lastSeenTime take whatever the table gives them on insert.
     */
    private fun getNaatPref1stTime(item: Naat): ContentValues {
        val values = ContentValues()
        values.put("SR_No", item.id)
        values.put("Poets_Name", item.Poets_Name)
        values.put("Title", item.Title)
        values.put("is_popular", item.is_popular)
        values.put("is_deleted", item.is_deleted)
        values.put("lang", item.lang)
        values.put("Book_name", item.Book_name)
        values.put("Type", item.Type)
        values.put("Manaqab_name", item.Manaqab_name)
        values.put("Lines", item.Lines)

        return values
    }

    /**
     * Removes the row itself rather than setting the is_deleted flag that the read queries check.
     */
    fun deleteHamdoNaat(id: String) {
        try {
            database?.delete("naats", "SR_No = ?", arrayOf(id))
        } catch (e: Exception) {

        }
    }

    /**
     * Unlike insertOrUpdateHamdoNaat, the ContentValues are built outside the try block, so an
     * exception while building them reaches the caller.
     */
    fun updateHamdoNaat(item: HamdNaatModel) {
        val hamadONaatPref = getHamadONaatPref(item)
        try {
            database?.update("naats", hamadONaatPref, "SR_No = ?", arrayOf(item.srNo))
        } catch (e: Exception) {

        }
    }

    /**
     * Maps every naats column, including the local user state (bookmark, last seen, seen count). A
     * full-row update therefore replaces those values with the model's.
     */
    private fun getHamadONaatPref(item: HamdNaatModel): ContentValues {
        val values = ContentValues()
        values.put("SR_No", item.srNo)
        values.put("Poets_Name", item.poetsName)
        values.put("Title", item.title)
        values.put("updated_at", item.updatedAt)
        values.put("is_popular", item.isPopular)
        values.put("is_deleted", item.isDeleted)
        values.put("lang", item.lang)
        values.put("appDataHamdONaatKhuwanListUpdatedAt", item.appDataHamdONaatKhuwanListUpdatedAt)
        values.put("hamdONaatKhuwanListUpdatedAt", item.hamdONaatKhuwanListUpdatedAt)
        // The bookmark flag is stored in BookmarkTime. isBookmark treats "0" as not bookmarked,
        // and getBookmarkedHamdONaat sorts by this column.
        values.put("BookmarkTime", item.isBookmark)
        values.put("lastSeenTime", item.lastSeenTime)
        values.put("seenCount", item.seenCount)
        values.put("Type", item.type)
        values.put("Book_name", item.bookName)
        values.put("Manaqab_name", item.manqabName)
        values.put("Lines", item.lines)
        values.put("app_data_updated_at", item.appDataUpdatedAt)
        values.put("Spacing", item.spacing)
        return values
    }

    /**
     * Writes to the named table. If the insert fails, for example because the row already exists,
     * the existing row is kept unchanged.
     */
    fun insertOrIgnoreHamdoNaat(item: HamdNaatModel, tableName: String) {
        val hamadONaatPref = getHamadONaatPref(item)
        try {
            database?.insertOrThrow(tableName, null, hamadONaatPref)
        } catch (ex: Exception) {
        }
    }

    /**
     * Updates only the text, the spacing and app_data_updated_at, leaving the rest of the row as
     * it is.
     */
    fun updateLines(model: HamdNaatModel) {
        val value = ContentValues()
        value.put("Lines", model.lines)
        value.put("Spacing", model.spacing)
        value.put("app_data_updated_at", model.appDataUpdatedAt)
        try {
            database?.update("naats", value, "SR_No = ?", arrayOf(model.srNo))
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Changes only appDataHamdONaatKhuwanListUpdatedAt for the row with the model's SR_No.
     */
    fun updateHamdONaatKhuwanListUpdatedAt(model: HamdNaatModel) {
        val value = ContentValues()
        value.put("appDataHamdONaatKhuwanListUpdatedAt", model.appDataHamdONaatKhuwanListUpdatedAt)
        try {
            database?.update("naats", value, "SR_No = ?", arrayOf(model.srNo))
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Looks for a reciter row by the pair of naat SR_No and reciter id. Returns false when no row
     * matches, when the database is not open, or when the query throws.
     */
    fun isHamdONaatKhuwanExists(hamdNaatKhuwanModel: HamdoNaatKhuwanModel, hamdNaatModel: HamdNaatModel): Boolean {
        val query = "SELECT * from NaatKhuwan WHERE hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?"
        try {
            val cursor = database?.rawQuery(query, arrayOf(hamdNaatModel.srNo, hamdNaatKhuwanModel.hamdONaatKhuwanID))
            if (cursor != null) {
                // Closes the cursor and returns on the first row.
                while (cursor.moveToNext()) {
                    cursor.close()
                    return true
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * No existence check is made here, and exceptions are not caught. The reciter's Name is stored
     * in the Poets_Name column, and audio_data_updated_at is not set; only updateNaatKhuwans
     * writes it.
     */
    fun insertHamdONaatKhuwan(hamdNaatKhuwanModel: HamdoNaatKhuwanModel, hamdNaatModel: HamdNaatModel) {
        val value = ContentValues()
        value.put("hamdONaatKhuwanID", hamdNaatKhuwanModel.hamdONaatKhuwanID)
        value.put("Poets_Name", hamdNaatKhuwanModel.Name)
        value.put("updated_at", hamdNaatKhuwanModel.updated_at)
        value.put("hamdONaatSrNo", hamdNaatModel.srNo)
        database?.insert("NaatKhuwan", null, value)
    }

    /**
     * Returns every reciter row linked to one naat SR_No.
     */
    fun getNaatKhuwans(hamdoNaatID: String): ArrayList<HamdoNaatKhuwanModel> {
        val list = ArrayList<HamdoNaatKhuwanModel>()
        try {
            val query = "SELECT * FROM NaatKhuwan WHERE hamdONaatSrNo = ?"
            val cursor = database?.rawQuery(query, arrayOf(hamdoNaatID))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = HamdoNaatKhuwanModel()
                    model.mapCursor(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Returns only the rows for one naat SR_No and one reciter id, normally zero or one row.
     */
    fun getNaatKhuwans(hamdoNaatID: String, naatKhuwanID: String): ArrayList<HamdoNaatKhuwanModel> {
        val list = ArrayList<HamdoNaatKhuwanModel>()
        try {
            val query = "SELECT * FROM NaatKhuwan WHERE hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?"
            val cursor = database?.rawQuery(query, arrayOf(hamdoNaatID, naatKhuwanID))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = HamdoNaatKhuwanModel()
                    model.mapCursor(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * The id column, which the single-row delete below matches on, is not supplied here, so its
     * value comes from the table.
     */
    fun insertHamdONaatKhuwanAudio(audioModel: AudioModel) {
        val value = ContentValues()
        value.put("audio_url", audioModel.audio_url)
        value.put("hamdONaatKhuwanID", audioModel.hamdONaatKhuwanID)
        value.put("hamdONaatSrNo", audioModel.hamdONaatSrNo)
        database?.insert("NaatKhuwanAudio", null, value)
    }

    /**
     * Deletes one audio row by the model's autoID. Exceptions are not caught here.
     */
    fun deleteHamdONaatKhuwanAudio(audioModel: AudioModel) {
        database?.delete("NaatKhuwanAudio", "id = ?", arrayOf(audioModel.autoID))
    }

    /**
     * Deletes every audio row for one reciter on one naat.
     */
    fun deleteHamdONaatKhuwanAudio(hamdONaatKhuwanID: String, hamdONaatSrNo: String) {
        database?.delete("NaatKhuwanAudio", "hamdONaatKhuwanID = ? AND hamdONaatSrNo = ?", arrayOf(hamdONaatKhuwanID, hamdONaatSrNo))
    }

    /**
     * Updates the name and both timestamps of the reciter row matched by the naat SR_No and the
     * reciter id.
     */
    fun updateNaatKhuwans(model: HamdoNaatKhuwanModel, hamdoNaatID: String) {
        val value = ContentValues()
        value.put("Poets_Name", model.Name)
        value.put("audio_data_updated_at", model.audioDataUpdatedAt)
        value.put("updated_at", model.updated_at)
        try {
            database?.update("NaatKhuwan", value, "hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?", arrayOf(hamdoNaatID, model.hamdONaatKhuwanID))
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Forwards the reciter id and the naat SR_No to the two-string overload.
     */
    fun getHamdONaatKhuwanAudios(model: HamdoNaatKhuwanModel, hamdNaatModel: HamdNaatModel): ArrayList<AudioModel> {
        return getHamdONaatKhuwanAudios(model.hamdONaatKhuwanID, hamdNaatModel.srNo)
    }

    /**
     * The parameters are (reciter id, naat id), but the placeholders take the naat id first. The
     * arguments array follows the placeholder order.
     */
    fun getHamdONaatKhuwanAudios(naatKhuwanID: String, hamdoNaatID: String): ArrayList<AudioModel> {
        val list = ArrayList<AudioModel>()
        try {
            val query = "SELECT * FROM NaatKhuwanAudio WHERE hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?"
            val cursor = database?.rawQuery(query, arrayOf(hamdoNaatID, naatKhuwanID))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = AudioModel()
                    model.mapCursor(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Returns every audio row for one naat, across all its reciters.
     */
    fun getHamdONaatKhuwanAudios(hamdoNaatID: String): ArrayList<AudioModel> {
        val list = ArrayList<AudioModel>()
        try {
            val query = "SELECT * FROM NaatKhuwanAudio WHERE hamdONaatSrNo = ?"
            val cursor = database?.rawQuery(query, arrayOf(hamdoNaatID))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = AudioModel()
                    model.mapCursor(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }


    /**
     * Inserts the channel, and on any insert failure updates the row with the same id.
     */
    fun insertOrUpdateChannelList(item: ChannelItem) {
        val channelPref = getChannelPref(item)
        try {
            database?.insertOrThrow("ChannelList", null, channelPref)
        } catch (ex: Exception) {
            try {
                database?.update("ChannelList", channelPref, "id = ?", arrayOf(item.id))
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Changes only app_data_updated_at on the channel row with the item's id.
     */
    fun updateChannelListAppDataUpdate(item: ChannelItem) {
        val value = ContentValues()
        value.put("app_data_updated_at", item.appDataUpdatedAt)
        try {
            database?.update("ChannelList", value, "id = ?", arrayOf(item.id))
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The id is included in the values, so both the insert and the fallback update write it.
     */
    private fun getChannelPref(item: ChannelItem): ContentValues {
        val values = ContentValues()
        values.put("id", item.id)
        values.put("name", item.name)
        values.put("image_url", item.imageURL)
        values.put("about", item.about)
        values.put("youtube", item.youtube)
        values.put("facebook", item.facebook)
        values.put("twitter", item.twitter)
        values.put("instagram", item.instagram)
        values.put("count", item.count)
        values.put("is_deleted", item.isDeleted)
        values.put("updated_at", item.updatedAt)
        return values
    }

    /**
     * A null or empty id returns every non-deleted channel; otherwise, only the channel with that
     * id.
     */
    fun getChannels(id: String?): ArrayList<ChannelItem> {
        val list = ArrayList<ChannelItem>()
        try {
            val query = "SELECT * FROM ChannelList WHERE is_deleted != '1' ${if (!id.isNullOrEmpty()) " AND id = ?" else ""}"
            val selectionArgs = if (!id.isNullOrEmpty()) arrayOf(id) else null
            val cursor = database?.rawQuery(query, selectionArgs)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = ChannelItem(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Same insert-then-update pattern as for channels, with the update keyed by the audio item's
     * id.
     */
    fun insertOrUpdateChannelAudio(item: AudioItem) {
        val channelPref = getChannelAudioPref(item)
        try {
            database?.insertOrThrow("ChannelAudioList", null, channelPref)
        } catch (ex: Exception) {
            try {
                database?.update("ChannelAudioList", channelPref, "id = ?", arrayOf(item.id))
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Column names here are camelCase, including isDeleted, unlike the is_deleted used by the
     * other tables.
     */
    private fun getChannelAudioPref(item: AudioItem): ContentValues {
        val values = ContentValues()
        values.put("name", item.name)
        values.put("poetsName", item.poetsName)
        values.put("title", item.title)
        values.put("audioURL", item.audioURL)
        values.put("channelID", item.channelID)
        values.put("createdAT", item.createdAT)
        values.put("id", item.id)
        values.put("naatID", item.naatID)
        values.put("naatKhawaID", item.naatKhawaID)
        values.put("updatedAt", item.updatedAt)
        values.put("verseID", item.verseID)
        values.put("isDeleted", item.isDeleted)
        return values
    }

    /**
     * The optional id filters by channelID, so it returns the audios of one channel, not one audio
     * row.
     */
    fun getChannelAudios(id: String?): ArrayList<AudioItem> {
        val list = ArrayList<AudioItem>()
        try {
            val query = "SELECT * FROM ChannelAudioList WHERE isDeleted != '1'" + (if (!id.isNullOrEmpty()) " AND channelID = ?" else "")
            val selectionArgs = if (!id.isNullOrEmpty()) arrayOf(id) else null
            val cursor = database?.rawQuery(query, selectionArgs)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val model = AudioItem(cursor)
                    list.add(model)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return list
    }

    /**
     * Reads the first row with this SR_No. Any BookmarkTime value other than the string "0" counts
     * as bookmarked, and a missing row counts as not bookmarked.
     */
    fun isBookmark(srNo: String): Boolean {
        val hamds = getHamdONaatBySrNo(srNo, "naat")
        if (hamds.size > 0) {
            return hamds[0].isBookmark != "0"
        }
        return false
    }

    /**
     * BookmarkTime "0" marks an unbookmarked row; the other rows are listed with the highest
     * BookmarkTime first.
     */
    fun getBookmarkedHamdONaat(): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            val HAMD_NAAT_SELECT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND BookmarkTime != '0' ORDER BY BookmarkTime DESC"
            val rows = ArrayList<HamdNaatModel>()
            var cursor: Cursor? = database?.rawQuery(HAMD_NAAT_SELECT_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    rows.add(hamdoNaatModel)
                }
                cursor.close()
            }
            list.addAll(rows)
        } catch (e: Exception) {

        }
        return list
    }

    /**
     * Rows with an empty lastSeenTime are excluded, and so are rows where it is NULL, because NULL
     * != '' is not true in SQL. The most recent views come first.
     */
    fun getHistoryHamdONaat(): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            val SEARCH_HAMD_NAAT_SELECT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' AND lastSeenTime != '' ORDER BY lastSeenTime DESC"
            val rows = ArrayList<HamdNaatModel>()
            var cursor: Cursor? = database?.rawQuery(SEARCH_HAMD_NAAT_SELECT_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    rows.add(hamdoNaatModel)
                }
                cursor.close()
            }
            list.addAll(rows)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * The book name must match exactly, and the optional search text is matched only against
     * Title, not Lines.
     */
    fun getHamdONaatByBookName(bookName: String, name: String): ArrayList<HamdNaatModel> {
        var list = ArrayList<HamdNaatModel>()
        try {
            var searchName = ""
            if (name.isNotEmpty()) {
                searchName = " AND Title LIKE '%" + sqlEscape(name) + "%'"
            }
            val bookNameSearch = "AND Book_name = '${sqlEscape(bookName)}'"
            val NAAT_SELECT_NAAT_STATEMENT = "SELECT * FROM naats WHERE is_deleted != '1' $bookNameSearch $searchName"
            val rows = ArrayList<HamdNaatModel>()
            val cursor: Cursor? = database?.rawQuery(NAAT_SELECT_NAAT_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hamdoNaatModel = HamdNaatModel(cursor)
                    rows.add(hamdoNaatModel)
                }
                cursor.close()
            }
            list.addAll(rows)
        } catch (e: Exception) {

        }
        return list
    }


    /**
     * Manaqab Authors
     */
    fun getManaqabAuthors(): ArrayList<ManaqabAuthorModel> {
        val list = ArrayList<ManaqabAuthorModel>()
        try {
            // Authors are ordered by position read as an integer, so "10" sorts after "9".
            // DISTINCT * collapses rows that are identical in every column.
            val MANAQAB_AUTHOR_STATEMENT = "SELECT DISTINCT * FROM ManaqabAuthor ORDER BY CAST(position AS INTEGER) ASC"
            val cursor: Cursor? = database?.rawQuery(MANAQAB_AUTHOR_STATEMENT, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each column is read on its own, and a column that cannot be read leaves an
                    // empty string in that field rather than dropping the row.
                    val id = try {
                        cursor.getString(cursor.getColumnIndex("id"))
                    } catch (ex: Exception) {
                        ""
                    }
                    val name = try {
                        cursor.getString(cursor.getColumnIndex("Name"))
                    } catch (ex: Exception) {
                        ""
                    }
                    val position = try {
                        cursor.getString(cursor.getColumnIndex("position"))
                    } catch (ex: Exception) {
                        ""
                    }
                    val createdAt = try {
                        cursor.getString(cursor.getColumnIndex("created_at"))
                    } catch (ex: Exception) {
                        ""
                    }
                    val updatedAt = try {
                        cursor.getString(cursor.getColumnIndex("updated_at"))
                    } catch (ex: Exception) {
                        ""
                    }
                    val manaqabModel = ManaqabAuthorModel()
                    manaqabModel.id = id
                    manaqabModel.name = name
                    manaqabModel.position = position
                    manaqabModel.createdAt = createdAt
                    manaqabModel.updatedAt = updatedAt

                    list.add(manaqabModel)
                }
                cursor.close()
            }
        } catch (e: Exception) {

        }
        return list
    }

    /**
     * Inserts the author, and if the insert fails, updates the row with the same id.
     */
    fun insertOrUpdateManaqabAuthor(item: ManaqabAuthorModel) {
        val values = ContentValues()
        values.put("id", item.id)
        values.put("Name", item.name)
        values.put("position", item.position)
        values.put("created_at", item.createdAt)
        values.put("updated_at", item.updatedAt)

        try {
            database?.insertOrThrow("ManaqabAuthor", null, values)
        } catch (ex: Exception) {
            try {
                database?.update("ManaqabAuthor", values, "id = ?", arrayOf(item.id))
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Deletes the author row matching the model's id, and ignores any exception.
     */
    fun deleteManaqabAuthor(model: ManaqabAuthorModel) {
        try {
            database?.delete("ManaqabAuthor", "id = ?", arrayOf(model.id.toString()))
        } catch (e: Exception) {
        }
    }

    /**
     * Removes every row in ManaqabAuthor; the table itself stays.
     */
    fun deleteAllManaqabAuthor() {
        try {
            database?.execSQL("DELETE FROM ManaqabAuthor")
        } catch (e: Exception) {
        }
    }

}

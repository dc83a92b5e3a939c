/*
 * Reads and writes a local SQLite store of Hamd, Naat and Manqabat texts, the reciters linked to
 * each text, the reciters' audio, and channels with their audio, all through one shared database
 * field. openDatabase must run first, because every other method reaches the database through
 * database?.; before it succeeds, queries return empty lists and writes do nothing. Search methods
 * build a WHERE clause with ? placeholders and a matching argument list, run rawQuery, and turn
 * each cursor row into a model object. Combined views query the three content tables separately
 * and join the results as Hamd, then Naat, then Manqabat, in some cases with heading rows. Most
 * methods swallow exceptions, so a failed query gives an empty or partial list instead of an
 * error.
 */
package com.briberio.naatlibrary.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.AudioItem
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.HamdoNaatKhuwanModel
import java.sql.SQLException

/**
 * Being an object, every caller shares the single database field and the connection it holds.
 */
object DBManagerOLD {

    /**
     * Null until openDatabase succeeds; no method here closes it or sets it back to null.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Opens the database only on a call that finds the field null; later calls skip opening,
     * although a DBHelperOLD is still built each time. A java.sql.SQLException thrown while
     * opening is printed and the field stays null.
     */
    fun openDatabase(context: Context) {
        val dbHelper = DBHelperOLD(context)
        try {
            if (database == null) {
                database = dbHelper.openDataBase(context)
            }
        } catch (sqle: SQLException) {
            print(sqle.message)
        }
    }


    /**
     * Returns the non-deleted rows of one content table, filtered by a substring search over Title
     * and Lines. Without word splitting, name "abc" gives "AND (Title LIKE ? OR Lines LIKE ?)"
     * with args ["%abc%", "%abc%"]. An empty name adds no filter, so every non-deleted row of the
     * table comes back.
     */
    fun getNaats(
        contentType: String,
        name: String,
        context: Context, wordSplitEnabled: Boolean = false
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()

        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            if (name.isNotEmpty()) {
                var queryTitle = "Title LIKE ?"
                var queryLines = " OR Lines LIKE ?"
                val titleArgs = arrayListOf("%$name%")
                var linesArgs = arrayListOf("%$name%")
                // With word splitting, the whole phrase is still matched against Title, and each
                // word is added for both columns. Name "ya nabi" gives Title LIKE ? three times
                // and Lines LIKE ? twice, with args ["%ya nabi%", "%ya%", "%nabi%", "%ya%",
                // "%nabi%"]. Lines no longer gets the whole-phrase match, because its clause and
                // args are reset first.
                if (wordSplitEnabled) {
                    queryLines = ""
                    linesArgs = ArrayList()
                    val searchArrays = name.split(" ")
                    for (searchW in searchArrays) {
                        // Consecutive spaces make split yield empty strings; skipping them keeps a
                        // '%%' pattern, which would match every row, out of the clause.
                        if (searchW.replace(" ", "").isEmpty())
                            continue
                        queryLines += " OR Lines LIKE ?"
                        linesArgs.add("%$searchW%")
                        queryTitle += " OR Title LIKE ?"
                        titleArgs.add("%$searchW%")
                    }
                }

                // The placeholders are written title first, then lines, and the args are appended
                // in that same order, so each ? binds to the value meant for it.
                searchWordQuery = "AND ($queryTitle$queryLines)"
                searchArgs.addAll(titleArgs)
                searchArgs.addAll(linesArgs)
            }

            // Maps the caller's type to a table name. "Hamad" reads table Hamd, "Naat" and
            // "Manqabat" read their own tables, and any other value falls back to Naat.
            // "IS_HAMD_O_NAAT" returns early with the three-table list with headings, and the
            // clause built above is discarded.
            val content = when (contentType) {
                "IS_HAMD_O_NAAT" -> {
                    return getHamdONaatOManqabatData(name, context, wordSplitEnabled)
                }
                "Naat" -> {
                    "Naat"
                }
                "Hamad" -> {
                    "Hamd"
                }
                "Manqabat" -> {
                    contentType
                }
                else -> {
                    "Naat"
                }
            }
            // The table name comes from the when above and is one of three fixed names; the search
            // text enters only as bound arguments.
            val strSQL = "SELECT * FROM $content WHERE is_deleted != '1' " + searchWordQuery


            // rawQuery binds the args by position, so the array length must match the number of ?
            // in strSQL. If it does not, the call throws and the catch returns the list as it
            // stands, here still empty.
            val cursor = database?.rawQuery(
                strSQL, searchArgs.toTypedArray()
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val naatItem = HamdNaatModel(cursor)
                    naatArray.add(naatItem)
                }
                cursor.close()
            }

        } catch (e: Exception) {
            e.message
        }

        return naatArray
    }


    /**
     * Same lookup as getNaats, without word splitting, but it returns at most 50 matching rows,
     * ordered by updated_at descending.
     */
    fun getNaatsWithDateSort(
        contentType: String,
        name: String,
        context: Context
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()

        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            if (name.isNotEmpty()) {
                searchWordQuery =
                    "AND (Title LIKE ? OR Lines LIKE ?)"
                searchArgs.add("%$name%")
                searchArgs.add("%$name%")
            }

            val content = when (contentType) {
                "IS_HAMD_O_NAAT" -> {
                    // This branch does not apply the date ordering or the limit; it returns every
                    // match across the three tables, with headings.
                    return getHamdONaatOManqabatData(name, context, false)
                }
                "Naat" -> {
                    "Naat"
                }
                "Hamad" -> {
                    "Hamd"
                }
                "Manqabat" -> {
                    contentType
                }
                else -> {
                    "Naat"
                }
            }
            // ORDER BY and LIMIT come after the optional search clause, so the 50-row cap applies
            // to the filtered rows.
            val strSQL =
                "SELECT * FROM $content WHERE is_deleted != '1' " + searchWordQuery + " ORDER BY updated_at DESC LIMIT 50"


            val cursor = database?.rawQuery(
                strSQL, searchArgs.toTypedArray()
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val naatItem = HamdNaatModel(cursor)
                    naatArray.add(naatItem)
                }
                cursor.close()
            }

        } catch (e: Exception) {
            e.message
        }

        return naatArray
    }


    /**
     * Looks up non-deleted rows with a given SR_No in the tables chosen by contentType and joins
     * them as Hamd, Naat, Manqabat. Table Naat is read only when contentType equals "naat" in
     * lowercase or "IS_HAMD_O_NAAT"; "Hamad" and "Manqabat" select their tables. With an empty
     * srNo no SR_No filter is added, so every non-deleted row of the chosen tables is returned.
     */
    fun getHamdONaatBySrNo(
        srNo: String,
        contentType: String
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()
        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            if (srNo.isNotEmpty()) {
                searchWordQuery = "AND SR_No = ?"
                searchArgs.add(srNo)
            }


            // One clause and one argument list serve all three queries.
            val strNaatSQL = "SELECT * FROM Naat WHERE is_deleted != '1' " + searchWordQuery
            val strHamdSQL = "SELECT * FROM Hamd WHERE is_deleted != '1' " + searchWordQuery
            val strManqabatSQL = "SELECT * FROM Manqabat WHERE is_deleted != '1' " + searchWordQuery

            val hamdArray: ArrayList<HamdNaatModel> = ArrayList()
            val naatNewArray: ArrayList<HamdNaatModel> = ArrayList()
            val mnqbtArray: ArrayList<HamdNaatModel> = ArrayList()

            // These blocks are independent, so "IS_HAMD_O_NAAT" runs all three queries while any
            // single type runs at most one.
            if (contentType == "naat" || contentType == "IS_HAMD_O_NAAT") {
                val cursorNaat = database?.rawQuery(
                    strNaatSQL, searchArgs.toTypedArray()
                )
                if (cursorNaat != null) {
                    while (cursorNaat.moveToNext()) {
                        val naatItem = HamdNaatModel(cursorNaat)
                        naatNewArray.add(naatItem)
                    }
                    cursorNaat.close()
                }
            }

            if (contentType == "Hamad" || contentType == "IS_HAMD_O_NAAT") {

                val cursorHamad = database?.rawQuery(
                    strHamdSQL, searchArgs.toTypedArray()
                )

                if (cursorHamad != null) {
                    while (cursorHamad.moveToNext()) {
                        val naatItem = HamdNaatModel(cursorHamad)
                        hamdArray.add(naatItem)
                    }
                    cursorHamad.close()
                }
            }


            if (contentType == "Manqabat" || contentType == "IS_HAMD_O_NAAT") {
                val cursorMnqbt = database?.rawQuery(
                    strManqabatSQL, searchArgs.toTypedArray()
                )
                if (cursorMnqbt != null) {
                    while (cursorMnqbt.moveToNext()) {
                        val naatItem = HamdNaatModel(cursorMnqbt)
                        mnqbtArray.add(naatItem)
                    }
                    cursorMnqbt.close()
                }
            }


            // The join order is Hamd, Naat, Manqabat, whatever order the queries ran in. An
            // exception in any query skips this join, so the method then returns an empty list.
            naatArray.addAll(hamdArray)
            naatArray.addAll(naatNewArray)
            naatArray.addAll(mnqbtArray)
        } catch (e: Exception) {

        }

        return naatArray
    }


    /**
     * Like getNaats, but the search text is matched against Poets_Name or Lines, so a poet search
     * can also hit rows whose verses contain the text. addTypeHeading only matters for
     * "IS_HAMD_O_NAAT", which hands off to the three-table version.
     */
    fun getNaatsByPoetName(
        contentType: String,
        poetName: String,
        context: Context,
        addTypeHeading: Boolean
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()
        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            // poetName "Raza" binds "%Raza%" to both placeholders, so partial names match as
            // substrings.
            if (poetName.isNotEmpty()) {
                searchWordQuery =
                    "AND (Poets_Name LIKE ? OR Lines LIKE ?)"
                searchArgs.add("%$poetName%")
                searchArgs.add("%$poetName%")
            }

            val content = when (contentType) {
                "IS_HAMD_O_NAAT" -> {
                    return getHamdONaatDataByPoetName(poetName, context, addTypeHeading)
                }
                "Naat" -> {
                    "Naat"
                }
                "Hamad" -> {
                    "Hamd"
                }
                "Manqabat" -> {
                    contentType
                }
                else -> {
                    "Naat"
                }
            }
            val strSQL = "SELECT * FROM $content WHERE is_deleted != '1' " + searchWordQuery


            val cursor = database?.rawQuery(
                strSQL, searchArgs.toTypedArray()
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val naatItem = HamdNaatModel(cursor)
                    naatArray.add(naatItem)
                }
                cursor.close()
            }

        } catch (e: Exception) {
            e.message
        }


        return naatArray
    }


    /**
     * Builds one entry per poet name across the three tables, each with a count of that poet's
     * non-deleted texts, ordered by count from highest to lowest. The entries are blank models
     * carrying only srNo, poetsName and count.
     */
    fun getPoets(context: Context): ArrayList<HamdNaatModel> {

        var naatArray: ArrayList<HamdNaatModel> = ArrayList()
        try {

            val hamdArray: ArrayList<HamdNaatModel> = ArrayList()
            val naatNewArray: ArrayList<HamdNaatModel> = ArrayList()
            val mnqbtArray: ArrayList<HamdNaatModel> = ArrayList()


            // DISTINCT removes repeats within one table only. A poet present in both Naat and Hamd
            // gets two entries here, which the loop at the end removes.
            val strNaatSQL = "SELECT DISTINCT Poets_Name FROM Naat WHERE is_deleted != '1'"

            val cursorNaat = database?.rawQuery(
                strNaatSQL, null
            )

            if (cursorNaat != null) {
                while (cursorNaat.moveToNext()) {

                    // The query selects only Poets_Name, so SR_No is read through a try that falls
                    // back to an empty string.
                    val sr_no: String = try {
                        cursorNaat.getString(cursorNaat.getColumnIndex("SR_No"))
                    } catch (e: Exception) {
                        ""
                    }
                    val poetName: String = try {
                        cursorNaat.getString(cursorNaat.getColumnIndex("Poets_Name"))
                    } catch (e: Exception) {
                        ""
                    }

                    // Names that are empty or made only of spaces are skipped, so they never get
                    // an entry or a count.
                    if (poetName.replace(" ", "").isEmpty())
                        continue

                    val poetINserted = HamdNaatModel()
                    poetINserted.srNo = sr_no
                    poetINserted.poetsName = poetName

                    naatNewArray.add(poetINserted)
                }
                cursorNaat.close()
            }


            val strHamdSQL = "SELECT DISTINCT Poets_Name FROM Hamd WHERE is_deleted != '1'"

            val cursorHamad = database?.rawQuery(
                strHamdSQL, null
            )

            if (cursorHamad != null) {
                while (cursorHamad.moveToNext()) {

                    val sr_no: String = try {
                        cursorHamad.getString(cursorHamad.getColumnIndex("SR_No"))
                    } catch (e: Exception) {
                        ""
                    }
                    val poetName: String = try {
                        cursorHamad.getString(cursorHamad.getColumnIndex("Poets_Name"))
                    } catch (e: Exception) {
                        ""
                    }

                    if (poetName.replace(" ", "").isEmpty())
                        continue

                    val poetINserted = HamdNaatModel()
                    poetINserted.srNo = sr_no
                    poetINserted.poetsName = poetName

                    hamdArray.add(poetINserted)
                }
                cursorHamad.close()
            }


            val strMnqbtSQL = "SELECT DISTINCT Poets_Name FROM Manqabat WHERE is_deleted != '1'"

            val cursor = database?.rawQuery(
                strMnqbtSQL, null
            )

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    val sr_no: String = try {
                        cursor.getString(cursor.getColumnIndex("SR_No"))
                    } catch (e: Exception) {
                        ""
                    }
                    val poetName: String = try {
                        cursor.getString(cursor.getColumnIndex("Poets_Name"))
                    } catch (e: Exception) {
                        ""
                    }

                    if (poetName.replace(" ", "").isEmpty())
                        continue

                    val poetINserted = HamdNaatModel()
                    poetINserted.srNo = sr_no
                    poetINserted.poetsName = poetName

                    mnqbtArray.add(poetINserted)
                }
                cursor.close()
            }
            // The same Hamd, Naat, Manqabat order as elsewhere. It matters below, because the sort
            // is stable and the dedupe keeps the later copy.
            naatArray.addAll(hamdArray)
            naatArray.addAll(naatNewArray)
            naatArray.addAll(mnqbtArray)

        } catch (e: Exception) {
            e.message
        }

        var noPOetItemIndex = -1
        for (indexPOet in naatArray.indices) {
            // The count is the poet's total over all three tables, so every entry for one name
            // gets the same number. For example, 4 Naat rows and 2 Hamd rows give each of that
            // poet's entries a count of 6.
            val poetCount = getCountOfKalams(naatArray[indexPOet])
            naatArray[indexPOet].count = poetCount


            // This records the last index holding the unknown-poet name; an earlier copy of that
            // name is left in place.
            if (naatArray[indexPOet].poetsName == "نامعلوم")
                noPOetItemIndex = indexPOet
        }

        // Move the unknown poet entry to the end
        if (noPOetItemIndex >= 0) {
            // Moving the entry before the sort matters: sortedByDescending is stable, so among
            // entries with equal counts this one ends up last. For example, [unknown 3, X 3]
            // becomes [X 3, unknown 3] after the move, and the sort keeps that order.
            val noPoetITem = naatArray[noPOetItemIndex]
            naatArray.removeAt(noPOetItemIndex)
            naatArray.add(noPoetITem)
        }
        // sortedByDescending returns a new list; wrapping it in ArrayList makes it mutable again
        // for the removals below.
        naatArray = ArrayList(naatArray.sortedByDescending { it.count })

        // Remove duplicate entries of the same poet
        for (index in naatArray.indices) {

            // indices is fixed at the starting size, so after removals the index can pass the end,
            // and this check stops that. A removal shifts the next entry into the current index,
            // which the loop then steps past. For example, [A, A, B] loses index 0 and becomes [A,
            // B]; at index 1 B is unique, and index 2 is past the end.
            if (index < naatArray.size) {
                val duplicate =
                    naatArray.filter { it.poetsName == naatArray[index].poetsName }
                if (duplicate.count() > 1)
                    naatArray.removeAt(index)
            }
        }

        return naatArray
    }

    /**
     * Adds up COUNT(Poets_Name) for exact matches of the poet's name in each of the three tables.
     * A value that fails to parse is skipped, and any other exception returns the total reached so
     * far.
     */
    private fun getCountOfKalams(naat: HamdNaatModel): Int {

        var total = 0

        try {
            val strNaatCount =
                "SELECT COUNT(Poets_Name) AS 'PoetCount' FROM Naat WHERE is_deleted != '1' AND Poets_Name = ?"
            val cursorNaatCount = database?.rawQuery(
                strNaatCount, arrayOf(naat.poetsName)
            )
            if (cursorNaatCount != null) {
                // An aggregate without GROUP BY yields exactly one row, 0 when nothing matches, so
                // this loop adds once per table.
                while (cursorNaatCount.moveToNext()) {
                    try {
                        val count =
                            cursorNaatCount.getString(cursorNaatCount.getColumnIndex("PoetCount"))
                        total += count.toInt()
                    } catch (e: Exception) {

                    }
                }
                cursorNaatCount.close()
            }

            val strHamdCount =
                "SELECT COUNT(Poets_Name) AS 'PoetCount' FROM Hamd  WHERE is_deleted != '1' AND Poets_Name = ?"
            val cursorHamdCount = database?.rawQuery(
                strHamdCount, arrayOf(naat.poetsName)
            )
            if (cursorHamdCount != null) {
                while (cursorHamdCount.moveToNext()) {
                    try {
                        val count =
                            cursorHamdCount.getString(cursorHamdCount.getColumnIndex("PoetCount"))
                        total += count.toInt()
                    } catch (e: Exception) {

                    }
                }
                cursorHamdCount.close()
            }

            val strMnqbtCount =
                "SELECT COUNT(Poets_Name) AS 'PoetCount' FROM Manqabat  WHERE is_deleted != '1' AND Poets_Name = ?"

            val cursorMqbtCount = database?.rawQuery(
                strMnqbtCount, arrayOf(naat.poetsName)
            )
            if (cursorMqbtCount != null) {
                while (cursorMqbtCount.moveToNext()) {
                    try {
                        val count =
                            cursorMqbtCount.getString(cursorMqbtCount.getColumnIndex("PoetCount"))
                        total += count.toInt()
                    } catch (e: Exception) {

                    }
                }
                cursorMqbtCount.close()
            }

        } catch (e: Exception) {
        }
        return total
    }


    /**
     * Runs the getNaats search against all three tables and returns one list. Each non-empty group
     * starts with a heading row, and the groups are ordered Hamd, Naat, Manqabat.
     */
    private fun getHamdONaatOManqabatData(
        name: String,
        context: Context,
        wordSplitEnabled: Boolean
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()
        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            // Builds the same clause and args as getNaats, one set shared by all three queries.
            if (name.isNotEmpty()) {
                var queryTitle = "Title LIKE ?"
                var queryLines = " OR Lines LIKE ?"
                val titleArgs = arrayListOf("%$name%")
                var linesArgs = arrayListOf("%$name%")
                if (wordSplitEnabled) {
                    queryLines = ""
                    linesArgs = ArrayList()
                    val searchArrays = name.split(" ")
                    for (searchW in searchArrays) {
                        if (searchW.replace(" ", "").isEmpty())
                            continue
                        queryLines += " OR Lines LIKE ?"
                        linesArgs.add("%$searchW%")
                        queryTitle += " OR Title LIKE ?"
                        titleArgs.add("%$searchW%")
                    }
                }

                searchWordQuery = "AND ($queryTitle$queryLines)"
                searchArgs.addAll(titleArgs)
                searchArgs.addAll(linesArgs)
            }

            val hamdArray: ArrayList<HamdNaatModel> = ArrayList()
            val naatNewArray: ArrayList<HamdNaatModel> = ArrayList()
            val mnqbtArray: ArrayList<HamdNaatModel> = ArrayList()

            val strNaatSQL = "SELECT * FROM Naat WHERE is_deleted != '1' " + searchWordQuery
            val cursorNaat = database?.rawQuery(
                strNaatSQL, searchArgs.toTypedArray()
            )
            if (cursorNaat != null) {
                while (cursorNaat.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorNaat)
                    naatNewArray.add(naatItem)
                }
                cursorNaat.close()
            }

            val strHamdSQL = "SELECT * FROM Hamd WHERE is_deleted != '1' " + searchWordQuery
            val cursorHamad = database?.rawQuery(
                strHamdSQL, searchArgs.toTypedArray()
            )
            if (cursorHamad != null) {
                while (cursorHamad.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorHamad)
                    hamdArray.add(naatItem)
                }
                cursorHamad.close()
            }

            val strManqabatSQL = "SELECT * FROM Manqabat WHERE is_deleted != '1' " + searchWordQuery
            val cursorMnqbt = database?.rawQuery(
                strManqabatSQL, searchArgs.toTypedArray()
            )
            if (cursorMnqbt != null) {
                while (cursorMnqbt.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorMnqbt)
                    mnqbtArray.add(naatItem)
                }
                cursorMnqbt.close()
            }

            // Each non-empty group starts with a heading item
            if (hamdArray.isNotEmpty()) {
                // A heading is a blank model with isTitlesCategory set and a title from string
                // resources, placed at index 0 of its group. For example, 2 Hamd matches and 1
                // Naat match give [Hamd heading, h1, h2, Naat heading, n1], with no Manqabat
                // heading.
                val heading = HamdNaatModel()
                heading.isTitlesCategory = true
                heading.title = context.getString(R.string.hamd_kalam)
                hamdArray.add(0, heading)
            }
            if (naatNewArray.isNotEmpty()) {
                val heading = HamdNaatModel()
                heading.isTitlesCategory = true
                heading.title = context.getString(R.string.naat_kalam)
                naatNewArray.add(0, heading)
            }
            if (mnqbtArray.isNotEmpty()) {
                val heading = HamdNaatModel()
                heading.isTitlesCategory = true
                heading.title = context.getString(R.string.manqabat_kalam)
                mnqbtArray.add(0, heading)
            }

            naatArray.addAll(hamdArray)
            naatArray.addAll(naatNewArray)
            naatArray.addAll(mnqbtArray)
        } catch (e: Exception) {

        }

        return naatArray
    }


    /**
     * The three-table version of getNaatsByPoetName, matching Poets_Name or Lines in every table.
     */
    private fun getHamdONaatDataByPoetName(
        poetName: String,
        context: Context,
        addTypeHeading: Boolean
    ): ArrayList<HamdNaatModel> {

        val naatArray: ArrayList<HamdNaatModel> = ArrayList()
        try {

            var searchWordQuery = ""
            val searchArgs = ArrayList<String>()

            if (poetName.isNotEmpty()) {
                searchWordQuery =
                    "AND (Poets_Name LIKE ? OR Lines LIKE ?)"
                searchArgs.add("%$poetName%")
                searchArgs.add("%$poetName%")
            }

            val hamdArray: ArrayList<HamdNaatModel> = ArrayList()
            val naatNewArray: ArrayList<HamdNaatModel> = ArrayList()
            val mnqbtArray: ArrayList<HamdNaatModel> = ArrayList()

            val strNaatSQL = "SELECT * FROM Naat WHERE is_deleted != '1' " + searchWordQuery
            val cursorNaat = database?.rawQuery(
                strNaatSQL, searchArgs.toTypedArray()
            )
            if (cursorNaat != null) {
                while (cursorNaat.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorNaat)
                    naatNewArray.add(naatItem)
                }
                cursorNaat.close()
            }

            val strHamdSQL = "SELECT * FROM Hamd WHERE is_deleted != '1' " + searchWordQuery
            val cursorHamad = database?.rawQuery(
                strHamdSQL, searchArgs.toTypedArray()
            )
            if (cursorHamad != null) {
                while (cursorHamad.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorHamad)
                    hamdArray.add(naatItem)
                }
                cursorHamad.close()
            }

            val strManqabatSQL = "SELECT * FROM Manqabat WHERE is_deleted != '1' " + searchWordQuery
            val cursorMnqbt = database?.rawQuery(
                strManqabatSQL, searchArgs.toTypedArray()
            )
            if (cursorMnqbt != null) {
                while (cursorMnqbt.moveToNext()) {
                    val naatItem = HamdNaatModel(cursorMnqbt)
                    mnqbtArray.add(naatItem)
                }
                cursorMnqbt.close()
            }

            // Without headings the three groups are joined bare, so callers cannot tell where one
            // type ends and the next begins.
            if (addTypeHeading) {
                if (hamdArray.isNotEmpty()) {
                    val heading = HamdNaatModel()
                    heading.isTitlesCategory = true
                    heading.title = context.getString(R.string.hamd_kalam)
                    hamdArray.add(0, heading)
                }
                if (naatNewArray.isNotEmpty()) {
                    val heading = HamdNaatModel()
                    heading.isTitlesCategory = true
                    heading.title = context.getString(R.string.naat_kalam)
                    naatNewArray.add(0, heading)
                }
                if (mnqbtArray.isNotEmpty()) {
                    val heading = HamdNaatModel()
                    heading.isTitlesCategory = true
                    heading.title = context.getString(R.string.manqabat_kalam)
                    mnqbtArray.add(0, heading)
                }
            }

            naatArray.addAll(hamdArray)
            naatArray.addAll(naatNewArray)
            naatArray.addAll(mnqbtArray)
        } catch (e: Exception) {

        }

        return naatArray
    }


    /**
     * Writes the item's metadata columns to tableName; Lines and Spacing are not among them.
     * Whether the row exists is checked by SR_No across all three tables, not only tableName, and
     * only among non-deleted rows. If such a row is found, the row in tableName is updated;
     * otherwise a new row is inserted. If the insert or that update throws, one more update is
     * tried.
     */
    fun insertOrUpdateHamdoNaat(item: HamdNaatModel, tableName: String) {

        try {
            val contentValues = getHamadONaatPref(item)

            try {
                // An empty srNo makes this lookup return every non-deleted row, so the update
                // branch runs with SR_No = ''.
                val response = getHamdONaatBySrNo(item.srNo, "IS_HAMD_O_NAAT")
                if (response.isEmpty())
                    database?.insertOrThrow(tableName, null, contentValues)
                else
                    database?.update(
                        tableName,
                        contentValues,
                        "SR_No = ?",
                        arrayOf(item.srNo)
                    )
            } catch (e: Exception) {
                database?.update(
                    tableName,
                    contentValues,
                    "SR_No = ?",
                    arrayOf(item.srNo)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes the row with this SR_No from tableName, rather than setting the is_deleted flag that
     * the reads filter on.
     */
    fun deleteHamdoNaat(id: String, tableName: String) {
        try {
            database?.delete(tableName, "SR_No = ?", arrayOf(id))
        } catch (e: Exception) {

        }
    }

    fun updateHamdoNaat(item: HamdNaatModel, tableName: String) {

        val contentValues = getHamadONaatPref(item)

        try {
            database?.update(
                tableName,
                contentValues,
                "SR_No = ?",
                arrayOf(item.srNo)
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Maps the model to the columns shared by insert and update. Lines, Spacing and
     * app_data_updated_at are written in this file only by updateLines, so metadata writes leave
     * the verse text as it is.
     */
    private fun getHamadONaatPref(item: HamdNaatModel): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("SR_No", item.srNo)
        contentValues.put("Poets_Name", item.poetsName)
        contentValues.put("Title", item.title)
        contentValues.put("updated_at", item.updatedAt)
        contentValues.put("is_popular", item.isPopular)
        contentValues.put("is_deleted", item.isDeleted)
        contentValues.put("lang", item.lang)
        contentValues.put(
            "hamdONaatKhuwanListUpdatedAt",
            item.hamdONaatKhuwanListUpdatedAt
        )
        return contentValues
    }

    /**
     * Insert only. If insertOrThrow throws, for example on a constraint conflict, the exception is
     * dropped and any existing row is left unchanged.
     */
    fun insertOrIgnoreHamdoNaat(item: HamdNaatModel, tableName: String) {
        val contentValues = getHamadONaatPref(item)
        try {
            database?.insertOrThrow(tableName, null, contentValues)
        } catch (e: Exception) {

        }
    }

    /**
     * Writes verse text, spacing and app_data_updated_at to the row with this SR_No. The model
     * does not say which table holds it, so all three tables are updated and the ones without that
     * SR_No change zero rows. An exception in one update skips the ones after it.
     */
    fun updateLines(model: HamdNaatModel) {
        val cv = ContentValues()
        cv.put("Lines", model.lines)
        cv.put("Spacing", model.spacing)
        cv.put("app_data_updated_at", model.appDataUpdatedAt)

        try {
            database?.update(
                "Naat",
                cv, "SR_No = ?",
                arrayOf(model.srNo)
            )
            database?.update(
                "Hamd",
                cv, "SR_No = ?",
                arrayOf(model.srNo)
            )
            database?.update(
                "Manqabat",
                cv,
                "SR_No = ?",
                arrayOf(model.srNo)
            )
        } catch (e: Exception) {
            e.message
        }

    }

    /**
     * Uses the same three-table approach as updateLines, for the single
     * appDataHamdONaatKhuwanListUpdatedAt column.
     */
    fun updateHamdONaatKhuwanListUpdatedAt(model: HamdNaatModel) {

        val cv = ContentValues()
        cv.put("appDataHamdONaatKhuwanListUpdatedAt", model.appDataHamdONaatKhuwanListUpdatedAt)

        try {
            database?.update(
                "Naat",
                cv, "SR_No = ?",
                arrayOf(model.srNo)
            )
            database?.update(
                "Hamd",
                cv, "SR_No = ?",
                arrayOf(model.srNo)
            )
            database?.update(
                "Manqabat",
                cv, "SR_No = ?",
                arrayOf(model.srNo)
            )
        } catch (e: Exception) {
            e.message
        }

    }


    /**
     * Returns true as soon as the cursor yields one row, closing the cursor first. It returns
     * false when there are no rows, when the query throws, or when the database is not open.
     */
    fun isHamdONaatKhuwanExists(
        hamdNaatKhuwanModel: HamdoNaatKhuwanModel,
        hamdNaatModel: HamdNaatModel
    ): Boolean {
        val strHamdONaatKhwanGetSQL =
            "SELECT * from NaatKhuwan WHERE hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?"
        try {
            val cursor = database?.rawQuery(
                strHamdONaatKhwanGetSQL,
                arrayOf(hamdNaatModel.srNo, hamdNaatKhuwanModel.hamdONaatKhuwanID)
            )
            if (cursor != null) {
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
     * Links a reciter to a text through hamdONaatSrNo; the reciter's Name goes into the Poets_Name
     * column. SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
     * result is not read here.
     */
    fun insertHamdONaatKhuwan(
        hamdNaatKhuwanModel: HamdoNaatKhuwanModel,
        hamdNaatModel: HamdNaatModel
    ) {

        val cv = ContentValues()
        cv.put("hamdONaatKhuwanID", hamdNaatKhuwanModel.hamdONaatKhuwanID)
        cv.put("Poets_Name", hamdNaatKhuwanModel.Name)
        cv.put("updated_at", hamdNaatKhuwanModel.updated_at)
        cv.put("hamdONaatSrNo", hamdNaatModel.srNo)
        database?.insert("NaatKhuwan", null, cv)
    }

    /**
     * Returns every reciter linked to one text; each row is filled in by
     * HamdoNaatKhuwanModel.mapCursor.
     */
    fun getNaatKhuwans(hamdoNaatID: String): ArrayList<HamdoNaatKhuwanModel> {
        val naatKhwans = ArrayList<HamdoNaatKhuwanModel>()
        try {
            val strHamdONaatKhwanGetSQL =
                "SELECT * FROM NaatKhuwan WHERE hamdONaatSrNo = ?"
            val cursor = database?.rawQuery(
                strHamdONaatKhwanGetSQL, arrayOf(hamdoNaatID)
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val khuwanModelHamad = HamdoNaatKhuwanModel()
                    khuwanModelHamad.mapCursor(cursor)
                    naatKhwans.add(khuwanModelHamad)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return naatKhwans
    }

    /**
     * Same as the overload above, with an extra reciter ID filter, giving zero or more rows for
     * one text and reciter pair.
     */
    fun getNaatKhuwans(
        hamdoNaatID: String,
        naatKhuwanID: String
    ): ArrayList<HamdoNaatKhuwanModel> {
        val naatKhwans = ArrayList<HamdoNaatKhuwanModel>()
        try {
            val strHamdONaatKhwanGetSQL =
                "SELECT * FROM NaatKhuwan WHERE hamdONaatSrNo = ? " +
                        "AND hamdONaatKhuwanID = ?"
            val cursor = database?.rawQuery(
                strHamdONaatKhwanGetSQL, arrayOf(hamdoNaatID, naatKhuwanID)

            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val khuwanModelHamad = HamdoNaatKhuwanModel()
                    khuwanModelHamad.mapCursor(cursor)
                    naatKhwans.add(khuwanModelHamad)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return naatKhwans
    }


    /**
     * Each call adds a new audio row for a reciter and text pair; no existence check runs here.
     */
    fun insertHamdONaatKhuwanAudio(audioModel: AudioModel) {
        val cv = ContentValues()
        cv.put("audio_url", audioModel.audio_url)
        cv.put("hamdONaatKhuwanID", audioModel.hamdONaatKhuwanID)
        cv.put("hamdONaatSrNo", audioModel.hamdONaatSrNo)
        database?.insert("NaatKhuwanAudio", null, cv)
    }

    /**
     * Deletes a single audio row, matching its id column against autoID.
     */
    fun deleteHamdONaatKhuwanAudio(audioModel: AudioModel) {
        database?.delete("NaatKhuwanAudio", "id = ?", arrayOf(audioModel.autoID))
    }

    /**
     * Deletes every audio row for one reciter and text pair.
     */
    fun deleteHamdONaatKhuwanAudio(hamdONaatKhuwanID: String, hamdONaatSrNo: String) {
        database?.delete(
            "NaatKhuwanAudio",
            "hamdONaatKhuwanID = ? AND hamdONaatSrNo = ?", arrayOf(hamdONaatKhuwanID, hamdONaatSrNo)
        )
    }

    /**
     * Updates the name and timestamps of one reciter link, found by both the text's SR_No and the
     * reciter ID.
     */
    fun updateNaatKhuwans(model: HamdoNaatKhuwanModel, hamdoNaatID: String) {

        val cv = ContentValues()
        cv.put("Poets_Name", model.Name)
        cv.put("audio_data_updated_at", model.audioDataUpdatedAt)
        cv.put("updated_at", model.updated_at)

        try {
            database?.update(
                "NaatKhuwan",
                cv,
                "hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?",
                arrayOf(hamdoNaatID, model.hamdONaatKhuwanID)
            )
        } catch (e: Exception) {
            e.message
        }
    }


    /**
     * Passes the reciter ID and the text's SR_No to the string overload.
     */
    fun getHamdONaatKhuwanAudios(
        model: HamdoNaatKhuwanModel,
        hamdNaatModel: HamdNaatModel
    ): ArrayList<AudioModel> {
        return getHamdONaatKhuwanAudios(model.hamdONaatKhuwanID, hamdNaatModel.srNo)
    }

    /**
     * The args are ordered (hamdoNaatID, naatKhuwanID) to match the placeholders, the reverse of
     * the parameter order.
     */
    fun getHamdONaatKhuwanAudios(
        naatKhuwanID: String,
        hamdoNaatID: String
    ): ArrayList<AudioModel> {

        val audios = ArrayList<AudioModel>()
        try {
            val strHamdONaatKhwanGetSQL =
                "SELECT * FROM NaatKhuwanAudio WHERE hamdONaatSrNo = ? AND hamdONaatKhuwanID = ?"
            val cursor = database?.rawQuery(
                strHamdONaatKhwanGetSQL, arrayOf(hamdoNaatID, naatKhuwanID)
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val audioModel = AudioModel()
                    audioModel.mapCursor(cursor)
                    audios.add(audioModel)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }

        return audios
    }

    /**
     * Returns every audio row for one text, across all of its reciters.
     */
    fun getHamdONaatKhuwanAudios(hamdoNaatID: String): ArrayList<AudioModel> {

        val audios = ArrayList<AudioModel>()
        try {
            val strHamdONaatKhwanGetSQL =
                "SELECT * FROM NaatKhuwanAudio WHERE hamdONaatSrNo = ?"
            val cursor = database?.rawQuery(
                strHamdONaatKhwanGetSQL, arrayOf(hamdoNaatID)
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val audioModel = AudioModel()
                    audioModel.mapCursor(cursor)
                    audios.add(audioModel)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }

        return audios
    }

    /**
     * Method to insert channel List into Database
     */

    fun insertOrUpdateChannelList(item: ChannelItem) {
        // Tries an insert first; if insertOrThrow throws, the same values overwrite the row with
        // this id. A failure of that update is dropped.
        val contentValues = getChannelPref(item)
        try {
            database?.insertOrThrow("ChannelList", null, contentValues)
        } catch (e: Exception) {
            try {
                database?.update(
                    "ChannelList",
                    contentValues,
                    "id = ?",
                    arrayOf(item.id)
                )
            } catch (e1: Exception) {
            }
        }
    }

    /**
     * Changes only app_data_updated_at and leaves the rest of the channel row as it is.
     */
    fun updateChannelListAppDataUpdate(item: ChannelItem) {

        val cv = ContentValues()
        cv.put("app_data_updated_at", item.appDataUpdatedAt)

        try {
            database?.update(
                "ChannelList",
                cv,
                "id = ?",
                arrayOf(item.id)
            )
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The id column is part of these values, so an update through them rewrites the id with the
     * same value it is matched on.
     */
    private fun getChannelPref(item: ChannelItem): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("id", item.id)
        contentValues.put("name", item.name)
        contentValues.put("image_url", item.imageURL)
        contentValues.put("about", item.about)
        contentValues.put("youtube", item.youtube)
        contentValues.put("facebook", item.facebook)
        contentValues.put("twitter", item.twitter)
        contentValues.put("instagram", item.instagram)
        contentValues.put("count", item.count)
        contentValues.put("is_deleted", item.isDeleted)
        contentValues.put("updated_at", item.updatedAt)
        return contentValues
    }

    /**
     * A null or empty id returns every non-deleted channel; any other id returns the channel with
     * that id, if there is one.
     */
    fun getChannels(id: String?): ArrayList<ChannelItem> {
        val channels: ArrayList<ChannelItem> = ArrayList()
        try {
            // The optional " AND id = ?" and the args array use the same condition, so the
            // placeholder and argument counts stay equal: 0 and 0, or 1 and 1.
            val strSQL =
                "SELECT * FROM ChannelList WHERE is_deleted != '1' ${if (!id.isNullOrEmpty()) " AND id = ?" else ""}"
            val args: Array<String> = if (!id.isNullOrEmpty()) arrayOf(id) else arrayOf()
            val cursor = database?.rawQuery(
                strSQL, args
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val channel = ChannelItem(cursor)
                    channels.add(channel)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return channels
    }


    /**
     * Method to insert channel Audios into Database
     */

    fun insertOrUpdateChannelAudio(item: AudioItem) {
        // Same insert-then-update pattern as insertOrUpdateChannelList, for ChannelAudioList rows
        // matched by id.
        val contentValues = getChannelAudioPref(item)
        try {
            database?.insertOrThrow("ChannelAudioList", null, contentValues)
        } catch (e: Exception) {
            try {
                database?.update(
                    "ChannelAudioList",
                    contentValues,
                    "id = ?",
                    arrayOf(item.id)
                )
            } catch (e1: Exception) {
            }
        }
    }

    /**
     * This table uses camelCase columns such as isDeleted and channelID, unlike the is_deleted
     * column on ChannelList, and getChannelAudios filters on those names.
     */
    private fun getChannelAudioPref(item: AudioItem): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("name", item.name)
        contentValues.put("poetsName", item.poetsName)
        contentValues.put("title", item.title)

        contentValues.put("audioURL", item.audioURL)
        contentValues.put("channelID", item.channelID)
        contentValues.put("createdAT", item.createdAT)
        contentValues.put("id", item.id)
        contentValues.put("naatID", item.naatID)
        contentValues.put("naatKhawaID", item.naatKhawaID)
        contentValues.put("updatedAt", item.updatedAt)
        contentValues.put("verseID", item.verseID)

        contentValues.put("isDeleted", item.isDeleted)
        return contentValues
    }

    /**
     * Here the id selects a channel: it filters on channelID, not the audio's own id. The result
     * is every non-deleted audio of that channel, or of all channels when the id is null or empty.
     */
    fun getChannelAudios(id: String?): ArrayList<AudioItem> {
        val audios: ArrayList<AudioItem> = ArrayList()
        try {
            val strSQL =
                "SELECT * FROM ChannelAudioList WHERE isDeleted != '1'${if (!id.isNullOrEmpty()) " AND channelID = ?" else ""}"
            val args: Array<String> = if (!id.isNullOrEmpty()) arrayOf(id) else arrayOf()
            val cursor = database?.rawQuery(
                strSQL, args
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val audio = AudioItem(cursor)
                    audios.add(audio)
                }
                cursor.close()
            }
        } catch (e: Exception) {
            e.message
        }
        return audios
    }
}

/*
 * Holds the names the app's SQLite access code uses: the database file name and its schema
 * version, the table names, and one nested object per table listing its column names. Callers
 * build queries from these constants, so each string must match the schema stored in the database
 * file exactly. Renaming a constant is harmless, but changing its string value points queries at a
 * different column. getDatabasePath joins the directory suffix and the file name into a relative
 * path.
 */
package ae.selvalia.weather.database

object DBConfig {
    const val DATABASE_VERSION = 19
    const val DATABASE_NAME = "Naats.db"
    const val NAAT_TABLE_NAME = "naats"
    const val HAMD_O_NAAT_KHUWAN_TABLE_NAME = "NaatKhuwan"
    const val MANAQAB_AUTHOR_TABLE_NAME = "ManaqabAuthor"
    const val HAMD_O_NAAT_KHUWAN_AUDIO_TABLE_NAME = "NaatKhuwanAudio"
    const val DB_PATH_SUFFIX = "/databases/"
    const val CHANNEL_LIST_TABLE_NAME = "ChannelList"
    const val CHANNEL_AUDIO_TABLE_NAME = "ChannelAudioList"

    /**
     * Returns only the suffix plus the file name, "/databases/" + "Naats.db" =
     * "/databases/Naats.db", with no leading directory, so a caller has to prefix a base path to
     * get a full file location.
     */
    fun getDatabasePath(): String {
        return DB_PATH_SUFFIX + DATABASE_NAME
    }

            /**
             * Shares its column strings with HamdNaatTable for the common fields, except that the
             * key column here is "id" where HamdNaatTable uses "SR_No".
             */
            object NaatTable1stTime {
                const val id = "id"
                const val Poets_Name = "Poets_Name" // Shayir Name
                const val Book_name = "Book_name"
                const val Manaqab_name = "Manaqab_name"
                const val Type = "Type"
                const val Title = "Title"
                const val lang = "lang"
                const val Lines = "Lines"
                const val is_deleted = "is_deleted"
                const val is_popular = "is_popular"
                const val formatted_update = "formatted_update"
                const val formatted_create = "formatted_create"
            }

    object HamdoNaatKhuwanTable {
        const val id = "id"
        /**
         * The khuwan name is stored under "Poets_Name", the same column string HamdNaatTable uses
         * for the poet, so the constant name and the column name differ.
         */
        const val name = "Poets_Name"
        const val updatedAt = "updated_at"
        const val hamdONaatKhuwanID = "hamdONaatKhuwanID"
        const val hamdONaatSrNo = "hamdONaatSrNo"
        const val audioDataUpdatedAt = "audio_data_updated_at"
    }

    object HamdoNaatKhuwanAudioTable {
        /**
         * Named autoID but maps to the plain "id" column.
         */
        const val autoID = "id"
        const val hamdONaatKhuwanID = "hamdONaatKhuwanID"
        const val hamdONaatSrNo = "hamdONaatSrNo"
        const val audioURL = "audio_url"
    }

    object ManaqabAuthorTable {
        const val id = "id"
        const val name = "Name"
        const val position = "position"
        const val updatedAt ="updated_at"
        const val createdAt = "created_at"
        const  val extraField1 = "extraField1"
        const  val extraField2 = "extraField2"
        const  val extraField3 = "extraField3"
        const  val extraField4 = "extraField4"
    }

    object HamdNaatTable {
        const val srNo = "SR_No"
        const val title = "Title"
        const val isDeleted = "is_deleted"
        const val isPopular = "is_popular"
        const val poetsName = "Poets_Name" // Shayir Name
        const val manaqabName = "Manaqab_name"
        const val bookName = "Book_name"
        const val type = "Type"
        const val lang = "lang"
        const val lines = "Lines"
        const val spacing = "Spacing"
        const val updatedAt = "updated_at"
        /**
         * Besides the content columns, this table keeps per-row reading state: the bookmark time,
         * a seen count and the last seen time.
         */
        const val bookmarkTime = "BookmarkTime"
        const  val seenCount= "seenCount"
        const  val lastSeenTime= "lastSeenTime"
        const val appDataUpdatedAt = "app_data_updated_at"
        const val appDataHamdONaatKhuwanListUpdatedAt = "appDataHamdONaatKhuwanListUpdatedAt"
        const val hamdONaatKhuwanListUpdatedAt = "hamdONaatKhuwanListUpdatedAt"

        const  val extraField1 = "extraField1"
        const  val extraField2 = "extraField2"
        const  val extraField3 = "extraField3"
        const  val extraField4 = "extraField4"
    }

    // Channel List
    object ChannelListTable {
        const val id = "id"
        const val name = "name"
        const val isDeleted = "is_deleted"
        const val facebook = "facebook"
        const val instagram = "instagram"
        const val twitter = "twitter"
        const val youtube = "youtube"
        const val about = "about"
        const val imageURL = "image_url"
        const val count = "count"
        const val updateAt = "updated_at"
        const val appDataUpdatedAt = "app_data_updated_at"
    }

    // Channel Audio Table
    object ChannelAudioTable {
        /**
         * Column strings here are camelCase ("isDeleted", "updatedAt"), unlike the snake_case
         * "is_deleted" and "updated_at" in ChannelListTable, so the two tables cannot share column
         * constants.
         */
        const val id = "id"
        const val naatID: String = "naatID"
        const val naatKhawaID: String = "naatKhawaID"
        const val channelID: String = "channelID"
        const val title: String = "title"
        const val verseID: String = "verseID"
        const val name: String = "name"
        const val poetsName: String = "poetsName"
        const val createdAT: String = "createdAT"
        const val audioURL: String = "audioURL"
        const val isDeleted: String = "isDeleted"
        const val updatedAt: String = "updatedAt"
    }
}

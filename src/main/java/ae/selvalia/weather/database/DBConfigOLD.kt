/*
 * Holds a second set of database names: the file "data.sqlite" at version 12, with separate Naat,
 * Manqabat and Hamd tables alongside the NaatKhuwan and channel tables. Its nested objects have
 * the same names as those in DBConfig, so code must qualify them with the outer object to get this
 * schema.
 */
package ae.selvalia.weather.database

object DBConfigOLD {
    const val DATABASE_VERSION = 12
    const val DATABASE_NAME = "data.sqlite"
    const val NAAT_TABLE_NAME = "Naat"
    const val MANQABAT_TABLE_NAME = "Manqabat"
    const val HAMD_TABLE_NAME = "Hamd"
    const val HAMD_O_NAAT_KHUWAN_TABLE_NAME = "NaatKhuwan"
    const val HAMD_O_NAAT_KHUWAN_AUDIO_TABLE_NAME = "NaatKhuwanAudio"
    const val DB_PATH_SUFFIX = "/databases/"
    const val CHANNEL_LIST_TABLE_NAME = "ChannelList"
    const val CHANNEL_AUDIO_TABLE_NAME = "ChannelAudioList"

    /**
     * Gives "/databases/" + "data.sqlite" = "/databases/data.sqlite"; like the DBConfig version,
     * it carries no base directory.
     */
    fun getDatabasePath(): String {
        return DB_PATH_SUFFIX + DATABASE_NAME
    }

    object HamdoNaatKhuwanTable {
        const val id = "id"
        const val name = "Poets_Name"
        const val updatedAt = "updated_at"
        const val hamdONaatKhuwanID = "hamdONaatKhuwanID"
        const val hamdONaatSrNo = "hamdONaatSrNo"
        const val audioDataUpdatedAt = "audio_data_updated_at"
    }

    object HamdoNaatKhuwanAudioTable {
        const val autoID = "id"
        const val hamdONaatKhuwanID = "hamdONaatKhuwanID"
        const val hamdONaatSrNo = "hamdONaatSrNo"
        const val audioURL = "audio_url"
    }

    /**
     * Column strings match DBConfig.HamdNaatTable where both have a field, but the constant names
     * differ in case (SR_No against srNo). This set has no book, manaqab, type, bookmark or
     * seen-count columns.
     */
    object HamdNaatTable {
        const val SR_No = "SR_No"
        const val Title = "Title"
        const val isDeleted = "is_deleted"
        const val isPopular = "is_popular"
        const val Poets_Name = "Poets_Name" // Shayir Name
        const val lang = "lang"
        const val Lines = "Lines"
        const val Spacing = "Spacing"
        const val updatedAt = "updated_at"
        const val appDataUpdatedAt = "app_data_updated_at"
        const val appDataHamdONaatKhuwanListUpdatedAt = "appDataHamdONaatKhuwanListUpdatedAt"
        const val hamdONaatKhuwanListUpdatedAt = "hamdONaatKhuwanListUpdatedAt"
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
         * Identical to DBConfig.ChannelAudioTable, camelCase column strings included.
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

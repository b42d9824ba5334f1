/*
 * Room type converters that store TagType as its constant name and string or integer lists as Gson
 * JSON text, e.g. listOf(1, 2) becomes "[1,2]" and reads back as the same list.
 */
package com.welrovan.smart.android.beta.dytheme.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DyConverters {

    @TypeConverter
    fun toName(value: String): TagType {
        // valueOf throws IllegalArgumentException for any text that is not an exact constant name,
        // such as a renamed one.
        return TagType.valueOf(value)
    }

    @TypeConverter
    fun fromName(value: TagType): String {
        return value.name
    }

    @TypeConverter
    fun restoreList(listOfString: String?): List<String> {
        return Gson().fromJson(listOfString, object : TypeToken<List<String?>?>() {}.type)
    }

    @TypeConverter
    fun saveList(listOfString: List<String?>): String? {
        return Gson().toJson(listOfString)
    }

    @TypeConverter
    fun restoreIntList(listOfString: String?): List<Int> {
        return Gson().fromJson(listOfString, object : TypeToken<List<Int?>?>() {}.type)
    }

    @TypeConverter
    fun saveIntList(listOfString: List<Int?>): String? {
        return Gson().toJson(listOfString)
    }


}

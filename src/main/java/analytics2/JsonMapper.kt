/*
 * Converts event params to and from a JSON object string for Room.
 */
package analytics2

import androidx.room.TypeConverter
import org.json.JSONObject

class JsonMapper {

    @TypeConverter
    fun toJson(data:Map<String,Any>):String {
        return JSONObject(data).toString()
    }

    @TypeConverter
    fun fromJson(data:String): Map<String, Any> {
        val json = JSONObject(data)
        // Values come back as JSONObject parsed them, so a nested map returns as a JSONObject, not
        // a Map.
        return json.keys().asSequence().associateWith { json[it] }
    }
}

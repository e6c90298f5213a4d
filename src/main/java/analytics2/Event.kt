/*
 * Room entity for one cached analytics event in table event, with params stored as a JSON string
 * through JsonMapper and requestId filled in later by uploadEvents.
 */
package analytics2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "event")
@TypeConverters(JsonMapper::class)
data class Event(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val eventId: Int = 0,
    val name: String,
    val params: Map<String, Any>,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; Room still maps it
     * to column request_id.
     */
    @ColumnInfo(name = "request_id")
    var requestId: String? = null

    override fun toString(): String = "Event(id=$eventId, name=$name, params=$params, timestamp=$timestamp)"
}

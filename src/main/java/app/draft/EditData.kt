/*
 * Converts mix clips to and from text: encodeEditData joins each clip's toString output behind a
 * six-digit length header, and parseEditItem turns one comma-separated line back into a MixClip.
 * When the line is in the short form it falls back to caller-supplied defaults for name, track
 * index and layer. A malformed line yields null rather than an exception.
 */
package app.draft

import com.solvavan.supersound.view.mix.MixClip

fun parseEditItem(line: String, defaultName: String, defaultTrackIndex: Int, defaultLayer: Int): MixClip? {
    return parseEditItemFields(line, defaultName, defaultTrackIndex, defaultLayer)
}

// Each item is written as its text length in six digits followed by the text itself.
fun encodeEditData(editData: List<MixClip>): String {
    // Empty input gives an empty string; a clip whose text is 42 characters long is written as
    // 000042 followed by that text, and a text of a million characters or more gets a header wider
    // than six digits.
    var result = ""
    for (item in editData) {
        val text = item.toString()
        val header = String.format("%06d", text.length)
        result += header + text
    }
    return result
}

// Comma separated fields; the name, track index and layer before the path are optional.
private fun parseEditItemFields(line: String, defaultName: String, defaultTrackIndex: Int, defaultLayer: Int): MixClip? {
    // Fields come in this order: track index, start, trim start, duration, in point, mix-origin
    // flag, volume, fade in, fade out; each must be followed by a comma or null is returned.
    try {
        val comma1 = line.indexOf(",", 0)
        if (comma1 == -1) {
            return null
        }
        val trackIndex: Int = line.substring(0, comma1).toInt()
        
        var start = comma1 + 1
        var comma2 = line.indexOf(",", start)
        if (comma2 == -1) {
            return null
        }
        val startMs: Int = line.substring(start, comma2).toInt()
        
        start = comma2 + 1
        var comma3 = line.indexOf(",", start)
        if (comma3 == -1) {
            return null
        }
        val trimStart: Int = line.substring(start, comma3).toInt()
        
        start = comma3 + 1
        var comma4 = line.indexOf(",", start)
        if (comma4 == -1) {
            return null
        }
        val durationMs: Int = line.substring(start, comma4).toInt()
        
        start = comma4 + 1
        var comma5 = line.indexOf(",", start)
        if (comma5 == -1) {
            return null
        }
        val inPoint: Int = line.substring(start, comma5).toInt()
        
        start = comma5 + 1
        var comma6 = line.indexOf(",", start)
        if (comma6 == -1) {
            return null
        }
        // toBoolean gives true only for the text true in any letter case; any other text becomes
        // false instead of failing.
        val mixOrigin: Boolean = line.substring(start, comma6).toBoolean()
        
        start = comma6 + 1
        var comma7 = line.indexOf(",", start)
        if (comma7 == -1) {
            return null
        }
        val volume: Float = line.substring(start, comma7).toFloat()
        
        start = comma7 + 1
        var comma8 = line.indexOf(",", start)
        if (comma8 == -1) {
            return null
        }
        val fadeIn: Float = line.substring(start, comma8).toFloat()
        
        start = comma8 + 1
        var comma9 = line.indexOf(",", start)
        if (comma9 == -1) {
            return null
        }
        val fadeOut: Float = line.substring(start, comma9).toFloat()
        
        start = comma9 + 1
        // With no comma after the ninth field the line is in the short form, where everything
        // after that field is the path.
        var comma10 = line.indexOf(",", start)
        
        var path: String
        var name: String
        if (comma10 == -1) {
            // For 2,0,0,500,0,true,1.0,0.0,0.0,a.wav the path is a.wav; a path containing a comma
            // would be read as the long form instead.
            comma10 = comma9 + 1
            path = line.substring(comma10)
            name = defaultName
            
            // The first field reaches the constructor, but trackIndex is then replaced by
            // defaultTrackIndex.
            return MixClip(path, volume, fadeIn, fadeOut, startMs, trimStart, durationMs, inPoint, trackIndex, mixOrigin).apply {
                this.name = name
                this.trackIndex = defaultTrackIndex
                this.layer = defaultLayer
            }
        } else {
            start = comma9 + 1
            name = line.substring(start, comma10)
            
            start = comma10 + 1
            val comma11 = line.indexOf(",", start)
            if (comma11 == -1) {
                return null
            }
            val trackIndex2: Int = line.substring(start, comma11).toInt()
            
            start = comma11 + 1
            val comma12 = line.indexOf(",", start)
            if (comma12 == -1) {
                return null
            }
            val layer: Int = line.substring(start, comma12).toInt()
            
            start = comma12 + 1
            // In the long form the path is taken last, so it may itself contain commas.
            path = line.substring(start)
            
            return MixClip(path, volume, fadeIn, fadeOut, startMs, trimStart, durationMs, inPoint, trackIndex, mixOrigin).apply {
                this.name = name
                this.trackIndex = trackIndex2
                this.layer = layer
            }
        }
    } catch (e: Throwable) {
        // Number format errors and any other throwable raised while parsing end here as null.
        return null
    }
}

/*
 * Holds one saved draft and keeps its encoded data string and its decoded MixClip list in step.
 * The constructor splits data into length-prefixed entries and parses each one into a clip.
 * updateEditData goes the other way: it replaces the clips and re-encodes data. Both paths set
 * duration to the largest mixStart + inPoint among the clips.
 */
package app.draft

import com.solvavan.supersound.view.mix.MixClip

class DraftItem(
    val draftId: Long, val type: Int,
    var name: String,
    val suffix: String,
    data: String,
    var modifiedTime: Long,
) {

    /**
     * Only updateEditData can change this, and it re-encodes the value from the clips it was
     * given.
     */
    var data: String = data
        private set

    var duration: Int = 0

    /**
     * A value of -1 means the draft is not selected; otherwise it is the draft's position in the
     * selection order.
     */
    var index: Int = -1

    var editData: MutableList<MixClip> = arrayListOf()
        private set

    init {
        // data holds entries, each a 6-digit length followed by the entry itself
        if (data.isNotEmpty()) {
            var start = 0
            var end: Int
            var length: Int
            var dataItem: String
            var valid = true
            // Any exception ends the loop, and that is how it stops at the end of data. With
            // "000003abc", the first pass reads length 3 and entry "abc" and leaves start at 9;
            // the next substring(9, 15) throws.
            while (valid) {
                try {
                    end = start + 6
                    length = data.substring(start, end).toInt()
                    start = end + length
                    dataItem = data.substring(end, start)
                    val clip = parseEditItem(dataItem, suffix, 320000, 44100)
                    if (clip != null) {
                        editData.add(clip)
                        end = clip.mixStart + clip.inPoint
                        if (end > duration) {
                            duration = end
                        }
                    }
                } catch (e: Throwable) {
                    valid = false
                }
            }
        }
    }

    fun updateEditData(list: List<MixClip>) {
        editData = arrayListOf()
        editData.addAll(list)
        modifiedTime = System.currentTimeMillis()
        duration = 0
        for (item in editData) {
            val end = item.mixStart + item.inPoint
            if (end > duration) {
                duration = end
            }
        }
        data = encodeEditData(editData)
    }

}

/*
 * Acts as a single shared cache of drafts, backed by DraftDatabase. Every DAO write runs on an IO
 * coroutine and then calls loadDrafts, which reloads the whole list into drafts and posts it to
 * draftsLive. A modifiedTime of -1 marks a draft that is not stored yet; saveDraft uses it to
 * choose between insert and delete. Selection is kept in selectedDrafts and mirrored in each
 * DraftItem.index. saveStateLive is true while the stored last-viewed time is still 0.
 */
package app.draft

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.media.FileUtils
import app.media.PreferenceStore
import com.solvavan.supersound.SplitActivity
import com.solvavan.supersound.TrackEditActivity
import com.solvavan.supersound.view.mix.MixClip
import com.solvavan.supersound.view.mix.draft.DraftDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class DraftManager private constructor(context: Context) {

    private val draftDao = DraftDatabase.getInstance(context).draftDao()
    private val drafts = mutableListOf<DraftItem>()
    private val draftsLive = MutableLiveData<List<DraftItem>>()
    private val saveStateLive = MutableLiveData<Boolean>()
    private val selectedDrafts = mutableListOf<DraftItem>()
    /**
     * Makes setup start the initial load at most once.
     */
    private val setupDone = AtomicBoolean(false)

    init {
        setup()
    }

    /**
     * After the row update and reload, this deletes every file in the draft's directory whose path
     * is not used by any clip. listFiles gives null when the directory is missing, which is why
     * orphans is null-checked.
     */
    private fun updateDraftItem(draft: DraftItem) {
        GlobalScope.launch(Dispatchers.IO) {
            draftDao.update(draft)
            loadDrafts()
            val orphans = FileUtils.getDraftDir(draft.draftId)
                .listFiles {
                    draft.isOrphanFile(it)
                }
            orphans?.forEach {
                FileUtils.delete(it)
            }
        }
    }

    private fun DraftItem.isOrphanFile(file: File): Boolean {
        // This is an exact string match against each clip's path, so a file counts as referenced
        // only if its absolute path is stored verbatim.
        return editData.firstOrNull { it.path == file.absolutePath } == null
    }

    private fun deleteDraftItem(draft: DraftItem) {
        GlobalScope.launch(Dispatchers.IO) {
            draftDao.delete(draft)
            loadDrafts()
            FileUtils.delete(FileUtils.getDraftDir(draft.draftId))
        }
    }

    private fun insertDraftItem(draft: DraftItem) {
        GlobalScope.launch(Dispatchers.IO) {
            draftDao.insert(draft)
            loadDrafts()
        }
    }

    /**
     * This is a blocking DAO call, so callers run it on Dispatchers.IO. It replaces the cache
     * under the drafts lock and posts the fetched list to observers.
     */
    private fun loadDrafts() {
        val data = draftDao.getAll()
        synchronized(drafts) {
            drafts.clear()
            drafts.addAll(data)
        }
        draftsLive.postValue(data)
    }

    private fun setup() {
        if (!setupDone.get()) {
            setupDone.set(true)
            GlobalScope.launch(Dispatchers.IO) {
                // "k_r_l_m" holds the time the draft list was last viewed
                saveStateLive.postValue(
                    PreferenceStore.getInstance().getLong(
                        "k_r_l_m", 0L
                    ) == 0L
                )
                loadDrafts()
            }
        }
    }

    /**
     * Removing a draft renumbers the rest, so indices stay 0..n-1. For example, with A=0, B=1,
     * C=2, toggling B leaves A=0, C=1.
     */
    private fun toggleSelected(draft: DraftItem) {
        if (draft.index == -1) {
            draft.index = selectedDrafts.size
            selectedDrafts.add(draft)
        } else {
            draft.index = -1
            selectedDrafts.remove(draft)
            for (i in 0 until selectedDrafts.size) {
                selectedDrafts[i].index = i
            }
        }
    }

    /**
     * The flag is cleared at once for observers, and the current time is stored so the next setup
     * posts false.
     */
    fun viewDraftList() {
        saveStateLive.postValue(false)
        GlobalScope.launch(Dispatchers.IO) {
            PreferenceStore.getInstance().setLong(
                "k_r_l_m",
                System.currentTimeMillis()
            )
        }
    }

    fun delete(index: Int) {
        val draft = getDraftAt(index) ?: return
        deleteDraftItem(draft)
    }

    /**
     * Empty editData on a stored draft marks it -1 and deletes it. An unsaved draft is returned
     * unchanged. A new draft takes its name from the first clip's file name without extension. It
     * goes to the front of the cache so it is visible before the insert finishes.
     */
    fun saveDraft(draft: DraftItem?, editData: List<MixClip>?): DraftItem? {
        if (draft == null) return null
        val isNew: Boolean
        if (editData.isNullOrEmpty()) {
            if (draft.modifiedTime != -1L) {
                draft.modifiedTime = -1L
                deleteDraftItem(draft)
            }
            return draft
        }
        if (draft.modifiedTime == -1L) {
            isNew = true
            draft.name = FileUtils.getFileNameWithoutExt(editData[0].path)
            draft.updateEditData(editData)
            synchronized(drafts) {
                drafts.add(0, draft)
            }
            draftsLive.postValue(drafts)
        } else {
            isNew = false
            draft.updateEditData(editData)
        }
        // The outer coroutine only starts insertDraftItem or updateDraftItem, and each of those
        // launches its own IO coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            if (isNew) {
                insertDraftItem(draft)
            } else {
                updateDraftItem(draft)
            }
        }
        return draft
    }

    /**
     * Resets every selected draft's index to -1 so the list shows no selection.
     */
    fun clearSelection() {
        selectedDrafts.forEach {
            it.index = -1
        }
        selectedDrafts.clear()
        draftsLive.postValue(drafts)
    }

    /**
     * The copy uses the current time both as its draftId and as its modifiedTime. Passing
     * draft.data makes the constructor re-parse the clips.
     */
    fun copy(index: Int) {
        val draft = getDraftAt(index) ?: return
        val now = System.currentTimeMillis()
        val copy = DraftItem(
            now, draft.type,
            draft.name + "_copy",
            draft.suffix, draft.data, now
        )
        GlobalScope.launch(Dispatchers.IO) {
            insertDraftItem(copy)
        }
    }

    fun deleteSelectedDrafts() {
        // The selection is snapshotted before it is cleared, so the background loop works on a
        // fixed list, and the list is reloaded once after all deletions.
        val toDelete = selectedDrafts.toList()
        selectedDrafts.clear()
        GlobalScope.launch(Dispatchers.IO) {
            toDelete.forEach {
                draftDao.delete(it)
                FileUtils.delete(FileUtils.getDraftDir(it.draftId))
            }
            loadDrafts()
        }
    }

    fun rename(newName: String, draftItem: DraftItem) {
        GlobalScope.launch(Dispatchers.IO) {
            draftItem.name = newName
            updateDraftItem(draftItem)
        }
    }

    fun toggleSelection(index: Int) {
        val draft = getDraftAt(index) ?: return
        toggleSelected(draft)
        draftsLive.postValue(drafts)
    }

    /**
     * Only types 18 and 17 open a screen, both with the draft id and request code 10168; other
     * types do nothing.
     */
    fun openDraft(activity: Activity, index: Int) {
        val draft = getDraftAt(index) ?: return
        // 18 opens a split draft, 17 a track edit draft
        when (draft.type) {
            18 -> {
                activity.startActivityForResult(
                    Intent(activity, SplitActivity::class.java).apply {
                        putExtra("id", draft.draftId)
                    },
                    10168
                )
            }
            17 -> {
                activity.startActivityForResult(
                    Intent(activity, TrackEditActivity::class.java).apply {
                        putExtra("id", draft.draftId)
                    },
                    10168
                )
            }
        }
    }

    /**
     * This looks up the "id" extra in the cache. When the extra is missing or no draft matches, it
     * returns a new draft with modifiedTime -1, which saveDraft later treats as new.
     */
    fun getDraftFromIntent(data: Intent?, type: Int): DraftItem {
        var draft: DraftItem? = null
        data?.let {
            val id = it.getLongExtra("id", -1L)
            if (id != -1L) {
                synchronized(drafts) {
                    draft = drafts.firstOrNull { it.draftId == id }
                }
            }
        }
        return draft ?: DraftItem(System.currentTimeMillis(), type, "", "", "", -1L)
    }

    /**
     * Out-of-range indices return null, so delete, copy, toggleSelection and openDraft do nothing
     * for them.
     */
    fun getDraftAt(index: Int): DraftItem? {
        return if (index >= 0 && index < drafts.size) {
            drafts[index]
        } else null
    }

    /**
     * This returns the cache list itself, which loadDrafts and saveDraft change in place.
     */
    fun getDraftList(): List<DraftItem> = drafts

    fun getDrafts(): LiveData<List<DraftItem>> = draftsLive

    fun getSaveState(): LiveData<Boolean> = saveStateLive

    fun getSelectedCount() = selectedDrafts.size

    companion object {

        private var instance: DraftManager? = null

        /**
         * Creation is double-checked under the class lock. The context is used only on the first
         * call, which builds the instance.
         */
        fun getInstance(context: Context): DraftManager {
            return instance ?: synchronized(DraftManager::class.java) {
                instance ?: DraftManager(context).also { instance = it }
            }
        }

    }

}

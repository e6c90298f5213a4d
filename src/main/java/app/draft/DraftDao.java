package app.draft;

import java.util.List;

/**
 * Room DAO of the `draft` table: one row per DraftItem, keyed by its draft id.
 */
public interface DraftDao {

    void insert(DraftItem draft);

    void update(DraftItem draft);

    void delete(DraftItem draft);

    /** Every stored draft, the most recently modified first. */
    List<DraftItem> getAll();
}

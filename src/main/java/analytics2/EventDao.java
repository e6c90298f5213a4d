/*
 * Abstract data-access contract for storing, changing, removing and listing Event records.
 */
package analytics2;

import java.util.List;

public abstract class EventDao {
  public abstract void insert(Event... events);

  public abstract void update(Event... events);

  public abstract void delete(Event... events);

  public abstract List<Event> getAll();
}

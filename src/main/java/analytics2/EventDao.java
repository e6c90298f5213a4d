package analytics2;

import java.util.List;

/**
 * Every method takes any number of events, including none.
 */
public abstract class EventDao {
  public abstract void insert(Event... reports);

  public abstract void update(Event... reports);

  public abstract void delete(Event... reports);

  public abstract List<Event> getAll();
}

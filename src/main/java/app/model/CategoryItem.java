package app.model;

/**
 * A feedback category: its id (position in the category array, from 1) and its name.
 */
public class CategoryItem {
    public int id;
    public String name;
}

/*
 * Builds the list of feedback categories from a string-array resource, giving each entry an id one
 * above its array index. It also maps category ids back to names, falling back to the app's own
 * name.
 */
package app.feedback;

import android.content.Context;

import com.welnedor.feedbacklib.R;

import java.util.ArrayList;

import app.model.CategoryItem;
import app.download.ResourceUtil;

public class FeedbackCategories {
    private ArrayList<CategoryItem> categories;
    private String appName;

    public FeedbackCategories(Context context) {
        String[] names = context.getResources().getStringArray(R.array.feedback_category);

        categories = new ArrayList<>(names.length);

        for (int i = 0; i < names.length; i++) {
            CategoryItem item = new CategoryItem();
            // Ids start at 1, so an array of three names yields ids 1, 2 and 3.
            item.id = i + 1;
            item.name = names[i];

            categories.add(item);
        }

        int appResId = ResourceUtil.getResourceId(context, "string", "app_name");

        // A resource id of 0 means app_name was not found, so the fallback name is empty.
        if (appResId==0) {
            appName = "";
        } else {
            appName = context.getString(appResId);
        }
    }

    public ArrayList<CategoryItem> getCategories() {
        return categories;
    }

    public String getCategoryName(int categoryId) {
        for (CategoryItem item : categories) {
            if (categoryId==item.id) {
                return item.name;
            }
        }

        // Any id not in the list, such as 0 or 4 when there are three categories, gets the app
        // name.
        return appName;
    }
}

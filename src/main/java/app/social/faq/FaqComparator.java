/*
 * Orders FAQ entries by their category's sort order first, then by their own sort order within a
 * category.
 */
package app.social.faq;

import com.bridania.master.model.Faq;
import com.bridania.master.social.faq.FaqQuestionsFragment;

import java.util.Comparator;

public class FaqComparator implements Comparator {
    public FaqComparator(FaqQuestionsFragment fragment) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Faq question1 = (Faq) o1;
        Faq question2 = (Faq) o2;
        int categoryOrder = question1.getCategorySortOrder() - question2.getCategorySortOrder();
        // Example: category orders 2 and 5 give -3, so the first entry sorts earlier. When
        // categories tie, the sort-order difference is cast to int.
        return categoryOrder == 0 ? (int) (question1.getSortOrder() - question2.getSortOrder()) : categoryOrder;
    }
}

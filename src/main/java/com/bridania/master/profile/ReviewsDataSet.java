/*
 * DataSet holding the review list that ReviewsAdapter reads; reviewList stays null until assigned.
 */
package com.bridania.master.profile;

import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

public class ReviewsDataSet implements DataSet {
        public List<ReviewModel> reviewList;
}

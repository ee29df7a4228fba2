/*
 * Holds the stages that StageAdapter counts, looks up and binds into rows.
 */
package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

public class StageDataSet implements DataSet {

    public List<Stage> stageList;

}

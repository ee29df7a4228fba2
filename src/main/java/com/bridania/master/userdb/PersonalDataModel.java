/*
 * Base type giving user-data models an id and a table-creation interface.
 */
package com.bridania.master.userdb;

public abstract class PersonalDataModel {

    public interface SqlCreator {
        public String getSqlCreateString();
    }

    public abstract long getId();

}

/*
 * A loadable source; loadData's start, success and failure go to the listeners that were added.
 */
package com.ak.android.base.model;

public interface Model
{
    void addListener(ModelListener listener);

    void removeListener(ModelListener listener);

    boolean isDataLoaded();

    boolean isLoadingData();

    void loadData();
}

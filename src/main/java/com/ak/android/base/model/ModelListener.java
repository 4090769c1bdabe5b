package com.ak.android.base.model;

/**
 * Told of each Model's load. A failure carries an error code, a message and a throwable.
 */
public interface ModelListener
{
    void onModelStartLoad(Model model);

    void onModelSuccessLoad(Model model);

    void onModelFailedLoad(Model model, int errorCode, String errorMsg, Throwable ex);
}

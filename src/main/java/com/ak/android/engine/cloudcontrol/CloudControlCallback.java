/*
 * Receives the cloud-control HTTP result and updates the owning CloudControl. On success it parses
 * the body and marks requestState 2. On failure or error it marks requestState 3, dispatches a
 * tag-0 event and reports the cause.
 */
package com.ak.android.engine.cloudcontrol;

import com.ak.android.base.http.HttpCallback;
import com.ak.android.base.http.HttpTask;
import com.ak.android.base.observer.Event;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.log.EventReporter;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

final class CloudControlCallback implements HttpCallback {

  final CloudControl owner;

  CloudControlCallback(CloudControl owner) {
    this.owner = owner;
  }

  @Override
  public final void onStart() {
  }

  @Override
  public final void onFailure(int statusCode) {
    owner.requestState = 3;
    owner.setChanged();
    owner.dispatch(new Event(null, 0), true);
    // A status of 404, for example, is reported as 11404.
    EventReporter.reportException(11000 + statusCode,
      "CloudControl request failed:" + "HTTP Statue Code is " + statusCode, null);
  }

  @Override
  public final void onSuccess(int statusCode, byte[] responseData) {

    String response;
    // A non-200 status or an empty body returns without changing requestState, which stays 1, and
    // without notifying observers.
    if ((statusCode != 200) || (responseData == null) || (responseData.length <= 0)) {
      return;
    }
    try {
      response = new String(responseData, 0, responseData.length, "UTF-8");
      Logger.logTrace("成功获取云控数据:" + response);
      owner.parseResponse(response);

      // Reached only if parsing threw nothing; after either exception requestState stays 1.
      owner.requestState = 2;

    } catch (UnsupportedEncodingException e) {
      CloudControl.reportFailureCode(3,
          "UnsupportedEncodingException:" + "CloudControl response is not a valid UTF-8 String", e);
    } catch (JSONException e) {
      CloudControl.reportFailureCode(4,
          "JSONException:" + "CloudControl response is not in valid JSON format", e);
    }
  }

  @Override
  public final void onError(HttpTask task, Exception exception, String message) {
    owner.requestState = 3;
    owner.setChanged();
    owner.dispatch(new Event(null, 0), true);
    EventReporter.reportException(11002, message, exception);
  }
}

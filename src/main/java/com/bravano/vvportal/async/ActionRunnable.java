/*
 * Background job that parses a category payload and then broadcasts discovery success; on any
 * exception it logs the error and broadcasts discovery failure with error code 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

final class ActionRunnable implements Runnable {
  final String payload;

  ActionRunnable(String payload) {
    this.payload = payload;
  }

  public void run() {
    try {
      ApiResponseParser.parseCategories(payload);
      DiscoveryLoader.broadcastDiscoverySuccess(30);
    } catch (Exception e) {
      ErrorLogger.log(e);
      DiscoveryLoader.broadcastDiscoveryFail(0, 30);
    }
  }
}

/*
 * Runnable that carries a core version, its download URL and its md5 from CloudControl and, when
 * run on whatever thread executes it, hands all three to the shared CoreUpdateDownloader to start
 * the download.
 */
package com.ak.android.engine.cloudcontrol;

import com.ak.android.engine.download.CoreUpdateDownloader;

final class CoreDownloadTask implements Runnable {

  final CloudControl owner;

  final int version;

  final String sdkUrl;

  final String md5;

  CoreDownloadTask(CloudControl owner, int version, String sdkUrl, String md5) {
    this.owner = owner;
    this.version = version;
    this.sdkUrl = sdkUrl;
    this.md5 = md5;
  }


  @Override
  public final void run() {
    CoreUpdateDownloader.getInstance().startCoreDownload(version, sdkUrl, md5);
  }
}

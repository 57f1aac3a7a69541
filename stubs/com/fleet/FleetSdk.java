// Stand-in for the outside fleet SDK: it contacts no server and only keeps the state the backend drives.
package com.fleet;

public class FleetSdk {

  private final String apiKey;
  private final String deviceName;
  private final boolean showLogs;
  private boolean initialized;
  private boolean started;

  public FleetSdk(String apiKey, String deviceName, boolean showLogs, String baseDir) {
    this.apiKey = apiKey;
    this.deviceName = deviceName;
    this.showLogs = showLogs;
  }

  public boolean initialize() {
    initialized = !apiKey.isBlank() && !deviceName.isBlank();
    log(initialized ? "initialized" : "initialize refused");
    return initialized;
  }

  public boolean startSdk() {
    started = initialized;
    log(started ? "started" : "start refused");
    return started;
  }

  public void stopSdk() {
    log(started ? "stopped" : "not started");
    started = false;
  }

  private void log(String message) {
    if (showLogs) {
      System.out.println("FleetSdk [" + deviceName + "]: " + message);
    }
  }
}

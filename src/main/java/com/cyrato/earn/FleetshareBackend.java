/*
 * Runs a loopback TCP server on port 23709 that starts and stops one shared FleetSdk in response
 * to line-based text commands. The optional first argument overrides the device name. "start"
 * creates, initializes and starts the SDK only when none exists, and "stop" stops and clears it.
 * The static sdk field carries that state across clients, and null means not running.
 */
package com.cyrato.earn;

import com.fleet.FleetSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FleetshareBackend {

    /**
     * Reset to null after any failed initialize or startSdk, so a later "start" builds a fresh
     * instance.
     */
    private static FleetSdk sdk;

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String DEVICE_NAME = "test-0";
    private static final boolean SHOW_LOGS = true;
    private static final String BASE_DIR = null;

    public static void main(String[] args) {

    String deviceName = DEVICE_NAME;
    if (args.length > 0) {
        deviceName = args[0];
    }

    // Binding to the loopback address accepts only local connections; 50 is the pending-connection
    // backlog.
    try (ServerSocket server = new ServerSocket(23709, 50, InetAddress.getLoopbackAddress())) {
      System.out.println("Backend ready. Waiting for Unity commands...");

      while (true) {
        // One client is served at a time; the next connection is accepted only after this one
        // ends or fails, and sdk survives across connections.
        try (Socket socket = server.accept();
             BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {

          String command;
          while ((command = reader.readLine()) != null) {
            System.out.println("Received command: " + command);

            // Matching trims whitespace but is case-sensitive, so "Start" falls to the default
            // branch.
            switch (command.trim()) {
              case "start":
                if (sdk == null) {
                  sdk = new FleetSdk(API_KEY, deviceName, SHOW_LOGS, BASE_DIR);
                  if (!sdk.initialize()) {
                    System.err.println("SDK initialization failed.");
                    // The break leaves the switch, so the started message is skipped.
                    sdk = null;
                    break;
                  }
                  if (!sdk.startSdk()) {
                    System.err.println("SDK start failed.");
                    sdk = null;
                    break;
                  }
                }
                // If already started, just acknowledge
                System.out.println("SDK started. Holding main thread...");
                break;

              case "stop":
                // A "stop" with no running SDK does nothing and prints nothing.
                if (sdk != null) {
                  sdk.stopSdk();
                  sdk = null;
                  System.out.println("SDK stopped.");
                }
                break;

              default:
                System.out.println("Unknown command: " + command);
            }
          }
        } catch (IOException e) {
          // A read failure ends only this client, and the outer loop keeps accepting.
          System.err.println("Connection failed: " + e.getMessage());
        }
      }
    } catch (IOException e) {
      // Reached if the server socket cannot be opened, after which main returns.
      e.printStackTrace();
    }
  }
}

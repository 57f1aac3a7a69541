/*
 * These tests start the backend's main method in a child Java process. They open one loopback
 * connection to port 23709 for each session and write the session's command lines to it. Then they
 * compare the process's whole merged output with an expected transcript. Because the backend
 * prints "Unknown command: done" in reply to the command done, a final "done" session marks the
 * end of the output.
 */
package com.cyrato.earn;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FleetshareBackendTest {

  // Runs main in its own process, sends each session on its own connection, and returns the output.
  // A null session resets its connection.
  private static String run(List<String> args, String... sessions) throws Exception {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-cp", "target/classes", "com.cyrato.earn.FleetshareBackend"));
    command.addAll(args);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // This blocks until the backend prints its first line, before any connection is tried; if
      // the process exits first, readLine gives null and the text starts with "null".
      StringBuilder text = new StringBuilder(out.readLine() + "\n");
      for (String session : sessions) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 23709)) {
          if (session == null) {
            // Setting SO_LINGER to zero makes the close send a TCP reset instead of a normal
            // shutdown, which the backend reports as "Connection reset".
            socket.setSoLinger(true, 0);
          } else {
            socket.getOutputStream().write((session + "\n").getBytes());
          }
        }
      }
      String line;
      // If the process dies before printing the marker, readLine returns null and equals throws,
      // so the test fails instead of looping.
      while (!(line = out.readLine()).equals("Unknown command: done")) {
        text.append(line).append("\n");
      }
      return text.toString();
    } finally {
      // Waiting for the process to exit frees port 23709 for the next test.
      process.destroy();
      process.waitFor();
    }
  }

  @Test(timeout = 30000)
  public void commandsDriveTheSdkAcrossConnections() throws Exception {
    // The \s keeps the trailing space of " start " in the text block. The second "start" prints no
    // SDK lines, and "Start" is unknown, which shows that matching is case-sensitive.
    assertEquals("""
        Backend ready. Waiting for Unity commands...
        Received command: stop
        Received command:  start\s
        FleetSdk [test-0]: initialized
        FleetSdk [test-0]: started
        SDK started. Holding main thread...
        Received command: start
        SDK started. Holding main thread...
        Received command: Start
        Unknown command: Start
        Connection failed: Connection reset
        Received command: stop
        FleetSdk [test-0]: stopped
        SDK stopped.
        Received command: done
        """, run(List.of(), "stop\n start \nstart\nStart", null, "stop", "done"));
  }

  @Test(timeout = 30000)
  public void failedStartIsRetried() throws Exception {
    // The empty argument shows up as the empty brackets in the SDK log, and each start tries
    // initialize again.
    assertEquals("""
        Backend ready. Waiting for Unity commands...
        Received command: start
        FleetSdk []: initialize refused
        SDK initialization failed.
        Received command: start
        FleetSdk []: initialize refused
        SDK initialization failed.
        Received command: done
        """, run(List.of(""), "start\nstart", "done"));
  }
}

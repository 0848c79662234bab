package com.tencent.tmgp.ksmysjhzol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (README): MainActivity under Robolectric with the stand-in servers up; then reads
 * lines from standard input (see GameHost.exec) and prints what changed after each, until the
 * game ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
  @Test
  public void start() throws Exception {
    GameHost host = GameHost.launch();
    System.out.print(host.changes());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    System.out.println("> ready");
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      try {
        System.out.print(host.exec(line));
      } catch (Exception e) {
        System.out.println("error: " + e);
      }
      if (host.ended()) {
        return;
      }
      System.out.println("> ready");
    }
  }
}

package org.zallano.core;

import java.io.PrintStream;
import org.zallano.core.runtime.ModuleLoader;
import org.zallano.core.runtime.VmException;
import org.zallano.core.stdlib.base.PcfRenderer;

/** The command {@code zallano eval FILE...}. */
public final class Main {
  private Main() {}

  public static void main(String[] args) {
    System.exit(run(args, System.out, System.err));
  }

  /** Runs the command; gives the exit status. */
  public static int run(String[] args, PrintStream out, PrintStream err) {
    if (args.length < 2 || !args[0].equals("eval")) {
      err.println("usage: zallano eval FILE...");
      return 2;
    }
    ModuleLoader loader = new ModuleLoader();
    try {
      for (int i = 1; i < args.length; i++) out.print(PcfRenderer.renderDocument(loader.loadFile(args[i])));
      return 0;
    } catch (VmException e) {
      err.println("error: " + e.describe());
    } catch (StackOverflowError e) {
      err.println("error: A stack overflow occurred: a member's value depends on itself.");
    }
    return 1;
  }
}

/*
 * Parses the `eval` command line, picks a renderer by format name and evaluates each file through
 * one shared ModuleLoader. Each rendered result is printed to the output stream in argument order.
 * The method turns every outcome into an exit status: 0 on success, 2 for bad usage or an unknown
 * format, and 1 for an evaluation error or a stack overflow.
 */
package org.zallano.core;

import java.io.PrintStream;
import java.util.Map;
import java.util.function.Function;
import org.zallano.core.runtime.ModuleLoader;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.stdlib.base.JsonRenderer;
import org.zallano.core.stdlib.base.PListRenderer;
import org.zallano.core.stdlib.base.PcfRenderer;
import org.zallano.core.stdlib.base.PropertiesRenderer;

/** The command {@code zallano eval [-f FORMAT] FILE...}. */
public final class Main {
  private static final Map<String, Function<Object, String>> RENDERERS = Map.of("pcf", PcfRenderer::renderDocument,
      "json", JsonRenderer::renderDocument, "plist", PListRenderer::renderDocument,
      "properties", PropertiesRenderer::renderDocument);

  private Main() {}

  public static void main(String[] args) {
    System.exit(run(args, System.out, System.err));
  }

  /** Runs the command; gives the exit status. */
  public static int run(String[] args, PrintStream out, PrintStream err) {
    // With `-f`, args[2] is the format and files start at index 3; without it, files start at 1.
    // For example `eval -f json a.zal` gives first = 3, while `eval -f json` alone has no file and
    // gets the usage message.
    int first = args.length > 1 && args[1].equals("-f") ? 3 : 1;
    if (args.length <= first || !args[0].equals("eval")) {
      err.println("usage: zallano eval [-f pcf|json|plist|properties] FILE...");
      return 2;
    }
    // The default pcf is always in the map, so a null renderer can only come from an unknown
    // args[2].
    Function<Object, String> renderer = RENDERERS.get(first == 1 ? "pcf" : args[2]);
    if (renderer == null) {
      err.println("error: Unknown format `" + args[2] + "`; expected pcf, json, plist or properties.");
      return 2;
    }
    ModuleLoader loader = new ModuleLoader();
    try {
      for (int i = first; i < args.length; i++) out.print(renderer.apply(loader.loadFile(args[i])));
      return 0;
    } catch (VmException e) {
      err.println("error: " + e.describe());
    } catch (StackOverflowError e) {
      err.println("error: " + VmObject.CYCLE);
    }
    return 1;
  }
}

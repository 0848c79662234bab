/*
 * Stand-in backend: the one list of the areas that answer paths. Each area's class registers its
 * own paths (Backend.register) and its reset hook (Backend.onReset) in its static register().
 */
package standin.backend;

final class Paths {
  private Paths() {
  }

  static void registerAll() {
    // one line per area, e.g. UserPaths.register();
    WebPaths.register();
    PayPaths.register();
    UserPaths.register();
    AntiPaths.register();
    MsgPaths.register();
    SharePaths.register();
    IconPaths.register();
    ServicesPaths.register();
  }
}

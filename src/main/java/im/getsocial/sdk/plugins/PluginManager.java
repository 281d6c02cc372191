/*
 * One shared registry that maps provider names to plug-ins; every access synchronizes on the
 * instance.
 */
package im.getsocial.sdk.plugins;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered plug-ins, each under its provider name, in the order of registration.
 */
public class PluginManager {

  private static final PluginManager instance = new PluginManager();

  private final Map<String, Plugin> plugins = new LinkedHashMap<>();

  public static PluginManager getInstance() {
    return instance;
  }

  public synchronized void registerPlugin(String provider, Plugin plugin) {
    // Registering a provider again replaces its plug-in but keeps its first position in the order.
    plugins.put(provider, plugin);
  }

  /**
   * The plug-in registered for the provider if it is of the type, else null.
   */
  public synchronized <T extends Plugin> T findPluginForProvider(String provider, Class<T> type) {
    Plugin plugin = plugins.get(provider);
    // An unknown provider gives null from get, and isInstance(null) is false, so the result is
    // null.
    return type.isInstance(plugin) ? type.cast(plugin) : null;
  }

  public synchronized <T extends Plugin> List<T> getPluginsForType(Context context, Class<T> type) {
    // Builds a fresh list on each call, in registration order.
    List<T> found = new ArrayList<>();
    for (Plugin plugin : plugins.values()) {
      if (type.isInstance(plugin)) {
        found.add(type.cast(plugin));
      }
    }
    return found;
  }
}

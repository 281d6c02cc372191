package im.getsocial.sdk.plugins;

/**
 * A plug-in that the game registers with the PluginManager, wrapping an outside service.
 */
public interface Plugin {
}

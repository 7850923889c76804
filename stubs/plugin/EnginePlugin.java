/*
 * Stand-in for the Flutter embedding (a host that no registry serves): a plugin attached to the engine.
 */
package plugin;

public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}

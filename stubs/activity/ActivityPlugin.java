/*
 * Stand-in for the Flutter embedding (a host that no registry serves): a plugin that is told when an activity
 * attaches to the engine.
 */
package activity;

public interface ActivityPlugin {
    void onAttachedToActivity(ActivityBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityBinding binding);

    void onDetachedFromActivity();
}

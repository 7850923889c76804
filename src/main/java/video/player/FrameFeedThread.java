/*
 * Hands one frame's bytes to a player surface on a thread of its own, so the caller does not wait
 * while feedFrame holds the decoder lock and polls codec buffers.
 */
package video.player;

public final class FrameFeedThread extends Thread{

    public final byte[] bytes;

    public final int target;

    public final PlayerPlatformView owner;

    public FrameFeedThread(PlayerPlatformView owner, byte[] frame, int target){
        this.owner = owner;
        bytes = frame;
        this.target = target;
    }


    @Override
    public void run() {
        super.run();
        // target 1 feeds the primary surface, anything else the secondary one
        if(target == 1){
            owner.primaryView.feedFrame(bytes);
        }else {
            owner.secondaryView.feedFrame(bytes);
        }
    }
}

package app.p2p.session;

import channel.MethodResult;

import java.util.HashMap;

/**
 * Reply wrapper: replyFailed and replyDone set "code" in the map and hand the same map to callback.success.
 */
public final class ReplyResult {
    public final int type;
    public final HashMap data;
    public final MethodResult callback;



    /**
     * Every type gets a fresh empty map and the given callback; only the stored type differs.
     */
    public ReplyResult(int type,MethodResult callback){
        this.type = type;
        switch (type){
            case 0:
                this.callback = callback;
                data = new HashMap<>();
                break;
            case 1:
            case 2:
                this.callback = callback;
                data = new HashMap<>();
                break;
            default:
                this.callback = callback;
                data = new HashMap<>();
                break;
        }
    }

    /**
     * Keeps the caller's map, so keys added before replyFailed or replyDone are sent along with "code".
     */
    public ReplyResult(HashMap data,MethodResult callback){
        this.type = 1;
        this.data = data;
        this.callback = callback;
    }

    /**
     * replyFailed sets code 0 for every type and replyDone sets 1; calling both overwrites the code and calls
     * callback.success twice.
     */
    public final void replyFailed(){
        switch (type){
            case 0:
                data.put("code",0);
                callback.success(data);
                break;
            case 1:
                data.put("code",0);
                callback.success(data);
                break;
            default:
                data.put("code",0);
                callback.success(data);
                break;
        }
    }

    public final void replyDone(){
        switch (type){
            case 0:
                data.put("code",1);
                callback.success(data);
                break;
            case 1:
                data.put("code",1);
                callback.success(data);
                break;
            default:
                data.put("code",1);
                callback.success(data);
                break;
        }
    }

}

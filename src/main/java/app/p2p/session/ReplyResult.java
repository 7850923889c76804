package app.p2p.session;

import E5.p_2;

import java.util.HashMap;

/**
 * Reply wrapper: success and failure set "code" in the map and hand the same map to callback.c.
 */
public final class ReplyResult {
    public final int type;
    public final HashMap data;
    public final p_2 callback;



    /**
     * Every type gets a fresh empty map and the given callback; only the stored type differs.
     */
    public ReplyResult(int type,p_2 callback){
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
     * Keeps the caller's map, so keys added before success or failure are sent along with "code".
     */
    public ReplyResult(HashMap data,p_2 callback){
        this.type = 1;
        this.data = data;
        this.callback = callback;
    }

    /**
     * Code is 0 for every type and failure sets 1; calling both overwrites the code and calls
     * callback.c twice.
     */
    public final void success(){
        switch (type){
            case 0:
                data.put("code",0);
                callback.c(data);
                break;
            case 1:
                data.put("code",0);
                callback.c(data);
                break;
            default:
                data.put("code",0);
                callback.c(data);
                break;
        }
    }

    public final void failure(){
        switch (type){
            case 0:
                data.put("code",1);
                callback.c(data);
                break;
            case 1:
                data.put("code",1);
                callback.c(data);
                break;
            default:
                data.put("code",1);
                callback.c(data);
                break;
        }
    }

}

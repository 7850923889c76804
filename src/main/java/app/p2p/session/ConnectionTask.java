/*
 * Runs one session job on a worker thread, chosen by mode: 0 tears the P2P link down, and any
 * other value calls session.connect(true).
 */
package app.p2p.session;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;

public final class ConnectionTask implements Runnable {
    public final int mode;
    public final LiveConnect session;

    public ConnectionTask(LiveConnect session, int mode) {
        this.mode = mode;
        this.session = session;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                LiveConnect session = this.session;
                // 先发断开信号，再关句柄
                session.handleError(PPCS_APIs.PPCS_Connect_Break());

                // A handle of -1 means nothing is open, and resetting it keeps a repeated teardown
                // from force-closing the same handle twice.
                if (session.session > 0) {
                    session.handleError(PPCS_APIs.PPCS_ForceClose(session.session));
                    session.session = -1;
                }
                if (!session.reconnecting || session.released) {
                    // 非重连或已释放时才反初始化
                    P2PSDK.getInstance().deInitializeP2P();
                }
            break;


            default:
                this.session.connect(true);
                break;
        }


    }
}

package app.ble.ota;

import ota.ble.ZPlateBleHandler;

public final class ConnectedCallback implements Runnable {
    private final ZPlateBleHandler zplateHandler;
    private final i0.i_2 reply;

    public ConnectedCallback(ZPlateBleHandler zplateHandler, i0.i_2 reply) {
        this.zplateHandler = zplateHandler;
        this.reply = reply;
    }

    @Override
    public void run() {
        ZplateBleManager.emit(zplateHandler, I0.o_2.X(new H0.c_2("kind", "connected")));
        reply.d(Boolean.TRUE);
    }
}

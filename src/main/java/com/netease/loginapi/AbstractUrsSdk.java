/*
 * Keeps one static list of soft-referenced Android Handlers, shared by every SDK instance, and
 * sends result messages out to them. registerHandler and removeHandler add and drop wrappers
 * matched by the Handler they hold. broadcastMessage posts a Message to each Handler that is still
 * reachable, and release cancels their pending messages and empties the list.
 */
package com.netease.loginapi;

import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.image.Image;
import com.netease.loginapi.util.Trace;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUrsSdk implements URSAPIs {
    /**
     * Wrappers whose Handler was collected stay in the list and are skipped until release clears
     * it.
     */
    static List<SoftHandlerRef> handlers = new ArrayList<SoftHandlerRef>();

    static void release() {
        for (SoftHandlerRef ref : handlers) {
            Handler h = ref.get();
            if(h==null)
                continue;
            h.removeCallbacksAndMessages(null);
        }
        handlers.clear();
        Image
            .clearMemoryCache();
    }

    public static void broadcastMessage(int what, int arg1, int arg2, Object result) {
        try {
            for (SoftHandlerRef ref : handlers) {
                Handler h = ref.get();
                if (h == null) continue;
                // An exception from any Handler ends the loop, so later Handlers miss this
                // message; the exception is only logged.
                Message msg = h.obtainMessage(what, arg1, arg2, result);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            NELog.e("AbstractURSSdk", Trace.simpleStackTrace(e));
        }
    }

    static class SoftHandlerRef extends SoftReference<Handler> {

        public SoftHandlerRef(Handler handler) {
            super(handler);
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof SoftHandlerRef){
                SoftHandlerRef h = (SoftHandlerRef) o;
                // Compares the held Handlers, so a fresh wrapper matches the list entry for the
                // same Handler; two cleared wrappers are equal.
                return get() == null ? h.get() == null:get().equals(h.get());
            }
            else if (o instanceof Handler){
                // Lets a bare Handler be compared directly against a wrapper. A cleared wrapper
                // matches no Handler.
                return get()==null?o==null:get().equals(o);
            }
            return super.equals(o);
        }
    }

    @Override
    public void registerHandler(Handler handler) {
        if(handler==null) return;
        SoftHandlerRef sref = new SoftHandlerRef(handler);
        // A Handler already wrapped in the list is not added again, because contains uses the
        // equals above.
        if(!handlers.contains(sref))
            handlers.add(sref);
    }

    @Override
    public void removeHandler(Handler handler) {
        if (handler==null) return;
        handlers.remove(new SoftHandlerRef(handler));
    }
}

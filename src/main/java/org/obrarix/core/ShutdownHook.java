/*
 * A thread that, when run, stops the given ObraRix instance with a fixed reason; the constructor
 * only stores the instance and logs.
 */
package org.obrarix.core;

import org.obrarix.ObraRix;

public final class ShutdownHook extends Thread {
    private ObraRix instance;
    
    public ShutdownHook(ObraRix instance) {
        this.instance = instance;
        
        Logger.getInstance().info("ShutdownHook", "Attached to ObraRix instance.");
    }
    
    @Override
    public void run() {
        instance.stop("JVM is exiting unexpectedly");
    }
}

/*
 * Base of a singly linked chain of guide steps. Each step does its work in execute and calls
 * proceed to run the next. proceed returns true after running the next step, or false at the end
 * of the chain, where it only logs the listener.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import com.evnotra.xji.ncamera.common.logging.Logger;

abstract class GuideStep {
    protected GuideStep next = null;
    protected GuideListener listener = null;
    
    public void setNext(GuideStep nextGuide) {
        this.next = nextGuide;
    }
    
    public void setListener(GuideListener event) {
        this.listener = event;
    }
    
    public boolean proceed() {
        if (next != null) {
            // execute runs synchronously, so steps without dialogs finish the whole remaining
            // chain inside this call.
            next.execute();
            return true;
        } else {
        	if(listener != null){
        		GuideListener listener = this.listener;
        	}
            Logger.log("nextGuide", "mGuideEvents: " + listener);
            return false;
        }
    }
    
    public abstract void execute();
}

/*
 * Root frame layout of the lock overlay. It consumes both volume keys and passes every other key
 * on normally. A quick repeat press calls the listener's onStop(true). Until setListener provides
 * a ScreenLock, presses are still counted but do nothing.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welrovan.smart.android.beta.widget.R;

public class ServiceLayout extends FrameLayout {
    private int count =0;
    private long hitTime=0;
    public ServiceLayout(Context context) {
        super(context);
    }

    public ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * The cast requires the root of the service_lock layout to be a ServiceLayout.
     */
    public static ServiceLayout getView(Context context){
       return (ServiceLayout) LayoutInflater.from(context).inflate(R.layout.service_lock,null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:{
                // Down and up events of the volume keys are both consumed, so they do not reach
                // the rest of the system. Only ACTION_DOWN is counted.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    hit();
                }
                return true;
            }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private ScreenLock neonLock;

    public void setListener(ScreenLock neonLock) {
        this.neonLock=neonLock;
    }
    // two volume key presses within a second unlock the screen
    private void hit(){
        // A gap of 1000 ms or more resets the count to 1, and each quick press moves the window
        // forward. Presses at 0 and 600 ms give count 2 and unlock; presses at 0 and 1200 ms
        // restart at 1. The count is not reset after unlocking, so further quick presses call
        // onStop again.
        if (System.currentTimeMillis()-hitTime<1000){
            count++;
            hitTime=System.currentTimeMillis();
            if (count>1){
                if(neonLock!=null) neonLock.onStop(true);
            }
        }else{
            count=1;
            hitTime=System.currentTimeMillis();
        }
    }
}

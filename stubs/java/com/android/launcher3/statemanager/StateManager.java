// Stand-in for Launcher3's StateManager (com.android.launcher3.statemanager).
package com.android.launcher3.statemanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.states.StateAnimationConfig;

import java.util.ArrayList;

public class StateManager<S> {

    private final StateOwner<S> mOwner;
    private final ArrayList<StateListener<S>> mListeners = new ArrayList<>();
    private S mState;
    private S mCurrentStableState;
    private S mLastStableState;
    private S mRestState;
    private AnimatorSet mCurrentAnimation;

    public StateManager(StateOwner<S> owner, S baseState) {
        mOwner = owner;
        mState = mCurrentStableState = mLastStableState = mRestState = baseState;
    }

    public S getState() {
        return mState;
    }

    public S getCurrentStableState() {
        return mCurrentStableState;
    }

    public S getLastState() {
        return mLastStableState;
    }

    public S getRestState() {
        return mRestState;
    }

    public void addStateListener(StateListener<S> listener) {
        mListeners.add(listener);
    }

    public void removeStateListener(StateListener<S> listener) {
        mListeners.remove(listener);
    }

    public void goToState(S state) {
        goToState(state, mOwner.shouldAnimateStateChange());
    }

    public void goToState(S state, boolean animated) {
        goToState(state, animated, null);
    }

    public void goToState(S state, boolean animated, Animator.AnimatorListener listener) {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.cancel();
            mCurrentAnimation = null;
        }
        S fromState = mState;
        if (state.equals(fromState) && mCurrentStableState.equals(state)) {
            if (listener != null) {
                listener.onAnimationStart(null);
                listener.onAnimationEnd(null);
            }
            return;
        }
        mOwner.onLeavingState(fromState, state);
        if (!animated) {
            for (StateHandler<S> handler : mOwner.getStateHandlers()) {
                handler.setState(state);
            }
            onStateTransitionStart(state);
            onStateTransitionEnd(state);
            if (listener != null) {
                listener.onAnimationStart(null);
                listener.onAnimationEnd(null);
            }
            return;
        }
        PendingAnimation animation = new PendingAnimation(mOwner.getTransitionDuration(state, fromState));
        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = animation.getDuration();
        for (StateHandler<S> handler : mOwner.getStateHandlers()) {
            handler.setStateWithAnimation(state, config, animation);
        }
        AnimatorSet anim = animation.buildAnim();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (mCurrentAnimation == a) {
                    mCurrentAnimation = null;
                }
                onStateTransitionEnd(state);
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        onStateTransitionStart(state);
        mCurrentAnimation = anim;
        anim.start();
    }

    private void onStateTransitionStart(S state) {
        mState = state;
        for (StateListener<S> l : new ArrayList<>(mListeners)) {
            l.onStateTransitionStart(state);
        }
    }

    private void onStateTransitionEnd(S state) {
        if (!state.equals(mCurrentStableState)) {
            mLastStableState = mOwner.getHistoryForState(state, mCurrentStableState);
            mCurrentStableState = state;
        }
        mOwner.onStateSet(state);
        for (StateListener<S> l : new ArrayList<>(mListeners)) {
            l.onStateTransitionComplete(state);
        }
    }

    public void onBackProgressed(S toState, float progress) {
        for (StateHandler<S> handler : mOwner.getStateHandlers()) {
            handler.onBackProgressed(toState, progress);
        }
    }

    public interface StateHandler<S> {

        void setState(S state);

        void setStateWithAnimation(S toState, StateAnimationConfig config, PendingAnimation animation);

        default void onBackProgressed(S toState, float backProgress) {
        }
    }

    public interface StateListener<S> {

        default void onStateTransitionStart(S toState) {
        }

        default void onStateTransitionComplete(S finalState) {
        }
    }

    public interface StateOwner<S> {

        StateHandler<S>[] getStateHandlers();

        boolean shouldAnimateStateChange();

        long getTransitionDuration(S toState, S fromState);

        void onLeavingState(S fromState, S toState);

        S getHistoryForState(S state, S previousState);

        void onStateSet(S state);
    }
}

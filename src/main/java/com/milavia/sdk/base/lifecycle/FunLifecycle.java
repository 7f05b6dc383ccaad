/*
 * Holds the lifecycle callback contract and a no-op base for it; the outer class has no instances
 * and serves only to group these two nested types. ILifecycleCallback mirrors activity events plus
 * fold-state changes and permission results, and LifecycleCallback implements each of them as an
 * empty method.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Host lifecycle events that FunSdk fans out to its registered callbacks.
 */
public final class FunLifecycle {

    /**
     * Private constructor: the outer class is never instantiated.
     */
    private FunLifecycle() {
    }

    public interface ILifecycleCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Configuration newConfig);

        void onCreated(Bundle savedInstanceState);

        void onDestroyed();

        /**
         * Not an activity callback like the others; the fold state arrives as a single boolean.
         */
        void onFoldStateChange(boolean isFold);

        void onNewIntent(Intent intent);

        void onPaused();

        /**
         * Same argument shape as Activity.onRequestPermissionsResult, so a host can pass its
         * values through unchanged.
         */
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

        void onRestarted();

        void onResumed();

        void onStarted();

        void onStopped();
    }

    /**
     * Empty implementations, so subclasses override only what they need.
     */
    public static class LifecycleCallback implements ILifecycleCallback {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onCreated(Bundle savedInstanceState) {
        }

        @Override
        public void onDestroyed() {
        }

        @Override
        public void onFoldStateChange(boolean isFold) {
        }

        @Override
        public void onNewIntent(Intent intent) {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onRestarted() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }
    }
}

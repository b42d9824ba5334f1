package com.welrovan.smart.androidx.utils

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    open fun getInstance(arg: A): T {
        // Checking the instance first helps to reduce thread contention,
        // because checking/entering a synchronized block is avoided whenever the singleton
        // object is already created (instance != null).
        val i = instance
        if (i != null)
            return i

        synchronized(this) {
            var instance2 = instance

            if (instance2 == null) {
                instance2 = creator!!(arg)
                instance = instance2
                creator = null
            }

            return instance2 as T
        }
    }

    protected fun dangerousGetInstance(): T? = instance
}
